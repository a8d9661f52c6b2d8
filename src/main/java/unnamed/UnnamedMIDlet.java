/*
 * On its first start the MIDlet creates the main screen and a GameEngine with a SceneSwitcher
 * state, then changes to state 0. Every start shows the canvas, and destroyApp passes event 3 to
 * it.
 */
package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class UnnamedMIDlet extends MIDlet {
   private MainScreen canvas;

   protected void startApp() {
      if (this.canvas == null) {
         this.canvas = new MainScreen(this);
         new GameEngine(this.canvas).setState(new SceneSwitcher());
         GameState.instance.changeState((short)0);
      }

      Display.getDisplay(this).setCurrent(this.canvas);
   }

   protected void pauseApp() {
   }

   protected void destroyApp(boolean unconditional) {
      this.canvas.onStateEvent(3);
   }
}

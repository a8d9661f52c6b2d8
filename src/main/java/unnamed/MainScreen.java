/*
 * Routes lifecycle events and per-frame callbacks to the shared GameEngine instance, and stops
 * calling it once a quit event arrives.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public class MainScreen extends BaseGameCanvas {
   private boolean quitting;
   private boolean running;
   private KeyInput menu;

   public MainScreen(MIDlet midlet) {
      super(midlet);
   }

   /**
    * Event 0 starts the screen at a frame time of 40. Events 1 and 2 pause and resume the engine,
    * 5 refreshes it, and 4 only flags recentring. Event 3 releases sound and destroys the engine.
    * The base handler runs after every event.
    */
   public void onStateEvent(int event) {
      if (event == 0) {
         this.setTargetFrameTime(40);
         this.quitting = false;
         this.running = true;
         this.menu = KeyInput.getInstance();
      } else if (event == 1) {
         GameEngine.instance.pause();
      } else if (event == 2) {
         GameEngine.needsCenter = true;
         GameEngine.instance.resume();
      } else if (event == 5) {
         GameEngine.instance.refresh();
      } else if (event == 4) {
         GameEngine.needsCenter = true;
      } else if (event == 3) {
         this.quitting = true;
         SoundController.getInstance().release();
         GameEngine.destroy();
      }

      super.onStateEvent(event);
   }

   public void updateLogic() {
      // Once event 3 has called GameEngine.destroy(), the quitting flag keeps both update and draw
      // away from the engine.
      if (!this.quitting) {
         this.running = true;
         this.swapKeyStates();
         GameEngine.instance.update();
      }
   }

   public void drawScene(Graphics g) {
      if (!this.quitting) {
         this.running = true;
         GameEngine.instance.render(g);
      }
   }
}

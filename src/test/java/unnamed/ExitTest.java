/*
 * Opens the exit bar with UP and FIRE, expecting selected to be 4. RIGHT then FIRE closes it,
 * setting selected to -1 and leaving the menu usable on Play. Reopening and choosing LEFT then
 * FIRE quits, which the test checks as GameEngine's state and canvas both null. The sleeps let the
 * bar's animations finish.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class ExitTest {

   @Test
   public void noClosesTheBarAndYesQuits() {
      Game.toMainMenu(false);
      MainMenuScreen menu = (MainMenuScreen)Game.scene();
      Game.key(Game.UP);
      Game.key(Game.FIRE);
      Game.sleep(500);
      assertEquals(4, menu.selected);
      Game.key(Game.RIGHT);
      Game.key(Game.FIRE);
      assertEquals(-1, menu.selected);
      Game.sleep(600);
      Game.key(Game.DOWN);
      assertEquals("Play", menu.getLabel());
      Game.key(Game.UP);
      Game.key(Game.FIRE);
      Game.sleep(500);
      Game.key(Game.LEFT);
      Game.key(Game.FIRE);
      Game.sleep(300);
      assertNull(GameEngine.state);
      assertNull(GameEngine.canvas);
   }
}

/*
 * Boots to the main menu with sound off, then expects DOWN to move the label from Play to Sound
 * and two UPs from there to reach Exit, above Play.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

public class BootTest {

   @Test
   public void bootsThroughTheSoundPromptToTheMenuAndMovesIt() {
      Game.toMainMenu(false);
      MainMenuScreen menu = (MainMenuScreen)Game.scene();
      assertEquals("Play", menu.getLabel());
      Game.key(Game.DOWN);
      assertEquals("Sound", menu.getLabel());
      Game.key(Game.UP);
      Game.key(Game.UP);
      assertEquals("Exit", menu.getLabel());
   }
}

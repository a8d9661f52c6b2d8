/*
 * Drives the running game by key presses and taps to check the sound, help and about screens
 * reached from the main menu, and that the music restarts when the engine resumes. One game,
 * booted by toMainMenu(true), is shared by all tests, so each screen test ends back in state 1.
 * Music is detected by counting the note-on messages that reach the stub synthesizer.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import stubs.NullSynthesizer;

// Each test opens its screen from the main menu and comes back to it
public class MainMenuTest {

   @BeforeClass
   public static void boot() {
      Game.toMainMenu(true);
   }

   /**
    * Presses DOWN downs times from the current item, then FIRE, then blocks until the game reaches
    * state; open(2, 3), for example, goes two items down and waits for state 3.
    */
   static void open(int downs, int state) {
      for(int i = 0; i < downs; ++i) Game.key(Game.DOWN);
      Game.key(Game.FIRE);
      Game.waitFor(state);
   }

   /**
    * Samples the stub's note counter, waits 800 ms and reports whether any note-on arrived in
    * between, so false is returned only after a silent wait.
    */
   static boolean musicPlays() {
      int notes = NullSynthesizer.notes;
      Game.sleep(800);
      return NullSynthesizer.notes > notes;
   }

   @Test
   public void soundScreenTogglesTheMusic() {
      assertTrue(musicPlays());
      open(1, 2);
      SoundScreen sound = (SoundScreen)Game.scene();
      // Frame index 2 of the main layer goes from 5 to 6 and back as the toggle is tapped.
      assertEquals(5, sound.mainLayer.getFrameIndex(2));
      int[] toggle = sound.optionsRect;
      // Taps 5 pixels inside the toggle, taking optionsRect[0] and [1] as its x and y.
      Game.tap(toggle[0] + 5, toggle[1] + 5);
      assertEquals(6, sound.mainLayer.getFrameIndex(2));
      assertFalse(musicPlays());
      Game.tap(toggle[0] + 5, toggle[1] + 5);
      assertEquals(5, sound.mainLayer.getFrameIndex(2));
      assertTrue(musicPlays());
      Game.tap(236, 396);
      Game.waitFor(1);
   }

   @Test
   public void theMusicPlaysAgainWhenTheEngineResumes() {
      // Music is stopped directly, not from the sound screen, so the check after resume shows the
      // engine starting it again.
      SoundController.getInstance().stopPlayback();
      assertFalse(musicPlays());
      GameEngine.instance.pause();
      GameEngine.instance.resume();
      assertTrue(musicPlays());
   }

   @Test
   public void helpPagesWrapAndShowTheirLines() {
      open(2, 3);
      ListMenu help = (ListMenu)Game.scene();
      assertEquals("Basics", help.labels[help.selectedIndex]);
      // LEFT from Basics lands on Shop, so the pages wrap around.
      Game.key(Game.LEFT);
      assertEquals("Shop", help.labels[help.selectedIndex]);
      assertTrue(help.baseText.isEnabled());
      Game.key(Game.LEFT);
      Game.key(Game.LEFT);
      Game.key(Game.LEFT);
      assertEquals("Coins", help.labels[help.selectedIndex]);
      assertFalse(help.baseText.isEnabled());
      // Tapping inside the next bounds moves forward one page, from Coins to Pickups.
      Game.tap(help.nextBounds[0] + 5, help.nextBounds[1] + 5);
      assertEquals("Pickups", help.labels[help.selectedIndex]);
      assertTrue(help.baseText.isEnabled());
      Game.key(Game.SOFT_RIGHT);
      Game.waitFor(1);
   }

   @Test
   public void aboutTextScrolls() throws Exception {
      open(3, 4);
      // scrollPos is private, so it is read by reflection.
      java.lang.reflect.Field scroll = TextListView.class.getDeclaredField("scrollPos");
      scroll.setAccessible(true);
      TextListView text = Game.scene().baseText;
      Game.key(Game.DOWN);
      Game.key(Game.DOWN);
      assertEquals(2, scroll.getInt(text));
      Game.key(Game.UP);
      assertEquals(1, scroll.getInt(text));
      Game.key(Game.SOFT_RIGHT);
      Game.waitFor(1);
   }
}

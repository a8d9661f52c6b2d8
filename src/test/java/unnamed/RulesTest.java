/*
 * Checks lower-level rules in a game booted once to the main menu: sharing and counted release in
 * the sprite cache, how an animation measures its frames, text wrapping, a zero-seeded random
 * generator, an empty map, failed resource reads and key-state timing. Most tests call the classes
 * directly instead of driving screens, and the cache tests release each pair they select.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

// The rules the screens rest on, checked in the running game
public class RulesTest {

   @BeforeClass
   public static void boot() {
      Game.toMainMenu(false);
   }

   @Test
   public void theCacheSharesASelectedPairAndFreesItWithItsLastRelease() {
      // Selecting the same pair twice gives the same image slot, whose array is the sheet's parts.
      // The pair is counted, so the first release keeps the sheet and the second clears both
      // slots.
      SpriteBank.select(0x6c01, 0x6c00);
      int image = SpriteBank.getImageId();
      int sheet = SpriteBank.getSheetId();
      SpriteBank.select(0x6c01, 0x6c00);
      assertEquals(image, SpriteBank.getImageId());
      assertSame(SpriteBank.images[image], SpriteBank.sheets[sheet].parts);
      SpriteBank.release(image, sheet);
      assertNotNull(SpriteBank.sheets[sheet]);
      SpriteBank.release(image, sheet);
      assertNull(SpriteBank.sheets[sheet]);
      assertNull(SpriteBank.images[image]);
   }

   @Test
   public void anAnimationMeasuresTheSequenceItNowShows() {
      SpriteBank.select(10242, 10240);
      AnimSprite enemy = new AnimSprite();
      enemy.setTileSet(SpriteBank.sheets[SpriteBank.getSheetId()]);
      // getWidth(0) reads from the sequence set last, so switching to sequence 0 changes it from
      // 20 to 0.
      enemy.setSequence(1);
      assertEquals(20, enemy.getWidth(0));
      enemy.setSequence(0);
      assertEquals(0, enemy.getWidth(0));
      SpriteBank.release(SpriteBank.getImageId(), SpriteBank.getSheetId());
   }

   /**
    * A layout that never finishes fails after 10 seconds instead of hanging the run.
    */
   @Test(timeout = 10000)
   public void textWrapsAtTheLastBreakBeforeWhatDoesNotFitAndAtNewLines() {
      TextResources fonts = TextResources.getInstance();
      fonts.selectFont(1);
      TextLayout layout = new TextLayout(Game.canvas());
      // With room only for aaa b the line breaks at the space, giving two lines. Each newline
      // starts a line, and width 0 still ends, with three lines for abc.
      assertEquals(2, layout.layout(fonts.font, "aaa bbb", fonts.font.stringWidth("aaa b")));
      assertEquals(1, layout.layout(fonts.font, "aaa bbb", fonts.font.stringWidth("aaa bbb")));
      assertEquals(3, layout.layout(fonts.font, "a\nb\nc", 200));
      assertEquals(3, layout.layout(fonts.font, "abc", 0));
   }

   @Test
   public void aZeroSeedStillGivesNumbersAndAnEmptyMapFindsNothing() {
      // A plain xorshift seeded with 0 would stay at 0, so the first number must not be 0.
      assertTrue(new XorShiftRandom(0).nextInt() != 0);
      assertNull(new IntKeyMap().get(7));
   }

   @Test
   public void aResourceThatFailsToReadIsNotTakenForLoaded() {
      // After id 0x0400 fails to read, selecting 99 << 10 leaves currentPart at -1. The cache is
      // reset for later tests.
      assertThrows(RuntimeException.class, () -> ResourceLoader.loadSpriteSet(0x0400));
      assertThrows(RuntimeException.class, () -> ResourceLoader.loadFrames(0x0400));
      new PackedResources().selectPart(99 << 10);
      assertEquals(-1, PackedResources.currentPart);
      ResourceLoader.resetCache();
   }

   @Test
   public void aKeyIsPressedForOneFrameHeldUntilReleasedAndThenReleased() {
      KeyInput keys = KeyInput.getInstance();
      // Calls the canvas handlers directly. After 200 ms key 18 is held but no longer pressed; 60
      // ms after release it is not held, and 200 ms later wasReleased has ended too.
      Game.canvas().keyPressed(Game.FIRE);
      Game.sleep(200);
      assertTrue(keys.isHeld(18));
      assertFalse(keys.isPressed(18));
      Game.canvas().keyReleased(Game.FIRE);
      Game.sleep(60);
      assertFalse(keys.isHeld(18));
      Game.sleep(200);
      assertFalse(keys.wasReleased(18));
   }
}

package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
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
      GLContext.select(0x6c01, 0x6c00);
      int image = GLContext.getImageId();
      int sheet = GLContext.getSheetId();
      GLContext.select(0x6c01, 0x6c00);
      assertEquals(image, GLContext.getImageId());
      assertSame(GLContext.images[image], GLContext.sheets[sheet].parts);
      GLContext.release(image, sheet);
      assertNotNull(GLContext.sheets[sheet]);
      GLContext.release(image, sheet);
      assertNull(GLContext.sheets[sheet]);
      assertNull(GLContext.images[image]);
   }

   @Test
   public void anAnimationMeasuresTheSequenceItNowShows() {
      GLContext.select(10242, 10240);
      AnimSprite enemy = new AnimSprite();
      enemy.setTileSet(GLContext.sheets[GLContext.getSheetId()]);
      enemy.setSequence(1);
      assertEquals(20, enemy.getWidth(0));
      enemy.setSequence(0);
      assertEquals(0, enemy.getWidth(0));
      GLContext.release(GLContext.getImageId(), GLContext.getSheetId());
   }

   @Test(timeout = 10000)
   public void textWrapsAtTheLastBreakBeforeWhatDoesNotFitAndAtNewLines() {
      StageManager fonts = StageManager.getInstance();
      fonts.selectStage(1);
      TextLayout layout = new TextLayout(Game.canvas());
      assertEquals(2, layout.layout(fonts.renderer, "aaa bbb", fonts.renderer.stringWidth("aaa b")));
      assertEquals(1, layout.layout(fonts.renderer, "aaa bbb", fonts.renderer.stringWidth("aaa bbb")));
      assertEquals(3, layout.layout(fonts.renderer, "a\nb\nc", 200));
      assertEquals(3, layout.layout(fonts.renderer, "abc", 0));
   }

   @Test
   public void aZeroSeedStillGivesNumbersAndAnEmptyMapFindsNothing() {
      assertTrue(new XorShiftRandom(0).nextInt() != 0);
      assertNull(new IntKeyMap().get(7));
   }

   @Test
   public void aKeyIsPressedForOneFrameHeldUntilReleasedAndThenReleased() {
      KeyInput keys = KeyInput.getInstance();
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

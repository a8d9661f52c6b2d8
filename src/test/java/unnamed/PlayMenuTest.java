/*
 * Checks the play menu and the upgrade and shop screens opened from it, in one game booted by
 * toMainMenu(false) and entered with FIRE, so every test begins in state 12. The tests set
 * SaveData's static money, tier and progress directly and read them back after key holds and
 * presses. Creating a new SaveData reloads these fields from storage, which is how persistence is
 * checked. Since the game and SaveData are shared, each test returns to state 12.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

// Each test starts and ends in the play menu
public class PlayMenuTest {

   @BeforeClass
   public static void boot() {
      Game.toMainMenu(false);
      Game.key(Game.FIRE);
      Game.waitFor(12);
   }

   static void open(int downs, int state) {
      for(int i = 0; i < downs; ++i) Game.key(Game.DOWN);
      Game.key(Game.FIRE);
      Game.waitFor(state);
   }

   @Test
   public void playMenuMovesShowsTheRatingAndGoesBack() {
      PlayMenuScreen menu = (PlayMenuScreen)Game.scene();
      // items[1] shows an era text for the saved tier and progress: tier 0 with no progress reads
      // B.C.E. 10000, while tier 1 with 125000 reads C.E. 750 below.
      assertEquals("B.C.E. 10000", Game.texts((TextListView)menu.items[1])[0]);
      int[] next = menu.spriteSheet.getBoundsArray(6, 0);
      Game.tap(next[0] + 5, next[1] + 5);
      assertEquals("Upgrade", menu.getLabel());
      Game.key(Game.UP);
      Game.key(Game.UP);
      assertEquals("Back", menu.getLabel());
      // Set before FIRE on Back, so the menu built on re-entry from state 1 reads the new values.
      SaveData.tier = 1;
      SaveData.progress = 125000;
      Game.key(Game.FIRE);
      Game.waitFor(1);
      Game.key(Game.FIRE);
      Game.waitFor(12);
      menu = (PlayMenuScreen)Game.scene();
      assertEquals("C.E. 750", Game.texts((TextListView)menu.items[1])[0]);
      // Restores the defaults for the tests that follow.
      SaveData.tier = 0;
      SaveData.progress = 0;
   }

   @Test
   public void upgradeHoldPaysMoneyIntoProgressAndMovesUpATier() {
      SaveData.money = 0;
      SaveData.tier = 0;
      SaveData.progress = 99000;
      open(1, 14);
      TierUpgradeScreen upgrade = (TierUpgradeScreen)Game.scene();
      // With no money, a 400 ms hold moves nothing into progress.
      Game.hold(Game.FIRE, 400);
      assertEquals(99000, SaveData.progress);
      SaveData.money = 5000;
      // With 5000 money a 600 ms hold moves some into progress; the sum check shows that money is
      // moved, not created or lost.
      Game.hold(Game.FIRE, 600);
      assertTrue(SaveData.progress > 99000);
      assertEquals(5000 + 99000, SaveData.money + SaveData.progress);
      // From 99990 a 300 ms hold moves the tier to 1, and progress restarts below 1000.
      SaveData.progress = 99990;
      Game.hold(Game.FIRE, 300);
      assertEquals(1, SaveData.tier);
      assertTrue(SaveData.progress < 1000);
      int table = upgrade.spriteSheet.getSpriteId(1);
      // After the tier change, frame 12 of the upgrade sheet's image table is the same object as
      // frame 10.
      assertSame(SpriteBank.images[table][12], SpriteBank.images[table][10]);
      int money = SaveData.money;
      Game.key(Game.SOFT_RIGHT);
      Game.waitFor(12);
      // Setting money to -1 before the reload proves that the value comes from storage by the time
      // the screen is left.
      SaveData.money = -1;
      new SaveData();
      assertEquals(money, SaveData.money);
      assertEquals(1, SaveData.tier);
   }

   @Test
   public void shopBuysAReachableSlotAndRefusesWithoutMoney() {
      SaveData.tier = 1;
      SaveData.money = 15000;
      open(2, 15);
      SlotShopScreen shop = (SlotShopScreen)Game.scene();
      // DOWN, FIRE, LEFT, FIRE buys slot 4, taking 10000 of the 15000. The same keys after RIGHT
      // try slot 5, which the remaining 5000 does not buy.
      Game.key(Game.DOWN);
      Game.key(Game.FIRE);
      Game.key(Game.LEFT);
      Game.key(Game.FIRE);
      assertTrue(SaveData.unlocked[4]);
      assertEquals(5000, SaveData.money);
      // Nulling unlocked makes the reload rebuild it from storage.
      SaveData.unlocked = null;
      new SaveData();
      assertTrue(SaveData.unlocked[4]);
      Game.key(Game.RIGHT);
      Game.key(Game.FIRE);
      Game.key(Game.LEFT);
      Game.key(Game.FIRE);
      assertFalse(SaveData.unlocked[5]);
      assertEquals(5000, SaveData.money);
      Game.key(Game.SOFT_RIGHT);
      Game.waitFor(12);
   }
}

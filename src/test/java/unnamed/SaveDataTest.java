/*
 * Starts the game and checks SaveData's defaults: no money, tier 0, and the first four of 15 slots
 * unlocked. It then changes money, progress and slot 9, stores records 0 and 1, clears the fields
 * and builds a new SaveData, which must read the stored values back.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SaveDataTest {

   @Test
   public void firstStartGetsTheDefaultsAndStoredRecordsAreReadBack() {
      Game.toMainMenu(false);
      assertEquals(0, SaveData.money);
      assertEquals(0, SaveData.tier);
      assertEquals(4, SaveData.unlockedCount);
      boolean[] unlocked = new boolean[15];
      unlocked[0] = unlocked[1] = unlocked[2] = unlocked[3] = true;
      assertArrayEquals(unlocked, SaveData.unlocked);
      SaveData.money = 1234;
      SaveData.progress = 77;
      SaveData.unlocked[9] = true;
      GameEngine.saveData.storeIndex(0);
      GameEngine.saveData.storeIndex(1);
      SaveData.money = 0;
      SaveData.progress = 0;
      SaveData.unlocked = null;
      new SaveData();
      assertEquals(1234, SaveData.money);
      assertEquals(77, SaveData.progress);
      unlocked[9] = true;
      assertArrayEquals(unlocked, SaveData.unlocked);
   }
}

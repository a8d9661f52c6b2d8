package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SaveDataTest {

   @Test
   public void firstStartGetsTheDefaultsAndStoredRecordsAreReadBack() {
      Game.toMainMenu(false);
      assertEquals(0, SaveData.highScore);
      assertEquals(0, SaveData.stageIndex);
      assertEquals(4, SaveData.unlockedCount);
      boolean[] unlocked = new boolean[15];
      unlocked[0] = unlocked[1] = unlocked[2] = unlocked[3] = true;
      assertArrayEquals(unlocked, SaveData.unlocked);
      SaveData.highScore = 1234;
      SaveData.stageSubIndex = 77;
      SaveData.unlocked[9] = true;
      GameEngine.saveData.storeIndex(0);
      GameEngine.saveData.storeIndex(1);
      SaveData.highScore = 0;
      SaveData.stageSubIndex = 0;
      SaveData.unlocked = null;
      new SaveData();
      assertEquals(1234, SaveData.highScore);
      assertEquals(77, SaveData.stageSubIndex);
      unlocked[9] = true;
      assertArrayEquals(unlocked, SaveData.unlocked);
   }
}

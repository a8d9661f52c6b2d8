/*
 * boot runs once for the class: it reaches the main menu with sound off and presses FIRE into
 * state 12, so all tests share one running game. start presses FIRE to enter state 13 and returns
 * the world, and quit goes back through SOFT_LEFT, DOWN and FIRE to state 12. Each test must end
 * in state 12 for the next one to start.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

// Each test starts a run from the play menu
public class GameTest {

   @BeforeClass
   public static void boot() {
      Game.toMainMenu(false);
      Game.key(Game.FIRE);
      Game.waitFor(12);
   }

   static GameWorld start() {
      Game.key(Game.FIRE);
      Game.waitFor(13);
      return GameWorld.getInstance();
   }

   static void quit() {
      Game.key(Game.SOFT_LEFT);
      Game.key(Game.DOWN);
      Game.key(Game.FIRE);
      Game.waitFor(12);
   }

   /**
    * Collects the phase of each tile in one row, column by column.
    */
   static int[] phases(GameWorld world, int row) {
      int[] phases = new int[world.mapCols];
      for(int col = 0; col < phases.length; ++col) phases[col] = world.tiles[col][row].getPhase();
      return phases;
   }

   @Test
   public void aRunScrollsCollectsAndTheCursorChangesTiles() {
      GameWorld world = start();
      for(int col = 0; col < world.mapCols; ++col) {
         // Every tile state gets action 17 before any input is sent.
         for(int row = 0; row < world.mapRows; ++row) world.tileStates[col][row].setAction(17);
      }
      int viewY = GameWorld.mapLayer.getY();
      int cursorX = world.cursor.x;
      Game.hold(Game.RIGHT, 50);
      assertNotEquals(cursorX, world.cursor.x);
      // The map row under screen y 200: with the map layer at y 64 and 32-pixel tiles, (200 + 64)
      // / 32 is row 8.
      int row = (200 + GameWorld.mapLayer.getY()) / world.tileH;
      int[] before = phases(world, row);
      // Taps 5 pixels right of the cursor's screen x, on the row measured above.
      Game.tap(world.cursor.x - GameWorld.mapLayer.getX() + 5, 200);
      assertFalse(Arrays.equals(before, phases(world, row)));
      Game.sleep(3000);
      // A smaller map layer y after three seconds is taken as the run having scrolled.
      assertTrue(GameWorld.mapLayer.getY() < viewY);
      assertTrue(world.player.score > 0);
      quit();
   }

   @Test
   public void pauseStopsTheRunContinueGoesOnClippedToItsButtonAndQuitReturnsToThePlayMenu() {
      GameWorld world = start();
      // SOFT_LEFT pauses; the view must not move during the next 1.5 seconds.
      Game.key(Game.SOFT_LEFT);
      int viewY = GameWorld.mapLayer.getY();
      Game.sleep(1500);
      assertEquals(viewY, GameWorld.mapLayer.getY());
      Game.key(Game.UP);
      Game.key(Game.FIRE);
      RunScreen run = (RunScreen)Game.scene();
      int[] button = ((SpriteLayer)Game.field(run, "choicePanel")).getBoundsArray(1, 0);
      TextListView label = (TextListView)Game.field(run, "choiceTwo");
      int[] clip = {(Integer)Game.field(label, "clipLeft"), (Integer)Game.field(label, "clipTop"), (Integer)Game.field(label, "clipW"), (Integer)Game.field(label, "clipH")};
      // The label's clip must equal the first four bounds of part 1 of the choice panel.
      assertArrayEquals(Arrays.copyOf(button, 4), clip);
      Game.sleep(2500);
      assertTrue(GameWorld.mapLayer.getY() < viewY);
      quit();
   }

   @Test
   public void anEnemyTakesTheLastLifeAndTheTotalIsBanked() {
      GameWorld world = start();
      SaveData.money = 100;
      world.player.lives = 1;
      world.player.totalScore = 1000;
      Enemy enemy = world.spawners[0];
      // Up to 20 tries, each respawning the enemy at the player's x and shifting it so its screen
      // y matches the player's sprite y, then waiting 100 ms for the hit.
      for(int i = 0; i < 20 && world.player.getLives() > 0; ++i) {
         enemy.setStarted(false);
         enemy.spawn(world.player.getSpriteX(), world.player.y);
         enemy.y += world.player.getSpriteY() - enemy.getScreenY();
         Game.sleep(100);
      }
      assertEquals(0, world.player.getLives());
      Game.sleep(300);
      // The test expects money of 100, plus the run's score, plus 500.
      int banked = 100 + world.player.score + 500;
      assertEquals(banked, SaveData.money);
      Game.key(Game.FIRE);
      Game.waitFor(12);
      // With the static zeroed, constructing SaveData is expected to restore the banked amount.
      SaveData.money = 0;
      new SaveData();
      assertEquals(banked, SaveData.money);
   }
}

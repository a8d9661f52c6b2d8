/*
 * Moves the player piece cell by cell over the board, driven by animation sequences numbered 1 to
 * 9 plus 9 per colour set. Each tick checks enemy collisions, advances the sprite, and, when a
 * sequence ends, handleAction interacts with or moves across the tile; updateFrameState then picks
 * the next sequence from that tile's phase. Score, lives and boosts are shown by copying entries
 * within SpriteBank.images[slotIndex]. Call order matters: initGraphics sets the sheet id that
 * createSprite uses, reset sets frameState and the cell size, and buildColumns fills the lane
 * centres that enemy spawning reads.
 */
package unnamed;

public class PlayerSprite extends Entity {
   private GameWorld board = GameWorld.getInstance();
   private SoundController sound = SoundController.getInstance();
   public int powerLevel;
   public int score;
   public int totalScore;
   public int lives;
   public int dangerLevel;
   private int slotIndex;
   private int textureIndex;
   private AnimSprite sprite;
   private AnimSprite altSprite;
   /**
    * Current sequence: a base of 1 to 9 plus 9 per colorSet, so base 3 in colour set 2 is 21.
    */
   private int frameState;
   /**
    * Stored as a base without the colour-set offset.
    */
   private int previousFrame;
   private int cellWidth;
   private int cellHeight;
   private int colorSet = SaveData.tier;
   /**
    * Map-layer cell ids, -1 when unused; currentSlot indexes this array by the column under the
    * player.
    */
   private int[] bombSlots;
   private int currentSlot;
   /**
    * Set while the faster (leftPressed) or slower (rightPressed) boost from pickups 49 and 50
    * runs; turnTimer holds the time left in tick delta units.
    */
   private boolean leftPressed;
   private boolean rightPressed;
   private int turnTimer;
   private boolean shielded;
   private int shieldTimer;
   private boolean sweeping;
   /**
    * Pixel centre of each lane, taken from the locked top-row columns.
    */
   private int[] columnX;
   private int animTimer;

   /**
    * dangerLevel -1 matches no score band, so the next updateLevelColor always copies an entry.
    */
   public void reset(int x, int y) {
      this.x = x;
      this.y = y;
      this.cellWidth = this.board.tileW;
      this.cellHeight = this.board.tileH;
      this.frameState = 2 + 9 * this.colorSet;
      this.previousFrame = 0;
      if (this.sprite != null) {
         this.sprite.setTileSet(SpriteBank.sheets[this.textureIndex]);
         this.sprite.setSequence(this.frameState);
         this.sprite.setX(0);
         this.sprite.setY(0);
      }

      this.powerLevel = 2;
      this.lives = 3;
      this.dangerLevel = -1;
      this.score = 0;
      this.totalScore = 0;
      this.animTimer = 0;
      this.bombSlots = new int[9];

      for(int slot = 0; slot < 9; ++slot) {
         this.bombSlots[slot] = -1;
      }

      this.currentSlot = 0;
      this.leftPressed = false;
      this.rightPressed = false;
      this.turnTimer = 0;
      this.shielded = false;
      this.shieldTimer = 0;
      this.sweeping = false;
   }

   public void initGraphics() {
      SpriteBank.select(10243, 10241);
      this.slotIndex = SpriteBank.getImageId();
      this.textureIndex = SpriteBank.getSheetId();
      this.updateColors();
   }

   public void createSprite() {
      this.sprite = new AnimSprite();
      this.sprite.setTileSet(SpriteBank.sheets[this.textureIndex]);
      this.sprite.setSequence(this.frameState);
      this.sprite.setX(0);
      this.sprite.setY(0);
   }

   public void createAltSprite() {
      this.altSprite = new AnimSprite();
      this.altSprite.setTileSet(SpriteBank.sheets[this.textureIndex]);
      this.altSprite.setSequence(0);
      this.altSprite.setX(0);
      this.altSprite.setY(0);
   }

   /**
    * Stores the centres in column order; laneMode must be at least the number of locked top-row
    * columns.
    */
   public void buildColumns() {
      this.columnX = new int[this.board.laneMode];
      int lane = 0;

      for(int column = 0; column < this.board.mapCols; ++column) {
         if (this.board.tiles[column][0].isLocked()) {
            this.columnX[lane] = this.board.tiles[column][0].getX() + this.cellWidth / 2;
            ++lane;
         }
      }

   }

   private void copyColor(int target, int source) {
      SpriteBank.images[this.slotIndex][target] = SpriteBank.images[this.slotIndex][source];
   }

   public void animate(int delta) {
      // Higher power levels advance the animation more than once per tick
      switch(this.powerLevel) {
      case 3:
         this.sprite.advance(delta);
      case 2:
         this.sprite.advance(delta);
      }

      // With the fall-through, power 3 advances three times, power 2 twice, and any other level
      // once.
      this.sprite.advance(delta);
      if (this.sprite.getLoopsLeft() == 0) {
         this.handleAction(this.frameState);
      }

      // Re-places the sprite at its position in the current layer cell, so any move made by
      // handleAction shows.
      this.restoreSlot();
   }

   /**
    * Runs when a sequence finishes. Bases 2, 5 and 8 interact with the tile under the player.
    * Bases 3, 6 and 9 move one cell up, right or left and switch layer cell. Bases 1, 4 and 7
    * re-evaluate using previousFrame.
    */
   public void handleAction(int sequence) {
      int column = this.x / this.cellWidth;
      int row = this.y / this.cellHeight;
      if (sequence != 0) {
         // Removes the colour-set offset so the switch sees the base; sequence 0 is kept as is and
         // does nothing.
         sequence -= 9 * this.colorSet;
      }

      switch(sequence) {
      case 1:
         this.updateFrameState(this.previousFrame, sequence);
         this.sprite.setSequence(this.frameState);
         break;
      case 2:
         this.interactTile(column, row);
         this.updateFrameState(sequence, sequence);
         this.sprite.setSequence(this.frameState);
         break;
      case 3:
         this.frameState = 2 + 9 * this.colorSet;
         this.move(0, -1);
         this.swapSlot();
         this.sprite.setSequence(this.frameState);
         break;
      case 4:
         this.updateFrameState(this.previousFrame, sequence);
         this.sprite.setSequence(this.frameState);
         break;
      case 5:
         this.adjustTile(false);
         this.interactTile(column, row);
         this.updateFrameState(sequence, sequence);
         this.sprite.setSequence(this.frameState);
         break;
      case 6:
         this.frameState = 5 + 9 * this.colorSet;
         this.adjustTile(false);
         this.move(1, 0);
         this.adjustTile(true);
         // adjustTile(false) runs on the tile being left and adjustTile(true) on the one entered.
         // It must come before and after move, since adjustTile reads the current position.
         this.swapSlot();
         this.sprite.setSequence(this.frameState);
         break;
      case 7:
         this.updateFrameState(this.previousFrame, sequence);
         this.sprite.setSequence(this.frameState);
         break;
      case 8:
         this.adjustTile(false);
         this.interactTile(column, row);
         this.updateFrameState(sequence, sequence);
         this.sprite.setSequence(this.frameState);
         break;
      case 9:
         this.frameState = 8 + 9 * this.colorSet;
         this.adjustTile(false);
         this.move(-1, 0);
         this.adjustTile(true);
         this.swapSlot();
         this.sprite.setSequence(this.frameState);
      case 0:
      }

   }

   /**
    * Chooses the next sequence from the tile phase: 0 waits (1) and 1 goes up (3). Phase 2 goes
    * right (6) after action 5 and left (9) otherwise. Phase 3 waits in 4 after actions 4 or 5, in
    * 7 after 7 or 8, else in 1. Phases 4 and 5 go right or left unless the last action was 5 or 8,
    * which sends them up. Other phases leave frameState unchanged.
    */
   public void updateFrameState(int lastAction, int action) {
      switch(this.board.tiles[this.x / this.cellWidth][this.y / this.cellHeight].getPhase()) {
      case 0:
         if (this.frameState != 1 + 9 * this.colorSet) {
            this.previousFrame = this.frameState - 9 * this.colorSet;
         }

         this.frameState = 1 + 9 * this.colorSet;
         return;
      case 1:
         this.frameState = 3 + 9 * this.colorSet;
         return;
      case 2:
         if (lastAction == 5) {
            this.frameState = 6 + 9 * this.colorSet;
            this.adjustTile(true);
            return;
         }

         this.frameState = 9 + 9 * this.colorSet;
         this.adjustTile(true);
         return;
      case 3:
         // previousFrame is saved only when entering a waiting base, so repeated waits keep the
         // action that led into them.
         if (this.frameState != 1 + 9 * this.colorSet && this.frameState != 4 + 9 * this.colorSet && this.frameState != 7 + 9 * this.colorSet) {
            this.previousFrame = this.frameState - 9 * this.colorSet;
         }

         switch(action) {
         case 4:
         case 5:
            this.frameState = 4 + 9 * this.colorSet;
            return;
         case 7:
         case 8:
            this.frameState = 7 + 9 * this.colorSet;
            return;
         default:
            this.frameState = 1 + 9 * this.colorSet;
            return;
         }
      case 4:
         if (lastAction != 8 && lastAction != 5) {
            this.frameState = 6 + 9 * this.colorSet;
            this.adjustTile(true);
            return;
         }

         this.frameState = 3 + 9 * this.colorSet;
         return;
      case 5:
         if (lastAction != 5 && lastAction != 8) {
            this.frameState = 9 + 9 * this.colorSet;
            this.adjustTile(true);
            return;
         }

         this.frameState = 3 + 9 * this.colorSet;
         return;
      default:
      }
   }

   public void move(int dx, int dy) {
      if (dx != 0) {
         this.x += this.cellWidth * dx;
      }

      if (dy != 0) {
         this.y += this.cellHeight * dy;
      }

   }

   public void adjustTile(boolean flag) {
      this.board.tiles[this.x / this.cellWidth][this.y / this.cellHeight].adjustCounter(flag);
      this.board.copyVisibleRoad(this.x / this.cellWidth, this.y / this.cellHeight);
   }

   /**
    * Reads values from tileStates. A shield triples the award to 3000 or 300, and the awarded
    * amount is written into the cell. Values of 0 or below, and 16, change nothing.
    */
   public void interactTile(int column, int row) {
      int value = this.board.tileStates[column][row].getAction();
      // 1-15 score 1000, 17-44 score 100, 45 and up are pickups
      if (value > 0 && value < 16) {
         if (this.shielded) {
            this.score += 1000 * 3;
            this.setCell(column, row, 1000 * 3);
         } else {
            this.score += 1000;
            this.setCell(column, row, 1000);
         }

         this.sound.resumeAll();
         this.sound.fadeIfNeeded(1);
         this.updateLevelColor();
      } else if (value > 16 && value < 45) {
         if (this.shielded) {
            this.score += 100 * 3;
            this.setCell(column, row, 100 * 3);
         } else {
            this.score += 100;
            this.setCell(column, row, 100);
         }

         this.sound.resumeAll();
         this.sound.fadeIfNeeded(2);
         this.updateLevelColor();
      } else if (value >= 45 && !this.sweeping) {
         this.applyPickup(value, column, row);
      }

   }

   /**
    * Every handled pickup clears its cell to 0 and plays a cue, 4 for all but 53, which plays 3.
    * 45 banks score into totalScore and zeroes it; 46 adds a life up to 3; 53 removes one down to
    * 0.
    */
   public void applyPickup(int pickup, int column, int row) {
      switch(pickup) {
      case 45:
         this.totalScore += this.score;
         this.score = 0;
         this.updateLevelColor();
         this.setCell(column, row, 0);
         this.sound.resumeAll();
         this.sound.fadeIfNeeded(4);
         break;
      case 46:
         if (this.lives != 3) {
            ++this.lives;
         }

         this.updateSpriteFrame();
         this.setCell(column, row, 0);
         this.sound.resumeAll();
         this.sound.fadeIfNeeded(4);
         break;
      case 47:
         this.sweepArea();
         this.setCell(column, row, 0);
         this.sound.resumeAll();
         this.sound.fadeIfNeeded(4);
         break;
      case 48:
         this.setShield(true);
         this.setCell(column, row, 0);
         this.sound.resumeAll();
         this.sound.fadeIfNeeded(4);
         break;
      case 49:
         this.setSpeedMode(true, false);
         this.setCell(column, row, 0);
         this.sound.resumeAll();
         this.sound.fadeIfNeeded(4);
         break;
      case 50:
         this.setSpeedMode(false, true);
         this.setCell(column, row, 0);
         this.sound.resumeAll();
         this.sound.fadeIfNeeded(4);
         break;
      case 51:
         this.spawnEnemy();
         this.setCell(column, row, 0);
         this.sound.resumeAll();
         this.sound.fadeIfNeeded(4);
         break;
      case 52:
         this.placeObstacles(column, row);
         this.setCell(column, row, 0);
         this.sound.resumeAll();
         this.sound.fadeIfNeeded(4);
         break;
      case 53:
         if (this.lives != 0) {
            --this.lives;
         }

         this.sound.resumeAll();
         this.sound.fadeIfNeeded(3);
         this.updateSpriteFrame();
         this.setCell(column, row, 0);
      default:
      }

   }

   /**
    * The state's resolve, alternate and background steps run in this order before the cell is
    * copied to the visible map.
    */
   private void setCell(int column, int row, int value) {
      this.board.tileStates[column][row].setValue(value);
      this.board.tileStates[column][row].resolveOutcome();
      this.board.tileStates[column][row].setAlternate(true);
      this.board.tileStates[column][row].restoreBackground();
      this.board.copyVisibleTileState(column, row);
   }

   /**
    * Spawns into every lane but one random skipLane. A spawner that refuses leaves its lane for
    * the next spawner, and spawning stops after laneMode - 1 successes. For example, with 3 lanes
    * and skipLane 0, lanes 1 and 2 get enemies.
    */
   public void spawnEnemy() {
      int spawned = 0;
      int columnPos = 0;
      int lane = 0;
      int skipLane = GameEngine.random.nextInt(this.board.laneMode);
      // Centre of the top visible row: layer y rounded down to a cell, plus half a cell. With
      // cellHeight 40 and y 130 that is 120 + 20 = 140.
      int rowY = GameWorld.mapLayer.getY() / this.cellHeight * this.cellHeight + this.cellHeight / 2;

      for(int spawner = 0; spawner < this.board.spawnerCount; ++spawner) {
         if (lane == skipLane) {
            ++lane;
         }

         columnPos = this.columnX[lane];
         if (this.board.spawners[spawner].trySpawn(columnPos, rowY)) {
            ++lane;
            ++spawned;
            if (spawned == this.board.laneMode - 1) {
               return;
            }
         }
      }

   }

   /**
    * Places one enemy in a random lane with the first spawner that accepts.
    */
   public void spawnSingleEnemy() {
      int spawned = 0;
      int columnPos = 0;
      int lane = GameEngine.random.nextInt(this.board.laneMode);
      int rowY = GameWorld.mapLayer.getY() / this.cellHeight * this.cellHeight + this.cellHeight / 2;

      for(int spawner = 0; spawner < this.board.spawnerCount; ++spawner) {
         columnPos = this.columnX[lane];
         if (this.board.spawners[spawner].trySpawn(columnPos, rowY)) {
            ++spawned;
            if (spawned == 1) {
               return;
            }
         }
      }

   }

   /**
    * Covers every row of the inner columns, skipping the first and last: even columns when
    * laneMode is 4, odd ones otherwise. When the player's tile is not locked, the player's own
    * cell is left out.
    */
   public void placeObstacles(int column, int row) {
      int mapColumn;
      int mapRow;
      if (this.board.tiles[column][row].isLocked()) {
         for(mapColumn = 0; mapColumn < this.board.mapCols; ++mapColumn) {
            for(mapRow = 0; mapRow < this.board.mapRows; ++mapRow) {
               if (mapColumn != 0 && mapColumn != this.board.mapCols - 1) {
                  if (this.board.laneMode == 4) {
                     if (mapColumn % 2 != 1) {
                        this.board.placeObstacleSingle(mapColumn, mapRow);
                     }
                  } else if (mapColumn % 2 != 0) {
                     this.board.placeObstacleSingle(mapColumn, mapRow);
                  }
               }
            }
         }

      } else {
         for(mapColumn = 0; mapColumn < this.board.mapCols; ++mapColumn) {
            for(mapRow = 0; mapRow < this.board.mapRows; ++mapRow) {
               if ((mapColumn != column || mapRow != row) && mapColumn != 0 && mapColumn != this.board.mapCols - 1) {
                  if (this.board.laneMode == 4) {
                     if (mapColumn % 2 != 1) {
                        this.board.placeObstacleSingle(mapColumn, mapRow);
                     }
                  } else if (mapColumn % 2 != 0) {
                     this.board.placeObstacleSingle(mapColumn, mapRow);
                  }
               }
            }
         }

      }
   }

   public void sweepArea() {
      int left = GameWorld.mapLayer.getX();
      int top = GameWorld.mapLayer.getY();
      // The swept window is 240 by 400 pixels from the map layer's position, and the end indexes
      // below are inclusive.
      int right = left + 240;
      int bottom = top + 400;
      int firstColumn = left / this.cellWidth;
      int firstRow = top / this.cellHeight;
      int lastColumn = right / this.cellWidth;
      int lastRow = bottom / this.cellHeight;
      this.sweeping = true;

      for(int column = firstColumn; column <= lastColumn; ++column) {
         for(int row = firstRow; row <= lastRow; ++row) {
            this.interactTile(column, row);
         }
      }

      this.sweeping = false;
   }

   public void setShield(boolean shielded) {
      if (shielded) {
         this.shielded = shielded;
         this.shieldTimer = 30000;
      } else {
         this.shielded = shielded;
         this.shieldTimer = 0;
      }

   }

   /**
    * The shield turns off on the first tick after the timer has reached zero or below.
    */
   public void decayShield(int delta) {
      if (this.shieldTimer <= 0) {
         if (this.shielded) {
            this.setShield(false);
         }
      } else {
         this.shieldTimer -= delta;
      }

   }

   /**
    * Starts a boost unless the opposite one is running. A faster pickup during a slow boost, or
    * the reverse, cancels both and zeroes the timer, and decayBoost resets powerLevel on the next
    * tick. powerLevel stays within 1 to 3.
    */
   public void setSpeedMode(boolean faster, boolean slower) {
      if (faster && !this.rightPressed) {
         this.leftPressed = true;
         this.rightPressed = false;
         this.turnTimer = 15000;
         if (this.powerLevel < 3) {
            ++this.powerLevel;
         }
      } else if (!this.leftPressed && slower) {
         this.rightPressed = true;
         this.leftPressed = false;
         this.turnTimer = 15000;
         if (this.powerLevel > 1) {
            --this.powerLevel;
         }
      } else {
         this.leftPressed = false;
         this.rightPressed = false;
         this.turnTimer = 0;
      }

   }

   /**
    * Outside a boost, score sets powerLevel on every tick: 2 below 5000 and 1 at 5000 or more. For
    * example, score 6200 gives 1, so animate advances once per tick.
    */
   public void decayBoost(int delta) {
      if (this.turnTimer <= 0) {
         this.turnTimer = 0;
         this.leftPressed = false;
         this.rightPressed = false;
         if (this.powerLevel != 2 && this.score < 5000) {
            this.powerLevel = 2;
         } else if (this.powerLevel != 1 && this.score >= 5000) {
            this.powerLevel = 1;
         }
      } else {
         this.turnTimer -= delta;
      }

   }

   /**
    * Entry 1 is copied from 2, 3 or 4 for a score of at most 0, 1 to 4999, or 5000 and up.
    * dangerLevel stops the copy repeating while the band stays the same.
    */
   public void updateLevelColor() {
      if (this.dangerLevel != 0 && this.score <= 0) {
         this.dangerLevel = 0;
         this.copyColor(1, 2);
      } else if (this.dangerLevel != 1 && this.score > 0 && this.score < 5000) {
         this.dangerLevel = 1;
         this.copyColor(1, 3);
      } else if (this.dangerLevel != 2 && this.score >= 5000) {
         this.dangerLevel = 2;
         this.copyColor(1, 4);
      }

   }

   /**
    * Colour sets 1 to 3 each have their own pair for entries 3 and 4; any other value uses 17 and
    * 18.
    */
   public void updateColors() {
      switch(this.colorSet) {
      case 1:
         this.copyColor(3, 19);
         this.copyColor(4, 20);
         return;
      case 2:
         this.copyColor(3, 21);
         this.copyColor(4, 22);
         return;
      case 3:
         this.copyColor(3, 23);
         this.copyColor(4, 24);
         return;
      default:
         this.copyColor(3, 17);
         this.copyColor(4, 18);
      }
   }

   /**
    * A hit needs the sprite within a quarter cell of an active spawner on both axes, with the low
    * bound exclusive and the high one inclusive. With cellWidth 40 and enemyX 100, x from 91 to
    * 110 hits. Marking the spawner finished stops it costing a second life.
    */
   public void checkCollisions() {
      for(int spawner = 0; spawner < this.board.spawnerCount; ++spawner) {
         if (this.board.spawners[spawner].isStarted() && !this.board.spawners[spawner].isFinished()) {
            int enemyX = this.board.spawners[spawner].getScreenX();
            int enemyY = this.board.spawners[spawner].getScreenY();
            if (this.getSpriteX() <= enemyX + this.cellWidth / 4 && this.getSpriteX() > enemyX - this.cellWidth / 4 && this.getSpriteY() <= enemyY + this.cellHeight / 4 && this.getSpriteY() > enemyY - this.cellHeight / 4) {
               if (this.lives != 0) {
                  --this.lives;
               }

               this.sound.resumeAll();
               this.sound.fadeIfNeeded(3);
               this.board.spawners[spawner].setFinished(true);
               this.updateSpriteFrame();
            }
         }
      }

   }

   /**
    * Entry 5 follows lives: 3 or more copies 0, 2 copies 6, 1 copies 7, and 0 copies 8 and plays
    * cue 5.
    */
   public void updateSpriteFrame() {
      switch(this.lives) {
      case 0:
         this.sound.resumeAll();
         this.sound.fadeIfNeeded(5);
         this.copyColor(5, 8);
         break;
      case 1:
         this.copyColor(5, 7);
         break;
      case 2:
         this.copyColor(5, 6);
         break;
      default:
         this.copyColor(5, 0);
      }

   }

   public int getSpriteX() {
      byte offset = 0;
      return this.x + this.sprite.getX() + offset;
   }

   /**
    * Base 2 adds half a cell on frame 0, and base 3 subtracts half a cell on any other frame; with
    * cellHeight 40 that is plus or minus 20.
    */
   public int getSpriteY() {
      int offset = 0;
      switch(this.frameState % 9) {
      case 2:
         if (this.sprite.getFrameIndex() == 0) {
            offset = this.cellHeight / 2;
         }
         break;
      case 3:
         if (this.sprite.getFrameIndex() != 0) {
            offset = -this.cellHeight / 2;
         }
         break;
      default:
         break;
      }

      return this.y + this.sprite.getY() + offset;
   }

   public int getScore() {
      return this.score;
   }

   public int getLives() {
      return this.lives;
   }

   public int getFrameState() {
      return this.frameState;
   }

   public int getPreviousFrame() {
      return this.previousFrame;
   }

   /**
    * Shifts y by the rows between map and visible height, then re-places the sprite. With 20 map
    * rows, 12 visible and cellHeight 40, y grows by 320.
    */
   public void moveSpriteTo(int mapCols, int mapRows, int visCols, int visRows) {
      this.y = mapRows * this.cellHeight - visRows * this.cellHeight + this.y;
      GameWorld.mapLayer.placeCell(this.sprite, this.x, this.y, 0, this.bombSlots[this.currentSlot]);
   }

   public void saveSlot() {
      this.bombSlots[this.currentSlot] = GameWorld.mapLayer.addCell(this.sprite, this.x, this.y, 0);
   }

   /**
    * Gives the first free slot an alt-sprite cell; when all 9 are used, nothing is added.
    */
   public void saveEmptySlot() {
      for(int slot = 0; slot < 9; ++slot) {
         if (this.bombSlots[slot] == -1) {
            this.bombSlots[slot] = GameWorld.mapLayer.addCell(this.altSprite, this.x, this.y, 0);
            break;
         }
      }

   }

   public void restoreSlot() {
      GameWorld.mapLayer.placeCell(this.sprite, this.x, this.y, 0, this.bombSlots[this.currentSlot]);
   }

   /**
    * The old column's cell gets the alt sprite, then the column now under the player becomes
    * currentSlot and gets the player sprite.
    */
   public void swapSlot() {
      GameWorld.mapLayer.placeCell(this.altSprite, this.x, this.y, 0, this.bombSlots[this.currentSlot]);
      this.currentSlot = this.x / this.cellWidth;
      GameWorld.mapLayer.placeCell(this.sprite, this.x, this.y, 0, this.bombSlots[this.currentSlot]);
   }

   /**
    * Collisions are checked before animate can move the player, so they use the position left by
    * the previous tick.
    */
   public void tick(int delta) {
      this.checkCollisions();
      this.animate(delta);
      this.updateAnimation(delta);
      this.decayBoost(delta);
      this.decayShield(delta);
   }

   /**
    * While the player waits (bases 1, 4 and 7), one enemy spawns each time more than 10000 of
    * delta accumulates; any other base resets the count.
    */
   public void updateAnimation(int delta) {
      if (this.frameState % 9 == 1 || this.frameState % 9 == 4 || this.frameState % 9 == 7) {
         this.animTimer += delta;
         if (this.animTimer > 10000) {
            this.spawnSingleEnemy();
            this.animTimer = 0;
         }
      } else {
         this.animTimer = 0;
      }

   }

   public void release() {
      this.board = null;
      this.sprite = null;
      this.altSprite = null;
      this.bombSlots = null;
      this.columnX = null;
   }
}

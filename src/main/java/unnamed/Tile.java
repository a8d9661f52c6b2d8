/*
 * Keeps one board cell whose action code picks its frame and lifecycle. 0 is blank, 1 to 15 are
 * unique codes drawn from unlocked entries, 17 to 44 are timed codes, 45 to 53 are countdowns, and
 * 54 to 58 are result frames. pickAction spawns codes at random, advance animates the cell while
 * alternate is set, and resolveOutcome uses the finished code and value to choose the next one.
 * The unlocked pool, the one-unique-at-a-time flag and the sheet index are static, so all tiles
 * share them.
 */
package unnamed;

public class Tile extends Entity {
    private GameWorld board = GameWorld.getInstance();
    private int value;
    private AnimSprite sprite;
    private boolean large;
    private int action;
    private boolean alternate;
    private int frameIndex;
    private static int frameSetIndex;
    private static boolean[] usedFlags;
    private static int[] valueMap;
    private static int poolSize;
    private static int difficulty;
    private static boolean uniqueUsed;

    /**
     * Resets the tile to blank, with value 0, at the new position.
     */
    public void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
        this.action = 0;
        this.frameIndex = 0;
        this.value = 0;
    }

    public void setup() {
        // Fills valueMap with the indices of unlocked entries among the first 15; for example,
        // unlocked 2, 5 and 9 give {2,5,9}.
        int count = 0;
        int i;
        for (i = 0; i < 15; i++) {
            if (SaveData.unlocked[i]) {
                valueMap[count] = i;
                usedFlags[count] = false;
                count++;
            }
        }
        uniqueUsed = false;
        SpriteBank.select(12289, 12288);
        // The sheet id is stored statically, and createSprite and getFrame index SpriteBank.sheets
        // with it, so setup must run before either.
        frameSetIndex = SpriteBank.getSheetId();
    }

    public void createSprite() {
        this.sprite = new AnimSprite();
        this.sprite.setTileSet(SpriteBank.sheets[frameSetIndex]);
        this.sprite.setSequence(this.frameIndex);
        this.sprite.setX(0);
        this.sprite.setY(0);
        this.alternate = false;
    }

    public void setAction(int action) {
        this.action = action;
    }

    public void setFrameIndex(int idx) {
        this.frameIndex = idx;
        this.sprite.setSequence(this.frameIndex);
    }

    public void applyFrameIndex() {
        this.sprite.setSequence(this.frameIndex);
    }

    public void setAlternate(boolean alt) {
        this.alternate = alt;
    }

    public void setLarge(boolean large) {
        this.large = large;
    }

    public void setValue(int v) {
        this.value = v;
    }

    public SpriteSetFrame getFrame() {
        return SpriteBank.sheets[frameSetIndex].getFrame(this.action);
    }

    public AnimSprite getSprite() {
        return this.sprite;
    }

    public int getAction() {
        return this.action;
    }

    public boolean isLarge() {
        return this.large;
    }

    public int getFrameIndex() {
        return this.frameIndex;
    }

    public boolean isAlternate() {
        return this.alternate;
    }

    public int getValue() {
        return this.value;
    }

    public void pickAction(int phase, int startRow, int startCol) {
        // Codes 1 to 16 belong to the unique code, so replacing such a tile frees the single
        // unique slot.
        if (this.action > 0 && this.action < 17) {
            uniqueUsed = false;
        }
        this.action = 0;
        this.frameIndex = 0;
        if (phase != 0) {
            this.action = 0;
            this.frameIndex = 0;
        } else {
            int roll = GameEngine.random.nextInt(5);
            // Between the bounds, only a roll of 0 (1 in 5) tries to spawn. At or below
            // board.startRow a spawn is always tried, and at or above board.startCol it never is.
            if (this.board.visibleCount <= this.board.startRow) {
                roll = 0;
            } else if (this.board.visibleCount >= this.board.startCol) {
                roll = 1;
            }
            if (roll != 0) {
                this.action = 0;
                this.frameIndex = 0;
            } else {
                int chance;
                // Out of 24 outcomes, 0 tries a unique code, 1 to 3 a countdown, 4 and 5 stay
                // blank, and 6 to 23 a timed code with a 2 in 3 chance. Countdowns need the tile
                // at the given row and column to be counting; the other spawns need it not to be.
                switch (GameEngine.random.nextInt(24)) {
                    case 0:
                        if (uniqueUsed || this.board.tiles[startRow][startCol].isCounting()) {
                            this.action = 0;
                            this.frameIndex = 0;
                        } else {
                            assignUniqueValue();
                            // Raising visibleCount moves the board toward the bounds checked
                            // above.
                            int spawned = this.board.visibleCount;
                            this.board.visibleCount = spawned + 1;
                        }
                        break;
                    case 1:
                    case 2:
                    case 3:
                        if (this.board.tiles[startRow][startCol].isCounting()) {
                            assignCountdown();
                            int spawned = this.board.visibleCount;
                            this.board.visibleCount = spawned + 1;
                        } else {
                            this.action = 0;
                            this.frameIndex = 0;
                        }
                        break;
                    case 4:
                    case 5:
                        this.action = 0;
                        this.frameIndex = 0;
                        break;
                    default:
                        chance = GameEngine.random.nextInt(3);
                        if (chance != 0 && !this.board.tiles[startRow][startCol].isCounting()) {
                            setRandomDuration();
                            int spawned = this.board.visibleCount;
                            this.board.visibleCount = spawned + 1;
                        } else {
                            this.action = 0;
                            this.frameIndex = 0;
                        }
                        break;
                }
            }
        }
        this.value = 0;
    }

    public void setRandomDuration() {
        int range = 0;
        // Large tiles start at 37 and small ones at 17, with a range that widens with difficulty.
        // A small tile at difficulty 2 gets 17 to 34, and a large one at difficulty 3 gets 37 to
        // 44.
        if (this.large) {
            int count;
            switch (difficulty) {
                case 1:
                    count = 6;
                    break;
                case 2:
                    count = 7;
                    break;
                case 3:
                    count = 8;
                    break;
                default:
                    count = 5;
                    break;
            }
            this.action = 37 + GameEngine.random.nextInt(count);
            this.frameIndex = this.action;
        } else {
            int count;
            switch (difficulty) {
                case 1:
                    count = 15;
                    break;
                case 2:
                    count = 18;
                    break;
                case 3:
                    count = 20;
                    break;
                default:
                    count = 11;
                    break;
            }
            this.action = 17 + GameEngine.random.nextInt(count);
            this.frameIndex = this.action;
        }
    }

    public void assignUniqueValue() {
        int choice = 0;
        // poolSize must be at least 1, because Random.nextInt rejects 0. A slot already used
        // leaves the tile blank without retrying; slot 2 with valueMap[2] = 7 gives action 8.
        int slot = GameEngine.random.nextInt(poolSize);
        if (!usedFlags[slot]) {
            usedFlags[slot] = true;
            uniqueUsed = true;
            this.action = 1 + valueMap[slot];
            this.frameIndex = this.action;
        } else {
            this.action = 0;
            this.frameIndex = 0;
        }
    }

    public void assignCountdown() {
        int roll = 0;
        int offset = GameEngine.random.nextInt(9);
        // From a score of 5000, a coin flip forces offset 0, so code 45 comes up with chance 1/2 +
        // 1/18 = 5/9 instead of 1/9.
        if (this.board.player.getScore() >= 5000 && GameEngine.random.nextInt(2) == 0) {
            offset = 0;
        }
        this.action = 45 + offset;
        this.frameIndex = this.action;
    }

    public void advance(int loops) {
        // Only animating tiles advance, and the cell is redrawn on every call. The outcome is
        // resolved once the sprite has no loops left.
        if (this.alternate) {
            this.sprite.advance(loops);
            if (this.sprite.getLoopsLeft() == 0) {
                resolveOutcome();
            }
            restoreBackground();
        }
    }

    public void resolveOutcome() {
        // Unique codes 1 to 15 become 57 if value is at most 1000, otherwise 58. Timed codes 17 to
        // 44 become 55 at or below 100, otherwise 56, and keep animating. Codes 16 and 54 match no
        // branch and stay unchanged.
        if (this.frameIndex > 0 && this.frameIndex < 16) {
            if (this.value <= 1000) {
                this.action = 57;
                this.frameIndex = 57;
            } else {
                this.action = 58;
                this.frameIndex = 58;
            }
            applyFrameIndex();
        } else if (this.frameIndex > 16 && this.frameIndex < 45) {
            if (this.value <= 100) {
                this.action = 55;
                this.frameIndex = 55;
            } else {
                this.action = 56;
                this.frameIndex = 56;
            }
            applyFrameIndex();
        } else if (this.frameIndex == 45) {
            this.alternate = false;
            this.action = 54;
            this.frameIndex = 54;
        } else if (this.frameIndex > 45 && this.frameIndex < 54) {
            this.alternate = false;
            this.action = 0;
            this.frameIndex = 0;
        } else if (this.frameIndex > 54 && this.frameIndex <= 56) {
            this.alternate = false;
            this.action = 0;
            this.frameIndex = 0;
        } else if (this.frameIndex > 56 && this.frameIndex <= 58) {
            this.alternate = false;
            uniqueUsed = false;
            this.action = 16;
            this.frameIndex = 16;
        }
    }

    public void saveBackground() {
        if (!this.alternate) {
            // hitHeight keeps addCell's result for restoreBackground to pass back to placeCell, so
            // saving must come first. The static frame is used when the tile is not animating, and
            // the sprite otherwise.
            this.hitHeight = GameWorld.mapLayer.addCell(getFrame(), this.x, this.y, 0);
        } else {
            this.hitHeight = GameWorld.mapLayer.addCell(getSprite(), this.x, this.y, 0);
        }

    }

    public void restoreBackground() {
        if (!this.alternate) {
            GameWorld.mapLayer.placeCell(getFrame(), this.x, this.y, 0, this.hitHeight);
        } else {
            GameWorld.mapLayer.placeCell(getSprite(), this.x, this.y, 0, this.hitHeight);
        }

    }

    public Tile() {
        // Each construction reallocates the shared arrays with all flags false and reloads the
        // tier, so setup must run again to refill valueMap.
        usedFlags = new boolean[SaveData.unlockedCount];
        valueMap = new int[SaveData.unlockedCount];
        poolSize = SaveData.unlockedCount;

        difficulty = SaveData.tier;
    }

    public void release() {
        // These arrays are static, so releasing one tile empties the pool for every tile until
        // another Tile is constructed.
        usedFlags = null;
        valueMap = null;
        this.board = null;
        this.sprite = null;
    }
}

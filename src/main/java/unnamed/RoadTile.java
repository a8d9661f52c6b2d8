/*
 * Holds one road tile's animation state and ties it to a cell of the world map layer. loadBank
 * picks a sprite sheet from the save tier and keeps its id in a static that every instance shares,
 * so it must run before getFrameData. The choose, jump and walk methods move phase between 0 and
 * 5, and updatePose turns phase plus the mirrored flag into a frame number. jump and walk then
 * push that frame into the map cell whose index saveSlot stored in hitHeight, so saveSlot must
 * come first.
 */
package unnamed;

public class RoadTile extends Entity {
    public RoadTile() {
        // screenMode is static, so each new tile overwrites the tier that the next loadBank call
        // reads for all tiles.
        screenMode = SaveData.tier;
    }

    public void loadBank() {
        // Tiers 1 to 3 each select their own sheet pair, and any other tier, including 0, falls
        // back to the default pair.
        switch (screenMode) {
            case 1:
                SpriteBank.select(16385, 16384);
                break;
            case 2:
                SpriteBank.select(17409, 17408);
                break;
            case 3:
                SpriteBank.select(18433, 18432);
                break;
            default:
                SpriteBank.select(15361, 15360);
                break;
        }
        // bankId is static, so the last loadBank call decides which sheet getFrameData reads for
        // every tile.
        bankId = SpriteBank.getSheetId();
    }

    /**
     * Clears phase, mirror, lock and counter so a reused tile starts at frame 0 at the new
     * position.
     */
    public void resetAt(int x, int y) {
        this.x = x;
        this.y = y;
        frame = 0;
        phase = 0;
        mirrored = false;
        locked = false;
        counter = 0;
    }

    public void setFrame(int index) {
        frame = index;
        // Frames 1 to 30 map to phase ((index - 1) % 5) + 1, so 12 gives phase 2 and 30 gives
        // phase 5, while any other index gives phase 0; the mirrored flag is left unchanged.
        switch (index) {
            case 1:
            case 6:
            case 11:
            case 16:
            case 21:
            case 26:
                phase = 1;
                break;

            case 2:
            case 7:
            case 12:
            case 17:
            case 22:
            case 27:
                phase = 2;
                break;

            case 3:
            case 8:
            case 13:
            case 18:
            case 23:
            case 28:
                phase = 3;
                break;

            case 4:
            case 9:
            case 14:
            case 19:
            case 24:
            case 29:
                phase = 4;
                break;

            case 5:
            case 10:
            case 15:
            case 20:
            case 25:
            case 30:
                phase = 5;
                break;

            default:
                phase = 0;
                break;
        }
    }

    public void updatePose() {
        // Phase 0 always shows frame 0, and phases 1 to 5 show frames 1 to 5, or 6 to 10 when
        // mirrored; for example phase 3 mirrored gives frame 8.
        if (phase == 0)
            frame = 0;
        else
        if (mirrored)
            frame = 5 + phase;
        else
            frame = 0 + phase;
    }

    public void setPhase(int phase) {
        this.phase = phase;
    }

    public void setMirrored(boolean mirrored) {
        this.mirrored = mirrored;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public void adjustCounter(boolean increment) {
        // Decrementing stops at zero, so this method never drives the count negative, though
        // setCounter can still store any value.
        if (increment)
            counter++;
        else
        if (counter != 0)
            counter--;
    }

    public SpriteSetFrame getFrameData() {
        return SpriteBank.sheets[bankId].getFrame(frame);
    }

    public int getFrameIndex() {
        return frame;
    }

    public int getPhase() {
        return phase;
    }

    public boolean isMirrored() {
        return mirrored;
    }

    public boolean isLocked() {
        return locked;
    }

    public boolean isCounting() {
        return counter != 0;
    }

    public int getCounter() {
        return counter;
    }

    public void setCounter(int counter) {
        this.counter = counter;
    }

    public int getX() {
        return x;
    }

    public void update() {
    }

    public void chooseGroundPhase(int direction, int level) {
        // Below level 3 the draw returns 0, 1 or 2 and only 1 picks phase 4, so phase 4 comes up
        // one time in three and phase 1 otherwise.
        if (level < 3) {
            switch (GameEngine.random.nextInt(3)) {
                case 1:
                    phase = 4;
                    break;

                default:
                    phase = 1;
                    break;
            }
        } else
        if (level > 5) {
            // Above level 5 only direction matters: 2 gives phase 5 and anything else gives phase
            // 1.
            switch (direction) {
                case 2:
                    phase = 5;
                    break;

                default:
                    phase = 1;
                    break;
            }
        } else
        if (direction == 0) {
            // Levels 3 to 5 use the random choice only for direction 0 and force phase 5 for every
            // other direction.
            switch (GameEngine.random.nextInt(3)) {
                case 1:
                    phase = 4;
                    break;

                default:
                    phase = 1;
                    break;
            }
        } else {
            phase = 5;
        }
        // The frame is refreshed and the counter cleared, but unlike jump and walk the map cell is
        // not rewritten here.
        updatePose();
        counter = 0;
    }

    public void chooseAirPhase(int direction, int level) {
        // Only directions 3 and 4 give phase 2, and every other direction gives phase 0.
        switch (direction) {
            default:
                phase = 0;
                break;

            case 3:
            case 4:
                phase = 2;
                break;
        }
        updatePose();
        counter = 0;
    }

    public void jump(boolean option) {
        // Phases 0 and 2 end at 2, phase 1 goes to 4 or 5 by option, and 3, 4 and 5 all end at 3;
        // a phase outside 0 to 5 is kept.
        switch (phase) {
            case 0:
                phase = 2;
                break;

            case 2:
                phase = 2;
                break;

            case 1:
                if (option)
                    phase = 4;
                else
                    phase = 5;
                break;

            case 3:
                phase = 3;
                break;

            case 4:
            case 5:
                phase = 3;
                break;
        }
        updatePose();
        // Writes the new frame into the map cell saved by saveSlot, keeping its position.
        restoreSlot();
    }

    public void walk(boolean option) {
        // Phases 0 and 2 end at 0, and 1 stays 1. Phase 3 goes to 5 with option and to 4 without
        // it. Phase 4 goes to 1 only with option, and phase 5 goes to 1 only without it. Any other
        // phase resets to 1.
        switch (phase) {
            case 0:
                phase = 0;
                break;

            case 1:
                phase = 1;
                break;

            case 2:
                phase = 0;
                break;

            case 3:
                if (option)
                    phase = 5;
                else
                    phase = 4;
                break;

            case 4:
                if (option)
                    phase = 1;
                else
                    phase = 4;
                break;

            case 5:
                if (!option)
                    phase = 1;
                else
                    phase = 5;
                break;

            default:
                phase = 1;
                break;
        }
        updatePose();
        restoreSlot();
    }

    public void saveSlot() {
        // Adds the current frame as a new map cell at the tile's position with transform 0, and
        // keeps the returned slot index in hitHeight for restoreSlot.
        hitHeight = GameWorld.mapLayer.addCell(getFrameData(), x, y, 0);
    }

    public void restoreSlot() {
        // Replaces the sprite in the slot saved by saveSlot; calling this before saveSlot uses
        // whatever hitHeight already holds.
        GameWorld.mapLayer.placeCell(getFrameData(), x, y, 0, hitHeight);
    }

    private static int bankId;
    private static int screenMode;
    private boolean mirrored;
    private int phase;
    private int frame;
    private boolean locked;
    /**
     * Count changed by adjustCounter and setCounter, and cleared by resetAt and both choose
     * methods.
     */
    private int counter;
}

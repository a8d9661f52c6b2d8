/*
 * Lets the player pay money into SaveData.progress to raise SaveData.tier through tiers 0 to 3.
 * Loading builds an 8-sprite layer and swaps a map image in updatePhase0, then adds labels and a
 * panel in updatePhase2, with pendingA and pendingC counting down one case per call. After
 * loading, each update runs checkTrigger, handleInput and clearHighlight: holding the pay control
 * adds to holdTime and calls tryPurchase, which moves money into progress in steps of 10, 100 or
 * 1000 and moves to the next tier when the goal is reached. The waiting flag blocks payments while
 * sprite 3 shows a variant set by advanceTier, and leaving stores save indices 0 and 1 before
 * changing to state 12.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class TierUpgradeScreen
extends GameScene {
    private PointerInput input;
    private KeyInput keys;
    private TextListView panel;
    /**
     * Local copy of SaveData.tier; tryPurchase updates both together when a goal is reached.
     */
    private int tier;
    /**
     * Sprite id of sprite 1, used by copyTile as the first index into SpriteBank.images.
     */
    private int mapIndex;
    /**
     * Progress needed to leave tiers 0, 1 and 2; tryPurchase has no check for tier 3, so progress
     * there only grows.
     */
    private final int goalTier0 = 100000;
    private final int goalTier1 = 250000;
    private final int goalTier2 = 500000;
    private final int goalTier3 = 1000000;
    /**
     * While true, tryPurchase takes no money; startHold and advanceTier set it, and checkTrigger
     * clears it when sprite 3 is not on variant 3, 5, 7 or 9.
     */
    private boolean waiting;
    /**
     * Sum of frame deltas while paying, reset to 0 on release; under 5000 the step is 10, from
     * 5000 to 9999 it is 100, and from 10000 on it is 1000.
     */
    private int holdTime;

    public TierUpgradeScreen() {
        this.tier = SaveData.tier;
        this.input = PointerInput.getInstance();
        this.keys = KeyInput.getInstance();
        this.loadingOverlay.setLoadSteps(3);
    }

    /**
     * From 3 the cases run default (a spare call), then 2, then 1.
     */
    public void updatePhase0() {
        switch (this.pendingA) {
            case 0: {
                this.pendingA = 3;
                break;
            }
            case 1: {
                this.waiting = false;
                this.holdTime = 0;
                --this.pendingA;
                this.loadingOverlay.advanceLoad();
                break;
            }
            case 2: {
                this.spriteSheet = new SpriteLayer();
                // Eight sprites: 0 background, 1 layout whose parts give positions, 2 a static
                // sprite, 3 and 4 tier displays, 5 and 6 change frame while paying (6 is also the
                // touch area for paying), and 7 the back button.
                this.spriteSheet.allocate(8);
                this.spriteSheet.addSprite(7169, 7168, 1, 120, 200);
                this.spriteSheet.addSprite(14337, 14336, 0, 120, 200);
                // mapIndex must be set before selectTile, which indexes SpriteBank.images with it.
                this.mapIndex = this.spriteSheet.getSpriteId(1);
                this.selectTile();
                this.history = this.spriteSheet.getBoundsArray(1, 0);
                this.spriteSheet.addSprite(14337, 14336, 9, this.history[0] + this.history[2] / 2, this.history[1] + this.history[3] / 2);
                this.history = this.spriteSheet.getBoundsArray(1, 1);
                // Sprites 3 and 4 start on even variants 2+tier*2 and 11+tier*2, e.g. 6 and 15 at
                // tier 2.
                this.spriteSheet.addAnimated(14337, 14336, 2 + this.tier * 2, this.history[0] + this.history[2] / 2, this.history[1] + this.history[3] / 2);
                this.history = this.spriteSheet.getBoundsArray(1, 2);
                this.spriteSheet.addAnimated(14337, 14336, 11 + this.tier * 2, this.history[0] + this.history[2] / 2, this.history[1] + this.history[3] / 2);
                this.history = this.spriteSheet.getBoundsArray(1, 0);
                this.spriteSheet.addAnimated(14337, 14336, 0, this.history[0] + this.history[2] / 2, this.history[1] + this.history[3] / 2);
                this.history = this.spriteSheet.getBoundsArray(1, 5);
                this.spriteSheet.addAnimated(21505, 21504, 1, this.history[0] + this.history[2] / 2, this.history[1] + this.history[3] / 2);
                this.spriteSheet.addSprite(20481, 20480, 1, 0, 400);
                this.spriteSheet.setLevel(20);
                this.addItem(this.spriteSheet);
                --this.pendingA;
                break;
            }
            default: {
                --this.pendingA;
            }
        }
    }

    @Override
    public void paint(Graphics g) {
    }

    public void updatePhase1() {
        this.loadingOverlay.advanceLoad();
    }

    /**
     * Counting down from 3, case 2 builds the panel before case 1 builds the labels.
     */
    public void updatePhase2() {
        switch (this.pendingC) {
            case 0: {
                this.pendingC = 3;
                break;
            }
            case 1: {
                this.baseText = new TextListView();
                this.baseText.setCapacity(3);
                this.baseText.setLevel(21);
                this.baseText.setVisible(true);
                this.baseText.setItemPage(0, 1);
                this.history = this.spriteSheet.getBoundsArray(3, 1);
                this.baseText.addItem(new StringBuffer("$").append(SaveData.money).toString(), this.history[0], this.history[1], this.history[2], this.history[3]);
                this.baseText.setItemPage(1, 1);
                this.history = this.spriteSheet.getBoundsArray(4, 1);
                this.baseText.addItem("?%", this.history[0], this.history[1], this.history[2], this.history[3]);
                // Replaces the "?%" placeholder straight away, which needs items 0 and 1 to exist
                // already.
                this.updateGoalLabel();
                this.baseText.setItemPage(2, 0);
                this.history = this.spriteSheet.getBoundsArray(1, 6);
                this.baseText.addItem(LocalizedStrings.get(47), this.history[0], this.history[1], this.history[2], this.history[3]);
                this.addItem(this.baseText);
                --this.pendingC;
                this.loadingOverlay.advanceLoad();
                break;
            }
            case 2: {
                this.panel = new TextListView();
                this.panel.setCapacity(1);
                this.panel.setLevel(21);
                this.panel.setVisible(true);
                this.panel.setItemPage(0, 0);
                this.history = this.spriteSheet.getBoundsArray(6, 0);
                this.panel.addItem(49, this.history[0], this.history[1], this.history[2], this.history[3]);
                this.addItem(this.panel);
                --this.pendingC;
                this.loadingOverlay.advanceLoad();
                break;
            }
            default: {
                --this.pendingC;
            }
        }
    }

    /**
     * Overwrites image 10 of sprite mapIndex with image 11+tier for tiers 1 to 3, and with image
     * 11 for tier 0 or any other value; tier 2 copies entry 13.
     */
    private void selectTile() {
        switch (this.tier) {
            case 1: {
                this.copyTile(10, 12);
                break;
            }
            case 2: {
                this.copyTile(10, 13);
                break;
            }
            case 3: {
                this.copyTile(10, 14);
                break;
            }
            default: {
                this.copyTile(10, 11);
            }
        }
    }

    private void copyTile(int target, int source) {
        SpriteBank.images[this.mapIndex][target] = SpriteBank.images[this.mapIndex][source];
    }

    /**
     * The percent is progress*100/goal in integer arithmetic, so it truncates: tier 1 with 125000
     * gives 12500000/250000 = 50%, and 2499 at tier 0 gives 2%. Tier 3 and above show ?%.
     */
    private void updateGoalLabel() {
        this.baseText.setItemText(0, new StringBuffer("$").append(SaveData.money).toString());
        switch (this.tier) {
            case 0: {
                this.baseText.setItemText(1, new StringBuffer().append(SaveData.progress * 100 / goalTier0).append("%").toString());
                break;
            }
            case 1: {
                this.baseText.setItemText(1, new StringBuffer().append(SaveData.progress * 100 / goalTier1).append("%").toString());
                break;
            }
            case 2: {
                this.baseText.setItemText(1, new StringBuffer().append(SaveData.progress * 100 / goalTier2).append("%").toString());
                break;
            }
            default: {
                this.baseText.setItemText(1, "?%");
            }
        }
    }

    /**
     * Called right after tier is raised, so tier*2+1 puts sprite 3 one variant past the previous
     * tier's 2+(tier-1)*2; moving to tier 1 sets sprites 3 and 4 to 3 and 12. Setting waiting here
     * stops payments before checkTrigger runs on the next update.
     */
    private void advanceTier() {
        this.spriteSheet.setVariant(3, 2 + this.tier * 2 - 1);
        this.spriteSheet.setVariant(4, 11 + this.tier * 2 - 1);
        this.selectTile();
        this.waiting = true;
    }

    /**
     * A step is skipped when money is short, but the goal check and the label refresh still run.
     * Reaching a goal sets progress to 0 and drops the overshoot: at tier 0 with 99500, a 1000
     * step gives 100500 and then 0.
     */
    private void tryPurchase() {
        if (!this.waiting) {
            // The amount paid per step grows the longer the button is held
            if (this.holdTime < 5000) {
                if (SaveData.money >= 10) {
                    SaveData.money -= 10;
                    if (this.tier < 3) {
                        SaveData.progress += 10;
                    } else {
                        SaveData.progress += 10;
                    }
                }
            } else if (this.holdTime >= 5000 && this.holdTime < 10000) {
                if (SaveData.money >= 100) {
                    SaveData.money -= 100;
                    if (this.tier < 3) {
                        SaveData.progress += 100;
                    } else {
                        SaveData.progress += 100;
                    }
                }
            } else if (SaveData.money >= 1000) {
                SaveData.money -= 1000;
                if (this.tier < 3) {
                    SaveData.progress += 1000;
                } else {
                    SaveData.progress += 1000;
                }
            }
            // Tier 3 has no case, so progress keeps growing there with no tier change.
            switch (this.tier) {
                case 0: {
                    if (SaveData.progress >= goalTier0) {
                        SaveData.progress = 0;
                        SaveData.tier = 1;
                        // The local tier is kept equal to SaveData.tier because advanceTier,
                        // selectTile and updateGoalLabel read the local copy.
                        this.tier = SaveData.tier;
                        this.advanceTier();
                    }
                    break;
                }
                case 1: {
                    if (SaveData.progress >= goalTier1) {
                        SaveData.progress = 0;
                        SaveData.tier = 2;
                        this.tier = SaveData.tier;
                        this.advanceTier();
                    }
                    break;
                }
                case 2: {
                    if (SaveData.progress >= goalTier2) {
                        SaveData.progress = 0;
                        SaveData.tier = 3;
                        this.tier = SaveData.tier;
                        this.advanceTier();
                    }
                    break;
                }
            }
            this.updateGoalLabel();
        }
    }

    /**
     * Variants 3, 5, 7 and 9 are the ones advanceTier sets for new tiers 1 to 4; while sprite 3
     * shows one, startHold keeps waiting true, and any other variant clears it.
     */
    public void checkTrigger() {
        if (this.spriteSheet.getFrameIndex(3) == 3) {
            this.startHold();
        } else if (this.spriteSheet.getFrameIndex(3) == 5) {
            this.startHold();
        } else if (this.spriteSheet.getFrameIndex(3) == 7) {
            this.startHold();
        } else if (this.spriteSheet.getFrameIndex(3) == 9) {
            this.startHold();
        } else {
            this.waiting = false;
        }
    }

    /**
     * While waiting, puts sprite 5 back on variant 0 and recentres it on part 0 of the layout,
     * undoing the paying frame 19 that handleInput sets.
     */
    public void clearHighlight() {
        if (this.waiting && this.spriteSheet.getFrameIndex(5) != 0) {
            this.spriteSheet.setVariant(5, 0);
            this.history = this.spriteSheet.getBoundsArray(1, 0);
            this.spriteSheet.setOffset(5, this.history[0] + this.history[2] / 2, this.history[1] + this.history[3] / 2);
        }
    }

    /**
     * Setting sprite 6 to variant 2 keeps update() on its input branch, which needs a frame of 2
     * or more.
     */
    private void startHold() {
        this.waiting = true;
        if (this.spriteSheet.getFrameIndex(5) != 0) {
            this.spriteSheet.setVariant(5, 0);
        }
        if (this.spriteSheet.getFrameIndex(6) != 2) {
            this.spriteSheet.setVariant(6, 2);
        }
    }

    /**
     * Until sprite 6 reports a frame of 2 or more, only the panel's clip follows sprite 6's bounds
     * and no input is read. After that, checkTrigger runs first so waiting is current when
     * handleInput calls tryPurchase, and clearHighlight runs last to undo frame 19 while waiting.
     */
    @Override
    public void update() {
        super.update();
        if (!this.transitioning) {
            if (this.spriteSheet.getFrameIndex(6) < 2) {
                this.history = this.spriteSheet.getBoundsArray(6, 0);
                this.panel.setClip(this.history[0], this.history[1], this.history[2], this.history[3]);
            } else {
                this.checkTrigger();
                this.handleInput(this.frameDelta);
                this.clearHighlight();
            }
        }
    }

    /**
     * n is the frame delta added to holdTime. One branch runs per frame, in order: touch release,
     * touch press, key 18 held, key 18 released, key 12. A touch release anywhere except the back
     * button, or a release of key 18, sets hold and resets holdTime, which puts sprite 6 on
     * variant 9.
     */
    public void handleInput(int n) {
        int hold = 0;
        int back = 0;
        if (this.spriteSheet.getFrameIndex(7) != 1) {
            this.spriteSheet.setVariant(7, 1);
        }
        if (this.input.released[0]) {
            // history is reused as a 1x1 rectangle at the touch point for intersects; it must
            // already hold at least four ints, which the loading phases leave there.
            this.history[0] = this.input.getCurX(0);
            this.history[1] = this.input.getCurY(0);
            this.history[2] = 1;
            this.history[3] = 1;
            if (this.spriteSheet.intersects(6, 0, this.history)) {
                hold = 1;
            } else if (this.spriteSheet.intersects(7, 0, this.history)) {
                back = 1;
                this.spriteSheet.setVariant(7, 2);
            } else {
                hold = 1;
            }
            this.holdTime = 0;
        } else if (this.input.pressed[0]) {
            this.history[0] = this.input.getCurX(0);
            this.history[1] = this.input.getCurY(0);
            this.history[2] = 1;
            this.history[3] = 1;
            if (this.spriteSheet.intersects(7, 0, this.history)) {
                this.spriteSheet.setVariant(7, 2);
            } else if (this.spriteSheet.intersects(6, 0, this.history)) {
                // holdTime grows only in the first two bands, so once it reaches 10000 it stays
                // there until release; with n = 50 the 100-step band starts after 100 held frames.
                if (this.holdTime < 5000) {
                    this.holdTime += n;
                    // Money is checked here and again in tryPurchase; frames 19 and 8 are shown
                    // only when the step can be paid.
                    if (SaveData.money >= 10) {
                        if (this.spriteSheet.getFrameIndex(5) != 19) {
                            this.spriteSheet.setVariant(5, 19);
                        }
                        if (this.spriteSheet.getFrameIndex(6) != 8) {
                            this.spriteSheet.setVariant(6, 8);
                        }
                        this.tryPurchase();
                    }
                } else if (this.holdTime >= 5000 && this.holdTime < 10000) {
                    this.holdTime += n;
                    if (SaveData.money >= 100) {
                        if (this.spriteSheet.getFrameIndex(5) != 19) {
                            this.spriteSheet.setVariant(5, 19);
                        }
                        if (this.spriteSheet.getFrameIndex(6) != 8) {
                            this.spriteSheet.setVariant(6, 8);
                        }
                        this.tryPurchase();
                    }
                } else if (SaveData.money >= 1000) {
                    if (this.spriteSheet.getFrameIndex(5) != 19) {
                        this.spriteSheet.setVariant(5, 19);
                    }
                    if (this.spriteSheet.getFrameIndex(6) != 8) {
                        this.spriteSheet.setVariant(6, 8);
                    }
                    this.tryPurchase();
                }
            }
        } else if (this.keys.isHeld(18)) {
            if (this.holdTime < 5000) {
                this.holdTime += n;
                if (SaveData.money >= 10) {
                    if (this.spriteSheet.getFrameIndex(5) != 19) {
                        this.spriteSheet.setVariant(5, 19);
                    }
                    if (this.spriteSheet.getFrameIndex(6) != 8) {
                        this.spriteSheet.setVariant(6, 8);
                    }
                    this.tryPurchase();
                }
            } else if (this.holdTime >= 5000 && this.holdTime < 10000) {
                this.holdTime += n;
                if (SaveData.money >= 100) {
                    if (this.spriteSheet.getFrameIndex(5) != 19) {
                        this.spriteSheet.setVariant(5, 19);
                    }
                    if (this.spriteSheet.getFrameIndex(6) != 8) {
                        this.spriteSheet.setVariant(6, 8);
                    }
                    this.tryPurchase();
                }
            } else if (SaveData.money >= 1000) {
                if (this.spriteSheet.getFrameIndex(5) != 19) {
                    this.spriteSheet.setVariant(5, 19);
                }
                if (this.spriteSheet.getFrameIndex(6) != 8) {
                    this.spriteSheet.setVariant(6, 8);
                }
                this.tryPurchase();
            }
        } else if (this.keys.wasReleased(18)) {
            hold = 1;
            this.holdTime = 0;
        } else if (this.keys.isPressed(12)) {
            back = 1;
            this.spriteSheet.setVariant(7, 2);
        }
        if (hold != 0) {
            if (this.spriteSheet.getFrameIndex(6) != 9) {
                this.spriteSheet.setVariant(6, 9);
            }
        } else if (back != 0) {
            this.baseText.setVisible(false);
            GameEngine.saveData.storeIndex(0);
            GameEngine.saveData.storeIndex(1);
            GameEngine.state.changeState((short)12);
        }
    }
}

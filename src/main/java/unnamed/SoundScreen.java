/*
 * Runs a settings screen whose options button switches background sound on and off, and whose
 * corner HUD button leaves the scene. updatePhase0 builds the backdrop, the menu layer with its
 * play and options buttons, a hidden overlay and the HUD. It also picks the options frame from the
 * shared SoundPromptScreen.soundEnabled flag. updatePhase2 adds the text list and configures the
 * SoundController. Each update passes pointer input to handleInput, which depends on the layers
 * and rectangles built in updatePhase0. toggleMode keeps the options frame, the shared flag and
 * playback in step.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class SoundScreen extends GameScene {

    PointerInput input;
    KeyInput gameData;
    SpriteLayer mainLayer;
    SpriteLayer overlayLayer;
    SpriteLayer hudLayer;

    int[] titleRect;
    int[] logoRect;
    /**
     * playRect and optionsRect are the hit areas for handleInput. Their indices 0 and 1 also give
     * the positions of the buttons added in updatePhase0.
     */
    int[] playRect; // start
    int[] optionsRect; // toggle
    int[] leftRect;
    int[] downRect;
    int[] rightRect;
    int[] upRect;

    boolean running = true;
    boolean fromMenu;
    int frameCount = 0;
    public static boolean soundOn = false;

    /**
     * sceneMode 1 marks the screen as opened from the menu, so the HUD button later goes to state
     * 1. Any other value counts as not from the menu and leads to state 19.
     */
    public SoundScreen(int sceneMode) {
        super();
        this.input = PointerInput.getInstance();
        this.gameData = KeyInput.getInstance();

        if (sceneMode == 1) {
            this.fromMenu = true;
        } else {
            this.fromMenu = false;
        }

        this.loadingOverlay.setMode(3);
    }

    /**
     * Phase 0: create the backdrop, menu layer, buttons and HUD, then refresh the loading overlay.
     */
    public void updatePhase0() {

        this.spriteSheet = new SpriteLayer();
        this.spriteSheet.allocate(1);
        this.spriteSheet.setBackground(0);
        this.spriteSheet.setClipped(false);
        this.spriteSheet.addSprite(6146, 6144, 0, 120, 200);

        this.mainLayer = new SpriteLayer();
        // Holds three items in this order: the backdrop at index 0, the play button at 1 and the
        // options button at 2. setVariant(2, ...) and getFrameIndex(2) rely on that order.
        this.mainLayer.allocate(3);
        this.mainLayer.addSprite(24577, 24576, 6, 120, 200);
        this.titleRect = this.mainLayer.getBoundsArray(0, 1);
        this.logoRect = this.mainLayer.getBoundsArray(0, 2);

        // playRect uses the same bounds query as titleRect, so the play button is placed at that
        // area's x and y and is hit-tested against it.
        this.playRect = this.mainLayer.getBoundsArray(0, 1);
        this.mainLayer.addSprite(22529, 22528, 0, this.playRect[0], this.playRect[1]);
        this.optionsRect = this.mainLayer.getBoundsArray(0, 2);
        this.mainLayer.addSprite(22529, 22528, 5, this.optionsRect[0], this.optionsRect[1]);

        this.overlayLayer = new SpriteLayer();
        // Two animated items are placed at the left and right bounds, and the whole layer starts
        // hidden.
        this.overlayLayer.allocate(2);
        this.leftRect = this.mainLayer.getBoundsArray(0, 3);
        this.rightRect = this.mainLayer.getBoundsArray(0, 4);
        this.downRect = this.mainLayer.getBoundsArray(0, 5);
        this.upRect = this.mainLayer.getBoundsArray(0, 6);
        this.overlayLayer.addAnimated(19457, 19456, 8, this.leftRect[0], this.leftRect[1]);
        this.overlayLayer.addAnimated(19457, 19456, 11, this.rightRect[0], this.rightRect[1]);
        this.overlayLayer.setVisible(false);

        this.hudLayer = new SpriteLayer();
        this.hudLayer.allocate(1);
        this.hudLayer.addAnimated(23553, 23552, 13, 0, 0);
        // anchor the HUD button to the bottom-right corner
        this.hudLayer.setOffset(0, 240 - this.hudLayer.getFrameWidth(0), 400 - this.hudLayer.getFrameHeight(0));
        this.hudLayer.setVariant(0, 13);

        this.addItem(this.spriteSheet);
        this.addItem(this.mainLayer);
        this.addItem(this.overlayLayer);
        this.addItem(this.hudLayer);
        // Frame 5 on the options item goes with soundEnabled true and frame 6 with false.
        // toggleMode reads this frame back to decide which way to switch.
        if (SoundPromptScreen.soundEnabled) {
            this.mainLayer.setVariant(2, 5);
        } else {
            this.mainLayer.setVariant(2, 6);
        }
        this.loadingOverlay.refresh();
    }

    /**
     * Paint callback reserved for custom drawing; currently empty.
     */
    public void paint(Graphics graphics) {
    }

    /**
     * Phase 1: alternative redraw hook that simply refreshes the loading overlay.
     */
    public void updatePhase1() {
        this.loadingOverlay.refresh();
    }

    /**
     * Phase 2: add text resources to the scene and configure sound.
     */
    public void updatePhase2() {
        this.baseText = new TextListView();
        this.baseText.setCapacity(1);
        
        // Text item 30 is laid out with x, y, width and height taken from mainLayer item 0, bounds
        // index 0.
        int[] textRect = this.mainLayer.getBoundsArray(0, 0);
        this.baseText.addItem(30, textRect[0], textRect[1], textRect[2], textRect[3]);
        this.addItem(this.baseText);
        this.applyPalette();
        this.loadingOverlay.refresh();
    }

    /**
     * Sets up the sound controller's timings and frames and enables sound.
     */
    public void applyPalette() {
        // Sets one timing value, 7 shifted left by 12 = 28672, and a 2 by 6 frame table whose
        // entries are all zero. It then mutes this scene's sound.
        int[] soundValue = {(7 << 12)};
        int[][] resourceIndices = new int[2][6];
        resourceIndices[0][0] = 0;
        SoundController.getInstance().setTimings(soundValue);
        SoundController.getInstance().setFrames(resourceIndices);
        this.sound.setMuted(true);
    }

    public void update() {
        super.update();
        // While a scene transition runs, onUpdate and input handling are both skipped.
        if (this.transitioning) return;
        this.onUpdate();

        this.handleInput();
    }

    public void onUpdate() {
    }

    /**
     * Tracks pointer interactions for start, sound toggle, and the HUD button.
     */
    public void handleInput() {
        // Five slots, with the fifth left at zero. The first four hold the HUD item's current x,
        // y, frame width and frame height, read on every call so they follow setOffset.
        int[] hudBounds = new int[5];
        hudBounds[0] = this.hudLayer.getSpriteX(0);
        hudBounds[1] = this.hudLayer.getSpriteY(0);
        hudBounds[2] = this.hudLayer.getFrameWidth(0);
        hudBounds[3] = this.hudLayer.getFrameHeight(0);
        int[] hudRect = hudBounds;
        
        // While pointer 0 is down, the HUD shows variant 3 only when the pointer is over it. It
        // goes back to 13 when the pointer slides off.
        if (this.input.pressed[0]) {
            if (this.input.contains(hudRect, 0)) {
                this.hudLayer.setVariant(0, 3); // v3: this button pressed
            } else {
                this.hudLayer.setVariant(0, 13);
            }
        }
        // Actions fire only on release, so a press that drifts off a button does nothing. The
        // checks run in order, so play wins over options and options wins over the HUD where areas
        // overlap.
        if (!this.input.released[0]) {
            return;
        }
        if (this.input.contains(this.playRect, 0)) {
            this.onSelectStart();
        } else if (this.input.contains(this.optionsRect, 0)) {
            this.toggleMode();
        } else if (this.input.contains(hudRect, 0)) {
            this.onConfirm();
            if (this.fromMenu) {
                GameEngine.state.changeState((short) 1);
            } else {
                GameEngine.state.changeState((short) 19);
            }
        }
    }

    public void onConfirm() {
    }

    public void onSelectStart() {
    }

    /**
     * Toggles the sound frame and starts or stops background playback accordingly.
     */
    public void toggleMode() {
        // Frame 6 means sound is off, so this branch turns it on: it sets frame 5, raises the
        // shared flag, starts track 0, unmutes and resumes. Any other frame turns sound off.
        if (this.mainLayer.getFrameIndex(2) == 6) {
            this.mainLayer.setVariant(2, 5);
            SoundPromptScreen.soundEnabled = true;
            SoundController.getInstance().play(0);
            SoundController.getInstance().setMuted(false);
            SoundController.getInstance().resume();
        } else {
            this.mainLayer.setVariant(2, 6);
            SoundPromptScreen.soundEnabled = false;
            SoundController.getInstance().stop();
        }
    }
}

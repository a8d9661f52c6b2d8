/*
 * Shows a grid of 15 slots in rows of 4, 4, 4 and 3, where the player buys slots with
 * SaveData.money and confirms each choice in a dialog. Loading is spread over frames: updatePhase0
 * builds the sprite layer and the OptionMenu, updatePhase1 fills the menu's items, and
 * updatePhase2 adds the money and title text, each counting a pending counter down one case per
 * call so dependencies are built first. After loading, update() routes input by mode: 0 moves the
 * cursor and opens a dialog, 1 and 3 show a buy or info dialog, and 2 shows a dialog for a row the
 * tier has not opened. Purchases write straight into SaveData and store save indices 0 and 1.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class SlotShopScreen
extends GameScene {
    private PointerInput input;
    private KeyInput keys;
    /**
     * Copy of SaveData.tier taken at construction; refreshSlots uses it to decide which rows are
     * open.
     */
    private int tier;
    /**
     * 0 browses the grid, 1 is a dialog for an affordable slot, 2 a dialog for a row not opened by
     * tier, 3 a dialog for a slot costing more than SaveData.money; every dialog sets it back to 0
     * on close.
     */
    private int mode;
    /**
     * Selected slot, 0 to 14, row-major on a 4-wide grid; it indexes SaveData.unlocked, the nav
     * tables and sprites 2+cursor and 17+cursor.
     */
    private int cursor;

    private int[] navLeft;
    private int[] navDown;
    private int[] navUp;
    private int[] navRight;

    private OptionMenu menu;
    private TextListView hintPanel;

    public SlotShopScreen() {
        this.tier = SaveData.tier;
        // Neighbouring slot per direction on the 4-column grid, -1 where there is none
        int[] lI = new int[15];
        // Row 0 has no slot above it, so these four entries are -1; every later entry is the index
        // minus 4, e.g. 9 maps to 5. Index 4 is never written and keeps Java's default 0, which is
        // slot 4's upper neighbour.
        lI[1] = lI[0] = -1;
        lI[3] = lI[2] = -1;
        lI[5] = 1;
        lI[6] = 2;
        lI[7] = 3;
        lI[8] = 4;
        lI[9] = 5;
        lI[10] = 6;
        lI[11] = 7;
        lI[12] = 8;
        lI[13] = 9;
        lI[14] = 10;
        this.navLeft = lI;
        int[] lI2 = new int[15];
        // One row down is index plus 4; slot 11 has nothing below it in the three-slot last row,
        // so it maps to 14, and slots 12 to 14 map to -1.
        lI2[0] = 4;
        lI2[0] = 4;
        lI2[1] = 5;
        lI2[2] = 6;
        lI2[3] = 7;
        lI2[4] = 8;
        lI2[5] = 9;
        lI2[6] = 10;
        lI2[7] = 11;
        lI2[8] = 12;
        lI2[9] = 13;
        lI2[10] = 14;
        lI2[11] = 14;
        lI2[12] = -1;
        lI2[13] = -1;
        lI2[14] = -1;
        this.navDown = lI2;
        int[] lI3 = new int[15];
        // Each entry is the index minus 1 within its row, and -1 at column 0 (slots 0, 4, 8, 12);
        // index 1 is never written and keeps the default 0, its left neighbour.
        lI3[0] = -1;
        lI3[2] = 1;
        lI3[3] = 2;
        lI3[4] = -1;
        lI3[5] = 4;
        lI3[6] = 5;
        lI3[7] = 6;
        lI3[8] = -1;
        lI3[9] = 8;
        lI3[10] = 9;
        lI3[11] = 10;
        lI3[12] = -1;
        lI3[13] = 12;
        lI3[14] = 13;
        this.navUp = lI3;
        int[] lI4 = new int[15];
        // Index plus 1 within a row, and -1 at the last column (3, 7, 11) and at 14, the end of
        // the short last row.
        lI4[0] = 1;
        lI4[1] = 2;
        lI4[2] = 3;
        lI4[3] = -1;
        lI4[4] = 5;
        lI4[5] = 6;
        lI4[6] = 7;
        lI4[7] = -1;
        lI4[8] = 9;
        lI4[9] = 10;
        lI4[10] = 11;
        lI4[11] = -1;
        lI4[12] = 13;
        lI4[13] = 14;
        lI4[14] = -1;
        this.navRight = lI4;
        this.input = PointerInput.getInstance();
        this.keys = KeyInput.getInstance();
        // Three advanceLoad calls match this: updatePhase0 case 1, updatePhase1 and updatePhase2
        // case 1.
        this.loadingOverlay.setLoadSteps(3);
    }

    /**
     * The first call sets pendingA to 3, and each later call runs one case and counts down, so the
     * sprite layer (case 3) exists before the menu (case 2) and before case 1 refreshes sprites
     * that depend on it.
     */
    public void updatePhase0() {
        switch (this.pendingA) {
            case 0: {
                this.pendingA = 3;
                break;
            }
            case 1: {
                this.mode = 0;
                this.cursor = 0;
                // refreshUnlocked and refreshSlots index spriteSheet, which case 3 built two calls
                // earlier.
                this.refreshUnlocked();
                this.refreshSlots();
                --this.pendingA;
                this.loadingOverlay.advanceLoad();
                break;
            }
            case 2: {
                this.menu = new OptionMenu(true, true, 3);
                this.menu.allocate(10);
                this.menu.setLevel(55);
                this.menu.setClipped(false);
                this.menu.setEnabled(false);
                this.menu.setMode(0);
                this.addItem(this.menu);
                --this.pendingA;
                break;
            }
            case 3: {
                this.spriteSheet = new SpriteLayer();
                // 35 entries: background, slot layout, 15 slot icons (2 to 16), 15 overlays (17 to
                // 31), cursor marker (32), back button (33) and money-label anchor (34); the rest
                // of the class addresses sprites by these positions.
                this.spriteSheet.allocate(35);
                this.spriteSheet.addSprite(7169, 7168, 1, 120, 200);
                // The part rectangles of sprite 1, read by getBoundsArray(1, i), give the hit box
                // and centre of slot i.
                this.spriteSheet.addSprite(9217, 9216, 37, 120, 200);
                for (int i = 0; i < 15; ++i) {
                    this.history = this.spriteSheet.getBoundsArray(1, i);
                    // Slot icon i starts on variant i*3+1, centred on slot i's rectangle as x +
                    // width/2, y + height/2; a part at (40, 100) sized 60x60 centres at (70, 130).
                    this.spriteSheet.addAnimated(9217, 9216, i * 3 + 1, this.history[0] + this.history[2] / 2, this.history[1] + this.history[3] / 2);
                }
                for (int i = 0; i < 15; ++i) {
                    this.history = this.spriteSheet.getBoundsArray(1, i);
                    // Overlay 17+i starts on variant 31; refreshSlots changes it for rows the tier
                    // has not opened.
                    this.spriteSheet.addSprite(9217, 9216, 31, this.history[0] + this.history[2] / 2, this.history[1] + this.history[3] / 2);
                }
                this.history = this.spriteSheet.getBoundsArray(1, 0);
                // Cursor marker placed on slot 0 to match cursor = 0; focusSlot moves it later.
                this.spriteSheet.addSprite(9217, 9216, 35, this.history[0] + this.history[2] / 2, this.history[1] + this.history[3] / 2);
                this.spriteSheet.addSprite(20481, 20480, 1, 0, 400);
                this.spriteSheet.addSprite(7169, 7168, 2, 240, 0);
                this.spriteSheet.setLevel(20);
                this.addItem(this.spriteSheet);
                --this.pendingA;
                break;
            }
            default: {
                --this.pendingA;
                break;
            }
        }
    }

    @Override
    public void paint(Graphics g) {
    }

    /**
     * Fills the dialog: items 0 and 1 are buttons from one sheet, and item 2 is an icon from the
     * slot sheet that update() switches to the selected slot's icon; all labels start empty and
     * update() sets them each time a dialog opens.
     */
    public void updatePhase1() {
        int[][] nArrayArray = new int[3][];
        int[] nArray = new int[5];
        nArray[0] = 23553;
        nArray[1] = 23552;
        nArray[2] = 12;
        nArray[3] = 11;
        nArray[4] = 13;
        nArrayArray[0] = nArray;
        int[] nArray2 = new int[5];
        nArray2[0] = 23553;
        nArray2[1] = 23552;
        nArray2[2] = 15;
        nArray2[3] = 14;
        nArray2[4] = 16;
        nArrayArray[1] = nArray2;
        nArrayArray[2] = new int[]{9217, 9216, 0, 0, 0};
        int[][] nArrayArray2 = nArrayArray;
        String[] stringArray = new String[]{"", "", ""};
        boolean[] blArray = new boolean[3];
        blArray[2] = true;
        boolean[] blArray2 = blArray;
        this.menu.createBackground(24577, 24576, 2, "", new StringBuffer(String.valueOf(LocalizedStrings.get(51))).append(" ?").toString());
        this.menu.addItems(nArrayArray2, stringArray, blArray2);
        this.loadingOverlay.advanceLoad();
    }

    /**
     * Same countdown as updatePhase0 but on pendingC; only case 1 does work, while cases 3 and 2
     * fall to default and each just spend a call.
     */
    public void updatePhase2() {
        switch (this.pendingC) {
            case 0: {
                this.pendingC = 3;
                break;
            }
            case 1: {
                this.baseText = new TextListView();
                this.baseText.setCapacity(2);
                this.baseText.setLevel(21);
                this.baseText.setVisible(true);
                this.baseText.setItemPage(0, 1);
                this.history = this.spriteSheet.getBoundsArray(34, 0);
                // The money label sits in the bounds of sprite 34; updateGoldLabel rewrites this
                // item 0 after a purchase.
                this.baseText.addItem(new StringBuffer("$").append(SaveData.money).toString(), this.history[0], this.history[1], this.history[2], this.history[3]);
                this.baseText.setItemCentered(0, true);
                this.baseText.setItemPage(1, 0);
                // Part 15 of the slot layout, one past the 15 slot rectangles, holds the screen
                // title.
                this.history = this.spriteSheet.getBoundsArray(1, 15);
                this.baseText.addItem(LocalizedStrings.get(50), this.history[0], this.history[1], this.history[2], this.history[3]);
                this.addItem(this.baseText);
                this.hintPanel = new TextListView();
                // hintPanel is handed to the menu through attachTextView and is not otherwise
                // written by this class.
                this.menu.attachTextView(this.hintPanel);
                this.hintPanel.setItemPage(0, 1);
                this.addItem(this.hintPanel);
                --this.pendingC;
                this.loadingOverlay.advanceLoad();
                break;
            }
            default: {
                --this.pendingC;
                break;
            }
        }
    }

    /**
     * Buys the cursor slot only if it is still locked and SaveData.money covers getSlotCost();
     * otherwise it does nothing, so a second call cannot charge twice. The cost is read again
     * after unlocking and gives the same value, because getSlotCost depends only on cursor.
     */
    public void purchaseSlot() {
        if (!SaveData.unlocked[this.cursor] && SaveData.money >= this.getSlotCost()) {
            SaveData.unlocked[this.cursor] = true;
            SaveData.unlockedCount++;
            SaveData.money -= this.getSlotCost();
            // Writes save indices 0 and 1 immediately after the change to money and the unlock
            // flags.
            GameEngine.saveData.storeIndex(0);
            GameEngine.saveData.storeIndex(1);
            // The icon goes to variant cursor*3+2, not the i*3+3 that refreshUnlocked uses for
            // owned slots; slot 5 shows 17 here and 18 on the next load.
            this.spriteSheet.setVariant(2 + this.cursor, this.cursor * 3 + 2);
            this.updateGoldLabel();
        }
    }

    /**
     * Price by row: slots 0 to 3 cost 0, 4 to 7 cost 10000, 8 to 11 cost 30000, 12 to 14 cost
     * 50000, and any other cursor falls through to 0. Cursor 9 gives 30000; first-row slots cost
     * 0, so handleInput picks mode 1 for them whenever money is not negative.
     */
    public int getSlotCost() {
        int n = 0;
        switch (this.cursor) {
            case 4: 
            case 5: 
            case 6: 
            case 7: {
                n = 10000;
                break;
            }
            case 8: 
            case 9: 
            case 10: 
            case 11: {
                n = 30000;
                break;
            }
            case 12: 
            case 13: 
            case 14: {
                n = 50000;
            }
        }
        return n;
    }

    /**
     * Locked icons keep the i*3+1 variant set at creation; unlocked ones switch to i*3+3, e.g.
     * slot 4 to 15.
     */
    public void refreshUnlocked() {
        for (int i = 0; i < 15; ++i) {
            if (!SaveData.unlocked[i]) continue;
            this.spriteSheet.setVariant(2 + i, i * 3 + 3);
        }
    }

    /**
     * Sets overlay 17+i to 31 when slot i's row is open for the saved tier, otherwise to a
     * row-specific variant: 32 for row 1 below tier 1, 33 for row 2 below tier 2, 34 for row 3
     * below tier 3; row 0 is always 31. handleInput reads 31 as open, so at tier 1 slot 9 gets 33
     * and opens the mode 2 dialog.
     */
    public void refreshSlots() {
        for (int i = 0; i < 4; ++i) {
            if (this.tier >= 0) {
                this.spriteSheet.setVariant(17 + i, 31);
                continue;
            }
            this.spriteSheet.setVariant(17 + i, 31);
        }
        for (int i = 4; i < 8; ++i) {
            if (this.tier >= 1) {
                this.spriteSheet.setVariant(17 + i, 31);
                continue;
            }
            this.spriteSheet.setVariant(17 + i, 32);
        }
        for (int i = 8; i < 12; ++i) {
            if (this.tier >= 2) {
                this.spriteSheet.setVariant(17 + i, 31);
                continue;
            }
            this.spriteSheet.setVariant(17 + i, 33);
        }
        for (int i = 12; i < 15; ++i) {
            if (this.tier >= 3) {
                this.spriteSheet.setVariant(17 + i, 31);
                continue;
            }
            this.spriteSheet.setVariant(17 + i, 34);
        }
    }

    /**
     * Moves the cursor marker (sprite 32) to the centre of the cursor slot's rectangle; callers
     * change cursor first.
     */
    public void focusSlot() {
        this.history = this.spriteSheet.getBoundsArray(1, this.cursor);
        this.spriteSheet.setOffset(32, this.history[0] + this.history[2] / 2, this.history[1] + this.history[3] / 2);
    }

    /**
     * Rebuilds item 0 as "$" plus money, e.g. "$4500".
     */
    public void updateGoldLabel() {
        this.baseText.setItemText(0, new StringBuffer("$").append(SaveData.money).toString());
    }

    /**
     * While not transitioning, mode 0 or any unknown value takes grid input. In dialog modes the
     * menu is filled only while it is not enabled and then activated, and handleMenuInput runs
     * every frame.
     */
    @Override
    public void update() {
        super.update();
        if (!this.transitioning) {
            switch (this.mode) {
                default: {
                    this.handleInput();
                    break;
                }
                case 2: {
                    if (!this.menu.isEnabled()) {
                        if (this.mode == 2) {
                            // Tier-locked dialog: the icon item shows variant 0 and the two texts
                            // are strings 55 and 56.
                            this.menu.setItemVariant(2, 0);
                            this.menu.setText(0, LocalizedStrings.get(55));
                            this.menu.setText(1, LocalizedStrings.get(56));
                        } else {
                            this.menu.setItemVariant(2, this.cursor * 3 + 3);
                            this.menu.setText(0, LocalizedStrings.get(53));
                            this.menu.setText(1, LocalizedStrings.get(54));
                        }
                        // Only item 1 is made selectable, so this dialog can only be closed.
                        this.menu.setItemVariant(0, 0);
                        this.menu.setItemSelected(1);
                        this.menu.activate();
                    }
                    this.handleMenuInput();
                    break;
                }
                case 1: 
                case 3: {
                    if (!this.menu.isEnabled()) {
                        this.menu.setItemVariant(2, this.cursor * 3 + 3);
                        // Locked slots show string 52 with the price, e.g. " : 30000" appended for
                        // slot 9; owned slots show string 57 instead.
                        if (!SaveData.unlocked[this.cursor]) {
                            this.menu.setText(0, new StringBuffer(String.valueOf(LocalizedStrings.get(52))).append(" : ").append(this.getSlotCost()).toString());
                        } else {
                            this.menu.setText(0, LocalizedStrings.get(57));
                        }
                        // When the slot is owned or unaffordable, item 0 goes to variant 0 and
                        // item 1 starts selected with no label; otherwise item 0 is shown
                        // unselected and item 1 carries string 51 followed by " ?".
                        if (SaveData.unlocked[this.cursor] || this.mode == 3) {
                            this.menu.setItemVariant(0, 0);
                            this.menu.setItemSelected(1);
                            this.menu.setText(1, "");
                        } else {
                            this.menu.setItemNoSelect(0);
                            this.menu.setText(1, new StringBuffer(String.valueOf(LocalizedStrings.get(51))).append(" ?").toString());
                        }
                        this.menu.activate();
                    }
                    this.handleMenuInput();
                }
            }
        }
    }

    /**
     * Checks one input per frame, in order: touch release, touch press, then keys 18, 14, 17, 15,
     * 16 and 12. A release over a slot picks a dialog mode from that slot's overlay and the money;
     * a press moves the cursor; any goBack path leaves for state 12.
     */
    public void handleInput() {
        int goBack;
        goBack = 0;
        // The back button returns to frame 1 each frame unless a branch below sets another frame.
        if (this.spriteSheet.getFrameIndex(33) != 1) {
            this.spriteSheet.setVariant(33, 1);
        }
        if (this.input.released[0]) {
            for (int i = 0; i < 15; ++i) {
                // Only the first slot whose rectangle contains the touch counts; the break skips
                // the rest.
                if (!this.input.contains(this.spriteSheet.getBoundsArray(1, i), 0)) continue;
                // Overlay variant 31 marks an open row; mode 1 or 3 then depends on money against
                // getSlotCost(), which reads cursor, set to the touched slot by the press branch.
                if (this.spriteSheet.getFrameIndex(17 + i) == 31) {
                    if (SaveData.money < this.getSlotCost()) {
                        this.mode = 3;
                        this.spriteSheet.setVariant(33, 0);
                        break;
                    }
                    this.mode = 1;
                    this.spriteSheet.setVariant(33, 0);
                    break;
                }
                // Any other overlay variant means the tier has not opened this row.
                this.mode = 2;
                this.spriteSheet.setVariant(33, 0);
                break;
            }
            if (this.input.contains(this.spriteSheet.getBoundsArray(33, 0), 0)) {
                goBack = 1;
            }
        } else if (this.input.pressed[0]) {
            for (int i = 0; i < 15; ++i) {
                if (!this.input.contains(this.spriteSheet.getBoundsArray(1, i), 0)) continue;
                this.cursor = i;
                this.focusSlot();
                break;
            }
            if (this.input.contains(this.spriteSheet.getBoundsArray(33, 0), 0)) {
                this.spriteSheet.setVariant(33, 2);
            }
        } else if (this.keys.isPressed(18)) {
            // Key 18 applies the same mode choice to the current cursor slot.
            if (this.spriteSheet.getFrameIndex(17 + this.cursor) == 31) {
                if (SaveData.money < this.getSlotCost()) {
                    this.mode = 3;
                    this.spriteSheet.setVariant(33, 0);
                } else {
                    this.mode = 1;
                    this.spriteSheet.setVariant(33, 0);
                }
            } else {
                this.mode = 2;
                this.spriteSheet.setVariant(33, 0);
            }
        } else if (this.keys.isPressed(14)) {
            // Each direction key moves only when its table entry is not -1, so the cursor stays
            // put at an edge; key 16 on slot 3 reads navRight[3] = -1 and does nothing.
            if (this.navLeft[this.cursor] != -1) {
                this.cursor = this.navLeft[this.cursor];
                this.focusSlot();
            }
        } else if (this.keys.isPressed(17)) {
            if (this.navDown[this.cursor] != -1) {
                this.cursor = this.navDown[this.cursor];
                this.focusSlot();
            }
        } else if (this.keys.isPressed(15)) {
            if (this.navUp[this.cursor] != -1) {
                this.cursor = this.navUp[this.cursor];
                this.focusSlot();
            }
        } else if (this.keys.isPressed(16)) {
            if (this.navRight[this.cursor] != -1) {
                this.cursor = this.navRight[this.cursor];
                this.focusSlot();
            }
        } else if (this.keys.isPressed(12)) {
            goBack = 1;
        }
        // The back button shows its pressed frame before the change to state 12.
        if (goBack != 0) {
            this.spriteSheet.setVariant(33, 2);
            GameEngine.state.changeState((short)12);
        }
    }

    /**
     * Item 0 buys and item 1 closes; touch presses highlight, touch releases act, keys 15 and 16
     * move the selection and 18 confirms. Closing deactivates the menu and returns mode to 0,
     * which hands input back to handleInput on the next update.
     */
    public void handleMenuInput() {
        if (this.input.pressed[0]) {
            // Since this runs only in modes 1 to 3, this test is true exactly for a locked slot in
            // mode 1, the only dialog with a buy button.
            if (!SaveData.unlocked[this.cursor] && this.mode != 2 && this.mode != 3) {
                if (this.input.contains(this.menu.getItemRect(0), 0)) {
                    this.menu.setItemSelected(0);
                } else {
                    this.menu.setItemNoSelect(0);
                }
            }
            if (this.input.contains(this.menu.getItemRect(1), 0)) {
                if (!SaveData.unlocked[this.cursor]) {
                    this.menu.setItemSelected(1);
                } else {
                    // On an owned slot, touching item 1 shows variant 6 instead of the selected
                    // state.
                    this.menu.setItemVariant(1, 6);
                }
            } else if (SaveData.unlocked[this.cursor] || this.mode == 2 || this.mode == 3) {
                this.menu.setItemSelected(1);
            } else {
                this.menu.setItemNoSelect(1);
            }
        }
        if (this.input.released[0]) {
            if (this.input.contains(this.menu.getItemRect(0), 0)) {
                if (!SaveData.unlocked[this.cursor] && this.mode != 2 && this.mode != 3) {
                    // purchaseSlot checks the money again before charging.
                    this.purchaseSlot();
                    this.menu.setItemNoSelect(0);
                    this.menu.deactivate();
                    this.mode = 0;
                }
            } else if (this.input.contains(this.menu.getItemRect(1), 0)) {
                this.menu.setItemNoSelect(1);
                this.menu.deactivate();
                this.mode = 0;
            }
        }
        if (this.keys.isPressed(15)) {
            // Key 15 moves the selection to the buy button, but only where one exists.
            if (!SaveData.unlocked[this.cursor] && this.mode != 2 && this.mode != 3) {
                this.menu.setItemSelected(0);
                this.menu.setItemNoSelect(1);
            }
        } else if (this.keys.isPressed(16)) {
            this.menu.setItemSelected(1);
            if (!SaveData.unlocked[this.cursor] && this.mode != 2 && this.mode != 3) {
                this.menu.setItemNoSelect(0);
            }
        } else if (this.keys.isPressed(18)) {
            // The selection is cleared before acting on it, then the dialog is closed through
            // deactivate and mode 0.
            if (this.menu.isItemSelected(0)) {
                this.menu.setItemNoSelect(0);
                if (!SaveData.unlocked[this.cursor] && this.mode != 2 && this.mode != 3) {
                    this.purchaseSlot();
                    this.menu.setItemSelect(0);
                    this.menu.deactivate();
                    this.mode = 0;
                }
            } else if (this.menu.isItemSelected(1)) {
                this.menu.setItemNoSelect(1);
                this.menu.deactivate();
                this.mode = 0;
            }
        }
    }
}

/*
 * Runs a menu scene where the player steps through a wrapping list of labels with keys or pointer
 * taps, and each step updates two sprite rows and the label text. updatePhase0 builds the two
 * sprite layers. The layout methods add sprites to those layers and record row numbers, bounds
 * arrays and variant bases. updatePhase2 builds the text views and fills them through refreshText.
 * refreshText reads labels and the title and item bounds, so setItems and layoutPrimary must have
 * run before updatePhase2. Confirming shows a panel variant and switches the engine to state 1.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class ListMenu extends GameScene {
   protected PointerInput pointer = PointerInput.getInstance();
   protected KeyInput keys = KeyInput.getInstance();
   protected SpriteLayer primaryList;
   protected SpriteLayer secondaryList;
   protected String[] labels;
   protected TextListView titleText;
   protected TextListView itemText;
   /**
    * Each bounds array holds x, y, width and height in that order, as refreshText passes them. The
    * constructor fills them with four zeros so they are non-null until the layout methods replace
    * them with arrays taken from the sprite layers.
    */
   protected int[] titleBounds;
   protected int[] itemBounds;
   protected int[] cursorBounds;
   protected int[] prevBounds;
   protected int[] nextBounds;
   /**
    * Each row field holds the layer's sprite count read just before an add, which is the index the
    * new sprite receives.
    */
   protected int primaryHandle;
   protected int primaryRow;
   protected int secondaryRow;
   protected int selectRow;
   protected int panelRow;
   protected int panelSelect;
   protected int panelWidth;
   /**
    * This must be at least 1 once input is handled. With 0, stepping backwards wraps selectedIndex
    * to -1, which labels cannot index.
    */
   protected int itemCount = 0;
   protected int selectedIndex = 0;
   protected int primaryBase = 0;
   protected int secondaryOffset;
   protected int secondaryBase;

   public ListMenu() {
      cursorBounds = new int[4];
      prevBounds = new int[4];
      nextBounds = new int[4];
      titleBounds = new int[4];
      itemBounds = new int[4];
   }

   protected void paint(Graphics graphics) {
   }

   /**
    * The secondary layer sits at level 2, above the primary layer at level 1. Both must exist
    * before any layout method adds sprites to them.
    */
   protected void updatePhase0() {
      primaryList = new SpriteLayer();
      primaryList.allocate(3);
      primaryList.setLevel(1);
      primaryList.setClipped(false);
      this.addItem(primaryList);
      secondaryList = new SpriteLayer();
      secondaryList.allocate(3);
      secondaryList.setLevel(2);
      secondaryList.setClipped(false);
      this.addItem(secondaryList);
   }

   protected void updatePhase1() {
   }

   /**
    * Each view starts with one empty item on page 0 at level 51, so refreshText can overwrite item
    * 0 with real text and bounds.
    */
   protected void updatePhase2() {
      titleText = new TextListView();
      titleText.setCapacity(5);
      titleText.addItem("", 0, 0);
      titleText.setItemPage(0, 0);
      titleText.setVisible(true);
      titleText.setLevel(51);
      this.addItem(titleText);
      itemText = new TextListView();
      itemText.setCapacity(5);
      itemText.addItem("", 0, 0);
      itemText.setItemPage(0, 0);
      itemText.setVisible(true);
      itemText.setLevel(51);
      this.addItem(itemText);
      this.refreshText();
   }

   /**
    * Regions 0 to 3 of the new sprite give the title, item, previous and next areas. The title is
    * pinned to y 0 and the item is placed directly beneath it, so a title of height 30 puts the
    * item at y 30.
    */
   protected void layoutPrimary(int imageId, int dataId) {
      primaryHandle = primaryList.getCount();
      primaryList.addSprite(imageId, dataId, 2, 120, 200);
      itemBounds = primaryList.getBoundsArray(primaryHandle, 1);
      titleBounds = primaryList.getBoundsArray(primaryHandle, 0);
      prevBounds = primaryList.getBoundsArray(primaryHandle, 2);
      nextBounds = primaryList.getBoundsArray(primaryHandle, 3);
      titleBounds = primaryList.getBoundsArray(primaryHandle, 0);
      titleBounds[1] = 0;
      itemBounds = primaryList.getBoundsArray(primaryHandle, 1);
      itemBounds[1] = titleBounds[1] + titleBounds[3];
   }

   /**
    * The shown variant is base plus selectedIndex. With base 4, the third item (index 2) shows
    * variant 6.
    */
   protected void setItems(int imageId, int dataId, int base, String[] items) {
      labels = items;
      itemCount = items.length;
      primaryRow = primaryList.getCount();
      primaryBase = base;
      primaryList.addAnimated(imageId, dataId, base, 120, 200);
   }

   /**
    * Adds a second animated sprite to the primary layer. Its variant follows the selection from
    * its own base, next to the row added by setItems.
    */
   protected void setSecondaryRange(int imageId, int dataId, int base, int offset) {
      secondaryOffset = offset;
      secondaryRow = primaryList.getCount();
      secondaryBase = base;
      primaryList.addAnimated(imageId, dataId, base, 120, 200);
   }

   /**
    * When onScreen is false, the panel sprite is moved to (0, 400). Region 0 of the panel becomes
    * the tap target that confirms the selection in handlePointer.
    */
   protected void setPanel(int imageId, int dataId, int width, int select, boolean onScreen) {
      panelRow = secondaryList.getCount();
      panelSelect = select;
      panelWidth = width;
      secondaryList.addSprite(imageId, dataId, width, 0, 400);
      if (!onScreen) {
         secondaryList.getFrameHeight(panelRow);
         secondaryList.setOffset(panelRow, 0, 400);
      }

      cursorBounds = secondaryList.getBoundsArray(panelRow, 0);
   }

   /**
    * The else-if chain handles only one key per call. Stepping wraps at both ends: with 4 items,
    * index 0 goes back to 3 and index 3 goes forward to 0. Both sprite rows and the text are
    * refreshed together so they stay in step.
    */
   protected void handleKeys() {
      if (keys.isPressed(15)) {
         --selectedIndex;
         if (selectedIndex < 0) {
            selectedIndex = itemCount - 1;
         }

         primaryList.setVariant(primaryRow, primaryBase + selectedIndex);
         primaryList.setVariant(secondaryRow, secondaryBase + selectedIndex);
         this.refreshText();
      } else if (keys.isPressed(16)) {
         ++selectedIndex;
         if (selectedIndex >= itemCount) {
            selectedIndex = 0;
         }

         primaryList.setVariant(primaryRow, primaryBase + selectedIndex);
         primaryList.setVariant(secondaryRow, secondaryBase + selectedIndex);
         this.refreshText();
      } else if (keys.isPressed(12)) {
         // The confirm key shows the panel's selected variant on selectRow, then asks the engine
         // for state 1.
         secondaryList.setVariant(selectRow, panelSelect);
         GameEngine.state.changeState((short)1);
      }

   }

   /**
    * Mirrors handleKeys for pointer 0 but acts on release, not press. The previous area is tested
    * first, so a tap where areas overlap counts as previous.
    */
   protected void handlePointer() {
      if (pointer.released[0]) {
         if (pointer.contains(prevBounds, 0)) {
            --selectedIndex;
            if (selectedIndex < 0) {
               selectedIndex = itemCount - 1;
            }

            primaryList.setVariant(primaryRow, primaryBase + selectedIndex);
            primaryList.setVariant(secondaryRow, secondaryBase + selectedIndex);
            this.refreshText();
         } else if (pointer.contains(nextBounds, 0)) {
            ++selectedIndex;
            if (selectedIndex >= itemCount) {
               selectedIndex = 0;
            }

            primaryList.setVariant(primaryRow, primaryBase + selectedIndex);
            primaryList.setVariant(secondaryRow, secondaryBase + selectedIndex);
            this.refreshText();
         } else if (pointer.contains(cursorBounds, 0)) {
            secondaryList.setVariant(selectRow, panelSelect);
            GameEngine.state.changeState((short)1);
         }
      }

   }

   /**
    * Draws localized string 26 in the title bounds and the label at selectedIndex in the item
    * bounds.
    */
   protected void refreshText() {
      titleText.setItemText(0, LocalizedStrings.get(26), titleBounds[0], titleBounds[1], titleBounds[2], titleBounds[3]);
      itemText.setItemText(0, labels[selectedIndex], itemBounds[0], itemBounds[1], itemBounds[2], itemBounds[3]);
   }

   public void update() {
      super.update();
   }
}

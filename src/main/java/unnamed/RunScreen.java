/*
 * Drives a play session. Three staged loaders build the sprite layers and text views over
 * successive calls, then update runs a state machine over runPhase. Phase 16 scrolls the world and
 * feeds the cursor until the game ends or exit opens a two-option dialog (phase 17). In phase 17,
 * handleSelection takes input until an option is committed, then handleCancel waits on that
 * option's animation and returns to 16 or switches to state 12. Game over credits the score and
 * shows a summary (phase 18), and handleNext then leads to state 12. The inherited history array
 * is shared scratch space.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class RunScreen extends GameScene {
   private PointerInput pointer = PointerInput.getInstance();
   private KeyInput keys = KeyInput.getInstance();
   private TextResources stateInfo = TextResources.getInstance();
   private GameWorld scene;
   private short runPhase;
   private boolean confirmed;
   private SpriteLayer mainPanel;
   private TextListView summaryText;
   private SpriteLayer choicePanel;
   private TextListView choiceOne;
   private TextListView choiceTwo;
   private TextListView choiceThree;
   private boolean choosing;
   private boolean selectedYes;

   public RunScreen() {
      // The five load steps match the five advanceLoad calls across the loaders: cases 5, 4 and 1
      // of updatePhase0, case 1 of updatePhase1 and case 2 of updatePhase2.
      loadingOverlay.setLoadSteps(5);
   }

   /**
    * pendingA works as a countdown. At 0 it is set to 5, and each later call runs the matching
    * case and decrements, so the steps run 5, 4, 3, 2, 1 on consecutive calls. Values outside 0 to
    * 5 only decrement.
    */
   protected void updatePhase0() {
      switch(pendingA) {
      case 0:
         pendingA = 5;
         break;
      case 1:
         // Sprite 0 is the panel frame, and sprites 1 to 4 are centred on its regions 1, 3, 5 and
         // 7; a region at (20, 40) sized 60 by 30 gives centre (50, 55). Sprite 5 sits at (240,
         // 400). Sprite 6, the animated button that handleNext watches, is placed at the origin of
         // sprite 5's region 0. That makes seven sprites for the seven allocated slots.
         mainPanel = new SpriteLayer();
         mainPanel.allocate(7);
         mainPanel.setLevel(41);
         mainPanel.addSprite(24577, 24576, 3, 120, 200);
         this.history = mainPanel.getBoundsArray(0, 1);
         mainPanel.addSprite(11269, 11266, 1, this.history[0] + this.history[2] / 2, this.history[1] + this.history[3] / 2);
         this.history = mainPanel.getBoundsArray(0, 3);
         mainPanel.addSprite(11269, 11266, SaveData.tier + 7, this.history[0] + this.history[2] / 2, this.history[1] + this.history[3] / 2);
         this.history = mainPanel.getBoundsArray(0, 5);
         mainPanel.addSprite(11269, 11266, SaveData.tier + 3, this.history[0] + this.history[2] / 2, this.history[1] + this.history[3] / 2);
         this.history = mainPanel.getBoundsArray(0, 7);
         mainPanel.addSprite(24577, 24576, 8, this.history[0] + this.history[2] / 2, this.history[1] + this.history[3] / 2);
         mainPanel.addSprite(24577, 24576, 5, 240, 400);
         this.history = mainPanel.getBoundsArray(5, 0);
         mainPanel.addAnimated(23553, 23552, 2, this.history[0], this.history[1]);
         mainPanel.setVisible(false);
         this.addItem(mainPanel);
         loadingOverlay.advanceLoad();
         --pendingA;
         break;
      case 2:
         // Single-sprite layer used as the confirm button in handleConfirm, which switches it
         // between variants 0, 1 and 2.
         spriteSheet = new SpriteLayer();
         spriteSheet.allocate(1);
         spriteSheet.setLevel(41);
         spriteSheet.addSprite(11268, 11265, 2, 240, 400);
         this.addItem(spriteSheet);
         --pendingA;
         break;
      case 3:
         // Sprites 1 and 2 are the two options, centred on regions 2 and 3 of the dialog frame and
         // starting on variants 9 and 11. handleSelection swaps these two values to move the
         // highlight.
         choicePanel = new SpriteLayer();
         choicePanel.allocate(3);
         choicePanel.setLevel(45);
         choicePanel.addSprite(24577, 24576, 1, 120, 200);
         this.history = choicePanel.getBoundsArray(0, 2);
         choicePanel.addAnimated(21505, 21504, 9, this.history[0] + this.history[2] / 2, this.history[1] + this.history[3] / 2);
         this.history = choicePanel.getBoundsArray(0, 3);
         choicePanel.addAnimated(21505, 21504, 11, this.history[0] + this.history[2] / 2, this.history[1] + this.history[3] / 2);
         choicePanel.setVisible(false);
         this.addItem(choicePanel);
         --pendingA;
         break;
      case 4:
         // Selects phase 16 and resets the dialog flags, with the first option preselected.
         scene = GameWorld.getInstance();
         scene.init();
         runPhase = 16;
         confirmed = false;
         choosing = false;
         selectedYes = true;
         loadingOverlay.advanceLoad();
         --pendingA;
         break;
      case 5:
         loadingOverlay.advanceLoad();
         --pendingA;
         break;
      default:
         --pendingA;
      }

   }

   protected void updatePhase1() {
      // Uses the same countdown scheme as updatePhase0 but starts at 2, and only step 1 does work.
      switch(pendingB) {
      case 0:
         pendingB = 2;
         break;
      case 1:
         loadingOverlay.advanceLoad();
         --pendingB;
         break;
      case 2:
         --pendingB;
         break;
      default:
         --pendingB;
      }

   }

   protected void updatePhase2() {
      // Counts down from 2, so the option texts (case 2) are built before the summary (case 1).
      // Both steps read bounds from mainPanel and choicePanel, which updatePhase0 must already
      // have created.
      switch(pendingC) {
      case 0:
         pendingC = 2;
         break;
      case 1:
         // Places five items at mainPanel regions 0, 2, 4, 6 and 8: a localized heading plus four
         // centred values that start empty and are filled by showResult.
         summaryText = new TextListView();
         summaryText.setLevel(42);
         summaryText.setCapacity(5);
         this.history = mainPanel.getBoundsArray(0, 0);
         summaryText.addItem(LocalizedStrings.get(7), this.history[0], this.history[1], this.history[2], this.history[3]);
         this.history = mainPanel.getBoundsArray(0, 2);
         summaryText.addItem("", this.history[0], this.history[1], this.history[2], this.history[3]);
         this.history = mainPanel.getBoundsArray(0, 4);
         summaryText.addItem("", this.history[0], this.history[1], this.history[2], this.history[3]);
         this.history = mainPanel.getBoundsArray(0, 6);
         summaryText.addItem("", this.history[0], this.history[1], this.history[2], this.history[3]);
         this.history = mainPanel.getBoundsArray(0, 8);
         summaryText.addItem("", this.history[0], this.history[1], this.history[2], this.history[3]);
         summaryText.setItemCentered(1, true);
         summaryText.setItemCentered(2, true);
         summaryText.setItemCentered(3, true);
         summaryText.setItemCentered(4, true);
         summaryText.setItemPage(1, 1);
         summaryText.setItemPage(2, 1);
         summaryText.setItemPage(3, 1);
         summaryText.setItemPage(4, 1);
         summaryText.setVisible(false);
         this.addItem(summaryText);
         --pendingC;
         break;
      case 2:
         // Builds one single-item text view per dialog element, placed over choicePanel regions 0,
         // 2 and 3 and stacked at levels 46 to 48, above the panel at 45.
         choiceOne = new TextListView();
         choiceOne.setCapacity(1);
         choiceOne.setLevel(46);
         this.history = choicePanel.getBoundsArray(0, 0);
         choiceOne.addItem(LocalizedStrings.get(10), this.history[0], this.history[1], this.history[2], this.history[3]);
         choiceOne.setItemPage(0, 0);
         choiceOne.setVisible(false);
         this.addItem(choiceOne);
         choiceTwo = new TextListView();
         choiceTwo.setCapacity(1);
         choiceTwo.setLevel(47);
         this.history = choicePanel.getBoundsArray(0, 2);
         choiceTwo.addItem(LocalizedStrings.get(11), this.history[0], this.history[1], this.history[2], this.history[3]);
         choiceTwo.setItemPage(0, 0);
         choiceTwo.setVisible(false);
         this.addItem(choiceTwo);
         choiceThree = new TextListView();
         choiceThree.setCapacity(1);
         choiceThree.setLevel(48);
         this.history = choicePanel.getBoundsArray(0, 3);
         choiceThree.addItem(LocalizedStrings.get(37), this.history[0], this.history[1], this.history[2], this.history[3]);
         choiceThree.setItemPage(0, 0);
         choiceThree.setVisible(false);
         this.addItem(choiceThree);
         --pendingC;
         loadingOverlay.advanceLoad();
         break;
      default:
         --pendingC;
      }

   }

   protected void paint(Graphics graphics) {
      // scene is assigned only in step 4 of updatePhase0, so paints before then draw nothing.
      if (scene != null) {
         scene.paintDebug(graphics);
      }

   }

   public void update() {
      super.update();
      // Nothing in the state machine runs while a transition is in progress.
      if (!transitioning) {
         switch(runPhase) {
         case 16:
            // Game over is checked before input, so the score is credited once, on the move from
            // phase 16 to 18.
            if (scene.isGameOver()) {
               this.applyScore();
               runPhase = 18;
               this.showResult();
            } else {
               // If handleConfirm calls exit, runPhase becomes 17, but the cursor still receives
               // true for this frame. While debugOn is set, scrolling and cursor input are
               // skipped.
               confirmed = this.handleConfirm();
               if (!scene.debugOn) {
                  scene.onScroll(this.frameDelta);
                  scene.cursor.handleInput(confirmed);
               }
            }
            break;
         case 17:
            this.exit();
            confirmed = false;
            // choosing becomes true once an option is committed. From then on, handleCancel waits
            // for the chosen option's animation instead of taking input.
            if (!choosing) {
               this.handleSelection();
            } else {
               this.handleCancel();
            }
            break;
         case 18:
            this.handleNext();
         }
      }

   }

   public void applyScore() {
      // Integer halving drops the remainder: score 120 and totalScore 45 credit 120 + 22 = 142.
      // Slot 0 of the save data is then stored.
      SaveData.money += scene.player.score + scene.player.totalScore / 2;
      GameEngine.saveData.storeIndex(0);
   }

   public void showResult() {
      spriteSheet.setVariant(0, 0);
      mainPanel.setVisible(true);
      summaryText.setVisible(true);
      // The values are formatted through StringBuffer. With score 120 and totalScore 45, the four
      // lines read 120, 45, " - 22" and " + 142", and the last matches the credit that applyScore
      // adds.
      summaryText.setItemText(1, (new StringBuffer()).append(scene.player.score).toString());
      summaryText.setItemText(2, (new StringBuffer()).append(scene.player.totalScore).toString());
      summaryText.setItemText(3, (new StringBuffer(" - ")).append(scene.player.totalScore / 2).toString());
      summaryText.setItemText(4, (new StringBuffer(" + ")).append(scene.player.score + scene.player.totalScore / 2).toString());
   }

   public boolean handleConfirm() {
      // Restores the idle look (variant 2) each frame unless it is already shown, which undoes a
      // pressed look from an earlier frame.
      if (spriteSheet.getFrameIndex(0) != 2) {
         spriteSheet.setVariant(0, 2);
      }

      // Pointer 0 is tested as a 1 by 1 rectangle at its current position. A release over the
      // button opens the dialog through exit. A press only shows the pressed look, yet both cases
      // report true. Key 13 also opens the dialog.
      if (pointer.released[0]) {
         this.history[0] = pointer.getCurX(0);
         this.history[1] = pointer.getCurY(0);
         this.history[2] = 1;
         this.history[3] = 1;
         if (spriteSheet.intersects(0, 0, this.history)) {
            this.exit();
            return true;
         }
      } else if (pointer.pressed[0]) {
         this.history[0] = pointer.getCurX(0);
         this.history[1] = pointer.getCurY(0);
         this.history[2] = 1;
         this.history[3] = 1;
         if (spriteSheet.intersects(0, 0, this.history)) {
            spriteSheet.setVariant(0, 1);
            return true;
         }
      }

      if (keys.isPressed(13)) {
         this.exit();
         return true;
      } else {
         return false;
      }
   }

   public void handleSelection() {
      // A release over option region 2 or 3 selects and commits that option, while a press only
      // moves the highlight. Keys 14 and 17 move the highlight to the first or second option, and
      // key 18 commits the current one. The else-if chain handles only one input per call.
      if (pointer.released[0]) {
         this.history[0] = pointer.getCurX(0);
         this.history[1] = pointer.getCurY(0);
         this.history[2] = 1;
         this.history[3] = 1;
         if (pointer.contains(choicePanel.getBoundsArray(0, 2), 0)) {
            selectedYes = true;
            choosing = true;
         } else if (pointer.contains(choicePanel.getBoundsArray(0, 3), 0)) {
            selectedYes = false;
            choosing = true;
         }
      } else if (pointer.pressed[0]) {
         this.history[0] = pointer.getCurX(0);
         this.history[1] = pointer.getCurY(0);
         this.history[2] = 1;
         this.history[3] = 1;
         if (pointer.contains(choicePanel.getBoundsArray(0, 2), 0)) {
            selectedYes = true;
         } else if (pointer.contains(choicePanel.getBoundsArray(0, 3), 0)) {
            selectedYes = false;
         }
      } else if (keys.isPressed(14)) {
         selectedYes = true;
      } else if (keys.isPressed(17)) {
         selectedYes = false;
      } else if (keys.isPressed(18)) {
         choosing = true;
      }

      // Until an option is committed, the highlighted option shows variant 9 and the other shows
      // 11; the frame check stops these being reset every frame. Committing switches the chosen
      // option to variant 6, resumes sound and clips its text.
      if (!choosing) {
         if (selectedYes) {
            if (choicePanel.getFrameIndex(1) != 9) {
               choicePanel.setVariant(1, 9);
               choicePanel.setVariant(2, 11);
            }
         } else if (choicePanel.getFrameIndex(2) != 9) {
            choicePanel.setVariant(1, 11);
            choicePanel.setVariant(2, 9);
         }
      } else if (selectedYes) {
         choicePanel.setVariant(1, 6);
         this.sound.resume();
         this.releaseCursor();
      } else {
         choicePanel.setVariant(2, 6);
         this.releaseCursor();
         this.sound.resume();
      }

   }

   public void handleCancel() {
      // Runs every frame after a commit. Once the chosen option's sprite reads frame 7, the dialog
      // is hidden. The first option returns to phase 16; the second switches the engine to state
      // 12 while runPhase stays 17.
      this.releaseCursor();
      if (selectedYes) {
         if (choicePanel.getFrameIndex(1) == 7) {
            runPhase = 16;
            choosing = false;
            choicePanel.setVisible(false);
            choiceOne.setVisible(false);
            choiceTwo.setVisible(false);
            choiceThree.setVisible(false);
         }
      } else if (choicePanel.getFrameIndex(2) == 7) {
         choosing = false;
         choicePanel.setVisible(false);
         choiceOne.setVisible(false);
         choiceTwo.setVisible(false);
         choiceThree.setVisible(false);
         GameEngine.state.changeState((short)12);
      }

   }

   public void releaseCursor() {
      // While the chosen option's sprite is on frame 6, its text view is clipped to that sprite's
      // region 0 (choiceTwo for sprite 1, choiceThree for sprite 2). exit clears these clips when
      // the dialog reopens.
      if (selectedYes) {
         if (choicePanel.getFrameIndex(1) == 6) {
            this.history = choicePanel.getBoundsArray(1, 0);
            choiceTwo.setClip(this.history[0], this.history[1], this.history[2], this.history[3]);
         }
      } else if (choicePanel.getFrameIndex(2) == 6) {
         this.history = choicePanel.getBoundsArray(2, 0);
         choiceThree.setClip(this.history[0], this.history[1], this.history[2], this.history[3]);
      }

   }

   public void handleNext() {
      // Sprite 6 of mainPanel is the button, and frame 3 is its pressed look, reset to 2 each
      // frame. A release over it, or key 13 or 18, sets variant 1 and switches the engine to state
      // 12. A press only shows the pressed look.
      boolean proceed = false;
      if (mainPanel.getFrameIndex(6) == 3) {
         mainPanel.setVariant(6, 2);
      }

      if (pointer.released[0]) {
         this.history[0] = pointer.getCurX(0);
         this.history[1] = pointer.getCurY(0);
         this.history[2] = 1;
         this.history[3] = 1;
         if (mainPanel.intersects(6, 0, this.history)) {
            proceed = true;
         }
      } else if (pointer.pressed[0]) {
         this.history[0] = pointer.getCurX(0);
         this.history[1] = pointer.getCurY(0);
         this.history[2] = 1;
         this.history[3] = 1;
         if (mainPanel.intersects(6, 0, this.history)) {
            mainPanel.setVariant(6, 3);
         }
      } else if (keys.isPressed(13) || keys.isPressed(18)) {
         proceed = true;
      }

      if (proceed) {
         mainPanel.setVariant(6, 1);
         GameEngine.state.changeState((short)12);
      }

   }

   public void release() {
      // Drops the panel and text references after the inherited and world resources are released.
      super.release();
      scene.release();
      mainPanel = null;
      summaryText = null;
      choicePanel = null;
      choiceOne = null;
      choiceTwo = null;
      choiceThree = null;
   }

   public void exit() {
      // Acts only in phase 16, so repeated calls while the dialog is open do nothing. It stops
      // playback, resets the confirm button, restores the 9/11 option variants, clears the text
      // clips left by releaseCursor and shows the dialog.
      if (runPhase == 16) {
         runPhase = 17;
         this.sound.stopPlayback();
         spriteSheet.setVariant(0, 0);
         choosing = false;
         choicePanel.setVariant(1, 9);
         choicePanel.setVariant(2, 11);
         choiceTwo.resetClip();
         choiceThree.resetClip();
         choicePanel.setVisible(true);
         choiceOne.setVisible(true);
         choiceTwo.setVisible(true);
         choiceThree.setVisible(true);
      }

   }
}

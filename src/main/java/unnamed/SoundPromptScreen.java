/*
 * Builds a screen asking whether to play sound, then acts on the answer. updatePhase0 creates a
 * background layer, a scene layer whose sprite 0 supplies the touch rectangles, and a disabled
 * overlay layer. updatePhase2 adds a one-item text list placed from that sprite's bounds and calls
 * applySettings. A touch released inside the on or off area stores the choice in the static
 * soundEnabled and starts or stops SoundController. It then changes state to 1 when constructed
 * with type 1, or to 19 otherwise.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class SoundPromptScreen extends GameScene {
   PointerInput input = PointerInput.getInstance();
   KeyInput options = KeyInput.getInstance();
   SpriteLayer sceneBuffer;
   SpriteLayer overlayBuffer;
   int[] confirmRect;
   int[] cancelRect;
   int[] volumeRect;
   int[] brightnessRect;
   int[] pageRect;
   int[] soundOnRect;
   int[] soundOffRect;
   TextListView headerWidget;
   boolean isTitle;
   public static boolean soundEnabled;

   public SoundPromptScreen(int type) {
      if (type == 1) {
         this.isTitle = true;
      } else {
         this.isTitle = false;
      }

      this.loadingOverlay.setMode(3);
   }

   public void updatePhase0() {
      this.spriteSheet = new SpriteLayer();
      this.spriteSheet.allocate(1);
      this.spriteSheet.setBackground(0);
      this.spriteSheet.setClipped(false);
      this.spriteSheet.addSprite(6146, 6144, 0, 120, 200);
      this.sceneBuffer = new SpriteLayer();
      this.sceneBuffer.allocate(3);
      this.sceneBuffer.addSprite(24577, 24576, 7, 120, 200);
      // Each rectangle is sceneBuffer sprite 0's bounds for an index; the first two entries serve
      // as positions for the sprites added below.
      this.confirmRect = this.sceneBuffer.getBoundsArray(0, 3);
      this.cancelRect = this.sceneBuffer.getBoundsArray(0, 4);
      this.volumeRect = this.sceneBuffer.getBoundsArray(0, 5);
      this.brightnessRect = this.sceneBuffer.getBoundsArray(0, 6);
      this.history = this.sceneBuffer.getBoundsArray(0, 1);
      this.pageRect = this.sceneBuffer.getBoundsArray(0, 1);
      this.soundOnRect = this.sceneBuffer.getBoundsArray(0, 1);
      this.sceneBuffer.addSprite(22529, 22528, 5, this.soundOnRect[0], this.soundOnRect[1]);
      this.soundOffRect = this.sceneBuffer.getBoundsArray(0, 2);
      this.sceneBuffer.addSprite(22529, 22528, 6, this.soundOffRect[0], this.soundOffRect[1]);
      this.overlayBuffer = new SpriteLayer();
      this.overlayBuffer.allocate(2);
      this.overlayBuffer.addAnimated(19457, 19456, 11, this.confirmRect[0], this.confirmRect[1]);
      this.overlayBuffer.addAnimated(19457, 19456, 8, this.cancelRect[0], this.cancelRect[1]);
      this.overlayBuffer.setEnabled(false);
      this.addItem(this.spriteSheet);
      this.addItem(this.sceneBuffer);
      this.addItem(this.overlayBuffer);
      this.loadingOverlay.refresh();
   }

   public void paint(Graphics g) {
   }

   public void updatePhase1() {
      this.loadingOverlay.refresh();
   }

   public void updatePhase2() {
      this.headerWidget = new TextListView();
      this.headerWidget.setCapacity(1);
      // Reads sceneBuffer, so updatePhase0 must already have run.
      this.history = this.sceneBuffer.getBoundsArray(0, 0);
      this.headerWidget.addItem(24, this.history[0], this.history[1], this.history[2], this.history[3]);
      this.addItem(this.headerWidget);
      this.applySettings();
      this.loadingOverlay.refresh();
   }

   /**
    * soundEnabled starts true and this.sound stays muted until the player chooses.
    */
   public void applySettings() {
      int[] timings = new int[]{28672};
      int[][] frames = new int[2][6];
      frames[0][0] = 0;
      SoundController.getInstance().setTimings(timings);
      SoundController.getInstance().setFrames(frames);
      this.sound.setMuted(true);
      soundEnabled = true;
   }

   public void update() {
      super.update();
      // Touches are ignored while a transition runs.
      if (!this.transitioning) {
         this.onUpdate();
         this.handleInput();
      }

   }

   public void onUpdate() {
   }

   public void handleInput() {
      if (this.input.pressed[0] && !this.input.contains(this.confirmRect, 0)) {
         this.input.contains(this.cancelRect, 0);
      }

      // Only a release acts, so a touch counts where it ends; a release outside both areas does
      // nothing.
      if (this.input.released[0]) {
         if (this.input.contains(this.soundOnRect, 0)) {
            soundEnabled = true;
            this.applySound();
         } else if (this.input.contains(this.soundOffRect, 0)) {
            soundEnabled = false;
            this.applySound();
         }
      }

   }

   public void applySound() {
      if (soundEnabled) {
         SoundController.getInstance().play(0);
         SoundController.getInstance().resume();
      } else {
         SoundController.getInstance().stop();
      }

      // The state change follows either choice, so the screen leaves after any answer.
      if (this.isTitle) {
         GameEngine.state.changeState((short)1);
      } else {
         GameEngine.state.changeState((short)19);
      }

   }
}

/*
 * Holds a loading screen's settings and a progress count. setMode starts with one step,
 * setLoadSteps sets the total, advanceLoad or refresh adds one without passing the total, and
 * finishLoading fills and hides it. While loading, paint covers 240×400 in the back color and
 * draws a bar whose fill is 200 × done / steps pixels; of the stored settings only the two colors
 * are read here.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

// The loading overlay: while a scene loads it shows a bar that fills with the scene's load steps
public class LoadingOverlay {
   private static LoadingOverlay instance;
   private int style;
   private int imageId;
   private int altImageId;
   private int firstFrame;
   private int lastFrame;
   private int backColor;
   private int barColor;
   private int startIndex;
   private boolean[][] layers;
   private boolean loading;
   private int steps;
   private int done;

   public static LoadingOverlay getInstance() {
      if (instance == null) {
         instance = new LoadingOverlay();
      }

      return instance;
   }

   public void setStyle(int style) {
      this.style = style;
   }

   public void setImageIds(int imageId, int altImageId) {
      this.imageId = imageId;
      this.altImageId = altImageId;
   }

   public void setRange(int firstFrame, int lastFrame) {
      this.firstFrame = firstFrame;
      this.lastFrame = lastFrame;
   }

   public void setColors(int backColor, int barColor) {
      this.backColor = backColor;
      this.barColor = barColor;
   }

   public void setStartIndex(int startIndex) {
      this.startIndex = startIndex;
   }

   public void setLayerCount(int count) {
      this.layers = new boolean[count][];
   }

   public void configureLayer(int index, boolean a, boolean b, boolean c, boolean d, boolean e) {
      // setLayerCount must come first, since it creates the array this index goes into.
      this.layers[index] = new boolean[]{a, b, c, d, e};
   }

   // a scene starts loading in the given mode
   public void setMode(int mode) {
      this.loading = true;
      this.steps = 1;
      this.done = 0;
   }

   public void setLoadSteps(int steps) {
      this.steps = steps;
   }

   public void advanceLoad() {
      if (this.done < this.steps) {
         ++this.done;
      }
   }

   public void refresh() {
      this.advanceLoad();
   }

   public void finishLoading() {
      this.done = this.steps;
      this.loading = false;
   }

   public void paint(Graphics g) {
      if (this.loading) {
         g.setColor(this.backColor);
         g.fillRect(0, 0, 240, 400);
         g.setColor(this.barColor);
         // Math.max keeps a step count of 0 from dividing by zero; with 4 steps and 1 done the
         // fill is 50 pixels.
         g.fillRect(20, 380, 200 * this.done / Math.max(1, this.steps), 8);
         // drawRect covers one pixel more than its size, so 199×7 outlines the same 200×8 as the
         // fill.
         g.drawRect(20, 380, 199, 7);
      }
   }
}

/*
 * Describes one frame cut from a shared sheet image: a source region, its trim offset and a
 * separate bounds rectangle, plus helpers that place these under a transform code. Bit 4 swaps the
 * axes, while bits 2 and 1 mirror the source x and y spans by negating them. readFrom fills a
 * frame from ten shorts, loadSheet gives every frame of a set one image, and resolveVariants
 * replaces each frame with its createVariant result. Static helpers flip or rotate int and byte
 * pixel blocks stored row by row.
 */
package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SpriteFrame extends Sprite {
   private static int magicKey = 55524;
   public short trimX;
   public short trimY;
   short sheetX;
   short sheetY;
   public short regionWidth;
   public short regionHeight;
   public short offsetX;
   public short offsetY;
   public short boundsWidth;
   public short boundsHeight;
   public byte rotated;
   Image sheet;

   // Swaps the two mirror bits of a transform and drops the rest
   static int swapTransformBits(int transform) {
      int mirror = transform & 3;
      if (mirror == 2) {
         mirror = 1;
      } else if (mirror == 1) {
         mirror = 2;
      }

      return mirror;
   }

   /**
    * Copies the geometry and the rotation flag. The sheet image and the sheetX/sheetY source
    * position stay the target's own.
    */
   void copyTo(SpriteFrame target) {
      target.trimX = this.trimX;
      target.trimY = this.trimY;
      target.regionWidth = this.regionWidth;
      target.regionHeight = this.regionHeight;
      target.offsetX = this.offsetX;
      target.offsetY = this.offsetY;
      target.boundsWidth = this.boundsWidth;
      target.boundsHeight = this.boundsHeight;
      target.rotated = this.rotated;
   }

   public static boolean isTransposed(int transform) {
      return (transform & 4) != 0;
   }

   /**
    * A mirrored span becomes its negation. trimX 3 with regionWidth 10 and bit 2 set returns -13,
    * so the region covers -13 to -3, the mirror of 3 to 13. When bit 4 is set, the x offset comes
    * from the y trim and height, mirrored by bit 1.
    */
   public int getOffsetX(int transform) {
      return (transform & 4) != 0 ? ((transform & 1) == 0 ? this.trimY : -(this.trimY + this.regionHeight)) : ((transform & 2) == 0 ? this.trimX : -(this.trimX + this.regionWidth));
   }

   public int getOffsetY(int transform) {
      return (transform & 4) != 0 ? ((transform & 2) == 0 ? this.trimX : -(this.trimX + this.regionWidth)) : ((transform & 1) == 0 ? this.trimY : -(this.trimY + this.regionHeight));
   }

   /**
    * Width and height trade places when bit 4 swaps the axes.
    */
   public int getWidth(int transform) {
      return (transform & 4) == 0 ? this.regionWidth : this.regionHeight;
   }

   public int getHeight(int transform) {
      return (transform & 4) == 0 ? this.regionHeight : this.regionWidth;
   }

   /**
    * Applies the getOffsetX mapping to the bounds rectangle, whose origin is trim plus offset.
    * trimX 3, offsetX 2 and boundsWidth 8 with bit 2 set give -13.
    */
   public final int getBoundsX(int transform) {
      return (transform & 4) != 0 ? ((transform & 1) == 0 ? this.trimY + this.offsetY : -(this.trimY + this.offsetY + this.boundsHeight)) : ((transform & 2) == 0 ? this.trimX + this.offsetX : -(this.trimX + this.offsetX + this.boundsWidth));
   }

   public final int getBoundsY(int transform) {
      return (transform & 4) != 0 ? ((transform & 2) == 0 ? this.trimX + this.offsetX : -(this.trimX + this.offsetX + this.boundsWidth)) : ((transform & 1) == 0 ? this.trimY + this.offsetY : -(this.trimY + this.offsetY + this.boundsHeight));
   }

   public final int getBoundsWidth(int transform) {
      return (transform & 4) == 0 ? this.boundsWidth : this.boundsHeight;
   }

   public final int getBoundsHeight(int transform) {
      return (transform & 4) == 0 ? this.boundsHeight : this.boundsWidth;
   }

   /**
    * Transform 0 skips the bit tests, and the other branches use the getBoundsX/Y formulas. The
    * rectangle is filled and shifted by dx, dy even for empty bounds, but true is returned only
    * when both bounds sides are positive. Shape 3 or 4 follows the rotated flag.
    */
   public boolean toRectangle(RectShape rect, int dx, int dy, int transform) {
      if (transform == 0) {
         rect.x = this.trimX + this.offsetX;
         rect.y = this.trimY + this.offsetY;
         rect.width = this.boundsWidth;
         rect.height = this.boundsHeight;
      } else if ((transform & 4) == 0) {
         rect.x = (transform & 2) == 0 ? this.trimX + this.offsetX : -(this.trimX + this.offsetX + this.boundsWidth);
         rect.y = (transform & 1) == 0 ? this.trimY + this.offsetY : -(this.trimY + this.offsetY + this.boundsHeight);
         rect.width = this.boundsWidth;
         rect.height = this.boundsHeight;
      } else {
         rect.x = (transform & 1) == 0 ? this.trimY + this.offsetY : -(this.trimY + this.offsetY + this.boundsHeight);
         rect.y = (transform & 2) == 0 ? this.trimX + this.offsetX : -(this.trimX + this.offsetX + this.boundsWidth);
         rect.width = this.boundsHeight;
         rect.height = this.boundsWidth;
      }

      rect.group = -1;
      rect.shape = this.rotated == 0 ? 3 : 4;
      rect.x += dx;
      rect.y += dy;
      return this.boundsWidth > 0 && this.boundsHeight > 0;
   }

   /**
    * Writes at most rects[0] and returns 1 only for non-empty bounds. index is not consulted.
    */
   public int toRectangles(int transform, RectShape[] rects, int index) {
      int count = this.boundsWidth > 0 && this.boundsHeight > 0 ? 1 : 0;
      if (count == 1 && rects.length >= 1) {
         this.toRectangle(rects[0], 0, 0, transform);
      }

      return count;
   }

   /**
    * Needs room for five ints: x, y, width, height and -1 in the last slot. A shorter array is
    * left untouched, but the count is still returned.
    */
   public int toBoundsArray(int transform, int[] bounds, int index) {
      int count = this.boundsWidth > 0 && this.boundsHeight > 0 ? 1 : 0;
      if (count == 1 && bounds.length >= 5) {
         bounds[0] = this.getBoundsX(transform);
         bounds[1] = this.getBoundsY(transform);
         bounds[2] = this.getBoundsWidth(transform);
         bounds[3] = this.getBoundsHeight(transform);
         bounds[4] = -1;
      }

      return count;
   }

   public int getKind() {
      return 0;
   }

   /**
    * Transform 3 sets both mirror bits, and reversing the whole array flips both axes at once.
    * Otherwise bit 2 mirrors each row and bit 1 reverses the order of the rows. Bit 4 is not
    * handled here; rotatePixels does quarter turns.
    */
   static void transformInts(int[] data, int width, int height, int transform) {
      if (transform == 3) {
         reverseInts(data, width, height);
      } else {
         if ((transform & 2) != 0) {
            reverseRows(data, width, height);
         }

         if ((transform & 1) != 0) {
            reverseColumns(data, width, height);
         }
      }

   }

   /**
    * Reverses by array length alone, so it flips both axes only when the array holds exactly width
    * times height pixels.
    */
   static void reverseInts(int[] data, int width, int height) {
      int front = 0;

      for(int back = data.length - 1; front < back; --back) {
         int tmp = data[front];
         data[front] = data[back];
         data[back] = tmp;
         ++front;
      }

   }

   /**
    * Swaps width/2 pairs in each row. With width 5, the pairs (0,4) and (1,3) swap and the middle
    * pixel stays.
    */
   static void reverseRows(int[] data, int width, int height) {
      int rowStart = 0;

      for(int row = 0; row < height; ++row) {
         int left = rowStart;
         int right = rowStart + width - 1;
         int half = width >>> 1;

         for(int step = 0; step < half; ++step) {
            int tmp = data[left];
            data[left] = data[right];
            data[right] = tmp;
            ++left;
            --right;
         }

         rowStart += width;
      }

   }

   /**
    * For each column, walks the top and bottom indices toward each other one row at a time. bottom
    * starts at column + width*(height-1).
    */
   static void reverseColumns(int[] data, int width, int height) {
      for(int column = 0; column < width; ++column) {
         int top = column;
         int bottom = top + width * (height - 1);
         int half = height >>> 1;

         for(int step = 0; step < half; ++step) {
            int tmp = data[top];
            data[top] = data[bottom];
            data[bottom] = tmp;
            top += width;
            bottom -= width;
         }
      }

   }

   // Rotates a width x height pixel block by a quarter turn into a new array
   static int[] rotatePixels(int[] pixels, int width, int height) {
      // The source pixel at (row, column) lands at index column*height + height-1-row, a clockwise
      // turn whose rows are height wide. For width 3 and height 2, pixel (0,0) goes to index 1 and
      // pixel (1,0) to index 0.
      int[] result = new int[height * width];
      int rowStart = 0;

      for(int row = 0; row < height; ++row) {
         int target = height - 1;

         for(int column = 0; column < width; ++column) {
            result[target - row] = pixels[rowStart + column];
            target += height;
         }

         rowStart += width;
      }

      return result;
   }

   /**
    * Byte counterpart of transformInts, with the same bit handling.
    */
   static void transformBytes(byte[] data, int width, int height, int transform) {
      if (transform == 3) {
         reverseBytes(data, width, height);
      } else {
         if ((transform & 2) != 0) {
            reverseByteRows(data, width, height);
         }

         if ((transform & 1) != 0) {
            reverseByteColumns(data, width, height);
         }
      }

   }

   static void reverseBytes(byte[] data, int width, int height) {
      int front = 0;

      for(int back = data.length - 1; front < back; --back) {
         byte tmp = data[front];
         data[front] = data[back];
         data[back] = tmp;
         ++front;
      }

   }

   static void reverseByteRows(byte[] data, int width, int height) {
      int rowStart = 0;

      for(int row = 0; row < height; ++row) {
         int left = rowStart;
         int right = rowStart + width - 1;
         int half = width >>> 1;

         for(int step = 0; step < half; ++step) {
            byte tmp = data[left];
            data[left] = data[right];
            data[right] = tmp;
            ++left;
            --right;
         }

         rowStart += width;
      }

   }

   static void reverseByteColumns(byte[] data, int width, int height) {
      for(int column = 0; column < width; ++column) {
         int top = column;
         int bottom = top + width * (height - 1);
         int half = height >>> 1;

         for(int step = 0; step < half; ++step) {
            byte tmp = data[top];
            data[top] = data[bottom];
            data[bottom] = tmp;
            top += width;
            bottom -= width;
         }
      }

   }

   /**
    * Draws the sheet region at the transformed offset with anchor 20, which is TOP plus LEFT in
    * MIDP Graphics. A frame with zero region width or height draws nothing.
    */
   public void paintAt(Graphics graphics, int x, int y, int transform) {
      int drawX = x + this.getOffsetX(transform);
      int drawY = y + this.getOffsetY(transform);
      short width = this.regionWidth;
      short height = this.regionHeight;
      short srcX = this.sheetX;
      short srcY = this.sheetY;
      if (width > 0 && height > 0) {
         graphics.drawRegion(this.sheet, srcX, srcY, width, height, transform, drawX, drawY, 20);
      }

   }

   /**
    * Every frame of the set shares the single image loaded for imageId.
    */
   static void loadSheet(SpriteFrame[] frames, int imageId, byte[] data, DataInputStream stream) {
      Image image = ResourceLoader.loadImage(imageId, data);

      for(int index = 0; index < frames.length; ++index) {
         SpriteFrame frame = frames[index];
         frame.sheet = image;
      }

   }

   /**
    * Reads ten shorts in order: trim x/y, sheet x/y, region width/height, offset x/y, bounds width
    * with the rotation flag, and bounds height.
    */
   void readFrom(short[] values) {
      this.trimX = values[0];
      this.trimY = values[1];
      this.sheetX = values[2];
      this.sheetY = values[3];
      this.regionWidth = values[4];
      this.regionHeight = values[5];
      this.offsetX = values[6];
      this.offsetY = values[7];
      // the top bit of the bounds width carries the rotation flag
      this.boundsWidth = (short)(values[8] & 32767);
      this.boundsHeight = values[9];
      // values[8] is sign-extended before the shift, so a set top bit gives byte -1, not 1; the
      // shown code only compares rotated with 0. For 0x8014, the width is 20 and rotated is -1.
      this.rotated = (byte)(values[8] >>> 15);
   }

   public SpriteFrame createVariant() {
      return new AlphaBitmap(this);
   }

   public boolean isComposite() {
      return false;
   }

   public void update(int delta) {
   }

   public int getOpacity() {
      return 255;
   }

   /**
    * Only frames[0] decides whether the whole array is replaced, and an empty array is left as is.
    * Each frame is replaced in place by its own createVariant result.
    */
   public static void resolveVariants(SpriteFrame[] frames) {
      if (frames.length > 0 && !frames[0].isComposite()) {
         for(int index = 0; index < frames.length; ++index) {
            frames[index] = frames[index].createVariant();
         }

      }
   }

   SpriteFrame() {
   }
}

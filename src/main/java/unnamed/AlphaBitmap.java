/*
 * Draws a sprite frame from its own ARGB pixel array, with a whole-frame opacity and a flip or
 * rotation transform. Pixels are read once from the source sheet. Opacity and transform are then
 * baked into the array in place, and are redone only when the requested values differ from the
 * ones last applied. Transforms with bit 4 set are drawn from a rotated copy that is built once,
 * so the remaining bits reuse the same flip code.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

class AlphaBitmap extends SpriteFrame {
   private int[] pixels;
   private byte[] alphaChannel;
   /**
    * Requested opacity as a byte: -1 is 255, fully opaque, and 0 skips drawing.
    */
   private byte alpha = -1;
   /**
    * Opacity already baked into pixels; 0 means the pixels are still as read from the sheet.
    */
   private byte appliedAlpha;
   private byte appliedFlip;
   private AlphaBitmap mirrorCopy;

   AlphaBitmap(SpriteFrame source) {
      source.copyTo(this);
      this.initFrom(source);
   }

   private AlphaBitmap() {
   }

   /**
    * Builds the bit-4 copy with width and height swapped. The source is first taken to full
    * opacity and to no transform, then rotated, and its requested opacity is put back so its own
    * next draw re-bakes it.
    */
   private void copyFrom(AlphaBitmap source) {
      source.copyTo(this);
      this.regionWidth = source.regionHeight;
      this.regionHeight = source.regionWidth;
      int opacity = source.getOpacity();
      source.update(255);
      source.applyAlpha();
      source.applyTransform(0);
      this.pixels = SpriteFrame.rotatePixels(source.pixels, source.regionWidth, source.regionHeight);
      SpriteFrame.reverseRows(this.pixels, this.regionWidth, this.regionHeight);
      source.update(opacity);
   }

   private void initFrom(SpriteFrame source) {
      this.pixels = new int[this.regionWidth * this.regionHeight];
      BaseGameCanvas.readImagePixels(source.sheet, this.pixels, 0, this.regionWidth, source.sheetX, source.sheetY, this.regionWidth, this.regionHeight);
   }

   private void applyAlpha() {
      if (this.alpha != 0) {
         if (this.appliedAlpha == 0) {
            // At full opacity the raw pixels can be drawn unchanged, so no mask is built.
            if ((this.alpha & 255) == 255) {
               return;
            }

            this.buildAlphaMask();
            // After buildAlphaMask every non-key pixel is fully opaque, so 255 is recorded as
            // applied for the XOR path below.
            this.appliedAlpha = -1;
         }

         int factor;
         if (this.alphaChannel != null) {
            // Scales each stored alpha by (alpha+1)/256. For example, stored 255 at alpha 128
            // gives 255*129 = 32895, whose top byte after the shift and mask is 128.
            factor = (this.alpha & 255) + 1 << 16;

            for(int index = this.pixels.length - 1; index >= 0; --index) {
               this.pixels[index] = (this.alphaChannel[index] & 255) * factor & -16777216 | this.pixels[index] & 16777215;
            }
         } else {
            // Top bytes currently equal appliedAlpha, so XOR with alpha ^ appliedAlpha turns them
            // into alpha (0xFF ^ 0x7F = 0x80). Key-colour pixels are skipped so they stay
            // transparent.
            factor = (this.alpha ^ this.appliedAlpha) << 24;

            for(int index = this.pixels.length - 1; index >= 0; --index) {
               if (this.pixels[index] != 16711935) {
                  this.pixels[index] ^= factor;
               }
            }
         }

         this.appliedAlpha = this.alpha;
      }
   }

   /**
    * Keeps a per-pixel alpha copy only when some pixel is partly transparent; otherwise alpha is
    * all-or-nothing and is folded into the pixels.
    */
   private void buildAlphaMask() {
      boolean hasPartialAlpha = false;

      for(int index = this.pixels.length - 1; index >= 0; --index) {
         int pixelAlpha = this.pixels[index] >>> 24;
         if (pixelAlpha != 0 && pixelAlpha != 255) {
            hasPartialAlpha = true;
            break;
         }
      }

      if (hasPartialAlpha) {
         this.alphaChannel = new byte[this.pixels.length];

         for(int index = this.pixels.length - 1; index >= 0; --index) {
            this.alphaChannel[index] = (byte)(this.pixels[index] >>> 24);
         }
      } else {
         // Fully transparent pixels become the magenta key colour
         for(int index = this.pixels.length - 1; index >= 0; --index) {
            int pixel = this.pixels[index];
            if ((pixel & -16777216) != 0) {
               this.pixels[index] = -16777216 | pixel & 16777215;
            } else {
               this.pixels[index] = 16711935;
            }
         }

      }
   }

   public void paintAt(Graphics g, int x, int y, int transform) {
      if (this.alpha != 0) {
         x += this.getOffsetX(transform);
         y += this.getOffsetY(transform);
         AlphaBitmap target = this;
         // The copy takes this frame's opacity, and swapTransformBits remaps the remaining bits
         // for it.
         if ((transform & 4) != 0) {
            if (this.mirrorCopy == null) {
               this.mirrorCopy = new AlphaBitmap();
               this.mirrorCopy.copyFrom(this);
            }

            target = this.mirrorCopy;
            this.mirrorCopy.alpha = this.alpha;
            transform = SpriteFrame.swapTransformBits(transform);
         }

         target.drawTransformed(g, x, y, transform);
      }
   }

   private void drawTransformed(Graphics g, int x, int y, int transform) {
      if (this.appliedFlip != transform) {
         this.applyTransform(transform);
      }

      if (this.alpha != this.appliedAlpha) {
         this.applyAlpha();
      }

      BaseGameCanvas.drawPixels(g, this.pixels, 0, this.regionWidth, x, y, this.regionWidth, this.regionHeight, true);
   }

   public void update(int opacity) {
      this.alpha = (byte)opacity;
   }

   public int getOpacity() {
      return this.alpha & 255;
   }

   /**
    * Returns this frame itself, so a variant shares pixels and opacity.
    */
   public SpriteFrame createVariant() {
      return this;
   }

   public final boolean isComposite() {
      return true;
   }

   private void applyTransform(int transform) {
      // Passes the XOR of the baked and wanted transform, so the array moves from its current
      // state. alphaChannel gets the same change so it stays aligned with pixels.
      SpriteFrame.transformInts(this.pixels, this.regionWidth, this.regionHeight, this.appliedFlip ^ transform);
      if (this.alphaChannel != null) {
         SpriteFrame.transformBytes(this.alphaChannel, this.regionWidth, this.regionHeight, this.appliedFlip ^ transform);
      }

      this.appliedFlip = (byte)transform;
   }
}

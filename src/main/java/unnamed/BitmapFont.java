/*
 * Draws and measures text with a strip of glyph frames handed over by setTiles. Widths add the
 * region widths of the glyphs, and drawText shifts the start left by the whole or half measured
 * width for the RIGHT or HCENTER anchor, then paints glyphs left to right.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

// The bitmap font: glyph frame i draws the character 32 + i, its width is the glyph's advance
public class BitmapFont {
   private SpriteFrame[] glyphs;

   public void setTiles(SpriteFrame[] glyphs) {
      this.glyphs = glyphs;
   }

   private SpriteFrame glyph(char ch) {
      int index = ch - 32;
      // Characters outside the strip fall back to glyph 0, the one for character 32.
      return this.glyphs[index >= 0 && index < this.glyphs.length ? index : 0];
   }

   public int getHeight() {
      return this.glyphs[0].regionHeight;
   }

   public int charWidth(char ch) {
      return this.glyph(ch).regionWidth;
   }

   public int stringWidth(String text) {
      int width = 0;
      for(int i = 0; i < text.length(); ++i) {
         width += this.charWidth(text.charAt(i));
      }

      return width;
   }

   public void drawText(Graphics g, String text, int x, int y, int anchor) {
      this.drawText(g, text, 0, text.length(), x, y, anchor);
   }

   public void drawText(Graphics g, String text, int start, int count, int x, int y, int anchor) {
      // count characters are taken from start; a range past the end of the text throws.
      String part = text.substring(start, start + count);
      if ((anchor & Graphics.RIGHT) != 0) {
         x -= this.stringWidth(part);
      } else if ((anchor & Graphics.HCENTER) != 0) {
         // Half the width, rounded down: a width of 41 moves x by 20.
         x -= this.stringWidth(part) >> 1;
      }

      for(int i = 0; i < count; ++i) {
         SpriteFrame frame = this.glyph(part.charAt(i));
         frame.paintAt(g, x, y, 0);
         x += frame.regionWidth;
      }
   }

   public boolean supportsAlpha() {
      return false;
   }

   public SpriteFrame[] getAlphaFrames() {
      return this.glyphs;
   }
}

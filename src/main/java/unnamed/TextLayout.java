/*
 * Wraps a string into lines no wider than a pixel width for a BitmapFont, then draws them. layout
 * stores each line as a start index and a length in the lines array, two shorts per line. draw
 * paints only the lines that meet the graphics clip. Lines break at newlines, at the latest break
 * character found or, failing that, where the width runs out. After reset there is no text, so
 * draw does nothing until layout is called.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class TextLayout {
   private static final char[] BREAK_CHARS = new char[]{' ', '@', '-'};
   private BaseGameCanvas host;
   private int extraSpacing;
   private String text;
   private short[] lines;
   private char[] breakSet;
   private int maxWidth;
   private BitmapFont font;
   private int fontHeight;
   private int alpha = 255;

   public TextLayout(BaseGameCanvas host) {
      this.host = host;
      this.reset();
   }

   public void draw(Graphics g, int x, int y, int anchor) {
      if (this.text != null) {
         if (this.font.supportsAlpha() && this.alpha != 255) {
            applyAlpha(this.font.getAlphaFrames(), this.alpha);
         }

         int lineY = y;
         // Bits 1 and 8 are Graphics.HCENTER and RIGHT. x moves to the middle or right edge of the
         // layout width, and the same anchor goes to drawText.
         if ((anchor & 1) == 1) {
            x += this.maxWidth >> 1;
         } else if ((anchor & 8) == 8) {
            x += this.maxWidth;
         }

         int clipY = g.getClipY();
         int clipHeight = g.getClipHeight();
         int lineHeight = this.getLineHeight();
         int clipBottom = clipY + clipHeight;
         int index = 0;
         // skip the lines above the clip area
         if (y < clipY) {
            // For example, y = 10, clipY = 50 and line height 12 skip 3 lines and start at y 46.
            index = (clipY - y) / lineHeight;
            lineY += index * lineHeight;
         }

         // Doubled because each line takes two entries.
         index <<= 1;

         for(int length = this.lines.length; index < length && lineY <= clipBottom; lineY += lineHeight) {
            short start = this.lines[index];
            short count = this.lines[index + 1];
            // Empty lines from consecutive newlines draw nothing but still move down a line.
            if (count > 0) {
               this.font.drawText(g, this.text, start, count, x, lineY, anchor);
            }

            index += 2;
         }

      }
   }

   public int layout(BitmapFont font, String text, int maxWidth) {
      this.text = text;
      this.maxWidth = maxWidth;
      int length = text.length();
      this.font = font;
      this.fontHeight = this.font.getHeight();
      short[] result = (short[])null;

      // the first pass counts the lines, the second fills in start and length of each
      for(int pass = 0; pass < 2; ++pass) {
         int count = 0;
         int end;
         boolean hardBreak;
         int skip;

         // Positions are stored as shorts, so the text must stay under 32768 characters.
         for(int start = 0; start < length; start = end + (hardBreak ? skip : 0)) {
            end = start;
            hardBreak = false;
            skip = 1;
            int charWidth;

            for(int width = 0; width <= maxWidth && end < length; width += charWidth, ++end) {
               char ch = text.charAt(end);
               // Spaces at the start of a line are dropped by moving start past them.
               if (start == end && ch == ' ') {
                  ++start;
                  if (++end >= length) {
                     break;
                  }

                  ch = text.charAt(end);
               }

               if (ch == '\n' || ch == '\r') {
                  skip = 1;
                  // A CR LF pair counts as one break; skip makes the next line start after both
                  // characters.
                  if (ch == '\r' && end + 1 < length && text.charAt(end + 1) == '\n') {
                     skip = 2;
                  }

                  hardBreak = true;
                  break;
               }

               charWidth = this.font.charWidth(ch);
               // end stops at the first character that does not fit.
               if (width + charWidth > maxWidth) {
                  break;
               }
            }

            // a character wider than the line still takes a line of its own
            if (!hardBreak && end == start && end < length) {
               ++end;
            }

            if (!hardBreak && end < length) {
               int breakAt = -1;

               for(int k = 0; k < this.breakSet.length; ++k) {
                  char breakChar = this.breakSet[k];
                  int found = TextSearch.indexOf(text, breakChar, start + 1, end);
                  if (breakAt < found) {
                     boolean usable = true;
                     // a minus sign before a digit is not a break point
                     if (breakChar == '-' && found + 1 < length && Character.isDigit(text.charAt(found + 1))) {
                        usable = false;
                     }

                     if (usable) {
                        breakAt = found;
                     }
                  }
               }

               // A space break ends the line before the space, and through hardBreak the next line
               // starts after it. A '@' or '-' stays on the line: 'ab-cd' with four characters
               // fitting becomes 'ab-' and 'cd'.
               if (breakAt != -1 && breakAt > start && breakAt < end) {
                  end = breakAt;
                  if (text.charAt(breakAt) == ' ') {
                     hardBreak = true;
                  } else {
                     ++end;
                     hardBreak = false;
                  }
               }
            }

            if (result != null) {
               result[count] = (short)start;
               result[count + 1] = (short)(end - start);
            }

            count += 2;
         }

         // count holds two entries per line, so it is the array's length.
         if (result == null) {
            result = new short[count];
         }
      }

      this.lines = result;
      return this.getLineCount();
   }

   public int getLineCount() {
      return this.lines.length >> 1;
   }

   public int getLineHeight() {
      return this.fontHeight + this.extraSpacing;
   }

   public void reset() {
      this.text = null;
      this.extraSpacing = 0;
      this.fontHeight = 0;
      this.maxWidth = 0;
      this.font = null;
      this.lines = new short[0];
      this.breakSet = BREAK_CHARS;
   }

   private static void applyAlpha(SpriteFrame[] frames, int alpha) {
      SpriteFrame.resolveVariants(frames);

      for(int i = 0; i < frames.length; ++i) {
         frames[i].update(alpha);
      }

   }
}

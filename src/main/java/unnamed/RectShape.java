/*
 * Holds rectangle or circle bounds that hit-test points and rectangles and draw themselves with an
 * optional colour. shape 3 selects the rectangle case; contains treats any other value as a
 * circle, while paint draws an ellipse only for 4.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class RectShape extends Sprite {
   public int x;
   public int y;
   public int width;
   public int height;
   public int shape = 3;
   public int group;
   public boolean filled;
   public boolean useColor;
   public int color;
   public static final RectShape DEFAULT = new RectShape();

   public void copyBoundsTo(RectShape target) {
      target.x = this.x;
      target.y = this.y;
      target.width = this.width;
      target.height = this.height;
      target.group = this.group;
      target.shape = this.shape;
   }

   /**
    * The rectangle test is half-open. The circle uses r = width/2 centred at (x+r, y+r) and
    * ignores height: with width 10 at the origin, (9,5) hits since 16 < 25, but (10,5) misses.
    */
   public boolean contains(int px, int py) {
      if (this.shape == 3) {
         if (this.width > 0 && this.height > 0 && px >= this.x && py >= this.y && px < this.x + this.width && py < this.y + this.height) {
            return true;
         }
      } else {
         // Circle test using half the width as radius
         int radius = this.width >> 1;
         int centerX = this.x + radius;
         int centerY = this.y + radius;
         int dx = px - centerX;
         int dy = py - centerY;
         if (dx * dx + dy * dy < radius * radius) {
            return true;
         }
      }

      return false;
   }

   public boolean containsRect(int rx, int ry, int rw, int rh) {
      // True only when the given rectangle lies wholly inside, edges included, and both rectangles
      // have positive size.
      if (rx >= this.x && ry >= this.y && this.x + this.width >= rx + rw && this.y + this.height >= ry + rh && rw > 0 && rh > 0 && this.width > 0 && this.height > 0) {
         return true;
      } else {
         return false;
      }
   }

   public String toString() {
      return new StringBuffer("x,y:").append(this.x).append(",").append(this.y).append(", WxH:").append(this.width).append(",").append(this.height).toString();
   }

   /**
    * Shifts the position only for the paint call and then restores it; the anchor is not used.
    */
   public void paintAt(Graphics g, int dx, int dy, int anchor) {
      this.x += dx;
      this.y += dy;
      this.paint(g);
      this.x -= dx;
      this.y -= dy;
   }

   public void paint(Graphics g) {
      if (this.width > 0 && this.height > 0) {
         int previousColor = 0;
         if (this.useColor) {
            // The caller's colour is saved so it can be put back after drawing.
            previousColor = g.getColor();
            g.setColor(this.color);
         }

         if (this.shape == 4) {
            if (this.filled) {
               // Width and height minus one make outlines cover the same pixels as fillRect,
               // because Graphics outlines draw one pixel past the given size.
               g.fillArc(this.x, this.y, this.width - 1, this.height - 1, 0, 360);
            } else {
               g.drawArc(this.x, this.y, this.width - 1, this.height - 1, 0, 360);
            }
         } else if (this.filled) {
            g.fillRect(this.x, this.y, this.width, this.height);
         } else {
            g.drawRect(this.x, this.y, this.width - 1, this.height - 1);
         }

         if (this.useColor) {
            g.setColor(previousColor);
         }
      }

   }

   public int getOffsetX(int anchor) {
      return this.x;
   }

   public int getOffsetY(int anchor) {
      return this.y;
   }

   public int getWidth(int anchor) {
      return this.width;
   }

   public int getHeight(int anchor) {
      return this.height;
   }

   public int getShape() {
      return this.shape;
   }

   /**
    * Returns 1 and copies the bounds into targets[0] when this shape is non-empty and its group
    * matches; a negative filter matches any group.
    */
   public int copyFirstTo(int index, RectShape[] targets, int groupFilter) {
      int found = this.width > 0 && this.height > 0 && (groupFilter < 0 || groupFilter == this.group) ? 1 : 0;
      if (found == 1 && targets.length >= 1) {
         this.copyBoundsTo(targets[0]);
      }

      return found;
   }
}

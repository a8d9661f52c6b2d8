/*
 * Declares one operation: filling a rectangle with a two-color gradient.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public interface Painter {
   void fillGradient(Graphics g, int x, int y, int w, int h, int c0, int c1, boolean isHorizontal);
}

package unnamed;

import javax.microedition.lcdui.Graphics;

// The drawable base of frames, frame sets, animations and shapes; the transform is the MIDP one
public abstract class Sprite {

   /**
    * Offsets and sizes depend on the transform, so callers must pass the same transform they paint
    * with.
    */
   public abstract int getOffsetX(int transform);

   public abstract int getOffsetY(int transform);

   public abstract int getWidth(int transform);

   public abstract int getHeight(int transform);

   public abstract void paintAt(Graphics g, int x, int y, int transform);

   // 0 a frame, 1 a frame of a set, 2 an animation
   public int getKind() {
      return 1;
   }

   /**
    * Draws at the origin with no transform.
    */
   public void paint(Graphics g) {
      this.paintAt(g, 0, 0, 0);
   }

   public SpriteSetFrame getSequence() {
      // Returns null unless a subclass overrides it.
      return null;
   }
}

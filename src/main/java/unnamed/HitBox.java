/*
 * Keeps a screen rectangle together with a block of input state fields. containsPoint hit-tests
 * the rectangle, and commitPending rolls the pending state, flag and dirty bit into their
 * previous-state fields under a lock shared by the whole class.
 */
package unnamed;

public class HitBox {
   /**
    * This lock is static, so commitPending calls on different instances all wait on the same
    * monitor.
    */
   private static final Object lock = new Object();
   public int x;
   public int y;
   public int width;
   public int height;
   public int flags;
   public byte priority;
   public byte anchorX;
   public byte anchorY;
   public boolean dirty;
   byte pendingState;
   byte prevState;
   boolean pendingFlag;
   boolean pendingDirty;
   boolean prevFlag;
   boolean prevDirty;
   int pointerIndex;
   TouchState owner;
   boolean active;
   boolean selected;
   public boolean focused;
   boolean[] hovered;
   boolean[] pressedKeys;
   short timer;
   long lastTime;

   /**
    * The left and top edges count as inside and the right and bottom edges do not. With x 10 and
    * width 5, px 10 to 14 hit and px 15 misses.
    */
   public boolean containsPoint(int px, int py) {
      return px >= this.x && px < this.x + this.width && py >= this.y && py < this.y + this.height;
   }

   // Moves the pending state into the previous-state fields and clears it
   void commitPending() {
      synchronized(lock) {
         this.prevState = this.pendingState;
         this.prevFlag = this.pendingFlag;
         this.prevDirty = this.pendingDirty;
         this.pendingState = 0;
         this.pendingDirty = false;
      }
   }
}

package unnamed;

// Game actions over the canvas's key indices (see the key table of BaseGameCanvas)
public class KeyInput {
   private static KeyInput instance;
   // actions 12 back, 13 menu, 14 up, 15 left, 16 right, 17 down, 18 select
   private static final byte[][] KEYS = new byte[][]{{29, 4}, {27, 3}, {1, 18}, {2, 20}, {5, 22}, {6, 24}, {8, 21}};

   public static KeyInput getInstance() {
      if (instance == null) {
         instance = new KeyInput();
      }

      return instance;
   }

   /**
    * Any of the action's two key indices counts.
    */
   public boolean isPressed(int action) {
      return this.test(action, 0);
   }

   public boolean isHeld(int action) {
      return this.test(action, 1);
   }

   public boolean wasReleased(int action) {
      return this.test(action, 2);
   }

   private boolean test(int action, int kind) {
      BaseGameCanvas canvas = BaseGameCanvas.instance;
      // Actions outside 12..18 index past KEYS and throw.
      byte[] keys = KEYS[action - 12];
      for(int i = 0; i < keys.length; ++i) {
         if (kind == 0 ? canvas.isKeyPressed(keys[i]) : (kind == 1 ? canvas.isKeyDown(keys[i]) : canvas.isKeyReleased(keys[i]))) {
            return true;
         }
      }

      return false;
   }
}

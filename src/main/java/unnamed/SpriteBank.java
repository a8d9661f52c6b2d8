/*
 * Keeps 32 slots each for frame tables and sprite sets, with their ids and reference counts.
 * select finds a slot already holding the id, or the first free one, loads on the first reference,
 * and records the chosen slots that getImageId and getSheetId return. A newly loaded set takes its
 * parts from the table chosen in the same call. release drops one reference per slot and clears it
 * at zero; resetState clears every slot.
 */
package unnamed;

// The cache of frame tables and the sprite sets drawn with them, counted by reference
public class SpriteBank {
   private static final int SLOTS = 32;
   public static SpriteFrame[][] images = new SpriteFrame[SLOTS][];
   public static SpriteSet[] sheets = new SpriteSet[SLOTS];
   private static int[] imageIds = new int[SLOTS];
   private static int[] sheetIds = new int[SLOTS];
   private static int[] imageRefs = new int[SLOTS];
   private static int[] sheetRefs = new int[SLOTS];
   private static int lastImage;
   private static int lastSheet;

   // loads (or counts once more) the frame table and the sprite set drawn with its frames
   public static void select(int imageId, int sheetId) {
      lastImage = find(imageIds, imageRefs, imageId);
      // The count rises even when the id is already loaded; only the first reference loads.
      if (imageRefs[lastImage]++ == 0) {
         imageIds[lastImage] = imageId;
         images[lastImage] = ResourceLoader.loadFrames(imageId);
      }

      lastSheet = find(sheetIds, sheetRefs, sheetId);
      if (sheetRefs[lastSheet]++ == 0) {
         sheetIds[lastSheet] = sheetId;
         sheets[lastSheet] = ResourceLoader.loadSpriteSet(sheetId);
         sheets[lastSheet].setParts(images[lastImage]);
      }

      ResourceLoader.resetCache();
   }

   /**
    * Returns -1 when all 32 slots hold other ids, and select would then fail indexing with it.
    */
   private static int find(int[] ids, int[] refs, int id) {
      int free = -1;
      for(int i = 0; i < SLOTS; ++i) {
         if (refs[i] > 0 && ids[i] == id) {
            return i;
         }

         if (free < 0 && refs[i] == 0) {
            free = i;
         }
      }

      return free;
   }

   /**
    * Returns a slot index, not a resource id.
    */
   public static int getImageId() {
      return lastImage;
   }

   public static int getSheetId() {
      return lastSheet;
   }

   public static void release(int image, int sheet) {
      // Negative slots and slots with no references are ignored, so a surplus release changes
      // nothing.
      if (image >= 0 && imageRefs[image] > 0 && --imageRefs[image] == 0) {
         images[image] = null;
      }

      if (sheet >= 0 && sheetRefs[sheet] > 0 && --sheetRefs[sheet] == 0) {
         sheets[sheet] = null;
      }
   }

   public static void resetState() {
      for(int i = 0; i < SLOTS; ++i) {
         imageRefs[i] = 0;
         sheetRefs[i] = 0;
         images[i] = null;
         sheets[i] = null;
      }
   }
}

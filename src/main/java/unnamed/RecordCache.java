/*
 * Caches one byte record per index, loaded and saved through the shared canvas. loadIndex points
 * the read cursor at a found record before onCached. When a record is missing, onMissing runs and
 * storeIndex saves only if onMissing has placed an array in cache[index]. initCache must run
 * first, since nothing happens while cache is null.
 */
package unnamed;

public abstract class RecordCache {
   public BaseGameCanvas canvas = GameEngine.canvas;
   public static byte[][] cache;
   public static int count;

   public static void initCache(int size) {
      count = size;
      cache = new byte[count][];
   }

   public void loadAll() {
      for(int index = 0; index < count; ++index) {
         this.loadIndex(index);
      }

   }

   public abstract void onMissing(int index);

   public abstract void onCached(int index);

   public abstract void onStored(int index);

   public void loadIndex(int index) {
      if (cache != null) {
         cache[index] = this.canvas.loadRecord(index);
         if (cache[index] == null) {
            this.onMissing(index);
            this.storeIndex(index);
         } else {
            BaseGameCanvas.readBuffer = cache[index];
            BaseGameCanvas.readPos = 0;
            this.onCached(index);
         }
      }

   }

   public void storeIndex(int index) {
      if (cache != null && cache[index] != null) {
         // The write cursor is pointed at the cached array before onStored fills it, and the same
         // array is then saved.
         BaseGameCanvas.writeBuffer = cache[index];
         BaseGameCanvas.writePos = 0;
         this.onStored(index);
         this.canvas.saveRecord(index, cache[index]);
      }

   }
}

/*
 * Loads resources addressed by an int id whose low ten bits index an entry and whose higher bits
 * pick a pack file. selectPart reads a pack's header: entry sizes, one kind byte per entry and,
 * since openPart requests it, a bulk array holding every entry back to back. The static
 * currentPart records which pack is loaded and is shared by all instances. Accessors slice the
 * bulk array at offsets summed from the sizes; when fromMemory is false, each entry is read from
 * its own file instead. Ids whose pack bits are 0 use whatever pack is already loaded.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

public class PackedResources {
   protected static int currentPart = -1;
   protected boolean hasBulkData;
   protected boolean fromMemory;
   protected int[] partSizes;
   protected byte[] bulkData;
   protected byte[] partKinds;
   private static StringBuffer pathBuilder = new StringBuffer(8);

   public Image loadImage(int id, byte[] palette) {
      this.selectPart(id);
      id &= 1023;
      byte[] data = this.getPartData(id);
      int offset = this.getPartOffset(id);
      // swapData exchanges bytes, so the second call restores both the shared data and the
      // caller's palette array.
      ResourceLoader.swapData(data, offset, palette);
      Image image = ResourceLoader.createImage(data, offset, this.partSizes[id]);
      ResourceLoader.swapData(data, offset, palette);
      return image;
   }

   public byte[] getBytes(int id) {
      this.selectPart(id);
      id &= 1023;
      byte[] bytes = new byte[this.partSizes[id]];
      if (this.fromMemory) {
         System.arraycopy(this.bulkData, this.getPartOffset(id), bytes, 0, bytes.length);
      } else {
         this.readPart(id, bytes);
      }

      return bytes;
   }

   protected void readPart(int index, byte[] target) {
      DataInputStream in = this.openResource(this.buildPath(currentPart, index));

      try {
         in.readFully(target, 0, target.length);
      } catch (Exception e) {
         throw new RuntimeException(e.toString());
      } finally {
         try {
            in.close();
         } catch (Exception e) {
         }

      }

   }

   public DataInputStream getStream(int id) {
      this.selectPart(id);
      id &= 1023;
      return ResourceLoader.newStream(this.getPartData(id), this.getPartOffset(id), this.partSizes[id]);
   }

   /**
    * The offset is the sum of all earlier entry sizes; for example, sizes 10, 20, 5 give entry 2
    * the offset 30. It is 0 when entries come from their own files, because each one then fills a
    * whole array.
    */
   public int getPartOffset(int id) {
      this.selectPart(id);
      id &= 1023;
      int offset = 0;
      if (this.fromMemory) {
         while(--id >= 0) {
            offset += this.partSizes[id];
         }
      }

      return offset;
   }

   public byte getByte(int id) {
      this.selectPart(id);
      return this.partKinds[id & 1023];
   }

   public int getSize(int id) {
      this.selectPart(id);
      return this.partSizes[id & 1023];
   }

   /**
    * When in memory, this returns the whole bulk array, so callers pair it with getPartOffset.
    */
   public byte[] getPartData(int id) {
      this.selectPart(id);
      return this.fromMemory ? this.bulkData : this.getBytes(id);
   }

   // the bits above the lowest ten select the pack file
   public void selectPart(int id) {
      int part = id >> 10;
      // A negative pack clears the loaded data without reading anything. A missing or unreadable
      // file leaves partSizes null, so currentPart falls back to -1 and the next call for that
      // pack tries again.
      if (part != 0 && part != currentPart) {
         this.clearData();
         if (part > 0) {
            try {
               DataInputStream in = this.openPart(part);
               if (in != null) {
                  this.readHeader(in);
                  in.close();
               }
            } catch (Exception e) {
            }

            currentPart = this.partSizes != null ? part : -1;
         }

      }
   }

   void onReset() {
   }

   public boolean readHeader(DataInputStream in) {
      this.clearData();
      // currentPart stays 0 here; selectPart sets the real pack number after the header loads.
      currentPart = 0;
      boolean loaded;

      try {
         // each entry size takes 2 or 4 bytes, most significant first
         int sizeBytes = (1 + (in.read() & 1)) << 1;
         // The entry count is read as an unsigned 16-bit value.
         char partCount = in.readChar();
         byte[] sizeTable = new byte[sizeBytes * partCount];
         in.readFully(sizeTable);
         this.partSizes = new int[partCount];
         int total = 0;
         int pos = 0;

         for(int part = 0; part < partCount; ++part) {
            // Bytes are ORed in from the highest shift down: with 2-byte sizes, bytes 1 and 2 give
            // 1 << 8 | 2 = 258.
            for(int b = sizeBytes - 1; b >= 0; --b) {
               this.partSizes[part] |= (0xff & sizeTable[pos++]) << (b << 3);
            }

            total += this.partSizes[part];
         }

         this.partKinds = new byte[partCount];
         in.readFully(this.partKinds);
         if (this.hasBulkData) {
            this.bulkData = new byte[in.readInt()];
            in.readFully(this.bulkData);
         }

         return true;
      } catch (Exception e) {
         this.clearData();
         loaded = false;
      }

      return loaded;
   }

   public void clearData() {
      this.partSizes = null;
      this.partKinds = null;
      this.bulkData = null;
      currentPart = -1;
      this.onReset();
   }

   public DataInputStream openResource(String path) {
      InputStream stream = this.getClass().getResourceAsStream(path);
      return stream != null ? new DataInputStream(stream) : null;
   }

   public DataInputStream openPart(int part) {
      this.fromMemory = true;
      this.hasBulkData = true;
      return this.openResource(this.buildPath(part, -1));
   }

   protected String buildPath(int part, int index) {
      return this.formatPath(part, index, null);
   }

   /**
    * Appends '/RP' and the pack number, then 'part' and the entry index unless the index is -1,
    * then '.' and the extension, which defaults to 'rp'.
    */
   protected String formatPath(int part, int index, String extension) {
      pathBuilder.setLength(0);
      pathBuilder.append('/');
      pathBuilder.append("RP");
      BaseGameCanvas.appendInt(pathBuilder, part);
      if (index != -1) {
         pathBuilder.append("part");
         BaseGameCanvas.appendInt(pathBuilder, index);
      }

      pathBuilder.append('.');
      if (extension == null) {
         extension = "rp";
      }

      pathBuilder.append(extension);
      return pathBuilder.toString();
   }
}

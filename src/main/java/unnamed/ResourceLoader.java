/*
 * Static front end over a single PackedResources instance, forwarding id lookups and adding
 * decoders on top. decodeFrames reads a frame header and a column-ordered table of per-frame
 * fields into SpriteFrame objects. It reuses the static flags, kinds and values buffers between
 * calls. swapData and findChunk patch a PNG's palette bytes in place, so one image can be decoded
 * with another palette.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

public class ResourceLoader {
   private static final PackedResources packed = new PackedResources();
   static boolean[] flags;
   static byte[] kinds;
   static short[] values;
   private static char key;
   private static int dataOffset;

   private ResourceLoader() {
   }

   public static SpriteFrame[] loadFrames(int id) {
      return loadFramesWithData(id, null);
   }

   public static SpriteFrame[] loadFramesWithData(int id, byte[] data) {
      DataInputStream in = getStream(id);
      SpriteFrame[] frames = decodeFrames(id, data, in, null);
      return frames;
   }

   private static SpriteFrame[] decodeFrames(int id, byte[] data, DataInputStream in, DataInputStream sheetStream) {
      try {
         // ORs the id's bits 10 to 15 with a char from the stream. The length read next counts
         // four bytes more than the table itself.
         key = (char)(id & '\ufc00' | in.readChar());
         in.readByte();
         byte[] table = new byte[in.readShort() - 4];
         char fieldMask = in.readChar();
         char header = in.readChar();
         in.readFully(table);
         if (flags == null) {
            flags = new boolean[20];
            kinds = new byte[10];
            values = new short[10];
         }

         // The top four bits of header set flags 16 to 19, and its low twelve bits give the frame
         // count.
         int bit = '耀';

         int count;
         for(count = 0; count < 4; ++count) {
            flags[16 + count] = (header & bit) != 0;
            bit >>= 1;
         }

         count = header & 4095;

         int flagIndex;
         for(flagIndex = 0; flagIndex < 16; ++flagIndex) {
            // A clear bit in fieldMask sets its flag. Flags 0 to 2 enable the field groups, and
            // flags from 5 on, one per field of an enabled group, choose a short over a byte.
            flags[flagIndex] = ((fieldMask >> flagIndex & 1) == 0);
         }

         // each field is absent (0), stored as a byte (1) or as a short (2)
         flagIndex = 5;
         bit = 0;

         int j;
         // Group 0 covers fields 0 and 1, and groups 1 and 2 cover four fields each, ten in all.
         for(int group = 0; group < 3; ++group) {
            for(j = 0; j < (group == 0 ? 2 : 4); ++j) {
               kinds[bit++] = (byte)(flags[group] ? (flags[flagIndex++] ? 2 : 1) : 0);
            }
         }

         SpriteFrame[] frames = new SpriteFrame[count];

         for(j = 0; j < count; ++j) {
            frames[j] = new SpriteFrame();
         }

         SpriteFrame.loadSheet(frames, key, data, sheetStream);

         for(j = 0; j < count; ++j) {
            int offset = 0;

            // Each field's values for all frames are stored consecutively, each 1 << shift bytes
            // wide. For example, with 3 frames, byte field 0 and short field 1: for frame 1, field
            // 0 is at 1, offset becomes 1 + 2 = 3, and field 1 is at 3 + 2 = 5. Absent fields read
            // as 0.
            for(int field = 0; field < values.length; ++field) {
               int value = 0;
               int shift = kinds[field] - 1;
               if (shift >= 0) {
                  int at = offset + (j << shift);
                  if (shift == 0) {
                     value = table[at];
                     // Byte fields 0, 1, 6 and 7 stay signed; the rest are read as 0 to 255, and
                     // shorts are big-endian.
                     if (field > 1 && field != 6 && field != 7) {
                        value &= 255;
                     }
                  } else {
                     value = (table[at] & 255) << 8 | table[at + 1] & 255;
                  }

                  offset = at + (count - j << shift);
               }

               values[field] = (short)value;
            }

            frames[j].readFrom(values);
         }

         return frames;
      } catch (Exception e) {
         throw new RuntimeException(e.toString());
      }
   }

   public static Image createImage(byte[] data, int offset, int length) {
      return Image.createImage(data, offset, length);
   }

   public static Image getImage(int id) {
      Image image = loadImage(id, null);
      return image;
   }

   public static Image loadImage(int id, byte[] palette) {
      Image image = packed.loadImage(id, palette);
      return image;
   }

   // swaps the bytes of the PNG palette chunk with the given palette
   public static void swapData(byte[] data, int offset, byte[] palette) {
      if (palette != null) {
         DataInputStream in = newStream(data, offset, data.length - offset);

         try {
            if (findChunk(in) != -1) {
               int src = 0;
               // Bytes are exchanged one for one from the palette data's start, so palette.length
               // bytes are replaced whatever the chunk's length. The caller's array ends up
               // holding the old bytes.
               int dst = offset + dataOffset;

               for(; src < palette.length; ++dst) {
                  byte old = data[dst];
                  data[dst] = palette[src];
                  palette[src++] = old;
               }
            }
         } catch (Exception e) {
         }

      }
   }

   // walks the PNG chunks; returns the PLTE length, or -1 once IDAT is reached
   private static int findChunk(DataInputStream in) throws IOException {
      // dataOffset counts bytes from the image start: 8 for the signature, 8 per chunk header, and
      // length plus 4 for each skipped body and its CRC. For example, a first chunk of length 13
      // leaves it at 33 before the next header.
      in.skipBytes(8);
      dataOffset = 8;
      int result = -1;

      while(true) {
         int length = in.readInt();
         int type = in.readInt();
         dataOffset += 8;
         if (1347179589 == type) {
            result = length;
            break;
         }

         if (1229278788 == type) {
            break;
         }

         in.skipBytes(length + 4);
         dataOffset += length + 4;
      }

      return result;
   }

   public static byte[] getBytes(int id) {
      byte[] bytes = packed.getBytes(id);
      return bytes;
   }

   public static DataInputStream getStream(int id) {
      DataInputStream in = packed.getStream(id);
      // Marking at position 0 lets callers reset to the resource's start.
      if (in.markSupported()) {
         in.mark(0);
      }

      return in;
   }

   public static byte getByte(int id) {
      byte value = packed.getByte(id);
      return value;
   }

   public static int getSize(int id) {
      return packed.getSize(id);
   }

   public static void resetCache() {
      packed.clearData();
   }

   public static SpriteSet loadSpriteSet(int id) {
      return SpriteSet.load(id);
   }

   public static DataInputStream newStream(byte[] data, int offset, int length) {
      return new DataInputStream(new ByteArrayInputStream(data, offset, length));
   }

   public static StringTable loadStringTable(int id) {
      DataInputStream in = getStream(id);
      int size = getSize(id);
      return new StringTable(in, size);
   }
}

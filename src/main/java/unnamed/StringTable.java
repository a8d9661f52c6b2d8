/*
 * Reads a two-byte count, then that many readUTF strings, from the stream. Any read error is
 * rethrown as a RuntimeException, and getString returns an empty string for ids outside the table.
 */
package unnamed;

import java.io.DataInputStream;

// The string table: a count, then each string in modified UTF-8
public class StringTable {
   private String[] strings;

   public StringTable(DataInputStream in, int size) {
      try {
         this.strings = new String[in.readChar()];
         for(int i = 0; i < this.strings.length; ++i) {
            this.strings[i] = in.readUTF();
         }
      } catch (Exception e) {
         throw new RuntimeException(e.toString());
      }
   }

   public String getString(int id) {
      return id >= 0 && id < this.strings.length ? this.strings[id] : "";
   }
}

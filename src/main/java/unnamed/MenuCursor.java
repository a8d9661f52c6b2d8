/*
 * Tracks a two-level menu cursor over a table whose rows hold short values and matching labels.
 * Column 0 is the row's own entry and columns from 1 up are its submenu entries. At level 0, next
 * and previous step through rows from firstRow with wraparound; at level 1 they step through the
 * current row's columns. activate opens a submenu, records a selection, or passes the chosen value
 * to GameEngine.state.changeState.
 */
package unnamed;

public abstract class MenuCursor extends GameScene {
   public int row = 0;
   public int col = 0;
   public int level = 0;
   public int firstRow = 0;
   public short[][] values;
   public String[][] labels;
   public boolean changed;
   public int selected;

   public MenuCursor() {
      this.row = this.firstRow;
      this.col = 0;
      this.level = 0;
      this.selected = -1;
      this.changed = false;
   }

   /**
    * Each row gets a single column, so a row has a submenu only once its inner arrays are replaced
    * with longer ones.
    */
   public void allocate(int count) {
      this.values = new short[count][1];
      this.labels = new String[count][1];
   }

   public void setValues(short[] items) {
      for(int i = 0; i < this.values.length; ++i) {
         this.setValue(i, 0, items[i]);
      }

   }

   public void setLabelIds(int[] ids) {
      for(int i = 0; i < this.values.length; ++i) {
         this.setLabel(i, 0, ids[i]);
      }

   }

   public void setValue(int rowIndex, int colIndex, short value) {
      this.values[rowIndex][colIndex] = value;
   }

   public void setLabel(int rowIndex, int colIndex, int stringId) {
      this.labels[rowIndex][colIndex] = LocalizedStrings.get(stringId);
   }

   public void setRow(int row) {
      this.row = row;
   }

   /**
    * Column 0 is skipped on wraparound: in a row of length 3 the column goes 1, 2, 1.
    */
   public void next() {
      if (this.level == 0) {
         ++this.row;
         if (this.row >= this.values.length) {
            this.row = this.firstRow;
         }
      } else {
         ++this.col;
         if (this.col >= this.values[this.row].length) {
            this.col = 1;
         }
      }

   }

   public void previous() {
      if (this.level == 0) {
         --this.row;
         if (this.row < this.firstRow) {
            this.row = this.values.length - 1;
         }
      } else {
         --this.col;
         if (this.col < 1) {
            this.col = this.values[this.row].length - 1;
         }
      }

   }

   /**
    * changed ends true only when the level switched, by opening a submenu or by picking a -1 entry
    * that leaves it. It ends false when a state change was requested or a single-entry row was
    * chosen.
    */
   public void activate() {
      if (this.level == 0) {
         if (this.values[this.row].length > 1) {
            this.changed = true;
            this.level = 1;
            this.col = 1;
         } else {
            this.changed = false;
            if (this.values[this.row][0] == 5) {
               this.selected = this.getCursor();
            } else if (this.values[this.row][0] != -1) {
               GameEngine.state.changeState(this.values[this.row][this.col]);
            }
         }
      } else if (this.values[this.row][this.col] != -1) {
         this.changed = false;
         GameEngine.state.changeState(this.values[this.row][this.col]);
      } else {
         this.changed = true;
         this.leaveSub();
      }

      this.selected = this.getCursor();
   }

   public void leaveSub() {
      if (this.level == 1) {
         this.changed = true;
         this.level = 0;
         this.col = 0;
      }

   }

   public int getCursor() {
      return this.level == 0 ? this.row : this.col;
   }

   public String getLabel() {
      return this.labels[this.row][this.col];
   }
}

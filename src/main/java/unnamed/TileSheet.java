/*
 * Holds the tile image and picks a random variant for a tile id. Ids 2 to 4 map to 1, 6 to 8 to 5,
 * 10 to 12 to 9, 14 to 16 to 13, and 0 or any unknown id to 0.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public class TileSheet {
   private Image image;

   public void loadImage() {
      this.image = ResourceLoader.getImage(8194);
   }

   public Image getImage() {
      return this.image;
   }

   public void clearImage() {
      this.image = null;
   }

   public int randomTileFor(int tile) {
      // A roll of 1, 2 or 3 out of 12 swaps a base id (1, 5, 9 or 13) for one of its three
      // alternatives, each at 1/12; the base is kept 9 times in 12. The roll is drawn even when
      // the id ignores it.
      int roll = GameEngine.random.nextInt(12);
      int result = 0;
      switch(tile) {
      case 0:
      default:
         result = 0;
         break;
      case 1:
         switch(roll) {
         case 1:
            result = 8;
            break;
         case 2:
            result = 11;
            break;
         case 3:
            result = 14;
            break;
         default:
            result = 1;
         }
         break;
      case 2:
      case 3:
      case 4:
         result = 1;
         break;
      case 5:
         switch(roll) {
         case 1:
            result = 2;
            break;
         case 2:
            result = 12;
            break;
         case 3:
            result = 15;
            break;
         default:
            result = 5;
         }
         break;
      case 6:
      case 7:
      case 8:
         result = 5;
         break;
      case 9:
         switch(roll) {
         case 1:
            result = 3;
            break;
         case 2:
            result = 6;
            break;
         case 3:
            result = 16;
            break;
         default:
            result = 9;
         }
         break;
      case 10:
      case 11:
      case 12:
         result = 9;
         break;
      case 13:
         switch(roll) {
         case 1:
            result = 4;
            break;
         case 2:
            result = 7;
            break;
         case 3:
            result = 10;
            break;
         default:
            result = 13;
         }
         break;
      case 14:
      case 15:
      case 16:
         result = 13;
      }

      return result;
   }

   public void release() {
      this.image = null;
   }
}

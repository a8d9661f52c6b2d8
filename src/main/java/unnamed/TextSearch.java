package unnamed;

public class TextSearch {

   // the last index of ch in text between from and to (exclusive), or -1
   public static int indexOf(String text, char ch, int from, int to) {
      // Scans backwards, so the match nearest to to wins. If from is not below to, the result is
      // -1.
      for(int i = to - 1; i >= from; --i) {
         if (text.charAt(i) == ch) {
            return i;
         }
      }

      return -1;
   }
}

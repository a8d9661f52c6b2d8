/*
 * Looks up a string by id in TextResources' loaded string table.
 */
package unnamed;

public class LocalizedStrings {

   public static String get(int id) {
      return TextResources.getInstance().strings.getString(id);
   }
}

package unnamed;

public class LocalizedStrings {

   public static String get(int id) {
      return StageManager.getInstance().currentStage.getString(id);
   }
}

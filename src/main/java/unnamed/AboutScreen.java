package unnamed;

// The about screen: the text panel with its title, the backdrop and the back button
public class AboutScreen extends GridScreen {

   public AboutScreen() {
      // The panel and title rows share the point (120, 200). The backdrop row is placed at x 0.
      this.setRow0(24577, 24576, 9, 120, 200);
      this.setRow1(6146, 6144, 0, 120, 200);
      this.setRows(20481, 20480, 1, 0, 400);
      this.setCurrentValue(2);
   }
}

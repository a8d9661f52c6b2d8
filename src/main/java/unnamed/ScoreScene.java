package unnamed;

// The about screen: its title, the scrollable text and the back button
public class ScoreScene extends GridScreen {

   public ScoreScene() {
      this.setRow0(25601, 25600, 38, 120, 200);
      this.setRow1(24577, 24576, 9, 120, 200);
      this.setRows(19457, 19456, 20, 120, 400);
   }
}

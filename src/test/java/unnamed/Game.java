/*
 * start launches the MIDlet on a 240×400 device, and the helpers reach the running game through
 * BaseGameCanvas.instance and GameEngine.state. state() reports -1 until a scene exists and has
 * stopped transitioning, so waitFor succeeds only on a settled scene. Every input helper sleeps
 * after both press and release so the game loop sees each. toMainMenu chains them in the order a
 * first start needs.
 */
package unnamed;

import static org.junit.Assert.assertTrue;

// Runs the MIDlet in MicroEmulator without a window and drives it through its own canvas
public class Game {
   /**
    * Key codes handed unchanged to the canvas's keyPressed and keyReleased.
    */
   public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

   public static void start() {
      org.microemu.app.Headless.main(new String[]{"--usesystemclassloader", "--resizableDevice", "240", "400", "unnamed.UnnamedMIDlet"});
   }

   public static BaseGameCanvas canvas() {
      return BaseGameCanvas.instance;
   }

   public static int state() {
      GameState screen = GameEngine.state;
      return screen == null || screen.currentScreen == null || screen.currentScreen.transitioning ? -1 : screen.pendingState;
   }

   public static GameScene scene() {
      return GameEngine.state.currentScreen;
   }

   public static void waitFor(int state) {
      // Polls every 20 ms for up to 15 seconds, fails with the state it did reach, then waits 400
      // ms more.
      long end = System.currentTimeMillis() + 15000;
      while (state() != state && System.currentTimeMillis() < end) sleep(20);
      assertTrue("state " + state + " not reached, at " + state(), state() == state);
      sleep(400);
   }

   public static void key(int code) {
      canvas().keyPressed(code);
      // Held 60 ms, then 150 ms after release before the next input.
      sleep(60);
      canvas().keyReleased(code);
      sleep(150);
   }

   public static void tap(int x, int y) {
      canvas().pointerPressed(x, y);
      sleep(100);
      canvas().pointerReleased(x, y);
      sleep(150);
   }

   // what a text view shows
   public static String[] texts(TextListView view) {
      return (String[])field(view, "labels");
   }

   // a private field of a screen or view
   public static Object field(Object owner, String name) {
      try {
         // getDeclaredField searches only the owner's own runtime class, so inherited fields are
         // not found.
         java.lang.reflect.Field field = owner.getClass().getDeclaredField(name);
         field.setAccessible(true);
         return field.get(owner);
      } catch (Exception e) {
         throw new RuntimeException(e);
      }
   }

   public static void hold(int code, int ms) {
      canvas().keyPressed(code);
      sleep(ms);
      canvas().keyReleased(code);
      sleep(150);
   }

   public static void sleep(int ms) {
      try {
         Thread.sleep(ms);
      } catch (InterruptedException e) {
      }
   }

   // from the first start to the main menu: the sound prompt is answered with the given button
   public static void toMainMenu(boolean soundOn) {
      start();
      waitFor(6);
      int[] button = ((SoundPromptScreen)scene()).soundOnRect;
      if (!soundOn) button = ((SoundPromptScreen)scene()).soundOffRect;
      // Taps the middle of the button's {x, y, w, h}; {20, 300, 80, 40} gives (60, 320).
      tap(button[0] + button[2] / 2, button[1] + button[3] / 2);
      // After the prompt, state 19 must settle before state 1.
      waitFor(19);
      waitFor(1);
   }
}

/*
 * Shows a splash image on a white background and switches the engine to state 1 once elapsedTotal
 * reaches 3000. updatePhase0 builds the single layer, and the other phase hooks and paint do
 * nothing.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class SplashScreen extends GameScene {

    private PointerInput input = PointerInput.getInstance();
    private KeyInput gameData = KeyInput.getInstance();

    public SplashScreen() {

    }

    /**
     * Phase 0: load the full-screen splash artwork with a white background.
     */
    public void updatePhase0() {
        this.spriteSheet = new SpriteLayer();
        this.spriteSheet.setBackground(0xffffff);
        this.spriteSheet.setClipped(true);
        this.spriteSheet.allocate(2);
        this.spriteSheet.addSprite(27649, 27648, 0, 120, 200);
        // Moves item 0 to x 120 and a y of half its frame height, so a 300-pixel-tall frame is
        // placed at y 150.
        this.spriteSheet.setOffset(0, 120,
                0 + (this.spriteSheet.getFrameHeight(0) / 2));
        this.spriteSheet.addSprite(26625, 26624, 2, 120, 400);
        this.addItem(this.spriteSheet);
    }

    public void paint(Graphics graphics) {
    }

    public void updatePhase1() {
    }

    public void updatePhase2() {

    }

    public void update() {
        super.update();

        if (this.transitioning) {
            return;
        }

        // Skipped during transitions. The check repeats on each update until elapsedTotal reaches
        // 3000.
        if (this.elapsedTotal >= 3000) {
            GameEngine.state.changeState((short) 1);
        }
    }
}

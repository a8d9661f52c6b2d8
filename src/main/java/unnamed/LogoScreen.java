/*
 * A splash scene that shows one animated sprite centered on a white background, then switches the
 * game state to 6 once elapsedTotal reaches 3000.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class LogoScreen extends GameScene {

    public void updatePhase0() {
        spriteSheet = new SpriteLayer();
        spriteSheet.setBackground(0xFFFFFF);
        spriteSheet.setClipped(true);
        spriteSheet.allocate(1);
        spriteSheet.addAnimated(0x0801, 0x0800, 0, 0, 0);
        // Centers frame 0 on the 240 by 400 screen.
        spriteSheet.setOffset(
            0,
            (240 - spriteSheet.getFrameWidth(0)) / 2,
            (400 - spriteSheet.getFrameHeight(0)) / 2
        );

        addItem(spriteSheet);
    }

    @Override
    public void paint(Graphics g) {
    }

    @Override
    public void updatePhase1() {
    }

    @Override
    public void updatePhase2() {
    }

    @Override
    public void update() {
        super.update();
        // super.update runs first, so elapsedTotal is current before the check.
        if (elapsedTotal >= 3000) {
            GameEngine.state.changeState((short) 6);
        }
    }
}

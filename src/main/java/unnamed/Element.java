/*
 * Base class for game objects that are updated and painted each frame. Subclasses supply update,
 * paint, start and stop. This class keeps the visibility, enabled and level flags and a canvas
 * that all instances share.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class Element {
    protected boolean visible;
    private boolean done;
    private int level;
    private boolean enabled;
    private boolean initialized;
    private int index;
    protected static BaseGameCanvas canvas;
    public static int frameCount;

    public boolean isDone() {
        return done;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public Element() {
        level = 0;
        // The first element built fetches the shared canvas once from the engine singleton,
        // calling getInstance before GameEngine.canvas is read.
        if (canvas == null) {
            GameEngine.getInstance();
            canvas = GameEngine.canvas;
        }
        this.done = false;
        this.visible = false;
        this.initialized = false;
        this.enabled = true;
    }

    public void setVisible(boolean visible) {
        // Showing an element also enables it, and hiding it disables it, so call setEnabled
        // afterwards to decouple the two.
        this.visible = visible;
        this.enabled = visible;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setIndex(int idx) {
        this.index = idx;
    }

    public void setLevel(int l) {
        this.level = l;
    }

    public int getLevel() {
        return this.level;
    }

    public abstract void update();

    public abstract void paint(Graphics g);

    public abstract void start();

    public abstract void stop();
}

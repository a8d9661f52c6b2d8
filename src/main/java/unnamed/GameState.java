/*
 * Switches scenes for the game through one instance kept in a static field, which owns the current
 * GameScene and passes it per-frame update and paint calls. Subclasses supply the construction
 * hooks and enterScene, which must assign currentScreen. A state change requested before init is
 * stored and replayed once init has fetched the input, sound and overlay singletons.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class GameState {
    private LoadingOverlay overlay;
    public PointerInput panel;
    public SoundController transition;
    public static GameState instance;
    public GameScene currentScreen;
    public short pendingState;
    public short previousState;

    public GameState() {
        this.pendingState = -1;
        instance = this;

        // These hooks run inside this constructor, before any subclass field initializers have
        // run.
        preInit();

        buildScene();

        bindEvents();
    }

    public abstract void enterScene();

    public void init() {
        this.panel = PointerInput.getInstance();
        if (this.transition == null) {
            this.transition = SoundController.getInstance();
        }
        this.overlay = LoadingOverlay.getInstance();

        // Replays a changeState made before the overlay existed, clearing pendingState first so
        // the inequality test passes; a deferred 3 therefore leaves previousState at -1.
        if (this.pendingState != -1) {
            short nextState = this.pendingState;
            this.pendingState = -1;
            changeState(nextState);
        }
    }

    public static GameState getInstance() {
        return instance;
    }

    public void changeState(short state) {
        if (this.overlay == null) {
            this.pendingState = state;
            return;
        }
        // After a switch, pendingState holds the active state, so asking for that same state again
        // does nothing.
        if (this.pendingState != state) {
            if (this.transition != null) {
                if (!this.transition.isMuted()) {
                    this.transition.stopPlayback();
                }
            }
            if (this.currentScreen != null) {
                this.currentScreen.release();
                this.currentScreen = null;
            }
            SpriteBank.resetState();
            this.previousState = this.pendingState;
            this.pendingState = state;
            enterScene();
            // enterScene must have set currentScreen by now; init is skipped for a screen marked
            // transitioning.
            if (!this.currentScreen.transitioning) {
                this.currentScreen.init();
            }
        }
    }

    public void updateScene() {
        if (this.currentScreen != null) {
            this.currentScreen.update();
        }
        if (this.panel != null) {
            this.panel.tick();
        }
    }

    public void paintScene(Graphics g) {
        // The overlay is painted first, so the screen draws over it.
        if (this.overlay != null) {
            this.overlay.paint(g);
        }
        if (this.currentScreen != null) {
            this.currentScreen.render(g);
        }
    }

    public void refresh() {
        if (this.currentScreen != null) {
            this.currentScreen.onEnter();
        }
    }

    public void onPause() {
    }

    public void onResume() {
    }

    public void dispose() {
        if (this.currentScreen != null) {
            this.currentScreen.release();
            this.currentScreen = null;
        }

        // panel is assigned only by init, so dispose needs init to have run first.
        this.panel.release();
        this.panel = null;

        SpriteBank.resetState();
    }

    public abstract void preInit();

    public abstract void buildScene();

    public abstract void bindEvents();
}

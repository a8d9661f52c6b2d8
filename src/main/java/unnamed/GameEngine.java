/*
 * Drives the current GameState for the canvas. update runs the state's init once after each
 * setState and then its per-frame updateScene. render centers a fixed 240 by 400 view and paints
 * the state, and pause and resume are forwarded to the state. Shared engine objects such as the
 * random source, sprite bank and save data sit in static fields, and destroy clears them.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class GameEngine
{
    
    public static GameEngine instance = null;
    
    public static BaseGameCanvas canvas;
    
    public static GameState state;

    private boolean paused;

    public static XorShiftRandom random;

    public static RecordCache saveData;

    public static SpriteBank spriteBank;

    public static boolean needsCenter;
    
    public static int offsetX;
    public static int offsetY;
    
    public static int screenId;
    
    private boolean stateChanged;
    
    public GameEngine(BaseGameCanvas canvas)
    {
        GameEngine.canvas = canvas;
        random = new XorShiftRandom(System.currentTimeMillis());
        spriteBank = new SpriteBank();
        instance = this;
        this.paused = false;
        needsCenter = true;
        screenId = -1;
        stateChanged = false;
    }

    public static GameEngine getInstance()
    {
        return instance;
    }

    public void setState(GameState state) {
        GameEngine.state = state;
        stateChanged = true;
    }
    
    public void update() {
        // While paused or with no state, neither init nor updateScene runs, so a state set during
        // a pause is initialised on the first update after resume.
        if (paused || state == null) return; 
        // The update after setState only initialises, and updateScene first runs one update later.
        if(stateChanged){
        	state.init();
        	stateChanged = false;
        } else {
        	state.updateScene();
        }
    }
    
    public void pause() {
        paused = true;
        if (state != null) {
        	 state.onPause();
        }
    }

    public void resume() {
        paused = false;
        if (state != null) {            
            state.onResume();
        }        
    }
    
    public void refresh(){
        if (state != null) {            
            state.refresh();
        }
    }
    
    public void render(Graphics g)
    {
        // centre the 240x400 view once, clearing the border area
        if(GameEngine.needsCenter){
            g.setColor(0x000000);
            g.setClip(0, 0, canvas.getWidth(), canvas.getHeight());
            g.fillRect(0, 0, canvas.getWidth(), canvas.getHeight());

            // Example: a 240 by 432 canvas gives offsetX 0 and offsetY 16, and a canvas smaller
            // than the view gives negative offsets.
            GameEngine.offsetX = (canvas.getWidth() - 240) / 2;
            GameEngine.offsetY = (canvas.getHeight() - 400) / 2;

            canvas.setViewOffset(offsetX, offsetY);
            needsCenter = false;
        }
        g.translate(offsetX, offsetY);
        if(state != null) state.paintScene(g);
        g.translate(-offsetX, -offsetY);
    }
    
    public static void destroy() {
        canvas = null;
        if(state != null){
            state.dispose();
            state = null;
        }
        saveData = null;
        SpriteBank.resetState();
        spriteBank = null;
        random = null;
        
        // Set again so the next engine repaints the border and recomputes the offsets.
        needsCenter = true;
    }
}

package unnamed;

import javax.microedition.lcdui.Graphics;

public class GameEngine
{
    
    public static GameEngine instance = null;
    
    public static BaseGameCanvas display;
    
    public static GameState screen;

    private boolean paused;

    public static XorShiftRandom clock;

    public static RecordCache saveData;

    public static SpriteBank soundManager;

    public static boolean needsCenter;
    
    public static int offsetX;
    public static int offsetY;
    
    public static int screenId;
    
    private boolean screenChanged;
    
    public GameEngine(BaseGameCanvas display)
    {
        GameEngine.display = display;
        clock = new XorShiftRandom(System.currentTimeMillis());
        soundManager = new SpriteBank();
        instance = this;
        this.paused = false;
        needsCenter = true;
        screenId = -1;
        screenChanged = false;
    }

    public static GameEngine getInstance()
    {
        return instance;
    }

    public void setScreen(GameState screen) {
        GameEngine.screen = screen;
        screenChanged = true;
    }
    
    public void update() {
        if (paused || screen == null) return; 
        if(screenChanged){
        	screen.init();
        	screenChanged = false;
        } else {
        	screen.updateScene();
        }
    }
    
    public void pause() {
        paused = true;
        if (screen != null) {
        	 screen.onPause();
        }
    }

    public void resume() {
        paused = false;
        if (screen != null) {            
            screen.onResume();
        }        
    }
    
    public void refresh(){
        if (screen != null) {            
            screen.refresh();
        }
    }
    
    public void render(Graphics g)
    {
        // centre the 240x400 view once, clearing the border area
        if(GameEngine.needsCenter){
            g.setColor(0x000000);
            g.setClip(0, 0, display.getWidth(), display.getHeight());
            g.fillRect(0, 0, display.getWidth(), display.getHeight());

            GameEngine.offsetX = (display.getWidth() - 240) / 2;
            GameEngine.offsetY = (display.getHeight() - 400) / 2;

            display.setViewOffset(offsetX, offsetY);
            needsCenter = false;
        }
        g.translate(offsetX, offsetY);
        if(screen != null) screen.paintScene(g);
        g.translate(-offsetX, -offsetY);
    }
    
    public static void destroy() {
        display = null;
        if(screen != null){
            screen.dispose();
            screen = null;
        }
        saveData = null;
        SpriteBank.resetState();
        soundManager = null;
        clock = null;
        
        needsCenter = true;
    }
}

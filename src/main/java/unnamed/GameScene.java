/*
 * Base for screens that hold a growable array of Element objects, load in three staged phases,
 * then update and paint those elements each frame. Subclasses build content in updatePhase0 to
 * updatePhase2 and keep pendingA, pendingB or pendingC non-zero while work remains. Without a
 * transition, init runs every phase to completion in one call; after setMode with a non-negative
 * mode, tick advances the phases once per frame until the loading overlay is finished. After
 * loading, items are trimmed and sorted by level, so render paints them in order with the scene's
 * own paint slotted in at level 40.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class GameScene {
	public BaseGameCanvas canvas;
    public GameState state;
    public boolean transitioning;
    
    public int phase;
    
    public int elapsedTotal;
    public int frameDelta;

    public long lastFrameTime;
    public int totalTime;
    public int elapsed;

    public int capacity;

    public int growStep;
    public Element[] items;
    public int[] order;

    public StringTable strings;

    public boolean active;

    public int[] history;

    protected SpriteLayer spriteSheet;
    protected TextListView baseText;
    public LoadingOverlay loadingOverlay;

    public int pendingA;
    public int pendingB;
    public int pendingC;
    
    public SoundController sound;
    
    public GameScene() {
    	this(20);
    }
    
    public GameScene(int capacity) {
    	transitioning = false;
    	elapsedTotal = 0;
    	totalTime = 0;
    	lastFrameTime = System.currentTimeMillis();
    	
    	active = true;
    	// The argument overwrites this value below, so growStep keeps 20 whatever capacity is
    	// passed.
    	this.capacity = 20;
    	growStep = this.capacity;
    	
    	strings = null;
    	
    	items = null;
    	
    	history = new int[5];
    	
    	canvas = GameEngine.canvas;
    	state = GameState.getInstance();
    	strings = TextResources.getInstance().strings;
        loadingOverlay = LoadingOverlay.getInstance();
        sound = SoundController.getInstance();

    	this.capacity = capacity;
    	items = new Element[this.capacity];
    	order = new int[this.capacity];
    	
		history = new int[5];
    }
    
    public void addItem(Element element){
        boolean added = false;
        // Takes the first null slot, calling growItems when the scan reaches the end and
        // continuing into the new space. The element learns its slot through setIndex.
        for(int i=0;;){
            if(items[i]==null){
                items[i] = element;
                items[i].setIndex(i);
                added = true;
            }else{
                ++i;
                if(i==items.length){
                    growItems();
                }
            }
            if(added) break;
        }
    }
    
    public void sortByPriority() {
        // Resets order to identity, then bubble-sorts it by getLevel and restarts from the front
        // after every swap (i = -1 then ++i), so ties keep slot order. Every slot is dereferenced,
        // so items must contain no null here.
        for(int i = 0; i < items.length; i++) order[i] = i;
        
        for(int i = 0; i < items.length - 1; i++) {
            if(items[order[i]].getLevel() > items[order[i + 1]].getLevel()) {
                int temp = order[i];
                order[i] = order[i + 1];
                order[i + 1] = temp;
                i = -1;
            }
        }
    }
    
    public void growItems() {
        // Each growth halves the step but never goes below 5: starting from capacity 20 and step
        // 20, the arrays grow to 30, then 35, then 40.
        growStep = growStep/2 > 5 ? growStep/2 : 5;
        Element[] itemTemp = new Element[capacity + growStep];
        System.arraycopy(items,0,itemTemp,0,capacity);
        items = itemTemp;
        
        int[] orderTemp = new int[capacity + growStep];
        System.arraycopy(order,0,orderTemp,0,capacity);
        order = orderTemp;
                
        capacity += growStep;
    }
    
    protected abstract void updatePhase0();
    
    protected abstract void updatePhase1();
    
    protected abstract void updatePhase2(); 
    
    public void trimItems(){
        // count ends as one past the last non-null slot, so earlier nulls stay and only trailing
        // empty slots are cut.
        int count = 0;
        for (int i = 0; i < items.length; i++) {
            if(items[i] != null) count = i + 1;
        }
        
        Element[] itemTemp = new Element[count];
        System.arraycopy(items,0,itemTemp,0,count);
        items = itemTemp;
        
        int[] orderTemp = new int[count];
        System.arraycopy(order,0,orderTemp,0,count);
        order = orderTemp;
        
        growStep = count;
        capacity = count;
    }
    
    protected abstract void paint(Graphics g);
    
    public void onEnter(){
        
    }
    
    protected void updateTiming() {        
        frameDelta = canvas.getFrameTime();
        elapsedTotal += frameDelta;

        // elapsed is wall-clock time since the previous call, while frameDelta comes from the
        // canvas, and the two are summed separately.
        elapsed = BaseGameCanvas.parseInt(new Long(System.currentTimeMillis() - lastFrameTime).toString(), 0);
        totalTime += elapsed;
        lastFrameTime = System.currentTimeMillis();
    }

    protected void runPhases() {
        switch(phase) {
        case 0:
            updatePhase0();
            // Phase 0 repeats on later ticks until the subclass clears pendingA, and the same
            // holds for B and C below.
            if(pendingA == 0){
            	phase++;
            }
            break;

        case 1:        	
            updatePhase1();
            if(pendingB == 0) phase++;
            break;

        case 2:
            updatePhase2();
            if(pendingC == 0) phase++;
            break;

        // No break: on the tick that trims, sorts and finishes the overlay, execution falls into
        // case 4 and ends the transition.
        case 3:
            trimItems();
            sortByPriority();
            loadingOverlay.finishLoading();
            phase++;
        case 4:
            transitioning = false;
            if(!sound.isMuted()) sound.resume();
        }
    }

    protected void updateItems(){
        Element.frameCount = frameDelta;
        if(items != null){
            for(int i=0;i<items.length;++i){
                if(items[i]!=null){
                    if(items[i].isEnabled()){
                        items[i].start();
                    }
                    if(items[i].isVisible()){
                        items[i].update();
                    }
                }
            }
        }
    }

    protected void tick() {
    	if(transitioning) {
    		runPhases();
    	}else{
            updateTiming();
            updateItems();
        }
    }

    public void update() 
    {
        tick();
    }

    /**
     * A negative mode leaves init to load everything at once. Mode 0 or above hands the mode to
     * the overlay and loads one phase per tick.
     */
    public void setMode(int mode) {
        if(mode < 0){
            transitioning = false;
            phase = 0;
        } else {
            transitioning = true;
            phase = 0;
            
            loadingOverlay.setMode(mode);
        }
    }

    public void init() {
        elapsedTotal = 0;
        totalTime = 0;
        lastFrameTime = System.currentTimeMillis();
        if(!transitioning){
            // each phase repeats until it reports nothing pending
            pendingA = 0;
            do { updatePhase0(); } while(pendingA != 0);
            pendingB = 0;
            do { updatePhase1(); } while(pendingB != 0);
            pendingC = 0;
            do { updatePhase2(); } while(pendingC != 0);
            if(!sound.isMuted()) sound.resume();
            trimItems();
            sortByPriority();
        }
    }

    public void setClipRect(Graphics g, int x, int y, int w, int h) {
        g.setClip(x,y,w,h);
    }
    
    public void render(Graphics g) {
        setClipRect(g, 0,0,240,400);
        if(!transitioning){
            // textOverlap records whether paint has run, so the scene is painted exactly once.
            boolean textOverlap = false;
            if (items != null) {
                for (int i = 0; i < order.length; i++) {
                    if(items[order[i]] != null){
                        // the scene itself is painted between levels below and at or above 40
                        if (!textOverlap && i == 0 && items[order[i]].getLevel() >= 40) {
                            paint(g);
                            textOverlap = true;
                        }
                        if(items[order[i]].isEnabled()){
                            items[order[i]].paint(g);
                        }
                        // Paints the scene after the last item, or between an item below level 40
                        // and a next item at 40 or above. For example, with levels 10, 20 and 50
                        // it falls between 20 and 50.
                        if (!textOverlap && (i + 1 >= order.length || (items[order[i]].getLevel() < 40 && items[order[i + 1]].getLevel() >= 40))) {
                            paint(g);
                            textOverlap = true;
                        }
                    }
                }
            }
            if (!textOverlap) paint(g);
        }
        canvas.setClipToView(g);
    }

    /**
     * Stops and clears every element and both helper views. A second call finds only nulls and
     * does nothing.
     */
    public void release(){
        if (items != null) {
            for (int i = 0; i < items.length; i++) {
                if(items[i] != null){
                    items[i].stop();
                    items[i] = null;
                }
            }
        }
        if(spriteSheet != null){
            spriteSheet.stop();
            spriteSheet = null;
        }
        if(baseText != null){
            baseText.stop();
            baseText = null;
        }
    }
}

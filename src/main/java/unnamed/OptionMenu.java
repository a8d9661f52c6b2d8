/*
 * A menu panel built on a sprite layer. A background sprite's bounding boxes give the title, info
 * and item rectangles; items are animated sprites placed in those rectangles; and a TextListView
 * draws the texts into the same rectangles. The call order is construct, createBackground (fills
 * the rectangles), addItems (needs them), then attachTextView (writes every text). After that,
 * activate and deactivate show and hide the panel, and setItemSelect, setItemNoSelect and
 * setItemSelected switch item sprite states by index. setMode turns the background sprite's
 * position into a target rectangle and applies it to the public posX, posY, width and height at
 * once.
 */
package unnamed;

public class OptionMenu extends SpriteLayer {

    /**
     * Set by attachTextView; activate, deactivate, setText and createElements all need it.
     */
    private TextListView et;
    private int itemCount;
    private int screenSpriteIndex;

    private int baseSpriteIndex;

    private int startSlotIndex;

    private int lastAnimState;

    private int reservedSlotIndex = 0;

    /**
     * Text slots 0 and 1 hold the title and info; createElements places item texts at 2 + i.
     */
    private int kEtViewSlotIndex_Common0;

    private int kEtViewSlotIndex_Common1;

    private int kEtViewSlotIndex_Common3;

    private int kEtViewSlotIndex_Common4;

    private String titleStr;
    private String infoStr;

    private boolean isItemSetup;
    private boolean showTitle;
    private boolean showInfo;

    private final int MAX_ITEMS = 10;    

    /**
     * Starts as the full 240 by 400 screen and is applied to each sprite added while mode is 0.
     */
    private int[] clipRect;
    private int mode;             
    private int delayFrames;      
    private int halfW;
    private int halfH;
    public int width;
    public int height;
    public int posX;
    public int posY;
    private int targetX;
    private int targetY;
    private int targetWidth;
    private int targetHeight;

    private boolean opening = false;
    private boolean closing = false;


    /**
     * Every per-item array is sized by itemCount, so addItems must not add more items than this in
     * total.
     */
    public OptionMenu(boolean showTitle,boolean showInfo,int itemCount){

        this.showTitle=showTitle;
        this.showInfo=showInfo;
        titleRect=new int[4];
        infoRect=new int[4];
        clipRect=new int[4];
        this.itemCount=itemCount;

        itemIndex =0;
        baseSpriteIndex=0;
        startSlotIndex=0;
        lastAnimState=0;
        itemRects=new int[itemCount][4];
        itemAnimStates=new int[itemCount];
        itemSelectAnimStates=new int[itemCount];
        itemSelectedAnimStates=new int[itemCount];
        itemTexts=new String[itemCount];
        itemSelected=new boolean[itemCount];
        for(int i=0;i<itemCount;i++){
               itemSelected[i]=false;
        }
        isItemSetup=false;
        isItemSetup=true;
        mode=0;

        // The four slot indices are fixed at 0 to 3, and the button guide slot is 4.
        kEtViewSlotIndex_Common0=0;
        kEtViewSlotIndex_Common1=1;
        kEtViewSlotIndex_Common3=2;
        kEtViewSlotIndex_Common4=3;
        buttonGuideIndex =4;

        delayFrames=0;      

        halfW=0;
        halfH=0;

        targetX = 0;
        targetY = 0;
        targetWidth = 240;
        targetHeight = 400;
        clipRect[0] = targetX;
        clipRect[1] = targetY;
        clipRect[2] = targetWidth;
        clipRect[3] = targetHeight;
    }

    /**
     * The target rectangle is relative to the background sprite. Mode 3 is a zero-size point at
     * its position. Modes 1 and 2 keep the frame width with zero height at y - halfH and y +
     * halfH. Modes 4 and 5 keep the frame height with zero width at x + halfW and x - halfW. Modes
     * 6 to 9 are zero-size points at the offset corners. Mode 0 keeps the previous target. halfW
     * and halfH stay 0 until createBackground runs.
     */
    public void setMode(int mode) {
        this.mode = mode;
        delayFrames = 40;

        switch (this.mode) {
            case 0:
                break;
            case 1:    
                targetX = getSpriteX(screenSpriteIndex) - halfW;
                targetY = getSpriteY(screenSpriteIndex) - halfH;
                targetWidth = getFrameWidth(screenSpriteIndex);
                targetHeight = 0;
                break;

            case 2: 
                targetX = getSpriteX(screenSpriteIndex) - halfW;
                targetY = getSpriteY(screenSpriteIndex) + halfH;
                targetWidth = getFrameWidth(screenSpriteIndex);
                targetHeight = 0;
                break;

            case 3: 
                targetX = getSpriteX(screenSpriteIndex);
                targetY = getSpriteY(screenSpriteIndex);
                targetWidth = 0;
                targetHeight = 0;
                break;

            case 4: 
                targetX = getSpriteX(screenSpriteIndex) + halfW;
                targetY = getSpriteY(screenSpriteIndex) - halfH;
                targetWidth = 0;
                targetHeight = getFrameHeight(screenSpriteIndex);
                break;

            case 5: 
                targetX = getSpriteX(screenSpriteIndex) - halfW;
                targetY = getSpriteY(screenSpriteIndex) - halfH;
                targetWidth = 0;
                targetHeight = getFrameHeight(screenSpriteIndex);
                break;

            case 6: 
                targetX = getSpriteX(screenSpriteIndex) - halfW;
                targetY = getSpriteY(screenSpriteIndex) - halfH;
                targetWidth = 0;
                targetHeight = 0;
                break;

            case 7: 
                targetX = getSpriteX(screenSpriteIndex) + halfW;
                targetY = getSpriteY(screenSpriteIndex) - halfH;
                targetWidth = 0;
                targetHeight = 0;
                break;

            case 8: 
                targetX = getSpriteX(screenSpriteIndex) - halfW;
                targetY = getSpriteY(screenSpriteIndex) + halfH;
                targetWidth = 0;
                targetHeight = 0;
                break;

            case 9: 
                targetX = getSpriteX(screenSpriteIndex) + halfW;
                targetY = getSpriteY(screenSpriteIndex) + halfH;
                targetWidth = 0;
                targetHeight = 0;
                break;
        }

        applyPosition();
    }

    private int buttonGuideIndex;

    private int[] titleRect;

    private int[] infoRect;

    private int itemIndex;

    private int[][] itemRects;

    private int[] itemAnimStates;

    private int[] itemSelectAnimStates;

    private int[] itemSelectedAnimStates;

    private String[] itemTexts;

    private boolean[] itemSelected;

    /**
     * Copies the target rectangle into the public position and size fields in a single step.
     */
    private void applyPosition() {
        posX = targetX;
        posY = targetY;
        width = targetWidth;
        height = targetHeight;
    }

    /**
     * Title and info are written only when the constructor enabled them; item i goes to text slot
     * 2 + i with its own rectangle.
     */
    private void createElements() {
        if(showTitle)et.setItemText(kEtViewSlotIndex_Common0, titleStr, titleRect[0], titleRect[1], titleRect[2], titleRect[3]);
        if(showInfo)et.setItemText(kEtViewSlotIndex_Common1, infoStr, infoRect[0], infoRect[1], infoRect[2], infoRect[3]);
        for (int i = 0; i < itemCount; i++){
            et.setItemText(2 + i, itemTexts[i], itemRects[i][0], itemRects[i][1], itemRects[i][2], itemRects[i][3]);
        }
    }

    public int[] getItemRect(int i) {
        return itemRects[i];
    }

    public boolean isItemSelected(int i){
        return itemSelected[i];
    }

    public void createBackground(int frameIndex, int x, int y, String title, String info) {

        this.titleStr = title;
        this.infoStr = info;

        // Read before addSprite, so it holds the new sprite's index.
        screenSpriteIndex = spriteCount;
        addSprite(frameIndex, x, y, 120, 200);

        halfW = getFrameWidth(screenSpriteIndex) / 2;
        halfH = getFrameHeight(screenSpriteIndex) / 2;

        // Bounding box 0 is the title, box 1 is the info, and box 2 + i is item i.
        if(showTitle)titleRect = getBoundsArray(screenSpriteIndex, 0);
        if(showInfo)infoRect = getBoundsArray(screenSpriteIndex, 1);

        for (int i = 0; i < itemCount; i++) {
            itemRects[i] = getBoundsArray(screenSpriteIndex, 2 + i);
        }

        if (mode == 0) {
            // Clips the background sprite only in mode 0.
            setClipRect(spriteCount - 1, clipRect);
        }
    }

    public void addItems(int[][] btnArray, String[] txtArray, boolean[] alignCenter) {
        baseSpriteIndex = spriteCount;
        // Each btnArray row passes entries 0 and 1 to addAnimated. Entry 2 is the normal state and
        // the starting state, entry 3 the select state and entry 4 the selected state.
        // baseSpriteIndex is reset on each call, so item i is sprite baseSpriteIndex + i for the
        // latest call.
        for (int i = 0; i < btnArray.length; i++) {
            itemTexts[itemIndex] = txtArray[i];

            itemAnimStates[itemIndex] = btnArray[i][2];
            itemSelectAnimStates[itemIndex] = btnArray[i][3];
            itemSelectedAnimStates[itemIndex] = btnArray[i][4];
            
            // A centered item sits at the middle of its rectangle: (10, 20, 100, 30) gives (60,
            // 35); otherwise it sits at the top-left corner.
            if(alignCenter[i]){
                addAnimated(
                    btnArray[i][0],
                    btnArray[i][1],
                    btnArray[i][2],
                    itemRects[i][0] + itemRects[i][2] / 2,
                    itemRects[i][1] + itemRects[i][3] / 2
                );
            }
            else{
                addAnimated(
                    btnArray[i][0],
                    btnArray[i][1],
                    btnArray[i][2],
                    itemRects[i][0],
                    itemRects[i][1]
                );    
            }

            

            if (mode == 0) {
                setClipRect(spriteCount - 1, clipRect);
            }

            itemIndex++;
        }
    }

    public void attachTextView(TextListView et) {
        this.et = et;
        
        // Five empty slots are created, slot 0 on page 0 and slots 1 to 4 on page 1. The view
        // stays disabled until activate and uses this layer's level. createElements then writes
        // the texts, so this must follow createBackground and addItems.
        this.et.setCapacity(5);
        this.et.addItem("", 0, 0);
        this.et.setItemPage(0, 0);
        this.et.addItem("", 0, 0);
        this.et.setItemPage(1, 1);
        this.et.addItem("", 0, 0);
        this.et.setItemPage(2, 1);
        this.et.addItem("", 0, 0);
        this.et.setItemPage(3, 1);
        this.et.addItem("", 0, 0);
        this.et.setItemPage(4, 1);
        this.et.setEnabled(false);
        this.et.setLevel(getLevel());
        createElements();
    }

    public void activate() {
        opening = true;
        closing = false;
        setEnabled(true);
        et.setEnabled(true);
        
    }

    /**
     * Only mode 0 hides the panel and its text at once; other modes only set the closing flag.
     */
    public void deactivate() {
        closing = true;
        opening = false;

        if (mode == 0) {
            setEnabled(false);
            et.setEnabled(false);
        }
    }

    /**
     * index is a text slot number, not an item number; item i uses slot 2 + i.
     */
    public void setText(int index, String text) {
        et.setItemText(index, text);
    }

    /**
     * Shows item i's selected state and makes it the only item whose flag is true. The other items
     * keep their current sprite state.
     */
    public void setItemSelected(int i) {
        
        setVariant(baseSpriteIndex + i, itemSelectedAnimStates[i]);
        for(int idx=0;idx<itemCount;idx++){
            if(idx==i){
                itemSelected[idx]=true;
            }
            else{
                itemSelected[idx]=false;
            }
        }
    }

    /**
     * Switches item i to its select state without touching the selection flags.
     */
    public void setItemSelect(int i) {
        setVariant(baseSpriteIndex + i, itemSelectAnimStates[i]);
    }

    /**
     * Returns item i to its normal state.
     */
    public void setItemNoSelect(int i) {
        setVariant(baseSpriteIndex + i, itemAnimStates[i]);
    }

    public void setItemVariant(int i, int variant) {
        setVariant(baseSpriteIndex + i, variant);
    }

}

/*
 * Holds one lazily created world for a vertically scrolling tile map: a grid of RoadTile objects
 * and a matching grid of Tile state objects, both indexed [col][row], plus a player, a cursor and
 * a fixed pool of Enemy spawners. init runs initMap, which sizes the grid from the first frame of
 * a loaded sheet and allocates every object, then initGame, which resets level state, builds the
 * static TiledLayer view, loads graphics and fills every row. During play onScroll advances every
 * object and then calls scrollView, which moves the layer with the player and wraps it at the map
 * edges. The rows entering view are regenerated one at a time, and rows inside the top visRows
 * band are mirrored into the bottom band so that a wrap lands on identical content.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Scrolling tile map world holding the road tiles, the tile states,
 * the player, the cursor and the enemies.
 */

public class GameWorld {

    public static GameWorld instance;

    /**
     * Returns the shared world, creating it on the first call; construction does no setup, so init
     * must still run before any other method.
     */
    public static GameWorld getInstance() {
        if(instance == null) {
            instance = new GameWorld();
        }
        return instance;
    }

    public TileSheet mapData;

    /**
     * Sized mapCols by mapRows in initMap; the first index is the column.
     */
    public RoadTile[][] tiles;

    /**
     * Parallel to tiles with the same [col][row] indexing, one state object per road cell.
     */
    public Tile[][] tileStates;

    public PlayerSprite player;

    public TileCursor cursor;

    /**
     * Pool of spawnerCount enemies; spawnMonster takes the first one whose isStarted is false, so
     * nothing spawns once all are running.
     */
    public Enemy[] spawners;

    /**
     * Static and created in buildView, so allocateMemory, drawMap and scrollView all need
     * buildView to have run first.
     */
    public static TiledLayer mapLayer;        
    private BackgroundMap unusedResources;

    public int mapCols;

    public int mapRows;

    /**
     * Tile columns needed to cover the 240-pixel screen width, rounded up.
     */
    public int visCols;                   

    public int visRows;                   

    public int tileW;                  

    public int tileH;

    private int viewW;

    private int viewH;

    /**
     * Either 4 or 3; it decides whether the odd or the even interior columns are locked ground
     * columns.
     */
    public int laneMode;

    /**
     * The bottom rows left without tile states in drawMap.
     */
    private int frontRows;

    private int memoryNeeded;

    /**
     * calculated from the size of mapRows and mapCols
     */
    private int tileBytes;

    /**
     * calculated from the size of mapRows and mapCols
     */
    private int stateBytes;

    public int spawnerCount;

    public int startCol;

    public int startRow;

    public int visibleCount;

    private int scrollOffsetX;            
    private int lastRow;               
    /**
     * Added to the player sprite Y in scrollView to get the layer Y.
     */
    private int startY;                  

    /**
     * True only while drawMap builds the first map, which keeps spawnMonster from spawning.
     */
    private boolean firstFrame;            
    public final int maxTiles = 1000;    
    public final int maxSpawns = 100;      
    public boolean debugOn;               

    /**
     * First time setup: builds the map and starts the game.
     */
    public void init() {
        initMap();
        initGame();
    }

    public void initMap() {

        // Only the size of the first frame is read; the array is dropped right after.
        SpriteFrame[] mapSheetFrames = ResourceLoader.loadFrames(8193);
        tileW = mapSheetFrames[0].getWidth(0);

        tileH = mapSheetFrames[0].getHeight(0);
        mapSheetFrames = null;

        // Rounds up so that a partial tile at the edge is still covered: tileW 48 gives 240/48 = 5
        // exactly, tileW 50 gives 4 plus 1 = 5.
        visCols = 240 / tileW;
        if(240 % tileW != 0) {
            visCols += 1;
        }

        visRows = 400 / tileH;
        if(400 % tileH != 0) {
            visRows += 1;
        }
        mapCols = 9;
        // The map is three screens tall, and its last visRows rows form the band that mirrors rows
        // 0 to visRows-1.
        mapRows = visRows * 3;
        frontRows = 4;
        spawnerCount = 4;
        tileBytes = mapCols * mapRows;
        stateBytes = mapCols * mapRows;

        mapData = new TileSheet();

        tiles = new RoadTile[mapCols][mapRows];     
        tileStates = new Tile[mapCols][mapRows];  
        spawners = new Enemy[spawnerCount];

        // Every cell gets both a road object and a state object, so later loops can index any cell
        // without null checks.
        for(int row = 0; row < mapRows; row++) {                        
            for(int col = 0; col < mapCols; col++) {                     
                tiles[col][row] = new RoadTile();                      
                tileStates[col][row] = new Tile();      
            }
        }

        player = new PlayerSprite();
        cursor = new TileCursor();
        
        for(int index = 0; index < spawnerCount; index++) {                  
            spawners[index] = new Enemy();          
        }
    }

    /**
     * The order matters: resetLevel sets startY, which buildView uses to position the layer, and
     * buildView creates mapLayer before allocateMemory calls resetCells on it. drawMap runs while
     * firstFrame is still true, so the initial rows spawn no enemies.
     */
    public void initGame() {
        resetLevel();          
        buildView();                 
        allocateMemory();         
        buildTiles();                 
        updateMonsters();             
        updatePlayer();
        updateTiles();                  
        lateUpdateMonsters();            
        updatePlayerState();
        drawMap();                  
        updateEnemies();
        ResourceLoader.resetCache();
    }

    /**
     * This method resets the most essential parts needed to start a new level
     */
    public void resetLevel() {
        debugOn = false;
        scrollOffsetX = 0;
        lastRow = 0;
        firstFrame = true;

        // nextInt(3) returns 0, 1 or 2, so laneMode is 4 two times out of three and 3 otherwise.
        if(GameEngine.random.nextInt(3) != 0) {
            laneMode = 4;
        } else {
            laneMode = 3;
        }
        // With laneMode 4 and tier 1 this gives startCol 13 and startRow 9.
        startCol = (laneMode * 3) + SaveData.tier;
        startRow = (laneMode * 2) + SaveData.tier;
        visibleCount = 0;
        // Simplifies to 2*tileH - tileH/2 - 400; with tileH 40 that is 80 - 20 - 400 = -340.
        startY = (mapRows * tileH) - 400 - ((mapRows - 2) * tileH + tileH / 2);

        // The player starts at the center of the column from findSafeColumn, in the third row from
        // the bottom.
        player.reset(
            findSafeColumn() * tileW + tileW/2, 
            (mapRows - 3) * tileH + tileH/2
        );

        /**
         * Loop Vertically of the Map
         */
        for(int row = 0; row < mapRows; row++)                          
        {
            /**
             * Loop Horizontally of the Map
             */
            for(int col = 0; col < mapCols; col++)                      
            {
                // Road tiles are placed by their top-left pixel and tile states by their center
                // pixel.
                tiles[col][row].resetAt(col * tileW, row * tileH);           
                tileStates[col][row].setPosition(col * tileW + tileW/2, row * tileH + tileH/2);
                /*
                 * the first and last columns are never locked
                 */
                if((col == 0) || (col == mapCols - 1)) {
                    continue;
                }
                // With mapCols 9, laneMode 4 locks columns 1, 3, 5 and 7, and laneMode 3 locks
                // columns 2, 4 and 6; buildTile treats the same columns as ground columns.
                if(laneMode == 4) {
                    if(col % 2 == 1) {
                        tiles[col][row].setLocked(true);   
                    }
                } else {
                    if(col % 2 == 0) {
                        tiles[col][row].setLocked(true);               
                    }
                }
            }
        }

        /**
         * Looping to reset every spawner to its initial position
         */
        for(int index = 0; index < spawnerCount; index++) {                  
            // Every spawner restarts at the center of cell (1, 1).
            spawners[index].reset(
                tileW + tileW/2, 
                tileH + tileH/2
            );
        }

        // Runs after player.reset so that it sees the new position and laneMode.
        player.buildColumns();

    }

    public void allocateMemory() {
        // A cell count for the layer: with mapCols 9, mapRows 30 and 4 spawners this is 270 + 270
        // + 10 + 1 + 40 = 591.
        memoryNeeded = 
            tileBytes                                     
            + stateBytes                                 
            + 10   
            + 1                                             
            + (spawnerCount * 10);          

        mapLayer.resetCells(memoryNeeded);   
    }

    /**
     * The loop ends only on a break, at mapCols-1 at the latest. Traced: in laneMode 4, col
     * becomes 2, which is even, so it breaks and returns 1; in laneMode 3, col goes to 2, then 3,
     * which is odd, so it breaks and returns 2.
     */
    public int findSafeColumn() {
        int col = 1;
        if(laneMode == 4) {
            while(++col != 0) {
                if(col == mapCols - 1) {
                    break;         
                } else if(col % 2 != 1) {
                    break;          
                }
            }
        } else {
            while(++col != 0) {
                if(col == mapCols - 1) {
                    break;         
                } else if(col % 2 != 0) {
                    break;           
                }
            }
        }
        return col - 1;
    }

    /**
     * Prepares the cursor sprite in four fixed steps, last in initGame.
     */
    private void updateEnemies() {
        cursor.initLevel();
        cursor.loadSprite();
        cursor.placeCursor();
        cursor.createSprite();          
    }

    private void updatePlayer() {
        player.initGraphics();
        player.createAltSprite();         
    }

    private void updatePlayerState() {
        player.initGraphics();         
        player.createSprite();
        player.updateLevelColor();
        player.updateSpriteFrame();     
        player.saveSlot();       
    }

    /**
     * The texture is set up once through the first spawner before each spawner builds its shadow
     * sprite; this needs spawnerCount of at least 1.
     */
    private void updateMonsters() {
        spawners[0].initTexture();       
        for(int index = 0; index < spawnerCount; index++) {                  
            spawners[index].createShadowSprite();   
        }
    }

    /**
     * Repeats the texture step through spawners[0], then builds each spawner's main sprite.
     */
    private void lateUpdateMonsters() {
        spawners[0].initTexture();
        for(int index = 0; index < spawnerCount; index++) {
            spawners[index].createSprite();        
            spawners[index].addMainSprite();          
        }
    }

    private void buildView() {
        mapData.loadImage();

        // The view is clamped to the screen: 9 columns of 48 pixels give 432, so viewW is 240.
        viewW = Math.min(240, mapCols * tileW);
        viewH = Math.min(400, mapRows * tileH);

        mapLayer = TiledLayer.create(viewW, viewH);                              

        mapLayer.initTiles(
            mapCols,            
            mapRows,                                
            mapData.getImage(),                        
            tileW,                 
            tileH                   
        );                                                  

        // X centers the 240-pixel view over the map, (432 - 240)/2 = 96. Y works out to
        // mapRows*tileH - tileH/2 - 400, so the view's bottom edge sits half a tile above the map
        // bottom: 1200 - 20 - 400 = 780 for 30 rows of 40 pixels.
        mapLayer.setPosition((mapCols * tileW - 240)/2, ((mapRows - 2) * tileH + startY));      

        // The image has already been handed to the layer by initTiles, so it can be cleared here.
        mapData.clearImage();                          
    }

    private void buildTiles() {
        // The bank is loaded once through the first tile, then every cell saves its slot.
        tiles[0][0].loadBank();          
        for(int row = 0; row < mapRows; row++) {                       
            for(int col = 0; col < mapCols; col++) {                     
                tiles[col][row].saveSlot();               
            }
        }
    }

    /**
     * Builds each tile state's sprite and background, then adds shadow sprites and empty player
     * slots.
     */
    private void updateTiles() {
        tileStates[0][0].setup();
        for(int col = 0; col < mapCols; col++) {                
            for(int row = 0; row < mapRows; row++) {             
                tileStates[col][row].createSprite();  
                tileStates[col][row].saveBackground();   
            }
        }

        // The outer loop only repeats the work, so each spawner gets addShadowSprite mapCols
        // times.
        for(int col = 0; col < mapCols; col++) {               
            for(int index = 0; index < spawnerCount; index++) {              
                spawners[index].addShadowSprite();                  
            }
        }

        // saveEmptySlot is called once per column, mapCols times in all.
        for(int col = 0; col < mapCols; col++) {                         
            player.saveEmptySlot();                           
        }
    }

    private void drawMap()
    {
        // Every cell starts as tile 1, and every road tile is built. Tile states are built only
        // for rows from mapRows-visRows up to mapRows-frontRows: with 30 rows, visRows 10 and
        // frontRows 4, that is rows 20 to 25.
        for(int row = 0; row < mapRows; row++)                         
        {
            for(int col = 0; col < mapCols; col++)                      
            {
                mapLayer.setTile(col, row, 1);                         
                buildTile(col, row, 1);           
                if((row < mapRows - frontRows) && (row >= mapRows - visRows)) {
                    buildTileState(col, row, 1);   
                }
            }
        }
        // From here on, buildTile may spawn enemies.
        firstFrame = false;                           
    }

    /**
     * Generates a new map row as the view scrolls and mirrors it
     * into the wrap-around rows at the bottom of the map.
     */
    private void scrollToRow(int row) {    
        countVisible();
                                    
        int unusedCol = 0;                  
        // The new row follows on from column 0 of the row below it, which was generated earlier.
        // scrollIfNeeded only passes rows below mapRows-visRows, so row+1 stays inside the map.
        int tileId = mapLayer.getTile(0, row + 1);                            
        int state = mapData.randomTileFor(tileId);                                 

        // The whole row takes the same tile id, and each cell then gets its road phase and state
        // from its left neighbour.
        for(int col = 0; col < mapCols; col++) {                 
            mapLayer.setTile(col, row, state);                   
            buildTile(col, row, state);               
            buildTileState(col, row, state);               
        }

        // A row in the top band is copied into the bottom band so a vertical wrap shows the same
        // content: with mapRows 30 and visRows 10, row 3 is copied to row 23.
        if(row < visRows)  {
            for(int col = 0; col < mapCols; col++) {                 
                mapLayer.setTile(col, mapRows - visRows + row, state);            
                copyTile(col, row, col, mapRows - visRows + row, state);    
                copyTileState(col, row, col, mapRows - visRows + row, state);   
            }
        }
    }

    private void buildTile(int col, int row, int type) {
        // Tile ids 3, 6, 9 and 16 are drawn mirrored; every other id is not.
        switch(type) {
            case 3:
            case 6:
            case 9:
            case 16:
                tiles[col][row].setMirrored(true);                               
                break;
            default:
                tiles[col][row].setMirrored(false);                             
                break;
        }

        /*
        the first and last columns keep their phase
         */
        if((col == 0) || (col == mapCols-1)) {
        } else {

            // Ground columns take a ground phase from their left neighbour and may spawn an enemy,
            // while the others take an air phase. Because of this left-neighbour dependency,
            // columns must be built left to right, as both callers do.
            if(laneMode == 4) {
                if(col % 2 == 1) {
                    tiles[col][row].chooseGroundPhase(tiles[col - 1][row].getPhase(),col);  
                    spawnMonster(col, row);                          
                } else {
                    tiles[col][row].chooseAirPhase(tiles[col - 1][row].getPhase(),col);
                }
            } else {
                if(col % 2 == 0) {
                    tiles[col][row].chooseGroundPhase(tiles[col - 1][row].getPhase(),col);         
                    spawnMonster(col, row);          
                } else {
                    tiles[col][row].chooseAirPhase(tiles[col - 1][row].getPhase(),col);
                }
            }
        }
        // Runs for every column, including the two edge columns.
        tiles[col][row].restoreSlot();  
    }

    public void spawnMonster(int col, int row) {
        // Each call has a 1 in 16 chance, and only once firstFrame is false. The enemy spawns at
        // the center of the given cell.
        if(!firstFrame && (GameEngine.random.nextInt(16) == 0)) {            
            for(int index = 0; index < spawnerCount; index++) {     
                if(!spawners[index].isStarted()) {             
                    spawners[index].spawn(col * tileW + tileW/2, row * tileH + tileH/2);        
                    break;                      
                }
            }
        }
    }

    public void copyTile(int srcCol, int srcRow, int dstCol, int dstRow, int value) {
        // Copies mirroring, phase, frame, locked flag and counter, then restores the target's slot
        // so that its display matches.
        tiles[dstCol][dstRow].setMirrored(tiles[srcCol][srcRow].isMirrored());             
        tiles[dstCol][dstRow].setPhase(tiles[srcCol][srcRow].getPhase());           
        tiles[dstCol][dstRow].setFrame(tiles[srcCol][srcRow].getFrameIndex());               
        tiles[dstCol][dstRow].setLocked(tiles[srcCol][srcRow].isLocked());                       
        tiles[dstCol][dstRow].setCounter(tiles[srcCol][srcRow].getCounter());            
        tiles[dstCol][dstRow].restoreSlot();      
    }

    public void copyVisibleTile(int col, int row) {
        // Only rows inside the top band have a mirror at mapRows - visRows + row.
        if(row < visRows)  {
            copyTile(col, row, col, mapRows - visRows + row, 0);       
        }
    }

    private void buildTileState(int col, int row, int type) {
        // The same tile ids that mirror road tiles mark the state as large.
        switch(type) {
            case 3:
            case 6:
            case 9:
            case 16:
                tileStates[col][row].setLarge(true);                                  
                break;
            default:
                tileStates[col][row].setLarge(false);                             
                break;
        }

        // Edge columns are cleared to action 0, frame 0 and no alternate.
        if(col == 0 || col == mapCols - 1) {                 
            tileStates[col][row].setAction(0);                       
            tileStates[col][row].setFrameIndex(0);                   
            tileStates[col][row].setAlternate(false);               
        }else {

            if(laneMode == 4) {
                tileStates[col][row].pickAction(tileStates[col - 1][row].getAction(), col, row);        
            } else {
                // In laneMode 3, columns 1 and mapCols-2 (1 and 7 when there are 9 columns) are
                // cleared as well; every other interior column picks its action from its left
                // neighbour.
                if((col == 1) || (col == mapCols - 2)) {
                    tileStates[col][row].setAction(0);                 
                    tileStates[col][row].setFrameIndex(0);                      
                    tileStates[col][row].setAlternate(false);                            
                } else {
                    tileStates[col][row].pickAction(tileStates[col - 1][row].getAction(), col, row);  
                }
            }
        }
        tileStates[col][row].restoreBackground(); 
    }

    /**
     * Copies the size flag, action, alternate flag, frame and value, then restores the target
     * background.
     */
    public void copyTileState(int srcCol, int srcRow, int dstCol, int dstRow, int value) {
        tileStates[dstCol][dstRow].setLarge(tileStates[srcCol][srcRow].isLarge());              
        tileStates[dstCol][dstRow].setAction(tileStates[srcCol][srcRow].getAction());   
        tileStates[dstCol][dstRow].setAlternate(tileStates[srcCol][srcRow].isAlternate());              
        tileStates[dstCol][dstRow].setFrameIndex(tileStates[srcCol][srcRow].getFrameIndex());        
        tileStates[dstCol][dstRow].setValue(tileStates[srcCol][srcRow].getValue());                
        tileStates[dstCol][dstRow].restoreBackground();      
    }

    public void copyVisibleTileState(int col, int row) {                   
        if(row < visRows) {
            copyTileState(col, row, col, mapRows - visRows + row, 0);          
        }
    }

    /**
     * Copies only the counter, not the other road fields.
     */
    public void copyRoadRow(int srcCol, int srcRow, int dstCol, int dstRow, int value) {

        tiles[dstCol][dstRow].setCounter(tiles[srcCol][srcRow].getCounter());
    }

    public void copyVisibleRoad(int col, int row) {
        if(row < visRows) {
            copyRoadRow(col, row, col, mapRows - visRows + row, 0);         
        }
    }

    /**
     * Touches col-1, col and col+1, so col must lie between 1 and mapCols-2; each changed cell is
     * then mirrored if it sits in the top band.
     */
    public void markTilesRight(int col, int row) {

        tiles[col - 1][row].jump(true);

        tiles[col][row].jump(false);

        tiles[col + 1][row].jump(false);

        copyVisibleTile(col - 1, row);

        copyVisibleTile(col, row);

        copyVisibleTile(col + 1, row);
    }

    /**
     * Releases all resources held by the world.
    */
    public void release() {

        // Each part is disposed before every reference is nulled, including the static mapLayer.
        // The singleton stays in place, so initMap and initGame must run again before reuse.
        mapData.release();
        player.release();
        cursor.release();

        for(int row = 0; row < mapRows; row++) {                      
            for(int col = 0; col < mapCols; col++) {                 
                tiles[col][row].update();               
                tileStates[col][row].release();               
            }      
        }

        for(int index = 0; index < spawnerCount; index++) {                   
            spawners[index].dispose();          
        }

        mapData = null;
        tiles = null;
        tileStates = null;
        player = null;
        cursor = null;
        spawners = null;
        mapLayer = null;
        unusedResources = null;
    }

    public void placeObstacle(int col, int row) {
        // A top-band row is marked only if neither the row nor its bottom-band mirror already has
        // an obstacle, so the two copies stay the same.
        if(row < visRows) {

            if(!hasObstacle(col, row) && !hasObstacle(col, mapRows - visRows + row))        
            {
                tiles[col - 1][row].walk(true);   

                tiles[col][row].walk(false);      

                tiles[col + 1][row].walk(false);  

                copyVisibleTile(col - 1, row);

                copyVisibleTile(col, row);

                copyVisibleTile(col + 1, row);
            }
        } else {
            if(!hasObstacle(col, row)) {
                tiles[col - 1][row].walk(true);

                tiles[col][row].walk(false);

                tiles[col + 1][row].walk(false);  

                copyVisibleTile(col - 1, row);

                copyVisibleTile(col, row);

                copyVisibleTile(col + 1, row);
            }
        }
    }

    /**
     * Marks only the given row and copies nothing into the bottom band.
     */
    public void placeObstacleSingle(int col, int row) {                      
        if(!hasObstacle(col, row)) {                                
            tiles[col - 1][row].walk(true);                 

            tiles[col][row].walk(false);               

            tiles[col + 1][row].walk(false);             
        }
    }

    /**
     * Reports an obstacle if any of the three cells centered on col is counting; col must lie
     * between 1 and mapCols-2.
     */
    public boolean hasObstacle(int col, int row) {

        if(tiles[col - 1][row].isCounting()) {
            return true;
        }                                

        if(tiles[col][row].isCounting()) {
            return true;
        }                             

        if(tiles[col + 1][row].isCounting()) {                  
            return true;
        }                               

        return false;
    }

    public void countVisible() {
        
        int count = 0;
        // The bounds are inclusive, so visCols+1 columns and visRows+1 rows are scanned to catch
        // partly visible tiles: layer x 96 with tileW 48 gives columns 2 to 7.
        int firstCol = mapLayer.getX() / tileW;                  
        int firstRow = mapLayer.getY() / tileH;                  
        int endCol = firstCol + visCols;                  
        int endRow = firstRow + visRows;                  
        for(int col = firstCol; col <= endCol; col++) {                 
            for(int row = firstRow; row <= endRow; row++) {             
                if(tileStates[col][row].getAction() != 0) {                    
                    count++;                         
                }
            }
        }
        visibleCount = count;
    }

    /**
     * Moves the view with the player, wrapping around at the map edges.
     */
    public void scrollView() {

        int viewX = mapLayer.getX();                     
        mapLayer.getY();

        // The view follows the player vertically; X keeps whatever the layer already has.
        int viewY = player.getSpriteY() + startY;                     

        // With 9 columns, visCols 5 and tileW 48 the limit is 192, so x 200 wraps to 8. After any
        // wrap, the spawners, player and cursor are realigned to the new position.
        if(viewX >= (mapCols * tileW) - (visCols * tileW)) {
            scrollOffsetX = viewX - ((mapCols * tileW) - (visCols * tileW));            
            viewX = 0 + scrollOffsetX;                              

            for(int index = 0; index < spawnerCount; index++) {                
                spawners[index].realign(mapCols, mapRows, visCols, visRows);
            }

            player.moveSpriteTo(mapCols, mapRows, visCols, visRows);
            cursor.drawSprite(mapCols, mapRows, visCols, visRows);
        }

        // A negative y wraps into the bottom band: with 30 rows, visRows 10 and tileH 40, y -15
        // becomes 800 - 15 = 785. scrollOffsetX is reused to hold this overshoot.
        if(viewY < 0) {
            scrollOffsetX = viewY - 0;                      
            viewY = (mapRows * tileH) - (visRows * tileH) + scrollOffsetX;       

            for(int index = 0; index < spawnerCount; index++) {                
                spawners[index].realign(mapCols, mapRows, visCols, visRows);
            }

            player.moveSpriteTo(mapCols, mapRows, visCols, visRows);
            cursor.drawSprite(mapCols, mapRows, visCols, visRows);
        }

        mapLayer.setPosition(viewX, viewY);       

        scrollIfNeeded(viewX, viewY);         
    }

    public void scrollIfNeeded(int x, int y) {

        // Only rows above the bottom band are regenerated, since the band holds mirrors. lastRow
        // makes sure each row is generated once per entry: y 785 with tileH 40 is row 19.
        if(y < (mapRows * tileH) - (visRows * tileH)) {
            if (lastRow != y / tileH) {
                lastRow = y / tileH;
                scrollToRow(lastRow);    
            }    
        }
    }

    /**
     * Advances the player, tile states and spawners, then scrolls the view.
     */
    public void onScroll(int delta) {

        // The player moves first, so scrollView at the end uses its new sprite Y.
        player.tick(delta);

        for(int row = 0; row < mapRows; row++) {                    
            for(int col = 0; col < mapCols; col++) {             
                tileStates[col][row].advance(delta);      
            }
        }   
        // The elapsed time is added once through the first spawner, not once per spawner.
        spawners[0].addElapsed(delta);             

        for(int index = 0; index < spawnerCount; index++) {                   
            spawners[index].advance(delta);               
        }
        scrollView();

    }

    public boolean isGameOver() {
        // Only exactly zero lives ends the game.
        if(player.getLives() == 0) {
            return true;        
        }
        return false;
    }

    public void paintDebug(Graphics g) {

        // The layer is always painted; the overlay covers the top 266 pixels only when debugOn is
        // set.
        mapLayer.paint(g);

        if(debugOn) {
            g.setColor(255, 255, 255);
            g.fillRect(0, 0, 240, 266);
            g.setColor(0);
            g.drawString("Player X : " + player.x + " Y : " + player.y, 0, 0, 0);
            g.drawString("Player j : " + player.x / tileW + " i : " + player.y / tileH, 0, 15, 0);
            g.drawString("PrePlayerAnimIndex : " + player.getPreviousFrame(), 0, 30, 0);
            g.drawString("PlayerAnimIndex : " + player.getFrameState(), 0, 45, 0);

            // Shows the counters of columns 0 to 8 in the player's row, which matches the mapCols
            // of 9 set in initMap.
            g.drawString("inGameRoad[" + 0 + "][" + player.y / tileH + "] :" + tiles[0][player.y / tileH].getCounter(), 0, 60, 0);
            g.drawString("inGameRoad[" + 1 + "][" + player.y / tileH + "] :" + tiles[1][player.y / tileH].getCounter(), 0, 75, 0);
            g.drawString("inGameRoad[" + 2 + "][" + player.y / tileH + "] :" + tiles[2][player.y / tileH].getCounter(), 0, 90, 0);
            g.drawString("inGameRoad[" + 3 + "][" + player.y / tileH + "] :" + tiles[3][player.y / tileH].getCounter(), 0, 105, 0);
            g.drawString("inGameRoad[" + 4 + "][" + player.y / tileH + "] :" + tiles[4][player.y / tileH].getCounter(), 0, 120, 0);
            g.drawString("inGameRoad[" + 5 + "][" + player.y / tileH + "] :" + tiles[5][player.y / tileH].getCounter(), 0, 135, 0);
            g.drawString("inGameRoad[" + 6 + "][" + player.y / tileH + "] :" + tiles[6][player.y / tileH].getCounter(), 0, 150, 0);
            g.drawString("inGameRoad[" + 7 + "][" + player.y / tileH + "] :" + tiles[7][player.y / tileH].getCounter(), 0, 165, 0);
            g.drawString("inGameRoad[" + 8 + "][" + player.y / tileH + "] :" + tiles[8][player.y / tileH].getCounter(), 0, 180, 0);
        }
    }
}

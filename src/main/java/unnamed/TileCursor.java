/*
 * Moves a map cursor between lane columns taken from the locked tiles in the map's first row,
 * driven by pointer taps and held keys, and toggles the tile just to its right. initLevel must run
 * before any input so the column tables exist. createSprite must run before updateSprite so
 * hitHeight holds the cell handle that later placeCell calls reuse. Vertical moves snap to whole
 * tiles and stay inside a 400 px window starting at the layer's y.
 */
package unnamed;

public class TileCursor extends Entity {
	private GameWorld level;
	private PointerInput screen;
	private KeyInput input;
	private int[] columnSnaps;
	private int[] columnXs;
	private int frameIndex;
	private int spriteSlot;
	private int tileWidth;
	private int tileHeight;
	private int prevX;
	private int prevY;
	private int tileCol;
	private int tileRow;
	private int columnIndex;
	
	public TileCursor() {
		level = GameWorld.getInstance();
		screen = PointerInput.getInstance();
		input = KeyInput.getInstance();		
	}

	public void initLevel() {
		prevX = 0;
		prevY = 0;
		tileWidth = level.tileW;
		tileHeight = level.tileH;
		
		// Both arrays are sized by laneMode, so the count of locked tiles in row 0 must not exceed
		// it. The first snap point is half a tile left of its column and the rest are half a tile
		// right: columns at 40, 120, 200 with tileWidth 40 give 20, 140, 220.
		columnXs = new int[level.laneMode];
		columnSnaps = new int[level.laneMode];
		
		int col = 0;
		int c = 0;
		
		for(c = 0; c < level.mapCols; c++) {
			if (level.tiles[c][0].isLocked()) {
				columnXs[col] = level.tiles[c][0].x;

				if (col == 0) {
					columnSnaps[col] = columnXs[col]-(tileWidth/2);
				} else {
					columnSnaps[col] = columnXs[col]+(tileWidth/2);
				}
				col++;

			} 
  
		}
		
		frameIndex = 0;
		columnIndex = 0;

	}

	public void loadSprite() {
		SpriteBank.select(11267, 11264);
		spriteSlot = SpriteBank.getSheetId();
	}

	public void placeCursor() {
		// Starts on the column that findSafeColumn returns, three rows above the map bottom.
		x = level.findSafeColumn() * tileWidth;

		y = (level.mapRows - 3) * tileHeight;

		prevX = x;
		prevY = y;
		
		tileCol = x / tileWidth;
		tileRow = y / tileHeight;



	}

	public SpriteSetFrame currentFrame() {
		return SpriteBank.sheets[spriteSlot].getFrame(frameIndex);
	}

	public void drawSprite(int mapCols, int mapRows, int visCols, int visRows) {
		// Shifts y down by the map rows below the visible rows, then places the cell.
		y = mapRows * tileHeight - visRows * tileHeight + y;
		GameWorld.mapLayer.placeCell(currentFrame(), x, y, 0,hitHeight);
		
	}

	public void createSprite() {
		// The result of addCell is kept in hitHeight and passed back to placeCell as the cell
		// handle.
		hitHeight = GameWorld.mapLayer.addCell(currentFrame(), x, y, 0);
	}
	
	public void updateSprite() {
		GameWorld.mapLayer.placeCell(currentFrame(), x, y, 0, hitHeight);

	}

	public void handleInput(boolean lock) {
		
		// One action per call, in this priority: pointer release (snap, then toggle), pointer
		// press (snap, using frame 1), keys 14, 16, 15 and 17 for up, right, left and down, then
		// key 18 to toggle. The window clamp runs after any of them.
		if (!lock) {
			
			if (screen.released[0]) {
				prevX = screen.getCurX(0);
				prevY = screen.getCurY(0);
				frameIndex = 0;
				snapToColumn();
				toggleTile();

				
			} else if (screen.pressed[0]) {
				prevX = screen.getCurX(0);
				prevY = screen.getCurY(0);
				frameIndex = 1;
				snapToColumn();
				
			} else if (input.isHeld(14)) {
				move(true,false,false,false);
			} else if (input.isHeld(16)) {
				move(false,true,false,false);
			} else if (input.isHeld(15)) {
				move(false,false,true,false);
			} else if (input.isHeld(17)) {
				move(false,false,false,true);
			} else if (input.isHeld(18)) {
				toggleTile();
			}
		 clampToWindow();
		}

	}
	
	public void clampToWindow() {
		prevX = x;
		prevY = y;
		GameWorld.mapLayer.getX();
		int sy = GameWorld.mapLayer.getY();
		// Example: with tileHeight 40, layer y 100 and cursor y 60, prevY becomes 100 and y
		// becomes (100 / 40) * 40 = 80.
		if (prevY < sy) {
			prevY = sy;
			y = ((prevY/tileHeight)*tileHeight);
			tileRow = y / tileHeight;
			updateSprite();
		} else if (prevY > sy+400-tileHeight) {
			prevY = sy+400-tileHeight;
			y = ((prevY/tileHeight)*tileHeight);
			tileRow = y / tileHeight;
			updateSprite();
		}
	}
	
	public void move(boolean up, boolean right, boolean left, boolean down) {
		prevX = x;
		prevY = y;
		
		GameWorld.mapLayer.getX();
		int sy = GameWorld.mapLayer.getY();
		if (up) {
			prevY -= tileHeight;
			if (prevY < sy) {
				prevY = sy;
			}
			y = ((prevY/tileHeight)*tileHeight);
			tileRow = y / tileHeight;
		} else if (right) {

			// Right movement stops at index length minus 2, and left moves only from indexes below
			// length minus 1. With 4 columns, right goes 0, 1, 2 and then stays.
			if (columnIndex >= 0 && columnIndex < columnXs.length-2) {
				columnIndex += 1;
			}
			x = columnXs[columnIndex];
			tileCol = x / tileWidth;
		} else if (left) {

			if (columnIndex > 0 && columnIndex < columnXs.length-1) {
				columnIndex -=1;
			}

			x = columnXs[columnIndex];

			tileCol = x / tileWidth;
		} else if (down) {
			prevY+= tileHeight;
			if (prevY > sy+400-tileHeight) {
				prevY = sy+400-tileHeight;
			}
			y = ((prevY/tileHeight)*tileHeight);
			tileRow = y / tileHeight;
			
		} 
		
		updateSprite();
	
	
	}

	public void snapToColumn() {

		// actual position on map, not screen
		prevX += GameWorld.mapLayer.getX();
		prevY += GameWorld.mapLayer.getY();

		int c = 0;
		
		// Picks the column whose snap interval strictly contains the map x: with snaps 20, 140,
		// 220, a pointer x of 100 chooses column 0. With no match, x, y and columnIndex keep their
		// values but the sprite is still redrawn.
		while (c < (columnSnaps.length-1)) {

			if ( (prevX > columnSnaps[c]) && (prevX < columnSnaps[c+1]) ) {

				x = columnXs[c];
				y = ((prevY / tileHeight) * tileHeight);
				tileCol = x / tileWidth;
				tileRow = y / tileHeight;
				columnIndex = c;
				break;
			}
			c++;
		}
		
		updateSprite();

	}
	
	public void toggleTile() {
		// Acts on the tile one column right of the cursor: a tile in phase 2 gets an obstacle, and
		// any other phase goes to markTilesRight.
		if (level.tiles[tileCol+1][tileRow].getPhase() == 2) {
			level.placeObstacle(tileCol+1, tileRow);

		  } else {
		   level.markTilesRight(tileCol+1, tileRow);
		  }
	}
	
	public void release() {
		level = null;
		screen = null;
		input = null;
		columnXs = null;
		columnSnaps = null;
	}
}

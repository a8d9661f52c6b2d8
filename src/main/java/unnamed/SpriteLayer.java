/*
 * Draws a stack of indexed layers as one Element, keeping each layer's data in parallel arrays.
 * allocate sets the capacity and must come first. loadSprite and loadAnimated fill a given slot,
 * while addSprite and addAnimated append at spriteCount. The getKind() value of a layer decides
 * which array answers queries: 0 uses SpriteBank.images, 1 a sheet, 2 the AnimSprite in sprites.
 * paint draws the layers in index order with optional per-layer clips, a scroll offset and
 * highlight fills; start steps animations; removeSprite and stop release SpriteBank references.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class SpriteLayer extends Element {
	
	protected Sprite[] layers;			// layers of the composite image
	/**
	 * spriteCount is the number of slots in use and where the add methods append; capacity is the
	 * array length set by allocate.
	 */
	protected int spriteCount;
	protected int capacity;
	protected int[][] offsets;			// offsets of each layer
	protected int[] frame;				// current frame of each layer
	protected int[] spriteId;			// tilesetID and spriteId if static images
	/**
	 * Current variant per layer: a frame number for images and sheets, a sequence for AnimSprites;
	 * setVariant does nothing when it already matches.
	 */
	protected int[] frameIndex;
	/**
	 * Sheet id that is passed with spriteId to SpriteBank.release; -1 marks a freed slot.
	 */
	protected int[] spriteSet;
	protected AnimSprite[] sprites;		// AnimSprite Ref
	/**
	 * When set, paint first covers the 240x400 area with the background.
	 */
	protected boolean clipped;
	/**
	 * paint uses a plain fill when backColor equals backColorTarget, and a fade through
	 * Element.canvas.drawRegion otherwise.
	 */
	protected int backColor;
	protected int backColorTarget;

	/**
	 * Holds the caller's clip while a layer's own clip is applied in paint.
	 */
	protected int[] savedClip;	
	
	protected int[][] clipRects;		// clipping regions for each layer
	
	protected int[][] fillRects;		// rectangles filled as highlight
	protected int[] fillColors;			// color of each fill rectangle
	
	/**
	 * Layer before which the highlights are drawn; -1, or any index that is never reached, draws
	 * them after all layers.
	 */
	protected int highlightIndex = -1;
	
	/**
	 * Optional script per layer: animFrames lists the variants, frameTimes the time budget of each
	 * step and animStep the current step. start uses up frameTimes in place.
	 */
	protected int[][] animFrames;
	protected int[][] frameTimes;
	protected int[] animStep;
	
	// scroll offset subtracted when drawing
	protected int[] scroll;
	
	/**
	 * backColor 1 and target 0 differ, so a clipped layer fades until setBackground makes them
	 * equal.
	 */
	public SpriteLayer() {
		spriteCount = 0;
		capacity = 0;
		
		clipped = false;
		
		backColor = 1;
		backColorTarget = 0x00000000;
		
		savedClip = new int[5];
		 
		resetScroll();
	}
	
	/**
	 * The two-entry x/y array is created once and only zeroed on later calls.
	 */
	public void resetScroll() {
		if(scroll == null)
			scroll = new int[2];
		for(int i=0;i<2;i++)
			scroll[i] = 0;
	}
	
	/**
	 * Copies x, y, width and height, so value needs at least four entries; a nonzero width and
	 * height turns on clipping for that layer in paint.
	 */
	public void setClipRect(int clipRect, int[] value) {
		for(int i=0;i<4;i++)
			clipRects[clipRect][i] = value[i];
	}
	
	/**
	 * alocate the sprites
	 */
	public void allocate(int spriteCount) {
		// Every per-layer array gets the new length, and the script inner arrays stay null.
		// fillRects and fillColors are not created here, so no highlight is drawn until they are
		// assigned; spriteCount is left as it was.
		this.capacity = spriteCount;
		
		layers = new Sprite[capacity];
		frame = new int[capacity];
		spriteId = new int[capacity];
		spriteSet = new int[capacity];
		sprites = new AnimSprite[capacity];
		offsets = new int[capacity][2];
		frameIndex = new int[capacity];
		clipRects = new int[capacity][5];
		frameTimes = new int[capacity][];
		animFrames = new int[capacity][];
		animStep = new int[capacity];
		
		
		for(int i=0;i<capacity;i++) {
			clipRects[i][0] = 0;
			clipRects[i][1] = 0;
			clipRects[i][2] = 0;
			clipRects[i][3] = 0;
		}
	}
	
	public int getCount() {
		return spriteCount;
	}
	
	/**
	 * Releases whatever held the slot, then selects the tileset before reading getImageId and
	 * getSheetId. The offsets stay in offsets for this kind of layer.
	 */
	public void loadSprite(int index, int colorSpace, int tileset, int frameIndex, int xOffset, int yOffset) {
		
		// remove the sprite if it exists
		removeSprite(index);
		
		// add the sprite
		SpriteBank.select(colorSpace, tileset);
		
		spriteId[index] = SpriteBank.getImageId();
		spriteSet[index] = SpriteBank.getSheetId();
		
		layers[index] = (SpriteBank.sheets[spriteSet[index]]).getFrame(frameIndex);
		frame[index] = 0;
		offsets[index][0] = xOffset;
		offsets[index][1] = yOffset;
		
		this.frameIndex[index] = frameIndex;
		
	}
	
	/**
	 * Appends at spriteCount; once capacity is reached, the arrays are too short and the index
	 * throws.
	 */
	public void addSprite(int colorSpace, int tileset, int frameIndex, int xOffset, int yOffset) {
		loadSprite(spriteCount, colorSpace, tileset, frameIndex, xOffset, yOffset);
		spriteCount++;
	}
	
	/**
	 * The offsets go into the AnimSprite and offsets is zeroed, so getSpriteX, getSpriteY and
	 * setOffset use the sprite; frameIndex is the starting sequence.
	 */
	public void loadAnimated(int index, int colorSpace, int tileset, int frameIndex, int xOffset, int yOffset) {
		
		// remove the sprite if it exists
		removeSprite(index);
		
		// add the sprite
		SpriteBank.select(colorSpace, tileset);
		
		spriteId[index] = SpriteBank.getImageId();
		spriteSet[index] = SpriteBank.getSheetId();
		
		sprites[index] = new AnimSprite();
		sprites[index].setTileSet( SpriteBank.sheets[spriteSet[index]] );
		sprites[index].setSequence(frameIndex);
		sprites[index].setX( xOffset );
		sprites[index].setY( yOffset );
		
		layers[index] = sprites[index];
		frame[index] = 0;
		offsets[index][0] = 0;
		offsets[index][1] = 0;
		
		this.frameIndex[index] = frameIndex;
		
	}
	
	public void addAnimated(int colorSpace, int tileset, int frameIndex, int xOffset, int yOffset) {
		loadAnimated(spriteCount, colorSpace, tileset, frameIndex, xOffset, yOffset);
		spriteCount++;
	}
	
	/**
	 * Returns -1 for an index past the arrays or an empty slot. For AnimSprites the value comes
	 * from getFlip, otherwise from frame.
	 */
	public int getFrame(int index) {
		if((layers.length > index) && (layers[index] != null)) {
			if(layers[index].getKind() == 2)
				return sprites[index].getFlip();
			else
				return frame[index];
		}
		return -1;
	}
	
	public void setOffset(int index, int xOffset, int yOffset) {
		if((layers.length > index) && (layers[index] != null)) {
			if(layers[index].getKind() == 2){
				sprites[index].setX(xOffset);
				sprites[index].setY(yOffset);
			}
			else {
				offsets[index][0] = xOffset;
				offsets[index][1] = yOffset;
			}
		}
		
	}
	
	/**
	 * Does nothing when the slot is empty or already at newVariant. A sheet layer at 2 set to 5
	 * fetches frame 5 from its sheet and records 5; an AnimSprite only switches sequence.
	 */
	public void setVariant(int index, int newVariant) {
		if((layers.length > index) && (layers[index] != null) && frameIndex[index] != newVariant) {
			
			switch(layers[index].getKind()) {
			case 0:
				layers[index] = SpriteBank.images[spriteId[index]][newVariant];
				frameIndex[index] = newVariant;
				break;
			case 1:
				layers[index] = (SpriteBank.sheets[spriteSet[index]]).getFrame(newVariant);
				frameIndex[index] = newVariant;
				break;
			case 2:
				sprites[index].setSequence(newVariant);
				frameIndex[index] = newVariant;
				break;
				
			}
		}		
	}
	
	public int getSpriteX(int index) {
		if((layers.length > index) && (layers[index] != null)) {
			if(layers[index].getKind() == 2)
				return sprites[index].getX();
			else
				return offsets[index][0];
		}	
		return 0;
	}
	
	public int getSpriteY(int index) {
		if((layers.length > index) && (layers[index] != null)) {
			if(layers[index].getKind() == 2)
				return sprites[index].getY();
			else
				return offsets[index][1];
		}	
		return 0;
	}
	
	/**
	 * Passes 0 to getWidth and getHeight whatever the layer's current variant is.
	 */
	public int getFrameWidth(int index) {
		if((layers.length > index) && (layers[index] != null)) {
			return layers[index].getWidth(0);		
		}	
		return 0;
	}
	
	public int getFrameHeight(int index) {
		if((layers.length > index) && (layers[index] != null)) {
			return layers[index].getHeight(0);
		}	
		return 0;
	}
	
	/**
	 * All three kinds report frameIndex; any other kind, an empty slot or an out-of-range index
	 * gives -1.
	 */
	public int getFrameIndex(int index) {
		if((layers.length > index) && (layers[index] != null)) {
			switch(layers[index].getKind()) {
			case 0:
				return frameIndex[index];
			case 1:
				return frameIndex[index];
			case 2:
				return frameIndex[index];
				
			}
		}		
		return -1;
	}
	
	/**
	 * Checks only the array length, so a removed slot returns its cleared -1.
	 */
	public int getSpriteId(int index) {
		if(spriteId.length > index) {
			return spriteId[index];
		}
		return -1;
	}
	
	/**
	 * A region with zero width or height is treated as a point: {10, 20, 0, 0} tests contains(10,
	 * 20). Otherwise the bounds must contain the whole rectangle.
	 */
	public boolean intersects(int index1, int index2, int[] regionRect) {
		// get frame regions
		
		RectShape bounds;
		
		bounds = this.getBounds(index1, index2);
		
		if((regionRect[2] != 0) && (regionRect[3] != 0)) {
			return bounds.containsRect(regionRect[0],regionRect[1],regionRect[2],regionRect[3]);
		}
		else {
			// point collision
			return bounds.contains(regionRect[0], regionRect[1]);
		}
	}
	
	/**
	 * Uses a one-element array because fillPieces and hitTestRegions write into an array; index2
	 * is passed through to them. An empty or out-of-range slot returns a fresh RectShape. The
	 * layer offset is added for every kind, and AnimSprites also add their own position, since
	 * their layer offset is zero after loadAnimated.
	 */
	public RectShape getBounds(int index1, int index2) {
		RectShape[] rect = new RectShape[1];
		rect[0] = new RectShape();
		
		// get frame regions
		if((layers.length > index1) && (layers[index1] != null)) {
			switch(layers[index1].getKind()) {
			case 0:
				rect[0].x = SpriteBank.images[spriteId[index1]][0].offsetX + SpriteBank.images[spriteId[index1]][0].trimX;
				rect[0].y = SpriteBank.images[spriteId[index1]][0].offsetY + SpriteBank.images[spriteId[index1]][0].trimY;
				rect[0].width  = SpriteBank.images[spriteId[index1]][0].boundsWidth;
				rect[0].height = SpriteBank.images[spriteId[index1]][0].boundsHeight;
				break;
			case 1:
				(SpriteBank.sheets[spriteSet[index1]]).fillPieces(frameIndex[index1], this.getFrame(index1), rect, index2);
				break;
			case 2:
				sprites[index1].hitTestRegions(this.getFrame(index1), rect, index2);
				
				rect[0].x += sprites[index1].getX();
				rect[0].y += sprites[index1].getY();
				
				break;
				
			}
			
			// add the layer offset
			rect[0].x += offsets[index1][0];
			rect[0].y += offsets[index1][1];
			
		}
		
		return rect[0];
	}
	
	// top left corner (x,y) then width and height
	public int[] getBoundsArray(int index1, int index2) {
		
		// The same five ints are handed to collectPieces and hitTestTiles; an empty slot returns
		// all zeros.
		int[] rect = new int[5];
		
		// get frame regions
		if((layers.length > index1) && (layers[index1] != null)) {
			switch(layers[index1].getKind()) {
			case 0:
				rect[0] = SpriteBank.images[spriteId[index1]][0].offsetX + SpriteBank.images[spriteId[index1]][0].trimX;
				rect[1] = SpriteBank.images[spriteId[index1]][0].offsetY + SpriteBank.images[spriteId[index1]][0].trimY;
				rect[2]  = SpriteBank.images[spriteId[index1]][0].boundsWidth;
				rect[3] = SpriteBank.images[spriteId[index1]][0].boundsHeight;
				break;
			case 1:
				(SpriteBank.sheets[spriteSet[index1]]).collectPieces(frameIndex[index1], this.getFrame(index1), rect, index2);
				break;
			case 2:
				sprites[index1].hitTestTiles(this.getFrame(index1), rect, index2);
				
				rect[0] += sprites[index1].getX();
				rect[1] += sprites[index1].getY();
				
				break;
				
			}
			
			// add the layer offset
			rect[0] += offsets[index1][0];
			rect[1] += offsets[index1][1];
			
		}
		
		return rect;
	}
	
	public void setClipped(boolean clipped) {
		this.clipped = clipped;
	}
	
	/**
	 * Making both colors equal switches clipped paints to a solid fill instead of the fade.
	 */
	public void setBackground(int backColor) {
		this.backColor = backColor;
		this.backColorTarget = backColor;
	}
	
	/**
	 * Rectangles are in layer coordinates, so scroll is subtracted; fillColors needs an entry for
	 * every non-null rectangle.
	 */
	private void drawHighlight(Graphics g) {
		if(fillRects != null) {
			for(int j=0;j<fillRects.length;j++) {
				// not all have to be valid
				if(fillRects[j] != null) {
					
					g.setColor(fillColors[j]);
					g.fillRect(fillRects[j][0] - scroll[0], fillRects[j][1] - scroll[1], fillRects[j][2], fillRects[j][3]);
				}
			}
		}
	}
	
	/**
	 * Draws inside a fixed 240x400 area, with later layers over earlier ones. The highlight goes
	 * just before layer highlightIndex, or after all layers if that index is never reached.
	 */
	public void paint(Graphics g) {
		boolean highDone = false;
		
		if(clipped) {
			// fill all region of layer with some color
			g.setClip(0, 0, 240, 400);
			if(backColor == backColorTarget) {
				g.setColor(backColor);
				g.fillRect(0, 0, 240, 400);
			}
			else {
				// faded background
				Element.canvas.drawRegion(g, g.getTranslateX(), g.getTranslateY(), 240, 400, backColor, backColorTarget);
			}
		}
		// display necessary layers
		for(int i=0;i<spriteCount;i++) { 
			
			if(highlightIndex == i) {
				drawHighlight(g);
				highDone = true;
			}
			
			if(layers[i] != null) {		
				if((clipRects[i][2] != 0) && (clipRects[i][3] != 0)) {
					// apply any clipping
					savedClip[0] = g.getClipX();  
					savedClip[1] = g.getClipY(); 
					savedClip[2] = g.getClipWidth();
					savedClip[3] = g.getClipHeight();
					 
					g.setClip(clipRects[i][0] - scroll[0], clipRects[i][1] - scroll[1], clipRects[i][2], clipRects[i][3]);
					
					// draw with offset
					layers[i].paintAt(g, offsets[i][0] - scroll[0], offsets[i][1] - scroll[1], frame[i]);		
					// return to saved clip
					
					g.setClip(savedClip[0],savedClip[1],savedClip[2],savedClip[3] );
				}
				else {
					// draw with offset
					layers[i].paintAt(g, offsets[i][0] - scroll[0], offsets[i][1] - scroll[1], frame[i]);
				}
				
			
			}
		}	
		
		// The clip returns to the full 240x400 area before any late highlight and stays that way
		// after paint returns.
		g.setClip(0, 0, 240, 400);
		
		if(!highDone)
			drawHighlight(g);
		
		
	}
	
	
	public void update() {
		
		
	}
	
	/**
	 * Skipped once isDone() is true. A scripted layer first switches to the scripted variant,
	 * using that call for the switch only. After that, AnimSprites advance and move to the next
	 * step when their loops run out, otherwise spending frameTimes; other kinds only spend
	 * frameTimes. A step ends when its time drops below zero: with 3 left and frameCount 2, it
	 * lasts two calls. Without a script, each AnimSprite moves on to the next sequence number
	 * whenever one finishes.
	 */
	public void start() {
		if(!isDone()) {
			for(int i=0;i<spriteCount;i++) {
				if(layers[i] != null) {
					
					
					if((animFrames[i] != null) && (animStep[i] >= 0) && (animStep[i] < animFrames[i].length)) {
						if(frameIndex[i] != animFrames[i][animStep[i]])
							this.setVariant(i, animFrames[i][animStep[i]]);
						else {
						// advance animation steps
							if(layers[i].getKind() == 2){
								sprites[i].advance(Element.frameCount);
								
								if(sprites[i].getLoopsLeft() == 0)
									animStep[i]++;
								else
									frameTimes[i][animStep[i]] -= Element.frameCount;
								
							}
							else
								frameTimes[i][animStep[i]] -= Element.frameCount;
						
							// The length check covers a step just advanced by an AnimSprite; past
							// the last step, the next call takes the normal sequence path.
							if(animStep[i] < frameTimes[i].length && frameTimes[i][animStep[i]] < 0)
								animStep[i]++;
						}
					}
					else {
						
						// normal sequence
						if(layers[i].getKind() == 2){
							sprites[i].advance(Element.frameCount);
							
							if(sprites[i].getLoopsLeft() == 0){
								frameIndex[i]++;
								sprites[i].setSequence(frameIndex[i]);
							}	
						}
					}
				}
			}
		}
	}
	
	/**
	 * Clears every slot whatever spriteCount is, releasing each spriteId and spriteSet pair and
	 * setting both to -1.
	 */
	public void stop() {
		// null the references
		if(layers != null) {
			for(int i=0;i<layers.length;i++) {
				layers[i] = null;
			}
		}
		// null the anim sprite references
		if(sprites != null) {
			for(int i=0;i<sprites.length;i++) {
				sprites[i] = null;
			}
		}
		
		// release the images
		if(spriteSet != null && spriteId != null) {
			for(int i=0;i<spriteId.length;i++) {
			SpriteBank.release(spriteId[i], spriteSet[i]);
			spriteSet[i] = -1;
			spriteId[i] = -1;
			}
		}
	}
	
	/**
	 * This method removes the layer at the given index.
	 */
	public void removeSprite(int index) {
		
		// Empty slots are left as they are, so loadSprite and loadAnimated can call this on any
		// slot below capacity. The reference is released before the ids are cleared, and
		// AnimSprite slots also lose their sprite.
		if(layers[index] != null) {

			// remove the ref count
			SpriteBank.release(spriteId[index], spriteSet[index]);
			
			
			switch(layers[index].getKind()) {
				case 0: 
				case 1: 
					spriteSet[index] = -1;
					spriteId[index] = -1;
					break;
				case 2: 
					sprites[index] = null;
					spriteSet[index] = -1;
					spriteId[index] = -1;
					break;
			}

		
			// null the references
			
			layers[index] = null;

		}
	}

}

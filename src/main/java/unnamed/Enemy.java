/*
 * Drives one animated enemy across the tile grid of GameWorld and keeps its cells on
 * GameWorld.mapLayer in step. Setup runs reset, initTexture, createSprite and createShadowSprite,
 * then addMainSprite and addShadowSprite, so spriteIds holds cells before spawn or advance place
 * the sprite. While started, each advance steps the AnimSprite. Once its loops run out,
 * applyAction turns the finished state into a move, and tryMove picks that move from the phase of
 * the tile underneath. nudge, markTile and swapSprites then shift the position, the tile flags and
 * the cells. Texture, tile size, stateBase and the speed timer are static, so every Enemy shares
 * them.
 */
package unnamed;

public class Enemy extends Entity {

	private GameWorld level;
	/**
	 * Sheet index into SpriteBank.sheets, set by initTexture; createSprite and createShadowSprite
	 * read it, so initTexture must run first.
	 */
	private static int textureId;
	
	/**
	 * Copied from GameWorld in reset and used to turn pixel x and y into a tile column and row.
	 */
	private static int tileWidth;
	private static int tileHeight;
	
	private AnimSprite sprite;
	private AnimSprite shadowSprite;
	
	
	/**
	 * Values have the form k + 9*stateBase; applyAction and tryMove work on the local k. 0 is the
	 * value set whenever the enemy is taken off the map.
	 */
	private int state;
	/**
	 * Stored without the 9*stateBase part, because tryMove compares it against plain values such
	 * as 5 and 8.
	 */
	private int lastState;
	/**
	 * Every constructor overwrites it from SaveData.tier, so the most recently built Enemy sets
	 * the block for all of them.
	 */
	private static int stateBase;
	
	private boolean started;
	private boolean finished;
	
	/**
	 * Nine mapLayer cell ids, with -1 meaning free; spriteSlot indexes the one holding the main
	 * sprite, and addShadowSprite fills free ones.
	 */
	private int[] spriteIds;
	private int spriteSlot;
	
	/**
	 * Shared by all enemies: each tier above 0 adds one extra sprite advance per frame, and the
	 * tier rises from the total in elapsedTime.
	 */
	private static int speedTier;
	private static int elapsedTime;
	
		
	public Enemy() {
		this.level = GameWorld.getInstance();
		stateBase = SaveData.tier;
	}
	
	
	/**
	 * Repositions the enemy and makes it inactive. spriteIds is rebuilt with every slot at -1, so
	 * the sprite cells must be added again afterwards.
	 */
	public void reset(int x, int y) {
		tileWidth = level.tileW;
		tileHeight = level.tileH;
		
		this.x = x;
		this.y = y;
	
		state = 0;
		lastState = 0;
		started = false;
		finished = false;
		
		spriteIds = new int[9];
		for(int i=0;i<9;i++)
			spriteIds[i] = -1;
		spriteSlot = 0;
	}
	
	
	/**
	 * Loads the shared sheet and restarts the shared speed timer; it must run before any sprite is
	 * created.
	 */
	public void initTexture() {
		// chamadas graficas - usar o objecto SpriteBank
		SpriteBank.select(10242, 10240);
		
		// acede ao sistema de 3D por forma a registar a nova textura e retornar o seu identificador
		Enemy.textureId = SpriteBank.getSheetId();
		Enemy.elapsedTime = 0;
		Enemy.speedTier = 0;
	}
	
	/**
	 * The offset is zero because the on-screen place comes from the mapLayer cell at x, y.
	 */
	public void createSprite() {
		sprite = new AnimSprite();
		sprite.setTileSet( SpriteBank.sheets[Enemy.textureId] );
		sprite.setSequence(state);
		sprite.setX( 0 );
		sprite.setY( 0 );	
	}
	
	/**
	 * The shadow always plays sequence 0 of the same sheet; swapSprites leaves it in the cell the
	 * main sprite moves out of.
	 */
	public void createShadowSprite() {
		shadowSprite = new AnimSprite();
		shadowSprite.setTileSet( SpriteBank.sheets[Enemy.textureId] );
		shadowSprite.setSequence(0);
		shadowSprite.setX( 0 );
		shadowSprite.setY( 0 );	
	}
	
	
	/**
	 * Does nothing while already started. Otherwise it enters state 2 of the current block and
	 * moves the main cell to x, y, which needs addMainSprite to have run.
	 */
	public void spawn(int x, int y) {
		if(!this.started) {
			this.x = x;
			this.y = y;
			
			sprite.setX( 0 );
			sprite.setY( 0 );
			this.state = 2 + Enemy.stateBase * 9;	// descer quando acaba de nascer
			sprite.setSequence(state);
			setStarted(true);
			setFinished(false);
			refreshMainSprite();
		}
	}
	
	
	/**
	 * Same steps as spawn; returns true if it spawned, false when the enemy was already started.
	 */
	public boolean trySpawn(int x, int y) {
		if(!this.started) {
			this.x = x;
			this.y = y;
			
			sprite.setX( 0 );
			sprite.setY( 0 );
			this.state = 2 + Enemy.stateBase * 9;	// descer quando acaba de nascer
			sprite.setSequence(state);
			setStarted(true);
			setFinished(false);
			refreshMainSprite();
			return true;
		}
		return false;
	}
	
	

	public boolean isStarted() {
		return started;
	}
	
	public boolean isFinished() {
		return finished;
	}
	
	public int getScreenX() {
		return x+sprite.getX() + 0;
	}
	/**
	 * Adds a half-tile shift keyed on state%9, which ignores the 9*stateBase block. With
	 * tileHeight 32, k=2 on frame 0 gives y-16, and k=3 on any later frame gives y+16. State 37
	 * and all other values get no shift.
	 */
	public int getScreenY() {
		int extra = 0;
		if(state != 37) {
			switch(state%9) {
			case 2:		// descer quando nasce
				if(sprite.getFrameIndex() == 0)
					extra = -tileHeight/2;
				break;
			case 3:
				if(sprite.getFrameIndex() != 0)
					extra = tileHeight/2;
				break;
				
			default:
				extra = 0;
			}		
		}
		return y+sprite.getY()+extra;
		 
	}
	
	
	public void setStarted(boolean started) {
		this.started = started;
	}
	
	public void setFinished(boolean finished) {
		this.finished = finished;
	}
	
	public void updateFrame() {
		sprite.setSequence(state);
	}
	
	
	/**
	 * Adds to the static elapsedTime until the top tier is reached. The tier becomes 1 at 300*1000
	 * units and 2 at 600*1000, after which adding stops. Calls from every instance add to the same
	 * total.
	 */
	public void addElapsed(int sysElapsed) {
		if(speedTier < 2) {
			Enemy.elapsedTime += sysElapsed;
			if(Enemy.elapsedTime >= 600 * 1000)
				Enemy.speedTier = 2;
			else if(Enemy.elapsedTime >= 300 * 1000)
				Enemy.speedTier = 1;
		}
	}
	
	
	/**
	 * The switch falls through, so tier 2 gives two extra advances and tier 1 one, before the
	 * normal advance: three steps per call at tier 2. When no loops are left, applyAction acts on
	 * the state just played. checkBounds may then take the enemy off the map before the cell is
	 * refreshed.
	 */
	public void advance(int frameCount) {
		
		if(started) {
			// para ser mais rapido do que a animacao
			switch(Enemy.speedTier) {
				case 2: 
					sprite.advance(frameCount);
				case 1:
					sprite.advance(frameCount);
					break;
			}
			
			sprite.advance(frameCount);
			if(sprite.getLoopsLeft() == 0)
				applyAction(this.state);
		
			checkBounds();
			refreshMainSprite();
		}
	}
	
	
	/**
	 * Strips the 9*stateBase block so the switch sees k, while 0 and 37 pass unchanged; with
	 * stateBase 2, state 23 becomes 5. The values 1, 2, 4, 5, 7 and 8 call tryMove to choose the
	 * next state from the tile. The values 3, 6 and 9 finish a step by moving one tile down, right
	 * or left and returning to 2, 5 or 8. 37 makes the enemy inactive.
	 */
	public void applyAction(int nextAction) {
		
		if(nextAction != 0 && nextAction != 37) {
			nextAction -= 9 * Enemy.stateBase;
		}
		
		
		switch(nextAction) {
			case 0:
				// nada
				break;
			case 1:
				tryMove(this.lastState, nextAction);
				sprite.setSequence(this.state);
				break;
			case 37:
				this.state = 0;
			
				this.x = 0;
				this.y = 0;
			
				sprite.setX( 0 );
				sprite.setY( 0 );	
			
				sprite.setSequence(this.state);
			
				setStarted(false);
				setFinished(false);
				break;
			
			case 2:
				tryMove(nextAction, nextAction);
				sprite.setSequence(this.state);
				break;
			case 5:
				// The mark on the current tile is cleared before testing; tryMove may set it again
				// for the same tile.
				markTile(false);
				tryMove(nextAction, nextAction);
				sprite.setSequence(this.state);
				break;
			case 8: 
				markTile(false);
				tryMove(nextAction, nextAction);
				sprite.setSequence(this.state);
				break;
			case 3: 
				// One tile lower; swapSprites then moves the main sprite to the cell for its
				// column.
				this.state = 2+ Enemy.stateBase * 9;
				nudge(0, 1);
				swapSprites();
				sprite.setSequence(this.state);
				break;
			case 6:
				this.state =  5+ Enemy.stateBase * 9;
				// The tile left behind is unmarked and the new one marked, so only the occupied
				// tile stays flagged.
				markTile(false);
				nudge(1, 0);
				markTile(true);
				swapSprites();
				sprite.setSequence(this.state);
				break;
			case 9:
				this.state =  8+ Enemy.stateBase * 9;
				markTile(false);
				nudge(-1, 0);
				markTile(true);
				swapSprites();
				sprite.setSequence(this.state);
				break;
			case 4:
				tryMove(this.lastState, nextAction);
				sprite.setSequence(this.state);
				break;
			case 7: 
				tryMove(this.lastState, nextAction);
				sprite.setSequence(this.state);
				break;
		}
	}
	
	
	// test map void/holes
	public void tryMove(int lastAction, int nextAction) {
		// Runs only while y is within the map rows; tiles is indexed [column][row]. Phase 1 gives
		// state 3. Phase 2 gives 6 after a 5, otherwise 9, and marks the tile. Phase 3 waits in 4
		// or 7 according to nextAction, or in 1 for any other value, first saving the current
		// state unless it is already waiting. Phases 4 and 5 give 3 after a 5 or 8, otherwise 6 or
		// 9 with the tile marked. Any other phase waits in 1.
		if(y <= level.mapRows * tileHeight){
			switch(level.tiles[x/tileWidth][y/tileHeight].getPhase()) {
			case 1:     
				this.state = 3+ Enemy.stateBase * 9;
				break;		
			case 2:		
					if(lastAction == 5) {
						this.state = 6+ Enemy.stateBase * 9;
						markTile(true);
					}
					else {
						this.state = 9+ Enemy.stateBase * 9;
						markTile(true);
					}
				break;
			case 3:   
				// guarda o estado anterior, exceto os estados 1, 4 e 7
				if(this.state != 1+ Enemy.stateBase * 9 && this.state != 4+ Enemy.stateBase * 9 && this.state != 7+ Enemy.stateBase * 9)
					this.lastState = this.state - 9 * Enemy.stateBase;
				switch(nextAction) {
				case 4:
				case 5:
					this.state = 4+ Enemy.stateBase * 9;
					break;
				case 7:
				case 8:
					this.state = 7+ Enemy.stateBase * 9;
					break;
				default:
					this.state = 1+ Enemy.stateBase * 9;
				}
				break;
			case 4: 
				if(lastAction == 8 || lastAction == 5) {
					this.state =  3+ Enemy.stateBase * 9;
				}
				else {
					this.state =  6+ Enemy.stateBase * 9;
					markTile(true);
				}
				break;
			case 5: 
				if(lastAction == 8 || lastAction == 5) {
					this.state =  3+ Enemy.stateBase * 9;
				}
				else {
					this.state =  9+ Enemy.stateBase * 9;
					markTile(true);
				}
				break;
			default: 
				if(this.state != 1+ Enemy.stateBase * 9)
					this.lastState = this.state - 9 * Enemy.stateBase;
				this.state =  1+ Enemy.stateBase * 9;
				break;
			
		}
		}
	}
	
	/**
	 * Arguments count whole tiles: nudge(-1, 0) with tileWidth 24 subtracts 24 from x.
	 */
	public void nudge(int x, int y) {
		if(x != 0)
			this.x += tileWidth * x;
		if(y != 0)
			this.y += tileHeight * y;
	}
	
	/**
	 * Sets the mirrored flag of the tile under the enemy and calls copyVisibleRoad for that cell.
	 * Like tryMove, it is skipped past the last map row.
	 */
	public void markTile(boolean clean) {
		if(y <= level.mapRows * tileHeight ){
			level.tiles[x/tileWidth][y/tileHeight].setMirrored(clean);
			level.copyVisibleRoad(x/tileWidth, y/tileHeight);
		}
	}
	
	/**
	 * Takes the enemy off the map once y is more than 400 plus one tile below the layer y: with a
	 * layer y of 100 and tileHeight 32, this happens when y > 532. States 5, 6, 8 and 9 still have
	 * their tile marked, so it is cleared first.
	 */
	public void checkBounds() {
		// saiu pela parte de baixo no eixo de y
		GameWorld.mapLayer.getX();
		int relativePos = GameWorld.mapLayer.getY();
		if(this.y > relativePos + 400 + tileHeight ) {
			int temp = this.state - 9* Enemy.stateBase;
			if(this.y <= level.mapRows * tileHeight && (temp == 5 || temp==6 || temp==8 || temp==9))
				markTile(false);
			this.state = 0;
			this.updateFrame();
			setStarted(false);
			this.x = 0;
			this.y = 0;
			sprite.setX( 0 );
			sprite.setY( 0 );	
		}
	}
	
	/**
	 * Only an enemy in use within the top visRows+1 rows is shifted down by mapRows-visRows rows
	 * and re-placed. With mapRows 50, visRows 10 and tileHeight 32, y 64 becomes 1344.
	 */
	public void realign(int mapCols, int mapRows, int visCols, int visRows) {
		
		boolean monsterTriggered = false;	
		
		if(y <= (visRows + 1) * tileHeight)
			monsterTriggered = true;
		
		// desloca o y pela diferenca de linhas e atualiza o sprite
		if((state != 0) && monsterTriggered) {
			y = mapRows*tileHeight - visRows*tileHeight + y;
			GameWorld.mapLayer.placeCell(sprite, x, y, 0, spriteIds[spriteSlot]);
		}
	}
	
	/**
	 * Needs reset first, since spriteIds is created there.
	 */
	public void addMainSprite() {
		spriteIds[spriteSlot] = GameWorld.mapLayer.addCell(sprite, x, y, 0);	
	}
	
	/**
	 * Claims the first free slot for the shadow; if all nine are taken, nothing is added.
	 */
	public void addShadowSprite() {
		for(int i=0;i<9;i++) {
			if(spriteIds[i] == -1) {
				spriteIds[i] = GameWorld.mapLayer.addCell(shadowSprite, x, y, 0);
				break;
			}
		}
	}
	
	public void refreshMainSprite() {
		GameWorld.mapLayer.placeCell(sprite, x, y, 0, spriteIds[spriteSlot]);
	}
	
	/**
	 * The shadow stays in the old cell, and the main sprite moves to the slot of its new column
	 * x/tileWidth, which must be 0..8 to index spriteIds.
	 */
	public void swapSprites() {
		GameWorld.mapLayer.placeCell(shadowSprite, x, y, 0, spriteIds[spriteSlot]);
		spriteSlot =  this.x/tileWidth;
		GameWorld.mapLayer.placeCell(sprite, x, y, 0, spriteIds[spriteSlot]);
	}
	
	/**
	 * Drops this instance's references only; the static texture and timer remain for the other
	 * enemies.
	 */
	public void dispose() {
		level = null;
		sprite = null;
		shadowSprite = null;
		spriteIds = null;
	}

}

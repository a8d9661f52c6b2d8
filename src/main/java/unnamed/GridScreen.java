/*
 * Builds a five-by-five table of sprite parameters into a screen with one scrollable text panel.
 * Callers fill the table through setRow0, setRow1 and setRows before loading. updatePhase0 turns
 * rows 0 to 2 into a sprite layer. updatePhase2 places the text in the bounds of sprite 1. Once
 * the screen is not transitioning, handleInput shows sprite 2 in its baseValue or currentValue
 * frame and calls changeState(1) on a tap of sprite 2 or on keys 18 or 12.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class GridScreen extends GameScene
{
	
private PointerInput touchInput = PointerInput.getInstance();
private KeyInput keyInput = KeyInput.getInstance();
/**
 * Each row holds the five arguments of one addSprite call, in column order.
 */
private int[][] grid = new int[5][5];
private int lockedSlot;
public boolean locked = false;
/**
 * Set from the third argument of setRows; sprite 2 is pulled back to this frame at the start of
 * every handleInput.
 */
private int baseValue = 0;
/**
 * setRows overwrites this with baseValue, so setCurrentValue only has effect when called after
 * setRows.
 */
private int currentValue = 0;

public GridScreen()
{
	loadingOverlay.setLoadSteps(3);
}

public void setCurrentValue(int value)
{
	currentValue = value;
}

public void setRow0(int tb, int tf, int bb, int bf, int i)
{
	grid[0][0] = tb;
	grid[0][1] = tf;
	grid[0][2] = bb;
	grid[0][3] = bf;
	grid[0][4] = i;
}

public void setRow1(int tb, int tf, int bb, int bf, int i)
{
	grid[1][0] = tb;
	grid[1][1] = tf;
	grid[1][2] = bb;
	grid[1][3] = bf;
	grid[1][4] = i;
}

public void setRows(int tb, int tf, int bb, int bf, int i)
{
	grid[2][0] = tb;
	grid[2][1] = tf;
	grid[2][2] = bb;
	grid[2][3] = bf;
	grid[2][4] = i;
	grid[3][0] = tb;
	grid[3][1] = tf;
	grid[3][2] = bb;
	grid[3][3] = bf;
	grid[3][4] = i;
	grid[4][0] = tb;
	grid[4][1] = tf;
	grid[4][2] = bb;
	grid[4][3] = bf;
	grid[4][4] = i;
	baseValue = bb;
	currentValue = baseValue;
}

public void updatePhase0()
{
	// pendingA counts down to 1, where the layer is built and the counter drops to 0; a call at 0
	// sets it back to 1.
	switch(pendingA)
	{
	case 1:
		spriteSheet = new SpriteLayer();
		spriteSheet.setLevel(20);
		// Only when locked is true does the layer get lockedSlot as background and clipping.
		if (locked)
		{
			spriteSheet.setBackground(this.lockedSlot);
			spriteSheet.setClipped(true);
		}
		spriteSheet.allocate(3);
		spriteSheet.addSprite(grid[0][0], grid[0][1], grid[0][2], grid[0][3], grid[0][4]);
		spriteSheet.addSprite(grid[1][0], grid[1][1], grid[1][2], grid[1][3], grid[1][4]);
		spriteSheet.addSprite(grid[2][0], grid[2][1], grid[2][2], grid[2][3], grid[2][4]);
		addItem(spriteSheet);
		loadingOverlay.advanceLoad();
		pendingA--;
		break;
	case 0:
		pendingA = 1;
		break;
	default:
		pendingA--;
		break;
	}
}

public void paint(Graphics g)
{
	
}

public void updatePhase1()
{
	loadingOverlay.advanceLoad();
}

public void updatePhase2()
{
	switch(pendingC)
	{
	case 1:
		baseText = new TextListView();
		baseText.setCapacity(1);
		baseText.setLevel(25);
		baseText.setVisible(true);
		baseText.setItemPage(0, 0);
		// history now holds x, y, width and height of sprite 1, so the text item fills that box.
		history = spriteSheet.getBoundsArray(1, 0);
		baseText.addItem(LocalizedStrings.get(25), history[0], history[1], history[2], history[3]);
		baseText.loadFrame(grid[0][0], grid[0][1]);
		baseText.setFrame(grid[0][2]);
		baseText.setSelectedIndex(1);
		baseText.setText(LocalizedStrings.get(32) + "\n" + LocalizedStrings.get(33) + "1.0.1" + "\n\n" 
				+ LocalizedStrings.get(45));
		baseText.setScrollable(true);
		addItem(baseText);
		pendingC--;
		loadingOverlay.advanceLoad();
		break;
	case 0:
		pendingC = 1;
		break;
	default:
		pendingC--;
		break;
	}
}

public void handleInput()
{
	// Because the frame is reset here on each call, the pressed frame set below shows only while
	// the pointer stays on sprite 2.
	if (spriteSheet.getFrameIndex(2) != baseValue)
	{
		spriteSheet.setVariant(2, baseValue);
	}
	if (touchInput.released[0])
	{
		// history is reused as a 1x1 rectangle at the release point for the hit test on sprite 2.
		history[0] = touchInput.getCurX(0);
		history[1] = touchInput.getCurY(0);
		history[2] = 1;
		history[3] = 1;
		if (spriteSheet.intersects(2, 0, history))
		{
			baseText.setVisible(false);
			spriteSheet.setVariant(2, currentValue);
			GameEngine.state.changeState((short)1);
		}
	}
	else if (touchInput.pressed[0])
	{
		if (touchInput.contains(spriteSheet.getBoundsArray(2, 0), 0))
		{
			spriteSheet.setVariant(2, currentValue);
		}
		else
		{
			// A vertical drag of at least 50 pixels scrolls one line; start y 300 and current y
			// 240 give 60, so scrollUpLine runs.
			if (touchInput.getCurY(0) < touchInput.getStartY(0) && touchInput.getStartY(0) - touchInput.getCurY(0) >= 50)
			{
				baseText.scrollUpLine();
			}
			else if (touchInput.getCurY(0) > touchInput.getStartY(0) && touchInput.getCurY(0) - touchInput.getStartY(0) >= 50)
			{
				baseText.scrollDownLine();
			}
		}
	}
	else
	{
		if (keyInput.isPressed(17))
		{
			baseText.moveDown();
		}
		else if (keyInput.isPressed(14))
		{
			baseText.moveUp();
		}
		else if (keyInput.isPressed(18))
		{
			// Key 18 leaves without switching sprite 2 to currentValue, unlike a tap or key 12.
			baseText.setVisible(false);
			GameEngine.state.changeState((short)1);
		}
		else if (keyInput.isPressed(12))
		{
			baseText.setVisible(false);
			spriteSheet.setVariant(2, currentValue);
			GameEngine.state.changeState((short)1);
		}
	}
}

public void update()
{
	super.update();
	if (!transitioning)
	{
		handleInput();
	}
}

public void release()
{
	super.release();
	// Nothing may call handleInput after release, since these references are now null.
	touchInput = null;
	keyInput = null;
	grid = null;
}

}

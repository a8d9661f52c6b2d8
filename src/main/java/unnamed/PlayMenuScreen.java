/*
 * Drives a four-entry menu through MenuCursor, with the same sprite layout and input flow as the
 * main menu but no confirmation bar. It also shows a rating label over item 3, worked out from
 * SaveData.tier and SaveData.progress. Type 1 clears musicOn, which skips all load-progress
 * reports. Type 14 maps to mode 1, type 15 to mode 2 and any other type to mode 0. After loading,
 * update sends input to handleInput only while item 4 shows frame 2 or 3. Otherwise it clips the
 * hint text to item 4 and calls activate() on frames 5 or 7.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class PlayMenuScreen extends MenuCursor
{
	
private PointerInput touchInput;
private KeyInput keyInput;
private int[] scratch = new int[3];
private boolean musicOn = true;
private TextListView ratingLabel;

/**
 * The limits divide progress in the rating formulas. tier2Limit serves tier 1, tier3Limit tier 2,
 * tier4Limit tier 3 and tier1Limit the default case.
 */
private final int tier1Limit = 100000;
private final int tier2Limit = 250000;
private final int tier3Limit = 500000;
private final int tier4Limit = 1000000;

short[] menuKeys = {13, 14, 15, 1};
int[] menuTextIds = {46, 47, 50, 17};

public PlayMenuScreen(int type)
{
	touchInput = PointerInput.getInstance();
	keyInput = KeyInput.getInstance();
	int mode = 0;
	// Case 1 falls through to default, so it gets mode 0 and clears musicOn.
	switch(type)
	{
	case 1:
		musicOn = false;
	default:
		mode = 0;
		break;
	case 15:
		mode = 2;
		break;
	case 14:
		mode = 1;
		break;
	}
	setMode(mode);
	if (musicOn)
	{
		loadingOverlay.setLoadSteps(3);
	}
}

protected void updatePhase0() {
	// Counts above 2 decrement; 2 builds the layer; 1 fills the four cursor entries; 0 resets the
	// count to 3.
	switch(pendingA)
	{
	case 2:
		spriteSheet = new SpriteLayer();
		spriteSheet.allocate(8);
		spriteSheet.addSprite(6146, 6144, 0, 120, 200);
		spriteSheet.addSprite(6146, 6144, 1, 120, 400);
		spriteSheet.addSprite(6147, 6145, SaveData.tier, 120, 200);
		spriteSheet.addSprite(24577, 24576, 11, 120, 0);
		history = spriteSheet.getBoundsArray(1, 0);
		spriteSheet.addAnimated(21505, 21504, 1, history[0] + history[2] / 2, history[1] + history[3] / 2);
		history = spriteSheet.getBoundsArray(1, 1);
		spriteSheet.addAnimated(19457, 19456, 2, history[0], history[1]);
		history = spriteSheet.getBoundsArray(1, 2);
		spriteSheet.addAnimated(19457, 19456, 5, history[0], history[1]);
		spriteSheet.setLevel(20);
		addItem(spriteSheet);
		pendingA--;
		break;
	case 1:
		allocate(4);
		setValues(menuKeys);
		setLabelIds(menuTextIds);
		pendingA--;
		if (musicOn) loadingOverlay.advanceLoad();
		break;
	case 0:
		pendingA = 3;
		break;
	default:
		pendingA--;
		break;
	}
}

protected void paint(Graphics g){};

protected void updatePhase1()
{
	if (musicOn) loadingOverlay.advanceLoad();
}

protected void updatePhase2()
{
	// At 2 the rating label is built, at 1 the hint text; 0 resets the count to 3.
	switch(pendingC)
	{
	case 2:
		ratingLabel = new TextListView();
		ratingLabel.setCapacity(1);
		ratingLabel.setItemPage(0, 1);
		history = spriteSheet.getBoundsArray(3, 0);
		// Dividing by a double keeps the fraction and (int) truncates the result. Tier 1 with
		// progress 125000 gives C.E. 750. Tier 2 with 250000 gives C.E. 2250. Tier 3 with 500000
		// gives A.C.E. 5000. Any other tier with 25000 gives B.C.E. 7500.
		switch(SaveData.tier)
		{
		case 1:
			ratingLabel.addItem("C.E. " + (int)(1500 * (SaveData.progress / (double) tier2Limit)), history[0], history[1], history[2], history[3]);
			break;
		case 2:
			ratingLabel.addItem("C.E. " + (int)(1500 + 1500 * (SaveData.progress / (double) tier3Limit)), history[0], history[1], history[2], history[3]);
			break;
		case 3:
			ratingLabel.addItem("A.C.E. " + (int)(10000 * (SaveData.progress / (double) tier4Limit)), history[0], history[1], history[2], history[3]);
			break;
		default:
			ratingLabel.addItem("B.C.E. " + (int)(10000 - 10000 * (SaveData.progress / (double) tier1Limit)), history[0], history[1], history[2], history[3]);
			break;
		}
		ratingLabel.setLevel(22);
		addItem(ratingLabel);
		pendingC--;
		break;
	case 1:
		baseText = new TextListView();
		baseText.setCapacity(1);
		baseText.setLevel(21);
		baseText.setVisible(true);
		baseText.setItemPage(0, 0);
		history = spriteSheet.getBoundsArray(1, 0);
		baseText.addItem(getLabel(), history[0], history[1], history[2], history[3]);
		addItem(baseText);
		pendingC--;
		if (musicOn) loadingOverlay.advanceLoad();
		break;
	case 0:
		pendingC = 3;
		break;
	default:
		pendingC--;
		break;
	}
}

protected void handleInput()
{
	boolean previousInput = false;
	boolean nextInput = false;
	boolean backInput = false;
	// Restores at most one stale frame per call, as in the main menu: item 4 to 2, or a pressed
	// arrow back to its idle frame.
	if (spriteSheet.getFrameIndex(4) != 2)
	{
		spriteSheet.setVariant(4, 2);
	}
	else if (spriteSheet.getFrameIndex(5) == 3)
	{
		spriteSheet.setVariant(5, 2);
		history = spriteSheet.getBoundsArray(1, 1);
		spriteSheet.setOffset(5, history[0], history[1]);
	}
	else if (spriteSheet.getFrameIndex(6) == 6)
	{
		spriteSheet.setVariant(6, 5);
		history = spriteSheet.getBoundsArray(1, 2);
		spriteSheet.setOffset(6, history[0], history[1]);
	}
	if (touchInput.released[0])
	{
		if (touchInput.contains(spriteSheet.getBoundsArray(1, 0), 0))
		{
			backInput = true;
		}
		else if (touchInput.contains(spriteSheet.getBoundsArray(5, 0), 0))
		{
			previousInput = true;
		}
		else if (touchInput.contains(spriteSheet.getBoundsArray(6, 0), 0))
		{
			nextInput = true;
		}
	}
	else if (touchInput.pressed[0])
	{
		if (touchInput.contains(spriteSheet.getBoundsArray(1, 0), 0))
		{
			spriteSheet.setVariant(4, 3);
		}
		else if (touchInput.contains(spriteSheet.getBoundsArray(5, 0), 0))
		{
			spriteSheet.setVariant(5, 3);
			history = spriteSheet.getBoundsArray(1, 1);
			spriteSheet.setOffset(5, history[0], history[1]);
		}
		else if (touchInput.contains(spriteSheet.getBoundsArray(6, 0), 0))
		{
			spriteSheet.setVariant(6, 6);
			history = spriteSheet.getBoundsArray(1, 2);
			spriteSheet.setOffset(6, history[0], history[1]);
		}
	}
	else
	{
		if (keyInput.isPressed(14))
		{
			previousInput = true;
		}
		else if (keyInput.isPressed(17))
		{
			nextInput = true;
		}
		else if (keyInput.isPressed(18))
		{
			backInput = true;
		}
	}
	// Only one flag can be set per call, since each is set in an exclusive branch above.
	if (previousInput)
	{
		spriteSheet.setVariant(5, 1);
		history = spriteSheet.getBoundsArray(1, 1);
		spriteSheet.setOffset(5, history[0], history[1]);
		history = spriteSheet.getBoundsArray(1, 2);
		spriteSheet.setOffset(6, history[0], history[1]);
		this.previous();
		updateHint();
	}
	else if (nextInput)
	{
		spriteSheet.setVariant(6, 4);
		history = spriteSheet.getBoundsArray(1, 2);
		spriteSheet.setOffset(6, history[0], history[1]);
		history = spriteSheet.getBoundsArray(1, 1);
		spriteSheet.setOffset(5, history[0], history[1]);
		this.next();
		updateHint();
	}
	else if (backInput)
	{
		// Frame 6 on item 4 moves update into the clipping branch until a frame of 5 or 7 triggers
		// activate().
		spriteSheet.setVariant(4, 6);
	}
}

public void updateHint()
{
	baseText.setItemText(0, getLabel());
}

public void update()
{
	super.update();
	if (!transitioning)
	{
		// Frames 2 and 3 of item 4 are the only ones that let handleInput run.
		if (spriteSheet.getFrameIndex(4) > 1 && spriteSheet.getFrameIndex(4) < 4)
		{
			baseText.resetClip();
			handleInput();
		}
		else
		{
			history = spriteSheet.getBoundsArray(4, 0);
			baseText.setClip(history[0], history[1], history[2], history[3]);
			if (spriteSheet.getFrameIndex(4) == 5 || spriteSheet.getFrameIndex(4) == 7)
			{
				activate();
			}
		}
	}
}

public void release()
{
	super.release();
	touchInput = null;
	keyInput = null;
}

}

/*
 * Drives a five-entry menu through MenuCursor. Its sprite layer holds a background, a tier sprite,
 * a centered button at item 4 and previous and next arrows at items 5 and 6. A two-option
 * confirmation bar sits above it. Loading is spread over the pendingA and pendingC countdowns.
 * When selected is 4, the bar takes input. Otherwise the cursor takes input only while item 4
 * shows frame 2 or 3. In other frames the hint text is clipped to item 4, and frames 5 or 7
 * reactivate the cursor. In the bar, option 0 sets pending state 3 and option 1 closes the bar and
 * restores the frames.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class MainMenuScreen extends MenuCursor 
{

private PointerInput touchInput;
private KeyInput keyInput;
private int[] scratch = new int[3];
private OptionMenu choiceBar;
private TextListView resultPanel;
/**
 * False only for type 12; it then skips setLoadSteps and every advanceLoad call.
 */
private boolean musicOn = true;

/**
 * menuKeys and menuTextIds are parallel, five entries each, matching allocate(5) in updatePhase0.
 */
short[] menuKeys = {12, 2, 3, 4, 5};
int[] menuTextIds = {29, 24, 26, 25, 40};

public MainMenuScreen(int type)
{
	touchInput = PointerInput.getInstance();
	keyInput = KeyInput.getInstance();
	int mode = 0;
	// Type 2, 3 and 4 map to modes 1, 2 and 3; case 12 falls through to default, so it gets mode 0
	// and also clears musicOn.
	switch(type)
	{
	case 2:
		mode = 1;
		break;
	case 3:
		mode = 2;
		break;
	case 4:
		mode = 3;
		break;
	case 12:
		musicOn = false;
	default:
		mode = 0;
		break;
	}
	setMode(mode);
	if (musicOn)
	{
		loadingOverlay.setLoadSteps(3);
	}
}

protected void updatePhase0()
{
	// Counts above 2 just decrement; 2 builds the layer and the bar; 1 fills the cursor entries; 0
	// resets the count to 3.
	switch(pendingA)
	{
	case 2:
		spriteSheet = new SpriteLayer();
		spriteSheet.allocate(8);
		spriteSheet.addSprite(6146, 6144, 0, 120, 200);
		spriteSheet.addSprite(6146, 6144, 1, 120, 400);
		// Item 2 uses SaveData.tier as its frame.
		spriteSheet.addSprite(6147, 6145, SaveData.tier, 120, 200);
		spriteSheet.addSprite(6146, 6144, 4, 120, 0);
		history = spriteSheet.getBoundsArray(1, 0);
		// Item 4 is centered on item 1's first rectangle, and the two arrows sit at the top-left
		// corners of item 1's rectangles 1 and 2.
		spriteSheet.addAnimated(21505, 21504, 1, history[0] + history[2] / 2, history[1] + history[3] / 2);
		history = spriteSheet.getBoundsArray(1, 1);
		spriteSheet.addAnimated(19457, 19456, 2, history[0], history[1]);
		history = spriteSheet.getBoundsArray(1, 2);
		spriteSheet.addAnimated(19457, 19456, 5, history[0], history[1]);
		history = spriteSheet.getBoundsArray(3, 0);
		spriteSheet.addSprite(26625, 26624, 1, history[0] + history[2] / 2, history[1] + history[3] / 2);
		spriteSheet.setLevel(20);
		addItem(spriteSheet);
		// The bar starts disabled; update activates it once selected is 4.
		choiceBar = new OptionMenu(true, false, 2);
		choiceBar.allocate(60);
		choiceBar.setLevel(55);
		choiceBar.setClipped(false);
		choiceBar.setEnabled(false);
		choiceBar.setMode(0);
		addItem(choiceBar);
		pendingA--;
		break;
	case 1:
		allocate(5);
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

protected void paint(Graphics g)
{
	
}

protected void updatePhase1()
{
	int[][] frames = {{23553, 23552, 12, 11, 13}, 
			{23553, 23552, 15, 14, 16}};
	// The two options carry no names, and both enabled flags start false.
	String[] names = {"", ""};
	boolean[] enabled = new boolean[2];
	choiceBar.createBackground(24577, 24576, 4, LocalizedStrings.get(40) + "?", "");
	choiceBar.addItems(frames, names, enabled);
	if (musicOn) loadingOverlay.advanceLoad();
}

protected void updatePhase2()
{
	switch(pendingC)
	{
	case 1:
			baseText = new TextListView();
			baseText.setCapacity(1);
			baseText.setLevel(21);
			baseText.setVisible(true);
			baseText.setItemPage(0, 0);
			history = spriteSheet.getBoundsArray(1, 0);
			// The hint text fills item 1's bounds and shows the current cursor label.
			baseText.addItem(getLabel(), history[0], history[1], history[2], history[3]);
			addItem(baseText);
			resultPanel = new TextListView();
			// resultPanel is attached to the bar and also added to the screen.
			choiceBar.attachTextView(resultPanel);
			addItem(resultPanel);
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

public void updateHint()
{
	baseText.setItemText(0, getLabel());
}

protected void handleInput()
{
	boolean previousInput = false;
	boolean nextInput = false;
	boolean backInput = false;
	// Only one stale frame is restored per call: item 4 to frame 2, or else a pressed arrow (frame
	// 3 or 6) back to 2 or 5 with its offset applied again.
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
	// A release is checked first; a press only shows pressed frames; keys are read only when the
	// pointer is neither released nor pressed.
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
	// Back only switches item 4 to frame 6; in the next update that frame sends control to the
	// clipping branch instead of handleInput.
	if (backInput)
	{
		spriteSheet.setVariant(4, 6);
	}
	else if (previousInput)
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
}

protected void handleChoices()
{
	// While the pointer is down, the option under it is highlighted and the other is cleared.
	if (touchInput.pressed[0])
	{
		if (touchInput.contains(choiceBar.getItemRect(0), 0))
		{
			choiceBar.setItemSelected(0);
		}
		else
		{
			choiceBar.setItemNoSelect(0);
		}
		if (touchInput.contains(choiceBar.getItemRect(1), 0))
		{
			choiceBar.setItemSelected(1);
		}
		else
		{
			choiceBar.setItemNoSelect(1);
		}
	}
	if (touchInput.released[0])
	{
		// Confirming option 0 clears its highlight and sets pending state 3; return skips the key
		// checks below.
		if (touchInput.contains(choiceBar.getItemRect(0), 0))
		{
			choiceBar.setItemNoSelect(0);
			GameEngine.canvas.setPendingState(3);
			return;
		}
		if (touchInput.contains(choiceBar.getItemRect(1), 0))
		{
			choiceBar.setItemNoSelect(1);
			choiceBar.deactivate();
			selected = -1;
			spriteSheet.setVariant(4, 1);
			spriteSheet.setVariant(5, 1);
			history = spriteSheet.getBoundsArray(1, 1);
			spriteSheet.setOffset(5, history[0], history[1]);
			spriteSheet.setVariant(6, 4);
			history = spriteSheet.getBoundsArray(1, 2);
			spriteSheet.setOffset(6, history[0], history[1]);
			return;
		}
	}
	if (keyInput.isPressed(15))
	{
		choiceBar.setItemSelected(0);
		choiceBar.setItemNoSelect(1);
	}
	else if (keyInput.isPressed(16))
	{
		choiceBar.setItemSelected(1);
		choiceBar.setItemNoSelect(0);
	}
	else if (keyInput.isPressed(18))
	{
			// Key 18 acts only on a highlighted option; with neither highlighted it does nothing.
			if (choiceBar.isItemSelected(0))
			{
				choiceBar.setItemNoSelect(0);
				GameEngine.canvas.setPendingState(3);
			}
			else if (choiceBar.isItemSelected(1))
			{
				choiceBar.setItemNoSelect(1);
				choiceBar.deactivate();
				selected = -1;
				spriteSheet.setVariant(4, 1);
				spriteSheet.setVariant(5, 1);
				history = spriteSheet.getBoundsArray(1, 1);
				spriteSheet.setOffset(5, history[0], history[1]);
				spriteSheet.setVariant(6, 4);
				history = spriteSheet.getBoundsArray(1, 2);
				spriteSheet.setOffset(6, history[0], history[1]);
			}
	}
}
	
public void update()
{
	super.update();
	if (!transitioning)
	{
		switch(selected)
		{
		case 4:
			if (!choiceBar.isEnabled())
			{
				choiceBar.activate();
			}
			handleChoices();
			break;
		default:
			// Frames 2 and 3 of item 4 are the only ones that allow menu input.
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
					// Both arrows are set to frame 0 before activate() runs.
					spriteSheet.setVariant(5, 0);
					spriteSheet.setVariant(6, 0);
					activate();
				}
			}
			break;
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

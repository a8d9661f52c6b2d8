/*
 * Implements a help screen of seven topics on top of ListMenu, loaded in three steps. updatePhase1
 * sets up the lists and a sprite layer with previous and next arrows. updatePhase2 adds a hidden
 * six-line text view lined up with the rows of sprite 2. Keys 15 and 16, or taps on prevBounds and
 * nextBounds, move selectedIndex with wraparound and redraw both lists, the arrows and the text.
 * Key 12 or a tap on cursorBounds sets the panel variant and calls changeState(1). refreshText
 * fills and shows the text only for topics 4, 5 and 6.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class HelpScreen extends ListMenu
{

private String[] labels = {LocalizedStrings.get(58), LocalizedStrings.get(59), LocalizedStrings.get(60), 
		LocalizedStrings.get(61), LocalizedStrings.get(62), LocalizedStrings.get(63), LocalizedStrings.get(64)}; //Label set on selection

public HelpScreen()
{
	loadingOverlay.setLoadSteps(3);
}

public void paint(Graphics g)
{
	super.paint(g);
}

public void updatePhase0()
{
	super.updatePhase0();
	loadingOverlay.advanceLoad();
}

public void updatePhase1()
{
	super.updatePhase1();
	layoutPrimary(5121, 5120);
	setItems(25602, 25600, 1, labels);
	setSecondaryRange(25603, 25601, 1, 7);
	setPanel(20481, 20480, 1, 2, false);
	spriteSheet = new SpriteLayer();
	spriteSheet.allocate(3);
	spriteSheet.setLevel(5);
	// Each arrow is centered on its bounds as x + width/2, y + height/2; bounds {10, 380, 40, 40}
	// give (30, 400).
	spriteSheet.addAnimated(19457, 19456, 15, prevBounds[0] + prevBounds[2] / 2, prevBounds[1] + prevBounds[3] / 2);
	spriteSheet.addAnimated(19457, 19456, 18, nextBounds[0] + nextBounds[2] / 2, nextBounds[1] + nextBounds[3] / 2);
	spriteSheet.addSprite(25602, 25600, 37, 120, 200);
	addItem(spriteSheet);
	loadingOverlay.advanceLoad();
}

public void updatePhase2()
{
	baseText = new TextListView();
	baseText.setCapacity(6);
	// Each of the six items takes x, y and height from one rectangle of sprite 2 (indices 0 to 5)
	// and is given width 0.
	history = spriteSheet.getBoundsArray(2, 0);
	baseText.addItem("", history[0], history[1], 0, history[3]);
	history = spriteSheet.getBoundsArray(2, 1);
	baseText.addItem("", history[0], history[1], 0, history[3]);
	history = spriteSheet.getBoundsArray(2, 2);
	baseText.addItem("", history[0], history[1], 0, history[3]);
	history = spriteSheet.getBoundsArray(2, 3);
	baseText.addItem("", history[0], history[1], 0, history[3]);
	history = spriteSheet.getBoundsArray(2, 4);
	baseText.addItem("", history[0], history[1], 0, history[3]);
	history = spriteSheet.getBoundsArray(2, 5);
	baseText.addItem("", history[0], history[1], 0, history[3]);
	baseText.setItemPage(0, 1);
	baseText.setItemPage(1, 1);
	baseText.setItemPage(2, 1);
	baseText.setItemPage(3, 1);
	baseText.setItemPage(4, 1);
	baseText.setItemPage(5, 1);
	// The view starts hidden; refreshText shows it only for the topics that have extra lines.
	baseText.setVisible(false);
	baseText.setLevel(51);
	addItem(baseText);
	// itemText is used only after this super call.
	super.updatePhase2();
	itemText.setItemPage(0, 1);
	loadingOverlay.advanceLoad();
}

public void update()
{
	// Input is read on every update; no transitioning check is made here.
	super.update();
	handleKeys();
	handlePointer();
}

protected void handleKeys()
{
	if (keys.isPressed(15))
	{
		// Stepping back from 0 wraps to itemCount - 1, for example 6 with seven topics.
		if (--selectedIndex < 0) selectedIndex = itemCount - 1;
		primaryList.setVariant(primaryRow, primaryBase + selectedIndex);
		secondaryList.setVariant(secondaryRow, secondaryBase + selectedIndex);
		// After a step the arrow gets frame 14 (previous) or 17 (next), and its offset is applied
		// again to keep it centered.
		spriteSheet.setVariant(0, 14);
		spriteSheet.setOffset(0, prevBounds[0] + prevBounds[2] / 2, prevBounds[1] + prevBounds[3] / 2);
		refreshText();
	}
	else if (keys.isPressed(16))
	{
		// Stepping past the last index wraps to 0.
		if (++selectedIndex >= itemCount) selectedIndex = 0;
		primaryList.setVariant(primaryRow, primaryBase + selectedIndex);
		secondaryList.setVariant(secondaryRow, secondaryBase + selectedIndex);
		spriteSheet.setVariant(1, 17);
		spriteSheet.setOffset(1, nextBounds[0] + nextBounds[2] / 2, nextBounds[1] + nextBounds[3] / 2);
		refreshText();
	}
	else if (keys.isPressed(12))
	{
		// secondaryList is set to panelSelect in panelRow before the state change.
		secondaryList.setVariant(panelRow, panelSelect);
		GameEngine.state.changeState((short)1);
	}
}

protected void handlePointer()
{
	//Bounds:
	//x[0], y[0], width[2], height[3]
	if (pointer.released[0])
	{
		// A release acts only inside prevBounds, nextBounds or cursorBounds, checked in that
		// order.
		if (pointer.contains(prevBounds, 0))
		{
			if (--selectedIndex < 0) selectedIndex = itemCount - 1;
			primaryList.setVariant(primaryRow, primaryBase + selectedIndex);
			secondaryList.setVariant(secondaryRow, secondaryBase + selectedIndex);
			spriteSheet.setVariant(0, 14);
			spriteSheet.setOffset(0, prevBounds[0] + prevBounds[2] / 2, prevBounds[1] + prevBounds[3] / 2);
			refreshText();
		}
		else if (pointer.contains(nextBounds, 0))
		{
			if (++selectedIndex >= itemCount) selectedIndex = 0;
			primaryList.setVariant(primaryRow, primaryBase + selectedIndex);
			secondaryList.setVariant(secondaryRow, secondaryBase + selectedIndex);
			spriteSheet.setVariant(1, 17);
			spriteSheet.setOffset(1, nextBounds[0] + nextBounds[2] / 2, nextBounds[1] + nextBounds[3] / 2);
			refreshText();
		}
		else if (pointer.contains(cursorBounds, 0))
		{
			secondaryList.setVariant(panelRow, panelSelect);
			GameEngine.state.changeState((short)1);
		}
	}
	else if (pointer.pressed[0])
	{
		// While held, the arrow under the pointer shows its pressed frame: 16 for previous, 19 for
		// next.
		if (pointer.contains(prevBounds, 0))
		{
			spriteSheet.setVariant(0, 16);
			spriteSheet.setOffset(0, prevBounds[0] + prevBounds[2] / 2, prevBounds[1] + prevBounds[3] / 2);
		}
		else if (pointer.contains(nextBounds, 0))
		{
			spriteSheet.setVariant(1, 19);
			spriteSheet.setOffset(1, nextBounds[0] + nextBounds[2] / 2, nextBounds[1] + nextBounds[3] / 2);
		}
		else
		{
			// Off both arrows, each one is set back to its idle frame (15 or 18) only when it
			// shows a different frame.
			if (spriteSheet.getFrameIndex(0) != 15)
			{
				spriteSheet.setVariant(0, 15);
				spriteSheet.setOffset(0, prevBounds[0] + prevBounds[2] / 2, prevBounds[1] + prevBounds[3] / 2);
			}
			if (spriteSheet.getFrameIndex(1) != 18)
			{
				spriteSheet.setVariant(1, 18);
				spriteSheet.setOffset(1, nextBounds[0] + nextBounds[2] / 2, nextBounds[1] + nextBounds[3] / 2);
			}
		}
	}
}

public void refreshText()
{
	super.refreshText();
	// Topics 4, 5 and 6 each fill all six lines from six consecutive string ids: 65 to 70, 71 to
	// 76 and 77 to 82.
	if (selectedIndex == 4)
	{
		baseText.setItemText(0, LocalizedStrings.get(65));
		baseText.setItemText(1, LocalizedStrings.get(66));
		baseText.setItemText(2, LocalizedStrings.get(67));
		baseText.setItemText(3, LocalizedStrings.get(68));
		baseText.setItemText(4, LocalizedStrings.get(69));
		baseText.setItemText(5, LocalizedStrings.get(70));
		baseText.setVisible(true);
	}
	else if (selectedIndex == 5)
	{
		baseText.setItemText(0, LocalizedStrings.get(71));
		baseText.setItemText(1, LocalizedStrings.get(72));
		baseText.setItemText(2, LocalizedStrings.get(73));
		baseText.setItemText(3, LocalizedStrings.get(74));
		baseText.setItemText(4, LocalizedStrings.get(75));
		baseText.setItemText(5, LocalizedStrings.get(76));
		baseText.setVisible(true);
	}
	else if (selectedIndex == 6)
	{
		baseText.setItemText(0, LocalizedStrings.get(77));
		baseText.setItemText(1, LocalizedStrings.get(78));
		baseText.setItemText(2, LocalizedStrings.get(79));
		baseText.setItemText(3, LocalizedStrings.get(80));
		baseText.setItemText(4, LocalizedStrings.get(81));
		baseText.setItemText(5, LocalizedStrings.get(82));
		baseText.setVisible(true);
	}
	else
	{
		// Every other topic hides the six-line view.
		baseText.setVisible(false);
	}
}

}

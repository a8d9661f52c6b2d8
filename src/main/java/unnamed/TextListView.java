/*
 * Draws a frame sprite holding a wrapped, scrollable text box, plus a fixed-capacity set of
 * positioned text labels, all shifted by a shared scroll offset. The expected order is loadFrame,
 * then setFrame to size the box from the frame's collision boxes, then setText to lay out the text
 * and set the pointer's drag range; setCapacity must come before addItem. Each update reads
 * pointer regions into selection and focusIndex, and move calls either scroll the text or page
 * topLine. stop hands four edge rectangles to the pointer and releases the sprite sheets.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class TextListView extends Element {
	private boolean ready;
	protected PointerInput pointer;
	protected boolean textActive = false;
	protected boolean focused = false;
	/**
	 * setFrame fixes baseX and baseY, the frame's top-left, at 120,200. cursorWidth and
	 * cursorHeight are the frame size, and also the size of the plain box painted when no frame
	 * image is set.
	 */
	protected int  baseX, baseY, cursorWidth, cursorHeight;
	protected int textX, textY, boxWidth, boxHeight;
	protected TextLayout textLayout;
	protected int selectedIndex;
	/**
	 * lineCount is the number of laid-out lines, visibleLines is how many fit in boxHeight, and
	 * scrollPos is the first line shown; scrollDownLine keeps scrollPos at most lineCount minus
	 * visibleLines.
	 */
	private int lineCount, visibleLines, scrollPos;
	protected int savedX, savedY;
	private int frameHandle;
	private int frameSlot;
	protected SpriteSetFrame frameImage;
	protected boolean pausedFlag = false;
	protected boolean lockedFlag = false;
	protected boolean scrollable = false;
	/**
	 * Rectangle of the text box, written by setBounds; the header, footer, left and right bound
	 * getters place their rectangles relative to it.
	 */
	protected int clipX = 0;
	protected int clipY = 0;
	protected int clipWidth = 240;
	protected int clipHeight = 400;
	protected int originX = 0;
	protected int originY = 0;
	protected int maxLines;
	protected int bgHandle;
	protected int bgSlot;
	protected SpriteSetFrame bgImage;
	protected int leftPad;
	protected int[] lineHeights;
	protected int topLine;
	protected int rightPad;
	protected int lineSpacing;
	protected int moveStep;
	protected int pageSize;
	protected int selection;
	protected int focusIndex = -1;
	protected int fillColor;
	protected int lineColor;
	protected TextResources textResources;
	private int capacity = 0;
	private int count = 0;
	private int[] widths;
	private int[] heights;
	
	private int[][] positions;
	private String[] labels;
	private int[] pageIndices;
	private boolean[] centered;		// set for values: right-aligned in the item's box; others are centered in it when it has a width
	/**
	 * Separate clip for the item labels, applied to each label in paint; setClip changes it and
	 * resetClip restores the 240 by 400 default.
	 */
	private int clipLeft = 0;
	private int clipTop = 0;
	private int clipW = 240;
	private int clipH = 400;
	/**
	 * Two-element x,y offset subtracted from every coordinate this class draws; clearScroll
	 * allocates it on first use and zeroes it.
	 */
	protected int[] scrollOffset;
	

	public TextListView() {
		pointer = PointerInput.getInstance();
		ready = true;
		leftPad = 0;
		
		selectedIndex = 0;
		if (textResources == null) {
			textResources = TextResources.getInstance();
		}
		
		fillColor = 0x000000;
		lineColor = 0x000000;
		clearScroll();
	}

	public void clearScroll() {
		if (scrollOffset == null) {
			scrollOffset = new int[2];
		}
		for (int i = 0; i < 2 ; i++) {
			scrollOffset[i] = 0;
		}
	}
	
	/**
	 * Must run before any addItem: it allocates every per-item array at the new size, drops
	 * existing items, and sets widths, heights, font indexes and alignment flags to zero and
	 * false.
	 */
	public void setCapacity(int newCapacity) {
		capacity = newCapacity;
		positions = new int[capacity][2];
		labels = new String[capacity];
		widths = new int[capacity];
		heights = new int[capacity];
		pageIndices = new int[capacity];
		centered = new boolean[capacity];
		for (int i = 0; i < capacity;  i ++)  {
			widths[i] = 0;
			heights[i] = 0;
			pageIndices[i] = 0;
			centered[i] = false;
		}
		count = 0;
	}
	
	/**
	 * Appends at index count and is silently ignored once count reaches capacity. The wider
	 * overloads write width and height into the same slot before delegating here, and this call is
	 * what advances count.
	 */
	public void addItem(int textID,int x,int y) {
		if (count < capacity) {
			labels[count] = textResources.strings.getString(textID);
			positions[count][0] = x;
			positions[count][1] = y;
			count++;
		}
	}
	
	public void addItem(String array,int x,int y) {
		if (count < capacity) {
			labels[count] = array;
			positions[count][0] = x;
			positions[count][1] = y;
			count++;
		}
	}
	
	public void addItem(int textID,int x,int y,int width) {
		if (count < capacity) {
			widths[count] = width;
			addItem(textID,x,y);
		}	
	}
	
	public void addItem(String array,int x,int y,int width) {
		if (count < capacity) {
			widths[count] = width;
			addItem(array,x,y);
		}	
	}
	
	public void addItem(int textID,int x,int y,int width,int height) {
		if (count < capacity) {
			heights[count] = height;
			addItem(textID,x,y,width);
		}	
	}
	
	public void addItem(String array,int x,int y,int width,int height) {
		if (count < capacity) {
			heights[count] = height;
			addItem(array,x,y,width);
		}	
	}
	
	/**
	 * paint uses the page value as the font index it selects before drawing this item; item is not
	 * range-checked here.
	 */
	public void setItemPage(int item,int page) {		
		pageIndices[item] = page;
	}
	
	public void setItemText(int item,String string) {
		if (item < capacity) {
			labels[item] = string;
		}	
	}
	
	/**
	 * Resets the width to zero, so the overloads that take a width must set it after this call, as
	 * they do.
	 */
	public void setItemText(int item,String string,int x,int y) {
		setItemText(item,string);
		if (item < capacity) {
			positions[item][0] = x;
			positions[item][1] = y;
			widths[item] = 0;
		}	
	}
	
	public void setItemText(int item,String string,int x,int y,int width) {
		setItemText(item,string,x,y);
		if (item < capacity) {
			widths[item] = width;
		}	
	}
	
	public void setItemText(int item,String string,int x,int y,int width,int height) {
		setItemText(item,string,x,y,width);
		if (item < capacity) {
			heights[item] = height;
		}	
	}
	
	public void setItemCentered(int item,boolean f) {
		if (item < capacity) {
			centered[item] = f;
		}	
	}
	
	/**
	 * The previous sheet is released only when a frame image was taken from it. The method then
	 * records the image and sheet ids chosen by SpriteBank.select. setFrame needs this to have run
	 * so that frameSlot names a loaded sheet.
	 */
	public void loadFrame(int anim,int slot) {
		if (frameImage != null) {
			frameImage = null;
			SpriteBank.release(frameHandle, frameSlot);
			frameHandle = -1;
			frameSlot = -1;
		}
		SpriteBank.select(anim,slot);
		frameHandle = SpriteBank.getImageId();
		frameSlot = SpriteBank.getSheetId();
		
	}
	
	/**
	 * Collision box 1 of the frame, offset from the fixed base 120,200, becomes the text box and
	 * the bounds rectangle; box offsets 10,20 with size 100,50 give textX 130 and textY 220. With
	 * capacity 1, item 0 takes box 0. With capacity 2, item 0 takes box 0 and item 1 takes box 1.
	 * Other capacities keep their positions.
	 */
	public void setFrame(int frame) {
		frameImage = SpriteBank.sheets[frameSlot].getFrame(frame);
		int[] hit = new int[5];
		
		frameImage.collideWithInts(0,hit,1);
		cursorWidth = frameImage.getWidth(0);
		cursorHeight = frameImage.getHeight(0);
		
		baseX = 120;
		baseY = 200;
		
		textActive = true;
		textX = hit[0]+baseX;
		textY = hit[1]+baseY;
		boxWidth = hit[2];
		boxHeight = hit[3];
		setBounds(textX, textY, boxWidth, boxHeight);

		if (capacity == 1) {
			frameImage.collideWithInts(0,hit,0);
			positions[0][0] = baseX+hit[0];
			positions[0][1] = baseY+hit[1];
			widths[0] = hit[2];
			heights[0] = hit[3];
		}
		else if (capacity == 2) {
			frameImage.collideWithInts(0,hit,0);
			positions[0][0] = baseX+hit[0];
			positions[0][1] = baseY+hit[1];
			widths[0] = hit[2];
			heights[0] = hit[3];
			
			frameImage.collideWithInts(0,hit,1);
			positions[1][0] = baseX+hit[0];
			positions[1][1] = baseY+hit[1];
			widths[1] = hit[2];
			heights[1] = hit[3];
		}
	}
	
	

	public void setSelectedIndex(int s) {
		selectedIndex = s;
	}

	/**
	 * Needs setFrame first for boxWidth and boxHeight. Text wraps at boxWidth minus 5, which
	 * leaves room for the 5 px scrollbar that paint draws at the box's right edge.
	 */
	public void setText(String string) {
		savedX = textX;
		savedY = textY;
		scrollPos = 0;
		textResources.selectFont(selectedIndex);
		textLayout = new TextLayout(canvas);
		textLayout.layout(textResources.font, string, (boxWidth - 5));
		lineCount = textLayout.getLineCount();
		// visibleLines is the smaller of lineCount and the number of whole lines that fit. For
		// boxHeight 100 and line height 20, 8 lines give 5 visible and 3 lines give 3.
		visibleLines = (textLayout.getLineCount() >= (boxHeight / textLayout
				.getLineHeight())) ? (boxHeight / textLayout.getLineHeight())
				: lineCount;
		pointer.resetScrollX();
		pointer.resetScrollY();
		pointer.setScrollY(0);
		// The pointer's vertical range runs from the text top down to minus the overflow height.
		// With 3 hidden lines, line height 20 and lineSpacing 2 it is -(3 * 22) = -66, and it is 0
		// when all lines fit.
		int y = savedY;
		int h = ((lineCount > visibleLines) ? (((lineCount - visibleLines) * (lineSpacing + textLayout
				.getLineHeight())) * -1)
				: 0);

		pointer.setBounds(0, y, 0, h);
	}

	public void drawText(Graphics g) {
		textResources.selectFont(selectedIndex);
		
		if (textLayout != null) {
			// When scrollable, the text moves up by scrollPos times the font height; otherwise it
			// stays at the box top.
			if (scrollable) {
				textLayout
						.draw(g, textX - scrollOffset[0],
								textY
										- (scrollPos * textResources.font
												.getHeight())
								- scrollOffset[1],
										Graphics.LEFT);
			} else {
				textLayout.draw(g, textX - scrollOffset[0], textY - scrollOffset[1],
						Graphics.LEFT);
			}
		}
	}

	public void setBounds(int x, int y, int width, int height) {
		clipX = x;
		clipY = y;
		clipWidth = width;
		clipHeight = height;
	}

	public void setScrollable(boolean f) {
		scrollable = f;
	}

	/**
	 * Takes collision box 5 of bgImage, shifts it right by clipX plus rightPad, and lifts it by
	 * its own height so it sits just above the box top. Without bgImage it returns five zeros.
	 */
	public int[] getHeaderBounds() {
		int[] temp = new int[5];
		if (bgImage != null) {
			bgImage.collideWithInts(0, temp, 5);
			temp[0] = temp[0] + clipX + rightPad;
			temp[1] = temp[1] + clipY - temp[3];
		}

		return temp;
	}

	/**
	 * Same box 5 as the header, but placed at clipY plus clipHeight, just under the text box.
	 */
	public int[] getFooterBounds() {
		int[] temp = new int[5];
		if (bgImage != null) {
			bgImage.collideWithInts(0, temp, 5);
			temp[0] = temp[0] + clipX + rightPad;
			temp[1] = temp[1] + clipY + clipHeight;
		}
		return temp;
	}

	/**
	 * Boxes 3 and 4 serve the left and right rectangles, both aligned to the box top clipY.
	 */
	public int[] getLeftBounds() {
		int[] temp = new int[5];
		if (bgImage != null) {
			bgImage.collideWithInts(0, temp, 3);
			temp[0] = temp[0] + clipX + rightPad;
			temp[1] = temp[1] + clipY;
		}
		return temp;
	}

	public int[] getRightBounds() {
		int[] temp = new int[5];
		if (bgImage != null) {
			bgImage.collideWithInts(0, temp, 4);
			temp[0] = temp[0] + clipX + rightPad;
			temp[1] = temp[1] + clipY;
		}
		return temp;
	}

	public void refreshCursor() {
		updateSelection();
		updateFocus();
	}

	/**
	 * selection becomes the pressed result for pointer region 0 when it indexes lineHeights.
	 * Otherwise it is -1, which includes the case where lineHeights is unset.
	 */
	public void updateSelection() {

		if (lineHeights != null) {
			int result = pointer.findPressedRegion(0);
			if (result >= 0 && result < lineHeights.length) {
				selection = result;

			} else {
				selection = -1;

			}
		} else {
			selection = -1;
		}
	}

	public void updateFocus() {
		focusIndex = pointer.findReleasedRegion(0);

	}

	/**
	 * With pausedFlag or lockedFlag set, movement pages the list through selectPrevious. Otherwise
	 * it scrolls the text one line when a text box or layout exists. Nothing happens while the
	 * view is hidden.
	 */
	public void moveUp() {
		if (!visible) {
			return;
		}
		moveStep = 0;
		if (pausedFlag || lockedFlag) {
			selectPrevious();
		} else {
			if (textActive || textLayout != null) {
				scrollUpLine();
			}
		}
	}

	public void moveDown() {
		if (!visible) {
			return;
		} 
		moveStep = 0;
		if (pausedFlag || lockedFlag) {
			selectNext();
		} else {
			if (textActive || textLayout != null) {
				scrollDownLine();
			}
		}
	}

	public void scrollUpLine() {
		if (!visible) {
			return;
		}
		if (scrollPos > 0) {
			scrollPos--;
		}
	}

	public void scrollDownLine() {
		if (!visible) {
			return;

		}
		// Example: with 8 lines and 5 visible, scrollPos can reach 3; there 3 + 5 + 1 = 9 exceeds
		// 8, so it stops.
		if (scrollPos + visibleLines + 1 <= lineCount) {
			scrollPos++;
		}
	}

	public void selectNext() {
		if (!visible) {
			return;
		}
		// only a local copy of the selection is advanced
		int current = selection;
		current++;
		// topLine advances only while a full page still fits below it, so it stops at maxLines
		// minus pageSize.
		if (topLine + pageSize < maxLines) {
			topLine++;
		}
	}

	public void selectPrevious() {
		if (!visible) {
			return;
		}
		// only a local copy of the selection is moved back
		int current = selection;
		current--;
		topLine--;
		if (topLine < 0) {
			topLine = 0;
		}
	}

	public void update() {
		refreshCursor();

	}

	public void start() {
	}

	/**
	 * Draws the frame, or a filled, outlined box of the frame size when no image is set, then the
	 * text clipped to the box, then the labels. The layout-only branch draws the text without any
	 * frame.
	 */
	public void paint(Graphics g) {
		if (textActive) {
			if (frameImage == null) {
				g.setColor(fillColor);
				g.fillRect(baseX-scrollOffset[0], baseY-scrollOffset[1], cursorWidth, cursorHeight);
				g.setColor(lineColor);
				BaseGameCanvas.drawRectOutline(g, baseX-scrollOffset[0], baseY-scrollOffset[1], cursorWidth, cursorHeight);
			} else {
				frameImage.paintAt(g, baseX-scrollOffset[0], baseY-scrollOffset[1], 0);
			}
			clipTo(g,textX-scrollOffset[0],textY-scrollOffset[1],boxWidth,boxHeight);
			drawText(g);
			paintOverlay(g);
			if (scrollable && lineCount > visibleLines) {
				g.setColor(fillColor);
				// The scrollbar gives each line boxHeight / lineCount pixels. With 100 and 8 that
				// is 12, making a 96 px track; at scrollPos 2 with 5 visible, the thumb runs from
				// 24 to 84. lineCount is above zero here because it exceeds visibleLines.
				int h = boxHeight/lineCount;
				BaseGameCanvas.drawRectOutline(g, textX+boxWidth-5-scrollOffset[0], textY-scrollOffset[1], 5, h*lineCount);
				g.fillRect(textX+boxWidth-5-scrollOffset[0],  textY+h*scrollPos-scrollOffset[1], 5, h*visibleLines);			}

		} else if (textLayout != null) {
			clipTo(g,textX-scrollOffset[0],textY-scrollOffset[1],boxWidth,boxHeight);

			drawText(g);
			paintOverlay(g);
			if (scrollable && lineCount > visibleLines) {
				g.setColor(fillColor);
				int h = boxHeight/lineCount;
				BaseGameCanvas.drawRectOutline(g, textX+boxWidth-5-scrollOffset[0], textY-scrollOffset[1], 5, h*lineCount);
				g.fillRect(textX+boxWidth-5-scrollOffset[0],  textY+h*scrollPos-scrollOffset[1], 5, h*visibleLines);
			}
		}
		
		// Each label selects its page font and sets the label clip before it is drawn.
		for(int i = 0; i< count; i++) {		
			textResources.selectFont(pageIndices[i]);
			g.setClip(clipLeft,clipTop,clipW,clipH);
			// Flagged items are anchored by their right edge at x + width, or at x when width is
			// 0. A positive height centers them vertically: height 30 with font height 14 draws at
			// y + 8.
			if (centered[i]) {
				if (heights[i] > 0) {
					if (widths[i] > 0) {
						textResources.font.drawText(g,labels[i],positions[i][0]+widths[i]-scrollOffset[0],positions[i][1]+(heights[i]-textResources.font.getHeight())/2-scrollOffset[1],Graphics.RIGHT | Graphics.TOP);
					} else {
						textResources.font.drawText(g,labels[i],positions[i][0]-scrollOffset[0],positions[i][1]+(heights[i]-textResources.font.getHeight())/2-scrollOffset[1],Graphics.RIGHT | Graphics.TOP);
					}
					
				} else {
					if (widths[i] > 0) {
						textResources.font.drawText(g,labels[i],positions[i][0]+widths[i]-scrollOffset[0],positions[i][1]-scrollOffset[1],Graphics.RIGHT | Graphics.TOP);
					} else {
						textResources.font.drawText(g,labels[i],positions[i][0]-scrollOffset[0],positions[i][1]-scrollOffset[1],Graphics.RIGHT | Graphics.TOP);
					}
				}
				
			
			} else {
				// Unflagged items are centered horizontally within a positive width: width 100 and
				// a 40 px string start at x + 30. With width 0 the text starts at x.
				if (heights[i] > 0) {
					if (widths[i] > 0) {
						textResources.font.drawText(g,labels[i],positions[i][0]+(widths[i]-textResources.font.stringWidth(labels[i]))/2-scrollOffset[0],positions[i][1]+(heights[i]-textResources.font.getHeight())/2-scrollOffset[1],Graphics.LEFT | Graphics.TOP);
					} else {
						textResources.font.drawText(g,labels[i],positions[i][0]-scrollOffset[0],positions[i][1]+(heights[i]-textResources.font.getHeight())/2-scrollOffset[1],Graphics.LEFT | Graphics.TOP);	
					}					
				} else { 
					if (widths[i] > 0) {
						textResources.font.drawText(g,labels[i],positions[i][0]+(widths[i]-textResources.font.stringWidth(labels[i]))/2-scrollOffset[0],positions[i][1]-scrollOffset[1],Graphics.LEFT | Graphics.TOP);
					} else {
						textResources.font.drawText(g,labels[i],positions[i][0]-scrollOffset[0],positions[i][1]-scrollOffset[1],Graphics.LEFT | Graphics.TOP);	
					}
				}
			}
		}

		
	}
	
	public void setClip(int x,int y,int width,int height) {
		clipLeft = x;
		clipTop = y;
		clipW = width;
		clipH = height;
	}
	
	public void resetClip() {
		clipLeft = 0;
		clipTop = 0;
		clipW = 240;
		clipH = 400;
	}
	
	public void clipTo(Graphics g,int x,int y,int width,int height) {
		g.setClip(x,y,width,height);
	}
	
	
	/**
	 * Runs right after the text is drawn, passing g to canvas.setClipToView once the text box clip
	 * has been applied.
	 */
	public void paintOverlay(Graphics g) {
		canvas.setClipToView(g);
	}
	
	/**
	 * Passes the header, footer, left and right rectangles to the pointer's four event handlers,
	 * then returns both sprite images to SpriteBank. Their ids are set to -1, and the null images
	 * keep a second stop from releasing them again.
	 */
	public void stop() {
		pointer.handleType1Events(getHeaderBounds());
		pointer.handleType6Events(getFooterBounds());
		pointer.handleType2Events(getLeftBounds());
		pointer.handleType5Events(getRightBounds());
		if (frameImage != null) {
			frameImage = null;
			SpriteBank.release(frameHandle, frameSlot);
			frameHandle = -1;
			frameSlot = -1;
		}
		if (bgImage != null) {
			bgImage = null;
			SpriteBank.release(bgHandle, bgSlot);
			bgHandle = -1;
			bgSlot = -1;
		}

	}

}

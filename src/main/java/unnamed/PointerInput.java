/*
 * Turns queued pointer events into press, drag and release state for one pointer slot, since every
 * array holds one entry. update first settles a release left from the previous call: it adds the
 * drag distance to a scroll offset clamped to the bounds and clears the slot. It then takes up to
 * 20 events from PointerQueue. The region finders test the current point against regions, and the
 * handleType methods remove the TouchManager boxes of one type.
 */
package unnamed;

public class PointerInput {

	public static PointerInput instance;

	private HitBox[] slots;
	private int[] startX;
	private int[] startY;
	private int[] prevStartX;
	private int[] prevStartY;
	private int[] curX;
	private int[] curY;
	private int maxX;
	private int maxY;
	private int minX;
	private int minY;
	private int scrollX;
	private int scrollY;
	public boolean[] pressed;
	public boolean[] released;
	public boolean[] clicked;
	public boolean[] armed;
	private RectShape[] regions;
	private RectShape region;

	public PointerInput() {
		reset();
	}

	/**
	 * Re-enables the queue and starts the slot armed, so the first press counts as a click.
	 */
	public void reset() {
		PointerQueue.setEnabled(true);
		startX = new int[1];
		startY = new int[1];
		prevStartX = new int[1];
		prevStartY = new int[1];
		curX = new int[1];
		curY = new int[1];
		pressed = new boolean[1];
		released = new boolean[1];
		clicked = new boolean[1];
		armed = new boolean[1];
		int i = 0;
		while (i < 1) {
			pressed[i] = false;
			released[i] = false;
			clicked[i] = false;
			armed[i] = true;
			++i;
		}
		maxX = 0;
		maxY = 0;
		minX = 0;
		minY = 0;
		scrollX = 0;
		scrollY = 0;
	}

	public static PointerInput getInstance() {
		if (instance == null) {
			instance = new PointerInput();
		}
		return instance;
	}

	public void setScrollY(int v) {
		scrollY = v;
	}

	public void resetScrollX() {
		scrollX = 0;
		int i = 0;
		while (i < 1) {
			curX[i] = 0;
			startX[i] = 0;
			prevStartX[i] = 0;
			++i;
		}
	}

	public void resetScrollY() {
		scrollY = 0;
		int i = 0;
		while (i < 1) {
			curY[i] = 0;
			startY[i] = 0;
			prevStartY[i] = 0;
			++i;
		}
	}

	public int getCurX(int slot) {
		return curX[slot];
	}

	public int getCurY(int slot) {
		return curY[slot];
	}

	public int getStartY(int slot) {
		return startY[slot];
	}

	/**
	 * Returns the index of the first region holding the current point, or -1 when regions is null,
	 * the point lies outside region, or nothing matches.
	 */
	public int findRegion(int slot) {
		boolean inside = false;
		if (regions != null) {
			inside = region.contains(curX[slot], curY[slot]);
		}
		if (inside) {
			int i = 0;
			while (i < regions.length) {
				boolean hit = false;
				if (regions[i].contains(curX[slot], curY[slot])) {
					hit = true;
				}
				if (hit) {
					return i;
				}
				++i;
			}
			return -1;
		}
		return -1;
	}

	public int findPressedRegion(int slot) {
		int index = findRegion(slot);
		return index != -1 && pressed[slot] ? index : -1;
	}

	/**
	 * released stays true only until the next update, so this reports a release for one cycle.
	 */
	public int findReleasedRegion(int slot) {
		int index = findRegion(slot);
		return index != -1 && !pressed[slot] && released[slot] ? index : -1;
	}

	/**
	 * Arguments come max first, then min.
	 */
	public void setBounds(int maxX, int maxY, int minX, int minY) {
		this.maxX = maxX;
		this.maxY = maxY;
		this.minX = minX;
		this.minY = minY;
	}

	public void update() {
		int i = 0;
		while (i < 1) {
			// Settled before polling so that callers see released for one full cycle before it is
			// cleared.
			if (released[i]) {
				scrollX += curX[i] - startX[i];
				scrollY += curY[i] - startY[i];
				// Keeps curX + scrollX within minX..maxX. With curX 30 and maxX 100, a scrollX of
				// 90 gives 120, so it is cut to 70.
				if (curX[i] + scrollX < minX) {
					scrollX = minX - curX[i];
				} else if (curX[i] + scrollX > maxX) {
					scrollX = maxX - curX[i];
				}
				if (scrollY + curY[i] < minY) {
					scrollY = minY - curY[i];
				} else if (scrollY + curY[i] > maxY) {
					scrollY = maxY - curY[i];
				}
				startX[i] = 0;
				startY[i] = 0;
				prevStartX[i] = 0;
				prevStartY[i] = 0;
				curX[i] = 0;
				curY[i] = 0;
				pressed[i] = false;
				released[i] = false;
			}
			++i;
		}
		int eventIndex = 0;
		// At most 20 events are taken per call.
		while (eventIndex < 20) {
			if (!PointerQueue.pollEvent()) {
				break;
			}
			byte slot = PointerQueue.getEventPointer();
			int eventType = PointerQueue.getEventType();
			switch (eventType) {
				case 1:
					pressed[slot] = true;
					released[slot] = false;
					// A press counts as a click only when armed, which a release restores, so a
					// second press without a release is not a click.
					if (armed[slot]) {
						clicked[slot] = true;
						armed[slot] = false;
					} else {
						clicked[slot] = false;
					}
					startX[slot] = PointerQueue.getEventX();
					startY[slot] = PointerQueue.getEventY();
					prevStartX[slot] = startX[slot];
					prevStartY[slot] = startY[slot];
					curX[slot] = startX[slot];
					curY[slot] = startY[slot];
					break;
				case 2:
					// Any move after the press clears clicked, because the press disarmed the
					// slot.
					if (!armed[slot]) {
						clicked[slot] = false;
					}
					// The prevStart arrays hold the point before this move, not the press point.
					prevStartX[slot] = curX[slot];
					prevStartY[slot] = curY[slot];
					curX[slot] = PointerQueue.getEventX();
					curY[slot] = PointerQueue.getEventY();
					break;
				case 3:
					pressed[slot] = false;
					released[slot] = true;
					armed[slot] = true;
					prevStartX[slot] = curX[slot];
					prevStartY[slot] = curY[slot];
					curX[slot] = PointerQueue.getEventX();
					curY[slot] = PointerQueue.getEventY();
					break;
				default:
					break;
			}
			++eventIndex;
		}
	}

	/**
	 * rect is x, y, width, height, and both edges count as inside.
	 */
	public boolean contains(int[] rect, int slot) {
		if (getCurX(slot) < rect[0]) {
			return false;
		}
		if (getCurX(slot) > rect[0] + rect[2]) {
			return false;
		}
		if (getCurY(slot) < rect[1]) {
			return false;
		}
		if (getCurY(slot) > rect[1] + rect[3]) {
			return false;
		}
		return true;
	}

	/**
	 * rect only gates the call by non-zero width and height. Every box of type 1 is then counted,
	 * collected and removed.
	 */
	public void handleType1Events(int[] rect) {
    	if (rect[2] != 0 && rect[3] != 0) {
			HitBox[] list = new HitBox[TouchManager.countBoxes((byte) 1)];
			TouchManager.collectBoxes(list, (byte) 1);
			int i = 0;
			while (i < list.length) {
				TouchManager.removeBox(list[i]);
				++i;
			}
		}
	}

	public void handleType6Events(int[] rect) {
		if (rect[2] != 0 && rect[3] != 0) {
			HitBox[] list = new HitBox[TouchManager.countBoxes((byte) 6)];
			TouchManager.collectBoxes(list, (byte) 6);
			int i = 0;
			while (i < list.length) {
				TouchManager.removeBox(list[i]);
				++i;
			}
		}
	}
	
	
	public void handleType2Events(int[] rect) {
		if (rect[2] != 0 && rect[3] != 0) {
			HitBox[] list = new HitBox[TouchManager.countBoxes((byte) 2)];
			TouchManager.collectBoxes(list, (byte) 2);
			int i = 0;
			while (i < list.length) {
				TouchManager.removeBox(list[i]);
				++i;
			}
		}
	}
	
	public void handleType5Events(int[] rect) {
		if (rect[2] != 0 && rect[3] != 0) {
			HitBox[] list = new HitBox[TouchManager.countBoxes((byte) 5)];
			TouchManager.collectBoxes(list, (byte) 5);
			int i = 0;
			while (i < list.length) {
				TouchManager.removeBox(list[i]);
				++i;
			}
		}
	}

	public void tick() {
		update();
	}

	/**
	 * Removes every type 0 box and drops the slot list.
	 */
	public void release() {
		TouchManager.removeBoxesOfType((byte) 0);
		slots = null;
	}
}

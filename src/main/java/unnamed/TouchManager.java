/*
 * Routes pointer events to on-screen hit boxes and turns them into press and release calls on
 * BaseGameCanvas.instance. processInput clears the per-event flags of every tracked TouchState and
 * lets each registered box, plus any caller-supplied extra boxes, react through handleBoxInput. It
 * then advances each state and fires pressAction on a fresh press, or releaseAction plus removal
 * once the state lets go. The box list and the pointer table are static and shared; removal and
 * input handling lock on lock, while countBoxes and collectBoxes read the list without it. init
 * must run first so the 128-slot pointer table exists, and updateBoxes derives each box's focus
 * from the flags that input left behind.
 */
package unnamed;

import java.util.Vector;

public class TouchManager {

	/**
	 * Bounds the player loops over TouchState.flags and the per-box pressedKeys and hovered
	 * arrays.
	 */
	private static int playerCount = 1;
	/**
	 * View position, subtracted from client coordinates so registered boxes are hit-tested in
	 * view-local space.
	 */
	static int offsetX, offsetY;

	private TouchManager()
	{
	}

	public static void updateOffset() 
	{
		setOffset( BaseGameCanvas.instance.getViewOffsetX(), BaseGameCanvas.instance.getViewOffsetY());
	}

	public static void setOffset(int x,int y)
	{
		offsetX = x;
		offsetY = y;
	}

	/**
	 * Type 0 counts every box; any other value counts only boxes whose anchorY equals it, and no
	 * list gives 0.
	 */
	public static int countBoxes(byte type)
	{
		int foundCount=0;
		if(boxes!=null)
		{
			if(type == 0)
			{
				foundCount = boxes.size();
			}
			else
			{
				int maxI = boxes.size();
				for(int ai=0;ai<maxI;ai++)
				{
					if(((HitBox)boxes.elementAt(ai)).anchorY==type)
					{
						foundCount++;
					}
				}
			}
		}
		return foundCount;
	}
	
	/**
	 * Fills list from index 0 and stops when it is full, so the result can be lower than
	 * countBoxes for the same type; slots past the result are left as they were.
	 */
	public static int collectBoxes(HitBox[] list,byte type)
	{
		int foundCount=0;
		if(list!=null && boxes!=null)
		{
			int maxI = boxes.size();
			for(int ai=0;ai<maxI && foundCount<list.length;ai++)
			{
				HitBox hb = (HitBox)boxes.elementAt(ai);
				if(type==0 || hb.anchorY==type)
				{
					list[foundCount] = hb;
					foundCount ++;
				}
			}
		}
		return foundCount;
	}

	public static boolean removeBox(HitBox box)
	{
		boolean removed = false;
		synchronized(lock)
		{
			if(boxes!=null)
			{
				removed = boxes.removeElement(box);
				if(removed)
				{
					box.pressedKeys = null;
					box.hovered = null;
				}
			}
		}
		return removed;   
	}

	public static int removeBoxesOfType(byte type)
	{
		int removedCount = 0;
		// Accepts -64..63 and 127; any other type returns 0 without touching the list.
		if(
				(type != 0 && type < 64 && type >= -64)
				||
				(type == 0 || type == 127)){
			synchronized(lock)
			{
				if(boxes!=null)
				{
					// Type 0 drops the whole list yet returns 0, because removedCount is only
					// bumped per matching box.
					if(type != 0)
					{
						int maxI = boxes.size();
						for(int ai=0;ai<maxI;ai++)
						{
							HitBox hb = (HitBox)boxes.elementAt(ai);
							if(hb.anchorY == type)
							{
								// Stepping ai and maxI back re-checks the element that shifted
								// into this slot; removing index 2 of 5 moves old index 3 to index
								// 2, which the next pass examines.
								boxes.removeElementAt(ai);
								hb.pressedKeys = null;
								hb.hovered = null;
								removedCount++;
								ai--;
								maxI--;
							}
						}
					}
					else{
						// type 0 clears every box
						boxes = null;
					}
				}
			}
		}
		return removedCount;
	}

	private static final Object lock = new Object();
	/**
	 * Registered hit boxes, or null when there are none.
	 */
	private static Vector boxes;
	/**
	 * First pointerCount entries are live; later entries are parked objects that findPointer
	 * reuses.
	 */
	private static TouchState[] pointers;
	private static int pointerCount;
	/**
	 * Maps toPointerIndex(type) to a slot in pointers, or -1 when that type has no live state.
	 */
	private static int[] pointerIndex;
	private static boolean multiTouch;

	public static void init()
	{
		// Tables are allocated only once, so later calls keep pointer state and only re-read the
		// view offset.
		if (pointers == null)
		{
			pointers = new TouchState[128];
			pointerIndex = new int [128];
			for(int ai=0;ai<pointerIndex.length;ai++){pointerIndex[ai] = -1;}
		}
		updateOffset();
	}

	public static void processInput(int pointerId, int clientX, int clientY, boolean keyDown, boolean dragging, HitBox[] extraBoxes)
	{
		if (boxes == null && extraBoxes == null)
		{
			return;
		}

		int localX = clientX - offsetX;
		int localY = clientY - offsetY;
		{
			// active and flipped describe a single event, so they are cleared and only boxes hit
			// now can set active again.
			for (int ai = 0; ai < pointerCount; ++ai)
			{
				TouchState state = pointers[ai];
				state.active = false;
				state.flipped = false;
			}
		}


		int extra = 0;
		synchronized(lock)
		{
			if(boxes!=null)
			{
				extra = 1;
				int maxI = boxes.size();
				for(int ai=0;ai<maxI;ai++)
				{
					{
						HitBox b = (HitBox)boxes.elementAt(ai);
						// Each event rebuilds this pointer's press flag through handleBoxInput.
						b.pressedKeys[pointerId] = false;
						if (!keyDown && b.anchorX == 1)
						{
							b.hovered[pointerId] = false;
						}

						handleBoxInput(pointerId, localX, localY, keyDown, dragging, b, true);

						// Type 127 boxes keep their own TouchState in owner, outside the pointer
						// table, so they are advanced here instead of in releaseAllPointers or
						// endAllPointers.
						if (b.anchorY == (byte) 0x7F && b.active)
						{
							if (keyDown)
							{
								updatePointerState(pointerId, b.owner);
							}
							else
							{
								finishPointer(pointerId, b.owner);
							}
							updateBoxState(b);
						}
					}
				}
			}

			if (extraBoxes != null)
			{
				extra = 1;
				int maxI = extraBoxes.length;
				// Adding offsetX back gives the original clientX and clientY, so extra boxes are
				// tested in screen coordinates.
				int clientXi = localX + offsetX;
				int clientYi = localY + offsetY;
				for(int ai=0;ai<maxI;ai++)
				{
					{
						handleBoxInput(pointerId, clientXi, clientYi, keyDown, dragging, extraBoxes[ai], false);
					}
				}
			}
		}

		// On key down, table states advance only if some box list was processed; on key up every
		// table state is finished.
		if (keyDown)
		{
			if (extra != 0)
			{
				releaseAllPointers(pointerId);
			}
		}
		else
		{
			endAllPointers(pointerId);
		}

		for (int ai = 0; ai < pointerCount; ++ai)
		{
			TouchState state = pointers[ai];
			if (state.active)
			{
				BaseGameCanvas.instance.pressAction(state.type);
			}
			else if (state.flipped)
			{
				BaseGameCanvas.instance.releaseAction(state.type);
				// removePointer swaps the last live state into slot ai, so ai is decremented to
				// examine it.
				removePointer(state.type);
				--ai;
			}
		}

	}

	/**
	 * pendingState counts the events the owner stays active, capped at 127; on release,
	 * pendingDirty records that a hold ended and box.active is cleared so findPointer can start a
	 * new one.
	 */
	private static void updateBoxState(HitBox box)
	{
		if (box.owner.active)
		{
			if (box.pendingState < 127)
			{
				box.pendingState++;
			}
			box.pendingFlag = true;
			box.pendingDirty = false;
		}
		else if (box.owner.flipped)
		{
			box.active = false;
			if (box.pendingFlag)
			{
				box.pendingDirty = true;
				box.pendingFlag = false;
			}
		}
	}

	private static void releaseAllPointers(int pointerId)
	{
		int maxK = pointerCount;
		int ak = 0;
		while(ak<maxK)
		{
			updatePointerState(pointerId, pointers[ak]);
			++ak;
		}
	}

	/**
	 * Without multi-touch: a fresh press (solid false, active true) stays active and becomes
	 * solid, giving one pressAction; a later hit (solid, active) turns active off, so no repeat; a
	 * miss (solid, not active) sets flipped, giving releaseAction and removal.
	 */
	private static void updatePointerState(int playerId, TouchState state)
	{
		if (multiTouch)
		{
			if (!state.active)
			{
				state.flags[playerId] = false;
				if (state.solid)
				{
					// only released once no other player still holds it
					state.flipped = true;
					int p = 0;
					while(true)
					{
						if (p >= playerCount)
						{
							break;
						}

						if (p != playerId && state.flags[p])
						{
							state.flipped = false;
							break;
						}
						++p;
					}
				}
			}
			else
			{
				// The press is reported only on the first event (active = !solid), and this
				// player's flag keeps the hold.
				state.flags[playerId] = true;
				state.active = (!state.solid);
			}
		}
		else
		{
			state.flipped = state.solid && (!state.active);
			state.active = (!state.solid && state.active);
		}

		// Once a press has been reported, solid stays set; only finishPointer clears it.
		state.solid = (state.solid || state.active);
	}

	private static void endAllPointers(int playerId)
	{
		int ai = 0;
		int maxI = pointerCount;
		while(ai<maxI)
		{
			finishPointer(playerId, pointers[ai]);
			++ai;
		}
	}

	/**
	 * On key up a held state is released unless, in multi-touch, another player's flag still holds
	 * it; a released state is cleared fully, and a state never held gets flipped false so no
	 * release is fired.
	 */
	private static void finishPointer(int playerId, TouchState state)
	{
		if (state.solid)
		{
			state.flipped = true;
			if (multiTouch)
			{
				state.flags[playerId] = false;
				int maxJ = playerCount;
				for (int bj = 0; bj < maxJ; ++bj)
				{
					if (bj != playerId && state.flags[bj])
					{
						state.flipped = false;
						break;
					}
				}
			}

			if (state.flipped)
			{
				state.active = false;
				state.solid = false;
			}
		}
		else
		{
			state.flipped = false;
		}
	}

	/**
	 * focused is dirty or pressed (by any player in multi-touch, else by player 0); dirty is
	 * cleared here, so a release marked in handleBoxInput shows as focus for just one call.
	 */
	public static void updateBoxes()
	{
		synchronized(lock)
		{
			if(boxes!=null)
			{
				HitBox hb;
				int maxI = boxes.size();
				for(int ai=0;ai<maxI;ai++)
				{
					hb = (HitBox)boxes.elementAt(ai);
					if (multiTouch)
					{
						hb.focused = (hb.dirty || isOtherPointerActive(hb.pressedKeys, null, -1));
					}
					else
					{
						hb.focused = (hb.dirty || hb.pressedKeys[0]);
					}
					hb.dirty = false;
					if(hb.anchorY==127){
						hb.commitPending();
					}
				}

			}
		}
	}



	/**
	 * Every held action is released before the table is emptied, so the canvas is not left with a
	 * pressed action; the TouchState objects stay in pointers for reuse.
	 */
	public static void reset(){
		synchronized(lock)
		{
			if (pointerCount > 0)
			{
				for (int ai = 0; ai < pointerIndex.length; ++ai)
				{
					if (pointerIndex[ai] >= 0)
					{
						pointerIndex[ai] = -1;
					}
				}

				for (int ai = 0; ai < pointerCount; ++ai)
				{
					TouchState state = pointers[ai];
					if (state.solid)
					{
						BaseGameCanvas.instance.releaseAction(state.type);
					}
				}

				pointerCount = 0;
			}

			if (boxes != null)
			{
				int ai = 0;
				int maxI = boxes.size();
				while(ai<maxI)
				{
					HitBox hb = (HitBox)boxes.elementAt(ai);
					hb.focused = false;
					hb.dirty = false;
					int p = 0;
					while(p<playerCount)
					{
						hb.pressedKeys[p] = false;
						if (hb.anchorX == 1)
						{
							hb.hovered[p] = false;
						}
						++p;
					}
					if (hb.anchorY == (byte) 0x7F)
					{
						// pendingDirty takes pendingFlag, so a hold cut off by reset still reports
						// that it ended.
						hb.pendingDirty = hb.pendingFlag;
						hb.pendingFlag = false;
						hb.pendingState = 0;
						hb.prevState = 0;
						hb.prevFlag = false;
						hb.prevDirty = false;
					}
					++ai;
				}
			}
		}
	}

	/**
	 * Boxes with the same anchorY share one table entry and therefore drive the same action; of
	 * the types toPointerIndex rejects, only 127 gets a state.
	 */
	private static TouchState findPointer(HitBox box, boolean create)
	{
		TouchState obj = null;
		if (box != null)
		{
			byte type = box.anchorY;
			int id = toPointerIndex(type);
			if (id < 0 || id >= pointerIndex.length)
			{
				// type 127 keeps its state on the box itself
				if(type == (byte) 0x7F)
				{
					if (box.active)
					{
						obj = box.owner;
					}
					else if (create)
					{
						obj = box.owner;
						if (obj == null)
						{
							obj = new TouchState();
							box.owner = obj;
						}
						else
						{
							obj.flipped = false;
							obj.solid = false;
						}

						if (multiTouch)
						{
							initPointerState(obj);
						}

						obj.type = type;
						box.active = true;
					}
				}
			}
			else
			{
				int index = pointerIndex[id];
				if (index >= 0)
				{
					obj = pointers[index];
				}
				else if (create)
				{
					// Reuses an object parked past the live range by removePointer before
					// allocating a new one.
					obj = pointers[pointerCount];
					//Create a new obj if it doesn't exist.
					if (obj == null)
					{
						obj = new TouchState();
						pointers[pointerCount] = obj;
					}
					else
					{
						obj.flipped = false;
						obj.solid = false;
					}

					if (multiTouch)
					{
						initPointerState(obj);
					}

					obj.type = type;
					pointerIndex[id] = pointerCount;
					++pointerCount;
				}
			}
		}
		return obj;
	}

	private static void initPointerState(TouchState state)
	{
		if (state.flags != null)
		{
			for (int a = 1; a < playerCount; ++a)
			{
				state.flags[a]= false;
			}
		}
		else
		{
			state.flags = new boolean[playerCount];
		}
		// flags[0] copies solid, which findPointer has just set to false for a reused object; the
		// other players' flags are cleared.
		state.flags[0] = state.solid;
	}

	/**
	 * With three live states, removing slot 0 drops pointerCount to 2, moves the state at slot 2
	 * into slot 0, repoints its index entry to 0 and parks the removed object at slot 2.
	 */
	private static void removePointer(byte type)
	{
		int b = toPointerIndex(type);
		if (b >= 0 && b < pointerIndex.length)
		{
			int c = pointerIndex[b];
			if (c >= 0)
			{
				// move the last entry into the freed slot
				--pointerCount;
				if (c < pointerCount)
				{
					TouchState d = pointers[c];
					TouchState pl = pointers[pointerCount];
					pointers[c] = pl;

					int last = toPointerIndex(pl.type);
					pointerIndex[last] = c;
					pointers[pointerCount] = d;
				}
				pointerIndex[b] = -1;
			}
		}
	}

	// maps 1..63 to themselves and -64..-1 to 64..127; anything else gives -1
	private static int toPointerIndex(byte value)
	{
		int pointerId = value;
		if (value != 0 && value < 64 && value >= -64)
		{
			if (value < 0)
			{
				// -1 gives 64 and -64 gives 127, so valid results fill 1..127 of the 128-entry
				// table.
				pointerId = 63 - value;
			}
		}
		else
		{
			pointerId = -1;
		}
		return pointerId;
	}

	/**
	 * Only selected boxes react, and extra boxes only on key down; anchorX 0 activates the state
	 * while touched, 1 needs a drag to hover and holds the state until key up, and any other value
	 * turns the movement into applyRepeat calls.
	 */
	private static void handleBoxInput(int pointerId, int clientX, int clientY, boolean keyDown, boolean dragging, HitBox box, boolean inList)
	{
		if ((keyDown || inList) && box.selected)
		{
			TouchState state = null;
			if (box.containsPoint(clientX, clientY))
			{
				if (inList)
				{
					if (box.anchorX != 1 || box.hovered[pointerId] || (keyDown && dragging))
					{
						box.pressedKeys[pointerId] = true;
					}

					if (!keyDown)
					{
						if(state == null){
							state = findPointer(box, false);
						}
						// A key up over a box whose state is held marks it dirty and drops the
						// press, so updateBoxes shows the release as focus.
						if ( state!=null && state.solid)
						{
							box.dirty = true;
							box.pressedKeys[pointerId] = false;
						}
					}
				}
				if (box.anchorX == 1)
				{
					if (keyDown && dragging)
					{
						box.hovered[pointerId] = true;
					}
				}
				else if (keyDown)
				{
					if (box.anchorX == 0)
					{
						if(state ==null){
							state = findPointer(box, true);
						}
						if (state!=null)
						{
							state.active = true;
						}
					}
					else
					{
						applyRepeat(pointerId, clientX, clientY, box, box.anchorY);
					}
				}
			}

			// This runs whether or not the point is inside the box, so a hovered type-1 box stays
			// active while the pointer drags off it, until key up.
			if (box.anchorX == 1)
			{
				if (keyDown)
				{
					if (box.hovered[pointerId])
					{
						if( state==null){
							state = findPointer(box, true);
						}
						if (state!=null)
						{
							state.active = true;
						}
					}
				}
				else
				{
					// The hold is released only when no other player is pressing and hovering;
					// other players' flags are cleared so finishPointer can let it go.
					if (multiTouch && box.hovered[pointerId] && (box.pressedKeys[pointerId] || box.dirty) && !isOtherPointerActive(box.pressedKeys, box.hovered, pointerId))
					{
						if(state ==null){
							state = findPointer(box, true);
						}
						if (state != null)
						{
							for (int a = 0; a < playerCount; ++a)
							{
								if (a != pointerId)
								{
									state.flags[a] = false;
								}
							}
						}
						box.dirty = true;
						box.pressedKeys[pointerId] = false;
					}

					box.hovered[pointerId] = false;
				}
			}
			else if (box.anchorX == 2)
			{
				if (dragging && !keyDown)
				{
					// Forgetting the previous position makes the next drag start with no repeats.
					box.pointerIndex = -1;
				}
			}
		}
	}

	/**
	 * skipIndex -1 checks every player, and a null hovered ignores hover.
	 */
	private static boolean isOtherPointerActive(boolean[] pressed, boolean[] hovered, int skipIndex)
	{
		boolean found= false;
		for (int a = 0; a < playerCount; ++a)
		{
			if (a != skipIndex && pressed[a] && (hovered == null || hovered[a]))
			{
				found = true;
				break;
			}
		}
		return found;
	}

	/**
	 * Priority 0 or 1 measures vertical movement against height, otherwise horizontal against
	 * width; each counted step emits one press and release pair of action.
	 */
	private static void applyRepeat(int pointerId, int clientX, int clientY, HitBox box, byte action)
	{
		int count;
		if (box.priority == (byte) 0 || box.priority == (byte) 1)
		{
			count = computeRepeatCount(clientY, box.height, box, (byte) 0);
		}
		else
		{
			count = computeRepeatCount(clientX, box.width, box, (byte) 2);
		}

		for (int a = 0; a < count; ++a)
		{
			BaseGameCanvas.instance.pressAction(action);
			BaseGameCanvas.instance.releaseAction(action);
		}
	}

	// fractional remainder is carried in 1/1024 steps between calls
	private static int computeRepeatCount(int position, int size, HitBox box, byte axis)
	{
		int count = 0;
		long currentTimeMillis = BaseGameCanvas.currentTimeMillis();
		// Repeats are counted only with positive box.flags, a known previous position and a last
		// call within 50 ms; otherwise the carried fraction is reset.
		if (box.flags > 0 && box.pointerIndex >= 0 && currentTimeMillis - box.lastTime <= 50L)
		{
			int base;
			if (box.priority == axis)
			{
				// When priority matches axis, movement toward smaller coordinates counts as
				// positive, otherwise toward larger; a reversal clears the carry, and zero
				// movement keeps it.
				base = box.pointerIndex - position;
			}
			else
			{
				base = position - box.pointerIndex;
			}

			if (base > 0)
			{
				// With size 100, flags 10, timer 0 and base 25: scaled 0, total 250, count 2,
				// fraction 50*1024/100 = 512.
				int scaled = (Math.abs(box.timer) * size) / box.flags;
				int total = (base + (scaled / 1024 + ((scaled >= 512) ? 1 : 0))) * box.flags;
				count = total / size;

				int fraction = ((total) % size * 1024) / size;
				if (box.priority == axis)
				{
					box.timer = (short) (-fraction);
				}
				else
				{
					box.timer = (short) fraction;
				}
			}
			else if (base < 0)
			{
				box.timer = 0;
			}
		}
		else
		{
			box.timer = 0;
		}

		// Time and position are always stored, so the next call measures from this event.
		box.lastTime = currentTimeMillis;
		box.pointerIndex = position;
		return count;
	}
}

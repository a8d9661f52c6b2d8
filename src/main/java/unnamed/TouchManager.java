package unnamed;

import java.util.Vector;

public class TouchManager {

	private static int playerCount = 1;
	static int offsetX, offsetY;

	private TouchManager()
	{
	}

	public static void updateOffset() 
	{
		setOffset( BaseGameCanvas.instance.getViewOffsetX(), BaseGameCanvas.instance.getViewOffsetY());
	}

	public static void setOffset(int newOffsetX,int energyMaxXPower)
	{
		offsetX = newOffsetX;
		offsetY = energyMaxXPower;
	}

	public static int countSprites(byte slideW)
	{
		int foundCount=0;
		if(sprites!=null)
		{
			if(slideW == 0)
			{
				foundCount = sprites.size();
			}
			else
			{
				int maxI = sprites.size();
				for(int ai=0;ai<maxI;ai++)
				{
					if(((HitBox)sprites.elementAt(ai)).anchorY==slideW)
					{
						foundCount++;
					}
				}
			}
		}
		return foundCount;
	}
	
	public static int collectSprites(HitBox[] joyX,byte newRootCount)
	{
		int foundCount=0;
		if(joyX!=null && sprites!=null)
		{
			int maxI = sprites.size();
			for(int ai=0;ai<maxI && foundCount<joyX.length;ai++)
			{
				HitBox hb = (HitBox)sprites.elementAt(ai);
				if(newRootCount==0 || hb.anchorY==newRootCount)
				{
					joyX[foundCount] = hb;
					foundCount ++;
				}
			}
		}
		return foundCount;
	}

	public static boolean removeSprite(HitBox mba)
	{
		boolean removed = false;
		synchronized(lock)
		{
			if(sprites!=null)
			{
				removed = sprites.removeElement(mba);
				if(removed)
				{
					mba.pressedKeys = null;
					mba.hovered = null;
				}
			}
		}
		return removed;   
	}

	public static int removeSpritesOfType(byte type)
	{
		int removedCount = 0;
		if(
				(type != 0 && type < 64 && type >= -64)
				||
				(type == 0 || type == 127)){
			synchronized(lock)
			{
				if(sprites!=null)
				{
					if(type != 0)
					{
						int maxI = sprites.size();
						for(int ai=0;ai<maxI;ai++)
						{
							HitBox hb = (HitBox)sprites.elementAt(ai);
							if(hb.anchorY == type)
							{
								sprites.removeElementAt(ai);
								hb.pressedKeys = null;
								hb.hovered = null;
								removedCount++;
								ai--;
								maxI--;
							}
						}
					}
					else{
						// type 0 clears every sprite
						sprites = null;
					}
				}
			}
		}
		return removedCount;
	}

	public static boolean negate(boolean x)
	{
		return !x;
	}

	private static final Object lock = new Object();
	private static Vector sprites;
	private static TouchState[] pointers;
	private static int pointerCount;
	private static int[] pointerIndex;
	private static boolean multiTouch;

	public static void init()
	{
		if (pointers == null)
		{
			pointers = new TouchState[128];
			pointerIndex = new int [128];
			for(int ai=0;ai<pointerIndex.length;ai++){pointerIndex[ai] = -1;}
		}
		updateOffset();
	}

	public static void processInput(int pointerId, int clientX, int clientY, boolean keyDown, boolean dragging, HitBox[] extraSprites)
	{
		if (sprites == null && extraSprites == null)
		{
			return;
		}

		int localX = (int)(clientX - offsetX);
		int localY = (int)(clientY - offsetY);
		{
			for (int ai = 0; ai < pointerCount; ++ai)
			{
				TouchState TouchES = pointers[ai];
				TouchES.active = false;
				TouchES.flipped = false;
			}
		}


		int extra = 0;
		synchronized(lock)
		{
			if(sprites!=null)
			{
				extra = 1;
				int maxI = sprites.size();
				for(int ai=0;ai<maxI;ai++)
				{
					{
						HitBox b = (HitBox)sprites.elementAt(ai);
						b.pressedKeys[pointerId] = false;
						if (!keyDown && b.anchorX == 1)
						{
							b.hovered[pointerId] = false;
						}

						handleSpriteInput(pointerId, localX, localY, keyDown, dragging, b, true);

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
							updateSpriteState(b);
						}
					}
				}
			}

			if (extraSprites != null)
			{
				extra = 1;
				int maxI = extraSprites.length;
				int clientXi = localX + offsetX;
				int clientYi = localY + offsetY;
				for(int ai=0;ai<maxI;ai++)
				{
					{
						handleSpriteInput(pointerId, clientXi, clientYi, keyDown, dragging, extraSprites[ai], false);
					}
				}
			}
		}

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
			TouchState TouchESi = pointers[ai];
			if (TouchESi.active)
			{
				BaseGameCanvas.instance.pressAction(TouchESi.type);
			}
			else if (TouchESi.flipped)
			{
				BaseGameCanvas.instance.releaseAction(TouchESi.type);
				removePointer(TouchESi.type);
				--ai;
			}
		}

	}

	private static void updateSpriteState(HitBox mbac)
	{
		if (mbac.owner.active)
		{
			if (mbac.pendingState < 127)
			{
				mbac.pendingState++;
			}
			mbac.pendingFlag = true;
			mbac.pendingDirty = false;
		}
		else if (mbac.owner.flipped)
		{
			mbac.active = false;
			if (mbac.pendingFlag)
			{
				mbac.pendingDirty = true;
				mbac.pendingFlag = false;
			}
		}
	}

	private static void releaseAllPointers(int userindex)
	{
		int maxK = pointerCount;
		int ak = 0;
		while(ak<maxK)
		{
			updatePointerState(userindex, pointers[ak]);
			++ak;
		}
	}

	private static void updatePointerState(int playerId, TouchState TouchESik)
	{
		if (multiTouch != false)
		{
			if (TouchESik.active == false)
			{
				TouchESik.flags[playerId] = false;
				if (TouchESik.solid)
				{
					// only released once no other player still holds it
					TouchESik.flipped = true;
					int p = 0;
					while(true)
					{
						if (p >= playerCount)
						{
							break;
						}

						if (p != playerId && TouchESik.flags[p] == true)
						{
							TouchESik.flipped = false;
							break;
						}
						++p;
					}
				}
			}
			else
			{
				TouchESik.flags[playerId] = true;
				TouchESik.active = (TouchESik.solid == false);
			}
		}
		else
		{
			TouchESik.flipped = TouchESik.solid && (TouchESik.active == false);
			TouchESik.active = (TouchESik.solid == false && TouchESik.active);
		}

		TouchESik.solid = (TouchESik.solid || TouchESik.active);
	}

	private static void endAllPointers(int playerId)
	{
		int TouchESi = 0;
		int maxI = pointerCount;
		while(TouchESi<maxI)
		{
			finishPointer(playerId, pointers[TouchESi]);
			++TouchESi;
		}
	}

	private static void finishPointer(int playerId, TouchState TouchES)
	{
		if (TouchES.solid)
		{
			TouchES.flipped = true;
			if (multiTouch != false)
			{
				TouchES.flags[playerId] = false;
				int byteMax = playerCount;
				for (int bj = 0; bj < byteMax; ++bj)
				{
					if (bj != playerId && TouchES.flags[bj] == true)
					{
						TouchES.flipped = false;
						break;
					}
				}
			}

			if (TouchES.flipped)
			{
				TouchES.active = false;
				TouchES.solid = false;
			}
		}
		else
		{
			TouchES.flipped = false;
		}
	}

	public static void updateSprites()
	{
		synchronized(lock)
		{
			if(sprites!=null)
			{
				HitBox hb;
				int maxI = sprites.size();
				for(int ai=0;ai<maxI;ai++)
				{
					hb = (HitBox)sprites.elementAt(ai);
					if (multiTouch != false)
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
					TouchState TouchESj = pointers[ai];
					if (TouchESj.solid)
					{
						BaseGameCanvas.instance.releaseAction(TouchESj.type);
					}
				}

				pointerCount = 0;
			}

			if (sprites != null)
			{
				int ai = 0;
				int maxI = sprites.size();
				while(ai<maxI)
				{
					HitBox hb = (HitBox)sprites.elementAt(ai);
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

	private static TouchState findPointer(HitBox sprite, boolean create)
	{
		TouchState obj = null;
		if (sprite != null)
		{
			byte type = sprite.anchorY;
			int id = toPointerIndex(type);
			if (id < 0 || id >= pointerIndex.length)
			{
				// type 127 keeps its state on the sprite itself
				if(type == (byte) 0x7F)
				{
					if (sprite.active)
					{
						obj = sprite.owner;
					}
					else if (create)
					{
						obj = sprite.owner;
						if (obj == null)
						{
							obj = new TouchState();
							sprite.owner = obj;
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
						sprite.active = true;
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

					if (multiTouch != false)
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

	private static void initPointerState(TouchState TouchESn)
	{
		if (TouchESn.flags != null)
		{
			for (int a = 1; a < playerCount; ++a)
			{
				TouchESn.flags[a]= false;
			}
		}
		else
		{
			TouchESn.flags = new boolean[playerCount];
		}
		TouchESn.flags[0] = TouchESn.solid;
	}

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

					int age = toPointerIndex(pl.type);
					pointerIndex[age] = c;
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
				pointerId = 63 - value;
			}
		}
		else
		{
			pointerId = -1;
		}
		return pointerId;
	}

	private static void handleSpriteInput(int pointerId, int clientX, int clientY, boolean keyDown, boolean dragging, HitBox mbae, boolean spriteup)
	{
		if ((keyDown || spriteup) && mbae.selected)
		{
			TouchState TouchESc = null;
			if (mbae.containsPoint(clientX, clientY))
			{
				if (spriteup != false)
				{
					if (mbae.anchorX != 1 || mbae.hovered[pointerId] || (keyDown && dragging))
					{
						mbae.pressedKeys[pointerId] = true;
					}

					if (keyDown == false)
					{
						if(TouchESc == null){
							TouchESc = findPointer(mbae, false);
						}
						if ( TouchESc!=null && TouchESc.solid)
						{
							mbae.dirty = true;
							mbae.pressedKeys[pointerId] = false;
						}
					}
				}
				if (mbae.anchorX == 1)
				{
					if (keyDown && dragging)
					{
						mbae.hovered[pointerId] = true;
					}
				}
				else if (keyDown != false)
				{
					if (mbae.anchorX == 0)
					{
						if(TouchESc ==null){
							TouchESc = findPointer(mbae, true);
						}
						if (TouchESc!=null)
						{
							TouchESc.active = true;
						}
					}
					else
					{
						applyRepeat(pointerId, clientX, clientY, mbae, mbae.anchorY);
					}
				}
			}

			if (mbae.anchorX == 1)
			{
				if (keyDown)
				{
					if (mbae.hovered[pointerId])
					{
						if( TouchESc==null){
							TouchESc = findPointer(mbae, true);
						}
						if (TouchESc!=null)
						{
							TouchESc.active = true;
						}
					}
				}
				else
				{
					if (multiTouch != false && mbae.hovered[pointerId] && (mbae.pressedKeys[pointerId] || mbae.dirty) && !isOtherPointerActive(mbae.pressedKeys, mbae.hovered, pointerId))
					{
						if(TouchESc ==null){
							TouchESc = findPointer(mbae, true);
						}
						if (TouchESc != null)
						{
							for (int a = 0; a < playerCount; ++a)
							{
								if (a != pointerId)
								{
									TouchESc.flags[a] = false;
								}
							}
						}
						mbae.dirty = true;
						mbae.pressedKeys[pointerId] = false;
					}

					mbae.hovered[pointerId] = false;
				}
			}
			else if (mbae.anchorX == 2)
			{
				if (dragging && keyDown == false)
				{
					mbae.pointerIndex = -1;
				}
			}
		}
	}

	private static boolean isOtherPointerActive(boolean[] pressed, boolean[] hovered, int skipIndex)
	{
		boolean found= false;
		for (int a = 0; a < playerCount; ++a)
		{
			if (a != skipIndex && pressed[a] == true && (hovered == null || hovered[a] == true))
			{
				found = true;
				break;
			}
		}
		return found;
	}

	private static void applyRepeat(int pointerId, int clientX, int clientY, HitBox mbae, byte action)
	{
		int count;
		if (mbae.priority == (byte) 0 || mbae.priority == (byte) 1)
		{
			count = computeRepeatCount(clientY, mbae.height, mbae, (byte) 0);
		}
		else
		{
			count = computeRepeatCount(clientX, mbae.width, mbae, (byte) 2);
		}

		for (int a = 0; a < count; ++a)
		{
			BaseGameCanvas.instance.pressAction(action);
			BaseGameCanvas.instance.releaseAction(action);
		}
	}

	// fractional remainder is carried in 1/1024 steps between calls
	private static int computeRepeatCount(int position, int size, HitBox mbae, byte axis)
	{
		int count = 0;
		long currentTimeMillis = BaseGameCanvas.currentTimeMillis();
		if (mbae.flags > 0 && mbae.pointerIndex >= 0 && currentTimeMillis - mbae.lastTime <= 50L)
		{
			int base;
			if (mbae.priority == axis)
			{
				base = mbae.pointerIndex - position;
			}
			else
			{
				base = position - mbae.pointerIndex;
			}

			if (base > 0)
			{
				int scaled = (Math.abs(mbae.timer) * size) / mbae.flags;
				int total = (base + (scaled / 1024 + ((scaled >= 512) ? 1 : 0))) * mbae.flags;
				count = total / size;

				int fraction = ((total) % size * 1024) / size;
				if (mbae.priority == axis)
				{
					mbae.timer = (short) (-fraction);
				}
				else
				{
					mbae.timer = (short) fraction;
				}
			}
			else if (base < 0)
			{
				mbae.timer = 0;
			}
		}
		else
		{
			mbae.timer = 0;
		}

		mbae.lastTime = currentTimeMillis;
		mbae.pointerIndex = position;
		return count;
	}
}

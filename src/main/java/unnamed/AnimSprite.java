/*
 * Plays a frame sequence from a SpriteSet and moves the sprite by the packed offset of each frame.
 * setSequence unpacks a sequence header and calls setFrame(0). advance spends elapsed time against
 * per-frame delays, blends offsets between frames and adds the change in offset to posX/posY under
 * the flip flags. paint draws the tile of currentFrame and clears priority, which advance uses to
 * choose the frame shown.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class AnimSprite extends Sprite {

	private SpriteSet tileSet;
	private SpriteSetFrame sequence;
	private short sequenceIndex = -1;
	private char frameCount;
	private char frameBase;
	private char elapsed;
	private short frameIndex;
	private short currentFrame;
	private short tileDx;
	private short tileDy;
	private byte loopsLeft;
	private byte priority;
	public byte flipFlags;
	public byte mirrorMask = -1;
	public short posX;
	public short posY;
	public short prevX;
	public short prevY;

	public int hitTestTiles(int x, int[] outRegion, int outOff) {
		int count = 0;
		if (frameCount > 0) {
			count = tileSet.collectPieces(getTileIndex(), x, outRegion, outOff);
		}
		return count;
	}

	public int hitTestRegions(int x, RectShape[] outRegions, int outOff) {
		int count = 0;
		if (frameCount > 0) {
			count = tileSet.fillPieces(getTileIndex(), x, outRegions, outOff);
		}
		return count;
	}

	public void setSequence(int index) {
		sequenceIndex = (short) index;
		sequence = null;
		// Header bits 0-9 give the frame count, bits 10-15 a signed loop count (-32..31, negative
		// repeats forever, which getLoopsLeft reports as -1), and bits 16-31 the first index into
		// frameParts.
		int info = tileSet.frameStarts[index];
		frameCount = (char) (info & 1023);
		frameBase = (char) (info >>> 16);
		loopsLeft = (byte) (info << 16 >> 26);
		setFrame(0);
		// Offsets restart at zero, so the next advance moves the sprite by the whole offset of the
		// frame it lands on.
		tileDx = 0;
		tileDy = 0;
	}

	public void setFrame(int frame) {
		// A part packs the tile in bits 22-31, a signed dx in bits 12-21 and a signed dy in bits
		// 2-11 (each -512..511). Nonzero bits 0-1 turn on blending toward the next frame.
		int part = tileSet.frameParts[frameBase + frame];
		int dx = part << 10 >> 22;
		int dy = part << 20 >> 22;
		elapsed = 0;
		tileDx = (short) dx;
		tileDy = (short) dy;
		frameIndex = (short) frame;
		currentFrame = frameIndex;
		// ctrlBytes bits 6-7 hold the frame priority, and bits 0-5 index the delay table
		// extraData.
		priority = (byte) (tileSet.ctrlBytes[frameBase + currentFrame] >> 6 & 3);
	}

	public int getFrameIndex() {
		return frameIndex;
	}

	public int getLoopsLeft() {
		return loopsLeft < 0 ? -1 : (int) loopsLeft;
	}

	public boolean advance(int time) {
		if (loopsLeft == 0) {
			prevX = posX;
			prevY = posY;
			return false;
		}
		if (frameCount == 0) {
			return false;
		}
		int remaining = time + elapsed;
		short startFrame = frameIndex;
		int delay;
		while (remaining
				>= (delay = tileSet.extraData[tileSet.ctrlBytes[frameBase + frameIndex] & 63])) {
			remaining -= delay;
			if (++frameIndex == frameCount) {
				// On the last counted loop the sprite stays on its final frame with remaining set
				// to the full delay, and loopsLeft reaching 0 skips blending.
				if (loopsLeft > 0 && --loopsLeft == 0) {
					--frameIndex;
					remaining = delay;
					break;
				}
				frameIndex = 0;
				// Rebasing tileDx carries motion across loops. With a last-frame dx of 10 and
				// tileDx at 10, tileDx becomes 0, so frame 0's dx is measured from the sprite's
				// new spot.
				int last = tileSet.frameParts[frameBase + (frameCount - 1)];
				tileDx -= last << 10 >> 22;
				tileDy -= last << 20 >> 22;
			}
			int nextPriority = tileSet.ctrlBytes[frameBase + frameIndex] >> 6 & 3;
			// A frame of equal or higher priority becomes the frame shown, and priority 3 stops
			// spending time there.
			if (!(priority > nextPriority)) {
				priority = (byte) nextPriority;
				startFrame = frameIndex;
				if (nextPriority == 3) {
					break;
				}
			}
		}
		int part = tileSet.frameParts[frameBase + frameIndex];
		int dx = part << 10 >> 22;
		int dy = part << 20 >> 22;
		if ((part & 3) > 0 && loopsLeft != 0 && (frameIndex + 1 != frameCount 
				|| loopsLeft != 1)) {
			int aX;
			int aY;
			int bIndex;
			// At the final frame the blend target is frame 0 of the next loop, placed relative to
			// this frame's offset.
			if (frameIndex + 1 == frameCount) {
				aX = dx;
				aY = dy;
				bIndex = 0;
			} else {
				aX = 0;
				aY = 0;
				bIndex = frameIndex + 1;
			}
			int nextPart = tileSet.frameParts[frameBase + bIndex];
			int bX = aX + (nextPart << 10 >> 22);
			int bY = aY + (nextPart << 20 >> 22);
			// remaining/delay in 12-bit fixed point. With dx 0, target 8, remaining 30 and delay
			// 60, fraction is 2048 and dx becomes 4.
			int fraction = (remaining << 12) / delay;
			dx += ((bX - dx) * fraction) >> 12;
			dy += ((bY - dy) * fraction) >> 12;
		}
		int deltaX = dx - tileDx;
		int deltaY = dy - tileDy;
		elapsed = (char) remaining;
		tileDx = (short) dx;
		tileDy = (short) dy;
		currentFrame = (short) startFrame;
		prevX = posX;
		prevY = posY;
		// Flag 2 negates deltaX, flag 1 negates deltaY, and flag 4 sends deltaX to posY and deltaY
		// to posX.
		if (flipFlags == 0) {
			posX += deltaX;
			posY += deltaY;
		} else if ((flipFlags & 4) == 0) {
			posX += (flipFlags & 2) == 0 ? deltaX : -deltaX;
			posY += (flipFlags & 1) == 0 ? deltaY : -deltaY;
		} else {
			posX += (flipFlags & 1) == 0 ? deltaY : -deltaY;
			posY += (flipFlags & 2) == 0 ? deltaX : -deltaX;
		}
		if (loopsLeft != 0) {
			return true;
		}
		return false;
	}

	@Override
	public void paint(Graphics g) {
		if (tileSet != null && frameCount != 0) {
			int tile = tileSet.frameParts[frameBase + currentFrame] >>> 22;
			tileSet.paint(g, tile, posX, posY, flipFlags);
			// Clearing priority after drawing lets any frame be chosen on the next advance.
			priority = 0;
		}
	}

	/**
	 * Offsets and flips only for this paint, then undoes both, since XOR applied twice restores
	 * flipFlags.
	 */
	public void paintAt(Graphics g, int dx, int dy, int flip) {
		posX += dx;
		posY += dy;
		flipFlags ^= flip;
		paint(g);
		posX -= dx;
		posY -= dy;
		flipFlags ^= flip;
	}

	@Override
	public SpriteSetFrame getSequence() {
		// Cached until setSequence or setTileSet clears it.
		if (sequence == null) {
			sequence = tileSet.getMirror(sequenceIndex);
		}
		return sequence;
	}

	public int getOffsetX(int seq) {
		return getSequence().getOffsetX(seq);
	}

	public int getOffsetY(int seq) {
		return getSequence().getOffsetY(seq);
	}

	public int getWidth(int seq) {
		return getSequence().getWidth(seq);
	}

	public int getHeight(int seq) {
		return getSequence().getHeight(seq);
	}

	public int getTileIndex() {
		return tileSet.frameParts[frameBase + currentFrame] >>> 22;
	}

	public int getX() {
		return posX;
	}

	public void setX(int v) {
		posX = (short) v;
	}

	public int getY() {
		return posY;
	}

	public void setY(int v) {
		posY = (short) v;
	}

	public int getFlip() {
		return flipFlags;
	}

	public void setTileSet(SpriteSet tileSet) {
		this.tileSet = tileSet;
		sequence = null;
	}

	@Override
	public int getKind() {
		return 2;
	}
}

/*
 * Represents one frame of a SpriteSet as a Sprite, keeping the owning set, its index there and its
 * source rectangle. It answers size and offset queries under a transform, and passes painting and
 * collision queries to the owner along with its index.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class SpriteSetFrame extends Sprite {
	private final SpriteSet owner;
	private final short index;
	public final short srcX, srcY, width, height;
	

	/**
	 * b must hold at least four values, x, y, width and height, each narrowed to short.
	 */
	SpriteSetFrame(SpriteSet owner, int idx, int[] b) {
		this.owner = owner;
		this.index = (short) idx;
		this.srcX = (short) b[0];
		this.srcY = (short) b[1];
		this.width = (short) b[2];
		this.height = (short) b[3];
	}

	/**
	 * Bit 4 swaps the axes, so the x offset then comes from srcY. The mirror bit for that axis
	 * returns the negated far edge; for example, srcX 3, width 10 and transform 2 give -13.
	 */
	public int getOffsetX(int transform) {
		if ((transform & 4) != 0)
			return (transform & 1) == 0 ? srcY : -(srcY + height);
		return (transform & 2) == 0 ? srcX : -(srcX + width);
	}

	public int getOffsetY(int transform) {
		if ((transform & 4) != 0)
			return (transform & 2) == 0 ? srcX : -(srcX + width);
		return (transform & 1) == 0 ? srcY : -(srcY + height);
	}

	/**
	 * With bit 4 set, width and height trade places, matching the axis swap in the offset methods.
	 */
	public int getWidth(int transform) {
		return (transform & 4) == 0 ? width : height;
	}

	public int getHeight(int transform) {
		return (transform & 4) == 0 ? height : width;
	}

	public void paintAt(Graphics g, int x, int y, int transform) {
		owner.paint(g, index, x, y, transform);
	}

	public int collideWithInts(int transform, int[] buffer, int settings) {
		return owner.collectPieces(index, transform, buffer, settings);
	}

	public int collideWithObjects(int transform, RectShape[] buffer, int settings) {
		return owner.fillPieces(index, transform, buffer, settings);
	}

    public int getFrameCount() {
        return 1;
    }

}

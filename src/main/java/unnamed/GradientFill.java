/*
 * Fills a rectangle with a two-color gradient that runs along x or y, using ordered dithering so
 * that channels stepped to multiples of 8 still blend. Each call builds one strip of at most 4
 * pixel rows (or columns) of ARGB values and draws it repeatedly across the rectangle under a
 * narrowed clip, which is restored at the end.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class GradientFill implements Painter {
	private static byte[] ditherMatrix;
	
	public void fillGradient(Graphics g, int x, int y, int w, int h, int c0, int c1, boolean isHorizontal) {
		if(w == 0 || h == 0) return;

		if(ditherMatrix == null) ditherMatrix = BaseGameCanvas.packedToBytes("\100\0\200\40\240\10\210\50\250\300\100\340\140\310\110\350\150\60\260\20\220\70\270\30\230\360\160\320\120\370\170\330\130\14\214\54\254\4\204\44\244\314\114\354\154\304\104\344\144\74\274\34\234\64\264\24\224\374\174\334\134\364\164\324\124");

		int count = isHorizontal ? w : h;
		int size = isHorizontal ? h : w;

		int rows = Math.min(4, size);
		int[] fill = new int[rows * count];

		// channels reduced to multiples of 8
		int r0 = (c0 >> 16) & 0xF8;
		int g0 = (c0 >> 8) & 0xF8;
		int b0 = (c0) & 0xF8;
		int r1 = (c1 >> 16) & 0xF8;
		int g1 = (c1 >> 8) & 0xF8;
		int b1 = (c1) & 0xF8;
		r1 -= r0;
		g1 -= g0;
		b1 -= b0;

		// gets the base colors and mask for the dithering
		int rA;
		int gA;
		int bA;
		int mr;
		int mg;
		int mb;

		for(int i = 0; i < count; i++) {
			// With count 1 the divisor stays 1 instead of 0; otherwise the last step lands exactly
			// on c1.
			int a = Math.max(1, count - 1);
			rA = r0 + r1 * i / a;
			gA = g0 + g1 * i / a;
			bA = b0 + b1 * i / a;

			// this is the threshold for the dithering
			mr = (rA & 7) << 5;
			mg = (gA & 7) << 5;
			mb = (bA & 7) << 5;

			// drops the low three bits
			rA &= 0xF8;
			gA &= 0xF8;
			bA &= 0xF8;

			for(int j = 0; j < rows; j++) {
				// Matrix bytes are read unsigned, and the index roles swap with orientation so the
				// pattern follows the strip.
				a = ditherMatrix[isHorizontal ? (i & 0x07) + (j << 3) : j + ((i & 0x07) << 3)] & 0xFF;
				int r = rA + (mr > a ? 8 : 0);
				int green = gA + (mg > a ? 8 : 0);
				int b = bA + (mb > a ? 8 : 0);

				fill[isHorizontal ? j * count + i : j + i * rows] = 0xFF000000 | (r > 0xFF ? 0xFF : r) << 16
						| (green > 0xFF ? 0xFF : green) << 8 | (b > 0xFF ? 0xFF : b);
			}
		}

		int cX = g.getClipX();
		int cY = g.getClipY();
		int cW = g.getClipWidth();
		int cH = g.getClipHeight();
		// clipRect intersects with the caller's clip, so a last strip taller than what remains is
		// cut at the rectangle edge.
		g.clipRect(x, y, w, h);
		while(size > 0) {
			if(isHorizontal) BaseGameCanvas.drawPixels(g, fill, 0, count, x, y, count, rows, false);
			else BaseGameCanvas.drawPixels(g, fill, 0, rows, x, y, rows, count, false);

			size -= rows;
			if(isHorizontal) y += rows;
			else x += rows;
		}
		g.setClip(cX, cY, cW, cH);

		fill = null;
	}

}

/*
 * Decodes a packed sprite set from a resource stream into parallel int and char tables, and
 * answers bounds, rectangle and paint queries over them. Chunk frames, indexed through frameInfo,
 * are runs of chunkData entries, each placing a SpriteFrame part with an offset and 2 flip bits.
 * Composed frames, indexed through frameStarts, are runs of frameParts entries, each placing a
 * whole chunk frame. Each chunk frame also owns a run of rectangle pieces with a group number.
 * getFrame and getMirror build SpriteSetFrame objects from computed bounds and cache them per
 * index, and setParts must supply parts before any bounds or paint call on chunk frames.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public
class SpriteSet
{

    int resourceId;

    /**
     * Indexed by the top 10 bits of each chunkData entry; filled by setParts, not by load.
     */
    SpriteFrame parts[];

    // HIGH-16 = first entry in frameParts, LOW-10 = entry count
    int frameStarts[];

    int frameFlags[];

    /**
     * Low byte of each compact value read for frameParts; the bits above that byte go into
     * frameParts itself.
     */
    byte ctrlBytes[];

    // HIGH-10 = frame index, then 10-bit x and y offsets
    int frameParts[];

    // cumulative piece offset per frame
    char pieceStart[];

    // HIGH-16 = first entry in chunkData, bits 8-15 = piece count, LOW-8 = chunk count
    int frameInfo[];

    // LOW-2 = flags
    int chunkData[];

    /**
     * Per piece: signed x in the top 11 bits, signed y in bits 10-20 and width in the low 10 bits.
     */
    int pieceData[];

    /**
     * Per piece: height from bit 6 up, a shape bit at 0x20 and a group number in the low 5 bits.
     */
    char pieceFlags[];

    char extraData[];

    /**
     * One slot per chunk frame, filled on first request by getFrame and never cleared.
     */
    private SpriteSetFrame frameCache[];

    /**
     * One slot per composed frame, filled on first request by getMirror.
     */
    private SpriteSetFrame mirrorCache[];

    /**
     * Shared bounds buffer passed to computeBounds, computeBoundsMirrored and each new
     * SpriteSetFrame.
     */
    private static int scratch[] = new int[4];

    /**
     * Stream read by the helper methods during load; it is static, so it serves one load at a time
     * and is set to null after a successful load.
     */
    private static DataInputStream doe;


    SpriteSet()
    {
    }

    /**
     * Composed frames are built with the negated index and with bounds taken at transform 0.
     */
    SpriteSetFrame getMirror(int index)
    {
        if(mirrorCache == null)
            mirrorCache = new SpriteSetFrame[getFrameCount()];
        SpriteSetFrame frame = mirrorCache[index];
        if(frame == null)
        {
            computeBounds(index, 0, scratch);
            frame = new SpriteSetFrame(this, -index, scratch);
            mirrorCache[index] = frame;
        }
        return frame;
    }

    public SpriteSetFrame getFrame(int index)
    {
        if(frameCache == null)
            frameCache = new SpriteSetFrame[getInfoCount()];
        SpriteSetFrame frame = frameCache[index];
        if(frame == null)
        {
            // Chunk-frame bounds are taken with no extra transform, so the cached frame holds the
            // unflipped box.
            computeBoundsMirrored(index, 0, scratch);
            frame = new SpriteSetFrame(this, index, scratch);
            frameCache[index] = frame;

        }
        return frame;
    }

    /**
     * Unions the boxes of every chunk frame that a composed frame places, each moved by its 10-bit
     * offset, which is passed through transformX and transformY when mirror is set. The bounds are
     * written only after the loop, because the nested getFrame calls can refill the same static
     * scratch array that getMirror passes in. An empty frame leaves x and y at Integer.MAX_VALUE
     * with zero size. Example: parts at x -4 with width 8 and x 2 with width 4 give minX -4, maxX
     * 6 and width 10.
     */
    public void computeBounds(int index, int mirror, int bounds[])
    {

        int count = getPieceCount(index);
        int minX = 0x7fffffff;
        int minY = 0x7fffffff;
        int maxX = 0x80000000;
        int maxY = 0x80000000;
        int start = frameStarts[index] >>> 16;
        for(int n = 0; n < count; n++)
        {
            int data = frameParts[start + n];
            int frameIndex = data >> 22;
            // Shifting left and then arithmetically right sign-extends a 10-bit field, so x comes
            // from bits 12-21 and y from bits 2-11, each in -512 to 511.
            int offX = data << 10 >> 22;
            int offY = data << 20 >> 22;
            SpriteSetFrame frame = getFrame(frameIndex);
            int px = frame.getOffsetX(mirror);
            int py = frame.getOffsetY(mirror);
            if(mirror != 0)
            {
                px += transformX(offX, offY, 0, 0, mirror);
                py += transformY(offX, offY, 0, 0, mirror);
            } else
            {
                px += offX;
                py += offY;
            }
            minX = Math.min(minX, px);
            minY = Math.min(minY, py);
            maxX = Math.max(maxX, px + frame.getWidth(mirror));
            maxY = Math.max(maxY, py + frame.getHeight(mirror));
        }
        bounds[0] = minX;
        bounds[1] = minY;
        // The sentinel check keeps an empty frame from reporting an overflowed width.
        bounds[2] = minX == 0x7fffffff && maxX == 0x80000000 ? 0 : maxX - minX;
        bounds[3] = minY == 0x7fffffff && maxY == 0x80000000 ? 0 : maxY - minY;
    }

    /**
     * For a chunk frame, XORs each chunk's stored flip bits with mirror, then unions the
     * transformed part rectangles, each starting at the part's trim offset plus the chunk offset.
     * Transform bit 4 swaps width and height. Example with transform 2: a part at x 3 with width 5
     * maps to left -8 and right -3, a mirror about x = 0.
     */
    public void computeBoundsMirrored(int index, int mirror, int bounds[])
    {

        int info = frameInfo[index];
        int pos = info >>> 16;
        int end = pos + (info & 0xff);
        int minX = 0x7fffffff;
        int minY = 0x7fffffff;
        int maxX = 0x80000000;
        int maxY = 0x80000000;
        while(pos < end)
        {
            int data = chunkData[pos++];
            // & binds tighter than ^, so this is (data & 3) ^ mirror; the chunk can only
            // contribute bits 1 and 2, and bit 4 comes from mirror alone.
            int transform = data & 3 ^ mirror;
            SpriteFrame part = parts[data >>> 22];
            int px = part.trimX + (data << 10 >> 22);
            int py = part.trimY + (data << 20 >> 22);
            int left = transformX(px, py, part.regionWidth, part.regionHeight, transform);
            int top = transformY(px, py, part.regionWidth, part.regionHeight, transform);
            int right = left + ((transform & 4) == 0 ? part.regionWidth : part.regionHeight);
            int bottom = top + ((transform & 4) == 0 ? part.regionHeight : part.regionWidth);
            minX = Math.min(minX, left);
            minY = Math.min(minY, top);
            maxX = Math.max(maxX, right);
            maxY = Math.max(maxY, bottom);
        }
        bounds[0] = minX;
        bounds[1] = minY;
        bounds[2] = minX == 0x7fffffff && maxX == 0x80000000 ? 0 : maxX - minX;
        bounds[3] = minY == 0x7fffffff && maxY == 0x80000000 ? 0 : maxY - minY;
    }

    /**
     * Writes five values per matching piece into bounds (x, y, width, height and group, each cut
     * to a short) and returns how many matched. A group below zero matches every group. The loop
     * stops once fewer than five slots remain, so later pieces are dropped. With transform bit 4
     * the rectangle goes through transformX and transformY and its sides swap; otherwise bit 2
     * flips x and bit 1 flips y about the origin.
     */
    public int collectPieces(int index, int mirror, int bounds[], int group)
    {
        int pos = pieceStart[index];
        int end = pos + (frameInfo[index] >> 8 & 0xff);
        int count = 0;
        int out = 0;
        while(pos < end && out + 4 < bounds.length)
        {
            int data = pieceData[pos];
            // Decodes the layout written by load: x from the top 11 bits and y from bits 10-20,
            // both signed, width from the low 10 bits and height from pieceFlags above bit 6.
            int px = data >> 21;
            int py = data << 11 >> 21;
            int w = data & 0x3ff;
            int flags = pieceFlags[pos++];
            int h = flags >> 6;
            int pieceGroup = flags & 0x1f;
            if(group < 0 || pieceGroup == group)
            {
                count++;
                if((mirror & 4) != 0)
                {
                    bounds[out++] = (short)transformX(px, py, w, h, mirror);
                    bounds[out++] = (short)transformY(px, py, w, h, mirror);
                    int tmp = w;
                    w = h;
                    h = tmp;
                } else
                {
                    if((mirror & 2) != 0)
                        px = -(px + w);
                    if((mirror & 1) != 0)
                        py = -(py + h);
                    bounds[out++] = (short)px;
                    bounds[out++] = (short)py;
                }
                bounds[out++] = (short)w;
                bounds[out++] = (short)h;
                bounds[out++] = (short)pieceGroup;
            }
        }

        return count;
    }

    /**
     * Works like collectPieces but fills caller-owned RectShape objects and stops when the array
     * is full; shape becomes 4 when the piece has bit 0x20 set and 3 otherwise, and the array must
     * hold non-null objects up to the returned count.
     */
    public int fillPieces(int index, int mirror, RectShape bounds[], int group)
    {
        int pos = pieceStart[index];
        int end = pos + (frameInfo[index] >> 8 & 0xff);
        int count = 0;
        while(pos < end && count < bounds.length)
        {
            int data = pieceData[pos];
            int px = data >> 21;
            int py = data << 11 >> 21;
            int w = data & 0x3ff;
            int flags = pieceFlags[pos++];
            int h = flags >> 6;
            int pieceGroup = flags & 0x1f;
            boolean altShape = (flags & 0x20) != 0;
            if(group < 0 || pieceGroup == group)
            {
                RectShape rect = bounds[count];
                if(mirror != 0)
                    if((mirror & 4) != 0)
                    {
                        rect.x = transformX(px, py, w, h, mirror);
                        rect.y = transformY(px, py, w, h, mirror);
                        int tmp = w;
                        w = h;
                        h = tmp;
                    } else
                    {
                        rect.x = (mirror & 2) == 0 ? px : -(px + w);
                        rect.y = (mirror & 1) == 0 ? py : -(py + h);
                    }
                else
                {
                    rect.x = px;
                    rect.y = py;
                }
                rect.width = w;
                rect.height = h;
                rect.group = pieceGroup;
                rect.shape = altShape ? 4 : 3;
                count++;
            }
        }
        return count;
    }

    public int getFrameCount()
    {
        return frameStarts.length;
    }

    public int getInfoCount()
    {
        return frameInfo.length;

    }

    /**
     * Low 10 bits of a frameStarts entry: the number of frameParts entries in that composed frame.
     */
    public int getPieceCount(int index)
    {
        return frameStarts[index] & 0x3ff;
    }

    /**
     * Draws each chunk by moving its shared part's trim by the chunk offset, painting with the
     * chunk flags XOR opts, and then undoing the move so the part is unchanged for the next chunk
     * or frame.
     */
    public void paint(Graphics g, int frameIndex, int x, int y, int opts)
    {
        int info = frameInfo[frameIndex];

        int pos = info >>> 16;
        int end = pos + (info & 0xff);

        while(pos < end)
        {
            int data = chunkData[pos++];
            int dx = data << 10 >> 22;
            int dy = data << 20 >> 22;
            SpriteFrame part = parts[data >>> 22];
            part.trimX += dx;
            part.trimY += dy;
            part.paintAt(g, x, y, (data & 3) ^ opts);
            part.trimX -= dx;
            part.trimY -= dy;
        }
    }

    public void setParts(SpriteFrame[] list)
    {
        this.parts = list;
    }



    /**
     * Reads sections in a fixed order that must match the resource: the composed-frame index and
     * parts, the chunk-frame index and chunks, piece counts, five piece columns, then the extra
     * table. Any failure is rethrown as a RuntimeException that carries only the exception text.
     */
    static SpriteSet load(int resPackId)
    {
        SpriteSet spriteset = new SpriteSet();
        try
        {
            doe = ResourceLoader.getStream(resPackId);
            spriteset.resourceId = resPackId;

            // The first byte is read and discarded.
            doe.read();
            int count = doe.readChar();
            spriteset.frameStarts = new int[count];
            spriteset.frameFlags = new int[count];
            // Each entry becomes start << 16 | count, and the returned total sizes the parts
            // arrays.
            int total = readOffsets(spriteset.frameStarts);
            for(int n = 0; n < count; n++)
                spriteset.frameStarts[n] |= (0x3f & readSignedCompact()) << 10;

            spriteset.ctrlBytes = new byte[total];
            spriteset.frameParts = new int[total];
            for(int n = 0; n < total; n++)
            {
                int value = readCompact();
                spriteset.ctrlBytes[n] = (byte)value;
                // The bits above the low byte seed frameParts before readBitFields ORs in the
                // three 10-bit fields.
                spriteset.frameParts[n] = value >> 8;
            }

            readBitFields(spriteset.frameParts);
            count = doe.readChar();
            spriteset.pieceStart = new char[count];
            spriteset.frameInfo = new int[count];
            total = readOffsets(spriteset.frameInfo);
            spriteset.chunkData = new int[total];
            // four 2-bit values are packed into each compact value
            int bits = 0;
            int packed = 0;
            for(int n = 0; n < total; n++)
            {
                // Values come from the high pair down: 0b10011100 yields 2, 1, 3, 0.
                if(bits == 0)
                {
                    packed = readCompact();
                    bits = 8;
                }
                bits -= 2;
                spriteset.chunkData[n] = packed >> bits & 3;
            }

            readBitFields(spriteset.chunkData);
            int pieceTotal = 0;
            for(int n = 0; n < count; n++)
            {
                int pieces = readCompact();
                // The piece count goes into bits 8-15 of frameInfo, and the running total gives
                // each chunk frame's first index into the piece arrays.
                spriteset.frameInfo[n] |= pieces << 8;
                spriteset.pieceStart[n] = (char)pieceTotal;
                pieceTotal += pieces;
            }

            spriteset.pieceData = new int[pieceTotal];
            spriteset.pieceFlags = new char[pieceTotal];
            int pos = 0;
            // Piece fields arrive column by column (all x values, then y, width, height and
            // flags), so each column needs its own pass.
            while(pos < pieceTotal)
                spriteset.pieceData[pos++] = readSignedCompact() << 21;
            pos = 0;
            while(pos < pieceTotal)
                spriteset.pieceData[pos++] |= readSignedCompact() << 21 >>> 11;
            pos = 0;
            while(pos < pieceTotal)
                spriteset.pieceData[pos++] |= readCompact();
            pos = 0;
            while(pos < pieceTotal)
                spriteset.pieceFlags[pos++] = (char)(readCompact() << 6);
            pos = 0;
            while(pos < pieceTotal)
                spriteset.pieceFlags[pos++] |= (char)readCompact();
            count = doe.readChar();
            spriteset.extraData = new char[count];
            for(int n = 0; n < count; n++)
                spriteset.extraData[n] = (char)readCompact();

        }
        catch(Exception exception) { throw new RuntimeException(exception.toString()); }
        doe = null;
        return spriteset;
    }

    // one unsigned byte, or 255 followed by a 16-bit value
    private static int readCompact()
            throws IOException
    {
        int value = doe.read();
        if(value == 255)
            return doe.readChar();
        else
            return value;
    }

    // one signed byte, or -128 followed by a signed 16-bit value
    private static int readSignedCompact()
            throws IOException
    {
        byte value = doe.readByte();
        if(value == -128)
            return doe.readShort();
        else
            return value;
    }

    /**
     * Example: lengths 3, 0 and 2 give entries 0<<16|3, 3<<16|0 and 3<<16|2, and the method
     * returns 5.
     */
    private static int readOffsets(int values[])
            throws IOException
    {
        int offset = 0;
        for(int index = 0; index < values.length;)
        {
            int length = readCompact();
            values[index++] = offset << 16 | length;
            offset += length;

        }

        return offset;
    }

    /**
     * ORs three 10-bit fields into each value, one whole pass per field: an unsigned one into bits
     * 22-31, then two signed ones cut to 10 bits into bits 12-21 and 2-11.
     */
    private static void readBitFields(int values[])
            throws IOException
    {
        int count = values.length;
        for(int index = 0; index < count;)
            values[index++] |= readCompact() << 22;

        for(int index = 0; index < count;)
            values[index++] |= readSignedCompact() << 22 >>> 10;
        for(int index = 0; index < count;)
            values[index++] |= readSignedCompact() << 22 >>> 20;
    }

    /**
     * Returns the new left edge of a w by h rectangle at (x, y): with bit 4 it is taken from y,
     * negated past its height when bit 1 is set; otherwise bit 2 mirrors x to -(x + w).
     */
    public static int transformX(int x, int y, int w, int h, int transform)
    {
        int tmp;
        if((transform & 4) != 0)
            tmp = (transform & 1) == 0 ? y : -(y + h);
        else
            tmp = (transform & 2) == 0 ? x : -(x + w);
        return tmp;
    }

    /**
     * Counterpart for the top edge, using x and bit 2 under bit 4 and y and bit 1 otherwise; y 2
     * with height 4 under transform 1 becomes -6.
     */
    public static int transformY(int x, int y, int w, int h, int transform)
    {
        int tmp;
        if((transform & 4) != 0)
            tmp = (transform & 2) == 0 ? x : -(x + w);
        else
            tmp = (transform & 1) == 0 ? y : -(y + h);
        return tmp;
    }
}

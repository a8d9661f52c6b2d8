/*
 * Draws a scrolling map: a grid of tile numbers cut from one tile image, with a chain of
 * positioned sprite cells painted over it. x and y give the map point drawn at the screen origin.
 * paint trims the layer to the Graphics clip, draws the visible tiles and then the cells, and
 * restores the clip. Cells live in fixed slots set up by resetCells: addCell takes a slot from a
 * free list and links it at the end of the drawn chain, and placeCell later swaps the sprite in
 * that slot.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TiledLayer {

    /**
     * When set, paint draws nothing itself and the constructor makes an offscreen image of the
     * layer's size.
     */
    private final boolean buffered;
    private final int width;
    private final int height;
    private final boolean useBuffer;
    /**
     * When set, initTiles keeps no image or regions and drawTiles draws no tiles.
     */
    private final boolean staticTiles;
    private int x;
    private int y;
    private Image buffer;
    private Graphics bufferGraphics;
    private int columns;
    private int rows;
    /**
     * Row-major tile numbers whose low 12 bits are 1-based indexes into regionX and regionY, with
     * 0 meaning empty.
     */
    private short[] tileIndices;
    private char[] unusedChars;
    private Image tileImage;
    /**
     * Top-left corner in tileImage of each tile, by 0-based tile index.
     */
    private char[] regionX;
    private char[] regionY;
    private int tileWidth;
    private int tileHeight;
    private Sprite[] cells;
    /**
     * Packed x, y and 2-bit flags of each cell, in coordinates that already include the sprite's
     * offset.
     */
    private int[] cellData;
    /**
     * Links the free slots before use and the drawn chain after addCell; -1 ends either list.
     */
    private short[] nextFree;
    /**
     * Previous slot in the drawn chain, set by addCell.
     */
    private short[] prevFree;
    private int firstCell;
    private int lastCell;
    private int freeHead;
    private boolean hidden;

    public static TiledLayer create(int width, int height)
    {
        // create always builds an unbuffered layer without static tiles or alpha, so its paint
        // draws directly.
        return new TiledLayer(false, false, false, width, height);
    }

    private TiledLayer(boolean buffered, boolean staticTiles, boolean alpha, int width, int height)
    {
        this.buffered = buffered;
        this.width = width;
        this.height = height;
        if(buffered && buffer == null)
        {
            buffer = BaseGameCanvas.instance.createImage(width, height, alpha, 0);
            bufferGraphics = buffer.getGraphics();
        }
        // The overlay path runs only for a layer that is both buffered and has alpha.
        useBuffer = buffered && alpha;
        this.staticTiles = staticTiles;
        // A zero count leaves no slots, so resetCells must be called with a positive count before
        // addCell.
        resetCells(0);
    }

    public void setPosition(int x, int y)
    {
        this.x = x;
        this.y = y;
    }

    public int getX()
    {
        return x;
    }

    public int getY()
    {
        return y;
    }

    public void paint(Graphics graphics)
    {
        if(!buffered)
            paintClipped(graphics);
    }

    /**
     * Intersects the layer's width by height box, drawn from the screen origin, with the current
     * clip. Example: width 240 with clip x 10 and clip width 100 gives drawX = x + 10, offsetX 10,
     * and w reduced from 230 by an overhang of 130 to 100. The clip is saved and restored around
     * paintTiles because paintTiles replaces it.
     */
    private void paintClipped(Graphics graphics)
    {
        int drawX = x;
        int drawY = y;
        int offsetX = 0;
        int offsetY = 0;
        int w = width;
        int h = height;
        int clipX = graphics.getClipX();
        if(clipX > 0)
        {
            drawX += clipX;
            w -= clipX;
            offsetX = clipX;
        }
        int overX = offsetX + w - (clipX + graphics.getClipWidth());
        if(overX > 0)
            w -= overX;
        int clipY = graphics.getClipY();
        if(clipY > 0)
        {
            drawY += clipY;
            h -= clipY;
            offsetY = clipY;
        }
        int overY = offsetY + h - (clipY + graphics.getClipHeight());
        if(overY > 0)
            h -= overY;
        // Nothing is drawn when the clip misses the layer.
        if(w > 0 && h > 0)
        {
            int clipX1 = graphics.getClipX();
            int clipY1 = graphics.getClipY();
            int clipWidth = graphics.getClipWidth();
            int clipHeight = graphics.getClipHeight();
            paintTiles(graphics, drawX, drawY, offsetX, offsetY, w, h);
            graphics.setClip(clipX1, clipY1, clipWidth, clipHeight);
        }
    }

    private void paintTiles(Graphics graphics, int drawX, int drawY, int clipX, int clipY, int w, int h)
    {
        // Narrows the clip to the visible window so edge tiles and cells are cut there.
        graphics.setClip(clipX, clipY, w, h);
        // hidden skips the overlay and the tiles, but cells are still visited with the flag passed
        // on.
        if(!hidden)
        {
            if(useBuffer)
                paintOverlay(graphics, clipX, clipY, w, h);
            if(tileIndices != null)
                drawTiles(graphics, drawX, drawY, clipX, clipY, w, h);
        }
        if(firstCell >= 0)
            paintCells(drawX, drawY, clipX, clipY, w, h, hidden, graphics);
    }

    private void paintOverlay(Graphics graphics, int clipX, int clipY, int w, int h)
    {
    }

    /**
     * Walks the visible tiles from the bottom-right one back to the top-left, drawing only the
     * part of each edge tile inside the window. Example with 16-pixel tiles, drawX 20 and w 40:
     * lastCol 3, colSpan 2, startX 4 and endX 4, so columns 1 to 3 are drawn, with 4 pixels cut
     * from the left of the first and the right of the last. drawX and drawY are taken as not
     * negative, since / and % round toward zero.
     */
    private void drawTiles(Graphics graphics, int drawX, int drawY, int clipX, int clipY, int w, int h)
    {
        int lastCol = (drawX + w - 1) / tileWidth;
        int colSpan = lastCol - drawX / tileWidth;
        int lastRow = (drawY + h - 1) / tileHeight;
        int index = lastCol + lastRow * columns;
        int rowSpan = lastRow - drawY / tileHeight;
        int startX = drawX % tileWidth;
        int startY = drawY % tileHeight;
        // Pixels to cut from the right of the last column, moved into 0 to tileWidth - 1 because
        // Java's % keeps the sign of the dividend.
        int endX = -(startX + w) % tileWidth;
        if(endX < 0)
            endX += tileWidth;
        int endY = -(startY + h) % tileHeight;
        if(endY < 0)
            endY += tileHeight;
        int destX = clipX - startX + tileWidth * colSpan;
        int destY = clipY - startY + tileHeight * rowSpan;
        for(int row = rowSpan; row >= 0; row--)
        {
            for(int col = colSpan; col >= 0; col--)
            {
                // Only the low 12 bits are the tile number; 0 leaves the spot empty, and any other
                // value indexes the regions after subtracting 1.
                int tile = tileIndices[index--] & 0xfff;
                if(tile > 0)
                {
                    tile--;
                    int cutLeft = 0;
                    int cutTop = 0;
                    int cutRight = 0;
                    int cutBottom = 0;
                    if(col == 0)
                        cutLeft = startX;
                    if(col == colSpan)
                        cutRight = endX;
                    if(row == 0)
                        cutTop = startY;
                    if(row == rowSpan)
                        cutBottom = endY;
                    if(!staticTiles)
                        graphics.drawRegion(
                                tileImage,
                                regionX[tile] + cutLeft,
                                regionY[tile] + cutTop,
                                tileWidth - cutLeft - cutRight,
                                tileHeight - cutTop - cutBottom,
                                0,
                                destX + cutLeft,
                                destY + cutTop,
                                Graphics.TOP | Graphics.LEFT
                        );
                }
                destX -= tileWidth;
            }
            // index has stepped back colSpan + 1 tiles, so this moves it to the last visible
            // column of the row above; destX returns to that column's screen position.
            index += 1 + colSpan - columns;
            destX += tileWidth * (colSpan + 1);
            destY -= tileHeight;
        }
    }

    /**
     * Replaces the grid with an all-empty columns by rows grid, and cuts the image into tileWidth
     * by tileHeight tiles numbered row by row, left to right. A partial strip at the right or
     * bottom edge is not used. With staticTiles only the grid and the sizes are set.
     */
    public void initTiles(int columns, int rows, Image tileImage, int tileWidth, int tileHeight)
    {
        int baseX = 0;
        int baseY = 0;
        int imageWidth = tileImage.getWidth();
        int imageHeight = tileImage.getHeight();
        clearTiles();
        this.columns = columns;
        this.rows = rows;
        tileIndices = new short[columns * rows];
        unusedChars = new char[0];
        this.tileWidth = tileWidth;
        this.tileHeight = tileHeight;
        // For example, a 64 by 32 image with 16-pixel tiles gives 4 * 2 = 8 tiles.
        int tileCount = imageWidth / this.tileWidth * (imageHeight / this.tileHeight);
        int maxX = imageWidth - this.tileWidth;
        int maxY = imageHeight - this.tileHeight;
        if(!staticTiles)
        {
            this.tileImage = tileImage;
            regionX = new char[tileCount];
            regionY = new char[tileCount];
            int tile = 0;
            for(int y = 0; y <= maxY; y += this.tileHeight)
            {
                for(int x = 0; x <= maxX; x += this.tileWidth)
                {
                    regionX[tile] = (char)(baseX + x);
                    regionY[tile] = (char)(baseY + y);
                    tile++;
                }
            }
            return;
        }
    }

    public void clearTiles()
    {
        tileIndices = null;
        if(!staticTiles)
        {
            tileImage = null;
            regionX = null;
            regionY = null;
        }
    }

    public void setTile(int x, int y, int tile)
    {
        // x is the column and y the row; the value is stored unmasked, so any bits above the low
        // 12 are kept but ignored by drawTiles.
        tileIndices[y * columns + x] = (short)tile;
    }

    public int getTile(int x, int y) {
        return tileIndices[y * columns + x];
    }

    /**
     * Drops all cells and, for a positive count, chains every slot into the free list 0, 1, up to
     * count - 1, leaving the drawn chain empty.
     */
    public void resetCells(int cellCount)
    {
        cells = null;
        cellData = null;
        nextFree = null;
        prevFree = null;
        firstCell = -1;
        lastCell = -1;
        freeHead = -1;
        if(cellCount > 0)
        {
            cells = new Sprite[cellCount];
            cellData = new int[cellCount];
            nextFree = new short[cellCount];
            int index = 0;
            while(index < cellCount - 1)
                nextFree[index++] = (short)index;
            nextFree[cellCount - 1] = -1;
            prevFree = new short[cellCount];
            freeHead = 0;
            return;
        }
    }

    /**
     * Puts a new sprite and position into a slot that addCell already linked, without changing the
     * chain; the stored position includes the new sprite's offset for flags.
     */
    public void placeCell(Sprite layer, int x, int y, int flags, int cell)
    {
        int oldData = cellData[cell];
        int oldX = oldData >> 17;
        int oldY = (short)(oldData >> 1) >> 1;
        int oldFlags = oldData & 3;
        Sprite old = cells[cell];
        int spareX = 0;
        int spareY = 0;
        if(old != null)
        {
            old.getWidth(oldFlags);
            old.getHeight(oldFlags);
            Object placeholder = null;
        }
        cells[cell] = layer;
        int dataX = x + layer.getOffsetX(flags);
        int dataY = y + layer.getOffsetY(flags);
        cellData[cell] = dataX << 17 | dataY << 17 >>> 15 | flags;
    }

    /**
     * Takes the head of the free list, appends it to the end of the drawn chain and returns its
     * slot index. With no free slot freeHead is -1, and the array access throws. flags must stay
     * within 0 to 3, since larger values would spill into the y field.
     */
    public int addCell(Sprite layer, int x, int y, int flags)
    {
        int cell = freeHead;
        freeHead = nextFree[cell];
        if(firstCell < 0)
            firstCell = cell;
        else
            nextFree[lastCell] = (short)cell;
        nextFree[cell] = -1;
        prevFree[cell] = (short)lastCell;
        lastCell = cell;
        cells[cell] = layer;
        int dataX = x + layer.getOffsetX(flags);
        int dataY = y + layer.getOffsetY(flags);
        // x in the top 15 bits, y in bits 2-16, transform flags in the low 2 bits
        cellData[cell] = dataX << 17 | dataY << 17 >>> 15 | flags;
        return cell;
    }

    /**
     * Follows the drawn chain through nextFree and skips any cell whose box, sized from the
     * sprite's width and height for its flags, lies wholly outside the window. Each visible sprite
     * is painted at its stored position minus its offset, shifted from map to screen by drawX -
     * clipX.
     */
    private void paintCells(int drawX, int drawY, int clipX, int clipY, int w, int h, boolean hidden,
                            Graphics graphics)
    {
        int node = 0;
        int step = 0;
        int current = 0;
        int right = w + drawX;
        int bottom = h + drawY;
        int shiftX = drawX - clipX;
        int shiftY = drawY - clipY;
        if(!hidden && !buffered)
            node = firstCell;
        do
        {
            if(step == 0)
            {
                // A -1 link ends the chain and the loop.
                if(node < 0)
                    break;
                current = node;
                node = nextFree[node];
            }
            int cellInfo = cellData[current];
            int cellX = cellInfo >> 17;
            // The cast to short sign-extends the 15-bit y from bits 2-16, so y = -3 decodes back
            // to -3, and x comes from the top 15 bits; both fit -16384 to 16383.
            int cellY = (short)(cellInfo >> 1) >> 1;
            if(cellX < right && cellY < bottom)
            {
                int flags = cellInfo & 3;
                Sprite layer = cells[current];
                if(layer != null && drawX < cellX + layer.getWidth(flags) && drawY < cellY + layer.getHeight(flags))
                    layer.paintAt(graphics, cellX - layer.getOffsetX(flags) - shiftX, cellY - layer.getOffsetY(flags) - shiftY, flags);
            }
        } while(true);
    }
}

/*
 * Builds a 240 by 400 tiled layer of 9 columns by 18 rows and sets every cell to tile 9.
 */
package unnamed;

public class BackgroundMap  {
    public TiledLayer tileGrid;
    public BackgroundMap() {
        tileGrid = TiledLayer.create(240,400);
        tileGrid.initTiles(9, 18, ResourceLoader.getImage(0x2002), 45, 80);
        for(int i = 0; i < 18; i++) {
            for(int j = 0; j < 9; j++) {
                tileGrid.setTile(j, i, 9);
            }
        }
    }
}

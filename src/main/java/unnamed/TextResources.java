package unnamed;

public class TextResources {

    public static TextResources instance = null;

    public static int[] fontIds;
    public BitmapFont font;
    public StringTable strings;
    private GameEngine gameCore = GameEngine.getInstance();
    private int[] loadedIds;
    private int stringsId;
    private int currentId;
    private SpriteFrame[][] loadedFonts;

    public TextResources() {
        this.font = new BitmapFont();
    }
    
    public static TextResources getInstance() {
        if (TextResources.instance == null) {
            TextResources.instance = new TextResources();
        }
        return TextResources.instance;
    }

    /**
     * Stores the resource ids of the fonts, loaded when first selected.
     */
    public void setFontIds(int[] ids) {
        // The ids are copied, so later changes to the caller's array have no effect.
        TextResources.fontIds = new int[ids.length];
        for (int i = 0; i < ids.length; i++) {
            TextResources.fontIds[i] = ids[i];
        }
    }

    /**
     * Loads the font at this index when needed and draws text with its glyphs.
     */
    public void selectFont(int index) {
        // index must lie within fontIds. A font loads lazily on first use.
        if (this.loadedFonts == null || this.loadedFonts[index] == null) {
            this.loadFont(index);
        }
        // The tiles are only swapped when the resource id differs from the active one, so
        // reselecting the same font costs nothing.
        if (this.currentId != this.loadedIds[index]) {
            this.currentId = this.loadedIds[index];
            this.font.setTiles(this.loadedFonts[index]);
        }
    }

    /**
     * Loads the glyph frames of the font at this index when its id changed.
     */
    public void loadFont(int index) {
        if (TextResources.fontIds != null) {
            if (this.loadedIds == null) {
                this.loadedIds = new int[TextResources.fontIds.length];
            }
            if (this.loadedFonts == null) {
                this.loadedFonts = new SpriteFrame[TextResources.fontIds.length][];
            }

            // Frames reload only when the configured id differs from the one loaded in this slot.
            if (this.loadedIds[index] != TextResources.fontIds[index]) {
                // The old table is unreferenced before the new one loads.
                this.loadedFonts[index] = null;
                this.loadedIds[index] = TextResources.fontIds[index];
                this.loadedFonts[index] = ResourceLoader.loadFrames(this.loadedIds[index]);
                ResourceLoader.resetCache();
            }
        }
    }

    /**
     * Loads the string table with this resource id.
     */
    public void loadStrings(int id) {
        this.stringsId = id;
        // Replaces any previously loaded table.
        this.strings = ResourceLoader.loadStringTable(this.stringsId);
        ResourceLoader.resetCache();
    }
}

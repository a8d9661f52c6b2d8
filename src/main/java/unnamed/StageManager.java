package unnamed;

public class StageManager {

    public static StageManager instance = null;

    public static int[] levels;
    public Renderer2 renderer;
    public Layer currentStage;
    private GameEngine gameCore = GameEngine.getInstance();
    private int[] loadedIds;
    private int stageIndex;
    private int currentId;
    private SpriteFrame[][] loadedTiles;

    public StageManager() {
        this.renderer = new Renderer2();
    }
    
    public static StageManager getInstance() {
        if (StageManager.instance == null) {
            StageManager.instance = new StageManager();
        }
        return StageManager.instance;
    }

    /**
     * Stores the level descriptor list for later streaming operations.
     */
    public void setLevels(int[] levelIds) {
        StageManager.levels = new int[levelIds.length];
        for (int i = 0; i < levelIds.length; i++) {
            StageManager.levels[i] = levelIds[i];
        }
    }

    /**
     * Ensures the requested level resource is loaded and assigned to the renderer buffer.
     */
    public void selectStage(int newLevel) {
        if (this.loadedTiles == null || this.loadedTiles[newLevel] == null) {
            this.loadStage(newLevel);
        }
        if (this.currentId != this.loadedIds[newLevel]) {
            this.currentId = this.loadedIds[newLevel];
            this.renderer.setTiles(this.loadedTiles[newLevel]);
        }
    }

    /**
     * Loads the resource identified by the level descriptor into the cache when needed.
     */
    public void loadStage(int requestedLevel) {
        if (StageManager.levels != null) {
            if (this.loadedIds == null) {
                this.loadedIds = new int[StageManager.levels.length];
            }
            if (this.loadedTiles == null) {
                this.loadedTiles = new SpriteFrame[StageManager.levels.length][];
            }

            if (this.loadedIds[requestedLevel] != StageManager.levels[requestedLevel]) {
                this.loadedTiles[requestedLevel] = null;
                this.loadedIds[requestedLevel] = StageManager.levels[requestedLevel];
                this.loadedTiles[requestedLevel] = ResourceLoader.loadFrames(this.loadedIds[requestedLevel]);
                ResourceLoader.resetCache();
            }
        }
    }

    /**
     * Stores the active level index and loads its stage.
     */
    public void setStageIndex(int level) {
        this.stageIndex = level;
        this.currentStage = ResourceLoader.getSizedStream(this.stageIndex);
        ResourceLoader.resetCache();
    }
}

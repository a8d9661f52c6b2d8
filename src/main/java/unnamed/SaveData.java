package unnamed;

public class SaveData extends RecordCache {
	public static int highScore;
	public static boolean[] unlocked;

	public static int stageIndex;
	public static int stageSubIndex;

	public static int unlockedCount;

	public SaveData() {
		initCache(2);
		loadAll();
	}

	public void onMissing(int index) {
		switch(index) {
		case 0:
			cache[index] = new byte[4];
			highScore = 0x00000000;
			break;
		case 1:
			cache[index] = new byte[10 + 15 * 2 + 2];
			stageIndex = 0;
			stageSubIndex = 0;
			unlockedCount = 4;
			unlocked = new boolean[15];
			for(int i = 0; i < 4; i++) unlocked[i] = true;
			for(int i = 4; i < 15; i++) unlocked[i] = false;
			break;
		}
	}

	public void onCached(int index) {
		switch(index) {
		case 0:
			highScore = BaseGameCanvas.readInt();
			break;
		case 1:
			stageIndex = BaseGameCanvas.readInt();
			stageSubIndex = BaseGameCanvas.readInt();
			unlockedCount = BaseGameCanvas.readInt();
			unlocked = new boolean[15];
			for(int i = 0; i < 15; i++) unlocked[i] = BaseGameCanvas.readBoolean();
			break;
		}
	}

	public void onStored(int index) {
		switch(index) {
		case 0:
			BaseGameCanvas.writeInt(highScore);
			break;
		case 1:
			BaseGameCanvas.writeInt(stageIndex);
			BaseGameCanvas.writeInt(stageSubIndex);
			BaseGameCanvas.writeInt(unlockedCount);
			for(int i = 0; i < 15; i++) BaseGameCanvas.writeBoolean( unlocked[i]);
			break;
		}
	}
}

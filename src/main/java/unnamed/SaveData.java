/*
 * Keeps two save records in static fields: record 0 holds money, and record 1 holds tier,
 * progress, unlockedCount and 15 unlock flags. onMissing supplies a record's defaults and buffer
 * size, onCached reads it and onStored writes it through BaseGameCanvas.
 */
package unnamed;

public class SaveData extends RecordCache {
	public static int money;
	public static boolean[] unlocked;

	public static int tier;
	public static int progress;

	public static int unlockedCount;

	public SaveData() {
		initCache(2);
		loadAll();
	}

	public void onMissing(int index) {
		switch(index) {
		case 0:
			cache[index] = new byte[4];
			money = 0x00000000;
			break;
		case 1:
			// With no stored record, the first 4 of the 15 entries start unlocked and
			// unlockedCount matches them.
			cache[index] = new byte[10 + 15 * 2 + 2];
			tier = 0;
			progress = 0;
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
			money = BaseGameCanvas.readInt();
			break;
		case 1:
			// The read order here must match the write order in onStored.
			tier = BaseGameCanvas.readInt();
			progress = BaseGameCanvas.readInt();
			unlockedCount = BaseGameCanvas.readInt();
			unlocked = new boolean[15];
			for(int i = 0; i < 15; i++) unlocked[i] = BaseGameCanvas.readBoolean();
			break;
		}
	}

	public void onStored(int index) {
		switch(index) {
		case 0:
			BaseGameCanvas.writeInt(money);
			break;
		case 1:
			BaseGameCanvas.writeInt(tier);
			BaseGameCanvas.writeInt(progress);
			BaseGameCanvas.writeInt(unlockedCount);
			for(int i = 0; i < 15; i++) BaseGameCanvas.writeBoolean( unlocked[i]);
			break;
		}
	}
}

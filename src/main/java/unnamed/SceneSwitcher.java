/*
 * GameState that loads strings and fonts, configures the loading overlay, creates the save data
 * and builds the screen for pendingState. enterScene maps each state code to a new screen started
 * with setMode(3). Code 5 creates no screen and sends pending state 3 to the canvas instead, and
 * any code not listed falls back to LogoScreen.
 */
package unnamed;

public class SceneSwitcher extends GameState
{

	public void preInit() {
		TextResources m = TextResources.getInstance();
		m.loadStrings(0x0400);
		m.setFontIds(new int[] {
			0x0C00, 0x1000
		});
		
	}
	
	public void buildScene() {
		LoadingOverlay r = LoadingOverlay.getInstance();
		r.setStyle(1);
		r.setImageIds(0x3401, -1);
		r.setRange(1, 42);
		r.setColors(0xB36D2E, 0xD02B15);
		r.setStartIndex(0);
		r.setLayerCount(4);
		r.configureLayer(0, false, true, true, true, false);
		r.configureLayer(1, true, false, false, true, true);
		r.configureLayer(2, true, true, true, true, true);
		r.configureLayer(3, false, true, true, true, true);
		
	}
	
	public void bindEvents() {
		// Constructing SaveData runs loadAll, which fills its static fields.
		GameEngine.saveData = new SaveData();
		
	}
	
	public void onResume() {
		// Sound resumes only when either sound screen left it on, and never for state 13.
		if (pendingState != 0x0D && (SoundScreen.soundOn || SoundPromptScreen.soundEnabled)) {
			SoundController.getInstance().resume();
		}
	}
	
	public void enterScene() {
		switch(pendingState) {
		case 0: {
			currentScreen = new LogoScreen();
			currentScreen.setMode(3);
			break;
		}
		case 1: {
			currentScreen = new MainMenuScreen(previousState);
			currentScreen.setMode(3);
			break;
		}
		case 2: {
			currentScreen = new SoundScreen(previousState);
			currentScreen.setMode(3);
			break;
		}
		case 3: {
			currentScreen = new HelpScreen();
			currentScreen.setMode(3);
			break;
		}
		case 4: {
			currentScreen = new AboutScreen();
			currentScreen.setMode(3);
			break;
		}
		case 5: {
			// No currentScreen is assigned here, so the existing one stays in place.
			GameEngine.canvas.setPendingState(3);
			break;
		}
		case 6: {
			currentScreen = new SoundPromptScreen(previousState);
			currentScreen.setMode(3);
			break;
		}
		case 12: {
			currentScreen = new PlayMenuScreen(previousState);
			currentScreen.setMode(3);
			break;
		}
		case 13:
			currentScreen = new RunScreen();
			currentScreen.setMode(3);
			break;
		case 14:
			currentScreen = new TierUpgradeScreen();
			currentScreen.setMode(3);
			break;
		case 15:
			currentScreen = new SlotShopScreen();
			currentScreen.setMode(3);
			break;
		case 19:
			currentScreen = new SplashScreen();
			currentScreen.setMode(3);
			break;
		default:
			currentScreen = new LogoScreen();
			currentScreen.setMode(3);
			break;
		}
	}

}

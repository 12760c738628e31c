/**
 * Screen state machine. When needsRefresh is set, changeScreen runs. A screen that is not built
 * yet is created on a ScreenLoader thread while the state is LoadingSCR.
 */
class ScreenManager {
	// screen states
	public static final int MenuSCR = 0;

	public static final int GameSCR = 1;

	public static final int RankSCR = 2;

	public static final int LoadingSCR = 3;

	public static final int ResSCR = 4;

	GameCanvas canvas;

	ScreenLoader loader = null;

	// Id of Layer is loading can choose to show various layer on screen or not
	int[] loadingIds = new int[2];

	// About system and information of game
	public TitleMenu menuScreen = null; // Splashscreen

	public PunchGame stageScreen = null; // game stage screen

	public RankScreen rankScreen = null; // Rank Score screen

	public int stageNumber = 0;

	public boolean needsRefresh;

	public int screenState;

	public boolean paused = false;

	// 0 the story run through the stages, 1 a single stage
	public int gameMode;

	Runtime runtime;

	public MusicPlayer musicPlayer;

	public boolean musicOn = true;

	// Score Game get from user
	private int score = 0;

	// Load layer
	int gameLayer;

	int hudLayer;

	int level;

	boolean firstRun = true;

	int firstScreenLayer;

	int loadingPhase;

	public int getScore() {
		return score;
	}

	public void setScore(int score) {
		this.score = score;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	// Show or hide layers in game
	public void setGameLayersVisible(boolean visible) {
		canvas.setRectVisible(gameLayer, visible);

		canvas.setImageVisible(hudLayer, visible);
	}

	// Show or hide the loading screen
	public void setLoadingVisible(boolean visible) {
		canvas.setRectVisible(loadingIds[0], visible);

		canvas.setTextVisible(loadingIds[1], visible);
	}

	// init ScreenManger
	public void initialize(GameCanvas c) {
		canvas = c;

		canvas.setLayerCapacity(100);
		runtime = Runtime.getRuntime();

		musicPlayer = new MusicPlayer();

		// /Load Layer loading in game
		loadingIds[0] = canvas.addRect(0, 0, canvas.getWidth(), canvas.getHeight(), 0,
				0, 0);

		// Hide the layer loading
		canvas.setRectVisible(loadingIds[0], false);

		// Load text loading in game
		loadingIds[1] = canvas.addText(40, 70, "Loading.....");

		// Set colors for string is loading
		canvas.setTextColor(loadingIds[1], 255, 255, 255);

		canvas.setTextVisible(loadingIds[1], false);

		// Records the object count once the loading rect and text exist.
		firstScreenLayer = canvas.getObjectCount();

		// Start with the menu screen
		screenState = MenuSCR;

		// Forces the first update through changeScreen, which starts loading the menu.
		needsRefresh = true;

		loadingPhase = 1;

		gameMode = 0;
	}

	public void update() {

		// Use to updete screen,if needsRefresh is turn off or not
		if (needsRefresh) {
			// Change Layer Loading
			changeScreen();
		}

		switch (screenState) {

		case MenuSCR:
			if (menuScreen != null) {

				menuScreen.updateDisplay();

			}
			break;

		case GameSCR:
			if (stageScreen != null) {

				// Update screen
				stageScreen.update();
			}
			break;

		case RankSCR:
			if (rankScreen != null) {

				// update
				rankScreen.updateNameInput();
			}
			break;
		case LoadingSCR:
			// set color for string Loading
			canvas.setTextColor(loadingIds[1], 255
					/ loadingPhase, 255 / loadingPhase, 255 / loadingPhase);
			// create blink text
			loadingPhase++;
			// loadingPhase must stay at least 1 to avoid dividing by zero.
			if (loadingPhase > 5) {
				loadingPhase = 1;
			}
			canvas.setText(loadingIds[1],
					"Loading.....");

			canvas.setTextVisible(loadingIds[1], true);

			break;

		}

	}

	/**
	 * Keys are ignored in LoadingSCR and ResSCR.
	 */
	public void handleKeyPressed(int keyCode) {
		switch (screenState) {
		case MenuSCR:
			if (menuScreen != null) {
				menuScreen.handleKey(keyCode);
			}
			break;

		case GameSCR:
			if (stageScreen != null) {
				stageScreen.onKeyPress(keyCode);
			}
			break;

		case RankSCR:
			if (rankScreen != null) {
				rankScreen.onKeyPressed(keyCode);
			}
			break;
		}
	}

	public void handleKeyReleased(int keyCode) {
		switch (screenState) {
		case MenuSCR:
			if (menuScreen != null) {
				menuScreen.onKeyReleased(keyCode);
			}
			break;

		case GameSCR:
			if (stageScreen != null) {
				stageScreen.onKeyRelease(keyCode);
			}
			break;

		case RankSCR:
			if (rankScreen != null) {
				rankScreen.onKeyReleased(keyCode);
			}
			break;
		}
	}

	// Function set Background of screen in game
	public void changeScreen() {

		switch (screenState) {

		case MenuSCR:
			{
				if (menuScreen == null) {
					// The loader constructor sleeps 500 ms on this thread. The reference to the
					// screen that normally precedes this one is dropped.
					rankScreen = null;
					screenState = LoadingSCR;
					setLoadingVisible(true);
					loader = new ScreenLoader(this, MenuSCR, canvas, this);
					break;
				}

				// Game layers are hidden only on the first menu display.
				if (firstRun) {
					firstRun = false;
					setGameLayersVisible(false);
				}

				loader = null;
				setLoadingVisible(false);
				menuScreen.setVisible(true);
				needsRefresh = false;
				break;
			}

		case GameSCR:
			{
				if (stageScreen == null) {
					menuScreen = null;
					screenState = LoadingSCR;
					setLoadingVisible(true);
					loader = new ScreenLoader(this, GameSCR, canvas, this);
					System.out.println("BBBBBBBBBBBBBBBB");
					break;
				}

				loader = null;
				    System.out.println("AAAAAAAAAAAAAAAAA");
				setLoadingVisible(false);
				// The stage is reset each time it is shown.
				stageScreen.reset();
				stageScreen.setVisible(true);
				needsRefresh = false;
				break;
			}

		case RankSCR :
			{
				if (rankScreen == null) {
					System.out
							.println("==============create BGLoader new Rank class");
					stageScreen = null;
					screenState = LoadingSCR;
					setLoadingVisible(true);
					loader = new ScreenLoader(this, RankSCR, canvas, this);
					System.out.println("=================LoadingSCR switch on");
					break;
				}
				loader = null;
				System.out.println("loadingSCR switch 2 RankSCR");
				setLoadingVisible(false);
				rankScreen.setVisible(true);
				needsRefresh = false;
				break;
			}

		// Only shows the overlay. Leaving this state depends on the newly built screen setting
		// screenState and needsRefresh, as the RankScreen constructor does.
		case LoadingSCR: 
		   {
			setLoadingVisible(true);
			needsRefresh = false;
			break;
		}

		// Only restores the game layers; update has no ResSCR case.
		case ResSCR:
			setGameLayersVisible(true);
			needsRefresh = false;
			break;

		}

	}

}

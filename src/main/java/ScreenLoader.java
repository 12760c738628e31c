/**
 * Builds one screen on a separate thread and stores it in the matching field of the ScreenManager
 * given as the last argument. The constructor sleeps half a second on the caller's thread before
 * starting run, which picks TitleMenu, PunchGame or RankScreen by screenType; any other type
 * builds nothing.
 */
public class ScreenLoader implements Runnable {

	Thread thread;

	boolean running;

	int screenType;

	GameCanvas canvas;

	ScreenManager manager;

	public ScreenLoader(ScreenManager manager, int screenType,
			GameCanvas canvas, ScreenManager s) {
		// Thread Screen game

		running = false;

		this.screenType = screenType;

		this.canvas = canvas;

		this.manager = s;

		// install thread
		thread = new Thread( this);

		try {

			// wait to open
			Thread.sleep(500);
		} catch (Exception ex) {

		}

		thread.start();

		

	}

	public void run() {

		switch (screenType) {

		case ScreenManager.MenuSCR:
			manager.menuScreen = new TitleMenu(canvas, manager);
			break;

		case ScreenManager.GameSCR:
			manager.stageScreen = new PunchGame(canvas, manager);
			break;

		case ScreenManager.RankSCR:
			manager.rankScreen = new RankScreen(canvas, manager);
			break;
		}
	}
}

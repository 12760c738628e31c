import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * Keeps a static reference to the running MIDlet, set once in the constructor.
 */
public class PrjStart extends MIDlet {
	ScreenManager manager;
	GameCanvas canvas;

	private static PrjStart instance = null;

	public PrjStart() {
		// init object
		instance = this;
	}

	protected void destroyApp(boolean unconditional) {
	}

	protected void pauseApp() {
	}

	/**
	 * The first call builds the ScreenManager and GameCanvas; a resume after pauseApp shows the
	 * same ones again.
	 */
	protected void startApp() {

		if (canvas == null) {
			// Initial object
			manager = new ScreenManager();
			// create the GameCanvas
			canvas = new GameCanvas(this, manager);
		}

		// load game to fullscreen
		canvas.setFullScreenMode(true);

		// set to the screen
		Display.getDisplay(this).setCurrent(canvas);
	}
}

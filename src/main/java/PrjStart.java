import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

/**
 * Keeps a static reference to the running MIDlet, set once in the constructor.
 */
public class PrjStart extends MIDlet {
	ScreenManager manager;
	Displayable canvas;

	private static PrjStart instance = null;

	public PrjStart() {
		// init object
		instance = this;
	}

	protected void destroyApp(boolean uncontidecond) {
	}

	protected void pauseApp() {
	}

	/**
	 * Every call builds a fresh ScreenManager and GameCanvas.
	 */
	protected void startApp() {

		// Initial object
		manager = new ScreenManager();
		// create the GameCanvas
		canvas = new GameCanvas(this, manager);

		// load game to fullscreen
		((Canvas) canvas).setFullScreenMode(true);

		// set to the screen
		Display.getDisplay(this).setCurrent(canvas);
	}
}

import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

/**
 * Runs the real PrjStart on MicroEmulator's headless phone, presses keys through the GameCanvas
 * it shows and reads the layers that canvas draws.
 */
class Phone {
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_RIGHT = -7;

	// the key of each arrow direction 0..3
	static final int[] DIRECTION_KEYS = { RIGHT, LEFT, UP, DOWN };

	// a record an earlier run left: stage 2 unlocked, then the TOP 5
	static final String RECORD = "2     500\nAAA     400\nBBB     200\nCCC     100\nDDD      50\nEEE";

	private static Phone running;

	final PrjStart midlet;

	final ScreenManager manager;

	final GameCanvas canvas;

	// the tracks the game asked for
	final List<Integer> tracks = new Vector<Integer>();

	// whether "Loading....." showed before the title
	boolean loadingShown;

	/** A new run of the MIDlet on an empty record store, once its title menu shows. */
	static Phone start() {
		Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system",
				"--resizableDevice", "128", "160", "PrjStart" });
		return new Phone((PrjStart) MIDletBridge.getCurrentMIDlet());
	}

	/** As start, with record HitMe_RS left by an earlier run. */
	static Phone start(String record) {
		Phone phone = start();
		phone.canvas.saveRecord("HitMe_RS", record);
		return phone.restart();
	}

	private Phone(PrjStart midlet) {
		// The run before goes on in its own loop: it is left in a state that does nothing.
		if (running != null) {
			running.manager.screenState = ScreenManager.ResSCR;
			running.manager.needsRefresh = false;
		}
		running = this;
		this.midlet = midlet;
		manager = midlet.manager;
		canvas = midlet.canvas;
		manager.musicPlayer = new MusicPlayer() {
			public void playTrack(int trackId, int loops) {
				tracks.add(trackId);
				super.playTrack(trackId, loops);
			}
		};
		until(() -> {
			loadingShown |= manager.screenState == ScreenManager.LoadingSCR
					&& shown(manager.loadingIds[1]) && "Loading.....".equals(text(manager.loadingIds[1]));
			return manager.screenState == ScreenManager.MenuSCR && !manager.needsRefresh;
		});
	}

	/** The next run: the phone ends this MIDlet and starts a new one on the same record store. */
	Phone restart() {
		((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
		return new Phone((PrjStart) MIDletBridge.getCurrentMIDlet());
	}

	void press(int... keys) {
		for (int key : keys) {
			canvas.keyPressed(key);
			canvas.keyReleased(key);
		}
	}

	/** Waits at most ms for the condition. */
	static void until(BooleanSupplier condition, long ms) {
		long end = System.currentTimeMillis() + ms;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			pause(1);
		}
	}

	static void until(BooleanSupplier condition) {
		until(condition, 5000);
	}

	static void pause(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException ex) {
		}
	}

	/** Waits for two turns of the game loop. */
	void settle() {
		pause(250);
	}

	// ---- the screens

	TitleMenu menu() {
		return manager.menuScreen;
	}

	PunchGame game() {
		return manager.stageScreen;
	}

	/** From the title: item (0 story, 1 single stage), level steps right, fire; the stage shows. */
	PunchGame play(int item, int level) {
		for (int i = 0; i < item; i++) {
			press(DOWN);
		}
		press(FIRE);
		for (int i = 0; i < level; i++) {
			press(RIGHT);
		}
		press(FIRE);
		until(() -> manager.screenState == ScreenManager.GameSCR && game() != null
				&& !manager.needsRefresh);
		return game();
	}

	int slot() {
		return (Integer) get(game(), "currentSlot");
	}

	int[][] arrows() {
		return (int[][]) get(game(), "slotPos");
	}

	int[] slotStates() {
		return (int[]) get(game(), "slotStates");
	}

	/** Waits for the arrow being judged to stand at x and returns its direction. */
	int arrowAt(int x) {
		until(() -> slotStates()[slot()] == 1 && arrows()[slot()][0] == x, 30000);
		return arrows()[slot()][2];
	}

	/**
	 * Punches the arrow being judged at x with its own direction turned by turn (0: a hit) and
	 * returns its slot.
	 */
	int punch(int x, int turn) {
		int direction = arrowAt(x);
		int slot = slot();
		press(DIRECTION_KEYS[(direction + turn) % 4]);
		return slot;
	}

	/** Holds key on the rank screen until the letter under the cursor steps once. */
	void stepLetter(int key) {
		int[] letters = (int[]) get(manager.rankScreen, "nameChars");
		int cursor = id(manager.rankScreen, "cursor");
		int before = letters[cursor];
		canvas.keyPressed(key);
		until(() -> letters[cursor] != before);
		canvas.keyReleased(key);
	}

	// ---- what the canvas draws

	static Object get(Object object, String name) {
		for (Class<?> type = object.getClass(); type != null; type = type.getSuperclass()) {
			try {
				Field field = type.getDeclaredField(name);
				field.setAccessible(true);
				return field.get(object);
			} catch (NoSuchFieldException ex) {
			} catch (IllegalAccessException ex) {
				throw new AssertionError(ex);
			}
		}
		throw new AssertionError("no field " + name);
	}

	static int id(Object screen, String name) {
		return (Integer) get(screen, name);
	}

	Object layer(int id) {
		return ((Vector<?>) get(canvas, "layers")).elementAt(id);
	}

	boolean shown(int id) {
		return (Boolean) get(layer(id), "visible");
	}

	String text(int id) {
		return (String) get(layer(id), "text");
	}

	int frame(int id) {
		return (Integer) get(layer(id), "frame");
	}

	int x(int id) {
		return (Integer) get(layer(id), "x");
	}

	int y(int id) {
		return (Integer) get(layer(id), "y");
	}

	/** Whether the layer (an image, or a sprite's current frame) shows the picture at path. */
	boolean shows(int id, String path) {
		Object layer = layer(id);
		Image image = (Image) get(layer, "image");
		if (image == null) {
			Vector<?> sets = (Vector<?>) get(canvas, "imageSets");
			image = ((Image[]) sets.elementAt((Integer) get(layer, "imageSet")))[frame(id)];
		}
		try {
			return java.util.Arrays.equals(pixels(image), pixels(Image.createImage(path)));
		} catch (java.io.IOException ex) {
			throw new AssertionError(ex);
		}
	}

	private static int[] pixels(Image image) {
		int[] rgb = new int[image.getWidth() * image.getHeight() + 1];
		rgb[rgb.length - 1] = image.getWidth();
		image.getRGB(rgb, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
		return rgb;
	}
}

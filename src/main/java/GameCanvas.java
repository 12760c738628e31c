import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * The engine every screen draws through. One display list of layers (rects, images, sprites over
 * an image set, texts), painted in the order they were added over a black screen; every add
 * returns the layer's index in that list, and a new layer starts hidden. A loop on a thread of
 * its own updates the ScreenManager, steps the animated sprites and repaints.
 */
class GameCanvas extends Canvas implements Runnable {

	private static final int RECT = 0;

	private static final int IMAGE = 1;

	private static final int SPRITE = 2;

	private static final int TEXT = 3;

	private static class Layer {
		int kind;

		int x, y, width, height;

		int color;

		boolean visible;

		Image image;

		int imageSet;

		int frame;

		String text;

		// milliseconds between frame steps, 0 when the sprite is still
		int delay;

		long lastStep;
	}

	private MIDlet midlet;

	private ScreenManager manager;

	private boolean running;

	private int updateInterval = 100;

	private Random random = new Random();

	private Vector layers = new Vector();

	// each entry is the Image[] of one loadImageSet
	private Vector imageSets = new Vector();

	public GameCanvas(MIDlet midlet, ScreenManager manager) {
		this.midlet = midlet;
		this.manager = manager;

		manager.initialize(this);

		running = true;
		new Thread(this).start();
	}

	public void run() {
		while (running) {
			manager.update();
			stepSprites();
			repaint();

			try {
				Thread.sleep(updateInterval);
			} catch (InterruptedException ex) {
			}
		}
	}

	private void stepSprites() {
		long now = getTime();

		synchronized (layers) {
			for (int i = 0; i < layers.size(); i++) {
				Layer layer = (Layer) layers.elementAt(i);

				if (layer.kind == SPRITE && layer.delay > 0 && now - layer.lastStep >= layer.delay) {
					layer.frame = (layer.frame + 1) % imageSet(layer.imageSet).length;
					layer.lastStep = now;
				}
			}
		}
	}

	protected void paint(Graphics g) {
		g.setColor(0, 0, 0);
		g.fillRect(0, 0, getWidth(), getHeight());

		synchronized (layers) {
			for (int i = 0; i < layers.size(); i++) {
				Layer layer = (Layer) layers.elementAt(i);

				if (!layer.visible) {
					continue;
				}
				g.setColor(layer.color);

				if (layer.kind == RECT) {
					g.fillRect(layer.x, layer.y, layer.width, layer.height);
				} else if (layer.kind == TEXT) {
					g.drawString(layer.text, layer.x, layer.y, Graphics.TOP | Graphics.LEFT);
				} else {
					Image image = picture(layer);

					if (image != null) {
						g.drawImage(image, layer.x, layer.y, Graphics.TOP | Graphics.LEFT);
					}
				}
			}
		}
	}

	protected void keyPressed(int keyCode) {
		manager.handleKeyPressed(keyCode);
	}

	protected void keyReleased(int keyCode) {
		manager.handleKeyReleased(keyCode);
	}

	public void setUpdateInterval(int ms) {
		updateInterval = ms;
	}

	public long getTime() {
		return System.currentTimeMillis();
	}

	// a random int in (-n, n)
	public int randomInt(int n) {
		return random.nextInt() % n;
	}

	public void exit() {
		running = false;
		midlet.notifyDestroyed();
	}

	// ---- the display list

	public void setLayerCapacity(int n) {
		layers.ensureCapacity(n);
	}

	public int getObjectCount() {
		return layers.size();
	}

	public void removeObjectsFrom(int n) {
		synchronized (layers) {
			while (layers.size() > n) {
				layers.removeElementAt(layers.size() - 1);
			}
		}
	}

	private int addLayer(int kind, int x, int y) {
		Layer layer = new Layer();
		layer.kind = kind;
		layer.x = x;
		layer.y = y;

		synchronized (layers) {
			layers.addElement(layer);
			return layers.size() - 1;
		}
	}

	// A screen that has removed its layers may still set them as it leaves: that reaches no layer.
	private Layer layer(int id) {
		synchronized (layers) {
			return id < layers.size() ? (Layer) layers.elementAt(id) : new Layer();
		}
	}

	private void move(int id, int x, int y) {
		layer(id).x = x;
		layer(id).y = y;
	}

	private void setColor(int id, int r, int g, int b) {
		layer(id).color = (r << 16) | (g << 8) | b;
	}

	// the width and height of an image layer's picture, or of a sprite's current frame
	private int width(int id) {
		Image image = picture(layer(id));
		return image == null ? 0 : image.getWidth();
	}

	private int height(int id) {
		Image image = picture(layer(id));
		return image == null ? 0 : image.getHeight();
	}

	// ---- rects

	public int addRect(int x, int y, int width, int height, int r, int g, int b) {
		int id = addLayer(RECT, x, y);
		layer(id).width = width;
		layer(id).height = height;
		setColor(id, r, g, b);
		return id;
	}

	public void setRectVisible(int id, boolean visible) {
		layer(id).visible = visible;
	}

	// ---- images

	public int addImage(int x, int y, String path) {
		int id = addLayer(IMAGE, x, y);
		setImage(id, path);
		return id;
	}

	public void setImage(int id, String path) {
		layer(id).image = loadImage(path);
	}

	public void moveImage(int id, int x, int y) {
		move(id, x, y);
	}

	public void setImageVisible(int id, boolean visible) {
		layer(id).visible = visible;
	}

	public int getImageWidth(int id) {
		return width(id);
	}

	public int getImageHeight(int id) {
		return height(id);
	}

	private Image loadImage(String path) {
		try {
			return Image.createImage(path);
		} catch (Exception ex) {
			System.out.println("Cannot load " + path + ": " + ex);
			return null;
		}
	}

	// ---- sprites over an image set

	public int loadImageSet(String[] paths) {
		imageSets.addElement(loadImages(paths));
		return imageSets.size() - 1;
	}

	// The sprites on the set show the new pictures.
	public void reloadImageSet(int set, String[] paths) {
		imageSets.setElementAt(loadImages(paths), set);
	}

	private Image[] loadImages(String[] paths) {
		Image[] images = new Image[paths.length];

		for (int i = 0; i < paths.length; i++) {
			images[i] = loadImage(paths[i]);
		}
		return images;
	}

	private Image[] imageSet(int set) {
		return (Image[]) imageSets.elementAt(set);
	}

	private Image picture(Layer layer) {
		if (layer.kind == SPRITE) {
			return imageSet(layer.imageSet)[layer.frame];
		}
		return layer.image;
	}

	public int addSprite(int x, int y, int set, int frame) {
		int id = addLayer(SPRITE, x, y);
		layer(id).imageSet = set;
		layer(id).frame = frame;
		return id;
	}

	public void setSpriteFrame(int id, int frame) {
		layer(id).frame = frame;
	}

	public void moveSprite(int id, int x, int y) {
		move(id, x, y);
	}

	public void setSpriteVisible(int id, boolean visible) {
		layer(id).visible = visible;
	}

	public boolean isSpriteVisible(int id) {
		return layer(id).visible;
	}

	public int getSpriteWidth(int id) {
		return width(id);
	}

	public int getSpriteHeight(int id) {
		return height(id);
	}

	// Above 0 the loop steps the sprite's frame every ms milliseconds; 0 stops it.
	public void setSpriteDelay(int id, int ms) {
		layer(id).delay = ms;
		layer(id).lastStep = getTime();
	}

	// ---- texts, in the default font, anchored top-left

	public int addText(int x, int y, String text) {
		int id = addLayer(TEXT, x, y);
		layer(id).text = text;
		return id;
	}

	public void setText(int id, String text) {
		layer(id).text = text;
	}

	public void setTextColor(int id, int r, int g, int b) {
		setColor(id, r, g, b);
	}

	public void moveText(int id, int x, int y) {
		move(id, x, y);
	}

	public void setTextVisible(int id, boolean visible) {
		layer(id).visible = visible;
	}

	// ---- records: one RecordStore a name, its text in record 1

	// The literal "" when there is none: the screens test it with == "".
	public String loadRecord(String name) {
		String text = "";

		try {
			RecordStore store = RecordStore.openRecordStore(name, false);
			try {
				text = new String(store.getRecord(1));
			} finally {
				store.closeRecordStore();
			}
		} catch (Exception ex) {
		}
		return text;
	}

	public void saveRecord(String name, String text) {
		byte[] data = text.getBytes();

		try {
			RecordStore store = RecordStore.openRecordStore(name, true);

			if (store.getNumRecords() == 0) {
				store.addRecord(data, 0, data.length);
			} else {
				store.setRecord(1, data, 0, data.length);
			}
			store.closeRecordStore();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}

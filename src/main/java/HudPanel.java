/**
 * Heads-up display made of canvas sprites: eight score digits, ten rising hint slots, a centred
 * message mark and a 100-segment blood bar.
 */
class HudPanel {

	
	private int msgMarkSprite;

	private int[] slotSprites = new int[10];

	private int[] scoreDigitSprites = new int[8]; // for the score

	private int[] bloodSprites = new int[100];// for blood bar

	private int[] spareSprites = new int[2];

	protected GameCanvas canvas;

	private int[] slotX = new int[10];
	private int[] slotY = new int[10];

	private int timeBarSprite;

	public int numberImages;

	private int hintImages;

	private int msgMarkImages;

	public void setTimeVisible(boolean visible) {
		canvas.setImageVisible(timeBarSprite, visible);

	}

	// Showing brings back only the time bar; the other parts are shown as play needs them.
	public void setVisible(boolean visible) {
		setTimeVisible(visible);

		if (!visible) {
			setScoreDigits(0);

			setBloodLevel(0);

			setMessageMark(0, false);

			for (int i = 0; i < slotSprites.length; i++) {
				showSlot(i, 0, false);
			}
		}
	}

	public HudPanel(GameCanvas c) {
		String[] numPath = new String[10]; // use for number images

		String[] hintPath = new String[3]; // use for hint bar

		String[] msgMarkPath = new String[3]; // use for mesage bar

		canvas = c;

	
		for (int i = 0; i < 10; i++) {

			// Create number path and add it to array
			numPath[i] = "/Interface/num" + i + ".png";

			// Hint and message-mark sets have three frames each, so they are built inside the
			// ten-digit loop.
			if (i < 3) // create another path

			{
				hintPath[i] = "/Interface/Hint" + i + ".png";

				msgMarkPath[i] = "/Interface/MsgMark" + i + ".png";
			}
		}

		// canvas is GameCanvas for loading image
		numberImages = canvas.loadImageSet(numPath);
		
		hintImages = canvas.loadImageSet(hintPath);
		msgMarkImages = canvas.loadImageSet(msgMarkPath);


		timeBarSprite = canvas.addImage(5, 124, "/Interface/TimeBar1.png");

		// Starts centred for a 72x12 frame; setMessageMark re-centres using the actual frame size.
		msgMarkSprite = canvas.addSprite((canvas.getWidth() - 72) / 2, (canvas.getHeight() - 12) / 2, msgMarkImages, 0);

	
		for (int i = 0; i < 8; i++) {

			// Digits sit 14 px apart: x = 12, 26, ..., 110.
			scoreDigitSprites[i] = canvas.addSprite(12 + (i * 14), 110, numberImages, 0);
			
		}

		for (int i = 0; i < 10; i++) {

			// Must run before addSprite so slotX/slotY already hold the start position.
			resetSlot(i);

			slotSprites[i] = canvas.addSprite(slotX[i], slotY[i], hintImages, 0);
		}

		// init blood bar
		for (int i = 0; i < bloodSprites.length; i++) {

			// Each segment is offset 1 px, covering x = 16..115.
			bloodSprites[i] = canvas.addImage(16 + i, 126, "/Interface/blood.png");

		}
	}

	/**
	 * Shows the first bloodLevel segments. For example, 37 shows x = 16..52; 0 or less hides all,
	 * and 100 or more shows all.
	 */
	public void setBloodLevel(int bloodLevel) {

		for (int i = 0; i < bloodSprites.length; i++) {

			if (i < bloodLevel) {

				canvas.setImageVisible(bloodSprites[i], true);

			}

			else {

				canvas.setImageVisible(bloodSprites[i], false);
			}

		}
	}

	public void showSlot(int slot, int type, boolean visible) {
		canvas.setSpriteFrame(slotSprites[slot], type);

		canvas.setSpriteVisible(slotSprites[slot], visible);

		if (!visible) {

			// A hidden slot gets a new random start so its next showing begins again at y = 140.
			resetSlot(slot);
		}
	}

	private void resetSlot(int slot) {

		slotY[slot] = 140;
		// Math.abs folds a negative random value to a non-negative x.
		slotX[slot] = Math.abs(canvas.randomInt(118));

	}

	/**
	 * Each call raises the slot 5 px and moves it 5 px toward the horizontal centre, where it then
	 * jitters. Nothing here stops or hides it.
	 */
	public void animateSlot(int slot) {

		if (canvas.isSpriteVisible(slotSprites[slot])) {

			if (slotX[slot] > canvas.getWidth() / 2) {

				slotX[slot] -= 5;
			}

			else {
				slotX[slot] += 5;

			}

			slotY[slot] -= 5;

			canvas.moveSprite(slotSprites[slot], slotX[slot], slotY[slot]);
		}

	}

	// shows value as up to 8 digits, hiding leading zeros
	public void setScoreDigits(int value) {
		
		int valuePow;

		int d;

		int temp = value;

		int totalPow10 = 0;

		// valuePow is 10^i. For example, 305 gives frames 0,0,0,0,0,3,0,5, and only the last three
		// sprites are visible. The value must stay below 10^8 to keep every frame in 0..9.
		for (int i = 7; i > -1; i--) { // 8 digits

			valuePow = 1;

			d = 0;

			if (i != 0) {

				for (int j = 1; j <= i; j++) {

					valuePow *= 10;
				}

				d = temp / valuePow;
				temp -= (d * valuePow);
			}

			else {

				d = temp;
			}

			canvas.setSpriteFrame(scoreDigitSprites[7 - i], d);

			
			// A digit shows only if value/10^i > 0, so leading zeros are hidden, and a value of 0
			// hides every digit, including the units.
			totalPow10 = value / valuePow;

			if (totalPow10 > 0) {

				canvas.setSpriteVisible(scoreDigitSprites[7 - i], true);
			}

			else {

				canvas.setSpriteVisible(scoreDigitSprites[7 - i], false);
			}

		}
	}
	

	public void setMessageMark(int type, boolean visible) {

		canvas.setSpriteFrame(msgMarkSprite, type);

		canvas.moveSprite(msgMarkSprite, (canvas.getWidth() - canvas.getSpriteWidth(msgMarkSprite)) / 2,
				(canvas.getHeight() - canvas.getSpriteHeight(msgMarkSprite)) / 2);

		canvas.setSpriteVisible(msgMarkSprite, visible);

	}
}

/*
 * Runs the top-five score screen on the shared GameCanvas. onEnter reads the stored table and
 * tries to slot in the score held by the ScreenManager, then either opens name entry (state 0) or
 * saves and shows the table at once (state 1). In state 0, key presses move a three-letter cursor
 * and set held up/down flags that updateNameInput applies; finishing the name calls saveScores,
 * which writes the record and switches to state 1. A confirm key in state 1 hides everything and
 * calls exit, handing control back to the menu.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;

class RankScreen {

	private int cursor;

	private int state;

	private boolean busy;

	private long startTime;
	private long currentTime;

	private boolean upPressed;

	private boolean downPressed;

	private int backgroundLayer;

	// show top 5
	private int headerText;

	// show "Enter Your Name:"
	private int namePrompt;

	// score table rows
	private int[] rowTexts = new int[10]; // result 

	private int[] nameSlots = new int[3]; // letters of the name being entered

	private int[] scores = new int[5]; // topScore

	private String[] names = new String[5]; // topName

	private int[] nameChars = new int[3]; // character codes of the new name, 91 = blank

	private int newScore; // new Score after GameOver

	private String title = "TOP 5";

	private String saveText = "";

	private int backButton;

	/**
	 * Row where insertScore placed the new score; saveScores appends the entered letters to the
	 * name there.
	 */
	private int insertIndex;

	protected GameCanvas gameCanvas;
	protected ScreenManager sManager;
	protected int firstLayer;

	// Load File save Score Text
	private void loadScores() {

		String txtScores = gameCanvas.loadRecord("HitMe_RS");

		System.out.println("Load : " + txtScores + "fin");

		if (txtScores == "") {
			for (int i = 0; i < 5; i++) {
				names[i] = "TRI";

				scores[i] = 0;
			}
			return;
		}
		// Drops the single leading character, the stage number that saveScores prepends. Each row
		// after it is 12 characters: an 8-character right-aligned score, a newline, then a
		// 3-letter name.
		txtScores = txtScores.substring(1);

		for (int i = 0; i < 5; i++) {
			scores[i] = Integer.parseInt(txtScores.substring(i * 12,
					(i * 12) + 8).trim(), 10);

			names[i] = txtScores.substring((i * 12) + 9, (i * 12) + 12);

			System.out.println(names[i] + " " + scores[i]);

		}

	}

	/**
	 * Walks up from the last row while that row's score is lower, copying each row one place down
	 * and writing the new score into it, so the old fifth row falls off and an equal score does
	 * not displace. Example: 500,400,300,200,100 with 350 gives 500,400,350,300,200 and
	 * insertIndex 2.
	 */
	private boolean insertScore() {

		boolean bNewScore = false;

		int i = 4;

		while (i > -1 && (scores[i] < newScore)) {

			if (i != 4) {

				names[i + 1] = names[i];

				scores[i + 1] = scores[i];
			}

			scores[i] = newScore;

			names[i] = "";

			i--;

			bNewScore = true;
		}

		insertIndex = i + 1;

		return bNewScore;
	}

	private void updateView() {

		switch (state) {

		case 0: {
			// hide the score table
			drawTable("", "", false);

			// show enter name
			gameCanvas.setTextVisible(namePrompt, true);

			for (int i = 0; i < 3; i++) {

				gameCanvas.setTextVisible(nameSlots[i], true);

			}
			break;
		}

		case 1: {
			// hide enter name
			gameCanvas.setTextVisible(namePrompt, false);

			for (int i = 0; i < 3; i++) {

				gameCanvas.setTextVisible(nameSlots[i], false);

			}
			drawTable(title, saveText, true);
			break;
		}
		}
	}

	private void saveScores(boolean saveName) {
		String saveData = "";
		String row = "";

		if (saveName) {
			for (int i = 0; i < 3; i++) {
				// Code 91 is an unset letter and is stored as an underscore.
				if (nameChars[i] == 91) {
					names[insertIndex] = names[insertIndex] + "_";
				} else {

					names[insertIndex] = names[insertIndex] + (char) nameChars[i];

				}

			}
			// A name left fully blank is replaced by a fixed default.
			if (nameChars[0] == 91 && nameChars[1] == 91 && nameChars[2] == 91)
				names[insertIndex] = "AIT";

		}

		for (int i = 0; i < 5; i++) // five score lines
		{
			int rest = scores[i];
			String digits = "";
			for (int j = 0; j < 8; j++) {
				int n = 1;

				for (int k = 7; k > j; k--)
					n *= 10;

				int c = rest / n;

				// Leading zeros become spaces while the units digit is always written, so each
				// score is 8 characters: 1234 gives four spaces then 1234, and 0 gives seven
				// spaces then 0.
				if ((c != 0 || j == 7 || (scores[i] / n) != 0)) {
					digits = digits + c;
				} else {

					digits = digits + " ";
				}

				rest -= c * n;

			}
			// saveData keeps each row as score, newline, name with no trailing newline, matching
			// the 12-character rows loadScores parses; saveText adds a newline after the name for
			// display.
			row = digits + "\n";
			row = row + names[i];
			saveData = saveData + row;

			row = row + "\n";
			saveText = saveText + row;
		}

		// The stage number goes in front of the rows; loadScores skips one character for it.
		saveData = sManager.stageNumber + saveData;
		System.out.println("SaveData: " + saveData);
		gameCanvas.saveRecord("HitMe_RS", saveData);

		state = 1;
		updateView();

	}

	private void drawName() {

		for (int i = 0; i < 3; i++) {
			if (nameChars[i] == 91) {
				gameCanvas.setText(nameSlots[i], "_");
			} else {
				gameCanvas.setText(nameSlots[i], String.valueOf((char) nameChars[i]));
			}

			gameCanvas.setTextColor(nameSlots[i], 255, 255, 255);
		}

		gameCanvas.setTextColor(nameSlots[cursor], 255, 0, 0);

	}

	public void drawTable(String title, String str, boolean show) {
		String lines[] = new String[10];

		for (int i = 0; i < 10; i++) {
			lines[i] = "";
		}

		int j = 0;

		// Splits str at each newline into up to ten lines; the newline after the fifth name only
		// moves j to 10 with nothing left to write.
		for (int i = 0; i < str.length(); i++) {
			if (str.charAt(i) == '\n') {
				j++;
			} else {
				lines[j] = lines[j] + str.substring(i, i + 1);
			}

		}

		Font f = Font.getDefaultFont();

		int len = f.stringWidth(title);

		gameCanvas.setText(headerText, title);

		gameCanvas.moveText(headerText, (gameCanvas.getWidth()
				- len) / 2, 2);

		gameCanvas.setTextVisible(headerText, show);

		for (int i = 0; i < 10; i++) {
			gameCanvas.setText(rowTexts[i], lines[i]);

			gameCanvas.setTextVisible(rowTexts[i], show);
		}
	}

	public RankScreen(GameCanvas c, ScreenManager s) {
		sManager = s;

		gameCanvas = c;

		gameCanvas.setLayerCapacity(100); 
		// This screen's objects start here; exit removes them all.
		firstLayer = gameCanvas.getObjectCount();

		backgroundLayer = gameCanvas.addRect(0,
				0, gameCanvas.getWidth(), gameCanvas.getHeight(), 0, 0, 0);
		gameCanvas.setRectVisible(backgroundLayer, false);

		headerText = gameCanvas.addText(50,
				2, "");

		gameCanvas.setTextColor(headerText, 255, 255, 255);
		gameCanvas.setTextVisible(headerText, false);

		for (int i = 0; i < 10; i++) {
			// Even rows hold scores in the left column and odd rows hold names 80 pixels to the
			// right, so each table line pairs a score with its name.
			rowTexts[i] = gameCanvas.addText(15 + ((i % 2) * 80), 30 + ((i / 2) * 15),
							"");

			gameCanvas.setTextColor(rowTexts[i], 255, 255, 255);
			gameCanvas.setTextVisible(rowTexts[i], false);
		}

		namePrompt = gameCanvas.addText(10, gameCanvas.getHeight() / 3,
				"Enter Your Name:");

		gameCanvas.setTextColor(namePrompt, 255, 255, 255);

		gameCanvas.setTextVisible(namePrompt, false);

		for (int i = 0; i < 3; i++) {
			nameSlots[i] = gameCanvas.addText(45 + (i * 15), gameCanvas.getHeight() / 2,
							"_");

			gameCanvas.setTextColor(nameSlots[i], 255, 255, 255);
			gameCanvas.setTextVisible(nameSlots[i], false);
		}

		backButton = gameCanvas.addText(gameCanvas.getWidth() - 30,
				gameCanvas.getHeight() - 15, "Back");

		gameCanvas.setTextColor(backButton, 255, 255, 255);
		gameCanvas.setTextVisible(backButton, false);
		System.out.println("Create Obj finished");
		onEnter();
		sManager.screenState = ScreenManager.RankSCR;
		sManager.needsRefresh = true;
	}

	public void onEnter() {

		cursor = 0;
		insertIndex = 0;
		busy = false;
		startTime = gameCanvas.getTime();
		currentTime = startTime;

		// The candidate score is the one the stage left with the manager.
		newScore = sManager.getScore();

		loadScores();

		for (int i = 0; i < 3; i++) {
			nameChars[i] = 91;
		}

		// If the score did not make the table, the record is rewritten and the table shown without
		// asking for a name.
		boolean bEntered = insertScore();

		if (bEntered) {
			state = 0;
		} else {
			state = 1;
			saveScores(false);
		}

	}

	/**
	 * Called from ScreenManager.update while the rank screen is current. A held up or down key
	 * steps the letter once per call, cycling through A to Z and blank: down goes 90 to 91 to 65,
	 * up goes 65 to 91.
	 */
	public void updateNameInput() {
		currentTime = gameCanvas.getTime();

		if (state == 0) {
			if (downPressed) {
				if (nameChars[cursor] < 91) {
					nameChars[cursor]++;

				} else {

					nameChars[cursor] = 65;
				}
			}

			if (upPressed) {
				if (nameChars[cursor] > 65) {
					nameChars[cursor]--;

				} else {

					nameChars[cursor] = 91;
				}
			}
			drawName();
		}
	}

	// negative key codes are device-specific soft and direction keys
	public void onKeyPressed(int keyCode) {

		switch (state) {
		case 0:
			switch (keyCode) {
			// -7 saves the name at once, whatever the cursor position.
			case -7:
				saveScores(true);
				break;

			case -5:
			case Canvas.FIRE:
			case Canvas.KEY_NUM5:
				// Confirming on the third letter saves; on an earlier letter it moves to the next
				// one.
				if (cursor == 2) {
					saveScores(true);
				} else {

					cursor++;
				}

				break;

			case -4:
			case Canvas.RIGHT:
			case Canvas.KEY_NUM6:
				if (cursor == 2) {
					cursor = 2;
				} else {
					cursor++;
				}
				break;

			case -3:
			case Canvas.LEFT:
			case Canvas.KEY_NUM4:
				if (cursor == 0) {
					cursor = 0;
				} else {
					cursor--;
				}
				break;
			case -2:
			case Canvas.DOWN:
			case Canvas.KEY_NUM8:
				downPressed = true;
				break;

			case -1:
			case Canvas.UP:
			case Canvas.KEY_NUM2:
				upPressed = true;
				break;
			}
			break;

		case 1:
			switch (keyCode) {
			case -7:
			case -5:
			case Canvas.FIRE:
			case Canvas.KEY_NUM5:
				setVisible(false);
				exit();
				break;
			}

			break;

		}

	}

	public void onKeyReleased(int keyCode) {

		switch (state) {
		case 0:
			switch (keyCode) {
			case -2:
			case Canvas.DOWN:
			case Canvas.KEY_NUM8:
				downPressed = false;
				break;

			case -1:
			case Canvas.UP:
			case Canvas.KEY_NUM2:
				upPressed = false;
				break;
			}
			break;

		}

	}

	public void exit() {

		sManager.screenState = ScreenManager.MenuSCR;
		sManager.needsRefresh = true;
		busy = false;

		gameCanvas.removeObjectsFrom(
				firstLayer);

		setVisible(false);
		System.gc();
	}

	public void setVisible(boolean show) {
		gameCanvas.setRectVisible(backgroundLayer, show);

		if (!show) {
			drawTable("", "", show);
			// hide enter name
			gameCanvas.setTextVisible(namePrompt, show);

			for (int i = 0; i < 3; i++) {

				gameCanvas.setTextVisible(nameSlots[i], show);

			}
		}
		else
		{
			updateView();
		}

		gameCanvas.setTextVisible(backButton, show);

	}
}

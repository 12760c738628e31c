/*
 * Drives the game from start to finish through the Phone harness, with one test for each job: the
 * title and its options, level select, play and pause, the countdown ending a stage, the rank
 * screen, records kept across runs, music and quitting. Each test starts a fresh run and presses
 * keys on the canvas. It then reads the canvas's display list by reflection, using layer ids taken
 * from the screens' own fields. Checks made right after a press rely on GameCanvas passing keys
 * straight to the manager on the calling thread. Anything the game loop moves is waited for with
 * until or settle.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.Player;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** One test for each job of the game, from PrjStart on the headless phone. */
public class JobsTest {

	@Test
	public void startShowsLoadingThenTheTitle() {
		Phone phone = Phone.start();
		TitleMenu menu = phone.menu();

		// Phone's constructor collects loadingShown while it waits for the title; once the menu
		// shows, the loading text layer is hidden again.
		assertTrue(phone.loadingShown);
		assertFalse(phone.shown(phone.manager.loadingIds[1]));
		for (int cover : (int[]) Phone.get(menu, "coverSprites")) {
			assertTrue(phone.shown(cover));
		}
		int[] items = (int[]) Phone.get(menu, "menuItems");
		// Each unselected item shows a picture named from its index, so item 2 is
		// /Menu/menu02.png.
		for (int i = 0; i < 4; i++) {
			assertTrue(phone.shown(items[i]));
			assertTrue(phone.shows(items[i], "/Menu/menu0" + i + ".png"));
		}
		assertTrue(phone.shown(Phone.id(menu, "selectPointer")));
		// Track requests are logged by the MusicPlayer subclass that Phone installs, so track 0 is
		// the first one the title asks for.
		assertEquals(0, (int) phone.tracks.get(0));

		// paused and resumed by the phone: the same game goes on
		phone.press(Phone.DOWN);
		// A pause and resume by the phone must keep the same canvas, manager and title screen, and
		// must not reset the cursor that DOWN moved to 1.
		phone.midlet.pauseApp();
		phone.midlet.startApp();
		assertSame(phone.canvas, phone.midlet.canvas);
		assertSame(menu, phone.midlet.manager.menuScreen);
		assertEquals(1, Phone.id(menu, "cursor"));
	}

	@Test
	public void mainMenuCursorWrapsAndLiftsTheChosenItem() {
		Phone phone = Phone.start();
		int[] items = (int[]) Phone.get(phone.menu(), "menuItems");
		int pointer = Phone.id(phone.menu(), "selectPointer");

		// UP from item 0 wraps to item 3. The chosen item is drawn at x 38 while item 0 is back at
		// x 40, and the pointer takes the chosen item's y of 130.
		phone.press(Phone.UP);
		// Positions are read only after two loop turns, which gives the update time to move the
		// layers.
		phone.settle();
		assertEquals(3, Phone.id(phone.menu(), "cursor"));
		assertEquals(38, phone.x(items[3]));
		assertEquals(130, phone.y(items[3]));
		assertEquals(40, phone.x(items[0]));
		assertEquals(90, phone.y(items[0]));
		assertEquals(130, phone.y(pointer));

		// DOWN from item 3 wraps back to 0, and the pointer goes to y 88.
		phone.press(Phone.DOWN);
		phone.settle();
		assertEquals(0, Phone.id(phone.menu(), "cursor"));
		assertEquals(88, phone.y(pointer));
	}

	@Test
	public void optionsFlipMusicAndShowHelpAndAbout() {
		Phone phone = Phone.start();
		TitleMenu menu = phone.menu();
		int[] items = (int[]) Phone.get(menu, "menuItems");
		int help = Phone.id(menu, "helpSprite");
		int title = Phone.id(menu, "titleSprite");
		int[] lines = (int[]) Phone.get(menu, "textSprites");

		// FIRE on item 2 opens the options. Inside them, FIRE on the first item flips musicOn and
		// swaps that item's picture between menu20 (off) and menu10 (on).
		phone.press(Phone.DOWN, Phone.DOWN, Phone.FIRE);
		assertTrue(phone.shows(items[3], "/Menu/menu13.png"));
		phone.press(Phone.FIRE);
		assertFalse(phone.manager.musicOn);
		assertTrue(phone.shows(items[0], "/Menu/menu20.png"));
		phone.press(Phone.FIRE);
		assertTrue(phone.manager.musicOn);
		assertTrue(phone.shows(items[0], "/Menu/menu10.png"));

		// The next option shows the help sprite, and LEFT closes it.
		phone.press(Phone.DOWN, Phone.FIRE);
		assertTrue(phone.shown(help));
		phone.press(Phone.LEFT);
		assertFalse(phone.shown(help));

		// The option after help shows the title and text lines, and FIRE hides them again.
		phone.press(Phone.DOWN, Phone.FIRE);
		assertTrue(phone.shown(title));
		assertEquals("Fist to Face", phone.text(title));
		assertEquals("VERSION: 1.1.0 ", phone.text(lines[0]));
		assertTrue(phone.shown(lines[0]));
		phone.press(Phone.FIRE);
		assertFalse(phone.shown(title));

		// The last option returns to the title with the cursor on item 2 and the first item
		// showing menu00 again.
		phone.press(Phone.DOWN, Phone.FIRE);
		assertEquals(2, Phone.id(menu, "cursor"));
		assertTrue(phone.shows(items[0], "/Menu/menu00.png"));
	}

	@Test
	public void levelSelectFollowsTheRecordAndStartsTheStage() {
		// RECORD unlocks up to stage 2, so the level select can move right twice.
		Phone phone = Phone.start(Phone.RECORD);
		TitleMenu menu = phone.menu();
		int face = Phone.id(menu, "faceSprite");
		int name = Phone.id(menu, "nameLabel");
		int left = Phone.id(menu, "arrowLeftSprite");
		int right = Phone.id(menu, "arrowRightSprite");

		// FIRE on item 0 opens the level select at level 0, which shows the right arrow but not
		// the left one.
		phone.press(Phone.FIRE);
		phone.settle();
		assertTrue(phone.shown(Phone.id(menu, "bgSprite")));
		assertTrue(phone.shown(face));
		assertEquals(ConstantTables.labels[0], phone.text(name));
		assertFalse(phone.shown(left));
		assertTrue(phone.shown(right));

		// RIGHT steps the face frame, the body frame and the name label together, and the left
		// arrow appears once the level is above 0.
		phone.press(Phone.RIGHT);
		phone.settle();
		assertEquals(1, phone.frame(face));
		assertEquals(1, phone.frame(Phone.id(menu, "bodySprite")));
		assertEquals(ConstantTables.labels[1], phone.text(name));
		assertTrue(phone.shown(left));

		// Three RIGHT presses in all still stop at level 2, the recorded maximum, so the face
		// stays on frame 2 and the right arrow hides.
		phone.press(Phone.RIGHT);
		phone.settle();
		phone.press(Phone.RIGHT);
		phone.settle();
		assertEquals(2, phone.frame(face));
		assertFalse(phone.shown(right));

		// Item 0 starts a story run, gameMode 0, at the chosen stage 2.
		phone.press(Phone.FIRE);
		Phone.until(() -> phone.game() != null && !phone.manager.needsRefresh);
		assertEquals(0, phone.manager.gameMode);
		assertEquals(2, Phone.id(phone.game(), "stage"));
		assertTrue(phone.shows(Phone.id(phone.game(), "faceSprite"), "/Game/Face20.png"));
	}

	@Test
	public void playScoresHitsAndMisses() {
		Phone phone = Phone.start();
		PunchGame game = phone.play(1, 0);
		int punch = Phone.id(game, "punchSprite");
		int face = Phone.id(game, "faceSprite");
		int[] hints = (int[]) Phone.get(Phone.get(game, "hud"), "slotSprites");

		assertTrue(phone.shows(((int[]) Phone.get(game, "bgImages"))[0], "/Game/Bg00.png"));
		// Waits for the arrow being judged to reach x 15 and presses its own direction. A hit
		// there scores 200, sets the slot state to 2, brings energy to 59 and shows the punch on
		// the direction's frame. It also puts the face on frame 6 plus the direction, so direction
		// 1 gives frame 7.
		int direction = phone.arrowAt(15);
		int slot = phone.slot();
		phone.canvas.keyPressed(Phone.DIRECTION_KEYS[direction]);
		assertEquals(200, Phone.id(game, "score"));
		assertEquals(2, phone.slotStates()[slot]);
		assertEquals(59, Phone.id(game, "energy"));
		assertTrue(phone.shown(punch));
		assertEquals(direction, phone.frame(punch));
		assertEquals(6 + direction, phone.frame(face));
		assertTrue(phone.shown(hints[slot]));
		assertEquals(2, phone.frame(hints[slot]));
		// Releasing the key hides the punch sprite and puts the face back on frame 0.
		phone.canvas.keyReleased(Phone.DIRECTION_KEYS[direction]);
		assertFalse(phone.shown(punch));
		assertEquals(0, phone.frame(face));

		// A turn of 1 presses the wrong direction key. The slot ends in state 3, the combo drops
		// to 0 and the score stays 200.
		slot = phone.punch(15, 1);
		assertEquals(3, phone.slotStates()[slot]);
		assertEquals(0, Phone.id(game, "combo"));
		assertEquals(200, Phone.id(game, "score"));

		// the next arrow goes by unhit
		int passed = phone.slot();
		// An arrow that nobody hits reaches state 4 and its hint shows frame 0. Track 1 has been
		// asked for by then.
		Phone.until(() -> phone.slotStates()[passed] == 4);
		assertTrue(phone.shown(hints[passed]));
		assertEquals(0, phone.frame(hints[passed]));
		assertTrue(phone.tracks.contains(1));
	}

	@Test
	public void softKeyPausesAndResumes() {
		Phone phone = Phone.start();
		PunchGame game = phone.play(1, 0);
		int mark = Phone.id(Phone.get(game, "hud"), "msgMarkSprite");

		// Pauses only while an arrow is being judged left of x 50, so there is an arrow whose x
		// can be checked for standing still.
		Phone.until(() -> phone.slotStates()[phone.slot()] == 1 && phone.arrows()[phone.slot()][0] < 50);
		// SOFT_RIGHT sets paused and shows the mark on frame 2. The arrow's x must then stay the
		// same across two loop turns.
		phone.press(Phone.SOFT_RIGHT);
		phone.settle();
		assertTrue(game.paused);
		assertTrue(phone.shown(mark));
		assertEquals(2, phone.frame(mark));
		int x = phone.arrows()[phone.slot()][0];
		phone.settle();
		assertEquals(x, phone.arrows()[phone.slot()][0]);

		// The track log is cleared so that track 1 showing up again can only come from the resume.
		phone.tracks.clear();
		phone.press(Phone.SOFT_RIGHT);
		assertFalse(game.paused);
		assertFalse(phone.shown(mark));
		Phone.until(() -> phone.tracks.contains(1));
	}

	@Test
	public void countdownRunningOutEndsTheStage() {
		Phone phone = Phone.start(Phone.RECORD);
		PunchGame game = phone.play(1, 2);
		int mark = Phone.id(Phone.get(game, "hud"), "msgMarkSprite");

		assertEquals(1, phone.manager.gameMode);
		// No key is pressed, so the countdown runs out. Within 20 seconds the mark shows frame 0,
		// then track 5 is asked for and the rank screen follows.
		Phone.until(() -> phone.shown(mark), 20000);
		assertEquals(0, phone.frame(mark));
		Phone.until(() -> phone.tracks.contains(5));
		Phone.until(() -> phone.manager.screenState == ScreenManager.RankSCR
				&& phone.manager.rankScreen != null && !phone.manager.needsRefresh);
		assertEquals(2, phone.manager.stageNumber);
		// the stage's layers, the mark among them, are gone from the display list
		assertTrue(mark >= phone.canvas.getObjectCount());
	}

	@Test
	public void rankScreenTakesANameAndGoesBackToTheTitle() {
		Phone phone = Phone.start(Phone.RECORD);
		TitleMenu oldMenu = phone.menu();
		// The title's layer count is kept so that the end of the test can prove every later screen
		// gave its layers back.
		int layers = phone.canvas.getObjectCount();
		phone.play(1, 2);
		// One hit at x 15 scores 200. Against RECORD this ranks at place 3, so the score and the
		// name land in rows 6 and 7 (place times two, plus one).
		phone.punch(15, 0);
		Phone.until(() -> phone.manager.rankScreen != null && !phone.manager.needsRefresh, 30000);
		RankScreen rank = phone.manager.rankScreen;
		int[] slots = (int[]) Phone.get(rank, "nameSlots");

		assertTrue(phone.shown(Phone.id(rank, "namePrompt")));
		// Name letters start one past 'Z' and show as _. DOWN on slot 0 gives A. RIGHT, RIGHT,
		// LEFT moves the cursor to slot 1, where UP gives Z, and slot 2 stays _, which makes AZ_.
		phone.stepLetter(Phone.DOWN);
		phone.press(Phone.RIGHT, Phone.RIGHT, Phone.LEFT);
		phone.stepLetter(Phone.UP);
		phone.press(Phone.FIRE);
		phone.settle();
		assertEquals("Z", phone.text(slots[1]));
		assertEquals(2, Phone.id(rank, "cursor"));
		// A second FIRE on the last slot commits the name: it fills the rows and writes the new
		// entry into HitMe_RS.
		phone.press(Phone.FIRE);

		int[] rows = (int[]) Phone.get(rank, "rowTexts");
		assertEquals("     200", phone.text(rows[6]));
		assertEquals("AZ_", phone.text(rows[7]));
		assertTrue(phone.shown(rows[7]));
		assertTrue(phone.canvas.loadRecord("HitMe_RS").contains("     200\nAZ_"));

		phone.press(Phone.FIRE);
		Phone.until(() -> phone.manager.screenState == ScreenManager.MenuSCR
				&& phone.menu() != null && !phone.manager.needsRefresh);
		assertNotSame(oldMenu, phone.menu());
		// the title, the stage and the rank screen each removed their own layers
		assertEquals(layers, phone.canvas.getObjectCount());
	}

	@Test
	public void recordKeepsLevelsAndTopFiveFromRunToRun() {
		Phone phone = Phone.start(Phone.RECORD);
		assertEquals(2, Phone.id(phone.menu(), "maxLevel"));
		// No key is pressed during the stage, and afterwards the table and the saved record both
		// equal RECORD unchanged.
		phone.play(1, 2);
		Phone.until(() -> phone.manager.rankScreen != null && !phone.manager.needsRefresh, 30000);
		int[] rows = (int[]) Phone.get(phone.manager.rankScreen, "rowTexts");

		assertEquals("     500", phone.text(rows[0]));
		assertEquals("EEE", phone.text(rows[9]));
		assertEquals(Phone.RECORD, phone.canvas.loadRecord("HitMe_RS"));

		// The restart keeps the record store, so the next run reads maxLevel 2 and stage number 2
		// from it.
		Phone nextRun = phone.restart();
		assertEquals(2, Phone.id(nextRun.menu(), "maxLevel"));
		assertEquals(2, nextRun.manager.stageNumber);
	}

	@Test
	public void musicPlaysEachTrackOnOnePlayer() {
		Phone phone = Phone.start();
		MusicPlayer music = phone.manager.musicPlayer;
		Player before = null;

		// Each track gets a new player that is started, and the player before it must be closed.
		for (int track = 0; track < 6; track++) {
			music.playTrack(track, 1);
			Player player = (Player) Phone.get(music, "player");
			assertEquals(track, music.getCurrentTrack());
			assertEquals(Player.STARTED, player.getState());
			if (before != null) {
				assertEquals(Player.CLOSED, before.getState());
			}
			before = player;
		}
		// Asking again for the current track keeps its player. After release closes that player,
		// the same request starts a new one.
		music.playTrack(5, 1);
		assertSame(before, Phone.get(music, "player"));
		music.release();
		assertEquals(Player.CLOSED, before.getState());
		music.playTrack(5, 1);
		assertEquals(Player.STARTED, ((Player) Phone.get(music, "player")).getState());
	}

	@Test
	public void lastMenuItemEndsTheMidlet() {
		Phone phone = Phone.start();

		// UP from item 0 wraps to the last item, and FIRE on it quits. The emulator drops the
		// MIDlet, and exit clears the canvas loop's running flag.
		phone.press(Phone.UP, Phone.FIRE);
		assertNotSame(phone.midlet, MIDletBridge.getCurrentMIDlet());
		assertFalse((Boolean) Phone.get(phone.canvas, "running"));
	}
}

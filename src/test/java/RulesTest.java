/*
 * Checks the rules the jobs depend on, using the same Phone harness as JobsTest. Covered here:
 * scoring and combo resets for punches, how story and single-stage runs end on a knockout, where a
 * new score ranks and how a blank name is saved, the title cursor with no record, the HUD's digits
 * and blood bar, and the canvas's records and display list. Numbers are checked at fixed arrow
 * positions so that each expected score can be traced.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The rules the jobs rest on, through the classes as PrjStart joins them. */
public class RulesTest {

	// ---- PunchGame

	@Test
	public void hitsScoreByQualityPlusTheComboBeforeThemAndMissesResetIt() {
		Phone phone = Phone.start();
		PunchGame game = phone.play(1, 0);

		// A hit at x 15 scores 200, and a hit at x 20 then adds 140 for a total of 340.
		phone.punch(15, 0);
		assertEquals(200, Phone.id(game, "score"));
		assertEquals(2, Phone.id(game, "combo"));
		phone.punch(20, 0);
		assertEquals(340, Phone.id(game, "score"));
		assertEquals(3, Phone.id(game, "combo"));

		// the right key before the hit window
		int slot = phone.punch(30, 0);
		assertEquals(3, phone.slotStates()[slot]);
		assertEquals(0, Phone.id(game, "combo"));
		// After the early press resets the combo, a hit at x 15 adds 200 again, from 340 to 540.
		phone.punch(15, 0);
		assertEquals(540, Phone.id(game, "score"));

		// A turn of 2 presses the key two places on in DIRECTION_KEYS, so an arrow of direction 0
		// (RIGHT) gets UP. It counts as a miss and adds nothing.
		slot = phone.punch(15, 2);
		assertEquals(3, phone.slotStates()[slot]);
		assertEquals(0, Phone.id(game, "combo"));
		assertEquals(540, Phone.id(game, "score"));
	}

	/** Hits until the stage's sixth strike. */
	private static void knockOut(Phone phone, PunchGame game) {
		// Each punch waits up to 30 seconds for the next arrow at x 15, so the test fails on that
		// timeout if strikes stop rising.
		while (Phone.id(game, "strikes") < 6) {
			phone.punch(15, 0);
		}
	}

	@Test
	public void storyRunGoesOnAfterAKnockoutUpToStageTwo() {
		// The record with its first character set to 1 unlocks only stage 1, which is where
		// play(0, 1) starts the story run.
		Phone phone = Phone.start("1" + Phone.RECORD.substring(1));
		PunchGame game = phone.play(0, 1);
		int face = Phone.id(game, "faceSprite");
		int message = Phone.id(game, "messageLabel");
		int mark = Phone.id(Phone.get(game, "hud"), "msgMarkSprite");

		// After the first strike the face shows frame 1 and the message label shows
		// lineTable[1][0].
		while (Phone.id(game, "strikes") == 0) {
			phone.punch(15, 0);
		}
		assertEquals(1, phone.frame(face));
		assertEquals(ConstantTables.lineTable[1][0], phone.text(message));

		// A knockout shows the mark on frame 1 and asks for track 4. The story run then moves to
		// stage 2 with strikes reset to 0, a countdown of 60 and that stage's pictures, followed
		// by track 3.
		knockOut(phone, game);
		Phone.until(() -> phone.shown(mark) && phone.frame(mark) == 1);
		assertTrue(phone.tracks.contains(4));
		Phone.until(() -> Phone.id(game, "stage") == 2 && (Boolean) Phone.get(game, "playing"));
		assertFalse(phone.shown(mark));
		assertEquals(0, Phone.id(game, "strikes"));
		assertEquals(60, Phone.id(game, "countdown"));
		assertTrue(phone.shows(face, "/Game/Face20.png"));
		assertTrue(phone.shows(Phone.id(game, "bodyImage"), "/Game/Bady2.png"));
		assertTrue(phone.shows(((int[]) Phone.get(game, "bgImages"))[5], "/Game/Bg25.png"));
		Phone.until(() -> phone.tracks.contains(3));

		// The second knockout ends the run at the rank screen with stage number 2.
		knockOut(phone, game);
		Phone.until(() -> phone.manager.rankScreen != null && !phone.manager.needsRefresh);
		assertEquals(2, phone.manager.stageNumber);
	}

	@Test
	public void singleStageEndsAtItsKnockout() {
		Phone phone = Phone.start(Phone.RECORD);
		// A single stage at level 1 ends at its own knockout and does not move on: the stage stays
		// 1.
		PunchGame game = phone.play(1, 1);

		knockOut(phone, game);
		Phone.until(() -> phone.manager.rankScreen != null && !phone.manager.needsRefresh);
		assertTrue(phone.tracks.contains(4));
		assertEquals(1, Phone.id(game, "stage"));
	}

	// ---- RankScreen

	@Test
	public void newScoreTakesItsPlaceBelowTiesAndABlankNameIsSavedAsAit() {
		Phone phone = Phone.start(Phone.RECORD);
		phone.play(1, 2);
		// A score of 200 against 500, 400, 200, 100 and 50 goes in at index 3, below the tied 200,
		// and the 50 drops out.
		phone.punch(15, 0);
		Phone.until(() -> phone.manager.rankScreen != null && !phone.manager.needsRefresh, 30000);
		RankScreen rank = phone.manager.rankScreen;
		int[] letters = (int[]) Phone.get(rank, "nameChars");

		assertEquals(3, Phone.id(rank, "insertIndex"));
		assertArrayEquals(new int[] { 500, 400, 200, 200, 100 }, (int[]) Phone.get(rank, "scores"));

		// DOWN raises a letter and UP lowers it, with 91 as the blank between Z and A. The trace
		// goes blank, A, blank, Z, and back to blank.
		phone.stepLetter(Phone.DOWN);
		assertEquals('A', letters[0]);
		phone.stepLetter(Phone.UP);
		assertEquals(91, letters[0]);
		phone.stepLetter(Phone.UP);
		assertEquals('Z', letters[0]);
		phone.stepLetter(Phone.DOWN);
		// SOFT_RIGHT saves with the name still all blank. The record shows it as AIT at place 3,
		// followed by 100 and DDD, and EEE is gone.
		phone.press(Phone.SOFT_RIGHT);
		assertEquals("2     500\nAAA     400\nBBB     200\nCCC     200\nAIT     100\nDDD",
				phone.canvas.loadRecord("HitMe_RS"));
	}

	// ---- TitleMenu

	@Test
	public void cursorWrapsDownAndNoRecordKeepsLevelZero() {
		Phone phone = Phone.start();
		TitleMenu menu = phone.menu();

		// Four DOWN presses wrap the four-item menu back to 0.
		phone.press(Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN);
		assertEquals(0, Phone.id(menu, "cursor"));

		// With no record, RIGHT in the level select stays at level 0 and neither arrow shows.
		phone.press(Phone.FIRE, Phone.RIGHT);
		phone.settle();
		assertEquals(0, Phone.id(menu, "level"));
		assertEquals(0, phone.frame(Phone.id(menu, "faceSprite")));
		assertFalse(phone.shown(Phone.id(menu, "arrowLeftSprite")));
		assertFalse(phone.shown(Phone.id(menu, "arrowRightSprite")));
	}

	// ---- HudPanel

	@Test
	public void digitsHideLeadingZerosAndTheBloodBarShowsTheLevel() {
		Phone phone = Phone.start();
		// The count is kept so that the test can cut the HUD's layers back off at the end.
		int layers = phone.canvas.getObjectCount();
		HudPanel hud = new HudPanel(phone.canvas);
		int[] digits = (int[]) Phone.get(hud, "scoreDigitSprites");
		int[] blood = (int[]) Phone.get(hud, "bloodSprites");

		// In eight digit slots, 1005 shows slots 4 to 7 as 1, 0, 0, 5. The four leading zeros are
		// hidden while the inner zero shows, and a score of 0 hides every digit.
		hud.setScoreDigits(1005);
		for (int i = 0; i < 8; i++) {
			assertEquals(i >= 4, phone.shown(digits[i]));
		}
		assertEquals(1, phone.frame(digits[4]));
		assertEquals(0, phone.frame(digits[5]));
		assertEquals(5, phone.frame(digits[7]));
		hud.setScoreDigits(0);
		for (int digit : digits) {
			assertFalse(phone.shown(digit));
		}

		// A level of 37 shows the first 37 of the 100 bar sprites.
		hud.setBloodLevel(37);
		for (int i = 0; i < 100; i++) {
			assertEquals(i < 37, phone.shown(blood[i]));
		}
		phone.canvas.removeObjectsFrom(layers);
	}

	// ---- GameCanvas

	@Test
	public void canvasRecordsAndLayers() {
		Phone phone = Phone.start();
		GameCanvas canvas = phone.canvas;
		int layers = canvas.getObjectCount();

		// With no store, loadRecord returns the literal "" itself, so identity holds.
		assertSame("", canvas.loadRecord("HitMe_RS"));

		// An id is a position in the display list: the next add gets the old count and each later
		// add gets one more.
		assertEquals(layers, canvas.addText(0, 0, "x"));
		assertEquals(layers + 1, canvas.addRect(0, 0, 1, 1, 0, 0, 0));
		int set = canvas.loadImageSet(new String[] { "/Interface/Hint0.png", "/Interface/Hint1.png" });
		int sprite = canvas.addSprite(0, 0, set, 0);
		for (int id = layers; id <= sprite; id++) {
			assertFalse(phone.shown(id));
		}

		// With a 20 ms delay the loop steps the two-frame sprite 0, 1, 0, wrapping modulo the set
		// length of 2. A delay of 0 then holds the frame across two loop turns.
		canvas.setSpriteDelay(sprite, 20);
		Phone.until(() -> phone.frame(sprite) == 1);
		Phone.until(() -> phone.frame(sprite) == 0);
		canvas.setSpriteDelay(sprite, 0);
		int frame = phone.frame(sprite);
		phone.settle();
		assertEquals(frame, phone.frame(sprite));

		// Cutting the list back to the old count undoes every add made in this test.
		canvas.removeObjectsFrom(layers);
		assertEquals(layers, canvas.getObjectCount());
	}
}

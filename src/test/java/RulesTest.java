/*
 * Calls the game's rules directly on the objects of one game started in the emulator before all
 * tests. Covered are record ranking and awards in GameRecord, star medals, feedback, bonus items,
 * multiplayer lives and round ends in QuizCanvas, plus question loading and text wrapping in
 * QuestionPanel, random picks, UTF-8 decoding, key flags, the splash footer and sprite frames.
 * Because every test shares this one game, tests that change it set back the fields they touched,
 * some in finally blocks and others at their end.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/** The rules the jobs rest on, called on the game's own objects. */
public class RulesTest {

	static Phone phone;
	static QuizCanvas game;

	@BeforeClass
	public static void startGame() throws Exception {
		phone = Phone.start(true);
		phone.waitFor(phone.screen(7));
		game = phone.game;
	}

	/**
	 * Resets records and entries so that test values start from the defaults and not from whatever
	 * profile the new GameRecord read.
	 */
	static GameRecord record() {
		GameRecord r = new GameRecord();
		r.resetRecords();
		r.initEntries();
		return r;
	}

	@Test
	public void rankingOrdersByScoreThenTiebreakAndClosesGaps() {
		GameRecord r = record();
		// Sorting by score and then by stars gives entries 1 (9), 4 (7,3), 0 (7,1), 3 (7,1) and 2
		// (5); rank lists them in that order, with the equal entries 0 and 3 kept in index order.
		int[][] scoreAndTie = {{7, 1}, {9, 0}, {5, 0}, {7, 1}, {7, 3}};
		for (int i = 0; i < 5; i++) {
			r.entries[i].score = scoreAndTie[i][0];
			r.entries[i].stars = scoreAndTie[i][1];
		}
		int[] rank = new int[5], order = new int[5];
		r.rankEntries(5, rank, order);
		assertArrayEquals(new int[] {1, 4, 0, 3, 2}, rank);
		// order gives the place of each sorted position: entries 0 and 3 tie at place 2, and entry
		// 2 follows at place 3, not 4.
		assertArrayEquals(new int[] {0, 1, 2, 2, 3}, order);
	}

	@Test
	public void awardsSetBitsAndUnlockTheNextRoundAndTheBonusRound() {
		GameRecord r = record();
		// Award 2 leaves round 2 locked and award 3 unlocks it; award 3 on round 4 does not open
		// the bonus round.
		r.updateAwards(0, 2);
		assertEquals(2, r.records[0].awardType);
		assertEquals(0, r.records[1].awardType);
		r.updateAwards(0, 3);
		assertEquals(1, r.records[1].awardType);
		r.updateAwards(3, 3);
		assertEquals(0, r.records[4].awardType);
		r.updateAwards(0, 4);
		// After round 1 holds awards 2, 3 and 4 the score is 30, and once all four rounds hold
		// award 4 it is 80.
		assertEquals(30, r.getScore());
		for (int i = 1; i < 3; i++) r.updateAwards(i, 4);
		assertEquals(0, r.records[4].awardType);
		// The bonus round (records[4]) opens only when round 4, the last of the four, also reaches
		// award 4.
		r.updateAwards(3, 4);
		assertEquals(1, r.records[4].awardType);
		assertEquals(80, r.getScore());
		r.resetRecords();
		// After a reset only round 1 is open, the bonus round is locked and the score is 0.
		assertEquals(1, r.records[0].awardType);
		assertEquals(0, r.records[4].awardType + r.getScore());
	}

	@Test
	public void starRecordsGiveMedalsAtTheLimitsAndFourTimesThemInTheBonusRound() {
		GameRecord saved = game.gameRecord;
		game.gameRecord = record();
		// Each row gives the category, the stars, the value updateRecord must return (1 only for a
		// new award) and the award after it: 50 gives Bronze, 45 after that keeps it, 120 gives 3
		// and 150 gives 4.
		int[][] categoryStarsNewAward = {{0, 49, 0, 1}, {0, 50, 1, 2}, {0, 45, 0, 2}, {0, 120, 1, 3}, {1, 150, 1, 4},
				{4, 199, 0, 0}, {4, 500, 1, 3}, {4, 600, 1, 4}};
		try {
			for (int i = 0; i < categoryStarsNewAward.length; i++) {
				int[] c = categoryStarsNewAward[i];
				game.currentCategory = c[0];
				game.gameRecord.entries[0].stars = c[1];
				assertEquals("stars " + c[1], c[2], game.updateRecord(20));
				assertEquals("stars " + c[1], c[3], game.gameRecord.records[c[0]].awardType);
			}
			// The record keeps the highest star count seen in round 1, 120 of 49, 50, 45 and 120.
			assertEquals(120, game.gameRecord.records[0].score);
			assertEquals(4, game.gameRecord.records[1].awardType);
			// Gold in round 2 also unlocked round 3.
			assertEquals(1, game.gameRecord.records[2].awardType);
		} finally {
			game.gameRecord = saved;
		}
	}

	@Test
	public void feedbackTellsTheStarsToTheNextMedalOrTheRecord() {
		game.inSinglePlayer = 1;
		game.questionMode = 0;
		game.currentCategory = 0;
		// questionNumber counts from 0, so 4 shows as (5/20).
		game.questionNumber = 4;
		game.questionCount = 20;
		game.gameRecord.records[0].score = 170;
		// With a record of 170: 45 is 5 short of Bronze at 50, 130 is 20 short of Gold at 150, 160
		// is past Gold and 10 short of the record, and 175 beats it.
		int[] stars = {45, 1, 130, 160, 175};
		String[] told = {"5 stars to Bronze", "49 stars to Bronze", "20 stars to Gold", "10 stars to record", "Record: beaten"};
		for (int i = 0; i < stars.length; i++) {
			game.gameRecord.entries[game.gameRecord.playerIndex].stars = stars[i];
			game.showFeedback(1);
			// A count of 1 takes the singular "star".
			assertEquals("Correct! (5/20) " + stars[i] + (stars[i] == 1 ? " star " : " stars ") + told[i] + " Press 5!",
					phone.text());
		}
		// Result 4 gives the time-out text.
		game.showFeedback(4);
		assertTrue(phone.text().startsWith("Time out! (5/20) "));
		game.gameRecord.records[0].score = 0;
		game.inSinglePlayer = 0;
	}

	@Test
	public void bonusItemsComeTimeThenHalfThenSkipThenListFull() {
		// In these numbers the first missing item of Time (2), 50% (4) and Skip (1) is added to
		// items: 0 to 2, 2 to 6, 6 to 7. At 7 the list is full (kind 4), and 3 already holds Skip
		// and Time, so 50% makes 7.
		int[] held = {0, 2, 6, 7, 3};
		int[] kind = {2, 3, 1, 4, 3};
		int[] after = {2, 6, 7, 7, 7};
		game.currentCategory = 0;
		for (int i = 0; i < held.length; i++) {
			game.gameRecord.records[0].items = held[i];
			game.addBonusItem();
			assertEquals(kind[i], game.bonusKind);
			assertEquals(after[i], game.gameRecord.records[0].items);
			game.questions.prepareBonus(game.bonusKind, game.font);
			// The bonus text is checked by kind; index 0 is not used.
			assertTrue(phone.text().contains(new String[] {"", "Skip", "Time", "50%", "list is full"}[kind[i]]));
		}
		game.gameRecord.records[0].items = 0;
	}

	@Test
	public void multiplayerLivesRoundEndAndLeader() {
		GameRecord saved = game.gameRecord;
		game.gameRecord = record();
		GameRecord r = game.gameRecord;
		try {
			game.multiplayerMode = 0;
			r.resetEntries(2);
			// With 3 of 80 questions asked the round goes on (1); at 80 of 80 it ends (2).
			assertEquals(1, game.checkRoundEnd(3, 80));
			assertEquals(2, game.checkRoundEnd(80, 80));
			r.playerIndex = 0;
			// Starting from 3 lives, results 2 and 4 each cost a life and result 1 costs none,
			// which leaves 1.
			game.updateMultiplayerScore(2);
			game.updateMultiplayerScore(4);
			game.updateMultiplayerScore(1);
			assertEquals(1, r.entries[0].lives);
			game.updateMultiplayerScore(2);
			assertFalse(r.entries[0].alive);
			assertEquals(1, r.playersLeft);
			// With one player left the round ends even at question 3.
			assertEquals(2, game.checkRoundEnd(3, 80));
			r.playerIndex = 1;
			r.entries[1].lives = 1;
			game.updateMultiplayerScore(4);
			// Once the last player is out too, checkRoundEnd returns 0.
			assertEquals(0, game.checkRoundEnd(3, 80));

			game.multiplayerMode = 1;
			r.resetEntries(3);
			// Time Attack ends when the questions run out: 4 of 5 goes on, 5 of 5 ends.
			assertEquals(1, game.checkRoundEnd(4, 5));
			assertEquals(2, game.checkRoundEnd(5, 5));
			r.playerIndex = 2;
			game.updateMultiplayerScore(2);
			assertEquals(15000, r.entries[2].time);
			r.entries[0].score = 3;
			r.entries[1].score = 4;
			r.entries[2].score = 4;
			// Entries 1 and 2 tie at 4; entry 2 leads with the larger time, 15000.
			assertEquals(2, game.findLeaderIndex());
			r.entries[2].time = -900;
			r.entries[1].time = -800;
			// Among equal scores the larger time still wins: -800 beats -900.
			assertEquals(1, game.findLeaderIndex());
		} finally {
			game.multiplayerMode = -1;
			game.gameRecord = saved;
		}
	}

	@Test(timeout = 20000)
	public void questionsLoadFromTheirQuarterAndWrapAtBars() {
		// The panel loads 84 text and 8 image questions; startQuestion takes an index and 0 for
		// text or 1 for image.
		QuestionPanel q = new QuestionPanel(176, 18, null, null);
		assertEquals(84, q.numTextQuestions);
		assertEquals(8, q.numImageQuestions);
		q.startQuestion(0, 0);
		Question t = q.question;
		assertEquals("What is the capital of France?|Paris|Lyon|Marseille|Nice|1",
				t.questionText + "|" + t.answers[0] + "|" + t.answers[1] + "|" + t.answers[2] + "|" + t.answers[3] + "|" + t.correctIndex);
		q.startQuestion(83, 0);
		assertEquals("What is the capital of Denmark?", q.question.questionText);
		// correctIndex counts from 1, so the right answer is answers[correctIndex - 1].
		assertEquals("Copenhagen", q.question.answers[q.question.correctIndex - 1]);
		q.startQuestion(14, 0);
		assertEquals("Paran\u00e1|Amazon", q.question.answers[0] + "|" + q.question.answers[q.question.correctIndex - 1]);
		q.startQuestion(1, 1);
		assertEquals("question.png|What shape is the picture?|Square", q.question.imageName + "|" + q.question.questionText
				+ "|" + q.question.answers[q.question.correctIndex - 1]);

		// A single '|' breaks a line, '||' gives an empty line, and a long part wraps at spaces so
		// that every line but the last fits in 176 - 15 plus one space.
		q.wrapText("One|Two||Three and a line long enough to be wrapped at one of its spaces", game.font);
		assertEquals("One", q.lines.elementAt(0));
		assertEquals("Two", q.lines.elementAt(1));
		assertEquals("", q.lines.elementAt(2));
		assertTrue(q.lines.size() > 5);
		for (int i = 3; i < q.lines.size() - 1; i++) {
			assertTrue(game.font.stringWidth((String) q.lines.elementAt(i)) <= 176 - 15 + game.font.charWidth(' '));
		}

		// A word wider than the line is split, and joining the lines gives back the text with no
		// character lost.
		q.wrapText("Pneumonoultramicroscopicsilicovolcanoconiosis is a word", game.font);
		String all = "";
		for (int i = 0; i < q.lines.size(); i++) all += q.lines.elementAt(i);
		assertEquals("Pneumonoultramicroscopicsilicovolcanoconiosis is a word", all);

		q.startQuestion(2, 0);
		q.question.correctIndex = 3;
		// prepareQuestion(1) turns the question into True/False; its correctIndex of 3 becomes 2,
		// False.
		q.prepareQuestion(1, game.font);
		assertEquals("True|False|2|80", q.question.answers[0] + "|" + q.question.answers[1] + "|" + q.question.correctIndex
				+ "|" + q.currentQuestionId);
		assertEquals(4, q.visibleChoices);
		assertEquals(0, q.question.answerFlags[2] + q.question.answerFlags[3]);
	}

	@Test
	public void randomPicksAreDistinctAndRefuseMoreThanThereAre() {
		QuestionPanel q = game.questions;
		int[] picked = new int[21];
		for (int round = 0; round < 20; round++) {
			// Drawing 21 of 21 must return 1 and give each index once; the 20 rounds try many
			// random orders.
			assertEquals(1, q.pickRandomIndices(21, 21, picked));
			boolean[] seen = new boolean[21];
			for (int i = 0; i < 21; i++) {
				assertFalse(seen[picked[i]]);
				seen[picked[i]] = true;
			}
		}
		int[] none = {-1, -1, -1};
		// Asking for 3 of 2 returns 0 and leaves the array as it was.
		assertEquals(0, q.pickRandomIndices(3, 2, none));
		assertEquals(-1, none[0]);
	}

	@Test
	public void utf8DecodesTheBasicPlaneAndRefusesTheRest() throws Exception {
		// The two-argument form takes an offset and a length, so it decodes only that slice.
		assertEquals("A\u00e5\u20ac", Utf8Decoder.decode(new byte[] {0x41, (byte) 0xc3, (byte) 0xa5, (byte) 0xe2, (byte) 0x82, (byte) 0xac}));
		assertEquals("\u00e5", Utf8Decoder.decode(new byte[] {0x41, (byte) 0xc3, (byte) 0xa5, 0x41}, 1, 2));
		byte[][] bad = {{(byte) 0xf0, (byte) 0x9f, (byte) 0x98, (byte) 0x80}, {(byte) 0x80}, {0x41, (byte) 0xe2, (byte) 0x82}};
		String[] why = {"Non UCS-2 characters are not supported.", "Invalid start byte for UTF-8 sequence.", "Not enough data."};
		// Each bad input must throw with the message at the same position in why; the last case
		// must throw a RuntimeException.
		for (int i = 0; i < bad.length; i++) {
			try {
				Utf8Decoder.decode(bad[i]);
				fail(why[i]);
			} catch (Exception e) {
				assertEquals(why[i], e.getMessage());
			}
		}
		try {
			Utf8Decoder.decode(new byte[] {(byte) 0xc3, 0x41});
			fail();
		} catch (RuntimeException e) {
			assertEquals("Invalid byte in UTF-8 sequence.", e.getMessage());
		}
	}

	@Test
	public void keypadReadsAsGameKeysAndAPressCountsOnce() {
		// A new canvas is used so that the key state of the running game is untouched.
		QuizCanvas c = new QuizCanvas(phone.midlet);
		int[] keys = {Canvas.KEY_NUM1, Canvas.KEY_NUM2, Canvas.KEY_NUM4, Canvas.KEY_NUM5, Canvas.KEY_NUM8, Canvas.KEY_NUM9,
				Canvas.KEY_POUND, c.getKeyCode(Canvas.DOWN), c.getKeyCode(Canvas.FIRE)};
		// raw holds the key bit combined with its game flag; flags are the game flags getNewKeys
		// reports once, so the second call returns 0.
		int[] raw = {0x80, 0x100 | 1, 0x800 | 2, 0x1000 | 16, 0x8000 | 8, 0x10000, 32, 8, 16};
		int[] flags = {1 | 2, 1, 2, 16, 8, 4 | 8, 32, 8, 16};
		for (int i = 0; i < keys.length; i++) {
			c.keyPressed(keys[i]);
			assertEquals("key " + keys[i], raw[i], c.getRawKeys());
			assertEquals("key " + keys[i], flags[i], c.getNewKeys());
			assertEquals(0, c.getNewKeys());
			c.keyReleased(keys[i]);
			// Releasing the key clears its new raw bits.
			assertEquals(0, c.getNewRawKeys());
		}
		c.keyPressed(Canvas.KEY_NUM3);
		// Key 3 has no game flag, so only its raw bit 0x400 is set.
		assertEquals(0x400, c.getNewRawKeys());
	}

	@Test
	public void splashFooterStandsInTheMiddle() {
		Image screen = Image.createImage(game.screenWidth, game.screenHeight);
		// A 1×1 logo lets paintSplash run; it is cleared afterwards so the game does not keep it.
		game.splashLogo = Image.createImage(1, 1);
		game.paintSplash(screen.getGraphics());
		game.splashLogo = null;
		int[] row = new int[game.screenWidth];
		int left = game.screenWidth, right = -1;
		// Scans the bottom font height plus 3 rows for non-white pixels; left + right near the
		// screen width, within 3 pixels, means the footer is centred.
		for (int y = game.screenHeight - game.font.getHeight() - 3; y < game.screenHeight; y++) {
			screen.getRGB(row, 0, game.screenWidth, 0, y, game.screenWidth, 1);
			for (int x = 0; x < row.length; x++) {
				if ((row[x] & 0xffffff) == 0xffffff) continue;
				left = Math.min(left, x);
				right = Math.max(right, x);
			}
		}
		assertTrue(left + " " + right, right > left && Math.abs(left + right - game.screenWidth) <= 3);
	}

	/** The centre colour of each frame, drawn alone at the top left. */
	static int[] frameColours(String name, int count) {
		// Draws each frame alone at the top left of a blank screen and samples its centre pixel
		// into c[i].
		Sprite s = new Sprite("/" + name + ".png", "/" + name + ".off", 220, 176);
		int[] c = new int[count];
		for (int i = 0; i < count; i++) {
			Image screen = Image.createImage(176, 220);
			s.drawFrame(screen.getGraphics(), 0, 0, i, false, false, Graphics.TOP | Graphics.LEFT);
			screen.getRGB(c, i, 1, s.getFrameWidth(i) / 2, s.getFrameHeight(i) / 2, 1, 1);
		}
		return c;
	}

	@Test
	public void awardIconsTrophiesStarsItemsAndTheSelectedRowStandApart() {
		// The 6 menu frames differ pairwise, the 3 cups differ, question frames 7 to 17 differ
		// from frame 0, and frames 7 and 8, and 1 and 2, differ from each other.
		int[] menu = frameColours("menu_items", 6), cup = frameColours("big_pokal", 3), q = frameColours("main_question_gfx", 18);
		for (int i = 0; i < 6; i++)
			for (int j = 0; j < i; j++) assertTrue("menu_items " + j + " " + i, menu[i] != menu[j]);
		assertTrue(cup[0] != cup[1] && cup[1] != cup[2] && cup[0] != cup[2]);
		for (int i = 7; i < 18; i++) assertTrue("main_question_gfx " + i, q[i] != q[0]);
		assertTrue(q[7] != q[8] && q[1] != q[2]);
	}
}

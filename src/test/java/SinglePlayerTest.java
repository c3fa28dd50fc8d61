/*
 * Plays single-player rounds through the round menu, answering with Phone and checking questions,
 * feedback, medals, held items, pausing and the save when the canvas is hidden. toRoundMenu gets
 * past the explanation to the round menu, and waitAnswered waits until an answer has been handled,
 * answerState 1 or 2. Several tests set record or item values mid-game to reach a case quickly.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

import org.junit.Test;

public class SinglePlayerTest {

	/** From the main menu through the explanation to the round menu. */
	static Phone toRoundMenu() throws Exception {
		Phone p = Phone.toMainMenu();
		p.choose(GameText.singlePlayerLabel);
		p.waitMenu(null);
		assertTrue(p.text().startsWith("Collect stars"));
		p.press(Phone.FIRE);
		p.waitMenu(GameText.singlePlayerMenuTitle);
		return p;
	}

	void waitAnswered(final Phone p) {
		p.waitFor(new Phone.Check() {
			public boolean ok() {
				return p.game.answerState == 1 || p.game.answerState == 2;
			}
		});
	}

	@Test
	public void roundOfTwentyQuestionsTrueFalseMedalAndResults() throws Exception {
		Phone p = toRoundMenu();
		assertEquals("Round 1|Round 2|Round 3|Round 4|Back|", p.labels());
		assertEquals(0, p.game.menuLocked[0]);
		// On a fresh profile only round 1 is open; the other rounds are locked (1).
		assertEquals(1, p.game.menuLocked[1] & p.game.menuLocked[2] & p.game.menuLocked[3]);
		assertEquals(1, p.game.menuSpriteIndex[0]);
		p.press(Phone.FIRE);
		for (int i = 0; i < 20; i++) {
			p.waitQuestion();
			assertEquals(i, p.game.questionNumber);
			// Questions 1 and 11 (i is 0 and 10) are of type 1; the others are of type 0.
			assertEquals(i % 10 == 0 ? 1 : 0, p.game.questions.question.type);
			p.answer(true);
			waitAnswered(p);
			int stars = p.game.gameRecord.entries[0].stars;
			if (i == 0) {
				// The first right answer tells how many stars remain to Bronze at 50.
				assertTrue(p.text().startsWith("Correct! (1/20) " + stars + " stars " + (50 - stars) + " stars to Bronze Press 5!"));
			}
			p.press(Phone.FIRE);
		}
		p.waitMenu(null);
		assertTrue(p.text().startsWith("Bonus Question!"));
		p.press(Phone.FIRE);
		p.waitQuestion();
		// After 20 right answers a bonus question follows in questionMode 1, as True/False.
		assertEquals(1, p.game.questionMode);
		assertEquals("True", p.game.questions.question.answers[0]);
		p.answer(true);
		waitAnswered(p);
		assertTrue(p.text().startsWith("Correct! You got a Time item"));
		p.press(Phone.FIRE);
		int stars = p.game.gameRecord.entries[0].stars;
		// At least 150 stars, the Gold limit, so the medal screen shows Gold.
		assertTrue(stars >= 150);
		p.waitMenu(null);
		assertEquals(GameText.goldMedalLabel + "||" + GameText.continueGameLabel + "|", p.labels());
		p.press(Phone.FIRE);
		p.waitMenu(GameText.resultsTitle);
		assertEquals("Old record beaten! Record:" + stars + " 20/20 questions Collected stars:" + stars + " Add Time (key 8)!", p.text());
		p.press(Phone.FIRE);
		p.waitMenu(GameText.singlePlayerMenuTitle);
		// Gold shows sprite 4 for round 1 and unlocks round 2; the Time item won leaves items at
		// 2.
		assertEquals(4, p.game.menuSpriteIndex[0]);
		assertEquals(0, p.game.menuLocked[1]);
		assertEquals(2, p.game.gameRecord.records[0].items);
	}

	@Test
	public void heldItemsSkipRefillAndHalveByKeysAndBySelection() throws Exception {
		Phone p = toRoundMenu();
		// 7 holds Skip, Time and 50%.
		p.game.gameRecord.records[0].items = 7;
		p.press(Phone.FIRE);
		p.waitQuestion();
		Phone.sleep(4500);
		// 4.5 s of waiting lets the timer take stars; key 8 uses Time and refills them.
		assertTrue(p.game.starsLeft < 9);
		p.press(Canvas.KEY_NUM8);
		assertTrue(p.game.starsLeft >= 9);
		p.press(Canvas.KEY_NUM9);
		int right = p.game.findSelectedAnswerIndex();
		int[] flags = p.game.questions.question.answerFlags;
		// Key 9 uses 50%: two answers stay flagged, the right one among them, and only Skip (1)
		// remains.
		assertEquals(2, flags[0] + flags[1] + flags[2] + flags[3]);
		assertEquals(1, flags[right]);
		assertEquals(1, p.game.gameRecord.records[0].items);
		// the skip item is the only slot after the answers
		for (int i = 0; i < 8 && p.game.selectedAnswer < 4; i++) {
			p.press(p.game.getKeyCode(Canvas.DOWN));
		}
		assertEquals(4, p.game.selectedAnswer);
		p.press(Phone.FIRE);
		// FIRE on the skip slot counts as right: score 1, and the last item is used.
		assertEquals(1, p.game.answerState);
		assertEquals(1, p.game.gameRecord.entries[0].score);
		assertEquals(0, p.game.gameRecord.records[0].items);
		p.press(Phone.FIRE);
		p.game.gameRecord.records[0].items = 1;
		p.waitQuestion();
		// Key 7 uses a Skip directly and also scores the question as right.
		p.press(Canvas.KEY_NUM7);
		assertEquals(1, p.game.answerState);
		assertEquals(2, p.game.gameRecord.entries[0].score);
	}

	@Test
	public void goldInAllRoundsOpensTheBonusRoundOfEightyQuestions() throws Exception {
		Phone p = Phone.toMainMenu();
		for (int i = 0; i < 4; i++) {
			// Gold in all four rounds opens the bonus round, category 4 with 80 questions.
			p.game.gameRecord.updateAwards(i, 4);
		}
		p.choose(GameText.singlePlayerLabel);
		p.waitMenu(null);
		p.press(Phone.FIRE);
		p.waitMenu(GameText.singlePlayerMenuTitle);
		assertEquals("Round 1|Round 2|Round 3|Round 4|Bonus|Back|", p.labels());
		p.choose(GameText.bonusLabel);
		p.waitQuestion();
		assertEquals(4, p.game.currentCategory);
		assertEquals(80, p.game.questionCount);
	}

	@Test
	public void pauseMenuResumesWithTheTimerWhereItStoodOrQuits() throws Exception {
		Phone p = toRoundMenu();
		p.press(Phone.FIRE);
		p.waitQuestion();
		p.press(Phone.BACK);
		p.waitMenu(null);
		assertEquals(GameText.resumeGameLabel + "|" + GameText.quitToMainLabel + "|", p.labels());
		// Stars are read on the pause menu; 5 s later, resuming must have lost at most one, so the
		// timer did not run while paused.
		int stars = p.game.starsLeft;
		Phone.sleep(5000);
		p.press(Phone.FIRE);
		p.waitQuestion();
		Phone.sleep(300);
		assertTrue(p.game.starsLeft >= stars - 1);
		p.press(Phone.BACK);
		p.waitMenu(null);
		p.choose(GameText.quitToMainLabel);
		p.waitMenu(GameText.mainMenuTitle);
	}

	@Test
	public void hidingTheCanvasSavesTheProfileAndPausesTheQuestion() throws Exception {
		final Phone p = toRoundMenu();
		p.press(Phone.FIRE);
		p.waitQuestion();
		p.game.gameRecord.records[2].score = 77;
		// Showing another screen hides the canvas, which saves the profile (77 read back) and
		// opens the pause menu.
		Display.getDisplay(p.midlet).setCurrent(new Form("call"));
		p.waitMenu(null);
		assertEquals(GameText.resumeGameLabel + "|" + GameText.quitToMainLabel + "|", p.labels());
		assertEquals(77, new GameRecord().records[2].score);
		p.game.gameRecord.records[2].score = 78;
		// pauseApp saves once more, so 78 is read back.
		p.midlet.pauseApp();
		assertEquals(78, new GameRecord().records[2].score);
		Display.getDisplay(p.midlet).setCurrent(p.game);
		// FIRE is pressed only after the canvas is shown again, since keys go to the shown canvas.
		p.waitFor(new Phone.Check() {
			public boolean ok() {
				return p.game.isShown();
			}
		});
		Phone.sleep(200);
		p.press(Phone.FIRE);
		p.waitQuestion();
	}
}

/*
 * Plays multiplayer games through the setup menu and the players' turns, using Phone to press keys
 * and wait on canvas state. toSetup reaches the setup menu, change presses a key on the selected
 * item and waits until the menu is shown again, and turn plays one turn. turn returns the labels
 * of the turn screen read before its question, so tests can check lives, players left and the
 * running ranking as each turn begins.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class MultiplayerTest {

	/**
	 * The keypad's 4 and 6 act as left and right, as FullCanvas maps them.
	 */
	static final int LEFT = Canvas.KEY_NUM4, RIGHT = Canvas.KEY_NUM6;

	static Phone toSetup() throws Exception {
		Phone p = Phone.toMainMenu();
		p.choose(GameText.multiplayerLabel);
		p.waitMenu(GameText.multiplayerLabel);
		return p;
	}

	/** Presses a key on the selected setup item and waits for the menu that shows the change. */
	static void change(Phone p, int key) {
		p.press(key);
		p.waitMenu(GameText.multiplayerLabel);
	}

	/** One player's turn: the turn screen, then the question answered right or wrong. */
	static String turn(final Phone p, boolean right, int wait) {
		p.waitMenu(null);
		// Read before FIRE, while the turn screen for the coming player is still shown.
		String screen = p.labels();
		p.press(Phone.FIRE);
		p.waitQuestion();
		// The delay lengthens this player's answer time, which the Time Attack test uses to break
		// a tie.
		Phone.sleep(wait);
		p.answer(right);
		// Waits until the answer has been handled (answerState 1 or 2) before FIRE moves to the
		// next turn.
		p.waitFor(new Phone.Check() {
			public boolean ok() {
				return p.game.answerState == 1 || p.game.answerState == 2;
			}
		});
		p.press(Phone.FIRE);
		return screen;
	}

	@Test
	public void setupChangesModePlayersAndQuestions() throws Exception {
		Phone p = toSetup();
		// Last man standing has no question count, so its third item is empty.
		assertEquals("<Last man standing>|Players: <2>||Play|Back|", p.labels());
		change(p, LEFT);
		assertEquals("<Time Attack>|Players: <2>|Questions: <5>|Play|Back|", p.labels());
		p.press(Phone.DOWN);
		// LEFT on 2 players wraps to 8, RIGHT on 8 wraps to 2, and FIRE steps like RIGHT to 3.
		change(p, LEFT);
		assertEquals("Players: <8>", p.game.menuLabels[1]);
		change(p, RIGHT);
		assertEquals("Players: <2>", p.game.menuLabels[1]);
		change(p, Phone.FIRE);
		assertEquals("Players: <3>", p.game.menuLabels[1]);
		p.press(Phone.DOWN);
		// LEFT on 5 questions wraps to 80; RIGHT then goes 80 to 5 to 10.
		change(p, LEFT);
		assertEquals("Questions: <80>", p.game.menuLabels[2]);
		change(p, RIGHT);
		change(p, RIGHT);
		assertEquals("Questions: <10>", p.game.menuLabels[2]);
		p.choose(GameText.backLabel);
		p.waitMenu(GameText.mainMenuTitle);
	}

	@Test
	public void lastManStandingCostsLivesSkipsPlayersOutAndNamesTheWinner() throws Exception {
		Phone p = toSetup();
		p.press(Phone.DOWN);
		change(p, RIGHT);
		p.choose(GameText.playLabel);
		// Three players start with 3 lives each and a wrong answer costs one: player 1 loses at
		// 274 and 277, and shows 2 lives when the second turn begins.
		assertEquals("Player 1 get ready!|3 lives left|3 players left|Press 5 to start|", turn(p, false, 0));
		assertEquals("Player 2 get ready!|3 lives left|3 players left|Press 5 to start|", turn(p, false, 0));
		turn(p, true, 0);
		assertEquals("Player 1 get ready!|2 lives left|3 players left|Press 5 to start|", turn(p, false, 0));
		turn(p, false, 0);
		turn(p, true, 0);
		turn(p, false, 0);
		// Player 1's third wrong answer leaves no lives, and the text names player 1 as out; later
		// turns go only to players 2 and 3.
		assertTrue(p.text().startsWith("Wrong! Game over Player 1"));
		turn(p, true, 0);
		turn(p, true, 0);
		assertEquals("Player 2 get ready!|1 life left|2 players left|Press 5 to start|", turn(p, false, 0));
		// Player 2 loses the last life at 284, so player 3 is the only one left and the game ends
		// after this turn.
		assertEquals("Player 3 get ready!|3 lives left|1 players left|Press 5 to start|", turn(p, true, 0));
		p.waitMenu(GameText.lastManStandingLabel);
		// Player 3 answered right 4 times (at 276, 279, 283 and 285) of the default 80 questions,
		// and beat the 2 other players.
		assertEquals(GameText.winnerText + "|Player 3 won beating |2 Players|Winner result 4/80|Continue|", p.labels());
		p.press(Phone.FIRE);
		p.waitMenu(GameText.multiplayerLabel);
	}

	@Test
	public void timeAttackRanksPlayersAndBreaksTiesByTime() throws Exception {
		Phone p = toSetup();
		change(p, RIGHT);
		p.choose(GameText.playLabel);
		// Both players answer right every turn, but player 1 waits 600 ms each time, so scores
		// stay level and the ranking shows both as 1.
		assertEquals("Player 1 get ready!|Press 5 to start|", turn(p, true, 600));
		turn(p, true, 0);
		assertEquals("Player 1 get ready!|1.Player 1|1.Player 2|Press 5 to start|", turn(p, true, 600));
		turn(p, true, 0);
		for (int i = 2; i < 5; i++) {
			turn(p, true, 600);
			turn(p, true, 0);
		}
		p.waitMenu(GameText.timeAttackLabel);
		// With both at 5/5, the faster player 2 wins on time.
		assertEquals("Player 2 won|Winner result 5/5|Continue|", p.labels());
	}
}

/*
 * Drives the main menu and its Settings, Records, Help and Exit branches through Phone, which
 * starts a fresh game in the emulator, presses keys and polls canvas fields until the expected
 * menu reads keys. Most tests set a GameRecord value first and then check how the game shows,
 * keeps or clears it. The last two tests read the profile back from storage after the game ends,
 * through a new GameRecord or a second start.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class MenuTest {

	@Test
	public void mainMenuWrapsOpensItemsAndBackOffersExit() throws Exception {
		Phone p = Phone.toMainMenu();
		assertEquals(0, p.game.menuSelected);
		// UP on item 0 wraps to the last item, Exit, and DOWN from there wraps back to item 0.
		p.press(Phone.UP);
		assertEquals(GameText.exitLabel, p.game.menuLabels[p.game.menuSelected]);
		p.press(Phone.DOWN);
		assertEquals(0, p.game.menuSelected);
		// BACK on the main menu does not leave; it opens the quit confirmation, whose No returns
		// to the main menu.
		p.press(Phone.BACK);
		p.waitMenu(GameText.quitLabel);
		assertEquals(GameText.confirmQuestion + "|Yes|No|", p.labels());
		p.choose(GameText.noLabel);
		p.waitMenu(GameText.mainMenuTitle);
		p.choose(GameText.multiplayerLabel);
		p.waitMenu(GameText.multiplayerLabel);
	}

	@Test
	public void settingsToggleSoundAndResetRecordsOnlyOnYes() throws Exception {
		Phone p = Phone.toMainMenu();
		SoundPlayer sound = (SoundPlayer) p.game.soundManager;
		p.choose(GameText.settingsLabel);
		p.waitMenu(GameText.settingsMenuTitle);
		assertEquals("Sound: on|Reset records|Back|", p.labels());
		// FIRE on the sound item flips it; the Sound player reports state 1 when stopped and 0
		// when playing, so the music stops and starts with the setting.
		p.press(Phone.FIRE);
		p.waitMenu(GameText.settingsMenuTitle);
		assertEquals("Sound: off", p.game.menuLabels[0]);
		assertEquals(0, p.game.gameRecord.soundOn);
		assertEquals(1, sound.player.getState());
		p.press(Phone.FIRE);
		p.waitMenu(GameText.settingsMenuTitle);
		assertEquals("Sound: on", p.game.menuLabels[0]);
		assertEquals(0, sound.player.getState());

		// 99 marks the round-1 record: No and Back must leave it at 99, and only Yes must clear it
		// to 0.
		p.game.gameRecord.records[0].score = 99;
		String[] answers = {GameText.noLabel, GameText.backLabel, GameText.yesLabel};
		int[] left = {99, 99, 0};
		for (int i = 0; i < answers.length; i++) {
			p.choose(GameText.resetRecordsLabel);
			p.waitMenu(GameText.resetHighscoreLabel);
			assertEquals(GameText.confirmQuestion + "|Yes|No|Back|", p.labels());
			p.choose(answers[i]);
			p.waitMenu(GameText.settingsMenuTitle);
			assertEquals(left[i], p.game.gameRecord.records[0].score);
		}
		p.press(Phone.BACK);
		p.waitMenu(GameText.mainMenuTitle);
	}

	@Test
	public void recordsShowTimesPlayCountFinishedAndStarsPerRound() throws Exception {
		Phone p = Phone.toMainMenu();
		// records[1] is shown as Round 2, so the record index is one below the round number.
		p.game.gameRecord.records[1].score = 42;
		p.choose(GameText.recordsLabel);
		p.waitMenu(null);
		String t = p.text();
		// Session times are matched with \d+ because the seconds depend on how long the test has
		// run; a fresh store gives Times played 1.
		assertTrue(t, t.matches("Session Time:0:0:\\d+ Times played: 1 Longest Session: 0:0:\\d+ Finished: 0% "
				+ "Round 1: 0 stars Round 2: 42 stars Round 3: 0 stars Round 4: 0 stars Round 5: 0 stars"));
		p.press(Phone.BACK);
		p.waitMenu(GameText.mainMenuTitle);
	}

	@Test
	public void helpTextScrollsWithUpAndDown() throws Exception {
		Phone p = Phone.toMainMenu();
		p.choose(GameText.helpLabel);
		p.waitMenu(null);
		assertTrue(p.text().startsWith("SINGLE PLAYER  There are four rounds"));
		// Each DOWN scrolls the help text one line and UP one line back, so DOWN, DOWN, UP leaves
		// offset 1.
		assertEquals(0, p.game.questions.scrollOffset);
		p.press(Phone.DOWN);
		p.press(Phone.DOWN);
		assertEquals(2, p.game.questions.scrollOffset);
		p.press(Phone.UP);
		assertEquals(1, p.game.questions.scrollOffset);
		p.press(Phone.BACK);
		p.waitMenu(GameText.mainMenuTitle);
	}

	@Test
	public void exitConfirmedShowsClosingTextSavesAndEnds() throws Exception {
		Phone p = Phone.toMainMenu();
		p.choose(GameText.exitLabel);
		p.waitMenu(GameText.quitLabel);
		// BACK on the quit confirmation cancels it and returns to the main menu.
		p.press(Phone.BACK);
		p.waitMenu(GameText.mainMenuTitle);
		p.choose(GameText.exitLabel);
		p.waitMenu(GameText.quitLabel);
		// Set before Yes so that the save on exit must contain it.
		p.game.gameRecord.records[3].score = 61;
		p.choose(GameText.yesLabel);
		p.waitMenu(null);
		assertTrue(p.text().startsWith("ACME ALMANAC"));
		final TheMidlet m = p.midlet;
		// FIRE on the closing text ends the game, which the midlet shows by setting its game to
		// null.
		p.press(Phone.FIRE);
		p.waitFor(new Phone.Check() {
			public boolean ok() {
				return m.game == null;
			}
		});
		// A new GameRecord reads the stored profile, so 61 shows that the exit saved it.
		assertEquals(61, new GameRecord().records[3].score);
	}

	@Test
	public void profileIsReadBackOnTheNextStart() throws Exception {
		Phone p = Phone.start(true);
		p.waitFor(p.screen(7));
		// DOWN on screen state 7 turns sound off, which the second start must read back as soundOn
		// 0.
		p.press(Phone.DOWN);
		p.press(Phone.FIRE);
		p.waitMenu(GameText.mainMenuTitle);
		GameRecord r = p.game.gameRecord;
		r.records[1].score = 130;
		// Award 3 on round 2 also unlocks round 3, which is why records[2].awardType must come
		// back as 1.
		r.updateAwards(1, 3);
		r.records[1].items = 5;
		r.bestTime = 7000;
		p.choose(GameText.exitLabel);
		p.waitMenu(GameText.quitLabel);
		p.choose(GameText.yesLabel);
		p.waitMenu(null);
		p.press(Phone.FIRE);

		// start(false) keeps the record store, so this start reads the profile the first one saved
		// and counts a second play.
		p = Phone.start(false);
		p.waitFor(p.screen(7));
		r = p.game.gameRecord;
		assertEquals(0, r.soundOn);
		assertEquals(2, r.playCount);
		assertEquals(130, r.records[1].score);
		assertEquals(3, r.records[1].awardType);
		assertEquals(1, r.records[2].awardType);
		assertEquals(5, r.records[1].items);
		assertEquals(7000, r.bestTime);
	}
}

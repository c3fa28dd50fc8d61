/*
 * Checks the first start: the sound choice on screen state 7, states 3 and 6 after it, then the
 * main menu with music playing and a play count of 1.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class StartTest {

	@Test
	public void soundChoiceIntroSplashThenMainMenuWithMusic() throws Exception {
		Phone p = Phone.start(true);
		p.waitFor(p.screen(7));
		assertEquals(1, p.game.gameRecord.soundOn);
		// DOWN turns sound off and UP back on before FIRE confirms it.
		p.press(Phone.DOWN);
		assertEquals(0, p.game.gameRecord.soundOn);
		p.press(Phone.UP);
		assertEquals(1, p.game.gameRecord.soundOn);
		p.press(Phone.FIRE);
		p.waitFor(p.screen(3));
		p.waitFor(p.screen(6));
		p.waitMenu(GameText.mainMenuTitle);
		assertEquals("Single Player|Multiplayer|Settings|Records|Help|Exit|", p.labels());
		assertEquals(1, p.game.gameRecord.playCount);
		// Sound state 0 means the music is playing.
		assertEquals(0, ((SoundPlayer) p.game.soundManager).player.getState());
	}
}

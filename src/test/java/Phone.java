import java.lang.reflect.Field;
import java.util.ArrayList;

import javax.microedition.lcdui.Canvas;
import javax.microedition.rms.RecordStore;

import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.j2se.J2SEDevice;

/**
 * Starts TheMidlet in MicroEmulator the way its Headless host does (default device, record store
 * in memory), and presses the keys of the displayed canvas.
 */
class Phone {

	static final int UP = Canvas.KEY_NUM2, DOWN = Canvas.KEY_NUM8, FIRE = Canvas.KEY_NUM5, BACK = Canvas.KEY_POUND;
	static Common emulator;
	static Phone last;

	TheMidlet midlet;
	QuizCanvas game;

	/** Starts the game; a fresh phone has no record store yet. */
	static Phone start(boolean fresh) throws Exception {
		if (emulator == null) {
			Field f = Headless.class.getDeclaredField("emulator");
			f.setAccessible(true);
			emulator = (Common) f.get(new Headless());
			ArrayList args = new ArrayList();
			args.add("--rms");
			args.add("memory");
			args.add("--appclassloader");
			args.add("system");
			args.add("TheMidlet");
			emulator.initParams(args, new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false), J2SEDevice.class);
		} else if (fresh) {
			// the game before this one saves its profile once more when it is hidden
			if (last.midlet.game != null) last.midlet.exitApp();
			try {
				String[] stores = RecordStore.listRecordStores();
				for (int i = 0; stores != null && i < stores.length; i++)
					RecordStore.deleteRecordStore(stores[i]);
			} catch (Exception e) {
			}
		}
		emulator.initMIDlet(true);
		Phone p = new Phone();
		p.midlet = (TheMidlet) MIDletBridge.getCurrentMIDlet();
		p.game = p.midlet.game;
		last = p;
		return p;
	}

	/** Starts the game and goes through the sound choice, intro and splash to the main menu. */
	static Phone toMainMenu() throws Exception {
		Phone p = start(true);
		p.waitFor(p.screen(7));
		p.press(FIRE);
		p.waitMenu(GameText.mainMenuTitle);
		return p;
	}

	interface Check {
		boolean ok();
	}

	void waitFor(Check c) {
		long end = System.currentTimeMillis() + 15000;
		while (!c.ok()) {
			if (System.currentTimeMillis() > end) throw new AssertionError("the game did not get there");
			sleep(10);
		}
	}

	Check screen(final int state) {
		return new Check() {
			public boolean ok() {
				return game.screenState == state;
			}
		};
	}

	/** Waits until the menu with this title (null: a text screen) reads keys. */
	void waitMenu(final String title) {
		waitFor(new Check() {
			public boolean ok() {
				return game.screenState == 2 && game.menuCount > 0 && (title == null ? game.menuTitle == null : title.equals(game.menuTitle));
			}
		});
		sleep(100);
	}

	/** Waits for a question that reads keys. */
	void waitQuestion() {
		waitFor(new Check() {
			public boolean ok() {
				return game.screenState == 4 && game.answerState == 0;
			}
		});
	}

	/** Holds a key for a few frames, as a finger does. */
	void press(int key) {
		game.keyPressed(key);
		sleep(150);
		game.keyReleased(key);
		sleep(150);
	}

	/** Moves to the item with this label in the current menu and selects it. */
	void choose(String label) {
		for (int i = 0; i <= game.menuCount && !label.equals(game.menuLabels[game.menuSelected]); i++) {
			press(DOWN);
		}
		if (!label.equals(game.menuLabels[game.menuSelected])) throw new AssertionError("no item " + label);
		press(FIRE);
	}

	/** The labels of the current menu. */
	String labels() {
		String s = "";
		for (int i = 0; i < game.menuCount; i++) s += game.menuLabels[i] + "|";
		return s;
	}

	/** The wrapped text lines of the current screen. */
	String text() {
		String s = "";
		for (int i = 0; i < game.questions.lines.size(); i++) s += game.questions.lines.elementAt(i) + " ";
		return s.trim();
	}

	/** Answers the shown question right (with its number key) or wrong. */
	void answer(boolean right) {
		waitQuestion();
		int row = game.findSelectedAnswerIndex();
		if (!right) row = (row + 1) % 2;
		press(Canvas.KEY_NUM1 + row);
	}

	static void sleep(int ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
		}
	}
}

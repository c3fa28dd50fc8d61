/*
 * An abstract full-screen canvas that holds layout and color settings, font metrics, a 50 ms frame
 * pacer and keyboard state for its subclasses. The constructor makes the canvas current. initFont
 * reads the screenHeight that initLayout sets, so initLayout has to run first, and drawAlignedText
 * aligns text against screenWidth. keyPressed and keyReleased go through setKeyState into the
 * 20-slot keyStates array. getKeyFlags and getRawKeys fold that array into bit masks, and
 * getNewKeys and getNewRawKeys turn those masks into edge-triggered presses through the shared
 * keysOld.
 */
import com.nokia.mid.ui.FullCanvas;

import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

abstract class GameScreen extends FullCanvas   implements CommandListener
{
	TheMidlet midlet;
	Display display;
	/**
	 * selectFont overwrites this on every drawAlignedText call, so it holds the last style used
	 * rather than always the plain font.
	 */
	Font font;	
	
	int lineHeight ;
	int boldLineHeight;
	/**
	 * The number of whole text lines that fit in the screen height less 2 pixels, set by initFont.
	 */
	int maxLines ;
	int screenWidth;
	int screenHeight;

	Random random;
	/**
	 * The text flag fields use the bit layout that drawAlignedText decodes, and initLayout
	 * overwrites many of these defaults on narrow or short screens.
	 */
	int questionTextFlags=130;
	int colorQuestionText = -1;
	int answerTextFlags = 1;
	int colorAnswer = -1;
	int colorSelectedAnswer = 0;
	int itemTextFlags = -1;
	int menuTitleFontFlags=1;
	int textFlags=132;
	int menuSeparatorExtra=128;
	int colorScrollTrack=-2004318072;
	int colorScrollThumb=-2004318072;
	int colorNormal=-1;
	int colorItem=-471538202;
	int colorHighlight=-2004318072;
	int colorDisabled=-5592406;
	int colorMenuBack=-2004318072;
	int textShadowColor=0;
	int colorShadow=0;
	int infoBackgroundColor=-2004318072;
	int colorSubLabel=-1;
	/**
	 * Static, so the value initLayout sets is shared by every GameScreen instance.
	 */
	static int largeScreen=0;
	int answerTextOffsetY=0;
	int jinglePlayed=0;
	int fontSize=0;
/**
 * lastFrameTime starts at 0, so the first waitFrame call leaves after a single 1 ms sleep.
 */
long lastFrameTime,now;
	
	/**
	 * Slots 0-9 are the digit keys, 10 is star, 11 pound, 12 key code ±6, 13 key code ±7, 14 left,
	 * 15 right, 16 up, 17 down, 18 fire and 19 key code -11.
	 */
	boolean[] keyStates;

	/**
	 * getNewKeys and getNewRawKeys both write this field, so they share one notion of the previous
	 * frame.
	 */
	int keysOld;

	Command okCommand;
	
	boolean exit;
	/**
	 * Only the display is set up here, and initLayout and initFont must be called separately
	 * before layout or text drawing.
	 */
	public GameScreen(TheMidlet m)
	{
		midlet=m;
		display = Display.getDisplay(midlet);
		keyStates = new boolean[20];
		display.setCurrent(this);
	}
	void initLayout()
	{
		screenWidth = getWidth();
		screenHeight = getHeight();
		random = new Random();
		// The only assignment here is to 1, so a shorter screen keeps whatever value an earlier
		// screen left.
		if (screenHeight > 200) largeScreen = 1;
		
		// The width and height checks are independent; on a screen both narrow and short the
		// second block runs last, so questionTextFlags ends as 3.
		if (screenWidth <= 130)
		{
			questionTextFlags=1;
			colorQuestionText = -1;
			answerTextFlags = 1;
			colorAnswer = -1;
			colorSelectedAnswer = 0;
			textFlags=130;
			colorScrollThumb=0;
			colorNormal=0;
			colorItem=0;
			colorHighlight=-2004318072;
			colorDisabled=-5592406;
			colorMenuBack=-1;
			textShadowColor=-1;
		}if (screenHeight <= 101)
		{
			questionTextFlags=3;
			colorQuestionText = 0;
			answerTextFlags = 1;
			colorAnswer = -1;
			colorSelectedAnswer = 0;
			itemTextFlags = -1;
			menuTitleFontFlags=1;
			textFlags=2;
			colorScrollTrack=-2004318072;
			colorScrollThumb=-2004318072;
			colorNormal=0;
			colorItem=0;
			colorHighlight=-2004318072;
			colorDisabled=-5592406;
			colorMenuBack=-1;
			textShadowColor=-1;
		}
	}
	
	/**
	 * An interrupt is swallowed, so the call can return before the full time has passed.
	 */
	void sleep(int time)
	{
		 try{
			 Thread.sleep(time);
		 }catch(InterruptedException e){}
	}

	void initFont()
	{

		System.out.println("fontInit");
			// The medium font is used only above 300 px of height, so a 208 px screen gets the
			// small font.
			fontSize=Font.SIZE_SMALL;
			if (screenHeight > 300)
			{
				fontSize=Font.SIZE_MEDIUM;
			}
			font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, fontSize);
			System.out.print("Font sizes:"+font.getHeight());
			System.out.println("Screen:"+screenHeight+"x"+screenWidth);
			// Measured from the bold font of the same size, which selectFont picks for flag 128.
			boldLineHeight = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, fontSize).getHeight();
			lineHeight = font.getHeight();
			// For example, a 208 px screen with 13 px lines gives 206 / 13 = 15 lines.
			maxLines = (screenHeight-2) / lineHeight;
			System.out.println("MaxLines:"+maxLines);
			System.out.println("Done! fontInit");

	}

	// Waits until at least 50 ms have passed since the previous frame.
	void waitFrame()
	{
		// The loop polls in 1 ms sleeps and checks the clock each time instead of making one
		// computed sleep.
		do{
			 try{
				 Thread.sleep(1);
			 }catch(InterruptedException e){}	 
			 now=System.currentTimeMillis();	
		}while(now<lastFrameTime+50);
		// Storing the measured time, not lastFrameTime + 50, means a slow frame pushes every later
		// frame back instead of being caught up.
		lastFrameTime=now;		
	}

	/**
	 * Each digit gets its own bit, from 0x80 for 1 up to 0x10000 for 9, with 0x200 not set and key
	 * 0 not reported. Directions give 1, 8, 2 and 4, pound or codes ±7 and -11 give 32, and star,
	 * code ±6 or fire give 16.
	 */
	int getRawKeys()
	{
		int k = 0;
		if (keyStates[1]) {
			k |= 0x80;
				System.out.println("********1");
		}
		if (keyStates[2]) 
		{
				System.out.println("********2");				k |= 0x100;
		}
		if (keyStates[3]) {
				System.out.println("********3");			k |= 0x400;
		}
		if (keyStates[4]) {
				System.out.println("********4");			k |= 0x800;
		}
		if (keyStates[5]) {
				System.out.println("********5");			k |= 0x1000;
		}
		if (keyStates[6]) {
				System.out.println("********6");			k |= 0x2000;
		}
		if (keyStates[7]) {
				System.out.println("********7");			k |= 0x4000;
		}
		if (keyStates[8]) {
				System.out.println("********8");			k |= 0x8000;
		}
		if (keyStates[9]) {
				System.out.println("********9");			k |= 0x10000;
		}

		if (keyStates[16]) {
				System.out.println("********up");				k |= 1;
		}
		if (keyStates[17]) {
				System.out.println("********down");			k |= 8;
		}
		if (keyStates[14]) {
				System.out.println("********left");			k |= 2;
		}
		if (keyStates[15]) {
				System.out.println("********right");			k |= 4;
		}
		if (keyStates[11] || keyStates[13] || keyStates[19]) {
				System.out.println("********select");			k |= 32;
		}

		if (keyStates[10] || keyStates[12] || keyStates[18]) {
				System.out.println("********fire");				k |= 16;
		}
		return k;
	}
	/**
	 * The keypad folds into directions, with each corner digit setting two bits: 1 gives up|left =
	 * 3 and 9 gives right|down = 12. Digit 5 counts as 16 and digit 0 alone gives 64.
	 */
	int getKeyFlags()
	{
		int k = 0;
		if (keyStates[1] || keyStates[2] || keyStates[3] ||
			keyStates[16]) {
			k |= 1;
		}
		if (keyStates[1] || keyStates[4] || keyStates[7] ||
			keyStates[14]) {
			k |= 2;
		}
		if (keyStates[3] || keyStates[6] || keyStates[9] ||
			keyStates[15]) {
			k |= 4;
		}
		if (keyStates[7] || keyStates[8] || keyStates[9] ||
			keyStates[17]) {
			k |= 8;
		}
		if (keyStates[5] || keyStates[10] || keyStates[12] ||
			keyStates[18]) {
			k |= 16;
		}
		if (keyStates[0]) {
			k |= 64;
		}
		if (keyStates[11] || keyStates[13] || keyStates[19]) {
			k |= 32;
		}
		return k;
	}

	/**
	 * One key can set both a raw slot and a game-action slot. Codes ±7 return before the
	 * game-action lookup.
	 */
	void setKeyState(int keyCode, boolean state)
	{
		switch (keyCode)
		{
			case -11:
				keyStates[19] = state;
				break;
			case -7:
			case 7:
				keyStates[13] = state;
				return;
			case -6:
			case 6:
				keyStates[12] = state;
				break;
			case KEY_POUND:
				keyStates[11] = state;
				break;
			case KEY_STAR:
				keyStates[10] = state;
				break;
			case KEY_NUM5:
			case KEY_NUM0:
			case KEY_NUM1:
			case KEY_NUM2:
			case KEY_NUM3:
			case KEY_NUM4:
			case KEY_NUM6:
			case KEY_NUM7:
			case KEY_NUM8:
			case KEY_NUM9:
				// MIDP defines KEY_NUM0 to KEY_NUM9 as consecutive codes, so the subtraction
				// yields slots 0 to 9.
				keyStates[keyCode - KEY_NUM0] = state;
				break;
		}

		// getGameAction runs for every code not returned above, so a key the device maps to a
		// direction also sets slot 14 to 18.
		int action = getGameAction(keyCode);
		switch (action)
		{
			case UP:
				keyStates[16] = state;
				break;
			case LEFT:
				keyStates[14] = state;
				break;
			case RIGHT:
				keyStates[15] = state;
				break;
			case DOWN:
				keyStates[17] = state;
				break;
			case FIRE:
				keyStates[18] = state;
				break;
		}
	}
	/**
	 * keysOld is left alone, so the next getNewKeys call still compares against the mask from
	 * before the reset.
	 */
	void clearKeyStates()
	{
		for (int i = 0; i < keyStates.length; i++)
		{
			keyStates[i] = false;
		}
	}

	public void keyPressed(int keyCode)
	{
		setKeyState(keyCode, true);
	}

	public void keyReleased(int keyCode)
	{
		setKeyState(keyCode, false);
	}

	// Key flags, reported only when no key was held on the previous call.
	int getNewKeys()
	{
		int pressed = 0;
		int k = getKeyFlags();
		// Only a press from an all-released state counts. Adding a second key while one is held
		// returns 0. keysOld is shared with getNewRawKeys, and only its zero or non-zero state
		// is tested.
		if (keysOld == 0 && k != 0)
		{
			pressed = k;
		}
		keysOld = k;
		return pressed;
	}

	// Raw keys, reported only when no key was held on the previous call.
	int getNewRawKeys()
	{
		int pressed = 0;
		int k = getRawKeys();
		// Because this shares keysOld with getNewKeys, calling both in one frame while a key is
		// held makes the second return 0.
		if (keysOld == 0 && k != 0)
		{
			pressed = k;
		}
		keysOld = k;
		return pressed;
	}

	/**
	 * Negative values are negated, so -7 becomes 7.
	 */
	int nextPositiveRandom()
	{
		int r = random.nextInt();
		if (r < 0)
			r = -r;
		return r;
	}

	/**
	 * On an IOException the method logs and returns a 1x1 mutable image instead of null.
	 */
	static Image loadImage(String imagePath)
	{
		try { 
			Image i = Image.createImage(imagePath);
		System.out.println("Done loading image:'"+imagePath+"'");
			return  i;
		} catch (IOException e)
		{
		System.out.println("**************************Couldent load image:'"+imagePath+"'");
			return Image.createImage(1, 1);
		}
	}

	/**
	 * Bit 128 selects bold at the size initFont chose, and the result is also stored in the font
	 * field.
	 */
	Font selectFont(int alignment)
	{
		if ((alignment & 128) != 0) 		font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, fontSize);
		else font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, fontSize);
		return font;
	}

	// Flags: 128 bold, 8 centered, 16 right aligned, 2 shadow, 4 outline.
	int drawAlignedText(Graphics g, int x, int y, String text, int color, int flags, Sprite sprite, int frame)
	{
		int yOffset = 0;
		if (text == null || g == null) System.out.println("-------------------------drawString got null in str or g");
		font = selectFont(flags);
		g.setFont(font);
		// x acts as an offset from the centered position: screenWidth 128, text width 40 and x 0
		// give (128 - 40) / 2 = 44.
		if ((flags & 8) != 0)
		{
			x = (screenWidth - font.stringWidth(text)) / 2 + x;
		}
		// x acts as a margin from the right edge: 128 - 40 - 4 - 1 = 83 for x = 4.
		if ((flags & 16) != 0)
		{
			x = screenWidth - font.stringWidth(text) - x - 1;
		}
		// The mask 6 tests bits 2 and 4. Both draw the shadow at +1,+1, and bit 4 adds seven more
		// offsets so all eight neighbours are covered before the main draw.
		if ((flags & 6) != 0)
		{
			g.setColor(textShadowColor);
			if ((flags & 4) != 0)
			{
				g.drawString(text, x - 1, y - 1 - yOffset, Graphics.TOP | Graphics.LEFT);
				g.drawString(text, x, y - 1 - yOffset, Graphics.TOP | Graphics.LEFT);
				g.drawString(text, x + 1, y - 1 - yOffset, Graphics.TOP | Graphics.LEFT);
				g.drawString(text, x - 1, y - yOffset, Graphics.TOP | Graphics.LEFT);
				g.drawString(text, x + 1, y - yOffset, Graphics.TOP | Graphics.LEFT);
				g.drawString(text, x - 1, y + 1 - yOffset, Graphics.TOP | Graphics.LEFT);
				g.drawString(text, x, y + 1 - yOffset, Graphics.TOP | Graphics.LEFT);
			}
			g.drawString(text, x + 1, y + 1 - yOffset, Graphics.TOP | Graphics.LEFT);
		}
		g.setColor(color);
		g.drawString(text, x, y - yOffset, Graphics.TOP | Graphics.LEFT);
		if (sprite != null && frame != -1)
		{
			// The sprite frame is placed 3 px to the right of the text's end, top-aligned with the
			// text.
			sprite.drawFrame(g, x + font.stringWidth(text) + 3, y, frame, false, false, Graphics.TOP | Graphics.LEFT);
		}
		return 1;
	}

	/**
	 * Only okCommand sets exit, and any other command is ignored.
	 */
	public void commandAction(Command c, Displayable d)
	{
		if (c == okCommand){
			exit=true;
		}
	}
}

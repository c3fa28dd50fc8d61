/*
 * Stand-in for the phone's Nokia API (com.nokia.mid.ui.FullCanvas), which no registry serves.
 * It holds only what the game calls: a full-screen canvas, and the keypad read as the game keys
 * the way the phones the game was written for read it.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

public abstract class FullCanvas extends Canvas
{
	protected FullCanvas()
	{
		setFullScreenMode(true);
	}

	/**
	 * 2 up, 4 left, 6 right, 8 down, 5 fire; other keys as Canvas maps them.
	 */
	public int getGameAction(int keyCode)
	{
		switch (keyCode)
		{
			case KEY_NUM2: return UP;
			case KEY_NUM4: return LEFT;
			case KEY_NUM6: return RIGHT;
			case KEY_NUM8: return DOWN;
			case KEY_NUM5: return FIRE;
		}
		return super.getGameAction(keyCode);
	}
}

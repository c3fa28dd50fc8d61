/*
 * Stand-in for the phone's Nokia API (com.nokia.mid.sound.Sound), which no registry serves.
 * It plays no audio; it keeps the clip and the playing state the game asks for.
 */
package com.nokia.mid.sound;

public class Sound
{
	private static final int SOUND_PLAYING = 0;
	private static final int SOUND_STOPPED = 1;

	byte[] data;
	int state = SOUND_STOPPED;

	public Sound(byte[] data, int type)
	{
		init(data, type);
	}

	public void init(byte[] data, int type)
	{
		stop();
		this.data = data;
	}

	public void play(int loops)
	{
		state = SOUND_PLAYING;
	}

	public void stop()
	{
		state = SOUND_STOPPED;
	}

	public int getState()
	{
		return state;
	}
}

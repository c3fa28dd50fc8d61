class SoundPlayer2 
{
	boolean enabled = true;
	boolean supported = false;
	void playTrack(int track) {}
	void queueTrack(int track) {}
	void stopPlayback() {}
	
	int currentTrack;
	
	void setEnabled(boolean enable)
	{
		enabled = enable;
	}
	
	/**
	 * Falls back to a silent player when the melody player reports no support.
	 */
	static SoundPlayer2 create()
	{
		SoundPlayer2 melodyPlayer = new MelodyPlayer();
		if (melodyPlayer.supported)
		{
			return melodyPlayer;
		}
		return new SoundPlayer2();
	}
}

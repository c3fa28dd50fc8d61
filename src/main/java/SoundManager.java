/**
 * A no-op sound manager. create returns a new MelodyPlayer when its supported flag is set, and a
 * plain instance otherwise.
 */
class SoundManager 
{
	boolean enabled = true;
	boolean supported = false;
	void loadTrack(int track) {}
	void playClip(int clip) {}
	void stopPlayback() {}
	
	int clipCount;
	
	void setEnabled(boolean enable)
	{
		enabled = enable;
	}
	
	static SoundManager create()
	{
		SoundManager melodyPlayer = new MelodyPlayer();
		if (melodyPlayer.supported)
		{
			return melodyPlayer;
		}
		return new SoundManager();
	}
}

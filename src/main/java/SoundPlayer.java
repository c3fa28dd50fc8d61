import com.nokia.mid.sound.Sound;

/**
 * Plays bundled game clips through the Nokia sound API.
 */
class SoundPlayer extends SoundManager{

    byte[][] clips = new byte[8][];
    Sound player = null;
    
     SoundPlayer() {
     	supported = true;
     }
    
     /**
      * Forgets all preloaded clips by resetting the clip count.
      */
     void reset() {
         // Only the count returns to 0; the stored arrays stay until addClip overwrites them.
         clipCount = 0;
     }
    
     /**
      * Adds one preloaded sound clip to the internal playback list.
      *
      * @param clip encoded clip data
      */
     void addClip(byte[] clip) {
         // At most 8 clips are kept; further clips are ignored until reset.
         if (clipCount<8) {
             clips[clipCount] = clip;
             ++clipCount;
         }
     }
    
     /**
      * Plays one of the preloaded clips, stopping a clip that is still playing.
      *
      * @param soundId bundled sound identifier
      */
     void playClip(int soundId) {
         if (this.enabled) {
         	 if (player != null) {	
         	 	if (player.getState()== 0) {
         	 		player.stop();
         	 	}    
         	 }
         	 	  
             // soundId indexes clips directly and must lie in 0..7; an empty slot plays nothing. A
             // single Sound object is created once and reinitialised for each later clip.
             if (clips[soundId] != null) {
             	if (player == null) player = new Sound(clips[soundId], 1);
                else player.init(clips[soundId], 1);
                player.play(1);
               
             }
         }
     }
     
     /**
      * Stops the active sound player.
      */
     void stopPlayback() {
     if (player!=null) {
    		player.stop();
    		}
     }

}

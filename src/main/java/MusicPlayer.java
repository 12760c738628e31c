/*
 * Plays one of six MIDI tracks through a single MMAPI Player. playTrack stops whatever is playing,
 * then either restarts the existing player when the same track is asked for again, or has
 * createPlayer close the old player and build and prefetch a new one from the class-path resource.
 * release clears currentTrack, so the next request always builds a new player.
 */
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public class MusicPlayer {
	private boolean soundEnabled = true;
	private byte currentTrack = -1; 
	private byte currentLoops = -1;
	private String[] trackPaths = { "/music/Start.mid",
			"/music/stage0.mid", 
			"/music/stage1.mid",
			"/music/stage2.mid",
			"/music/StagClear.mid",
			"/music/GameOver.mid" };
	private Player player = null; 

	public void playTrack(int trackId, int loops) {
		if (soundEnabled) {
			// A loop count of 0 becomes -1, which setLoopCount takes as endless looping;
			// playTrack(1, 0) repeats stage0 until stopped.
			int loopCount = (loops == 0) ? -1 : loops;
			stopPlayback();
			if (currentTrack == trackId)
				startPlayback();
			else {
				createPlayer(trackPaths[trackId], loopCount);
				startPlayback();
				currentLoops = (byte) loopCount;
				currentTrack = (byte) trackId; 
			}
		} else {
			stopPlayback();
		}
	}

	private void startPlayback() {
		try {
			player.start();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public boolean stopPlayback() {
		if (player != null) {
			try {
				player.stop();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return true;
	}
	
	public boolean release() {
		if (player != null) {
			try {
				player.stop();
				player.close();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		player = null;
		currentTrack = -1;
		return true;
	}

	// create new player
	private boolean createPlayer(String midiFile, int loops) {

		release(); 
		System.gc(); 

		boolean success = false; 

		try { 
			player = Manager.createPlayer( getClass().getResourceAsStream(midiFile), "audio/midi"); 
			player.setLoopCount(loops);
			player.prefetch(); 
			success = true; 
		} catch (Exception ex) {
			ex.printStackTrace();
			success = false;
		}
		return success;
	}

	public int getCurrentTrack() {
		return currentTrack; 
	}
}

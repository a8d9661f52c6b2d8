/*
 * Wraps a lazily created singleton around a sound channel that uses slot 0. play looks up a start
 * value through the static frames and timings tables and loads it. stop halts playback, and
 * release shuts the channel down so the next play builds a new one. The playing flag gates resume,
 * resumeAll and stopPlayback, and the looping and fade calls go to the canvas vibrate methods.
 */
package unnamed;

public class SoundController {
	public static SoundController instance;

	private SoundDevice channel;
	private boolean playing;
	private boolean paused;
	/**
	 * Stored inverted: setMuted writes the negation and isMuted negates it back, so isMuted
	 * returns the last value passed in. Before any call it returns false, because the constructor
	 * sets this to true.
	 */
	private boolean muted;
	private int currentTrack;
	public static int[] timings;
	public static int[][] frames;
	private boolean stopPending = false;

	private GameEngine player = GameEngine.getInstance();

	public SoundController() {
		this.paused = false;
		this.playing = false;
		this.muted = true;
		setLooping(true);
	}

	public void destroy() {
		release();
	}

	public static SoundController getInstance() {
		if (instance == null) {
			instance = new SoundController();
		}
		return instance;
	}

	public void setMuted(boolean m) {
		muted = !m;
	}

	public boolean isMuted() {
		return !muted;
	}

	public void setTimings(int[] tm) {
		timings = new int[tm.length];
		for (int i = 0; i < tm.length; i++) {
			timings[i] = tm[i];
		}
	}

	public void setFrames(int[][] fr) {
		frames = new int[fr.length][];

		for (int i = 0; i < fr.length; i++) {
			frames[i] = new int[fr[i].length];
			for (int j = 0; j < fr[i].length; j++) {
				frames[i][j] = fr[i][j];
			}
		}
	}

	/**
	 * An existing channel has slot 0 closed first. When either table is unset or track is out of
	 * range, nothing is loaded and playing, paused and currentTrack keep their old values.
	 * Example: if frames[2] starts with 4, track 2 loads timings[4].
	 */
	public void play(int track) {
		if (channel == null) {
			channel = new SoundManager(GameEngine.canvas, 10);
		} else {
			channel.closePlayer(0);
		}
		
		if (frames != null && timings != null) {

			if (track >= 0 && track < frames.length) {
				channel.load(0, timings[frames[track][0]], -1, 0);
				ResourceLoader.resetCache();
				playing = true;
				paused = false;
				currentTrack = track;
			}
		}
	}

	public void resume() {
		if (playing) {
			channel.requestPlay(0, 0);
		}
	}
	
	public void fadeIfNeeded(int target) {
		if (stopPending) {
			fadeOut();
		} 
	}

	/**
	 * Only while playing and paused, it stops every channel index from 1 up to getType() minus
	 * one, and leaves slot 0 alone.
	 */
	public void resumeAll() {
		if (playing && paused) {
			for (int i = 0; i < channel.getType(); i++) {
				if (i != 0) {
					channel.stopCurrent(i);
				}
			} 
			paused = false;
		}
	}

	public void stopPlayback() {
		if (playing) {
			channel.stopCurrent(-1);
		}
	}

	public void stop() {
		if (channel != null) {
			stopPlayback();
			playing = false;
			currentTrack = -1;
		}
	}

	public void release() {
		if (channel != null) {
			channel.shutdown();
			channel = null;
			currentTrack = -1;
			playing = false;
		}
	}

	public void setLooping(boolean f) {

		GameEngine.canvas.setVibrateEnabled(f);
	}

	public void fadeOut() {
		fadeOutOver(500);
	}

	public void fadeOutOver(int ms) {
		if (playing) {
			GameEngine.canvas.vibrate(ms);
		}
	}
}

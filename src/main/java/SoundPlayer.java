/*
 * Wraps one Nokia Sound clip per instance, with a class-wide on/off flag and a class-wide record
 * of the clip now playing, so starting any clip stops the previous one. Turning sound on or off
 * stops playback and asks MainCanvas to show the sound state.
 */
import com.nokia.mid.sound.Sound;

import java.io.InputStream;

public final class SoundPlayer  {

    private static boolean enabled = true;
	private static Sound playingSound = null;
	private Sound sound = null;


	/**
	 * Returns the actual state of the sound.
	 *
	 * @return <b>true</b> if sound output is enabled.
	 */
	public static synchronized boolean isEnabled() {
		return SoundPlayer.enabled;
	} // isEnabled()


	public static synchronized void toggle() {
		enabled = !enabled;
		stopPlaying();
		MainCanvas.getInstance().showSoundInfo();			
	}

	/**
	 * Sets the state of the sound.
	 *
	 * @param enb <b>true</b> if this controller should output sound
	 */
	public static synchronized void setEnabled(boolean enb) {
		// XOR is true only when the state actually changes, so setting the same value does nothing
		// more.
		boolean mute = (enabled ^ enb);
		enabled = enb;
		if(mute)  {
			stopPlaying();	
			MainCanvas.getInstance().showSoundInfo();			
		}
	}


	public SoundPlayer() {
		
	}

	public SoundPlayer(String filename) {
		this(filename, Long.MIN_VALUE);
	}


	/**
	 * Load failures are swallowed and leave sound null, which makes play do nothing; loadProgress
	 * advances either way.
	 */
	private SoundPlayer(String filename, long lType) {
		try {
			loadSound(filename, Long.MIN_VALUE);
		} catch (Exception e) {
			e.toString();
			e.printStackTrace();
		}
		Midlet.loadProgress++;
		Thread.yield();
	}


	private synchronized void loadSound(String filename, long lType) {
		try {
			new StringBuffer().append("loading wav-sound: ").append(filename).toString();
			InputStream is = getClass().getResourceAsStream(filename);
			byte[] tempSound = new byte[28000];
			is.read(tempSound);
			is.close();
			sound = new Sound(tempSound, Sound.FORMAT_WAV);
			sound.play(1);
			sound.stop();
		} catch (Exception e) {
		}
	}

	public final synchronized void play() {
		// Silent when loading failed or sound is off.
		if ((sound == null) || !enabled)
			return;
		stopPlaying();
		try {
			sound.play(1);
			playingSound = sound;
		} catch (IllegalArgumentException e) {
			e.toString();
			e.printStackTrace();
		}
	}


	private static synchronized void stopPlaying() {
		try {
			if (playingSound == null)
				return;
			playingSound.stop();
			playingSound = null;
		} catch (Exception e) {
			e.toString();
			e.printStackTrace();
		}
	}
}

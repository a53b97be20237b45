package util;

import java.net.URL;

import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.FloatControl;
import javax.sound.sampled.LineEvent;

/**
 * One sound clip. Without a sound device, or with an unreadable file, it plays nothing and
 * throws nothing.
 */
public class Sound {
	private Clip clip;
	private boolean playing, muted;

	public Sound(URL url) {
		try {
			clip = AudioSystem.getClip();
			clip.open(AudioSystem.getAudioInputStream(url));
			clip.addLineListener(e -> {
				if (e.getType() == LineEvent.Type.STOP) {
					synchronized (this) {
						playing = false;
						notifyAll();
					}
					clip.close();
				}
			});
		} catch (Exception | LinkageError e) {
			clip = null;
		}
	}

	/**
	 * 0 is silent, 100 the clip's own level; the gain follows the volume in decibels.
	 */
	public void setVolume(int volume) {
		muted = volume <= 0;
		if (clip == null || !clip.isControlSupported(FloatControl.Type.MASTER_GAIN)) {
			return;
		}
		FloatControl gain = (FloatControl) clip.getControl(FloatControl.Type.MASTER_GAIN);
		float db = volume <= 0 ? gain.getMinimum() : (float) (20 * Math.log10(volume / 100.0));
		gain.setValue(Math.max(gain.getMinimum(), Math.min(gain.getMaximum(), db)));
	}

	public void play() {
		if (clip == null || muted) {
			return;
		}
		synchronized (this) {
			playing = true;
		}
		clip.setFramePosition(0);
		clip.start();
	}

	public void stop() {
		if (clip != null) {
			clip.stop();
		}
	}

	/**
	 * Returns when the clip has ended, at once when it is not playing.
	 */
	public synchronized void join() {
		while (playing) {
			try {
				wait(100);
			} catch (InterruptedException e) {
				return;
			}
		}
	}
}

/*
 * Plays raw sound resources chosen by word, one clip at a time, and blocks the caller until the
 * clip has nearly ended. The static context, resources and audio manager are shared by every
 * instance, so setResources and setContext must run before Play or getResourceID is used. Each
 * Play creates a new MediaPlayer, starts it and then sleeps for the clip length, and onCompletion
 * releases that player. GetVolume and SetVolume convert the music stream volume to and from a
 * 0–255 scale.
 */
package de.alsanor.framework.rungps.frameworks.speaker;

import android.content.Context;
import android.content.res.Resources;
import android.media.AudioManager;
import android.media.MediaPlayer;

import de.alsanor.framework.rungps.frameworks.application.ThisApplication;

public class SoundEngine implements MediaPlayer.OnCompletionListener {
	static Context context = null;
	static Resources resources = null;
	static AudioManager audioManager = null; 
	
	/**
	 * Turns a word into a raw resource name: it is lowercased, dashes become underscores, and a
	 * leading digit gets a "res_" prefix, because resource names must be valid Java identifiers.
	 * For example "100-A" becomes "res_100_a". An empty name throws at charAt(0).
	 */
	int getResourceID(String name) {
		name = name.toLowerCase().replace('-', '_');
		char firstChar = name.charAt(0);
		if(Character.isDigit(firstChar)) name = "res_" + name;
		return resources.getIdentifier(name, "raw", ThisApplication.packageName);
	}
	
	public static void setResources(Resources resources) {
		SoundEngine.resources = resources;
	}
	
	public static void setContext(Context context) {
		SoundEngine.context = context;
		audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
	}

	
	/**
	 * Synchronized, so concurrent callers wait their turn and their clips play one after another.
	 */
	public synchronized void Play(String word) { 
		int soundResourceID = getResourceID(word);
		// getIdentifier yields 0 for unknown names, so words without a clip are skipped silently.
		if(soundResourceID <= 0) return; // not found
		
		int volume = audioManager.
			    getStreamVolume(AudioManager.STREAM_MUSIC);

		long duration;
		try {
			MediaPlayer mp = MediaPlayer.create(context, soundResourceID);
			// MediaPlayer.create returns null when the player cannot be built, and then nothing is
			// played.
			if(mp == null) return;
			mp.setVolume(volume, volume);
			// The completion callback releases the player, so each Play owns its player only until
			// the clip ends.
			mp.setOnCompletionListener(this);
			mp.start();
			// The sleep ends 100 ms before the clip does, so the next word can start just as this
			// one finishes.
			duration = mp.getDuration() - 100;
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		// wait until the sound has nearly finished
		try {
			Thread.sleep(duration);
		} catch (InterruptedException e) {}

	} // Play()
	
	

	public int GetVolume() {
		// Without an audio manager the volume is reported as the maximum.
		if(audioManager == null) return 255;
		int max = audioManager.
			    getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		
		int volume = audioManager.
			    getStreamVolume(AudioManager.STREAM_MUSIC);
		
		// For example, index 7 of a maximum of 15 gives 7*255/15 = 119.
		return volume * 255 / max;
	}
	public void SetVolume(int volume255) {
		if(audioManager == null) return; 
		// For example, 128 becomes 128/255*15 = 7.53, which rounds to index 8. FLAG_PLAY_SOUND
		// sounds a feedback tone on the change.
		float volume = volume255;
		volume /= 255;
		int max = audioManager.
			    getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		volume *= max;
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, Math.round(volume), AudioManager.FLAG_PLAY_SOUND);
	}
	
	@Override
	public void onCompletion(MediaPlayer mediaPlayer) {
        mediaPlayer.release();
    }


} // class SoundEngine

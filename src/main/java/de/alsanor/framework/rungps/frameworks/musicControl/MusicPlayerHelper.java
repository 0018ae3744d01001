package de.alsanor.framework.rungps.frameworks.musicControl;

import android.content.Context;
import android.media.AudioManager;
import android.os.SystemClock;
import android.view.KeyEvent;

// Remote control of the music player app through media keys, and the song last announced
// by the player's broadcasts.

public class MusicPlayerHelper {

	private static Context ctx;
	private static String artist = null;
	private static String songTitle = null;

	public static void setContext(Context paraCtx) {
		ctx = paraCtx;
	}

	public static void setArtist(String a) {
		artist = a;
	}

	public static String getArtist() {
		return artist;
	}

	public static void setSongTitle(String t) {
		songTitle = t;
	}

	public static String getSongTitle() {
		return songTitle;
	}

	/**
	 * "artist - title", or only what is known; "" when nothing is known.
	 */
	public static String getSongTitleWithArtist() {
		String a = artist == null ? "" : artist.trim();
		String t = songTitle == null ? "" : songTitle.trim();
		if (a.length() == 0) return t;
		if (t.length() == 0) return a;
		return a + " - " + t;
	}

	public void Play() {
		sendMediaKey(KeyEvent.KEYCODE_MEDIA_PLAY);
	}

	/**
	 * Pauses, so that Play goes on where the song stopped (the button shows a pause image).
	 */
	public void Stop() {
		sendMediaKey(KeyEvent.KEYCODE_MEDIA_PAUSE);
	}

	public void Next() {
		sendMediaKey(KeyEvent.KEYCODE_MEDIA_NEXT);
	}

	public void Previous() {
		sendMediaKey(KeyEvent.KEYCODE_MEDIA_PREVIOUS);
	}

	/**
	 * A key press (down and up) goes to the app that holds the media session.
	 */
	private static void sendMediaKey(int keyCode) {
		Context context = ctx;
		if (context == null)
			return;
		AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		if (am == null)
			return;
		long now = SystemClock.uptimeMillis();
		am.dispatchMediaKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, keyCode, 0));
		am.dispatchMediaKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_UP, keyCode, 0));
	}
}

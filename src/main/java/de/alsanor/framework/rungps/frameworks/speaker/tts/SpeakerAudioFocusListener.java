/*
 * Requests and releases transient audio focus on the music stream for the speaker, but only when
 * TalkingInformationEngine reports that music should be muted. audioFocusRequested records whether
 * focus is held, so a repeated request or abandon does nothing extra. Focus changes reported by
 * the system are ignored.
 */
package de.alsanor.framework.rungps.frameworks.speaker.tts;

import android.media.AudioManager;
import android.util.Log;

import de.alsanor.framework.rungps.coreuv.components.talking.TalkingInformationEngine;
import de.alsanor.framework.rungps.frameworks.application.ThisApplication;

public class SpeakerAudioFocusListener implements AudioManager.OnAudioFocusChangeListener {

	AudioManager audioManager = null;
	boolean audioFocusRequested = false;
	
	public SpeakerAudioFocusListener(AudioManager audioManager) {
		this.audioManager = audioManager;
	}

	protected boolean requestAudioFocus() {
		// When muting is off, this reports success without asking for focus, so other audio keeps
		// playing.
		if(!TalkingInformationEngine.getInstance().getMuteMusic()) return true;
		
		// With no audio manager, or with focus already held, this also reports success.
		if(audioManager != null && !audioFocusRequested) {
		int result = audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC,
				 AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
		  // A denial is logged and false is returned, which makes Speaker.run try again.
		  if (result != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
			  Log.d(ThisApplication.appName, "Cannot get audio focus");
		  } else audioFocusRequested = true;
		  return audioFocusRequested;
		} else return true;
	}
	
	protected void abandonAudioFocus() {
		// Abandons focus only when this listener holds it.
		if(audioManager != null && audioFocusRequested) {
			 audioManager.abandonAudioFocus(this);
			 audioFocusRequested = false;
		}
	}
	

	@Override
	public void onAudioFocusChange(int focus) {
		// do nothing
	}

	
} // SpeakerAudioFocusListener

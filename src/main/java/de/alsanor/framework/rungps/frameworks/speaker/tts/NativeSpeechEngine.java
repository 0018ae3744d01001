/*
 * Wraps Android TextToSpeech as a lazily created singleton. Both setContext and
 * setTTSDataInstalled(true) must come before getInstance can create an engine. Speaking is ignored
 * until onInit reports success, which also registers the "[ding]" and "[message]" earcons.
 * speakSync blocks the caller for about 500 ms per character, and onUtteranceCompleted interrupts
 * that thread once the last numbered utterance is done. The language and the thread being woken
 * are static state, and shutdown resets the language and drops the instance.
 */
package de.alsanor.framework.rungps.frameworks.speaker.tts;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.media.AudioManager;
import android.speech.tts.TextToSpeech;
import android.util.Log;

import de.alsanor.framework.rungps.frameworks.application.ThisApplication;

import java.util.HashMap;
import java.util.Locale;

public class NativeSpeechEngine implements TextToSpeech.OnInitListener, TextToSpeech.OnUtteranceCompletedListener { 
	boolean isInited = false;
	TextToSpeech tts = null;
	static NativeSpeechEngine instance = null;
	
	static Context context = null;
	static AudioManager audioManager = null;
	static SpeakerAudioFocusListener audioFocusListener = null;
	
	/**
	 * Applied to the TTS lazily by changeLanguageIfRequired before each utterance.
	 */
	static String language = "EN";
	/**
	 * Holds the language last applied. An empty value forces the next utterance to set it again.
	 */
	static String lastLanguage = "";
	int dingResourceID = 0, messageResourceID = 0;
	
	/**
	 * Counts utterances still pending; it is updated only by onUtteranceCompleted.
	 */
	int queueLength = 0;
	
	/**
	 * Kept on a 0–255 scale and passed to TTS as 0.0–1.0, only in speakSync.
	 */
	int volume = 255;
	
	/**
	 * Static counter used as the utterance id; it is incremented for each synchronous utterance.
	 */
	static int syncSpeechCount = 0;
	
	/**
	 * The thread last blocked in speakSync, which onUtteranceCompleted wakes early.
	 */
	static Thread thisThread = null;
	
	static boolean ttsDataIsInstalled = false;
	
	/**
	 * Creates the instance on the first call and retries building the TTS on every call until one
	 * exists. An instance returned before the context is set or the data is installed ignores
	 * speak.
	 */
	public static synchronized NativeSpeechEngine getInstance() {
		if(instance == null) instance = new NativeSpeechEngine();
		if(instance.tts == null && context != null
				&& ttsDataIsInstalled) {
			try {
				instance.tts = new TextToSpeech(context, instance);
			} catch (Exception e) {
				Log.e(ThisApplication.appName, "TTS not present", e);
			}
		}
		return instance;
	}
	
	private NativeSpeechEngine() {
		
	}
	
	protected static void setLanguage(String language) {
		NativeSpeechEngine.language = language;
	}
	
	static Locale language2Locale() {
		return new Locale(language);
	}
	
	public static void setContext(Context context) {
		NativeSpeechEngine.context = context;
		audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		audioFocusListener = new SpeakerAudioFocusListener(audioManager);
	}
	
	void changeLanguageIfRequired() {
		if(!language.equals(lastLanguage)) {
			// On failure this only logs, and lastLanguage is still updated, so the same language
			// is not retried for every sentence.
			int ret = tts.setLanguage(language2Locale());
			if(ret == TextToSpeech.LANG_MISSING_DATA ||
					ret == TextToSpeech.LANG_NOT_SUPPORTED) {
				Log.e(ThisApplication.appName, "Language " + language + " is not available.");
			}
			lastLanguage = language;
		}
	}
	
	/**
	 * With clearQueue the text is added to the TTS queue and the call returns at once; otherwise
	 * the caller blocks in speakSync.
	 */
	public void speak(String text, boolean clearQueue) {
		if(tts == null) return;
		if(!isInited) return;
		
		if(clearQueue) {
			speakAsync(text);
			
		} else {
			speakSync(text);
		}
	} // speak
	
	private synchronized void speakAsync(String text) {
		if(!isInited) return;
		changeLanguageIfRequired();
		HashMap<String,String> myHashAlarm = new HashMap<>();
		myHashAlarm.put(TextToSpeech.Engine.KEY_PARAM_STREAM,
				String.valueOf(AudioManager.STREAM_MUSIC));
		int ret = tts.speak(text, TextToSpeech.QUEUE_ADD,  
				myHashAlarm);
		if(ret == TextToSpeech.ERROR) {
			Log.d(ThisApplication.appName, "TTS cannot speak");
		}	
	} // speakAsync
	
	protected synchronized void speakSync(String text) {
		if(!isInited) return;
		changeLanguageIfRequired();
		HashMap<String,String> myHashAlarm = new HashMap<>();
		myHashAlarm.put(TextToSpeech.Engine.KEY_PARAM_STREAM,
				String.valueOf(AudioManager.STREAM_MUSIC));
		myHashAlarm.put(TextToSpeech.Engine.KEY_PARAM_VOLUME,
				String.valueOf(volume / 255.0f));
		
		// a leading "[name]" is played as an earcon
		if(text.charAt(0) == '[') {
			int u = text.indexOf(']');
			if(u > 0) {
				// The earcon name keeps its brackets so it matches the names registered in onInit.
				// "[ding] Go" plays the ding and then speaks "Go", and a text holding only an
				// earcon returns without waiting.
				String earcon = text.substring(0, u+1);
				tts.playEarcon(earcon, TextToSpeech.QUEUE_ADD,
						myHashAlarm);
				
				text = text.substring(u+1).trim();
				if(text.length() == 0) return;
			}
		}
		
		// Recorded so the completion callback knows which thread to wake.
		thisThread = Thread.currentThread();
		
		myHashAlarm.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, String.valueOf(++syncSpeechCount));
		int ret = tts.speak(text, TextToSpeech.QUEUE_ADD,  
				myHashAlarm);
		if(ret == TextToSpeech.ERROR) {
			Log.d(ThisApplication.appName, "TTS cannot speak");
			return;
		}	
		
		// estimated speaking time; interrupted when the utterance is completed
		try {
			// For example, a 20-character text waits up to 10 s. The interrupt ends the wait
			// early, and catching it clears the interrupt status.
			Thread.sleep(text.length() * 500L);
		} catch (InterruptedException e) {
		}
	} // speakSync
	
	public int getQueueLength() {
		return queueLength;
	}
	
	/**
	 * The static language is reset to EN and lastLanguage is emptied. Dropping the instance makes
	 * the next getInstance build a new engine and TTS.
	 */
	public void shutdown() {
		if(tts != null) {
			try {
				tts.stop();
				tts.shutdown();
			} catch(Exception exc) {}
		}
		
		lastLanguage = "";
		language = "EN";
		instance = null; // inits at next speaker command
		
	} // shutdown
	
	int getResourceID(String name, Resources resources) {
		// Returns -1 for null input; getIdentifier gives 0 for an unknown name.
		if(name == null || resources == null) return -1;
		int resID = resources.getIdentifier(name,
  				  "raw", ThisApplication.packageName);
  		return resID;
	}
	
	void initEarconResourceIDs() {
		Resources resources = context.getResources();
		dingResourceID = getResourceID("ding", resources);
		messageResourceID = getResourceID("message", resources);
	}
	
	@Override
	public void onInit(int status) {
		// isInited is set before the earcons are registered, so speaking can start even if their
		// registration fails.
		if (status == TextToSpeech.SUCCESS) {
			isInited = true;
		} else {
			Log.e(ThisApplication.appName, "Could not initialize TextToSpeech.");
			return;
		}
		
		initEarconResourceIDs();
		
		tts.setOnUtteranceCompletedListener(this);
		// A non-zero result from addEarcon is anything other than TextToSpeech.SUCCESS.
		if(tts.addEarcon("[ding]", ThisApplication.packageName, dingResourceID) != 0) {
			Log.d(ThisApplication.appName, "Cannot map speech");
		}
		if(tts.addEarcon("[message]", ThisApplication.packageName, messageResourceID) != 0) {
			Log.d(ThisApplication.appName, "Cannot map speech");
		}
		
	} // onInit

	@Override
	public void onUtteranceCompleted(String utteranceId) {
		try {
			int id = Integer.parseInt(utteranceId);
			// For example, with ids 1 to 5 issued, completing 3 leaves queueLength 2; completing 5
			// gives 0 and wakes the waiting thread.
			queueLength = syncSpeechCount - id;
			if(queueLength == 0 && thisThread != null) {
				thisThread.interrupt();
			}
		} catch(NumberFormatException exc) {
			// Ids that are not numbers are logged and otherwise ignored.
			Log.e(ThisApplication.appName, "Unknown utterance id" + utteranceId, exc);
		}
	}
	
	public int GetVolume() {
		return volume;
	}
	
	public void SetVolume(int volume255) {
		volume = volume255;
	}

	public static void setTTSDataInstalled(boolean ttsDataIsInstalled) {
		NativeSpeechEngine.ttsDataIsInstalled = ttsDataIsInstalled;
	}

	public static boolean getTTSDataInstalled() {
		return ttsDataIsInstalled;
	}

	/**
	 * Opens the system activity for installing voice data. It needs setContext to have run.
	 */
	public static void showInstallTTSDataDialog() {
		Intent intent = new Intent(); 
		intent.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA); 
		context.startActivity(intent);
	}

	protected boolean requestAudioFocus() {
		// Without a listener, which is the case before setContext, focus counts as granted.
		if(audioFocusListener != null)
			return audioFocusListener.requestAudioFocus();
		else return true;
	}
	
	protected void abandonAudioFocus() {
		if(audioFocusListener != null)
			audioFocusListener.abandonAudioFocus();
	}
	
	
} // NativeSpeechEngine

/*
 * Queues sentences and speaks them one at a time on a background "speaker" thread through
 * NativeSpeechEngine.speakSync. Speak adds text and, unless addToQueue is set, blocks until the
 * queue is empty. Start launches the thread, which holds audio focus while sentences are pending
 * and abandons it once the queue runs dry. Speak drops all text while no language is set, so
 * setLanguage must come first; setLanguage also reloads the VoiceTrans texts. The other Speak
 * helpers build sentences from VoiceTrans.t texts plus stopwatch or clock values.
 */
package de.alsanor.framework.rungps.frameworks.speaker.tts;

import android.util.Log;

import de.alsanor.framework.rungps.coreuv.components.translation.VoiceTrans;
import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;
import de.alsanor.framework.rungps.frameworks.application.ThisApplication;

import java.util.Calendar;
import java.util.Vector;

public class Speaker implements Runnable {

	Thread speakerThread;
	/**
	 * Poll interval in ms for Wait.
	 */
	final int LOCK_WAIT_TIME = 2000;
	/**
	 * Idle poll interval in ms for run when the queue is empty.
	 */
	final int THREAD_WAIT_TIME = 250;

	static Speaker instance = null;
	
	boolean shutdownRequested = false;
	/**
	 * Guarded by synchronizing on itself; element 0 is the next sentence spoken.
	 */
	Vector<String> sentenceQueue = new Vector<String>();
	String language = null;
	boolean isSpeaking = false;
	
	
	public Speaker() {
	}
	
	public static synchronized Speaker GetInstance()  {
		if(instance == null) instance = new Speaker();
		return instance;
	}

	public void setLanguage(String languageISO2) {
		// Acts only on a change, so repeated calls do not reload the translations.
		if(!languageISO2.equals(language)) {
			language = languageISO2;
			NativeSpeechEngine.setLanguage(languageISO2);
			VoiceTrans.load(RunGPSBase.numberOfTranslatedTexts);
		}
	}
	
	public String getLanguage() { return language; }
		
	
	public void Speak(String text, boolean addToQueue, boolean clearQueue) {
		
		if(language == null) return;
		
		
		synchronized (sentenceQueue) {
			
			// Beyond 15 entries the newest queued sentence is dropped before the new one goes in.
			// At 16 entries the last is removed and the new text added, so the queue stays at 16.
			if(sentenceQueue.size() > 15) { // too many sentences queued
				
				sentenceQueue.remove(sentenceQueue.size()-1);
			}
			
			
			// With clearQueue the text goes to the head and is spoken next; nothing already queued
			// is removed.
			if(clearQueue)
				sentenceQueue.insertElementAt(text, 0);
			else
				sentenceQueue.add(text);
		}
		// Wait polls every 2 s, so a blocking Speak can return up to 2 s after the queue has
		// emptied.
		if (!addToQueue) Wait();
	} // Speak
	
	public void Start() {
		// A reload starts no second "speaker" thread: two would take sentences out of order.
		if(speakerThread != null && speakerThread.isAlive()) return;
		speakerThread = new Thread(this); 
		speakerThread.setName("speaker");
		speakerThread.start();
	}
	
	/**
	 * The flag and the interrupt end the run loop. Clearing instance makes GetInstance create a
	 * fresh Speaker.
	 */
	public void Shutdown() {
		shutdownRequested = true;
		if(speakerThread != null) speakerThread.interrupt();
		instance = null;
		
	}
	
	public void SetVolume(int volume) {
		NativeSpeechEngine.getInstance().SetVolume(volume);
	}
	
	public int GetVolume() {
		return NativeSpeechEngine.getInstance().GetVolume();
	}

	void Wait() {
		// Yields first so the speaker thread can take the new sentence. The loop stops early when
		// the application shuts down.
		Thread.yield();
		while (HasSomethingToSay()) {
			if (ThisApplication.shutdownRequested)
				break;
			try {
				Thread.sleep(LOCK_WAIT_TIME);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	} // Wait

	public void run() {
		NativeSpeechEngine speechEngine = NativeSpeechEngine.getInstance();
		boolean audioFocusRequested = false;
		while (!ThisApplication.shutdownRequested && !shutdownRequested) {
			if (HasSomethingToSay()) {
				isSpeaking = true;
				// Focus is requested once per burst of sentences. If it is denied, the outer loop
				// retries at once without sleeping.
				if(!audioFocusRequested) {
					if(!speechEngine.requestAudioFocus()) {
						continue;
					}
					audioFocusRequested = true;
				}
				
				// Drains the queue until GetNextSentence returns null.
				while (!ThisApplication.shutdownRequested && !shutdownRequested) {
					try {
						String sentence = GetNextSentence();
						
						
						if (sentence == null)
							break; // last sentence spoken
						
						speechEngine.speakSync(sentence);
						
					}
					catch(Exception exc) {					
						Log.e(ThisApplication.appName, "speaker", exc);
						// An exception ends this burst; the remaining sentences stay queued for
						// the next outer pass.
						break;
					}
				}
				isSpeaking = false;
			} else { // no sentences
				// Focus is released only after an outer pass finds the queue empty.
				if(audioFocusRequested) {
					speechEngine.abandonAudioFocus();
					audioFocusRequested = false;
				}
				try {
					Thread.sleep(THREAD_WAIT_TIME);
				} catch (InterruptedException e) {
				}
			}
		} // while !shutdownRequested
		
		if(audioFocusRequested) {
			speechEngine.abandonAudioFocus();
		}
		
		Log.d(ThisApplication.appName, "Speaker is shutting down");
		
		// Reset so a later Start on the same object can run again.
		shutdownRequested = false;
	} // run
	
	public boolean HasSomethingToSay() {
		synchronized (sentenceQueue) {
			return sentenceQueue.size() > 0;
		}
	}
	
	String GetNextSentence() {
		String sentence = null;
		// Returns null when the queue is empty.
		if (sentenceQueue.size() > 0) {
			synchronized (sentenceQueue) {
				sentence = sentenceQueue.elementAt(0);
				sentenceQueue.remove(0);
			}
		}
		return sentence;
	}
	
	public void SpeakAveragePace(long averagePaceInMillis, boolean addToQueue) {
		SpeakStopWatch(VoiceTrans.t(777), "", averagePaceInMillis, addToQueue);
	}
	
	public void SpeakAverageSpeed(String averageSpeed, boolean addToQueue) {
		Speak(VoiceTrans.t(776) + " " + averageSpeed, addToQueue, false);
	}
	
	public void SpeakEstimatedDuration(long durationInMillis,
			boolean addToQueue) {
		SpeakStopWatch(VoiceTrans.t(481), "", durationInMillis, addToQueue);
	}
	
	public void SpeakLapTime(int lapNo, long timeNeedInMillis,
			boolean addToQueue) {
		SpeakStopWatch(VoiceTrans.t(61) + " " + lapNo
				+ ", " + VoiceTrans.t(371), "", timeNeedInMillis, addToQueue);
	}

	public void SpeakRemainingTime(long remainingTimeInMillis,
			boolean addToQueue) {
		SpeakStopWatch(VoiceTrans.t(479), "", remainingTimeInMillis, addToQueue);
	}
	
	public void SpeakStopWatch(String beforeText, String afterText, long ticks, boolean addToQueue) {
		Speak(beforeText + " " +  StopWatchTicks2Text(ticks) + " " + afterText, addToQueue, false);    	
	}
	
	public void SpeakEstimatedArrivalTime(Calendar endTime,
			boolean addToQueue) {
		SpeakTimeOfDay(VoiceTrans.t(480), endTime, addToQueue);
	}

    public void SpeakTimeOfDay(boolean cancelCurrentSpeech) {
    	SpeakTimeOfDay(VoiceTrans.t(327), Calendar.getInstance(), cancelCurrentSpeech);
    } // SpeakTimeOfDay
    
	/**
	 * Hour 1 uses the "1_" token. DE reads 14:05 as "14 Uhr 5"; other languages give "14:5",
	 * because minutes are not zero-padded.
	 */
	public void SpeakTimeOfDay(String prefix, Calendar t, boolean cancelCurrentSpeech) {
		String ten;
		
		if("DE".equals(language)) {
			ten = "1_";
			if(t.get(Calendar.HOUR_OF_DAY) != 1)
				ten = "" + t.get(Calendar.HOUR_OF_DAY);
			
			Speak(prefix + " " + ten + " Uhr " + t.get(Calendar.MINUTE), cancelCurrentSpeech, false);
		} else {
			ten = "1_";
			if(t.get(Calendar.HOUR_OF_DAY) != 1)
				ten = "" + t.get(Calendar.HOUR_OF_DAY);
			
			Speak(prefix + " " + ten + ":" + t.get(Calendar.MINUTE), cancelCurrentSpeech, false);
		} 
    } // SpeakTimeOfDay

    public void SpeakTrainingTime(long trainingTimeInMillis,
			boolean addToQueue) {
		SpeakStopWatch(VoiceTrans.t(248), "", trainingTimeInMillis, addToQueue);
	}
    
    /**
     * Follows the same breakdown, with translated unit texts. For example, 3725000 ms gives
     * t(768), then "2 " t(771), then "5 " t(773). The singular forms are t(768), t(770) and
     * t(772), which carry no separate number.
     */
    public String StopWatchTicks2Text(long ticks) {
		String out = "";
    	int n = (int) (ticks / 1000);
    	int sec = n;
    	int hours = sec / 3600;
    	sec -= hours * 3600;
    	int min = sec / 60;
    	sec -= min * 60;
    	if (hours == 1)
    		out += VoiceTrans.t(768) + " ";
    	if (hours > 1)
    		out += "" + hours + " " + VoiceTrans.t(769) + " ";
    	if (min == 1)
    		out += VoiceTrans.t(770) + " ";
    	if (min > 1)
    		out += "" + min + " " + VoiceTrans.t(771) + " ";
    	if (sec == 1)
    		out += VoiceTrans.t(772) + " ";
    	else
    		out += "" + sec + " " + VoiceTrans.t(773) + " ";
    	return out;
    }
    
} // class Speaker

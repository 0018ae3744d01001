/*
 * Turns text into sequences of sound-bite files and plays them, either directly on the caller's
 * thread or through a queue drained by a background thread. GetInstance(dir, lang) picks a
 * language subclass, which composes phrases and reads numbers. Speak either enqueues words or
 * plays them at once, and run, once started with Start, consumes the queue. Both paths hold the
 * soundEngine lock while playing, so the two never interleave bites. Play names each bite with a
 * "_" plus language suffix.
 */
package de.alsanor.framework.rungps.frameworks.speaker;

import android.util.Log;

import de.alsanor.framework.rungps.frameworks.application.ThisApplication;
import de.alsanor.framework.rungps.frameworks.vibration.MyVibrator;

import java.io.File;
import java.util.Calendar;
import java.util.Vector;

public abstract class SoundBitesSpeaker implements Runnable 
{
	/**
	 * Poll interval in ms for Wait.
	 */
	final int LOCK_WAIT_TIME = 2000;
	/**
	 * Poll interval in ms for the background loop in run.
	 */
	final int THREAD_WAIT_TIME = 250;
	/**
	 * Marker inserted before each queued sentence, so priority sentences can be placed at a
	 * sentence boundary.
	 */
	final String SENTENCE_KEY = "<sentence>";
	
	String soundFilesFilePath;
	SoundEngine soundEngine = new SoundEngine();
	Thread speakerThread;
	volatile boolean shutdownRequested = false;
	/**
	 * Queue of words shared between callers of Speak and the speaker thread; changes are made
	 * while holding its lock.
	 */
	Vector<String> wordsToSay = new Vector<String>();
	
	abstract public String GetLanguage();
	abstract public void SpeakEstimatedArrivalTime(
		Calendar estimatedArrivalTime, boolean clearSpeakingQueue);
	abstract public void SpeakEstimatedDuration(
		long estimatedDurationInTicks, boolean clearSpeakingQueue);
	abstract public void SpeakLapTime(int lapNumber,
			long lapTimeInTicks, boolean clearSpeakingQueue);
	abstract public void SpeakRemainingTime(
		long remainingTimeInTicks, boolean clearSpeakingQueue);
	abstract public void SpeakTrainingTime(
		long trainingTimeInTicks, boolean clearSpeakingQueue);
	abstract public void SpeakRemainingDistance(
		String distanceLeft, boolean clearSpeakingQueue);
	abstract public void SpeakAveragePace(
		long averagePaceInTicks, boolean clearSpeakingQueue);
	abstract public void SpeakAverageSpeed(
		String averageSpeed, boolean clearSpeakingQueue);
	abstract public void SpeakTimeOfDay(boolean clearSpeakingQueue);
	abstract public void SpeakTimeOfDay(String introductionText, Calendar c,
			boolean clearSpeakingQueue);
	abstract public void SpeakStopWatch(String introductionText, String postfixText,
			long trainingTimeInTicks, boolean clearSpeakingQueue);
	abstract public void SpeakNumber(String numberText);
	abstract public String StopWatchTicks2Text(long stopWatchValue);

	static SoundBitesSpeaker instance = null;
	static public SoundBitesSpeaker GetInstance()
	{
		return instance;
	}

	static String suffix = ".wav";
	static public void SetSuffix(String newSuffix)
	{
		suffix = newSuffix;
	}
	
	/**
	 * Shuts down the previous instance's thread, then creates a new one. Codes other than DE, FR
	 * and ES fall back to English. Bites are expected under webDirectory/voice/lang, and queued
	 * speech is only played after Start is called.
	 */
	static synchronized public SoundBitesSpeaker GetInstance(String webDirectory, String lang)
	{
		if (instance != null)
		{
			instance.Shutdown();
		}

		String folder = webDirectory + File.separatorChar + "voice" + File.separatorChar + lang;

		if ("DE".equals(lang)) instance = new GermanSpeaker();
		else if ("FR".equals(lang)) instance = new FrenchSpeaker();
		else if ("ES".equals(lang)) instance = new SpanishSpeaker();
		else instance = new EnglishSpeaker();
		
		instance.setSoundFilesFilePath(folder);
		return instance;
	}

	public void setSoundFilesFilePath(String soundFilesFilePath) 
	{
		this.soundFilesFilePath = soundFilesFilePath;
	}

	/**
	 * The interruptCurrentSpeech flag means "queue for the speaker thread": non-priority sentences
	 * go to the end, each behind a SENTENCE_KEY marker.
	 */
	public void Speak(String text, boolean interruptCurrentSpeech, boolean priority) 
	{
		String[] words = text.split(" ");
		
		if (interruptCurrentSpeech)
		{
			synchronized (wordsToSay)
			{
				if (priority)
				{
					// A priority sentence goes after the rest of the sentence now playing: for [w1
					// w2 <s> a b] and words x y, index is 2 and the queue becomes [w1 w2 <s> x y
					// <s> a b].
					int index = 0;
					while(true)
					{
						if (index >= wordsToSay.size()) break;
						if (wordsToSay.elementAt(index).equals(SENTENCE_KEY)) break;
						++index;
					}
					
					// Inserting in reverse at the same index keeps the words in their original
					// order.
					for (int idx = words.length - 1;idx >= 0;--idx) wordsToSay.add(index, words[idx]);
					wordsToSay.add(index, SENTENCE_KEY);
				}
				else
				{
					wordsToSay.add(SENTENCE_KEY);
					for (String word : words) wordsToSay.add(word);
				}
			}
			return;
		}

		// A direct non-priority call blocks until the queue is empty; it then plays under the
		// soundEngine lock, so it cannot overlap the speaker thread.
		if (!priority) Wait();

		synchronized (soundEngine)
		{
			for (String word : words) SpeakWord(word);
		}
	}
	
	public void Start()
	{
		speakerThread = new Thread(this);
		speakerThread.setName("speaker");
		speakerThread.start();
	}
	
	public void Shutdown()
	{
		shutdownRequested = true;
		if (speakerThread != null) speakerThread.interrupt();
	}
	
	public void SetVolume(int volume)
	{
		soundEngine.SetVolume(volume);
	}

	public int GetVolume()
	{
		return soundEngine.GetVolume();
	}

	void Wait()
	{
		while (HasSomethingToSay())
		{
			try 
			{
				// Checks the queue every LOCK_WAIT_TIME ms; an interrupt is only printed and the
				// wait continues.
				Thread.sleep(LOCK_WAIT_TIME);
			} 
			catch (InterruptedException e) 
			{
				e.printStackTrace();
			}
		}
	}

	void SpeakWord(String word)
	{
		// Without a sound folder nothing is played; empty tokens from doubled spaces are skipped.
		if (soundFilesFilePath == null) return;
		if (word.length() == 0) return;
		if (word.equals("pause"))
		{
			try 
			{
				Thread.sleep(400);
			} 
			catch (InterruptedException e) 
			{
				e.printStackTrace();
			}
			return;
		}
		else if (word.equals("vib"))
		{
			MyVibrator.Vibrate200MSNonBlocking();
			return;
		}
		
		// Only tokens that parse as a double are read as numbers ("12,5" becomes 12.5), so bite
		// names such as "1_" or a lone "-" fail the parse and are played as words.
		if (Character.isDigit(word.charAt(0)) || word.charAt(0) == '-') 
		{
			try
			{
				word = word.replace(',', '.');
				Double.parseDouble(word);
				SpeakNumber(word);
				return;
			}
			catch(Exception e)
			{
				// not a number, play it as a word
			}
		}
		
		Play(word);
		
	}
	
	/**
	 * Loops until either shutdown flag is set: every THREAD_WAIT_TIME ms it checks the queue and,
	 * if words are waiting, holds the soundEngine lock and plays until the queue is empty. An
	 * exception logs and ends the current drain.
	 */
	public void run()
	{
		while(true)
		{
			if (ThisApplication.shutdownRequested) break;
			if (shutdownRequested) break;

			if (HasSomethingToSay())
			{
				synchronized (soundEngine)
				{
					while(true)
					{
						if (ThisApplication.shutdownRequested) break;
						if (shutdownRequested) break;
						
						try
						{
							String nextWord = GetNextWord();
							if (nextWord != null) SpeakWord(nextWord);
							else break;
						}
						catch (Exception ex)
						{
							Log.e(ThisApplication.appName, "speaker", ex);
							break;
						}
					}
				}
			}

			try 
			{
				Thread.sleep(THREAD_WAIT_TIME);
			} 
			catch (InterruptedException e) 
			{
				e.printStackTrace();
			}
		}
	}

	boolean HasSomethingToSay()
	{
		synchronized (wordsToSay)
		{
			return (wordsToSay.size() > 0);
		}
	}
	
	/**
	 * Removes and returns the first word, skipping sentence markers recursively; returns null when
	 * nothing is left.
	 */
	String GetNextWord()
	{
		if (wordsToSay.size() > 0)
		{			
			synchronized (wordsToSay)
			{
                String word = wordsToSay.elementAt(0);
                wordsToSay.remove(0);
                if (word.equals(SENTENCE_KEY)) 
                {
                	return GetNextWord();
                }
				return word;
			}
		}
		return null;
	}
	
	protected void Play(String name)
	{
		// The language code is appended to each bite name, so "100" in German plays "100_DE".
		soundEngine.Play(name + "_" + GetLanguage());
	}

	protected void SpeakDigits(String numberText) 
	{
		// Each character is its own bite, so "025" plays "0" "2" "5".
		for (int i = 0; i < numberText.length(); i++) 
		{
			Play(numberText.charAt(i) + "");
		}
	}



}

/*
 * Builds Spanish announcements as space-separated sound-bite tokens such as "pause", "minus" and
 * "1_", and hands them to the inherited Speak. It reads numbers aloud by playing one clip per
 * token through Play. Stopwatch values are split into hours, minutes and seconds. A time of day is
 * read either as the hour plus minutes or as the next hour minus minutes. SpeakNumber handles the
 * sign, thousands, hundreds, tens-and-units and a fraction read digit by digit.
 */
package de.alsanor.framework.rungps.frameworks.speaker;

import java.util.Calendar;

class SpanishSpeaker extends SoundBitesSpeaker {
	
	@Override
	public String GetLanguage() { return "ES"; }
	
	public void SpeakEstimatedArrivalTime(Calendar endTime,
			boolean addToQueue) {
		SpeakTimeOfDay("arrival_time estimated", endTime, addToQueue);
	}
	
	public void SpeakEstimatedDuration(long durationInMillis,
			boolean addToQueue) {
		SpeakStopWatch("duration estimated", "", durationInMillis, addToQueue);
	}
	
	public void SpeakRemainingTime(long remainingTimeInMillis,
			boolean addToQueue) {
		SpeakStopWatch("time remaining", "", remainingTimeInMillis, addToQueue);
	}
	
	public void SpeakTrainingTime(long trainingTimeInMillis,
			boolean addToQueue) {
		SpeakStopWatch("time of training", "", trainingTimeInMillis, addToQueue);
	}

	public void SpeakLapTime(int lapNo, long timeNeedInMillis,
			boolean addToQueue) {
		SpeakStopWatch("lap " + lapNo + " pause time of lap "
				, "", timeNeedInMillis, addToQueue);
	}

	public void SpeakRemainingDistance(String remainingDistance,
			boolean addToQueue) {
		// The distance string goes into the sentence verbatim, so it must already be made of
		// playable tokens.
		Speak("distance remaining " + remainingDistance + " pause", addToQueue, false);
	}
	
	public void SpeakAveragePace(long averagePaceInMillis, boolean addToQueue) {
		SpeakStopWatch("average pace ", "", averagePaceInMillis, addToQueue);
	}
	
	public void SpeakAverageSpeed(String averageSpeed, boolean addToQueue) {
		Speak("average speed " + averageSpeed + " pause", addToQueue, false);
	}
	
    @Override
	public void SpeakTimeOfDay(boolean cancelCurrentSpeech) {
    	
		Calendar t = Calendar.getInstance();
		
		SpeakTimeOfDay("hour", t, cancelCurrentSpeech); 
    } // SpeakTimeOfDay

    /**
     * After half past, the time is told as the next hour "minus" the minutes left to it, so 14:45 gives
     * "hour 15 minus 15 pause".
     */
    public void SpeakTimeOfDay(String prefix, Calendar t, boolean cancelCurrentSpeech) {
    	
		int hour = t.get(Calendar.HOUR_OF_DAY);
		int ten = hour;
		int minutes = t.get(Calendar.MINUTE);
		// Up to half past, the hour and minutes are read directly: 14:30 gives "hour 14 30 pause".
		if (minutes <= 30) {
			Speak(prefix + " " + ten + " " + minutes + " pause", cancelCurrentSpeech, false);
		} else {
			// The hour wraps at midnight: 23:40 gives "hour 0 minus 20 pause".
			if(++hour == 24) hour = 0;
			Speak(prefix + " " + (hour) + " minus " + (60-minutes) + " pause", cancelCurrentSpeech, false);
		} 
    } // SpeakTimeOfDay
    
    public void SpeakStopWatch(String beforeText, String afterText, long ticks, boolean addToQueue) {
    	Speak(beforeText + " " +  StopWatchTicks2Text(ticks) + " " + afterText + " pause", addToQueue, false);    	
    }
    	
    /**
     * For example, 3725000 ms gives n=3725, hours=1, then 125 s remain, min=2 and sec=5, so the
     * result is "1_ hour 2 minutes 5 seconds ". The "1_" tokens select singular clips. Seconds are
     * always spoken, so 60000 gives "1_ minute 0 seconds ".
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
    		out += "1_ hour ";
    	if (hours > 1)
    		out += "" + hours + " hours ";
    	if (min == 1)
    		out += "1_ minute ";
    	if (min > 1)
    		out += "" + min + " minutes ";
    	if (sec == 1)
    		out += "1_ second ";
    	else
    		out += "" + sec + " seconds ";
    	return out;
    }
    
    public void SpeakNumber(String number) {
    	// A comma is treated like a dot, so both decimal separators work. An empty string throws
    	// at charAt(0).
    	number = number.replace(',', '.');
    	String fraction = null;
    	
    	char firstChar = number.charAt(0);
    	if(firstChar == '-') {
    		Play("minus");
    		number = number.substring(1);
    	}
    	
    	int idx = number.indexOf('.');
    	// A separator at position 0 is not split off; only a dot after at least one digit starts a
    	// fraction.
    	if(idx > 0) {
    		fraction = number.substring(idx+1);
    		number = number.substring(0, idx);
    	}
    	
    	int l = number.length();
    	int originalLength = l;
    	if(l > 6) { // too long: read digit by digit
    		SpeakDigits(number);
    	} else {
	    	// For four to six digits, the leading part is spoken recursively and then "1000", and
	    	// a lone "1" is left out. 1500 gives "1000" then "500", and the trailing "00" says
	    	// nothing.
	    	if(l > 3) {
	    		int ml = l - 3;
	    		String high = number.substring(0, ml);
	    		if(!high.equals("1")) SpeakNumber(high);
	    		Play("1000");
	    		number = number.substring(ml);
	    		l = number.length();
	    	}
	    	if(l == 3) {
	    		if(number.charAt(0) != '0') {
	    			// A three-digit part equal to "100" uses the "100_" clip, while 145 plays
	    			// "100" followed by "40", "and", "5".
	    			if(number.endsWith("100")) Play("100_");
	    			else Play(number.charAt(0) + "00");
	    		}
	    		// The hundreds digit is dropped even when it is '0', so "045" after the thousands
	    		// leaves "45".
	    		number = number.substring(1);
	    		l--;
	    	}
	    	if(l <= 2) {
	    		int i = Integer.parseInt(number);
	    		// Multiples of ten and values below 30 each have their own clip. Others are split,
	    		// so 45 plays "40", "and", "5". Zero is spoken only when the integer part had
	    		// fewer than three digits: 0 says "0", but 200 says just "200".
	    		if(i % 10 == 0 || i<30) {
					if(i != 0 || originalLength < 3) Play(""+i);
	    		} else { // tens "and" units
	    			Play(number.charAt(0) + "0");
					Play("and");
					Play("" + number.charAt(1));
	    		}
	    	}
    	}
    	
    	// The fraction is read digit by digit after "point": "3,14" plays "3", "point", then the
    	// digits "14".
    	if(fraction != null) {
    		Play("point");
    		SpeakDigits(fraction);
    	}
    	    	
    } // SpeakNumber

} // SpanishSpeaker

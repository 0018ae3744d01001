/*
 * Builds German spoken phrases as space-separated strings of sound-bite names and numbers, and
 * hands them to Speak. Numeric tokens are later read by SpeakNumber, which speaks units before
 * tens joined by "and", and uses a "1_" bite for a leading or units one. Singular durations use
 * distinct "1__" bites.
 */
package de.alsanor.framework.rungps.frameworks.speaker;

import java.util.Calendar;

class GermanSpeaker extends SoundBitesSpeaker 
{

    @Override
	public String GetLanguage()
	{
		return "DE";
	}

    @Override
	public void SpeakEstimatedArrivalTime(Calendar estimatedArrivalTime, boolean clearSpeakingQueue) 
	{
        // The German phrase keeps the English bite names, but the time of day uses its own format
        // below.
        SpeakTimeOfDay("estimated arrival_time", estimatedArrivalTime, clearSpeakingQueue);
	}

    @Override
	public void SpeakEstimatedDuration(long durationInTicks, boolean clearSpeakingQueue) 
	{
        SpeakStopWatch("estimated duration", "", durationInTicks, clearSpeakingQueue);
	}

    @Override
	public void SpeakRemainingTime(long remainingTimeInTicks, boolean clearSpeakingQueue) 
	{
        SpeakStopWatch("remaining time", "", remainingTimeInTicks, clearSpeakingQueue);
	}

    @Override
	public void SpeakLapTime(int lapNumber, long lapTimeInTicks,
			boolean clearSpeakingQueue) {
        SpeakStopWatch("lap " + lapNumber + " pause time lap ", "",
                lapTimeInTicks, clearSpeakingQueue);
    }

    @Override
	public void SpeakTrainingTime(long trainingTimeInTicks, boolean clearSpeakingQueue) 
	{
        SpeakStopWatch("training time", "", trainingTimeInTicks, clearSpeakingQueue);
	}

    @Override
	public void SpeakRemainingDistance(String distanceLeft, boolean clearSpeakingQueue) 
	{
        Speak("remaining distance " + distanceLeft + " pause", clearSpeakingQueue, false);
	}

    @Override
	public void SpeakAveragePace(long averagePaceInTicks, boolean clearSpeakingQueue) 
	{
        SpeakStopWatch("average_ pace", "", averagePaceInTicks, clearSpeakingQueue);
	}

    @Override
	public void SpeakAverageSpeed(String averageSpeed, boolean clearSpeakingQueue) 
	{
        Speak("average speed " + averageSpeed + " pause", clearSpeakingQueue, false);
	}

    @Override
	public void SpeakTimeOfDay(boolean clearSpeakingQueue) 
	{
        SpeakTimeOfDay("time", Calendar.getInstance(), clearSpeakingQueue);
	}

    @Override
	public void SpeakTimeOfDay(String introductionText, Calendar c, boolean clearSpeakingQueue) 
	{
        // Hour 1 becomes the "1_" bite and any other hour stays a number, followed by "clock" and
        // the minute: 1:30 gives "time 1_ clock 30 pause".
        Speak(introductionText
                + " "
                + (c.get(Calendar.HOUR_OF_DAY) == 1 ? "1_" : ""
                        + c.get(Calendar.HOUR_OF_DAY)) + " clock " +
                c.get(Calendar.MINUTE) + " pause", clearSpeakingQueue, false);
	}

    @Override
	public void SpeakStopWatch(String introductionText, String postfixText, long stopWatchValue,
                               boolean clearSpeakingQueue)
	{
        Speak(introductionText + " " + StopWatchTicks2Text(stopWatchValue) + " " +
                postfixText + " pause", clearSpeakingQueue, false);
    }

    @Override
	public String StopWatchTicks2Text(long stopWatchValue)
	{
        int v = (int) (stopWatchValue / 1000);
        int hours = v / 3600;
        v -= hours * 3600;
        int minutes = v / 60;
        v -= minutes * 60;
        int seconds = v;

        String hourText;
        // "1__" is a distinct bite, used only for a single hour, minute or second.
        if (hours == 1) hourText = "1__ hour ";
        else hourText = "";
        if (hours > 1) hourText += hours + " hours ";

        String minuteText;
        if (minutes == 1) minuteText = "1__ minute ";
        else minuteText = "";
        if (minutes > 1) minuteText += minutes + " minutes ";

        String secondText;
        if (seconds == 1) secondText = "1__ second ";
        else secondText = "" + seconds + " seconds ";

        return hourText + minuteText + secondText;
	}

    @Override
        public void SpeakNumber(String numberText) 
        {
          numberText = numberText.replace(',', '.');

          if (numberText.charAt(0) == '-') 
          {
                Play("minus");
                numberText = numberText.substring(1);
          }

          int p = numberText.indexOf('.');

          String decimalsText;
          if (p > 0) 
          {
                decimalsText = numberText.substring(p + 1);
                numberText = numberText.substring(0, p);
          } 
          else 
          {
                decimalsText = null;
          }

          int l = numberText.length();
          final int originalLength = l;

          if (l > 6) 
          {
                SpeakDigits(numberText);
          } 
          else 
          {
              if (l > 3) 
              {
                    String s = numberText.substring(0, l - 3);
                    // A thousands group of exactly "1" plays the "1_" bite instead of recursing:
                    // 1200 gives "1_" "1000" "2" "100".
                    if (s.equals("1")) Play("1_");
                    else SpeakNumber(numberText.substring(0, l - 3));
                    
                    Play("1000");
                    numberText = numberText.substring(l - 3);
                    l = 3;
              }

              if (l == 3) 
              {
                    if (numberText.charAt(0) != '0') 
                    {
                        String s = "" + numberText.charAt(0);
                        // A hundreds digit of 1 also uses the "1_" bite, so 150 gives "1_" "100"
                        // "50".
                        if (s.equals("1")) s = "1_";

                        Play(s);
                        Play("100");
                    }
                    numberText = numberText.substring(1);
                    l -= 1;
              }

              if (l <= 2) 
              {
                int number2 = Integer.parseInt(numberText);

                // Values below 20 and multiples of ten have their own bite; a lone 1 plays "1",
                // not "1_".
                if ((number2 % 10 == 0) || (number2 < 20)) 
                {
                    // a trailing zero is only spoken for numbers shorter than three digits
                    if ((number2 != 0) || (originalLength < 3)) 
                    {
                            Play(number2 + "");
                    }
                } 
                else 
                {
                    // Units come before tens: 21 plays "1_" "and" "20", and 45 plays "5" "and"
                    // "40".
                    String s = "" + numberText.charAt(1);
                    if (s.equals("1")) s = "1_";

                    Play(s);
                    Play("and");
                    Play(numberText.charAt(0) + "0");
                }

              }

          }

          if (decimalsText != null) 
          {
                Play("point");
                SpeakDigits(decimalsText);
          }

    }


}

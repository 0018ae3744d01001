/*
 * Builds French spoken phrases as space-separated strings of sound-bite names and numbers, with
 * nouns before their modifiers, and hands them to Speak. Numeric tokens are later read by
 * SpeakNumber, which follows French counting: a leading one is dropped before thousand and
 * hundred, 70-79 and 90-99 are built from 60 or 80 plus 10-19, and "and" is inserted before a
 * units 1. Singular durations use distinct "1_" bites.
 */
package de.alsanor.framework.rungps.frameworks.speaker;

import java.util.Calendar;

class FrenchSpeaker extends SoundBitesSpeaker 
{

    @Override
	public String GetLanguage()
	{
		return "FR";
	}

    @Override
	public void SpeakEstimatedArrivalTime(Calendar estimatedArrivalTime, boolean clearSpeakingQueue) 
	{
        // Word order is noun then modifier ("arrival_time estimated"), unlike the English phrase
        // order.
        SpeakTimeOfDay("arrival_time estimated", estimatedArrivalTime, clearSpeakingQueue);
	}

    @Override
	public void SpeakEstimatedDuration(long durationInTicks, boolean clearSpeakingQueue) 
	{
        SpeakStopWatch("duration estimated", "", durationInTicks, clearSpeakingQueue);
	}

    @Override
	public void SpeakRemainingTime(long remainingTimeInTicks, boolean clearSpeakingQueue) 
	{
        SpeakStopWatch("time remaining", "", remainingTimeInTicks, clearSpeakingQueue);
	}

    @Override
	public void SpeakTrainingTime(long trainingTimeInTicks, boolean clearSpeakingQueue) 
	{
        SpeakStopWatch("training_time", "", trainingTimeInTicks, clearSpeakingQueue);
	}

    @Override
	public void SpeakLapTime(int lapNumber, long lapTimeInTicks,
			boolean clearSpeakingQueue) {
        SpeakStopWatch("lap " + lapNumber + " pause time of lap ", "",
                lapTimeInTicks, clearSpeakingQueue);
    }

    @Override
	public void SpeakRemainingDistance(String distanceLeft, boolean clearSpeakingQueue) 
	{
        Speak("distance remaining " + distanceLeft + " pause", clearSpeakingQueue, false);
	}

    @Override
	public void SpeakAveragePace(long averagePaceInTicks, boolean clearSpeakingQueue) 
	{
        SpeakStopWatch("pace average", "", averagePaceInTicks, clearSpeakingQueue);
	}

    @Override
	public void SpeakAverageSpeed(String averageSpeed, boolean clearSpeakingQueue) 
	{
        Speak("speed average " + averageSpeed + " pause", clearSpeakingQueue, false);
	}

    @Override
	public void SpeakTimeOfDay(boolean clearSpeakingQueue) 
	{
        SpeakTimeOfDay("hour", Calendar.getInstance(), clearSpeakingQueue);
	}

    @Override
	public void SpeakTimeOfDay(String introductionText, Calendar c, boolean clearSpeakingQueue) 
	{
        // A "hours" bite separates hour and minute: 14:05 gives "arrival_time estimated 14 hours 5
        // pause".
        Speak(introductionText + " " + c.get(Calendar.HOUR_OF_DAY) + " hours " +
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
        // "1_" is a separate bite from the plain digit "1", used only for a single unit.
        if (hours == 1) hourText = "1_ hour ";
        else hourText = "";
        if (hours > 1) hourText += hours + " hours ";

        String minuteText;
        if (minutes == 1) minuteText = "1_ minute ";
        else minuteText = "";
        if (minutes > 1) minuteText += minutes + " minutes ";

        String secondText;
        if (seconds == 1) secondText = "1_ second ";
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
                    // A thousands group of exactly "1" is not spoken: 1500 plays "1000", then "5"
                    // "100", and the trailing "00" stays silent because the original length is 4.
                    if (!numberText.substring(0, l - 3).equals("1")) SpeakNumber(numberText.substring(0, l - 3));
                    Play("1000");
                    numberText = numberText.substring(l - 3);
                    l = 3;
              }

              if (l == 3) 
              {
                    if (numberText.charAt(0) != '0') 
                    {
                        // A hundreds digit of 1 is not spoken, so 123 plays "100" "20" "3".
                        if (numberText.charAt(0) != '1') Play(numberText.charAt(0) + "");
                        Play("100");
                    }
                    numberText = numberText.substring(1);
                    l -= 1;
              }

              if (l <= 2) 
              {
                int number2 = Integer.parseInt(numberText);

                // Multiples of ten and numbers below 20 have their own bite; other values are tens
                // plus units, with 71 to 79 and 91 to 99 spoken as 60 or 80 plus 11 to 19.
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
                    char t = numberText.charAt(0);
                    char c = numberText.charAt(1);
                    // A units digit of 1 gets "and" between tens and units except after 80, e.g. 21
                    // gives "20" "and" "1"; 47 gives "40" "7".
                    if (t == '7' || t == '9')
                    {
                        // 77 plays "60" "17" and 95 plays "80" "15"; only the 70s get "and" before
                        // a units 1, so 71 is "60" "and" "11" while 91 is "80" "11".
                        Play(t == '7' ? "60" : "80");
                        if (c == '1' && t == '7') Play("and");
                        Play((number2 % 10 + 10) + "");
                    }
                    else
                    {
                        Play(t + "0");
                        if (c == '1' && t != '8') Play("and");
                        Play(c + "");
                    }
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

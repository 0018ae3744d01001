/*
 * Fills the summary display: the title shows the lap stopwatch ticks and the body lists total
 * distance, current and average speed, current and average pace, and current heart rate. Both
 * paces come from the same speed-to-pace conversion.
 */
package de.alsanor.rungps_uv_pro_full.coreuv.gui.wearable;

import de.alsanor.framework.rungps.coreuv.utils.DistanceFormat;
import de.alsanor.framework.rungps.coreuv.utils.FormatUtils;

public class TimeNotificationText extends NotificationText
{
	public TimeNotificationText()
	{
		name = "SUM";
	}

	@Override
	public void makeTexts()
	{
		// The ticks of the lap stopwatch are formatted as a stopwatch time for the title.
		long time = trainingProfile.getLapStopWatch().Ticks();

		title.append(FormatUtils.FormatTimeStopWatch(time)).append(' ');

		bigText.append("DST ").append(FormatUtils.FormatDistance(trainingProfile.trainingDistance / 1000.0)).append(' ').append(distanceUnit).append('\n');

		String txt = "SPD " + FormatUtils.FormatSpeed(currentTrainingEntry.speed) + " " + speedUnit;
		bigText.append(txt).append('\n');

		txt = "ØSPD " + FormatUtils.FormatSpeed(trainingProfile.avgSpeedTotal) + " " + speedUnit;
		bigText.append(txt).append('\n');

		double paceD = 0;
 		// The pace is 60 divided by speed, e.g. 10 gives 6 minutes and then 360000 after
 		// multiplying by 60000; a speed of zero keeps it at 0.
 		if(currentTrainingEntry.speed != 0) paceD = 60 / (double)currentTrainingEntry.speed; // Time per kilometer in minutes
        if(FormatUtils.distanceFormat == DistanceFormat.METERS)
            paceD *= 60000d;
        else
            paceD = paceD * 60000d / 0.621371d;
 		txt = "PAC " + FormatUtils.FormatTimeStopWatch((long) paceD);
		bigText.append(txt).append('\n');

		// Reset before computing the average pace, so a zero average speed yields 0 rather than
		// keeping the current pace.
		paceD = 0;
 		if(trainingProfile.avgSpeedTotal != 0) paceD = 60 / (double)trainingProfile.avgSpeedTotal; // Time per kilometer in minutes
        if(FormatUtils.distanceFormat == DistanceFormat.METERS)
            paceD *= 60000d;
        else
            paceD = paceD * 60000d / 0.621371d;
 		txt = "ØPAC " + FormatUtils.FormatTimeStopWatch((long) paceD);
 		bigText.append(txt).append('\n');

		txt = "HR " + currentTrainingEntry.heartRate + " bpm";
		bigText.append(txt);

		smallText = new StringBuilder(bigText.toString());
	}

}

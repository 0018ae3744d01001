/*
 * Fills the lap display: the title carries a lap number and the body shows the current lap's
 * stopwatch time, distance, average speed, average pace and average heart rate.
 */
package de.alsanor.rungps_uv_pro_full.coreuv.gui.wearable;

import de.alsanor.framework.rungps.coreuv.data.training.Lap;
import de.alsanor.framework.rungps.coreuv.utils.DistanceFormat;
import de.alsanor.framework.rungps.coreuv.utils.FormatUtils;

public class LapNotificationText extends NotificationText
{
	public LapNotificationText()
	{
		name = "LAP";
	}

	@Override
	public void makeTexts()
	{
		// One more than the size of the laps list, so with two entries the title reads "LAP 3".
		title.append(trainingProfile.getLaps().size() + 1);

		Lap lap = trainingProfile.getCurrentLap();
		long lapTime = lap.lapTime;

		bigText.append(FormatUtils.FormatTimeStopWatch(lapTime)).append('\n');

		bigText.append("DST ").append(FormatUtils.FormatDistance(lap.lapDistance / 1000.0)).append(' ').append(distanceUnit).append('\n');

		double speed = lap.getAvgSpeedTotal();
		String txt = "ØSPD " + FormatUtils.FormatSpeed(speed) + " " + speedUnit;
 		bigText.append(txt).append('\n');

		double paceD = 0;
 		// A speed of 0 leaves the pace at 0 rather than dividing by zero; a speed of 12 gives 5
 		// minutes.
 		if(speed != 0) paceD = 60 / speed; // Time per kilometer in minutes
        // The minutes are multiplied by 60000 for the stopwatch formatter, e.g. 5 becomes 300000;
        // for any other distance format the result is also divided by 0.621371.
        if(FormatUtils.distanceFormat == DistanceFormat.METERS)
            paceD *= 60000d;
        else
            paceD = paceD * 60000d / 0.621371d;
 		txt = "ØPAC " + FormatUtils.FormatTimeStopWatch((long) paceD);
		bigText.append(txt).append('\n');

		txt = "ØHR " + (int)Math.round(lap.avgHeartRate) + " bpm";
		bigText.append(txt);

		smallText = new StringBuilder(bigText.toString());
	}
}

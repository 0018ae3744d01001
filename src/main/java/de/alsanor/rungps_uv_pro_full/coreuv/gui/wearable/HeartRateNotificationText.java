/*
 * Fills the heart-rate display: the title shows the current entry's heart rate, and the body lists
 * the zone name, average heart rate, share of maximum heart rate, cadence, average cadence and
 * calories.
 */
package de.alsanor.rungps_uv_pro_full.coreuv.gui.wearable;

import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;

public class HeartRateNotificationText extends NotificationText
{
	public HeartRateNotificationText() {
		name = "HR";
	}

	@Override
	public void makeTexts()
	{
		title.append(currentTrainingEntry.heartRate + " bpm");

		bigText.append(trainingProfile.getHeartRateZones().getHeartRateZoneName()).append('\n');
		bigText.append("ØHR ").append((int)Math.round(trainingProfile.avgHeartRate) + " bpm").append('\n');

		// The percentage uses the live value from the heart rate provider, not the training entry;
		// e.g. 150 with a maximum of 190 gives 15000 / 190 = 78 by integer division.
		int hr = RunGPSBase.getInstance().GetHeartRateProvider().GetCurrentHeartRate();
		int maxHr = trainingProfile.getHeartRateZones().getMaxHeartRate();
		int hrPercent = 0;
		// A zero maximum leaves the percentage at 0 instead of dividing by zero.
		if(maxHr != 0) hrPercent = hr * 100 / maxHr;
		bigText.append("%HRMax ").append(hrPercent).append('%').append('\n');
		// Integer division by 10, e.g. 1754 becomes 175.
		bigText.append("CAD ").append(currentTrainingEntry.cadence / 10).append('\n');
		bigText.append("ØCAD ").append((int)Math.round(trainingProfile.avgCadence)).append('\n');
		// Calories are divided by 1000 and rounded, e.g. 452600 shows as 453 kcal.
		bigText.append((int)Math.round(trainingProfile.getTrainingCalories()/1000.0)).append(" kcal");

		smallText = new StringBuilder(bigText.toString());
	}

}

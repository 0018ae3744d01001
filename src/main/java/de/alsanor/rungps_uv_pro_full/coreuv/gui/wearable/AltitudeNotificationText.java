/*
 * Fills the altitude display: the title shows the current altitude, and the body lists total
 * ascent and descent from the elevation computer, each followed by the altitude unit.
 */
package de.alsanor.rungps_uv_pro_full.coreuv.gui.wearable;

import de.alsanor.framework.rungps.coreuv.utils.FormatUtils;

public class AltitudeNotificationText extends NotificationText
{
	public AltitudeNotificationText()
	{
		name = "ALT";
	}

	@Override
	public void makeTexts()
	{
		// Appended after the name and space that prepare already put in the title, giving name,
		// formatted altitude, unit and a trailing space.
		title.append(FormatUtils.FormatAltitude(trainingProfile.getCurrentTrainingEntry().position.altitude)).append(' ').append(altitudeUnit).append(' ');

		bigText.append("ASCNT ")
				.append(FormatUtils.FormatAltitude(trainingProfile.getElevationComputer().elevationUp)).append(' ').append(altitudeUnit).append('\n');
		bigText.append("DSCNT ")
				.append(FormatUtils.FormatAltitude(trainingProfile.getElevationComputer().elevationDown)).append(' ').append(altitudeUnit).append('\n');
		// The small text is a copy of the big text, so both show ascent and descent.
		smallText = new StringBuilder(bigText.toString());

	}

}

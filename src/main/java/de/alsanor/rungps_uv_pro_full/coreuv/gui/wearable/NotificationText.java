/*
 * Base for the displays shown in the wearable notification. prepare must run first: it loads the
 * training profile and current entry, records whether the lap stopwatch is running and not paused,
 * and resets the three text buffers. A subclass's makeTexts then appends to those buffers, and
 * callers read the results through the getters.
 */
package de.alsanor.rungps_uv_pro_full.coreuv.gui.wearable;

import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;
import de.alsanor.framework.rungps.coreuv.data.training.TrainingEntry;
import de.alsanor.framework.rungps.coreuv.data.training.TrainingProfile;
import de.alsanor.framework.rungps.coreuv.utils.FormatUtils;

public abstract class NotificationText
{
	protected StringBuilder title = new StringBuilder();
	protected StringBuilder smallText = new StringBuilder();
	protected StringBuilder bigText = new StringBuilder();
	/**
	 * The units are read once, when the instance is created.
	 */
	String distanceUnit = FormatUtils.DistanceUnit();
	String altitudeUnit = FormatUtils.AltitudeUnit();
	String speedUnit = FormatUtils.SpeedUnit();
	TrainingProfile trainingProfile;
	TrainingEntry currentTrainingEntry;
	int index = 0;
	String name;
	boolean isRunning;

	public String getTitle() { return title.toString(); }
	public String getSmallText() { return smallText.toString(); }
	public String getBigText() { return bigText.toString(); }

	public void setIndex(int index) { this.index = index; }
	/**
	 * Combines the one-based position set by setIndex with the name, e.g. "3/NAV".
	 */
	public String getNameWithNumber(int number) { return index + "/" + name; }

	public abstract void makeTexts();

	public boolean prepare()
	{
		trainingProfile = RunGPSBase.getInstance().getTrainingProfile();
		// A false return means makeTexts must not be called, since the profile or entry it reads
		// is missing.
		if(trainingProfile == null) return false;
		currentTrainingEntry = trainingProfile.getCurrentTrainingEntry();
		if(currentTrainingEntry == null) return false;
		isRunning = trainingProfile.getLapStopWatch().IsRunning() && !trainingProfile.getLapStopWatch().IsPaused();

		// Every title starts with the display name and a space, and subclasses append to it.
		title = new StringBuilder().append(name).append(' ');
		bigText = new StringBuilder();
		smallText = new StringBuilder();

		return true;
	}

}

/*
 * Records one lap of a training as a snapshot of the training profile's lap counters, taken when
 * the lap is closed at a given timestamp. The constructor reads the lap stopwatch, distance,
 * altitude, elevation, heart-rate and cadence figures from the profile. It numbers the lap and
 * sets its start from the profile's last stored lap. The map position comes from the current
 * training entry through the inherited base class.
 */
package de.alsanor.framework.rungps.coreuv.data.training;

import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;
import de.alsanor.framework.rungps.coreuv.data.sports.Calories;
import de.alsanor.framework.rungps.coreuv.data.user.UserProfile;
import de.alsanor.framework.rungps.frameworks.gps.Position;

public class Lap extends MapIndexDrawableObject
{
	public long index = 1;
	public long stopTimestamp;
	public long startTimestamp;
	public long lapTime;
	public long activeTime;
	public long lapStartTime;
	public double lapDistance = 0.0;
	public double totalDistance = 0.0;
	public double maxSpeed = 0.0;
	public double minAltitude = Double.POSITIVE_INFINITY;
	public double maxAltitude = Double.NEGATIVE_INFINITY;
	public double elevationUp = 0.0;
	public double elevationDown = 0.0;
	public double avgHeartRate = 0.0;
	public int maxHeartRate = 0;
	public int minHeartRate = 0;
	public double avgCadence = 0.0;
	public int minCadence = 0;
	public int maxCadence = 0;

	public Lap()
	{
		super();
	}

	public Lap(TrainingProfile p, long timestamp, Position position)
	{
		super();
		stopTimestamp = timestamp;
		lapTime = p.getLapStopWatch().LapTicks(timestamp);
		activeTime = p.lapActiveTime;
		maxSpeed = p.maxLapSpeed;
		// This lap follows the previous one. With a last lap of index 2 and total distance 3000 m,
		// and a training distance of 4200 m, this lap gets index 3 and lapDistance 1200.
		if (p.getLaps().size() > 0)
		{
			Lap l = p.getLaps().elementAt(p.getLaps().size() - 1);
			index = l.index + 1;
			startTimestamp = l.stopTimestamp;
			lapDistance = p.trainingDistance - l.totalDistance;
			totalDistance = p.trainingDistance;
		} else
		{
			startTimestamp = p.getLapStopWatch().getStartTime();
			lapDistance = p.trainingDistance;
			totalDistance = p.trainingDistance;
		}
		// Subtracting the lap's own ticks from the total stopwatch ticks at the timestamp gives
		// the tick at which this lap began.
		lapStartTime = index != 0 ? p.getLapStopWatch().Ticks(timestamp)
				- lapTime : 0;
		heading = p.safeHeading;
		SetPosition(p.getCurrentTrainingEntry().position,
				p.GetCurrentCoord2(position), position);
		minAltitude = p.lapMinAltitude;
		maxAltitude = p.lapMaxAltitude;
		elevationDown = p.getLapElevationComputer().elevationDown;
		elevationUp = p.getLapElevationComputer().elevationUp;
		avgHeartRate = p.lapAvgHeartRate;
		maxHeartRate = p.lapMaxHeartRate;
		minHeartRate = p.lapMinHeartRate;
		avgCadence = p.lapAvgCadence;
		maxCadence = p.lapMaxCadence;
		minCadence = p.lapMinCadence;
	}

	public double getAvgSpeedActive()
	{
		if (activeTime == 0) return 0;
		// If distance is in metres and time in milliseconds, the factor 3600 yields km/h: 1200 m
		// over 360000 ms is 1200/360000*3600 = 12. The zero guard returns 0 instead of Infinity or
		// NaN.
		return (lapDistance / (double) activeTime) * 3600.0;
	}

	public double getAvgSpeedTotal()
	{
		if (lapTime == 0) return 0;
		return (lapDistance / (double) lapTime) * 3600.0;
	}

	public double getCalories(String sportName)
	{
		UserProfile up = RunGPSBase.getInstance().getUserProfile();
		Calories c = new de.alsanor.framework.rungps.coreuv.data.sports.Calories();
		// The lap time is passed as whole seconds, truncated, so 90500 ms becomes 90.
		return c.GetCalories(sportName, lapDistance, (int) (lapTime / 1000),
				elevationUp, up.weight, avgHeartRate, up.isFemale, up.age);
	}
}

/*
 * Splits a recorded trail into fragments of plausible GPS positions, judging each point by its
 * neighbours. A window of three Position entries slides along the trail, and the middle one is
 * kept only if the jumps to both neighbours stay within distance, time, speed and turn-angle
 * limits. A rejection closes the current fragment, and fragments with fewer than
 * MIN_FRAGMENT_LENGTH points are dropped.
 */
package de.alsanor.framework.rungps.coreuv.data.theearth;

import de.alsanor.framework.rungps.coreuv.data.training.TrainingEntry;
import de.alsanor.framework.rungps.coreuv.data.training.TrainingEntryType;
import de.alsanor.framework.rungps.frameworks.gps.impl.gps_tools.GPSMath;

import java.util.Vector;

class TheEarthQualityFilter {
	
	
	public static final double MAX_DISTANCE = 600; // in meters
	public static final int MIN_FRAGMENT_LENGTH = 4;
	public static final long MAX_TIMESPAN = 60000; // in ms = 1 min

	public static final double MAX_SPEED = 220.0; // in km/h
	public static final double MAX_ANGLE = 170; // in degree, negative limit is abs()

	public Vector<Vector<TrainingEntry>> Filter(Vector<TrainingEntry> trainingEntries) {
		Vector<Vector<TrainingEntry>> ret = new Vector<Vector<TrainingEntry>>();
		
		synchronized(trainingEntries)
		{
			// Counts entries of every type, so a short trail yields no fragments at all.
			if(trainingEntries.size() < MIN_FRAGMENT_LENGTH)
				return ret;
	
			// Separate trail into fragments that have no big GPS position jump in between
			Vector<TrainingEntry> actFragment = new Vector<TrainingEntry>();
			TrainingEntry p1 = null;
			TrainingEntry p0 = null;
			for (TrainingEntry tEntry : trainingEntries)
			{
				if(tEntry.type != TrainingEntryType.Position)
					continue;
				
				// A repeat of the middle point's coordinates is skipped without moving the window.
				if(p0 != null && p0.position.latitude == tEntry.position.latitude && p0.position.longitude == tEntry.position.longitude)
					continue;
				
				if(p0 != null && p1 != null)
				{
					// Every rejection below falls through to closing the current fragment, except
					// a zero timespan.
					double lastDistance = p1.CalculateDistance(p0);
					double nextDistance = p0.CalculateDistance(tEntry);
					if(lastDistance > MAX_DISTANCE || nextDistance > MAX_DISTANCE)
					{
						// Big distances - skip point
					} 
					else 
					{
						long lastTimespan = p0.TimeSpan(p1);
						long nextTimespan = tEntry.TimeSpan(p0);
						// A zero time to either neighbour drops the newest entry outright: the
						// window does not move and the fragment stays open.
						if(lastTimespan == 0 || nextTimespan == 0) 
						{
							// Skip point
							continue;
						}
						else
						{
							if(lastTimespan <= MAX_TIMESPAN && nextTimespan <= MAX_TIMESPAN)
							{

								// Meters per millisecond scaled to km/h; 100 m in 10000 ms gives
								// 100·3.6/10000·1000 = 36 km/h.
								double lastAPSpeed = (lastDistance*3.6) / lastTimespan * 1000.0; 
								double nextAPSpeed = (nextDistance*3.6) / nextTimespan * 1000.0;
								double maxSpeed = Math.max(p1.speed, p0.speed);
								if(maxSpeed < 25.0) maxSpeed = 25; // lower bound for the speed limit
								// With both recorded speeds below 25 the limit is 125, so each
								// jump must stay under both 125 and MAX_SPEED.
								double speedLimit = 5.0 * maxSpeed;
								if(lastAPSpeed > MAX_SPEED || lastAPSpeed > speedLimit
									|| nextAPSpeed > MAX_SPEED || nextAPSpeed > speedLimit)
								{
									// High speed - skip point
								}
								else
								{
									double angle = GPSMath.ComputeOpeningAngle(p1.position, p0.position, tEntry.position);
									if(Math.abs(angle) > MAX_ANGLE)
									{
										// Angle above limit - skip point
									}
									else
									{
										// Use position
										if(actFragment.size() == 0)
										{
											// A fragment starts with p1 and grows by the middle
											// point p0; tEntry is only added once it is judged as
											// a middle point itself, so the trail's last point is
											// never added.
											actFragment.add(p1);
										}
										actFragment.add(p0);
										p1 = p0;
										p0 = tEntry;
										continue;
									}								
								}								
							}
						}
					}
					
					// End current fragment, start a new one
					if(actFragment.size() >= MIN_FRAGMENT_LENGTH)
						ret.add(actFragment);
					actFragment = new Vector<TrainingEntry>();
				} 
				
				// Reached after a rejection and in the first two steps; a rejected middle point
				// becomes p1, so it can open the next fragment.
				p1 = p0;
				p0 = tEntry;			
			}
			
			if(actFragment.size() >= MIN_FRAGMENT_LENGTH)
				ret.add(actFragment);
		}
		
		return ret;
	}

}

package de.alsanor.framework.rungps.frameworks.gps.impl.gps_info_value_calculator;

import de.alsanor.framework.rungps.frameworks.gps.Coord2;
import de.alsanor.framework.rungps.frameworks.gps.Position;
import de.alsanor.framework.rungps.frameworks.gps.impl.gps_tools.GPSMath;

/**
 * Calculates the speed from the average speed over a distance smoothed by the Douglas-Peucker algorithm
 */
public class DouglasPeuckerSpeedCalculator extends DouglasPeuckerCalculator
{
	private double lastSpeed;
	
	static final int MAX_BUFFER_SIZE = 250;
	static final double MAX_ACCELERATION = 2.5d;
	
	/**
	 * Compute speed from the average speed over a distance smoothed by the Douglas-Peucker algorithm  
	 * @param lat current latitude
	 * @param lng current longitude
	 * @param timestamp current timestamp
	 * @param timeWindowSeconds time window for calculation
	 * @param speedToBeCompared the speed to be compared
	 * @param timestampOfSpeedToBeCompared timestamp of the speed measurement
	 * @return current speed
	 */
	public double computeSpeed(double lat, double lng, long timestamp, int timeWindowSeconds, double speedToBeCompared, long timestampOfSpeedToBeCompared)
	{
		// A (0,0) position returns the last computed speed unchanged.
		if((lat == 0d && lng == 0d))
			return lastSpeed;
		
		if(lat != lastLat || lng != lastLng)
		{
			lastLat = lat;
			lastLng = lng;
		}
		else
		{
			// A repeated position replaces the last entry, so only its timestamp moves on.
			if(buffer.size() > 0) buffer.remove(buffer.size() - 1);
			// remove dupe points in buffer
		}
		if(buffer.size() == 0)
		{
			posRef = new Position();
			posRef.latitude = lat;
			posRef.longitude = lng;
		}

		Entry entry = new Entry();
		entry.lat = lat;
		entry.lng = lng;
		entry.timestamp = timestamp;
		Coord2 c2 = GPSMath.ProjectEarth2Sky(lng, lat, posRef.longitude, posRef.latitude, 6371007d);
		entry.x = c2.x;
		entry.y = c2.y;
		buffer.add(entry);

		stripBufferByBufferSize(MAX_BUFFER_SIZE);

		stripBufferByTime(timeWindowSeconds);
		// take out old positions beyond the time window

		douglasPeucker();
		// calculate track in a buffer of a specific number of last points
		
		computeDistancesForSmoothedTrack();
		
		return getSpeed(timeWindowSeconds, speedToBeCompared, timestampOfSpeedToBeCompared);
	}

	/**
	 * After clearing, the next position becomes the new projection origin.
	 */
	public void resetBuffer() {
		buffer.clear();
	}
	
	private double getSpeed(int timeWindowSeconds, double speedToBeCompared, long timestampOfSpeedToBeCompared)
	{
		if(buffer.size() < 5) return 0d;
		
    		// get first and last entry from buffer
		Entry firstEntry = buffer.elementAt(0);
		Entry lastEntry = buffer.elementAt(buffer.size() - 1);

		// Example: 500 over 120000 ms gives 500 * 3.6 / 120 = 15.
		double distance = lastEntry.distance;

		long deltaTimeLong = lastEntry.timestamp - firstEntry.timestamp; 

		// Needs at least half the window, rounded down, so a 15 s window requires 7000 ms. These
		// early returns leave lastSpeed as it was.
		if(deltaTimeLong < 1000l * (timeWindowSeconds >> 1)) return 0d; 
			// not enough entries or not enough deltatime

        	lastSpeed = distance * 3.6d / ((double)deltaTimeLong / 1000d);
      
        	// speed limits during accelerating and braking

     		long timeForAccel = lastEntry.timestamp - timestampOfSpeedToBeCompared;
        	// Limits the change from speedToBeCompared to MAX_ACCELERATION per elapsed second.
        	// Example: compared 10 with 2 s elapsed allows 5 to 15. Only the lower bound is
        	// floored at zero.
        	if(timeForAccel > 0l)
        	{
        		double maxChange = ((double)timeForAccel / 1000d) * MAX_ACCELERATION;
           	double max = speedToBeCompared + maxChange;
           	if(lastSpeed > max) lastSpeed = max;
           	
           	double min = speedToBeCompared - maxChange;
           	if(lastSpeed < min)
           	{
                		if(min < 0l) min = 0l;
               	lastSpeed = min;
           	}
        	}
        	
        	// The result is averaged with the compared speed, so 20 limited to 15 becomes 12.5.
        	lastSpeed = (lastSpeed + speedToBeCompared) / 2d;
        	
        	lastEntry.speed = lastSpeed;
        	// overwrite speed in last buffer entry with calculated speed
        	
		return lastSpeed;
	}
	
	private void stripBufferByTime(int timeWindowSeconds)
	{
		// only the time window's points
		long minTimestamp = buffer.elementAt(buffer.size() - 1).timestamp - timeWindowSeconds * 1000l;
		
		// Stops at the newest entry, whose timestamp is never below minTimestamp for a
		// non-negative window.
		while(buffer.elementAt(0).timestamp < minTimestamp)
			buffer.remove(0);
	}
	
	private void computeDistancesForSmoothedTrack()
	{
		Entry last = buffer.elementAt(0);
		// Distance restarts at zero, so the last entry holds the smoothed length across the
		// window.
		last.distance = 0d;
		for(int i = 1; i < buffer.size(); i++)
		{
			Entry entry = buffer.elementAt(i);
			if(!entry.isUsed) continue;
			entry.distance =
					last.distance +
							GPSMath.CalculateDistance(last.lat, last.lng, entry.lat, entry.lng);
			last = entry;
		}
	}
	
}

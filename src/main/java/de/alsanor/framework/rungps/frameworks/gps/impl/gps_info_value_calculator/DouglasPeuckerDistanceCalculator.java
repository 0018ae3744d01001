/*
 * Turns a stream of latitude/longitude fixes into a running travelled distance. Each new fix is
 * projected against posRef and appended, and the buffer is capped at 150 entries. It is then
 * simplified, and distances are accumulated only along kept points. Older points lying more than
 * MIN_BUFFER_DISTANCE behind the newest total are dropped. The total is read from the last entry.
 */
package de.alsanor.framework.rungps.frameworks.gps.impl.gps_info_value_calculator;

import de.alsanor.framework.rungps.frameworks.gps.Coord2;
import de.alsanor.framework.rungps.frameworks.gps.Position;
import de.alsanor.framework.rungps.frameworks.gps.impl.gps_tools.GPSMath;

public class DouglasPeuckerDistanceCalculator extends DouglasPeuckerCalculator
{

	static final int MAX_BUFFER_SIZE = 150;
	static final double MIN_BUFFER_DISTANCE = 150d;

	public double computeDistance(double lat, double lng)
	{
		// A (0,0) fix or a repeated position adds nothing, so the current total is returned
		// unchanged.
		if((lat == 0d && lng == 0d) || (lat == lastLat && lng == lastLng))
			return getDistance();
		
		lastLat = lat;
		lastLng = lng;
		if(buffer.size() == 0)
		{
			// The reference is set only when the buffer is empty, so later fixes project against
			// it even after trimming.
			posRef = new Position();
			posRef.latitude = lat;
			posRef.longitude = lng;
		}

		Entry entry = new Entry();
		entry.lat = lat;
		entry.lng = lng;
		Coord2 c2 = GPSMath.ProjectEarth2Sky(lng, lat, posRef.longitude, posRef.latitude, 6371007d);
		entry.x = c2.x;
		entry.y = c2.y;
		buffer.add(entry);
		
		stripBufferByBufferSize(MAX_BUFFER_SIZE);
		// calculate track in a buffer of a specific number of last points

		douglasPeucker();
		
		computeDistancesForSmoothedTrack();
		
		stripBufferByDistance();
		
		return getDistance();
	}
	
	
	private double getDistance()
	{
		if(buffer.size() == 0) return 0d;
		return buffer.elementAt(buffer.size() - 1).distance;
	}
	
	private void stripBufferByDistance()
	{
		// only the most actual points
		// don't take the last point because its distance is the travelled distance
		double minDistance = buffer.elementAt(buffer.size() - 1).distance - MIN_BUFFER_DISTANCE;
		
		// Example: last distance 400 gives minDistance 250; if the first entry is at 260, nothing
		// is trimmed.
		if(buffer.elementAt(0).distance > minDistance) return;
		
		int splitPos = -1;
		// Stops at the first used entry beyond minDistance, or else ends on the last used entry
		// before the final one; entries before it are removed.
		for(int i = 0; i < buffer.size() - 1; i++)
		{
			Entry e = buffer.elementAt(i);
			if(!e.isUsed) continue; // only on smoothed track
			if(e.distance > minDistance)
			{
				splitPos = i;
				break;
			}
			splitPos = i;
		}
		
		if(splitPos <= 0) return;
		
		for(int i = 0; i < splitPos; i++)
			buffer.remove(0);
	}
	

	private void computeDistancesForSmoothedTrack()
	{
		// recalculate the new distances
		Entry last = buffer.elementAt(0);
		// Entry 0's distance is never reset, so it carries the accumulated total forward as the
		// base after trimming.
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

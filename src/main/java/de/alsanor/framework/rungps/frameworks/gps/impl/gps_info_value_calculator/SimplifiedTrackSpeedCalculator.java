/*
 * Estimates speed in km/h from the simplified route over a time window. Each computeSpeed call
 * appends the fix and drops raw points older than graceTimeSecs before now, keeping at least two.
 * It then simplifies the rest and divides the path length by the time between the first and last
 * simplified points.
 */
package de.alsanor.framework.rungps.frameworks.gps.impl.gps_info_value_calculator;

import de.alsanor.framework.rungps.frameworks.gps.impl.gps_tools.GPSMath;

public class SimplifiedTrackSpeedCalculator extends SimplifiedTrackCalculator {
	
	double currentSpeed;
	
	public SimplifiedTrackSpeedCalculator() {
		currentSpeed = 0;
	}
	
	public double computeSpeed(double lat, double lon, long timestamp, int graceTimeSecs, double lastDouglasSpeed, long lastTimestamp) {
		
		// A (0, 0) position is ignored and the last speed is returned.
		if(lat == 0 && lon == 0) return currentSpeed;
		
	    Entry p3 = new Entry();
	    p3.latitude = lat;
	    p3.longitude = lon;
	    p3.timestamp = timestamp;
	    
	    track.add(p3);
	    
	    strip(graceTimeSecs);
	    simplifyTrack();
	    getSpeed(graceTimeSecs);

	    return currentSpeed; 
	}
	
	private void strip(int graceTimeSecs) {    
	    // The cutoff comes from System.currentTimeMillis and is compared directly with the fix
	    // timestamps.
	    long oldest = System.currentTimeMillis() - graceTimeSecs * 1000L;
	    while(true) {	
	        if (track.size() <= 2) break;
	        Entry p1 = track.get(0);
	        
	        if(p1.timestamp > oldest) break;
		        
	        track.remove(0);
	        
	    }
	}
	
	/**
	 * Only raw points are cleared; simplified is rebuilt from them on the next call.
	 */
	public void resetBuffer() {
		track.clear();
	}
	
	private void getSpeed(int graceTimeSecs) {
		
		// With at most two track points there are fewer than two simplified points, so the speed
		// drops to 0.
		if(simplified.size() < 2) {
			currentSpeed = 0;
			return;
		}
		
		double distance = 0;
		Entry p1 = simplified.get(0);
		long l = p1.timestamp;
		Entry p2 = p1;
	
	    for(int i=1;i<simplified.size();i++) {
	    	p2 = simplified.get(i);
	    	double d = GPSMath.CalculateDistance(p1.latitude, p1.longitude, p2.latitude, p2.longitude);
	    	distance += d;
	    	p1 = p2;
	    }
	    
	    long m = p2.timestamp;
	    long time = m - l;
	    double timeSecs = (double)time / 1000.0;
	    
	    // A span that is too short keeps the previous speed; graceTimeSecs 5 shifts to 2, so at
	    // least 2000 ms are needed.
	    if(time < ((graceTimeSecs >> 1) * 1000L)) return;
	    
	    // Meters per second times 3.6, e.g. 50 m in 10 s gives 18 km/h.
	    currentSpeed = distance * 3.6 / timeSecs;
	}

}

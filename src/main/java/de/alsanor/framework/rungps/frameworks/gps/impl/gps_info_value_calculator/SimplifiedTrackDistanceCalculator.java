/*
 * Keeps a running track distance along the simplified route rather than along every fix. Each
 * computeDistance call adds a point and rebuilds the simplified list. It then moves all but the
 * last three simplified points into strippedDistance and drops the matching raw points, so only
 * the recent part is simplified again.
 */
package de.alsanor.framework.rungps.frameworks.gps.impl.gps_info_value_calculator;

import de.alsanor.framework.rungps.frameworks.gps.impl.gps_tools.GPSMath;

public class SimplifiedTrackDistanceCalculator extends SimplifiedTrackCalculator {
	
	double strippedDistance;
	double bufferDistance;
	double totalDistance;
	
	public SimplifiedTrackDistanceCalculator() {
		strippedDistance = 0;
		bufferDistance = 0;
		totalDistance = 0;
	}
	
	public double computeDistance(double lat, double lon) {
		
		// A (0, 0) position is ignored and the previous total is returned.
		if(lat == 0 && lon == 0) return totalDistance;
		
	    Entry p3 = new Entry();
	    p3.latitude = lat;
	    p3.longitude = lon;
	    
	    track.add(p3);
	
	    simplifyTrack();
	    strip();
	    
	    double td = strippedDistance + bufferDistance;	    
	    // Keeps the maximum seen, since simplifying again can shorten the buffered part.
	    if(td > totalDistance) totalDistance = td; // to avoid "jumping backwards"
	    
	    return totalDistance; 
	
	}
	
	/**
	 * Example with simplified A,B,C,D,E: A and B are removed, adding A-B, then B-C with C as the
	 * new first point. Track entries before C are dropped, and bufferDistance becomes C-D plus
	 * D-E.
	 */
	private void strip() {
		if(simplified.size() < 2) return;
		Entry p1 = null;
		Entry p2 = null;
		
	    while(true) {	
	        if (simplified.size() <= 3) break;
	        p1 = simplified.remove(0);
	        if(p2 != null) {
	    	    double d = GPSMath.CalculateDistance(p2.latitude, p2.longitude, p1.latitude, p1.longitude);
	    	    strippedDistance += d;
	        }
	        p2 = p1;
	    }
	    
	    p1 = simplified.get(0);
	    if(p2 != null) {
	    	double d = GPSMath.CalculateDistance(p2.latitude, p2.longitude, p1.latitude, p1.longitude);   
	        strippedDistance += d;
	    }
	    
	    // drop the track points before the first remaining simplified point
	    for(int i=0;i<p1.index;i++)
	    	track.remove(0);
	        	        
	    bufferDistance = 0.0;
	    for(int i=1;i<simplified.size();i++) {
	       	Entry p3 = simplified.get(i);
	    	double d = GPSMath.CalculateDistance(p1.latitude, p1.longitude, p3.latitude, p3.longitude);
	        bufferDistance += d;
	        p1 = p3;
	    }
	}  
}

/*
 * Reduces a list of lat/lon points to those where the route turns noticeably; subclasses measure
 * distance or speed over the reduced list. simplifyTrack rebuilds simplified from track on every
 * call and stamps each track entry with its position, which the distance subclass uses when
 * trimming.
 */
package de.alsanor.framework.rungps.frameworks.gps.impl.gps_info_value_calculator;

import de.alsanor.framework.rungps.frameworks.gps.impl.gps_tools.GPSMath;

import java.util.LinkedList;
import java.util.List;

public class SimplifiedTrackCalculator {
	
	class Entry {
        int index;
        double latitude;
        double longitude;
        long timestamp; 
	}

	/**
	 * Threshold for segment length in meters times heading change in degrees.
	 */
	public final double TRACK_OPTIMIZER_MAGIC_CONST = 800; // meters-degree

	List<Entry> track;
	List<Entry> simplified;
	
	public SimplifiedTrackCalculator() {
		track = new LinkedList<SimplifiedTrackCalculator.Entry>();
		simplified = new LinkedList<SimplifiedTrackCalculator.Entry>();
	}
	
	/**
	 * p1 is the last kept point, p2 the candidate and p3 the current point. p2 is kept when the
	 * p1-p2 length times the turn from lastDeg exceeds 800: 40 m and 25 degrees gives 1000 (kept),
	 * 20 m and 30 degrees gives 600 (dropped).
	 */
	protected void simplifyTrack() {	
		
		simplified.clear();
		
		Entry p1 = null;
		Entry p2 = null;
		int c = 0;
		double lastDeg = 0;
		
		for(Entry p3 : track) {
			p3.index = c;
			c++;
            if(c == 1) {
            	simplified.add(p3);
         		p1 = p3;
            }
            if(c == 2) p2 = p3; 
            
            if(c < 3) continue;
 
            double d = GPSMath.CalculateDistance(p1.latitude, p1.longitude,
            		p2.latitude, p2.longitude);
 
            double deg = GPSMath.GetPhi(GPSMath.ProjectEarth2Sky(p3.longitude, p3.latitude, p2.longitude, p2.latitude, 6.371007E06));
            
            // Both angles are truncated to whole degrees; the difference is then folded into
            // 0..180.
            int degDiff = (int) lastDeg - (int) deg;
            if(degDiff < 0) degDiff = -degDiff;
            if(degDiff > 180) degDiff = 360 - degDiff;
            
            // keep the point when the heading change weighted by the segment length is large enough
            double sideForce = d * degDiff;

            if (sideForce > TRACK_OPTIMIZER_MAGIC_CONST) {
                simplified.add(p2);
                p1 = p2;                
                lastDeg = deg;
            }
    
            p2 = p3;   
		}
		
        // The last point is appended only with three or more points; with fewer, simplified holds
        // only the first.
        if(c > 2) simplified.add(p2);  
	}
}

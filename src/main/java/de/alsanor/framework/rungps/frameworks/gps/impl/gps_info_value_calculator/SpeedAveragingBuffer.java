/*
 * Averages speed over a sliding time window, using a running sum and count so each call costs only
 * the entries it drops. Each call adds the new value, then removes entries from the front that are
 * older than the current ticks minus gracetime.
 */
package de.alsanor.framework.rungps.frameworks.gps.impl.gps_info_value_calculator;

import de.alsanor.framework.rungps.frameworks.exact_time.Ticker;

import java.util.Vector;

class SpeedAveragingBuffer {
    private double cumulatedSpeedValues = 0;
    
    class SpeedPoint {
        public double speed;
        public long timestamp;
    }

    private Vector<SpeedPoint> buffer = new Vector<SpeedPoint>();
    private int valueCount;
    
    public double getAvgSpeed(double speed, long timestamp, long gracetime) {
        
        SpeedPoint sp = new SpeedPoint();
        sp.speed = speed;
        sp.timestamp = timestamp;
                
        cumulatedSpeedValues += speed;
        valueCount++;
        buffer.add(sp);
        
        // Age is measured against Ticker time, not against the passed timestamp.
        long oldestDate = (Ticker.getTicks() - gracetime);
        
        // strip
        while(buffer.size() > 0) {
            SpeedPoint p = buffer.elementAt(0);
            if(p.timestamp >= oldestDate) break;
            cumulatedSpeedValues -= p.speed;
            valueCount--;
            buffer.remove(0);
        }
        
        // If every entry, the new one included, falls outside the window, 0 is returned.
        if(valueCount <= 0) return 0;
        
        // Example: 10, 12 and 14 in the window give 12.
        return cumulatedSpeedValues / (double)valueCount; 
    }
    
    /**
     * Clears the list, sum and count together so they stay consistent.
     */
    public void resetBuffer() {
        buffer.clear();
        cumulatedSpeedValues = 0;
        valueCount = 0;
    }
}

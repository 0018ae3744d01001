/*
 * Counts pool lanes from a stream of compass headings. Each heading is smoothed and compared with
 * the heading at the last counted turn, and a lane is counted when the turn exceeds 100 degrees
 * and more than 5000 ms have passed since the previous count. All state lives in one shared
 * instance.
 */
package de.alsanor.framework.rungps.frameworks.swim_lane_detection;

import de.alsanor.framework.rungps.frameworks.smoothing.AngleSmoothingBuffer;

public class SwimLaneDetector
{
	private static SwimLaneDetector instance = new SwimLaneDetector(); 
	
	final double DETECTION_ANGLE_DELTA = 100f;
	final long NO_RECOGNITION_TIME_TICKS = 5000; // 5 seconds
	
	int nrOfLanes = 0;
	double swimLaneLength = 25.0f; // Default

	double lastHeadingWithNewLaneDetection = Double.MAX_VALUE;
	long lastDetectionTimestamp = 0L;
	
	AngleSmoothingBuffer angleSmoothingBuffer = new AngleSmoothingBuffer(8);

	public static SwimLaneDetector getInstance()
	{
		return instance;
	}
	
	private SwimLaneDetector()
	{
	}
	
	public int addHeadingAndGetNrOfLanes(double heading)
	{
		heading = angleSmoothingBuffer.addAndGetSmoothedValue(System.currentTimeMillis(), heading);
		
		// Double.MAX_VALUE marks that no heading has been seen yet, so the first smoothed heading
		// becomes the reference and the first call never counts a lane.
		if (lastHeadingWithNewLaneDetection == Double.MAX_VALUE)
			lastHeadingWithNewLaneDetection = heading;
		
		double headingDelta = Math.abs(lastHeadingWithNewLaneDetection - heading);
		// Folds the difference into 0..180 degrees: from 10 to 200 the raw delta of 190 becomes
		// 170, which exceeds 100.
		if (headingDelta > 180f)
			headingDelta = 360f - headingDelta;

		if (headingDelta > DETECTION_ANGLE_DELTA)
		{
            // Because lastDetectionTimestamp starts at 0, the first turn always passes this check.
            if (System.currentTimeMillis() - lastDetectionTimestamp > NO_RECOGNITION_TIME_TICKS)
            {      
            	nrOfLanes ++;
            	
            	lastHeadingWithNewLaneDetection = heading;
            	
            	lastDetectionTimestamp = System.currentTimeMillis(); 
            }
		}
		
		return nrOfLanes;
	}
	
	public boolean addHeadingAndDetectNewLane(double heading)
	{
	    int nrOfLanesBefore = nrOfLanes;
	    addHeadingAndGetNrOfLanes(heading);
	    if (nrOfLanes > nrOfLanesBefore) return true;
	    return false;
	}
	
	public double addHeadingAndGetDistance(double heading)
	{
		addHeadingAndGetNrOfLanes(heading);   	
    	// Example: 4 lanes at the default 25.0 give 100.0.
    	return nrOfLanes * swimLaneLength;
	}
	
	public void setLaneLength(double swimLaneLength)
	{
		this.swimLaneLength = swimLaneLength;
	}
	
	public int getNrOfLanes()
	{
		return nrOfLanes;
	}
	
	/**
	 * Keeps the lane length and the smoothing buffer's contents.
	 */
	public void reset()
	{
		nrOfLanes = 0;
        lastHeadingWithNewLaneDetection = Double.MAX_VALUE;
        lastDetectionTimestamp = 0L;
	}
}

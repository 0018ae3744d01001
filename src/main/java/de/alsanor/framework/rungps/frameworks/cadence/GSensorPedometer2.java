/*
 * Estimates cadence from accelerometer events. It filters out gravity with a low-pass filter,
 * turns the remaining acceleration into a signed magnitude and counts each change from a strong
 * negative to a strong positive value as a step. The time between steps gives a cadence that is
 * averaged in a CadenceSmoothingBuffer. getCadence reads that average and resets it once no step
 * has been seen for 5 seconds.
 */
package de.alsanor.framework.rungps.frameworks.cadence;

import android.hardware.SensorEvent;

public class GSensorPedometer2 {

    long lastSentTimestamp;
    long recordingStartTimestamp;

    double magneticHeadingDeg = -1;
    double inclinationDeg = -1;
    double rollDeg = -1;
    double pitchDeg = -1;

    double lastG = 0;
    double maxG = 0;
    double gAccumulated = 0;
    int gSampleCount = 0;
    double gAverage = -1;
    
    long dataReadTimestamp = 0;
    
    float[] gravity = new float[3];
    float[] linear_acceleration = new float[3];

    
    boolean lastDirectionUpward = true;
    long lastDetectedStepTimestamp = 0;
    
    int stepDurationMS = 0;
    
    float cadence = 0;

    float lastCadence = 0;
    
    long MAX_AGE_MS = 5000;
    long MAX_STEP_DURATION_MS = 3000;
    
    CadenceSmoothingBuffer csb = new CadenceSmoothingBuffer();
    
    public void detectStep(SensorEvent event) 
    {
    	if (event == null) return;
    	
        long timestamp = System.currentTimeMillis();

        // Uses wall-clock milliseconds; samples within 10 ms of the last processed one are skipped
        // entirely, including by the filter.
        if (timestamp - dataReadTimestamp > 10) // prevent too frequent updates
        {
            dataReadTimestamp = timestamp;

            // alpha is calculated as t / (t + dT)
            // with t, the low-pass filter's time-constant
            // and dT, the event delivery rate

            final float alpha = 0.8f;

            // Keeps weight 0.8 on the old estimate; gravity starts at zero, so the first samples
            // still contain much of it.
            gravity[0] = alpha * gravity[0] + (1 - alpha) * event.values[0];
            gravity[1] = alpha * gravity[1] + (1 - alpha) * event.values[1];
            gravity[2] = alpha * gravity[2] + (1 - alpha) * event.values[2];

            linear_acceleration[0] = event.values[0] - gravity[0];
            linear_acceleration[1] = event.values[1] - gravity[1];
            linear_acceleration[2] = event.values[2] - gravity[2];
            double g = Math.sqrt(linear_acceleration[0]*linear_acceleration[0]+
                             linear_acceleration[1]*linear_acceleration[1]+
                             linear_acceleration[2]*linear_acceleration[2]);
            // The magnitude is never negative; the sign comes from the parity of negative
            // components, which lets the value cross zero.
            g *= sign(linear_acceleration[0], linear_acceleration[1], linear_acceleration[2]);
            
            // Samples with magnitude up to 2 neither trigger a step nor update lastG, so a
            // crossing is detected only between two strong samples.
            if (Math.abs(g) > 2)
            {
            	if ((lastG < 0) && (g > 0))
            	{
            		// The first crossing only records its time; a duration of zero or above 3000
            		// ms becomes 0, which makes computeCadence clear the average.
            		if (lastDetectedStepTimestamp != 0)
            		{
            			stepDurationMS = (int) (timestamp - lastDetectedStepTimestamp);
            		
            			if (stepDurationMS <= 0) stepDurationMS = 0;
            			else if (stepDurationMS > MAX_STEP_DURATION_MS)
            				stepDurationMS = 0;

            			computeCadence();
            		}
                	lastDetectedStepTimestamp = timestamp;
            	}
            	
        		lastG = g;
            }
        }    
	}

	private void computeCadence() 
	{	
		if (stepDurationMS == 0) 
		{
			cadence = 0;
			csb.clear();
		}
		else 
		{
			lastCadence = cadence;
			// E.g. a 500 ms step gives 60000 / 500 = 120 steps per minute.
			cadence = 60000.0f / stepDurationMS;
			csb.addValue(cadence);
		}
	}


	public float getCadence() 
	{
		// Also true before any step, since lastDetectedStepTimestamp starts at 0, so the result
		// stays 0 until steps arrive.
		if (System.currentTimeMillis() - lastDetectedStepTimestamp > MAX_AGE_MS)
		{
			cadence = 0;
			csb.clear();
		}
		
		return csb.getValue();
	}
	
	
	private int sign(float x, float y, float z)
    {
   		byte numberOfNegativeNumbers = 0;
    	
   		if (x < 0) numberOfNegativeNumbers++;
   		if (y < 0) numberOfNegativeNumbers++;
   		if (z < 0) numberOfNegativeNumbers++;
   		
   		// An odd count of negative components gives -1, e.g. (-1, 2, 3) is negative and (-1, -2,
   		// 3) positive.
   		if (numberOfNegativeNumbers == 1 || numberOfNegativeNumbers == 3)
   			return (-1);
   		else
   			return (1);
  }
}

/*
 * Counts steps from accelerometer events by averaging the three axes into one scaled signal and
 * finding its turning points. A swing between opposite extremes counts as a step when it exceeds
 * mLimit and is similar in size to the previous swing. Each step increments numberOfSteps and
 * appends a timestamp to stepEvents, from which getCadence derives steps per minute over the last
 * 10 seconds.
 */
package de.alsanor.framework.rungps.frameworks.cadence;

import android.hardware.SensorEvent;

import java.util.LinkedList;
import java.util.List;

public class GSensorPedometer {

    /**
     * Static, so setSensitivity changes the threshold for every instance; a swing must exceed this
     * value in scaled units.
     */
    private static int mLimit = 10;
    private float   mLastValues[] = new float[3 * 2];
    private float   mScale[] = new float[2];
    private float   mYOffset = 0;

    private float   mLastDirections[] = new float[3 * 2];
    private float   mLastExtremes[][] = { new float[3 * 2], new float[3 * 2] };
    private float   mLastDiff[] = new float[3 * 2];
    private int     mLastMatch = -1;

    private int numberOfSteps = 0;

    public int getNumberOfSteps()
    {
    	return numberOfSteps;
    }

    public GSensorPedometer() 
    {
        mYOffset = 480 * 0.5f;
        mScale[0] = - (mYOffset * 0.05098581f);
        mScale[1] = - (mYOffset * (1.0f / 60.0f));
    }

    
    public static void setSensitivity(int sens) {
        mLimit = sens;
    }

    static final long CADENCE_CALC_BUFFER_SIZE = 10000;
    static final long CADENCE_CALC_MIN_BUFFER_SIZE = 5000;
    List<Long> stepEvents = new LinkedList<Long>();
    float cadence = 0; 
    
    void addStepEvent()
    { synchronized (stepEvents) 
    	{
    		stepEvents.add(System.currentTimeMillis());
    	}
    }

    public float getCadence()
    {
    	synchronized (stepEvents)
    	{
    	    // remove old entries that exceed buffer size

	    	long referenceTS = System.currentTimeMillis() - CADENCE_CALC_BUFFER_SIZE;
	    	// Timestamps are appended in order, so pruning from the front stops at the first one
	    	// inside the 10-second window.
	    	while (stepEvents.isEmpty() == false && stepEvents.get(0) < referenceTS)
	    		stepEvents.remove(0);
	    	
    		if (stepEvents.size() < 2) return 0;
    		
    		long duration = stepEvents.get(stepEvents.size() - 1) - stepEvents.get(0);
    		if (duration < CADENCE_CALC_MIN_BUFFER_SIZE) return 0;
    		// E.g. 11 steps spanning 6000 ms give 10 * 60000 / 6000 = 100 per minute; fewer than
    		// two steps or a span under 5 seconds yields 0.
    		return (stepEvents.size() - 1) * 60000L / duration;
    	}
    }

    public void detectStep(SensorEvent event) 
    {
    	if (event == null) return;
    	
        float vSum = 0;
        for (int i=0 ; i<3 ; i++) 
        {
            final float v = mYOffset + event.values[i] * mScale[0];
            vSum += v;
        }
        int k = 0;
        float v = vSum / 3;

        float direction = (v > mLastValues[k] ? 1 : (v < mLastValues[k] ? -1 : 0));
        if (direction == - mLastDirections[k]) 
        {
            // Direction changed
            int extType = (direction > 0 ? 0 : 1); // minimum or maximum?
            // A rising signal means the previous sample was a minimum (row 0), a falling one a
            // maximum (row 1); the swing is its distance from the latest opposite extreme.
            mLastExtremes[extType][k] = mLastValues[k];
            float diff = Math.abs(mLastExtremes[extType][k] - mLastExtremes[1 - extType][k]);

            if (diff > mLimit) 
            {

                boolean isAlmostAsLargeAsPrevious = diff > (mLastDiff[k] * 2/3);
                boolean isPreviousLargeEnough = mLastDiff[k] > (diff/3);
                boolean isNotContra = (mLastMatch != 1 - extType);

                // With limit 10, a previous swing of 15 and a current one of 12 passes (12 > 10
                // and 15 > 4); a swing is still rejected when the last accepted step came from the
                // opposite extreme type.
                if (isAlmostAsLargeAsPrevious && isPreviousLargeEnough && isNotContra) 
                {
                    numberOfSteps++;
                    
                    addStepEvent();
                    
                    mLastMatch = extType;
                }
                else 
                {
                    mLastMatch = -1;
                }
            }
            // Stored at every turning point, even below the limit, so the next comparison uses the
            // immediately preceding swing.
            mLastDiff[k] = diff;
        }
        mLastDirections[k] = direction;
        mLastValues[k] = v;

     }

}

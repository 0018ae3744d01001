/*
 * Averages the last 12 cadence values using a running total, so each add needs one addition and at
 * most one subtraction.
 */
package de.alsanor.framework.rungps.frameworks.cadence;

import java.util.LinkedList;
import java.util.List;

public class CadenceSmoothingBuffer {
	
	List<Float> entries = new LinkedList<Float>();
	int max = 12;
	
	float total = 0;
	float avg = 0;
	
	public void addValue(float cadence)
	{
		entries.add(Float.valueOf(cadence));
		total += cadence;
		// On the 13th value the oldest is removed and subtracted, keeping avg over at most 12
		// entries.
		if (entries.size() > max)
			total -= entries.remove(0);
		avg = total / entries.size();
	}
	
	public float getValue()
	{
		return avg;
	}
	
	public void clear()
	{
		avg = 0;
		total = 0;
		entries.clear();
	}
}

/*
 * A pause marker on the map with start and stop ticks and a distance.
 */
package de.alsanor.framework.rungps.coreuv.data.training;

public class Pause extends MapIndexDrawableObject
{
	public long startTicks;
	public long stopTicks;
	public double distance;

	public long getDuration()
	{
		long time = stopTicks - startTicks;
		// A negative span, for example while stopTicks is still behind startTicks, yields 0.
		if (time < 0) return 0;
		return time;
	}
}

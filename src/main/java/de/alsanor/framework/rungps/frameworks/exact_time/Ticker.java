package de.alsanor.framework.rungps.frameworks.exact_time;

import java.util.Date;

public class Ticker {
	
	
	/** 
	 * Get milliseconds since the epoch
	 */
	public static long getTicks()
	{
		// Wall-clock time, so it jumps if the system clock changes.
		return new Date().getTime();
	}

}

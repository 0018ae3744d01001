/*
 * Supplies the program's GPS implementation through a static factory that builds the Android
 * implementation on the first call and returns that same object afterwards.
 */
package de.alsanor.framework.rungps.frameworks.gps;

import de.alsanor.framework.rungps.frameworks.gps.impl.android.AndroidGPSImplementation;

public class GPSFactory
{
	public static final int MAX_CONNECT_TRIES = 7;

	private static GPS instance = null;

	public static GPS CreateImplementation(boolean managedGPS)
	{
		// on Android always return the same instance
		if(instance == null) instance = new AndroidGPSImplementation();
        return instance;
	}
}

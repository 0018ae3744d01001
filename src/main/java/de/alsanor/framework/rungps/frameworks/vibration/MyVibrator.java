/*
 * Keeps one shared Vibrator and triggers a 200 ms vibration with it, silently skipping when none
 * is set.
 */
package de.alsanor.framework.rungps.frameworks.vibration;

import android.os.Vibrator;

public class MyVibrator
{
	static Vibrator vibrator = null; 
		
	public static void setVibrator(Vibrator v)
	{
		vibrator = v;
	}
	
	public static void Vibrate200MSNonBlocking()
	{
		if(vibrator != null)
			vibrator.vibrate(200);
	}
}

package de.alsanor.framework.rungps.frameworks.application;

import android.os.Build;

/**
 * Process-wide mutable static settings; appName also serves as the log tag in the utility classes.
 */
public class ThisApplication 

{
	public static String company = "Example Company";
	
	public static String appName = "Run.GPS";
	
	public static String gpsSportBaseUrl =  "https://www.sport-portal.example/";
	
	public static String packageName = "de.alsanor.rungps";
	
	public static String androidDeviceID;
	
	public static String appRootDir = "/Run.GPS/"; 
	
	public static final String regRoot = "Software";
	
	/**
	 * Evaluated once at class load with an exact, case-sensitive match on Build.BRAND.
	 */
	public static final boolean isBlackBerryPlatform = "BlackBerry".equals(Build.BRAND);
	
	public static final String reinstallMsg = "Application corrupt or licence failure. Please install latest application version from www.app.example.";

	public static String url = "https://www.app.example/";
	
	public static boolean shutdownRequested = false;

	public static boolean isLocked = false;
	
	public static float scale = 1.0f;
	
	public static int applicationMode = 0;	

	public static int licenceLevel = 0;
}

/*
 * Holds app-wide settings as public static fields: names, service base URLs, paths, platform flags
 * and runtime state that other code reads and changes directly. appName also serves as the log tag
 * for the language lookup classes.
 */
package de.alsanor.framework.rungps.frameworks.application;

import android.os.Build;

public class ThisApplication 

{
	public static String company = "Example Company";
	
	public static String appName = "Run.GPS";
	
	public static String gpsSportBaseUrl =  "https://www.sport-portal.example/";
	
	// hosts of the other services the app calls
	public static String trackPortalUrl = "https://www.trackportal.example/";
	public static String sportPortalUrl = "https://www.sportportal.example/";
	public static String trackHubUrl = "http://www.trackhub.example/";
	public static String geoNamesUrl = "http://ws.geonames.org/";
	public static String gpsiesUrl = "https://www.gpsies.com/";
	public static String gpsiesServicesUrl = "https://ws.gpsies.com/";
	public static String outdooractiveUrl = "https://www.outdooractive.com/";
	public static String openStreetMapUrl = "https://www.openstreetmap.org/";
	public static String errorsUrl = "http://errors.example/";
	public static String errorLogUrl = "https://www.errorlog.example/";
	
	public static String packageName = "de.alsanor.rungps";
	
	/**
	 * Starts null and stays null until other code assigns it.
	 */
	public static String androidDeviceID;
	
	public static String appRootDir = "/Run.GPS/"; 
	
	public static final String regRoot = "Software";
	
	/**
	 * Evaluated once when the class loads, by comparing the device brand reported by Build.BRAND
	 * with "BlackBerry", case-sensitive.
	 */
	public static final boolean isBlackBerryPlatform = "BlackBerry".equals(Build.BRAND);
	
	public static final String reinstallMsg = "Application corrupt or licence failure. Please install latest application version from www.app.example.";

	public static String url = "https://www.app.example/";
	
	/**
	 * Mutable runtime flags and numbers start at false, 1.0f and 0; code that reads them depends
	 * on whatever values other code has set since.
	 */
	public static boolean shutdownRequested = false;

	public static boolean isLocked = false;
	
	public static float scale = 1.0f;
	
	public static int applicationMode = 0;	

	public static int licenceLevel = 0;
}

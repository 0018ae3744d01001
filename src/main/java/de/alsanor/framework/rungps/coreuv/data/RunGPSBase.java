/*
 * Holds the app-wide data objects in one lazily created instance obtained through getInstance,
 * builds them in init or in the smaller initForWear, and writes them out through save. Getters
 * return null until one of the init methods has run, and isInited reports whether that happened.
 * As a GPSInfoUpdateListener the instance keeps the largest raw total distance reported by GPS
 * updates and forwards each update to the current training profile. save adds that kept distance
 * to the user profile's odometer before writing configuration, user profile, training data and the
 * earth data.
 */
package de.alsanor.framework.rungps.coreuv.data;

import android.content.Context;
import android.hardware.SensorManager;
import android.location.LocationManager;

import de.alsanor.framework.rungps.coreuv.components.navigator.Navigator;
import de.alsanor.framework.rungps.coreuv.components.translation.Trans;
import de.alsanor.framework.rungps.coreuv.components.translation.VoiceTrans;
import de.alsanor.framework.rungps.coreuv.data.configuration.Configuration;
import de.alsanor.framework.rungps.coreuv.data.configuration.ConfigurationRootPath;
import de.alsanor.framework.rungps.coreuv.data.interval.IntervalTraining;
import de.alsanor.framework.rungps.coreuv.data.map_images.MapImages;
import de.alsanor.framework.rungps.coreuv.data.sports.Sports;
import de.alsanor.framework.rungps.coreuv.data.theearth.TheEarth;
import de.alsanor.framework.rungps.coreuv.data.training.TrainingProfile;
import de.alsanor.framework.rungps.coreuv.data.training_plan.TrainingPlan;
import de.alsanor.framework.rungps.coreuv.data.user.UserProfile;
import de.alsanor.framework.rungps.coreuv.data.waypoints.Waypoints;
import de.alsanor.framework.rungps.coreuv.utils.FormatUtils;
import de.alsanor.framework.rungps.frameworks.air_pressure.AirPressureProvider;
import de.alsanor.framework.rungps.frameworks.application.ThisApplication;
import de.alsanor.framework.rungps.frameworks.compass.CompassAndPedometer;
import de.alsanor.framework.rungps.frameworks.gps.GPS;
import de.alsanor.framework.rungps.frameworks.gps.GPSInfo;
import de.alsanor.framework.rungps.frameworks.gps.GPSInfoUpdateListener;
import de.alsanor.framework.rungps.frameworks.gps.Position;
import de.alsanor.framework.rungps.frameworks.gps.impl.android.FusedAndroidGPSImplementation;
import de.alsanor.framework.rungps.frameworks.heart_rate.HeartRateProvider;
import de.alsanor.framework.rungps.frameworks.temperature.TemperatureProvider;
import de.alsanor.framework.rungps.guiuv.skins.UVSkins;

import java.io.File;

public class RunGPSBase implements GPSInfoUpdateListener
{
	public static String version = "0.0.0 ";
	public static int build = 0;
	
	/**
	 * Passed unchanged to both Trans.load and VoiceTrans.load in each init method.
	 */
	public static int numberOfTranslatedTexts = 980;
	
	
	/**
	 * These stay null until init or initForWear runs; initForWear leaves mapImages, trainingPlan,
	 * intervalTraining and theEarth null.
	 */
	Configuration configuration; 
	UserProfile userProfile;
	MapImages mapImages;
	Sports sports;
	Waypoints waypoints;
	Navigator navigator;
	IntervalTraining intervalTraining;
	TrainingPlan trainingPlan;
	GPS gps;
	CompassAndPedometer compassAndPedometer;
	TrainingProfile trainingProfile;
	TheEarth theEarth;

	/**
	 * Relative subdirectory names that GetExportsDir, GetReportsDir and GetTempDir append to the
	 * configuration root path.
	 */
	final String EXPORTS_DIR = "exports";
	final String REPORTS_DIR = "reports";
	final String TEMP_DIR = "tmp";

	/**
	 * Largest totalDistanceRaw seen by Update since the last save(); save() moves it into
	 * userProfile.odoDistance and sets it back to 0.
	 */
	double monitorDistance = 0;
	public double getMonitorDistance() { return monitorDistance; }

	static RunGPSBase satRunnerBase;
	/**
	 * Filled on the first call to getConfigurationRootPath and reused afterwards.
	 */
	String configurationRootPath = null;
	HeartRateProvider heartRateMonitor = HeartRateProvider.GetInstance();
	TemperatureProvider temperatureProvider = TemperatureProvider.GetInstance();
	AirPressureProvider airPressureProvider = AirPressureProvider.GetInstance();
	
	/**
	 * Synchronized so that concurrent first calls cannot create two instances.
	 */
	public static synchronized RunGPSBase getInstance() 
	{
		if (satRunnerBase == null)
		{
			satRunnerBase = new RunGPSBase();
		}
		return satRunnerBase;
	}

	public Configuration getConfiguration() {
		return configuration;
	}

	public UserProfile getUserProfile() {
		return userProfile;
	}
	
	public TrainingProfile getTrainingProfile() {
		return trainingProfile;
	}
	
	public void setTrainingProfile(TrainingProfile t) {
		trainingProfile = t;
		// theEarth is null before init and after initForWear, hence the check; otherwise its
		// projection reference is reset for the new profile.
		if(theEarth != null) theEarth.ResetProjectionReferencePosition();
	}

	public TrainingPlan getTrainingPlan() {
		return trainingPlan;
	}
	
	public void setTrainingPlan(TrainingPlan trainingPlan) {
		this.trainingPlan = trainingPlan;
	}
	
	public Waypoints getWaypoints() {
		return waypoints;
	}

	public Navigator getNavigator() {
		return navigator;
	}

	public Sports getSports() {
		return sports;
	}
	
	public GPS getGPS() {
		return gps;
	}

	public CompassAndPedometer getCompassAndPedometer() {
		return compassAndPedometer;
	}

	public MapImages getMapImages() {
		return mapImages;
	}
	
	public TheEarth getTheEarth() {
		return theEarth;
	}

	public HeartRateProvider GetHeartRateProvider() {
		return heartRateMonitor;
	}

	public TemperatureProvider GetTemperatureProvider() {
		return temperatureProvider;
	}
	
	public AirPressureProvider GetAirPressureProvider() {
		return airPressureProvider;
	}
	
	public IntervalTraining GetIntervalTraining() {
		return intervalTraining;
	}

	public void SetIntervalTraining(IntervalTraining i) {
		intervalTraining = i;
	}

	public boolean isInited()
	{
		return configuration != null;
	}

	/**
	 * Not guarded against repeated calls: a second call replaces every data object with a new one,
	 * except gps, which is kept when already set. The gps object is created before
	 * configuration.SetGPSConnectionParams runs.
	 */
	public synchronized void init(LocationManager locManager, SensorManager sensorManager, Context gpsImplInit) 
	{	
		configuration = new Configuration();
		
		// Calling getConfigurationRootPath here performs and caches the root directory lookup
		// before any data object is created.
		UVSkins.setRootDir(getConfigurationRootPath());
		Trans.load(numberOfTranslatedTexts);
		VoiceTrans.load(numberOfTranslatedTexts);
		
		userProfile = new UserProfile();
		mapImages = new MapImages();
		sports = new Sports();
		waypoints = new Waypoints(true);
		navigator = new Navigator();
		trainingPlan = new TrainingPlan(true);
		compassAndPedometer = new CompassAndPedometer();
		if(gps == null) gps = new FusedAndroidGPSImplementation(locManager, sensorManager, gpsImplInit);
		configuration.SetGPSConnectionParams();
		trainingProfile = new TrainingProfile();
		intervalTraining = new IntervalTraining();
		theEarth = new TheEarth();
	}

	public synchronized void initForWear(LocationManager locManager, SensorManager sensorManager, Context gpsImplInit) 
	{
		// Returns at once if either init method already created the configuration, so a repeated
		// call changes nothing.
		if(configuration != null) return;

		configuration = new Configuration();
		Trans.load(numberOfTranslatedTexts);
		VoiceTrans.load(numberOfTranslatedTexts);
		userProfile = new UserProfile();
		sports = new Sports();
		waypoints = new Waypoints(true);
		navigator = new Navigator();
		compassAndPedometer = new CompassAndPedometer();
		if(gps == null) gps = new FusedAndroidGPSImplementation(locManager, sensorManager, gpsImplInit);
		configuration.SetGPSConnectionParams();
		trainingProfile = new TrainingProfile();
		// Interval training is switched off in the configuration; intervalTraining itself is not
		// created in this path and stays null.
		configuration.SetIntervalTrainingEnabled(false);
	}

	/**
	 * Folds the distance in first, e.g. odoDistance 1000 and monitorDistance 250 give 1250 with
	 * monitorDistance reset to 0, then saves with intoLongTermMap set to true.
	 */
	public void save()
	{
		userProfile.odoDistance += monitorDistance;
		monitorDistance = 0;
	    save(true);
	}
	
	public void remememberPosition()
	{
		// Stores the current GPS position as three extended parameters of the user profile, each
		// number formatted with FormatUtils.Double2StringEN.
		Position p = gps.GetCurrentPosition();
	    userProfile.SetExtendedParameter("latitude", FormatUtils.Double2StringEN(p.latitude));
	    userProfile.SetExtendedParameter("longitude", FormatUtils.Double2StringEN(p.longitude));
	    userProfile.SetExtendedParameter("altitude", FormatUtils.Double2StringEN(p.altitude));
	}
	
	public void save(boolean intoLongTermMap)
	{
	    // Silently does nothing if any of the four objects is null; after initForWear trainingPlan
	    // is null, so nothing is written in that mode.
	    if(userProfile == null || configuration == null || trainingProfile == null || trainingPlan == null) return;
	    
	    // The position goes into the user profile before userProfile.save(), so it is written out
	    // with it.
	    remememberPosition();
	    configuration.Save();
	    userProfile.save();
	    
	    // The training profile is closed before it is added to the instant trail map.
	    trainingProfile.Close();
	    
	    trainingProfile.AddToInstantTrailMap();
	    
	    if(trainingPlan != null) trainingPlan.Save();
	    
	    if(theEarth != null)
	    	theEarth.SaveAndClose();
	}

	/**
	 * Resolved once via ConfigurationRootPath.findOrCreateKitKat from ThisApplication.appRootDir;
	 * the cached string is returned on later calls even if the directory changes on disk.
	 */
	public String getConfigurationRootPath()
    {
		if(configurationRootPath == null)
			configurationRootPath = ConfigurationRootPath.findOrCreateKitKat(ThisApplication.appRootDir);
		return configurationRootPath;
    }
	
	/**
	 * Builds root plus separator plus the subdirectory name and calls mkdirs on every call; mkdirs
	 * leaves an existing directory alone, and the path is returned whether or not creation
	 * succeeded.
	 */
	public String GetExportsDir()
	{
		String exportsDir = getConfigurationRootPath() 
			+ File.separatorChar + EXPORTS_DIR;
		(new File(exportsDir)).mkdirs();
		return exportsDir;
	}
	
	public String GetTempDir()
	{
		String tmpDir = getConfigurationRootPath() 
			+ File.separatorChar + TEMP_DIR;
		(new File(tmpDir)).mkdirs();
		return tmpDir;
	}
	
	public String GetReportsDir()
	{
		String reportsDir = getConfigurationRootPath() 
			+ File.separatorChar + REPORTS_DIR;
		(new File(reportsDir)).mkdirs();
		return reportsDir;
	}

	@Override
	public void Update(GPSInfo gpsInfo) 
	{
	    // Only grows: with monitorDistance 500, an update reporting 480 leaves it at 500, while
	    // 520 raises it to 520.
	    if(gpsInfo.totalDistanceRaw > monitorDistance)
	    	monitorDistance = gpsInfo.totalDistanceRaw;
		
		// The distance above is still tracked during shutdown, but the training profile no longer
		// receives updates.
		if(ThisApplication.shutdownRequested) 
			return;
		
		trainingProfile.Update(gpsInfo);
	}
}

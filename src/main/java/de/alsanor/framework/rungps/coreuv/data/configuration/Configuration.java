/*
 * Holds the app's user settings in memory, starting from field defaults. It reads them from an XML
 * file under the configuration root path supplied by the RunGPSBase singleton when the object is
 * built, and writes them back in Save. Load parses the file into a map of child elements keyed by
 * name, overwrites each field, and applies a fallback or range check per key. Several setters and
 * Load also push values onward: GPS and heart-rate connection parameters are re-sent, and some
 * values go into static settings of TrainingProfile, GPSInfo and Route. Three display formats are
 * kept as static fields of FormatUtils rather than here.
 */
package de.alsanor.framework.rungps.coreuv.data.configuration;

import de.alsanor.framework.rungps.coreuv.components.live_tracking.Pinger;
import de.alsanor.framework.rungps.coreuv.components.navigator.Route;
import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;
import de.alsanor.framework.rungps.coreuv.data.training.TrainingProfile;
import de.alsanor.framework.rungps.coreuv.gui.android.MessageBox;
import de.alsanor.framework.rungps.coreuv.utils.AltitudeFormat;
import de.alsanor.framework.rungps.coreuv.utils.DistanceFormat;
import de.alsanor.framework.rungps.coreuv.utils.FileUtils;
import de.alsanor.framework.rungps.coreuv.utils.FormatUtils;
import de.alsanor.framework.rungps.coreuv.utils.LonLatFormat;
import de.alsanor.framework.rungps.coreuv.utils.XmlUtils;
import de.alsanor.framework.rungps.frameworks.gps.GPS;
import de.alsanor.framework.rungps.frameworks.gps.GPSInfo;
import de.alsanor.framework.rungps.frameworks.heart_rate.HeartRateProvider;
import de.alsanor.framework.rungps.frameworks.nanoxml.XMLElement;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.util.Map;

/**
 * Field initializers apply when the file is missing, empty or unreadable. Once parsing succeeds,
 * Load uses its own per-key fallback, which can differ from the initializer: automaticLapDetection
 * and splitOnIntervalChange start true but load as false, and vibrationEnabled starts false but
 * loads as true, when their keys are absent.
 */
public class Configuration {
	String textLanguage = "EN";
	String voiceLanguage = "EN";
	String skin = "modern";
	boolean autoConnectGPS = true;
	boolean useSpeedValueFromGPS = false;
	boolean useHeadingValueFromGPS = false;
	boolean useMagneticCompassHeading = true;
	int speedSmoothingBufferSize = 35;
	int altitudeSmoothingBufferSize = 60;
	boolean useBarometricAltitude = false;
	int manualAltitudeCorrection = 0;
	boolean automaticLapDetection = true;
	boolean splitOnIntervalChange = true;
	boolean distanceLapDetection = false;
	double distanceLapDetectionDistance = 1000.0;
	double swimLaneLength = 50.0;
	double stepLengthRunning = 1.0;
	double stepLengthWalking = 0.75;
	int minRelevantPauseDurationSec = 5;
	/**
	 * The default comes from GPSInfo; Load replaces it only with a stored value between 4.0 and 50
	 * inclusive.
	 */
	double maxAcceptedDOP = GPSInfo.maxWeakQualityDilution;
	int bringMeBackToRouteDistanceFromRoute = 70;
	boolean doCrossroadsBasedRouting = true;
	String hrmType = "Bluetooth Low Energy";
	String hrmPortName = "COM7";
	int hrmBaudRate = 19200;
	boolean	autoConnectHRM = false;
	boolean	fastAutoConnectBLE = false;
	boolean useSpeedFromSensor = false;
	boolean useHeartRateFromAndroidWear = true;
	boolean useHeartRateFromAndroidWearInBackground = true;
	private boolean keepScreenOnAndroidWear = true;
	boolean doAndroidWearNotificationUpdates = false;
	boolean bleHRSensorIsActive = true;
	boolean bleCSCSensorIsActive = false;    // CSC = Cycling Speed and Cadence
	boolean useDistanceFromSensor = false;
	int wheelCircumference = 2220; // in mm
	boolean useAndroidWearNotifications = false;
	boolean useAndroidWearApp = true;   // enables Android Wear App
	int androidWearUpdateFrequency = 5; // in seconds
	int androidWearDisplayIndex = 0;
	boolean bleOximeterSensorIsActive = false;
	/**
	 * deviceID, licence and daysLeftForTesting are neither written by Save nor read by Load, so
	 * they only hold what setters put in during a run.
	 */
	String deviceID = "unknown";
	String licence = "";
	int daysLeftForTesting = -9999;
	boolean instantTrailMapping = true;
	boolean autoActivateMapImage = true;
	int maxNumberOfMapImagesShown = 3;
	/**
	 * A semicolon-separated list of sport names. Load replaces the whole string when the file has
	 * a sports entry, without splitting or checking it.
	 */
	String sports = "ball-playing;canoeing;climbing;cross-country-skiing;cycling;driving;drone-flying;ebike;" +
			"fitness-training;geocaching;golfing;hiking;ice-skating;motorcycling;mountainbiking;mushing;" +
			"nordic-walking;promenading;race-biking;resting;riding;rollerblading;rowing;running;sailing;sightseeing;" +
			"skiing;ski-touring;sledding;snowboarding;snowshoeing;soaring;spinning;stand-up-paddling;stretching;swimming;walking;" +
			"weightlifting;windsurfing";
	boolean selectSportOnProgramStartup = false;
	boolean hideStatusBar = true;
    boolean keepBacklightTurnedOn = false;
	/**
	 * The default comes from Pinger.PING_URL. Load overwrites it with any stored string.
	 */
	String liveTrackingURL = Pinger.PING_URL;
	boolean intervalTrainingEnabled = false;
    boolean vibrationEnabled = false;
    int trainingStartDelay = 10; // sec

	/**
	 * In both Load and Save this name is joined to the configuration root path with
	 * File.separatorChar.
	 */
	public static final String FILE_NAME = "configuration.xml";
	/**
	 * Save gives the root element this name; Load reads the children without checking the root's
	 * name.
	 */
	static final String ROOT_ELEMENT_NAME = "configuration";


	public String getTextLanguage() {
		return textLanguage;
	}

	public void setTextLanguage(String value) {
		textLanguage = value;
	}

	public String getVoiceLanguage() {
		return voiceLanguage;
	}

	public void setVoiceLanguage(String value) {
		voiceLanguage = value;
	}

	public String getSkin() {
		return skin;
	}

	public void setSkin(String value) {
		skin = value;
	}

	public boolean getAutoConnectGPS() {
		return autoConnectGPS;
	}

	public void setAutoConnectGPS(boolean value) {
		autoConnectGPS = value;
	}

	public boolean getUseSpeedValueFromGPS() {
		return useSpeedValueFromGPS;
	}

	/**
	 * Like the other GPS-related setters, this stores the field and then re-sends all nine GPS
	 * parameters through SetGPSConnectionParams. That call does nothing while RunGPSBase has no
	 * GPS.
	 */
	public void setUseSpeedValueFromGPS(boolean value) {
		useSpeedValueFromGPS = value;
		SetGPSConnectionParams();
	}

	public boolean getUseHeadingValueFromGPS() {
		return useHeadingValueFromGPS;
	}

	public void setUseHeadingValueFromGPS(boolean value) {
		useHeadingValueFromGPS = value;
		SetGPSConnectionParams();
	}

	public boolean getUseMagneticCompassHeading() {
		return useMagneticCompassHeading;
	}

	public void setUseMagneticCompassHeading(boolean value) {
		useMagneticCompassHeading = value;
		SetGPSConnectionParams();
	}

	public int getSpeedSmoothingBufferSize() {
		return speedSmoothingBufferSize;
	}

	public void setSpeedSmoothingBufferSize(int value) {
		speedSmoothingBufferSize = value;
		SetGPSConnectionParams();
	}

	public int getAltitudeSmoothingBufferSize() {
		return altitudeSmoothingBufferSize;
	}

	public void setAltitudeSmoothingBufferSize(int value) {
		altitudeSmoothingBufferSize = value;
		SetGPSConnectionParams();
	}

	public boolean getUseBarometricAltitude() {
		return useBarometricAltitude;
	}

	public void setUseBarometricAltitude(boolean value) {
		useBarometricAltitude = value;
		SetGPSConnectionParams();
	}

	public int getManualAltitudeCorrection() {
		return manualAltitudeCorrection;
	}

	/**
	 * Load assigns this without any check, so zero or negative stored values are taken as they
	 * are.
	 */
	public void setManualAltitudeCorrection(int value) {
		manualAltitudeCorrection = value;
		SetGPSConnectionParams();
	}

	public boolean getAutomaticLapDetection() {
		return automaticLapDetection;
	}

	public void setAutomaticLapDetection(boolean value) {
		automaticLapDetection = value;
	}

	public boolean getSplitOnIntervalChange() {
		return splitOnIntervalChange;
	}

	public void setSplitOnIntervalChange(boolean value) {
		splitOnIntervalChange = value;
	}

	public boolean getDistanceLapDetection() {
		return distanceLapDetection;
	}

	public void setDistanceLapDetection(boolean value) {
		distanceLapDetection = value;
	}

	public double getDistanceLapDetectionDistance() {
		return distanceLapDetectionDistance;
	}

	public void setDistanceLapDetectionDistance(double value) {
		distanceLapDetectionDistance = value;
	}

	public double getSwimLaneLength() {
		return swimLaneLength;
	}

	public void setSwimLaneLength(double value) {
		swimLaneLength = value;
	}

	public double getStepLengthRunning() {
		return stepLengthRunning;
	}

	public void setStepLengthRunning(double value) {
		stepLengthRunning = value;
	}

	public double getStepLengthWalking() {
		return stepLengthWalking;
	}

	public void setStepLengthWalking(double value) {
		stepLengthWalking = value;
	}

	public int getMinRelevantPauseDurationSec() {
		return minRelevantPauseDurationSec;
	}

	/**
	 * Besides the field, this pushes the value into TrainingProfile's static setting. Load calls
	 * this setter only for stored values above 0.
	 */
	public void setMinRelevantPauseDurationSec(int value) {
		minRelevantPauseDurationSec = value;
		TrainingProfile.SetMinRelevantPauseDurationSec(value);
	}

	public double GetMaxAcceptedDOP() {
		return maxAcceptedDOP;
	}

	/**
	 * This setter applies no range check itself and forwards the value to GPSInfo. Only Load
	 * restricts the value to 4.0–50.
	 */
	public void SetMaxAcceptedDOP(double maxAcceptedDOP) {
		this.maxAcceptedDOP = maxAcceptedDOP;
		GPSInfo.SetMaxAcceptedDOP(maxAcceptedDOP);
	}

	public int getBringMeBackToRouteDistanceFromRoute() {
		return bringMeBackToRouteDistanceFromRoute;
	}

	/**
	 * Also forwards the distance to Route's static setting; Load calls this only for stored values
	 * above 0.
	 */
	public void setBringMeBackToRouteDistanceFromRoute(int value) {
		bringMeBackToRouteDistanceFromRoute = value;
		Route.SetBringMeBackToRouteDistanceFromRoute(value);
	}

	public boolean getDoCrossroadsBasedRouting() {
		return doCrossroadsBasedRouting;
	}

	public void setDoCrossroadsBasedRouting(boolean value) {
		doCrossroadsBasedRouting = value;
	}

	public String GetHRMType() {
		return hrmType;
	}

	/**
	 * Each of the three HRM setters re-sends through SetHRMConnectionParams, which passes only
	 * hrmType to the provider.
	 */
	public void SetHRMType(String hrmType) {
		this.hrmType = hrmType;
		SetHRMConnectionParams();
	}

	public String GetHRMPortName() {
		return hrmPortName;
	}

	/**
	 * Changing the port name re-sends only the type; the port name itself stays in this object.
	 */
	public void SetHRMPortName(String hrmPortName) {
		this.hrmPortName = hrmPortName;
		SetHRMConnectionParams();
	}

	public int GetHRMBaudRate() {
		return hrmBaudRate;
	}

	public void SetHRMBaudRate(int hrmBaudRate) {
		this.hrmBaudRate = hrmBaudRate;
		SetHRMConnectionParams();
	}

	public boolean getAutoConnectHRM() {
		return autoConnectHRM;
	}

	public void setAutoConnectHRM(boolean value) {
		autoConnectHRM = value;
	}

	public boolean getFastAutoConnectBLE() {
		return fastAutoConnectBLE;
	}

	public void setFastAutoConnectBLE(boolean value) {
		fastAutoConnectBLE = value;
	}

	public boolean getUseSpeedFromSensor() {
		return useSpeedFromSensor;
	}

	public void setUseSpeedFromSensor(boolean value) {
		useSpeedFromSensor = value;
		SetGPSConnectionParams();
	}

	public boolean getUseHeartRateFromAndroidWear() {
		return useHeartRateFromAndroidWear;
	}

	public void setUseHeartRateFromAndroidWear(boolean value) {
		useHeartRateFromAndroidWear = value;
	}

	public boolean getUseHeartRateFromAndroidWearInBackground() {
		return useHeartRateFromAndroidWearInBackground;
	}

	public void setUseHeartRateFromAndroidWearInBackground(boolean value) {
		useHeartRateFromAndroidWearInBackground = value;
	}

	public boolean getKeepScreenOnAndroidWear() {
		return keepScreenOnAndroidWear;
	}

	public void setKeepScreenOnAndroidWear(boolean value) {
		keepScreenOnAndroidWear = value;
	}

	public boolean getDoAndroidWearNotificationUpdates() {
		return doAndroidWearNotificationUpdates;
	}

	public void setDoAndroidWearNotificationUpdates(boolean value) {
		doAndroidWearNotificationUpdates = value;
	}
		
	public boolean getBleHRSensorIsActive() {
		return bleHRSensorIsActive;
	}

	public void setBleHRSensorIsActive(boolean value) {
		bleHRSensorIsActive = value;
	}
		
	public boolean getBleCSCSensorIsActive() {
		return bleCSCSensorIsActive;
	}

	public void setBleCSCSensorIsActive(boolean value) {
		bleCSCSensorIsActive = value;
	}
		
	public boolean getUseDistanceFromSensor() {
		return useDistanceFromSensor;
	}

	public void setUseDistanceFromSensor(boolean value) {
		useDistanceFromSensor = value;
		SetGPSConnectionParams();
	}

	public int getWheelCircumference() {
		return wheelCircumference;
	}

	/**
	 * The value is in millimetres. Load accepts only values above 0, so a stored 0 keeps the
	 * current 2220.
	 */
	public void setWheelCircumference(int value) {
		wheelCircumference = value;
	}
		
	public boolean getUseAndroidWearNotifications() {
		return useAndroidWearNotifications;
	}

	public void setUseAndroidWearNotifications(boolean value) {
		useAndroidWearNotifications = value;
	}

	public boolean getUseAndroidWearApp() {
		return useAndroidWearApp;
	}

	public void setUseAndroidWearApp(boolean value) {
		useAndroidWearApp = value;
	}
	
	public int getAndroidWearUpdateFrequency() {
		return androidWearUpdateFrequency;
	}

	/**
	 * The value is in seconds. Load replaces a loaded 0 with 5, while negative values pass through
	 * unchanged.
	 */
	public void setAndroidWearUpdateFrequency(int value) {
		androidWearUpdateFrequency = value;
	}
	
	public int getAndroidWearDisplayIndex() {
		return androidWearDisplayIndex;
	}

	public void setAndroidWearDisplayIndex(int value) {
		androidWearDisplayIndex = value;
	}

	public boolean getBleOximeterSensorIsActive() {
		return bleOximeterSensorIsActive;
	}

	public void setBleOximeterSensorIsActive(boolean value) {
		bleOximeterSensorIsActive = value;
	}

	public String getDeviceID() {
		return deviceID;
	}

	public void setDeviceID(String value) {
		deviceID = value;
	}
		
	public String getLicence() {
		return licence;
	}

	public void setLicence(String value) {
		licence = value;
	}

	public int getDaysLeftForTesting() {
		return daysLeftForTesting;
	}

	public void setDaysLeftForTesting(int value) {
		daysLeftForTesting = value;
	}
				
	public boolean getInstantTrailMapping() {
		return instantTrailMapping;
	}

	public void setInstantTrailMapping(boolean value) {
		instantTrailMapping = value;
	}
			
	/**
	 * There is no setter, so only Load changes this value.
	 */
	public boolean getAutoActivateMapImage() {
		return autoActivateMapImage;
	}

	public int getMaxNumberOfMapImagesShown() {
		return maxNumberOfMapImagesShown;
	}

	/**
	 * Load replaces a loaded value of 0 or less with 3.
	 */
	public void setMaxNumberOfMapImagesShown(int value) {
		maxNumberOfMapImagesShown = value;
	}
				
	public String getSports() {
		return sports;
	}

	public void setSports(String value) {
		sports = value;
	}
					
	public boolean getSelectSportOnProgramStartup() {
		return selectSportOnProgramStartup;
	}

	public void setSelectSportOnProgramStartup(boolean value) {
		selectSportOnProgramStartup = value;
	}

	public boolean getHideStatusBar() {
		return hideStatusBar;
	}

	public void setHideStatusBar(boolean value) {
		hideStatusBar = value;
	}

	public boolean getKeepBacklightTurnedOn() {
        return keepBacklightTurnedOn;
    }

    public void setKeepBacklightTurnedOn(boolean value) {
        this.keepBacklightTurnedOn = value; }

	public String getLiveTrackingURL() {
		return liveTrackingURL;
	}

	public void setLiveTrackingURL(String value) {
		liveTrackingURL = value;
	}

	public boolean GetIntervalTrainingEnabled() { return intervalTrainingEnabled; }

	public void SetIntervalTrainingEnabled(boolean value) { intervalTrainingEnabled = value; }

    public boolean GetVibrationEnabled() { return vibrationEnabled; }

    public void SetVibrationEnabled(boolean value) { vibrationEnabled = value; }

    /**
     * The delay is in seconds. Load reads it with the getInt overload that takes 10 as its
     * default.
     */
    public int getTrainingStartDelay() { return trainingStartDelay; }

    public void setTrainingStartDelay(int value) { trainingStartDelay = value; }

	/**
	 * Parses a stored boolean with a bias toward the default. When the default is true, anything
	 * except "false" in any case counts as true. When the default is false, only "true" in any
	 * case counts as true. For example, "yes" gives true with default true and false with default
	 * false. A null value returns the default.
	 */
	boolean isTrue(String val, boolean default_) {
		if(val == null) return default_;
		return default_ ? (!"false".equals(val.toLowerCase())) : ("true".equals(val.toLowerCase())); }


	//	 -------------- load / save stuff


	public Configuration() {
		// Constructing the object reads the file immediately. This needs RunGPSBase.getInstance()
		// to supply the root path, and it may re-send GPS and HRM parameters and update the static
		// TrainingProfile, GPSInfo and Route settings as side effects.
		Load(); }

	/**
	 * Fetches the GPS from the RunGPSBase singleton on every call and hands over the current
	 * values of all nine GPS-related fields at once. When no GPS exists yet, the values stay here
	 * and only reach the GPS on a later call.
	 */
	public void SetGPSConnectionParams() {
		GPS gps = RunGPSBase.getInstance().getGPS();
		if(gps != null)
			gps.SetConnectionParams(speedSmoothingBufferSize,
					altitudeSmoothingBufferSize, manualAltitudeCorrection,
					useSpeedValueFromGPS, useSpeedFromSensor, useDistanceFromSensor, 
					useHeadingValueFromGPS, useMagneticCompassHeading, useBarometricAltitude); }

	/**
	 * Same pattern as SetGPSConnectionParams: the provider comes from the singleton and is skipped
	 * when null. Only hrmType is passed on.
	 */
	public void SetHRMConnectionParams() {
		HeartRateProvider hrp = RunGPSBase.getInstance().GetHeartRateProvider();
		if(hrp != null)
			hrp.SetConnectionParams(hrmType);
	}

	/**
	 * Reads the file, then assigns fields one key at a time in the order below. An early return,
	 * when the file is missing, empty or fails to parse, leaves every field at its current value
	 * and pushes nothing to GPS or HRM.
	 */
	public void Load() {
		XMLElement mainElement = new XMLElement();
		String fileName = RunGPSBase.getInstance().getConfigurationRootPath() + 
				File.separatorChar + FILE_NAME;
		 File file = new File(fileName);
   	     // With no file, the initializer defaults stand until Save first writes one.
   	     if(!file.exists()) return;
   	     // an empty configuration file is backed up and removed
   	     if(file.length() == 0) {
   	    	 int copyErrorCode = FileUtils.copyFile(file.getPath(), file.getPath() + ".bak");
   	    	 // The empty file is deleted only when copyFile returns 0. If the backup fails, the
   	    	 // empty file stays and takes this same path on the next load.
   	    	 if(copyErrorCode == 0) file.delete();
   	    	 return;
   	     }
		LineNumberReader reader = null;
		// Any exception while opening or parsing shows a message box and returns before any field
		// changes. The finally block closes the reader and ignores errors during close.
		try {
			reader = new LineNumberReader(new InputStreamReader(
					new FileInputStream(fileName)));
			mainElement.parseFromReader(reader);
		} catch (Exception e) {
			MessageBox.show("Error reading in configuration file '" + fileName + "', message: " +
					e.getMessage());
			return;
		} finally {
			if (reader != null)
				try { reader.close(); } catch (Exception e) {}
		}

		// Every lookup below goes through this map of child elements keyed by element name. Stored
		// keys must match exactly, including suffixes such as _v2, _v3 and _V2, or the value is
		// treated as absent.
		Map<String, XMLElement> config = mainElement.getChildMap();
		String value = XmlUtils.getString(config, "textLanguage");
		if (value != null)
			textLanguage = value;
		value = XmlUtils.getString(config, "voiceLanguage");
		if (value != null)
			voiceLanguage = value;
		value = XmlUtils.getString(config, "skin");
		if (value != null)
			skin = value;
		// The second argument to isTrue is the fallback for an absent key, as described at isTrue.
		autoConnectGPS = isTrue(XmlUtils.getString(config, "autoConnectGPS"), true);
		useSpeedValueFromGPS = isTrue(XmlUtils.getString(config, "useSpeedValueFromGPS_v2"), false);
		useHeartRateFromAndroidWear = isTrue(XmlUtils.getString(config, "useHeartRateFromAndroidWear_v2"), true);
		useHeartRateFromAndroidWearInBackground = isTrue(XmlUtils.getString(config, "useHeartRateFromAndroidWearInBackground"), true);
		doAndroidWearNotificationUpdates = isTrue(XmlUtils.getString(config, "doAndroidWearNotificationUpdates"), false);
		keepScreenOnAndroidWear = isTrue(XmlUtils.getString(config, "keepScreenOnAndroidWear"), true);
		useHeadingValueFromGPS = isTrue(XmlUtils.getString(config, "useHeadingValueFromGPS"), false);
		useMagneticCompassHeading = isTrue(XmlUtils.getString(config, "useMagneticCompassHeading"), true);
		// Speed smoothing is read from the _v3 key, and values of 0 or less leave the current
		// buffer size in place.
		int i = XmlUtils.getInt(config, "speedSmoothingBufferSize_v3");
		if (i > 0) speedSmoothingBufferSize = i;
		i = XmlUtils.getInt(config, "wheelCircumference");
		if (i > 0) wheelCircumference = i;
		i = XmlUtils.getInt(config, "altitudeSmoothingBufferSize");
		if (i > 0) altitudeSmoothingBufferSize = i;
		i = XmlUtils.getInt(config, "manualAltitudeCorrection");
		manualAltitudeCorrection = i;
		useBarometricAltitude = isTrue(XmlUtils.getString(config, "useBarometricAltitude"), false);
        i = XmlUtils.getInt(config, "minRelevantPauseDurationSec");
        // The setter is used here rather than a plain assignment so that TrainingProfile also
        // receives the loaded value.
        if (i > 0) setMinRelevantPauseDurationSec(i);
		double d = XmlUtils.getDouble(config, "maxAcceptedDOP");
		// For example, 3.5 or 60 is ignored and the default stays, while 10 is stored and
		// forwarded to GPSInfo through the setter.
		if (d >= 4.0 && d <= 50) SetMaxAcceptedDOP(d);
		// This pushes the GPS fields read so far. useSpeedFromSensor and useDistanceFromSensor are
		// assigned further down, so this call passes their values as they stood before that point.
		SetGPSConnectionParams();
		value = XmlUtils.getString(config, "hrmType_V2");
		if (value != null) hrmType = value;
		value = XmlUtils.getString(config, "hrmPortName");
		if (value != null) hrmPortName = value;
		i = XmlUtils.getInt(config, "hrmBaudRate");
		if (i > 0) hrmBaudRate = i;
		autoConnectHRM = isTrue(XmlUtils.getString(config, "autoConnectHRM"), false);
		fastAutoConnectBLE = isTrue(XmlUtils.getString(config, "fastAutoConnectBLE"), false);
		useDistanceFromSensor = isTrue(XmlUtils.getString(config, "useDistanceFromSensor"), false);        
        useSpeedFromSensor = isTrue(XmlUtils.getString(config, "useSpeedFromSensor"), false);
        bleHRSensorIsActive = isTrue(XmlUtils.getString(config, "bleHRSensorIsActive"), true);
		bleCSCSensorIsActive = isTrue(XmlUtils.getString(config, "bleCSCSensorIsActive"), false);
		bleOximeterSensorIsActive = isTrue(XmlUtils.getString(config, "bleOximeterSensorIsActive"), false);
		// This runs after hrmType_V2 has been read, so the provider receives the loaded type.
		SetHRMConnectionParams();
		useAndroidWearNotifications = isTrue(XmlUtils.getString(config, "useAndroidWearNotifications"), false);
		useAndroidWearApp = isTrue(XmlUtils.getString(config, "useAndroidWearApp"), true);
		androidWearUpdateFrequency = XmlUtils.getInt(config, "androidWearUpdateFrequency");
		// A loaded 0 becomes 5 seconds; the display index on the next line is taken with no check.
		if (androidWearUpdateFrequency == 0) androidWearUpdateFrequency = 5;
		androidWearDisplayIndex = XmlUtils.getInt(config, "androidWearDisplayIndex");
		instantTrailMapping = isTrue(XmlUtils.getString(config, "instantTrailMapping"), true);
		autoActivateMapImage = isTrue(XmlUtils.getString(config, "autoActivateMapImage"), true);
		maxNumberOfMapImagesShown = XmlUtils.getInt(config, "maxNumberOfMapImagesShown");
		if (maxNumberOfMapImagesShown <= 0) maxNumberOfMapImagesShown = 3;
		value = XmlUtils.getString(config, "lonLatFormat");
		// These three formats are static on FormatUtils and shared with all formatting code. An
		// unknown name makes valueOf throw IllegalArgumentException, which is swallowed so the
		// current format stays.
		if (value != null)
			try {
				FormatUtils.lonLatFormat = LonLatFormat.valueOf(value);
			} catch (IllegalArgumentException e) {}
		value = XmlUtils.getString(config, "distanceFormat");
		if (value != null)
			try {
				FormatUtils.distanceFormat = DistanceFormat.valueOf(value);
			} catch (IllegalArgumentException e) {}
		value = XmlUtils.getString(config, "altitudeFormat");
		if (value != null)
			try {
				FormatUtils.altitudeFormat = AltitudeFormat.valueOf(value);
			} catch (IllegalArgumentException e) {}
		value = XmlUtils.getString(config, "sports");
		if (value != null)
			sports = value;
		i = XmlUtils.getInt(config, "bringMeBackToRouteDistanceFromRoute");
		// The setter forwards the loaded value to Route as well.
		if (i > 0)   setBringMeBackToRouteDistanceFromRoute(i);
		doCrossroadsBasedRouting = isTrue(XmlUtils.getString(config, "doCrossroadsBasedRouting"), true);
		selectSportOnProgramStartup = isTrue(XmlUtils.getString(config, "selectSportOnProgramStartup"), false);
		keepBacklightTurnedOn = isTrue(XmlUtils.getString(config, "keepBacklightTurnedOn"), false);
		hideStatusBar = isTrue(XmlUtils.getString(config, "hideStatusBar"), true);
		// These three lap options fall back to false when absent, regardless of the field
		// initializers.
		automaticLapDetection = isTrue(XmlUtils.getString(config, "automaticLapDetection"), false);
		splitOnIntervalChange = isTrue(XmlUtils.getString(config, "splitOnIntervalChange"), false);
		distanceLapDetection = isTrue(XmlUtils.getString(config, "distanceLapDetection"), false);
		distanceLapDetectionDistance = XmlUtils.getDouble(config, "distanceLapDetectionDistance");
		// Zero or negative values fall back, for example a stored -5 becomes 1000.0 and a stored
		// 400 stays.
		if (distanceLapDetectionDistance <= 0.0) distanceLapDetectionDistance = 1000.0;
		swimLaneLength = XmlUtils.getDouble(config, "swimLaneLength");
		if (swimLaneLength <= 0.0) swimLaneLength = 50.0;
		stepLengthRunning = XmlUtils.getDouble(config, "stepLengthRunning");
		// Both bounds are exclusive: 0.8 is kept, while 0.1 or 3.0 becomes 1.0. The walking length
		// below uses the same bounds with 0.75 as its fallback.
		if (stepLengthRunning <= 0.1 || stepLengthRunning >= 3.0) stepLengthRunning = 1.0;
		stepLengthWalking = XmlUtils.getDouble(config, "stepLengthWalking");
		if (stepLengthWalking <= 0.1 || stepLengthWalking >= 3.0) stepLengthWalking = 0.75;
		value = XmlUtils.getString(config, "liveTrackingURL");
		if (value != null)
			liveTrackingURL = value;
		intervalTrainingEnabled = isTrue(XmlUtils.getString(config, "intervalTrainingEnabled"), false);
		vibrationEnabled = isTrue(XmlUtils.getString(config, "vibrationEnabled"), true);
		// The stored value is taken as is, with 10 used when the key is absent.
		trainingStartDelay = XmlUtils.getInt(config, "trainingStartDelay", 10);
	}

	/**
	 * Builds a fresh root element and appends one child per setting under the same key names that
	 * Load looks up, then writes the whole file at once. Save does not re-read anything, so the
	 * file holds exactly the in-memory values.
	 */
	public void Save() {
		XMLElement elem = new XMLElement();
		elem.setName(ROOT_ELEMENT_NAME);
		// String concatenation turns a null field into the text "null", which Load would then read
		// back as that literal string.
		XmlUtils.append(elem, elem, "textLanguage", "" + textLanguage);
		XmlUtils.append(elem, elem, "voiceLanguage", "" + voiceLanguage);
		XmlUtils.append(elem, elem, "skin", "" + skin);
		XmlUtils.append(elem, elem, "instantTrailMapping", "" + instantTrailMapping);
		XmlUtils.append(elem, elem, "autoConnectGPS", "" + autoConnectGPS);
		XmlUtils.append(elem, elem, "useSpeedValueFromGPS_v2", "" + useSpeedValueFromGPS);
		XmlUtils.append(elem, elem, "useHeartRateFromAndroidWear_v2", "" + useHeartRateFromAndroidWear);
		XmlUtils.append(elem, elem, "useHeartRateFromAndroidWearInBackground", "" + useHeartRateFromAndroidWearInBackground);
		XmlUtils.append(elem, elem, "doAndroidWearNotificationUpdates", "" + doAndroidWearNotificationUpdates);
		XmlUtils.append(elem, elem, "keepScreenOnAndroidWear", "" + keepScreenOnAndroidWear);
		XmlUtils.append(elem, elem, "useHeadingValueFromGPS", "" + useHeadingValueFromGPS);
		XmlUtils.append(elem, elem, "useMagneticCompassHeading", "" + useMagneticCompassHeading);
		XmlUtils.append(elem, elem, "speedSmoothingBufferSize_v3", "" + speedSmoothingBufferSize);
		XmlUtils.append(elem, elem, "wheelCircumference", "" + wheelCircumference);
		XmlUtils.append(elem, elem, "altitudeSmoothingBufferSize",
				"" + altitudeSmoothingBufferSize);
		XmlUtils.append(elem, elem, "manualAltitudeCorrection", "" + manualAltitudeCorrection);
		XmlUtils.append(elem, elem, "useDistanceFromSensor", "" + useDistanceFromSensor);
		XmlUtils.append(elem, elem, "useBarometricAltitude", "" + useBarometricAltitude);
		// Doubles go through FormatUtils.Double2StringEN instead of plain concatenation.
		XmlUtils.append(elem, elem, "maxAcceptedDOP", FormatUtils.Double2StringEN(maxAcceptedDOP));
        XmlUtils.append(elem, elem, "autoActivateMapImage", "" + autoActivateMapImage);
		XmlUtils.append(elem, elem, "maxNumberOfMapImagesShown", "" + maxNumberOfMapImagesShown);
		XmlUtils.append(elem, elem, "hrmType_V2", "" + hrmType);
		XmlUtils.append(elem, elem, "hrmPortName", "" + hrmPortName);
		XmlUtils.append(elem, elem, "hrmBaudRate", "" + hrmBaudRate);
		XmlUtils.append(elem, elem, "autoConnectHRM", "" + autoConnectHRM);
		XmlUtils.append(elem, elem, "fastAutoConnectBLE", "" + fastAutoConnectBLE);
		XmlUtils.append(elem, elem, "useSpeedFromSensor", "" + useSpeedFromSensor);
		XmlUtils.append(elem, elem, "useDistanceFromSensor", "" + useDistanceFromSensor);		
		XmlUtils.append(elem, elem, "bleHRSensorIsActive", "" + bleHRSensorIsActive);
		XmlUtils.append(elem, elem, "bleCSCSensorIsActive", "" + bleCSCSensorIsActive);
		XmlUtils.append(elem, elem, "bleOximeterSensorIsActive", "" + bleOximeterSensorIsActive);
		XmlUtils.append(elem, elem, "bringMeBackToRouteDistanceFromRoute",
				"" + bringMeBackToRouteDistanceFromRoute);
		XmlUtils.append(elem, elem, "doCrossroadsBasedRouting", "" + doCrossroadsBasedRouting);
		// Load parses these back with valueOf, so the saved text has to match a constant name of
		// the enum.
		XmlUtils.append(elem, elem, "lonLatFormat", "" + FormatUtils.lonLatFormat);
		XmlUtils.append(elem, elem, "distanceFormat", "" + FormatUtils.distanceFormat);
		XmlUtils.append(elem, elem, "altitudeFormat", "" + FormatUtils.altitudeFormat);
		XmlUtils.append(elem, elem, "sports", "" + sports);
		XmlUtils.append(elem, elem, "selectSportOnProgramStartup", "" + selectSportOnProgramStartup);
		XmlUtils.append(elem, elem, "keepBacklightTurnedOn", "" + keepBacklightTurnedOn);
        XmlUtils.append(elem, elem, "hideStatusBar", "" + hideStatusBar);
		XmlUtils.append(elem, elem, "automaticLapDetection", "" + automaticLapDetection);
		XmlUtils.append(elem, elem, "splitOnIntervalChange", "" + splitOnIntervalChange);
		XmlUtils.append(elem, elem, "distanceLapDetection", "" + distanceLapDetection);
		XmlUtils.append(elem, elem, "distanceLapDetectionDistance",
				FormatUtils.Double2StringEN(distanceLapDetectionDistance));
		XmlUtils.append(elem, elem, "swimLaneLength", FormatUtils.Double2StringEN(swimLaneLength));
		XmlUtils.append(elem, elem, "stepLengthRunning", FormatUtils.Double2StringEN(stepLengthRunning));
		XmlUtils.append(elem, elem, "stepLengthWalking", FormatUtils.Double2StringEN(stepLengthWalking));
		// The URL is appended directly, unlike the other fields, without a "" prefix.
		XmlUtils.append(elem, elem, "liveTrackingURL", liveTrackingURL);
        XmlUtils.append(elem, elem, "intervalTrainingEnabled", "" + intervalTrainingEnabled);
        XmlUtils.append(elem, elem, "vibrationEnabled", "" + vibrationEnabled);
		XmlUtils.append(elem, elem, "trainingStartDelay", "" + trainingStartDelay);
		XmlUtils.append(elem, elem, "useAndroidWearNotifications", "" + useAndroidWearNotifications);
		XmlUtils.append(elem, elem, "useAndroidWearApp", "" + useAndroidWearApp);
		XmlUtils.append(elem, elem, "minRelevantPauseDurationSec",
				"" + minRelevantPauseDurationSec);
		XmlUtils.append(elem, elem, "androidWearUpdateFrequency",
				"" + androidWearUpdateFrequency);
		XmlUtils.append(elem, elem, "androidWearDisplayIndex",
				"" + androidWearDisplayIndex);
						
		// This builds the same path that Load reads, so a saved file is picked up by the next
		// construction.
		String fileName = RunGPSBase.getInstance().getConfigurationRootPath() +
				File.separatorChar + FILE_NAME;
		try {
			// A failed write is reported only through the message box and not rethrown, so callers
			// cannot tell whether the save succeeded.
			XmlUtils.save(elem, fileName);
		} catch (Exception e) {
			MessageBox.show("Error writing to configuration file '" + fileName + "', message: " +
					e.getMessage());
		}
	}

  
}

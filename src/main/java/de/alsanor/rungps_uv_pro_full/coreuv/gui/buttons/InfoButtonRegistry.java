/*
 * Builds and serves a catalog of info button types, each grouped into a display category with a
 * translated title. The constructor does all the filling: it registers each category, creates one
 * InfoButtonData per button type and files it under that category, then sorts the categories by
 * their translated titles. After that the maps are only read. Lookups map a type ID to its data
 * object or its category. The type assigned to each screen slot is stored in UserScreens, and this
 * class converts between slot id and button data there, falling back to the "empty" type.
 * GetInstance creates the object lazily; shutdown drops it so the next GetInstance call builds a
 * new one.
 */
package de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons;

import de.alsanor.framework.rungps.coreuv.components.translation.Trans;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.impl.IBActiveTime;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.impl.IBAirPressure;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.impl.IBAltitude;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.impl.IBAltitudeFollowDiagram;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.impl.IBAltitudeFullDiagram;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.impl.IBAltitudeGain;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.impl.IBArrivalTime;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.impl.IBAscentRate;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.impl.IBAveragePower;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.impl.IBAvgCadence;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.impl.IBAvgCalConsumption;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.impl.IBAvgHeartEfficiency;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.impl.IBAvgHeartRate;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.impl.IBAvgPaceActive;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.impl.IBAvgPaceTotal;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.impl.IBAvgSpeedActive;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.impl.IBAvgSpeedTotal;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.impl.IBAvgStrideLength;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.impl.IBAvgTemperature;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.impl.IBBarometricAltitude;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.impl.IBBatteryLife;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.impl.IBBigOverviewMap;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.impl.IBCSCBatteryLife;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.impl.IBCSCState;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.impl.IBCadence;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.impl.IBCadenceFollowDiagram;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.impl.IBCadenceFullDiagram;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.impl.IBCalConsumption;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.impl.IBCalories;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.impl.IBDetailMap;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.impl.IBDiagram;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.impl.IBDilution;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.impl.IBDilutionFollowDiagram;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.impl.IBDilutionFullDiagram;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.impl.IBDistFromCompetitor;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.impl.IBDistance;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.impl.IBDistanceFromRoute;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.impl.IBDistanceToTrackpoint;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.impl.IBEmpty;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.impl.IBEstimatedDuration;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.impl.IBFullMap;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.impl.IBGSensorDistance;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.impl.IBGSensorSpeed;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.impl.IBGpsSpeed;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.impl.IBHRMBatteryLife;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.impl.IBHRMState;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.impl.IBHRZoneStats;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.impl.IBHeading;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.impl.IBHeartEfficiency;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.impl.IBHeartRate;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.impl.IBHeartRateFollowDiagram;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.impl.IBHeartRateFullDiagram;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.impl.IBHeartRateZone;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.impl.IBHeartRateZone1Perc;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.impl.IBHeartRateZone2Perc;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.impl.IBHeartRateZone3Perc;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.impl.IBHeartRateZone4Perc;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.impl.IBHeartRateZone5Perc;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.impl.IBIntervalData;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.impl.IBIntervalDistance;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.impl.IBIntervalDuration;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.impl.IBIntervalHeartRate;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.impl.IBIntervalNumber;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.impl.IBIntervalRemainingDistance;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.impl.IBIntervalRemainingTime;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.impl.IBLapActiveTime;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.impl.IBLapAscent;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.impl.IBLapAvgCadence;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.impl.IBLapAvgHeartRate;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.impl.IBLapAvgPaceActive;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.impl.IBLapAvgPaceTotal;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.impl.IBLapAvgSpeedActive;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.impl.IBLapAvgSpeedTotal;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.impl.IBLapDescent;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.impl.IBLapDistance;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.impl.IBLapMaxAltitude;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.impl.IBLapMaxCadence;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.impl.IBLapMaxHeartRate;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.impl.IBLapMaxPace;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.impl.IBLapMaxSpeed;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.impl.IBLapMinAltitude;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.impl.IBLapMinCadence;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.impl.IBLapMinHeartRate;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.impl.IBLapSelectControl;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.impl.IBLapTime;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.impl.IBLatitude;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.impl.IBLongitude;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.impl.IBMap;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.impl.IBMaxAltitude;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.impl.IBMaxAscentRate;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.impl.IBMaxCadence;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.impl.IBMaxHeartRate;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.impl.IBMaxPace;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.impl.IBMaxSlope;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.impl.IBMaxSpeed;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.impl.IBMaxTemperature;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.impl.IBMediumMap;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.impl.IBMinAltitude;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.impl.IBMinAscentRate;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.impl.IBMinCadence;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.impl.IBMinHeartRate;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.impl.IBMinSlope;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.impl.IBMinTemperature;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.impl.IBMusicPlayer;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.impl.IBNearestWikipediaArticle;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.impl.IBNumberOfHeartBeats;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.impl.IBNumberOfSatellites;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.impl.IBOdoDistance;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.impl.IBOverviewMap;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.impl.IBOximeterBatteryLife;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.impl.IBOximeterState;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.impl.IBPace;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.impl.IBPaceFollowDiagram;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.impl.IBPaceFullDiagram;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.impl.IBPercHRMax;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.impl.IBPower;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.impl.IBRemainingDistance;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.impl.IBRemainingTime;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.impl.IBSDNNInterval;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.impl.IBSatPanel;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.impl.IBSignalQuality;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.impl.IBSlope;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.impl.IBSmoothingBufferSize;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.impl.IBSpO2;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.impl.IBSpeed;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.impl.IBSpeedFollowDiagram;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.impl.IBSpeedFullDiagram;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.impl.IBTemperature;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.impl.IBTemperatureFollowDiagram;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.impl.IBTemperatureFullDiagram;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.impl.IBTimeOfDay;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.impl.IBTotalAscent;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.impl.IBTotalDescent;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.impl.IBTrainingSplitButton;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.impl.IBTrainingStartStop;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.impl.IBTrainingStartStopButton;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.impl.IBTrainingTime;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.impl.IBVirtualLead;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.screens.UserScreens;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

public class InfoButtonRegistry {
	/**
	 * Set by GetInstance and cleared by shutdown; while it is non-null, every caller of
	 * GetInstance gets this same object.
	 */
	static InfoButtonRegistry instance;

	// button type ID -> category ID
	HashMap<String, String> categoryRegistry = new HashMap<String, String>();
	/**
	 * Holds the categories in the order AddCategory was called until the constructor's final sort,
	 * and sorted by translated title after that.
	 */
	List<CategoryDescriptor> categories = new LinkedList<CategoryDescriptor>();
	/**
	 * Maps a category id to the translation index of its title, the same pairs the descriptors in
	 * categories hold, but with no ordering.
	 */
	HashMap<String, Integer> categoryTitles = new HashMap<String, Integer>();

	// button type ID -> InfoButtonData
	HashMap<String, InfoButtonData> typeRegistry = new HashMap<String, InfoButtonData>();
	/**
	 * Lists type IDs in registration order, across all categories and never sorted. If two data
	 * objects reported the same type, the maps would keep the later one while this vector would
	 * list the type twice.
	 */
	Vector<String> types = new Vector<String>();

    /**
     * Synchronized, so two threads calling at once cannot both run the constructor. The first call
     * builds every button data object; each later call returns that same object until shutdown
     * clears it.
     */
    public static synchronized InfoButtonRegistry GetInstance() {
        if (instance == null) instance = new InfoButtonRegistry();
        return instance;
    }

    /**
     * Only clears the static reference; callers still holding the old registry can keep using it.
     * The next GetInstance runs the constructor again, which sorts the categories by the titles
     * Trans returns at that moment.
     */
    public void shutdown() {
        instance = null;
    }

	public InfoButtonRegistry() {
		// Runs first, before any InfoButtonData below is constructed.
		InfoButton.UpdateMapItems();

		// init button registry; the numbers are translation indices of the category titles

		String categorySpeed = AddCategory("speed", 63);
		Add(categorySpeed, new IBSpeed());
		Add(categorySpeed, new IBGpsSpeed());
		Add(categorySpeed, new IBGSensorSpeed());
		Add(categorySpeed, new IBAvgSpeedTotal());
		Add(categorySpeed, new IBAvgSpeedActive());
		Add(categorySpeed, new IBLapAvgSpeedTotal());
		Add(categorySpeed, new IBLapAvgSpeedActive());
		Add(categorySpeed, new IBMaxSpeed());
		Add(categorySpeed, new IBLapMaxSpeed());
		Add(categorySpeed, new IBSpeedFullDiagram());
		Add(categorySpeed, new IBSpeedFollowDiagram());

		// Categories are added here in a fixed order, but that order only lasts until the sort at
		// the end of the constructor.
		String categoryPace = AddCategory("pace", 330);
		Add(categoryPace, new IBPace());
		Add(categoryPace, new IBMaxPace());
		Add(categoryPace, new IBAvgPaceActive());
		Add(categoryPace, new IBAvgPaceTotal());
		Add(categoryPace, new IBLapMaxPace());
		Add(categoryPace, new IBLapAvgPaceActive());
		Add(categoryPace, new IBLapAvgPaceTotal());
		Add(categoryPace, new IBPaceFullDiagram());
		Add(categoryPace, new IBPaceFollowDiagram());

		String categoryDistance = AddCategory("distance", 22);
		Add(categoryDistance, new IBDistance());
		Add(categoryDistance, new IBOdoDistance());
		Add(categoryDistance, new IBGSensorDistance());
		Add(categoryDistance, new IBLapDistance());
		Add(categoryDistance, new IBRemainingDistance());
		Add(categoryDistance, new IBDistanceFromRoute());
		Add(categoryDistance, new IBDistanceToTrackpoint());
		Add(categoryDistance, new IBDistFromCompetitor());

		String categoryTime = AddCategory("time", 86);
		Add(categoryTime, new IBTrainingTime());
		Add(categoryTime, new IBLapTime());
		Add(categoryTime, new IBActiveTime());
		Add(categoryTime, new IBLapActiveTime());
		Add(categoryTime, new IBRemainingTime());
		Add(categoryTime, new IBArrivalTime());
		Add(categoryTime, new IBEstimatedDuration());
		Add(categoryTime, new IBVirtualLead());
		Add(categoryTime, new IBTimeOfDay());

		String categoryAltitude = AddCategory("altitude", 25);
		Add(categoryAltitude, new IBAltitude());
		Add(categoryAltitude, new IBBarometricAltitude());
		Add(categoryAltitude, new IBMinAltitude());
		Add(categoryAltitude, new IBMaxAltitude());
		Add(categoryAltitude, new IBTotalAscent());
		Add(categoryAltitude, new IBTotalDescent());
		Add(categoryAltitude, new IBLapMinAltitude());
		Add(categoryAltitude, new IBLapMaxAltitude());
		Add(categoryAltitude, new IBLapAscent());
		Add(categoryAltitude, new IBLapDescent());
		Add(categoryAltitude, new IBAltitudeGain());
		Add(categoryAltitude, new IBSlope());
		Add(categoryAltitude, new IBMinSlope());
		Add(categoryAltitude, new IBMaxSlope());
		Add(categoryAltitude, new IBAscentRate());
		Add(categoryAltitude, new IBMinAscentRate());
		Add(categoryAltitude, new IBMaxAscentRate());
		Add(categoryAltitude, new IBAltitudeFullDiagram());
		Add(categoryAltitude, new IBAltitudeFollowDiagram());

		String categoryMap = AddCategory("map", 237);
		Add(categoryMap, new IBMap());
		Add(categoryMap, new IBDetailMap());
		Add(categoryMap, new IBMediumMap());
		Add(categoryMap, new IBOverviewMap());
		Add(categoryMap, new IBBigOverviewMap());
		Add(categoryMap, new IBFullMap());

		// Besides heart-rate values and diagrams, this category also holds the sensor's state and
		// battery buttons. The cadence and oximeter categories do the same.
		String categoryHeartRate = AddCategory("heartRate", 641);
		Add(categoryHeartRate, new IBHeartRate());
		Add(categoryHeartRate, new IBAvgHeartRate());
		Add(categoryHeartRate, new IBMinHeartRate());
		Add(categoryHeartRate, new IBMaxHeartRate());
		Add(categoryHeartRate, new IBNumberOfHeartBeats());
		Add(categoryHeartRate, new IBHeartEfficiency());
		Add(categoryHeartRate, new IBAvgHeartEfficiency());
		Add(categoryHeartRate, new IBSDNNInterval());
		Add(categoryHeartRate, new IBLapAvgHeartRate());
		Add(categoryHeartRate, new IBLapMinHeartRate());
		Add(categoryHeartRate, new IBLapMaxHeartRate());
		Add(categoryHeartRate, new IBHeartRateFullDiagram());
		Add(categoryHeartRate, new IBHeartRateFollowDiagram());
		Add(categoryHeartRate, new IBHeartRateZone());
		Add(categoryHeartRate, new IBPercHRMax());
		Add(categoryHeartRate, new IBHeartRateZone1Perc());
		Add(categoryHeartRate, new IBHeartRateZone2Perc());
		Add(categoryHeartRate, new IBHeartRateZone3Perc());
		Add(categoryHeartRate, new IBHeartRateZone4Perc());
		Add(categoryHeartRate, new IBHeartRateZone5Perc());
		Add(categoryHeartRate, new IBHRZoneStats());
		Add(categoryHeartRate, new IBHRMState());
		Add(categoryHeartRate, new IBHRMBatteryLife());

		String categoryCalories = AddCategory("calories", 196);
		Add(categoryCalories, new IBCalories());
		Add(categoryCalories, new IBCalConsumption());
		Add(categoryCalories, new IBAvgCalConsumption());
		Add(categoryCalories, new IBPower());
		Add(categoryCalories, new IBAveragePower());

		String categoryCadence = AddCategory("cadence", 652);
		Add(categoryCadence, new IBCadence());
		Add(categoryCadence, new IBAvgCadence());
		Add(categoryCadence, new IBAvgStrideLength());
		Add(categoryCadence, new IBMinCadence());
		Add(categoryCadence, new IBMaxCadence());
		Add(categoryCadence, new IBLapAvgCadence());
		Add(categoryCadence, new IBLapMinCadence());
		Add(categoryCadence, new IBLapMaxCadence());
		Add(categoryCadence, new IBCadenceFollowDiagram());
		Add(categoryCadence, new IBCadenceFullDiagram());
		Add(categoryCadence, new IBCSCState());
		Add(categoryCadence, new IBCSCBatteryLife());

		String categoryGPS = AddCategory("gps", 661);
		Add(categoryGPS, new IBDilution());
		Add(categoryGPS, new IBNumberOfSatellites());
		Add(categoryGPS, new IBSignalQuality());
		Add(categoryGPS, new IBLatitude());
		Add(categoryGPS, new IBLongitude());
		Add(categoryGPS, new IBSmoothingBufferSize());
		Add(categoryGPS, new IBDilutionFollowDiagram());
		Add(categoryGPS, new IBDilutionFullDiagram());
		Add(categoryGPS, new IBSatPanel());

		String categoryInterval = AddCategory("interval", 565);
		Add(categoryInterval, new IBIntervalNumber());
		Add(categoryInterval, new IBIntervalData());
		Add(categoryInterval, new IBIntervalHeartRate());
		Add(categoryInterval, new IBIntervalDistance());
		Add(categoryInterval, new IBIntervalRemainingDistance());
		Add(categoryInterval, new IBIntervalDuration());
		Add(categoryInterval, new IBIntervalRemainingTime());

		String categoryTemperature = AddCategory("temperature", 642);
		Add(categoryTemperature, new IBTemperature());
		Add(categoryTemperature, new IBAvgTemperature());
		Add(categoryTemperature, new IBMinTemperature());
		Add(categoryTemperature, new IBMaxTemperature());
		Add(categoryTemperature, new IBTemperatureFollowDiagram());
		Add(categoryTemperature, new IBTemperatureFullDiagram());

		String categoryOximeter = AddCategory("oximeter", 865);
		Add(categoryOximeter, new IBSpO2());
		Add(categoryOximeter, new IBOximeterState());
		Add(categoryOximeter, new IBOximeterBatteryLife());

		String categoryMisc = AddCategory("misc", 476);
		Add(categoryMisc, new IBTrainingStartStop());
		Add(categoryMisc, new IBTrainingStartStopButton());
		Add(categoryMisc, new IBTrainingSplitButton());
		Add(categoryMisc, new IBLapSelectControl());
		Add(categoryMisc, new IBDiagram());
		Add(categoryMisc, new IBHeading());
		Add(categoryMisc, new IBAirPressure());
		Add(categoryMisc, new IBNearestWikipediaArticle());
		Add(categoryMisc, new IBMusicPlayer());
		Add(categoryMisc, new IBBatteryLife());
		// GetButtonInfoData and GetButtonInfoDataByType fall back to the key "empty". That
		// fallback returns non-null only if some registered data object reports that type.
		Add(categoryMisc, new IBEmpty());

		// Sorts with CategoryDescriptor.compareTo, meaning by the translated titles in the
		// language active now. String.compareTo compares UTF-16 code units, so case matters: a
		// title "Tempo" sorts before "distance" because 'T' (84) is less than 'd' (100). Only the
		// categories list is sorted; the types vector keeps registration order.
		Collections.sort(categories);
	}

	/**
	 * Keys all three structures by data.GetType(), so a type registers under one category only. A
	 * second Add with the same type overwrites both map entries but appends again to types.
	 */
	void Add(String category, InfoButtonData data) {
		categoryRegistry.put(data.GetType(), category);
		typeRegistry.put(data.GetType(), data);
		types.add(data.GetType());
	}

	/**
	 * Records the title index in the map and adds a descriptor to the list. It returns the id so
	 * the constructor can pass it straight to Add. Calling it twice with the same id would
	 * overwrite the map entry but leave two descriptors in the list.
	 */
	String AddCategory(String id, int transIndexCategoryTitle) {
		categoryTitles.put(id, transIndexCategoryTitle);
		CategoryDescriptor c = new CategoryDescriptor(id, transIndexCategoryTitle);
		categories.add(c);
		return id;
	}

	/**
	 * Returns null for a type that was never passed to Add.
	 */
	public String GetCategoryForButton(String type) {
		return categoryRegistry.get(type);
	}

	/**
	 * Returns the internal map itself, not a copy, so any change a caller makes is seen by every
	 * other user of the registry.
	 */
	public HashMap<String, Integer> GetCategoryTitles() {
		return categoryTitles;
	}

	/**
	 * Returns the live, sorted list; any change a caller makes alters it for every other user of
	 * the registry.
	 */
	public List<CategoryDescriptor> getCategories() {
		return categories;
	}

	/**
	 * Returns null for an unregistered type. Because Add never stores a null value, this gives the
	 * same result as a plain typeRegistry.get(type).
	 */
	public InfoButtonData Get(String type) {
		InfoButtonData data;
		if (!typeRegistry.containsKey(type)) {
			return null;
		}
		data = typeRegistry.get(type);
		return data;
	}

	/**
	 * Returns the internal vector of all types in constructor order, grouped by category as
	 * registered, not by the sorted category order.
	 */
	public Vector<String> GetTypes() {
		return types;
	}

	/**
	 * Builds a new vector by filtering the full list, so the result keeps registration order. For
	 * example, GetTypes("pace") yields the nine pace types in the order they were added. The local
	 * variable hides the field, which is why the loop names this.types.
	 */
	public Vector<String> GetTypes(String category) {
		Vector<String> types = new Vector<String>();
		for (String type : this.types)
			if (categoryRegistry.get(type).equals(category))
				types.add(type);
		return types;
	}

	/**
	 * Stores nothing in this class; the slot-to-type assignment and the unit flag are handed to
	 * UserScreens as they are.
	 */
	public void SetButtonType(String id, String type, boolean useMetricsUnits) {
		UserScreens.getInstance().setDisplayName(id, type, useMetricsUnits);
	}

	/**
	 * Reads the slot's stored type from UserScreens. A slot with no type shows as "empty". A
	 * stored type that is not registered here makes this return null, whereas
	 * GetButtonInfoDataByType falls back to "empty" in that case.
	 */
	public InfoButtonData GetButtonInfoData(String id) {
		String type = UserScreens.getInstance().getDisplayName(id);
		if (type == null)
			type = "empty";
		return typeRegistry.get(type);
	}

	public InfoButtonData GetButtonInfoDataByType(String type) {
		// Covers both an unknown type and a null type, since a HashMap with no null key reports
		// false for containsKey(null); both get the "empty" entry.
		if (!typeRegistry.containsKey(type))
			return typeRegistry.get("empty");
		return typeRegistry.get(type);
	}

	/**
	 * Pairs a category id with the translation index of its title. It is an inner class, so each
	 * instance belongs to the registry that created it.
	 */
	public class CategoryDescriptor implements Comparable<CategoryDescriptor> {
		public String getTitle() {
			// Translates the title on every call, so the result follows whatever language Trans
			// currently uses. The list order, by contrast, was fixed when the constructor sorted
			// it.
			return Trans.t(categoryTitleTransIndex);
		}

		@Override
		public int compareTo(CategoryDescriptor another) {
			return Trans.t(categoryTitleTransIndex).compareTo(
					Trans.t(another.categoryTitleTransIndex));
		}

		/**
		 * The id is the key Add and GetTypes(String) use, not the displayed title.
		 */
		public String getCategoryID() {
			return categoryID;
		}

		public int getCategoryTitleTransIndex() {
			return categoryTitleTransIndex;
		}

		/**
		 * Set only by the constructor; nothing in this class changes it afterwards.
		 */
		private String categoryID;

		/**
		 * Index passed to Trans.t by getTitle and compareTo; set only by the constructor.
		 */
		private int categoryTitleTransIndex;

		/**
		 * Called only from AddCategory, which also records the same id and index in
		 * categoryTitles.
		 */
		public CategoryDescriptor(
				String categoryID, 
				int categoryTitleTransIndex) {
			super();
			this.categoryID = categoryID;
			this.categoryTitleTransIndex = categoryTitleTransIndex;
		}
	}
}

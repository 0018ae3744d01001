/*
 * Records one workout and keeps its statistics, map track, laps, pauses and files. GPS fixes and
 * sensor events arrive as TrainingEntry objects through Update, which updates distance, active
 * time, speeds, altitude, heart rate, cadence, temperature and HRV totals, extends the projected
 * 2D track, and appends recorded entries to trainingProtocol and, while live, to the binary file.
 * Load replays that file through the same Update path with duringLoading set, so totals are
 * rebuilt without writing again; SaveXml and SaveQuickInfo write the summaries. A recording needs
 * a TrainingStart entry first and a TrainingStop plus Close at the end; trainingProtocol also
 * serves as the lock for the protocol and the incremental writer.
 */
package de.alsanor.framework.rungps.coreuv.data.training;

import android.os.Build;
import android.util.Log;

import de.alsanor.framework.rungps.coreuv.components.reference_position.ReferencePosition;
import de.alsanor.framework.rungps.coreuv.components.translation.Trans;
import de.alsanor.framework.rungps.coreuv.components.upload_download.smashrun.TCXFromTraining;
import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;
import de.alsanor.framework.rungps.coreuv.data.configuration.Configuration;
import de.alsanor.framework.rungps.coreuv.data.elevation.ElevationComputer;
import de.alsanor.framework.rungps.coreuv.data.heart_rate.HeartRateZones;
import de.alsanor.framework.rungps.coreuv.data.sports.Calories;
import de.alsanor.framework.rungps.coreuv.data.user.UserProfile;
import de.alsanor.framework.rungps.coreuv.data.waypoints.WaypointType;
import de.alsanor.framework.rungps.coreuv.data.waypoints.Waypoints;
import de.alsanor.framework.rungps.coreuv.gui.android.MessageBox;
import de.alsanor.framework.rungps.coreuv.utils.FileUtils;
import de.alsanor.framework.rungps.coreuv.utils.FormatUtils;
import de.alsanor.framework.rungps.coreuv.utils.XmlUtils;
import de.alsanor.framework.rungps.frameworks.air_pressure.AirPressureProvider;
import de.alsanor.framework.rungps.frameworks.application.ThisApplication;
import de.alsanor.framework.rungps.frameworks.exact_time.Ticker;
import de.alsanor.framework.rungps.frameworks.geo_data.GPX;
import de.alsanor.framework.rungps.frameworks.geo_data.KML;
import de.alsanor.framework.rungps.frameworks.gps.Coord2;
import de.alsanor.framework.rungps.frameworks.gps.GPSInfo;
import de.alsanor.framework.rungps.frameworks.gps.Position;
import de.alsanor.framework.rungps.frameworks.heart_rate.HeartRateProvider;
import de.alsanor.framework.rungps.frameworks.nanoxml.XMLElement;
import de.alsanor.framework.rungps.frameworks.stop_watch.LapStopWatch;
import de.alsanor.framework.rungps.guiuv.UVGui;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;
import java.util.Vector;

public class TrainingProfile {
    /**
     * Written as a length-prefixed ISO-8859-1 header at the start of the binary protocol file;
     * Load reads the length byte and skips that many bytes.
     */
    public final static String headerStr = "rungps_uv";
    public final static String BINARY_DATA_FILENAME = "data.gpb";
    public final static String ROOT_ELEMENT_NAME = "training";
    public final static String QI_FILENAME = "training.quk";
    public final static String XML_FILENAME = "training.xml";    
    public final static String CSV_DATA_FILENAME = "data.csv";
    public final static String HR_FILENAME = "hr-data.dat";
    /**
     * Milliseconds of stopwatch time at the start of a recording during which no pause is opened,
     * even if the speed is low.
     */
    public final static long TRAINING_START_NO_PAUSE_CREATION_TIME = 20000L;
    /**
     * Prefix on the string returned by the export methods, so callers can tell an error message
     * from the path of the written file.
     */
    public final static String ERROR_TOKEN = "<ERROR>";
    /**
     * Sensor distance is only added when the previous sensor reading is younger than this many
     * milliseconds; older readings only become the new baseline.
     */
    public static final long MAX_AGE_OF_G_SENSOR_DISTANCE = 5000;
    /**
     * Speeds are in km/h (ComputeAvgSpeeds yields km/h and the GPX export divides by 3.6), so
     * movement below 2 km/h counts as standing still for active time, pauses and heading.
     */
    public final static double MIN_RELEVANT_SPEED = 2;
    /**
     * A new point enters the 2D map track only if it is at least this far from the last stored
     * point along x or along y.
     */
    public final static double MAP_RESOLUTION = 10.0;
    public final static double MIN_RELEVANT_DISTANCE = 10.0;
    public final static double MAX_DISTANCE_DELTA_PER_GPS_SAMPLE = 800.0; // meter
    
    /**
     * Stored in milliseconds, e.g. 5 becomes 5000; the field is static, so the setting applies to
     * every profile.
     */
    public static void SetMinRelevantPauseDurationSec(int sec) {	// default is 5sec
    	minRelevantPauseDurationTicks = sec * 1000L;
	}
    
    static long minRelevantPauseDurationTicks = 5 * 1000;
	    
    /**
     * Load treats any entry with a timestamp outside minAllowedTicks..maxAllowedTicks as corrupt
     * and stops reading there; both bounds are computed in the default time zone.
     */
    public static long maxAllowedTicks = 
    	new GregorianCalendar(2030, Calendar.FEBRUARY, 1).getTime().getTime();    
    public static long minAllowedTicks = 
    	new GregorianCalendar(2007, Calendar.AUGUST, 1).getTime().getTime();
    
	public String sport = "";
	public String description = "";	
	public long startDateTicks = 0;
	/**
	 * Offset of the default time zone at construction, daylight saving included; LoadXml replaces
	 * it with the stored value.
	 */
	public int timezoneOffsetMS = TimeZone.getDefault().getOffset(new Date().getTime());
	/**
	 * Manually entered distance in meters and duration in seconds; both are added to the recorded
	 * totals for calories, average speed, end time and quick info.
	 */
	public double manualDistance = 0.0;
	public int manualDuration = 0;
	public double trainingDistance = 0.0; 
	public double maxSpeed = 0.0;
	public double avgSpeedActive = 0.0;
	public double avgSpeedTotal = 0.0;
	public long activeTime = 0L;	// ticks spent while moving
	/**
	 * Infinite start values make the first real altitude become both maximum and minimum; they
	 * stay infinite if no position with altitude arrives.
	 */
	public double maxAltitude = Double.NEGATIVE_INFINITY;
	public double minAltitude = Double.POSITIVE_INFINITY;
	ElevationComputer elevationComputer = new ElevationComputer();		
	public double minSlope = 0.0, maxSlope = 0.0;
	public double minAscentRate = 0.0, maxAscentRate = 0.0;
	public double caloriesLoadedFromXml = 0;
	Calories calories = new Calories();
	/**
	 * Last heading considered reliable; Update copies the current heading only when a heading
	 * source is configured or the speed is above MIN_RELEVANT_SPEED.
	 */
	public double safeHeading = 0;	
	public String deviceType;
	
	public LapStopWatch getLapStopWatch() {
		return lapStopWatch;
	}

	public ElevationComputer getElevationComputer() {
		return elevationComputer;
	}
	
	/**
	 * Combines recorded and manual distance, stopwatch seconds plus manual seconds, climbed
	 * elevation and the average heart rate with the weight, sex and age of the current user
	 * profile.
	 */
	public double getTrainingCalories() {
	    UserProfile up = RunGPSBase.getInstance().getUserProfile();
		return calories.GetCalories(sport, trainingDistance + manualDistance, 
				(int)(lapStopWatch.Ticks() / 1000) + manualDuration, elevationComputer.elevationUp, 
				up.weight, avgHeartRate, up.isFemale, up.age);
	}
	
	/**
	 * Gives Calories a fixed value; LoadXml uses this to restore stored calories of manual
	 * workouts.
	 */
	public void setTrainingCalories(double calories) {
		this.calories.SetCalories(calories);
	}
	
	/**
	 * Singleton captured once at construction and used for configuration, navigator and interval
	 * lookups.
	 */
	RunGPSBase srb = RunGPSBase.getInstance();
	
	public TrainingEntry getCurrentTrainingEntry() {
		return currentTrainingEntry;
	}	
	
	public TrainingEntry getFirstRecordedPositionTrainingEntry() {
		return firstRecordedPositionTrainingEntry;
	}
	
	/**
	 * Starts as an Undefined placeholder so projections, addProtocolEntry and
	 * addDistanceProtocolEntry have an entry to copy before the first update.
	 */
	TrainingEntry currentTrainingEntry = new TrainingEntry(TrainingEntryType.Undefined);
	
	/**
	 * Previous accepted position while running; its speed decides whether the time span to the
	 * next position counts as active. Reset to null on TrainingStop so time across a stop is not
	 * counted.
	 */
	TrainingEntry lastInfoOrPositionTrainingEntry = null;
	/**
	 * Base for GPS distance deltas; null after a stop, so the first position after a restart adds
	 * no distance, and null also sends non-position entries into the sensor distance branch of
	 * Update.
	 */
	TrainingEntry lastRecordedPositionTrainingEntry = null;	
	/**
	 * First position with acceptable dilution recorded while running; it marks that position data
	 * exists and supplies the latitude and longitude written to the XML summary.
	 */
	TrainingEntry firstRecordedPositionTrainingEntry = null;
	
	public boolean HasPositionData() {
		return firstRecordedPositionTrainingEntry != null;	
	}
	
	/**
	 * Dilution is stored multiplied by ten, so only a first position with a stored value strictly
	 * between 0 and 500 counts as carrying dilution data.
	 */
	public boolean HasDilutionData() {
		return firstRecordedPositionTrainingEntry != null &&
			firstRecordedPositionTrainingEntry.gpsDilution > 0 &&
			firstRecordedPositionTrainingEntry.gpsDilution < 500;
	}
	
	/**
	 * Any one criterion suffices: a manual workout, a recorded position, more than 30 protocol
	 * entries in memory or in the quick info, a saved distance, or elapsed stopwatch time.
	 */
	public boolean CanUpload() {
		return IsManual() || firstRecordedPositionTrainingEntry != null || trainingProtocol.size() > 30 
			|| trainingDistanceLoadedFromXml > 0.0 || lapStopWatch.Ticks() > 0
			|| numberOfTrainingProtocolEntriesLoadedFromXml > 30; 
	}
	
	/**
	 * A workout is manual when no recorded time was loaded and a manual duration is set.
	 */
	public boolean IsManual() {
		return trainingTimeLoadedFromXmlTicks == 0 && manualDuration > 0;
	}

	/**
	 * Without protocol entries the end is derived from the manual duration, e.g. 1800 manual
	 * seconds give startDateTicks plus 1,800,000 ms.
	 */
	public long getEndTimeStamp() {
 		if(!trainingProtocol.isEmpty()) {
 	 		TrainingEntry te = trainingProtocol.lastElement();
 			return te.timestamp;
 		} else {
 			return startDateTicks + manualDuration * 1000L;
 		}
 	}
	
	boolean isChanged = false;
	
	public String getName() {
		return name;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public boolean IsChanged() {
		return isChanged;
	}
	
	public void setIsChanged(boolean isChanged) {
		this.isChanged = isChanged;	
	}
	
	public Vector<TrainingEntry> getTrainingProtocol() {
		return trainingProtocol;
	}
	
	/**
	 * Only the in-memory list is cleared; totals, laps and the binary file stay as they are.
	 */
	public void TruncateTrainingProtocol() {
		trainingProtocol.clear();
	}

	public Vector<Lap> getLaps() {
		return laps;
	}
	
	/**
	 * Builds a snapshot Lap of the lap in progress at the current tick; it is not added to laps.
	 */
	public Lap getCurrentLap() {
		return new Lap(this, Ticker.getTicks(), ReferencePosition.GetReferencePosition(false));
	}
	
	public ElevationComputer getLapElevationComputer() {
		return lapElevationComputer;
	}
	
	public HeartRateZones getHeartRateZones() {
		return heartRateZones;
	}
	
	/**
	 * Every recorded entry in order; its monitor also guards the incremental writer, loading and
	 * exporting.
	 */
	Vector<TrainingEntry> trainingProtocol = new Vector<TrainingEntry>();	 
	Vector<Lap> laps = new Vector<Lap>();
	
	LapStopWatch lapStopWatch = new LapStopWatch();
	
	// auto lap detection
	
	final double LAP_SWITCHING_RELEVANT_RADIUS = 50;
	/**
	 * A distance-based lap needs at least 10 s since the previous one.
	 */
	final long DISTANCE_LAP_DETECTION_MIN_TIMESPAN = 10000L;
	/**
	 * State for destination-based laps: the last remaining distance and its last nonzero change,
	 * whose sign shows whether the runner was approaching.
	 */
	double lastDistanceFromDestination = 0;
	double lastDeltaDistanceFromDestination = 0;
	/**
	 * Starts true, so no destination lap fires until the runner has been outside the switching
	 * radius at least once.
	 */
	boolean lapHasAlreadyBeenSwitched = true;
	public int numberOfAutoDetectedLaps = 0;
	/**
	 * Distance and tick of the last distance-based lap, snapped to a multiple of the lap distance.
	 */
	double lastDistanceDetectedLapDistance = 0.0;
	long lastDistanceDetectedLapTicks = 0;
	
	/**
	 * Lap statistics are reset by newLap; the integer extremes make the first sample replace them.
	 */
	public double maxLapSpeed = 0;
	public long lapActiveTime = 0L;		// ticks spent while moving
	public double lapMaxAltitude = Double.NEGATIVE_INFINITY;
	public double lapMinAltitude = Double.POSITIVE_INFINITY;
	ElevationComputer lapElevationComputer = new ElevationComputer();	
	public double avgHeartRate = 0;
	int avgHeartRateSamples = 0; 
	public int maxHeartRate = Integer.MIN_VALUE, minHeartRate = Integer.MAX_VALUE;
	public double lapAvgHeartRate = 0;
	int lapAvgHeartRateSamples = 0;
	public int lapMaxHeartRate = Integer.MIN_VALUE, lapMinHeartRate = Integer.MAX_VALUE;

	/**
	 * Zero means no beat seen yet, so the first beat yields no interval.
	 */
	long lastHeartBeatTimestamp = 0;
	
	protected HeartRateZones heartRateZones = new HeartRateZones();
	
	/**
	 * Every beat delivered while running, including beats rejected by the HRV filter;
	 * SaveHeartRateData writes them relative to the start.
	 */
	public Vector<Long> heartBeatTimestamps = new Vector<Long>();
	
	/**
	 * Running sums for HRV values over accepted beat intervals in ms: mean interval, mean
	 * successive difference, SDNN from the sum of squares, and the share of differences of at
	 * least 50 and 100 ms.
	 */
	int nnIntervalNumberOfSamples = 0;
	double avgNNIntervalMSSum = 0;
	public double avgNNIntervalMS = 0;
	double avgHRVMSSum = 0;
	public double avgHRVMS = 0;
	int lastNNIntervalTimeMS = 0;
	double nnIntervalSquareSum = 0;
	public double sdnn = 0;
	double pNN50Sum = 0;
	public double pNN50 = 0, pNN100 = 0;
	double pNN100Sum = 0;
	
	public double avgCadence = 0;
	int avgCadenceSamples = 0; 
	public int maxCadence = Integer.MIN_VALUE, minCadence = Integer.MAX_VALUE;
	public double lapAvgCadence = 0;
	int lapAvgCadenceSamples = 0;
	public int lapMaxCadence = Integer.MIN_VALUE, lapMinCadence = Integer.MAX_VALUE;
	
	public double avgTemperature = 0;
	int avgTemperatureSamples = 0; 
	public double maxTemperature = Integer.MIN_VALUE, minTemperature = Integer.MAX_VALUE;
	
	/**
	 * Last cumulative distance reported by the sensor; the next reading minus this value is the
	 * increment.
	 */
	double gSensorDistance = 0.0;
	HeartRateProvider hrp = RunGPSBase.getInstance().GetHeartRateProvider();
	boolean ignoreDistanceIncrementAfterTunnelSubstitutedByGSensor = false;
	long lastGSensorActiveTimeAddedTimestamp = 0;
	/**
	 * Cached projection of the current entry together with the reference position it was projected
	 * against.
	 */
	Coord2 currentCoord2 = null;
	Position posRefUsedForCurrentCoord2 = new Position();
	/**
	 * Map track and the entries it came from, kept with one element each so they can be
	 * reprojected together.
	 */
	Vector<Coord2> coords2d = new Vector<Coord2>();	
	Vector<TrainingEntry> coords2dTrainingEntries = new Vector<TrainingEntry>();
	Vector<Pause> pauses = new Vector<Pause>();
	
	/**
	 * Placeholder bounds until the first map point; Update and RecomputePosRefChange reset them to
	 * opposite extremes before widening them from real points.
	 */
	public double mapMinX = -100, mapMinY = -100, 
			mapMaxX = 100, mapMaxY = 100;
	
	/**
	 * -1 means no interval index seen yet, so the first index assigned does not trigger a lap.
	 */
	private int lastIntervalIndex = -1;
	
	/**
	 * Version written into new binary files; Load replaces fileVersion with the version found in
	 * the file, so entries are read and appended in that file's format.
	 */
	public final int CURRENT_FILE_VERSION = 230;
	int fileVersion = CURRENT_FILE_VERSION;

	boolean Update(TrainingEntry te, long UTCticks, boolean duringLoading) {
		return Update(te, UTCticks, duringLoading, false);
	}
	
	/**
	 * When the reference position moves, every stored entry is reprojected and the bounds are
	 * rebuilt from scratch; an unchanged reference returns at once. With no stored entries the
	 * bounds stay at their extremes and currentCoord2 becomes an empty Coord2.
	 */
	public void RecomputePosRefChange(Position posUsedForCurrentCoord2) {
		if (posUsedForCurrentCoord2.latitude == posRefUsedForCurrentCoord2.latitude 
				&& posUsedForCurrentCoord2.longitude == posRefUsedForCurrentCoord2.longitude)
			return;
		synchronized (coords2dTrainingEntries) {
			synchronized (coords2d) {
				mapMinX = Double.MAX_VALUE;
				mapMaxX = -Double.MAX_VALUE;
				mapMinY = Double.MAX_VALUE;
				mapMaxY = -Double.MAX_VALUE;
				coords2d.clear();
				Coord2 c = new Coord2();
				for (TrainingEntry te2 : coords2dTrainingEntries) {
					c = te2.Project2D(posUsedForCurrentCoord2);
					coords2d.add(c);
					if (c.x < mapMinX)
						mapMinX = c.x;
					if (c.y < mapMinY)
						mapMinY = c.y;
					if (c.x > mapMaxX)
						mapMaxX = c.x;
					if (c.y > mapMaxY)
						mapMaxY = c.y;
				}
				currentCoord2 = c;			
			}
			posRefUsedForCurrentCoord2 = posUsedForCurrentCoord2;
		}
	}
	
	/**
	 * Reprojects only the current entry, and only when the reference differs from the one cached
	 * with currentCoord2.
	 */
	public Coord2 GetCurrentCoord2(Position posUsedForCurrentCoord2) {
		if (posUsedForCurrentCoord2.latitude != posRefUsedForCurrentCoord2.latitude 
				|| posUsedForCurrentCoord2.longitude != posRefUsedForCurrentCoord2.longitude) {
			currentCoord2 = currentTrainingEntry.Project2D(posUsedForCurrentCoord2);
			posRefUsedForCurrentCoord2 = posUsedForCurrentCoord2;
		}
		return currentCoord2;
	}
	
	public Vector<Coord2> getCoords2d() {
		return coords2d;
	}
	
	public Vector<TrainingEntry> getCoords2dTrainingEntries() {
		return coords2dTrainingEntries;
	}
	
	public Vector<Pause> getPauses() {
		return pauses;
	}
	
	Pause currentPause;
	/**
	 * Any index outside the stored laps, such as -1, returns a snapshot of the lap in progress.
	 */
	public Lap GetLap(int index) {
		synchronized(laps) {
			if(index < 0 || index >= laps.size())
				return getCurrentLap();
			return laps.elementAt(index);
		}
	}
	
	
	/**
	 * Wraps the fix in an entry stamped with the current tick, processes it, then runs lap
	 * detection; a detected lap is added as a protocol entry carrying the last recorded entry's
	 * timestamp.
	 */
	public boolean Update(GPSInfo gpsInfo) {
		if(ThisApplication.shutdownRequested)
			return false;
		TrainingEntry t = new TrainingEntry(gpsInfo);
		long ticks = Ticker.getTicks();
		boolean result = Update(t, ticks, false);
		
		// auto lap detection
		boolean doLap = DetectLap(t, ticks);	
		if (doLap) {
			numberOfAutoDetectedLaps++;
			addProtocolEntry(TrainingEntryType.Lap, true);
		}
		
		return result;
	}

	/**
	 * Runs up to three independent detectors while the stopwatch is running and not paused; any of
	 * them can request a lap, and each updates its own state even when another has already fired.
	 */
	boolean DetectLap(TrainingEntry t, long ticks) {
		
		boolean doLap = false;
		if (lapStopWatch.IsRunning() && ! lapStopWatch.IsPaused()) {			
			
			if (srb.getConfiguration().getAutomaticLapDetection()) {
				// Example: remaining distances 80, 40, 20, 30 give changes 40, 20, -10; at 30 the
				// runner is within the 50 radius and has just turned from approaching to receding,
				// so a lap fires if the 80 reading rearmed the detector.
				double distanceFromDestination = srb.getNavigator().GetRemainingDistance();
				
				double deltaDistanceFromDestination = 
					lastDistanceFromDestination - distanceFromDestination;
				
				boolean lapSwitchingPassingDestination =  (lastDeltaDistanceFromDestination > 0) && (deltaDistanceFromDestination < 0);
				
				boolean lapSwitchingIsRelevant = distanceFromDestination <= LAP_SWITCHING_RELEVANT_RADIUS;
	
				// Fires at most once per visit to the radius; leaving the radius rearms it.
				if (!lapHasAlreadyBeenSwitched)
					if (lapSwitchingIsRelevant && 
							lapSwitchingPassingDestination) {
						doLap = true; 
						lapHasAlreadyBeenSwitched = true;
					}
	
				if (! lapSwitchingIsRelevant)
					lapHasAlreadyBeenSwitched = false;
	
				// Identical readings leave the stored values alone, so a repeated distance does
				// not erase the sign of the last real change.
				if(deltaDistanceFromDestination != 0.0) {
					lastDistanceFromDestination = distanceFromDestination;
					lastDeltaDistanceFromDestination = deltaDistanceFromDestination;
				}
			}
			
			// Distance Lap Detection
			if (srb.getConfiguration().getDistanceLapDetection()) {
				double distanceLapDistance = srb.getConfiguration().getDistanceLapDetectionDistance();			
				// Example with a 1000 lap distance: trainingDistance 1003 exceeds 0 + 1000 and
				// more than 10 s have passed, so a lap fires and the base snaps to round(1003 /
				// 1000) * 1000 = 1000, keeping later laps on exact multiples.
				if (trainingDistance > lastDistanceDetectedLapDistance + distanceLapDistance
						&& ticks - lastDistanceDetectedLapTicks > DISTANCE_LAP_DETECTION_MIN_TIMESPAN) {
					doLap = true;
					lastDistanceDetectedLapTicks = ticks;
					lastDistanceDetectedLapDistance  = 
						((int)Math.round(trainingDistance / distanceLapDistance))
						* distanceLapDistance;								
				}
			}
			
			// Interval Lap Detection
			if (	srb.getConfiguration().getSplitOnIntervalChange() &&
					srb.getConfiguration().GetIntervalTrainingEnabled()) {
				// The interval index is looked up from stopwatch seconds and training distance;
				// every change after the first assignment starts a lap.
				int currentIntervalIndex = 
					srb.GetIntervalTraining().GetIntervalIndex(
							(int) (getLapStopWatch().Ticks() / 1000), trainingDistance);
				if (lastIntervalIndex != currentIntervalIndex) {
					if (lastIntervalIndex != -1)
						doLap = true;
					lastIntervalIndex = currentIntervalIndex;
				}
			}
		}
		
		return doLap;
	}
		
	/**
	 * Central state update for one entry. Stop and start entries drive the stopwatch and pauses
	 * first, lap entries close the current lap, then statistics, map track, protocol recording,
	 * heart beats and sensor distance follow; alreadyComputedDistance marks entries whose distance
	 * field already includes an increment to take over.
	 */
	boolean Update(TrainingEntry t, long ticks, boolean duringLoading, boolean alreadyComputedDistance) {
		Configuration conf = srb.getConfiguration();
		boolean useDistanceFromSensor = conf.getUseDistanceFromSensor() && hrp.HasDistance();
		boolean useSpeedFromSensor = conf.getUseSpeedFromSensor() && hrp.HasSpeed();
		boolean trainingIsRunning = lapStopWatch.IsRunning() && ! lapStopWatch.IsPaused();
		
		// Until the first usable position exists, an Info entry with acceptable dilution is
		// promoted to Position so it gets recorded.
		if (firstRecordedPositionTrainingEntry == null) {
			if (t.gpsDilution <= GPSInfo.maxWeakQualityDilution * 10.0 && t.type == TrainingEntryType.Info)
				// converts the first valid info into a position
				t.type = TrainingEntryType.Position;
		}
				        		
		// A stop freezes the stopwatch, forgets the previous positions so no distance or active
		// time bridges the gap, and appends a coordinate at Double.MAX_VALUE, paired with the
		// current entry so both map lists keep the same length.
		if (t.type == TrainingEntryType.TrainingStop) {
			lapStopWatch.Stop(ticks);
			lastInfoOrPositionTrainingEntry = null;
			synchronized (coords2d) {
				coords2d.add(new Coord2(Double.MAX_VALUE, Double.MAX_VALUE));
				synchronized (coords2dTrainingEntries) {
					coords2dTrainingEntries.add(currentTrainingEntry);
				}
			}
			lastRecordedPositionTrainingEntry = null;
			// An open pause is closed here and kept only if it lasted longer than the minimum
			// pause duration.
			if(currentPause != null && currentPause.stopTicks == 0) { 
				currentPause.stopTicks = ticks;
				if (currentPause.getDuration() > minRelevantPauseDurationTicks)
					synchronized (pauses) {
						pauses.add(currentPause);
					}
			}
			trainingIsRunning = false;
		}
		
		if (t.type == TrainingEntryType.TrainingStart) {
			lapStopWatch.Start(ticks);
			// Only the first start sets the start date, so resuming after a stop keeps the
			// original start and directory name.
			if(startDateTicks == 0)
				startDateTicks = ticks;
			trainingIsRunning = true;
		}
		Position posRef = ReferencePosition.GetReferencePosition(true);
		
		if(t.type == TrainingEntryType.Lap) {		
			// Laps are only closed once the stopwatch has been started.
			if(lapStopWatch.getStartTime() != 0)
				newLap(ticks, posRef);
		}
		currentTrainingEntry = t;
		// Elapsed stopwatch time at this entry's tick, not wall-clock time since the start.
		currentTrainingEntry.elapsedTime = lapStopWatch.Ticks(ticks);
		
		// absolute min/max

		if (t.slope < minSlope)
			minSlope = t.slope;
		if (t.slope > maxSlope)
			maxSlope = t.slope;
		if (t.ascentRate < minAscentRate)
			minAscentRate = t.ascentRate;
		if (t.ascentRate > maxAscentRate)
			maxAscentRate = t.ascentRate;

		// Heartbeats
		
		if(currentTrainingEntry.type == TrainingEntryType.NoPosition 
				|| currentTrainingEntry.type == TrainingEntryType.Position)  
		{

			// Heart rate zones receive every positive reading together with whether the training
			// is running; the averages below only count running samples.
			if (currentTrainingEntry.heartRate > 0) {
				heartRateZones.addHeartRateEvent(currentTrainingEntry.timestamp, 
						currentTrainingEntry.heartRate, trainingIsRunning);
			}

			if(trainingIsRunning) {
				if (currentTrainingEntry.heartRate > 0) {
					// Running average avg = (avg * n + x) / (n + 1) with n incremented before the
					// division, e.g. 120 over 2 samples plus 150 gives (240 + 150) / 3 = 130.
					avgHeartRate = 	(avgHeartRate * avgHeartRateSamples + 
							currentTrainingEntry.heartRate) / ++avgHeartRateSamples;
					if (currentTrainingEntry.heartRate > maxHeartRate)
						maxHeartRate = currentTrainingEntry.heartRate;
					if (currentTrainingEntry.heartRate < minHeartRate)
						minHeartRate = currentTrainingEntry.heartRate;				
					lapAvgHeartRate = 	(lapAvgHeartRate * lapAvgHeartRateSamples + 
							currentTrainingEntry.heartRate) / ++lapAvgHeartRateSamples;
					if (currentTrainingEntry.heartRate > lapMaxHeartRate)
						lapMaxHeartRate = currentTrainingEntry.heartRate;
					if (currentTrainingEntry.heartRate < lapMinHeartRate)
						lapMinHeartRate = currentTrainingEntry.heartRate;	
				}

				// Run cadence
				double actualCadence = currentTrainingEntry.cadence / 10.0;		// divide by 10 for 0.1 precision
				// Cadence arrives multiplied by ten; zero means no reading and is skipped.
				if(actualCadence > 0) {
					avgCadence = 	(avgCadence * avgCadenceSamples + 
							actualCadence) / ++avgCadenceSamples;
					// Extremes are stored as ints, so 85.7 is kept as 85.
					if (actualCadence > maxCadence)
						maxCadence = (int) actualCadence;
					lapAvgCadence = 	(lapAvgCadence * lapAvgCadenceSamples + 
							actualCadence) / ++lapAvgCadenceSamples;
					if (actualCadence > lapMaxCadence)
						lapMaxCadence = (int) actualCadence;
					if (actualCadence < lapMinCadence)
						lapMinCadence = (int) actualCadence;
					if (actualCadence < minCadence)
						minCadence = (int) actualCadence;
				}

				// Temperature
				if(currentTrainingEntry.temperature != 0) {
					// A temperature of exactly 0 is treated as no reading and never enters the
					// statistics.
					double actualTemperature = currentTrainingEntry.temperature / 10.0;		// divide by 10 for 0.1 precision
					avgTemperature = 	(avgTemperature * avgTemperatureSamples + 
							actualTemperature) / ++avgTemperatureSamples;
					if (actualTemperature > maxTemperature)
						maxTemperature = actualTemperature;
					if (actualTemperature < minTemperature)
						minTemperature = actualTemperature;
				}
			}
		}
		
		// Info and Position entries update the projection and the navigator even when the training
		// is not running.
		if (currentTrainingEntry.type == TrainingEntryType.Info
				|| currentTrainingEntry.type == TrainingEntryType.Position) {

			// most of the following is only performed if a real position exists
			// and training is running, entries without position types are skipped

			currentCoord2 = currentTrainingEntry.Project2D(posRef);
			// Remembers the reference used, so GetCurrentCoord2 does not reproject until the
			// reference moves.
			posRefUsedForCurrentCoord2 = posRef;
			// navigation prediction
			srb.getNavigator().Update(currentTrainingEntry.position,
					posRef);

			// Map, active time, pauses, altitude and speed statistics only take positions recorded
			// while running with dilution no worse than the weak-quality limit times ten.
			if (currentTrainingEntry.type == TrainingEntryType.Position
					&& trainingIsRunning 
					&& t.gpsDilution <= GPSInfo.maxWeakQualityDilution * 10.0 ) {

				// The reference is fetched again for the first position and the current coordinate
				// reprojected against it.
				if (firstRecordedPositionTrainingEntry == null) {
					firstRecordedPositionTrainingEntry = currentTrainingEntry;
					posRef = ReferencePosition.GetReferencePosition(true);
					currentCoord2 = currentTrainingEntry.Project2D(posRef);
					posRefUsedForCurrentCoord2 = posRef;
				}

				// add the current position to map
				// do not add any positions that are close to each other

				synchronized (coords2d) {
					// The whole map update runs under the coords2d lock so readers never see a
					// point without its entry.
					Coord2 lastCoord = null;
					if (coords2d.size() > 0) {
						lastCoord = coords2d.elementAt(coords2d.size() - 1);
					} else {
						// With an empty track the placeholder bounds are replaced by opposite
						// extremes so the first point defines them.
						mapMinX = Double.MAX_VALUE;
						mapMaxX = -Double.MAX_VALUE;
						mapMinY = Double.MAX_VALUE;
						mapMaxY = -Double.MAX_VALUE;
					}
					// Example: last point (0, 0); a fix at (6, 9) is skipped, while one at (10, 3)
					// is stored because x moved by 10.
					if (lastCoord == null ||
							(Math.abs(lastCoord.x - currentCoord2.x)
									>= MAP_RESOLUTION)
									|| (Math.abs(lastCoord.y - currentCoord2.y)
											>= MAP_RESOLUTION) ) {
						coords2d.add(currentCoord2);
						synchronized (coords2dTrainingEntries) {
							coords2dTrainingEntries.add(currentTrainingEntry);
						}						
						// update boundaries

						if (currentCoord2.x < mapMinX)
							mapMinX = currentCoord2.x;
						if (currentCoord2.y < mapMinY)
							mapMinY = currentCoord2.y;
						if (currentCoord2.x > mapMaxX)
							mapMaxX = currentCoord2.x;
						if (currentCoord2.y > mapMaxY)
							mapMaxY = currentCoord2.y;
					}
				}

				// The speed of the previous position decides: if it was moving, the whole span
				// from it to this entry counts as active time for both training and lap.
				if (lastInfoOrPositionTrainingEntry != null && 
						(lastInfoOrPositionTrainingEntry.speed > MIN_RELEVANT_SPEED)) {
					long ts = lastInfoOrPositionTrainingEntry.TimeSpan(currentTrainingEntry);
					activeTime += ts;
					lapActiveTime += ts;
					// end pause if already running
					if(currentPause != null && currentPause.stopTicks == 0) {
						currentPause.stopTicks = ticks;
						if (currentPause.getDuration() > minRelevantPauseDurationTicks)
							synchronized (pauses) {
								pauses.add(currentPause);
							}
					}
				} else {
					// Low speed opens a pause after the first 20 s of stopwatch time, unless one
					// is already open; it records start tick, distance so far and position.
					if(currentCoord2 != null && lapStopWatch.Ticks(ticks) > TRAINING_START_NO_PAUSE_CREATION_TIME) {
						// speed too low, start a pause
						if(currentPause == null || currentPause.stopTicks > 0) {
							currentPause = new Pause();
							currentPause.startTicks = ticks;
							currentPause.distance = trainingDistance;
							currentPause.SetPosition(currentTrainingEntry.position, currentCoord2, posRef);
						}
					}
				}

				double altitude = currentTrainingEntry.position.altitude;

				// NaN altitudes are left out of the extremes but are still passed to both
				// elevation computers.
				if(!Double.isNaN(altitude)) {

					// absolute min/max
					if (altitude > maxAltitude)
						maxAltitude = altitude;
					if (altitude < minAltitude)
						minAltitude = altitude;

					// absolute min/max in lap
					if (altitude > lapMaxAltitude)
						lapMaxAltitude = altitude;
					if (altitude < lapMinAltitude)
						lapMinAltitude = altitude;
				}

				elevationComputer.ComputeElevation(trainingDistance,
						altitude);
				lapElevationComputer.ComputeElevation(trainingDistance,
						altitude);
				// Training and lap maxima only take speeds from positions that passed the checks
				// above.
				if (currentTrainingEntry.speed > maxSpeed)
					maxSpeed = currentTrainingEntry.speed;

				if (currentTrainingEntry.speed > maxLapSpeed)
					maxLapSpeed = currentTrainingEntry.speed;				

				// Stored as the base for the next active-time decision.
				lastInfoOrPositionTrainingEntry = currentTrainingEntry;
			}
		}

		// Without a heading source configured, a slow entry keeps the last reliable heading
		// instead of its own.
		if (conf.getUseHeadingValueFromGPS() || conf.getUseMagneticCompassHeading() || currentTrainingEntry.speed > MIN_RELEVANT_SPEED)
			safeHeading = currentTrainingEntry.heading;

		// only real protocol entries are recorded
		if (currentTrainingEntry.type != TrainingEntryType.Info 
				&& t.type != TrainingEntryType.Undefined) {
				
			// Info entries and Undefined entries never reach the protocol; positions are recorded
			// only while running.
			if (currentTrainingEntry.type == TrainingEntryType.Position) {				
				if (trainingIsRunning) {
					synchronized (trainingProtocol) {
						if(lastRecordedPositionTrainingEntry != null) {
							// Distance grows by the change of the entry's cumulative distance;
							// zero or negative changes, jumps of 800 or more, and every change
							// while the sensor supplies distance are ignored. Example: 1200 then
							// 1215 adds 15, while 1200 then 2100 adds nothing.
							double delta = this.currentTrainingEntry.distance - lastRecordedPositionTrainingEntry.distance;
							// ignore small values and bad value jumps
							if(delta > 0 && !useDistanceFromSensor && delta < MAX_DISTANCE_DELTA_PER_GPS_SAMPLE) {
								trainingDistance += delta;
							}
						}
						// Each recorded entry keeps the training distance reached at that point.
						currentTrainingEntry.trainingDistance = trainingDistance;
						trainingProtocol.add(currentTrainingEntry);
						// While loading the entries already come from the file, so they are not
						// written again.
						if(! duringLoading)
							SaveTrainingEntry(currentTrainingEntry);
					}
					lastRecordedPositionTrainingEntry = currentTrainingEntry;
					ComputeAvgSpeeds(ticks);
				}
			}	else {				
				// Without a previous recorded position, a non-position entry adds the change
				// against the last protocol entry's distance, but only if sensor distance is used
				// or the caller marked the distance as already computed.
				if(lastRecordedPositionTrainingEntry == null && ! trainingProtocol.isEmpty()) {	
					TrainingEntry first = trainingProtocol.elementAt(trainingProtocol.size() - 1);
					double delta = currentTrainingEntry.distance - first.distance;
					if(delta > 0 && (useDistanceFromSensor || alreadyComputedDistance) && delta < MAX_DISTANCE_DELTA_PER_GPS_SAMPLE) {
						trainingDistance += delta; 
					}
				}
				currentTrainingEntry.trainingDistance = trainingDistance;
				// NoPosition entries are kept only while running; start, stop and lap entries are
				// always recorded.
				if(trainingIsRunning || currentTrainingEntry.type != TrainingEntryType.NoPosition) 	// do not save noPosition when not running
					synchronized (trainingProtocol) {
						trainingProtocol.add(currentTrainingEntry);
						if(! duringLoading)
							SaveTrainingEntry(currentTrainingEntry);
					}
			}
			// Any recorded entry while running other than a Stop marks the profile as needing
			// SaveXml on Close.
			if(trainingIsRunning && currentTrainingEntry.type != TrainingEntryType.Stop) 
				isChanged = true;
		}

		// if running collect the heart beat timestamps

		if(trainingIsRunning) {
			// Beats collected by the provider since the last call are drained into the HRV
			// analysis, only while running.
			for(Long timestamp : hrp.GetAndResetHeartBeatTimestamps()) 
				addHeartBeatToHRVAnalysis(timestamp);
		}

		// Sensor speed and distance are used only for non-position entries, with the provider
		// connected and offering distance.
		if(currentTrainingEntry.type != TrainingEntryType.Position && hrp.IsConnected() && hrp.HasDistance()) {

			if(useSpeedFromSensor) {
				currentTrainingEntry.speed = hrp.GetSpeed();
			}

			if(useDistanceFromSensor) {
				double d = hrp.GetDistance();

				// The sensor reports a cumulative distance; its increment is added only while
				// running, with a positive previous reading younger than 5 s. Example: 500 then
				// 512 one second later adds 12; after a 6 s gap nothing is added and 512 only
				// becomes the new baseline.
				if(d > 0) {
					long gSensorDeltaTicks = ticks - lastGSensorActiveTimeAddedTimestamp;

					// add to training distance if possible
					if(trainingIsRunning && gSensorDistance > 0 &&  gSensorDeltaTicks < MAX_AGE_OF_G_SENSOR_DISTANCE) {	// else do nothing only call hrp.GetDistance() to reset it
						double delta = d - gSensorDistance;
						if (delta > 0) {
							trainingDistance += delta;
						}
						ignoreDistanceIncrementAfterTunnelSubstitutedByGSensor = true;

						// and active time
						if (currentTrainingEntry.speed > MIN_RELEVANT_SPEED) {
							// While the sensor shows movement, the whole gap since the previous
							// sensor reading counts as active time and any open pause is closed.
							activeTime += (gSensorDeltaTicks);
							lapActiveTime += (gSensorDeltaTicks);
							// end pause if already running
							if(currentPause != null && currentPause.stopTicks == 0) { 
								currentPause.stopTicks = ticks;
								if (currentPause.getDuration() > minRelevantPauseDurationTicks)
									synchronized (pauses) {
										pauses.add(currentPause);
									}
							}
						}
					}
					// Baseline and its tick are updated for every positive reading, running or
					// not.
					gSensorDistance = d;
					lastGSensorActiveTimeAddedTimestamp = ticks;
				}
			}
		}

		// Averages are refreshed after every update while running, including sensor-only
		// increments.
		if(trainingIsRunning) 
			ComputeAvgSpeeds(ticks);
		return true;
	}

	/**
	 * Builds an event entry from the last protocol entry, or from the current entry when the
	 * protocol is empty; with fromLastTrainingEntry it is stamped with the last entry's timestamp,
	 * otherwise with the current tick.
	 */
	public void addProtocolEntry(TrainingEntryType eventType, boolean fromLastTrainingEntry) {
		synchronized(trainingProtocol) {
			if(trainingProtocol.size() > 0) {
				TrainingEntry lte = trainingProtocol.elementAt(trainingProtocol.size() - 1);			
				if(fromLastTrainingEntry) {
					TrainingEntry te = new TrainingEntry(lte, eventType, false);												
					Update(te, lte.timestamp, false);
				} else {
					TrainingEntry eventEntry = new TrainingEntry(lte, eventType, true);
					Update(eventEntry, Ticker.getTicks(), false);														
				}
			} else {
				TrainingEntry eventEntry = new TrainingEntry(currentTrainingEntry, eventType, true);
				Update(eventEntry, Ticker.getTicks(), false);													
			}
		}
	}
	
	/**
	 * Adds an event carrying distance covered without GPS: it copies the last entry, sets the
	 * no-fix dilution, the given speed, barometric altitude if configured, and a cumulative
	 * distance larger by additionalDistance; Update, told the distance is already computed, adds
	 * that increment if no recorded position precedes it.
	 */
	public void addDistanceProtocolEntry(TrainingEntryType eventType, double additionalDistance, double speed) {
		synchronized(trainingProtocol) {
			TrainingEntry lte;
			if(trainingProtocol.size() > 0) {
				lte = trainingProtocol.elementAt(trainingProtocol.size() - 1);			
			} else {
				lte = currentTrainingEntry;
			}						
			TrainingEntry eventEntry = new TrainingEntry(lte, eventType, true);
			
			eventEntry.SetNonGPSValues();
			if(srb.getConfiguration().getUseBarometricAltitude()) {
				AirPressureProvider provider = AirPressureProvider.GetInstance();
				if(provider.hasValue())
					eventEntry.position.altitude = 
						provider.GetCurrentBarometricAltitude()
						+ srb.getConfiguration().getManualAltitudeCorrection();
			}
			
			eventEntry.gpsDilution = (int) (GPSInfo.noFixDilution * 10.0);
			eventEntry.distance = lte.distance + additionalDistance;
			eventEntry.speed = speed;

			Update(eventEntry, Ticker.getTicks(), false, true);
		}		
	}
	
	/**
	 * Only when the GPS is not connected but the heart rate provider is, so sensor values keep
	 * arriving in the protocol; the entry's own timestamp is used.
	 */
	public void AddNoPositionTrainingEntryIfGPSNotConnected() {
		RunGPSBase srb = RunGPSBase.getInstance();
		if(!srb.getGPS().IsConnected()
				&& srb.GetHeartRateProvider().IsConnected()) {
			TrainingEntry eventEntry = new TrainingEntry(TrainingEntryType.NoPosition);													
			eventEntry.SetNonGPSValues();
			if(srb.getConfiguration().getUseBarometricAltitude()) {
				AirPressureProvider provider = AirPressureProvider.GetInstance();
				if(provider.hasValue())
					eventEntry.position.altitude = 
						provider.GetCurrentBarometricAltitude()
						+ srb.getConfiguration().getManualAltitudeCorrection();
			}
			eventEntry.gpsDilution = (int) (GPSInfo.noFixDilution * 10.0);
			Update(eventEntry, eventEntry.timestamp, false);													
		}
	}

	/**
	 * Distance in meters over time in ms times 3600 gives km/h, e.g. 5000 m over 1,800,000 ms
	 * gives 10 km/h. The active average uses active time only, while the total average also
	 * includes manual distance and manual seconds.
	 */
	public void ComputeAvgSpeeds(long ticks) {
		if(activeTime > 0) {
			avgSpeedActive = 
				((trainingDistance / (double) activeTime)
						* 3600.0) ;
		} else {
			avgSpeedActive = 0;
		}		
		if(lapStopWatch.Ticks(ticks) > 0 || manualDuration  > 0) {
			avgSpeedTotal = ((trainingDistance + manualDistance) / (double) (lapStopWatch.Ticks(ticks) + manualDuration * 1000L)) 
			* 3600.0 ;
		} else {
			avgSpeedTotal = 0;
		}
	}

	/**
	 * The finished lap is stored first, built from the lap values before they are reset, then lap
	 * statistics, elevation and lap stopwatch restart at the given tick.
	 */
	void newLap(long UTCticks, Position posRef) {
		synchronized(laps) {
			laps.add(new Lap(this, UTCticks, posRef));		
			maxLapSpeed = 0;
			lapActiveTime = 0L;			
			lapMaxAltitude = Double.NEGATIVE_INFINITY;
			lapMinAltitude = Double.POSITIVE_INFINITY;
			lapElevationComputer.Reset();
			lapStopWatch.NewLap(UTCticks);
			lapAvgHeartRate = 0;
			lapAvgHeartRateSamples = 0;
			lapMaxHeartRate = Integer.MIN_VALUE;
			lapMinHeartRate = Integer.MAX_VALUE;		
			lapAvgCadence = 0;
			lapAvgCadenceSamples = 0;
			lapMaxCadence = Integer.MIN_VALUE;
			lapMinCadence = Integer.MAX_VALUE;		
		}
	}
	
	/**
	 * An interval in ms between consecutive beats counts only if it lies strictly between 250 and
	 * 2000 and differs from the previous plausible interval by less than 300. Example: beats at 0,
	 * 800, 1650 give intervals 800 and 850; the second is counted with difference 50, so the mean
	 * interval is 850, the mean difference 50, sdnn 0, pNN50 1 and pNN100 0.
	 */
	void addHeartBeatToHRVAnalysis(long timestamp) {			
		if(lastHeartBeatTimestamp != 0) {
			int nnIntervalTimeMS = (int)(timestamp - lastHeartBeatTimestamp);
			if (nnIntervalTimeMS < 2000 && nnIntervalTimeMS > 250) {
				if(lastNNIntervalTimeMS != 0) {
					int nnChange = Math.abs(lastNNIntervalTimeMS - nnIntervalTimeMS);
					if (nnChange < 300) {								
						nnIntervalNumberOfSamples++;
						avgNNIntervalMSSum += nnIntervalTimeMS;
						avgNNIntervalMS = avgNNIntervalMSSum / nnIntervalNumberOfSamples;
						avgHRVMSSum += nnChange;
						avgHRVMS = avgHRVMSSum / nnIntervalNumberOfSamples;
						nnIntervalSquareSum += nnIntervalTimeMS * nnIntervalTimeMS;
						sdnn = Math.sqrt(nnIntervalSquareSum / nnIntervalNumberOfSamples - 
								avgNNIntervalMS * avgNNIntervalMS);
						if(nnChange >= 50)
							pNN50Sum += 1;
						pNN50 = pNN50Sum / nnIntervalNumberOfSamples;
						if(nnChange >= 100)
							pNN100Sum += 1;
						pNN100 = pNN100Sum / nnIntervalNumberOfSamples;
					}
				}
				// The previous interval is updated for every plausible interval, also when its
				// difference was too large to count.
				lastNNIntervalTimeMS = nnIntervalTimeMS;
			}						
		}
		lastHeartBeatTimestamp = timestamp;				

		heartBeatTimestamps.add(timestamp);
	}
	
	/**
	 * Adds the protocol to the trail map only when instant mapping is configured and a position
	 * exists; exceptions from the map are ignored.
	 */
	public void AddToInstantTrailMap() {
		if(srb.getConfiguration().getInstantTrailMapping()) {
			if (firstRecordedPositionTrainingEntry != null) {
				try {
					srb.getTheEarth().Add(trainingProtocol,
							firstRecordedPositionTrainingEntry.position);
				} catch (Exception ex) {}
			}
		}
	}
	
	/**
	 * Uses the totals loaded from the XML summary or quick info rather than live totals: start
	 * time as 24-hour hours and minutes, duration, translated sport, distance converted from
	 * meters, unit and name.
	 */
	public String ToString() {
		String s = "";
		Calendar cal = new GregorianCalendar();
		cal.setTimeInMillis(startDateTicks);
		s = String.format("%tR", cal) + 
		" (" + FormatUtils.FormatTimeStopWatch(trainingTimeLoadedFromXmlTicks + 
		manualDuration * 1000L) + ") " +	// is already in milliseconds
		srb.getSports().Translate(sport) + " " +
		FormatUtils.FormatDistance(
				(trainingDistanceLoadedFromXml + manualDistance) / 1000.0) + // is already in meters 
				FormatUtils.DistanceUnit() +
		" " + name;
		return s;
	}
	
	// strips the training entries of the last stopDetectionTime seconds and stops the training there
	public TrainingProfile stripFromEndOfTraining(int stopDetectionTime /* in sec */) {
		TrainingProfile tp = this;
		if(this.trainingProtocol.isEmpty())
			Load();
		
		if(!this.trainingProtocol.isEmpty()) {
			int i = this.trainingProtocol.size() - 1;
			long firstStripTimestamp = this.trainingProtocol.get(i).timestamp - stopDetectionTime * 1000L;
			boolean doStrip = false;

			while (this.trainingProtocol.isEmpty() == false 
					&& i > 0 
					&& this.trainingProtocol.get(i).timestamp >= firstStripTimestamp) {
				this.trainingProtocol.remove(i);
				doStrip = true;
				--i;
			}

			if (doStrip) {
				Log.d(ThisApplication.appName, "firstStripTimestamp: " + new Date(firstStripTimestamp));
				TrainingEntry lastTrainingEntry = this.trainingProtocol.elementAt(this.trainingProtocol.size() - 1);
				Log.d(ThisApplication.appName, "lastTrainingEntryTimestamp: " + new Date(lastTrainingEntry.timestamp));
				Log.d(ThisApplication.appName, "lastTrainingEntry: " + lastTrainingEntry.toCSV());

				// The stop entry may be appended by the incremental writer; the writer is then
				// closed and SaveProtocol rewrites the whole file from the trimmed protocol.
				addProtocolEntry(TrainingEntryType.TrainingStop, true);
				CloseWriterForIncSave();
				this.SaveProtocol(this.trainingDir + File.separatorChar + BINARY_DATA_FILENAME);

				// A new profile is loaded from the rewritten file so all totals are rebuilt from
				// the remaining entries before the summary is saved.
				tp = new TrainingProfile();
				tp.trainingDir = this.trainingDir;
				tp.Load();
				tp.SaveXml();
			}
		}
		
		return tp;
	}
	
	/**
	 * The sport defaults to the user's last sport, with the first known sport as fallback; SaveXml
	 * returns at once here because startDateTicks is still 0.
	 */
	public TrainingProfile() {
		UserProfile userProfile = RunGPSBase.getInstance().getUserProfile();
		sport = userProfile.GetExtendedParameter("lastSport", RunGPSBase.getInstance().getSports().elementAt(0));
		name = "";
		userWeight = userProfile.weight;
		SaveXml();
	}
	
	public String Load(String trainingDir) {
		this.trainingDir = trainingDir;
		return Load();
	}
	
	/**
	 * Replays the binary protocol through Update with duringLoading set, then closes an unfinished
	 * recording, reloads heart beats, loads waypoints from the parent directory and finally the
	 * XML summary, which overrides name, sport, start date and the saved totals. Returns null on
	 * success or an error message; entries read before an error are kept.
	 */
	public String Load() {
		String err = null;
		final String filename = trainingDir + File.separatorChar 
			+ BINARY_DATA_FILENAME;
		File f = new File(filename);
		if(f.exists()) {
			synchronized(trainingProtocol) {		
				trainingProtocol.clear();
				
				DataInputStream rs = null;
				FileInputStream fis = null;
				try {
					fis = new FileInputStream(filename);
					rs = new DataInputStream(fis);
					// The header has the layout written by SaveProtocol and OpenWriterForIncSave:
					// length byte, header text, version, then nine integer fields that are
					// ignored.
					int headerLen = rs.readByte();
					for(int i = 0; i < headerLen; ++i) {
						rs.readByte();
					}
					fileVersion = rs.readInt();
					rs.readInt(); // length
					rs.readInt(); // dist
					rs.readInt(); // tripdistance
					rs.readInt(); // overallascent
					rs.readInt(); // overalldescent
					rs.readInt(); // avgspeed
					rs.readInt(); // maxspeed
					rs.readInt(); // starttime
					rs.readInt(); // endtime
					
					long lastReadTimestamp = 0L;
					
					boolean afterTraingStartEntry = true;
					
					// Reads until the entry marking the end of data, an Undefined entry with
					// timestamp -1.
					while(true) {
						TrainingEntry te = new TrainingEntry(rs, fileVersion);
						if(te.type == TrainingEntryType.Undefined && te.timestamp == -1L) {
							break;
						}
						
						// Any other Undefined entry or a timestamp outside the allowed range stops
						// loading with an error message.
						if(te.type == TrainingEntryType.Undefined || te.timestamp < minAllowedTicks || te.timestamp > maxAllowedTicks) {
							err = "Cannot read training fully. Corrupt data in file " + filename;							
							break;
						} else {	
							// fix last timestamp in rare cases
							if (te.timestamp < lastReadTimestamp) 
								te.timestamp = lastReadTimestamp;
							// If the file does not begin with a start entry, one is synthesized at
							// the first timestamp so the stopwatch runs during replay.
							if (afterTraingStartEntry && te.type != TrainingEntryType.TrainingStart)  {
								TrainingEntry startTe = new TrainingEntry(TrainingEntryType.TrainingStart);
								Update(startTe, te.timestamp, true);
							}						
							Update(te, te.timestamp, true);
							afterTraingStartEntry = false;
							lastReadTimestamp = te.timestamp;
						}
					}
						
				} catch (Exception e) {
					err = "Cannot read trainingException: " + e.toString() + " " + 
						e.getStackTrace().toString() + " in file " + filename;
				}
				
				try {
					if(rs != null)
						rs.close();
					if(fis != null)
						fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}					
				
				// A file without a final stop is closed now: the stop entry is written through the
				// incremental writer and Close saves summaries and heart rate data.
				if(lapStopWatch.IsRunning()) {
					addProtocolEntry(TrainingEntryType.TrainingStop, true);
					Close();
				} 
				
				// The replay marks the profile as changed; loading itself should not trigger
				// another summary save.
				isChanged = false;
				
				LoadHeartRateData();
			}
		}
		
		// Waypoints are stored in the parent directory of the training
		Waypoints waypoints = RunGPSBase.getInstance().getWaypoints();
		// Without a separator the training directory itself is used as the waypoint directory.
		int i = trainingDir.lastIndexOf(File.separatorChar);
		String waypointDir = i > 0 ? trainingDir.substring(0, i) : trainingDir;
		waypoints.load(WaypointType.training, waypointDir);
			
		LoadXml(null);

		return err;
	}

	/**
	 * Rewrites the whole protocol after copying the existing file to the first free backup name
	 * .1.bak, .2.bak and so on; a failed backup does not stop the write. Nothing is written before
	 * a start date exists.
	 */
	public void SaveProtocol(String filename) {	
		
		if(startDateTicks == 0)
			return;
		
		// to avoid data loss make a copy for backup
		try {
			int bakNo = 1;
			while(new File(filename + "." + bakNo + ".bak").exists())
				++bakNo;
			FileUtils.copyFile(filename, filename + "." + bakNo + ".bak");
		} catch(Exception ex) {
			ex.printStackTrace();
		}
		
		synchronized(trainingProtocol) {
			DataOutputStream rs = null;
			FileOutputStream fos = null;
			try {				
				fos = new FileOutputStream(filename, false);
				rs = new DataOutputStream(fos);
				final byte headerLen = (byte) headerStr.length();
				rs.writeByte(headerLen);
				rs.write(headerStr.getBytes("iso-8859-1"));
				rs.writeInt(fileVersion);
				// length
				rs.writeInt(0);
				// dist
				rs.writeInt(0);
				// tripdistance
				rs.writeInt(0);
				// overallascent
				rs.writeInt(0);
				// overalldescent
				rs.writeInt(0);
				// avgspeed
				rs.writeInt(0);
				// maxspeed
				rs.writeInt(0);
				// starttime
				rs.writeInt(0);
				// endtime
				rs.writeInt(0);
				for(TrainingEntry te: trainingProtocol) {
					te.toStream(rs, fileVersion);					
				}
			} catch(Exception ex) {
				ex.printStackTrace();
				MessageBox.show("Error occurred while writing to training file '" + filename + "', message: " + ex.getMessage());
			}
			try {
				if(rs != null)
					rs.close();
				if(fos != null)
					fos.close();
			} catch (IOException e) {
				Log.e(ThisApplication.appName, "TrainingProfile.save", e);
			}
		}
	}
	
	String name;
	public double userWeight = 0.0;
	/**
	 * Distance in meters and time last read from or written to the summary; SaveXml adds only the
	 * difference against them to the user's totals.
	 */
	public double trainingDistanceLoadedFromXml;
	public long trainingTimeLoadedFromXmlTicks;	// in milliseconds
	
	public boolean hasNotBeenUploadedYet = true;
	public boolean hasNotBeenUploadedYetGPSIES = true;
	public boolean hasNotBeenSyncedToWearHost = true;
	public boolean hasNotBeenUploadedYetOSM = true;
	public boolean hasNotBeenUploadedYetSMASHRUN = true;
	public boolean hasNotBeenUploadedYetGOOGLEFIT = true;
	public boolean hasNotBeenUploadedYetDROPBOX = true;
	
	/**
	 * Parses the XML summary, by default from the training directory, into a name-to-element map
	 * where a later duplicate replaces an earlier one. Returns false if the file cannot be read or
	 * parsed, has no children, or a value cannot be converted.
	 */
	public boolean LoadXml(String filename) {
		XMLElement root = new XMLElement();
		if(filename == null) 
			filename = trainingDir 
				+ File.separatorChar + XML_FILENAME;				
		LineNumberReader rs = null;
		try {
			rs = new LineNumberReader(
					new InputStreamReader(
							new FileInputStream(filename)));			            
			root.parseFromReader(rs);
			rs.close();

		} catch (Exception e) {
			Log.e(ThisApplication.appName, "save XML", e);
			try {
				if(rs != null)
					rs.close();
			} catch (IOException ex) {}
			return false;
		}

		Vector<XMLElement> children = root.getChildren();
		if(children == null || children.size() == 0) {
			return false;
		}
		
		HashMap<String, XMLElement> childrenHash = new HashMap<String, XMLElement>();
		for(XMLElement child : children) {
			childrenHash.put(child.getName(), child);			
		}
		
		try {
			name = XmlUtils.getString(childrenHash, "name");
			if(name == null)
				name = "";
			
			sport = XmlUtils.getString(childrenHash, "sport");
			
			trainingDistanceLoadedFromXml = XmlUtils.getDouble(childrenHash, "distance");
			// The stored time is in 100 ns units, so dividing by 10,000 gives milliseconds, e.g.
			// 36,000,000,000 becomes 3,600,000 ms.
			trainingTimeLoadedFromXmlTicks = XmlUtils.getLong(childrenHash, "time") / 10000;	// convert to milliseconds
			
			description =  XmlUtils.getString(childrenHash, "description");
			if(description == null)
				description = "";

			startDateTicks = FormatUtils.dotNet2JavaTicks(
					XmlUtils.getLong(childrenHash, "startDateTicks"));
			
			timezoneOffsetMS = XmlUtils.getInt(childrenHash, "timezoneOffsetMS");

			manualDistance  = XmlUtils.getDouble(childrenHash, "manualDistance");
			manualDuration = XmlUtils.getInt(childrenHash, "manualDurationSec");
			if(manualDuration == 0)  // older files store the duration in minutes
				manualDuration = XmlUtils.getInt(childrenHash, "manualDuration") * 60;

			caloriesLoadedFromXml = XmlUtils.getDouble(childrenHash, "calories");
			
			// stored calories override the computed ones only for manual workouts
			
			if(trainingTimeLoadedFromXmlTicks == 0 && manualDuration > 0 && caloriesLoadedFromXml != 0)
				setTrainingCalories(caloriesLoadedFromXml);
			
			hasNotBeenUploadedYet = XmlUtils.getBool(childrenHash, "hasNotBeenUploadedYet");
			hasNotBeenUploadedYetGPSIES = XmlUtils.getBool(childrenHash, "hasNotBeenUploadedYetGPSIES");
			hasNotBeenSyncedToWearHost = XmlUtils.getBool(childrenHash, "hasNotBeenSyncedToWearHost");
			hasNotBeenUploadedYetOSM = XmlUtils.getBool(childrenHash, "hasNotBeenUploadedYetOSM");
			hasNotBeenUploadedYetSMASHRUN = XmlUtils.getBool(childrenHash, "hasNotBeenUploadedYetSMASHRUN");
			hasNotBeenUploadedYetGOOGLEFIT = XmlUtils.getBool(childrenHash, "hasNotBeenUploadedYetGOOGLEFIT");
			hasNotBeenUploadedYetDROPBOX = XmlUtils.getBool(childrenHash, "hasNotBeenUploadedYetDROPBOX");
			deviceType =  XmlUtils.getString(childrenHash, "deviceType");
			
			userWeight = XmlUtils.getDouble(childrenHash, "userWeight");
		} catch (Exception e) {
			e.printStackTrace();
			MessageBox.show("Error reading training profile file '" + filename + "', message: " + e.getMessage());
			return false;
		}
		
		return true;
	}

	public void SaveXml() {
		SaveXml(null);
	}

	/**
	 * Writes the XML summary and then the quick info; trName, if given, replaces the user name in
	 * the summary. It also adds this training's new progress to the user profile's per-sport
	 * distance, time and overall calories.
	 */
	public void SaveXml(String trName) {
		
		if(startDateTicks == 0)
			return;
		
		UserProfile userProfile = RunGPSBase.getInstance().getUserProfile();
		
		double oldOdoKm = userProfile.GetExtendedParameterAsDouble("odo_km_" + FormatUtils.CleanName(sport), 0.0);
		int oldTime = userProfile.GetExtendedParameterAsInt("time_s_" + FormatUtils.CleanName(sport), 0);
		double oldCalories = userProfile.GetExtendedParameterAsDouble("total_calories", 0.0);			

		// Only the change since the last save is added, and the saved values are then updated
		// below, so repeated saves do not count twice; e.g. 5000 m saved before and 7000 m now add
		// 2 km.
		double newOdoKm = oldOdoKm + 
			(trainingDistance - trainingDistanceLoadedFromXml) / 1000.0;
		int newTime = oldTime + 
			(int)((lapStopWatch.Ticks() - trainingTimeLoadedFromXmlTicks) / 1000L);
		double newCalories = oldCalories + 
			(getTrainingCalories() - caloriesLoadedFromXml);
		
		userProfile.SetExtendedParameter("odo_km_" + FormatUtils.CleanName(sport), 
					FormatUtils.Double2StringEN(newOdoKm));
		userProfile.SetExtendedParameter("time_s_" + FormatUtils.CleanName(sport), 
				"" + newTime);
		userProfile.SetExtendedParameter("total_calories", 
				FormatUtils.Double2StringEN(newCalories));
		
		try {
			XMLElement root = new XMLElement();
			root.setName(ROOT_ELEMENT_NAME);
			XmlUtils.append(root, root, "name", "" + name);
			XmlUtils.append(root, root, "sport", "" + sport);
			XmlUtils.append(root, root, "distance", FormatUtils.Double2StringEN(trainingDistance));
			trainingDistanceLoadedFromXml = trainingDistance;
			long ticks = getLapStopWatch().Ticks();
			XmlUtils.append(root, root, "time", "" + ticks * 10000);  // convert milliseconds to .NET ticks
			trainingTimeLoadedFromXmlTicks = ticks;
			XmlUtils.append(root, root, "description", "" + description);
			XmlUtils.append(root, root, "startDateTicks",
					"" + FormatUtils.java2DotNetTicks(startDateTicks));
			XmlUtils.append(root, root, "timezoneOffsetMS", String.valueOf(timezoneOffsetMS));
			XmlUtils.append(root, root, "manualDistance", FormatUtils.Double2StringEN(manualDistance));
			XmlUtils.append(root, root, "manualDurationSec", "" + manualDuration);
			XmlUtils.append(root, root, "hasNotBeenUploadedYet", "" + hasNotBeenUploadedYet);
			XmlUtils.append(root, root, "hasNotBeenUploadedYetGPSIES", "" + hasNotBeenUploadedYetGPSIES);
			XmlUtils.append(root, root, "hasNotBeenSyncedToWearHost", "" + hasNotBeenSyncedToWearHost);
			XmlUtils.append(root, root, "hasNotBeenUploadedYetOSM", "" + hasNotBeenUploadedYetOSM);
			XmlUtils.append(root, root, "hasNotBeenUploadedYetSMASHRUN", "" + hasNotBeenUploadedYetSMASHRUN);
			XmlUtils.append(root, root, "hasNotBeenUploadedYetGOOGLEFIT", "" + hasNotBeenUploadedYetGOOGLEFIT);
			XmlUtils.append(root, root, "hasNotBeenUploadedYetDROPBOX", "" + hasNotBeenUploadedYetDROPBOX);
			XmlUtils.append(root, root, "calories", FormatUtils.Double2StringEN(getTrainingCalories()));
			caloriesLoadedFromXml = getTrainingCalories();
			XmlUtils.append(root, root, "avgSpeedActive", FormatUtils.Double2StringEN(avgSpeedActive));
			XmlUtils.append(root, root, "avgSpeedTotal", FormatUtils.Double2StringEN(avgSpeedTotal));
			XmlUtils.append(root, root, "numberOfLaps", "" + laps.size());
			XmlUtils.append(root, root, "maxAltitude", FormatUtils.Double2StringEN(maxAltitude));
			XmlUtils.append(root, root, "minAltitude", FormatUtils.Double2StringEN(minAltitude));
			XmlUtils.append(root, root, "elevationUp", FormatUtils.Double2StringEN(getElevationComputer().elevationUp));
			XmlUtils.append(root, root, "elevationDown", FormatUtils.Double2StringEN(getElevationComputer().elevationDown));
			XmlUtils.append(root, root, "activeTime", "" + activeTime * 10000);
			XmlUtils.append(root, root, "heartRateZones", heartRateZones.getHeartRateZonesString());
			XmlUtils.append(root, root, "heartRateZoneStats", heartRateZones.getHeartRateZoneStatsString());
			XmlUtils.append(root, root, "minRelevantPauseDurationSec", String.valueOf(RunGPSBase.getInstance().getConfiguration().getMinRelevantPauseDurationSec()));
			XmlUtils.append(root, root, "userName", trName == null ? userProfile.userName : trName);
			XmlUtils.append(root, root, "userWeight", "" + FormatUtils.Double2StringEN(this.userWeight));
			XmlUtils.append(root, root, "userSize", "" + userProfile.size);
			XmlUtils.append(root, root, "userSex", userProfile.isFemale ? "female" : "male");
			XmlUtils.append(root, root, "userAge", "" + userProfile.age);
			XmlUtils.append(root, root, "userOdoDistance", 
					FormatUtils.Double2StringEN(userProfile.odoDistance));
			XmlUtils.append(root, root, "deviceID", 
					"" + RunGPSBase.getInstance().getConfiguration().getDeviceID());
			XmlUtils.append(root, root, "build", 
					"" + RunGPSBase.build);

			String licence;
			
			// applicationMode decides first; licenceLevel only chooses the label when the mode
			// matches none of the listed cases, falling back to Trial.
			switch (ThisApplication.applicationMode) {
				case 4:
					licence = "Light";
					break;
				case 5:
					licence = "Full";
					break;
				case 6:
					licence = "Full Pro";
					break;
				default:
					if (ThisApplication.licenceLevel == 5)
						licence = "Full";
					else if (ThisApplication.licenceLevel == 6)
						licence = "Full Pro";
					else
						licence = "Trial";
					break;
			}
			
			// Connected sensors are listed in brackets, or as [] when there are none, in the last
			// field of the pipe-separated device type.
			String[] sensors = hrp.describeConnectedSensors();		
			String sn = sensors != null && sensors.length > 0 ? Arrays.toString(sensors) : "[]";

			XmlUtils.append(
					root, root, "deviceType", 
					(ThisApplication.isBlackBerryPlatform ? "blackberry" : "android") + "|"
					+ Build.MODEL + "|"
					+ Build.DEVICE + "|"
					+ RunGPSBase.version + " " + licence+ "|" 
					+ RunGPSBase.build + "|"
					+ sn);
			
			// Coordinates are only written when a first position was recorded.
			if(firstRecordedPositionTrainingEntry != null) {
				XmlUtils.append(root, root, "latitude", FormatUtils.Double2StringEN(firstRecordedPositionTrainingEntry.position.latitude));
				XmlUtils.append(root, root, "longitude", FormatUtils.Double2StringEN(
						firstRecordedPositionTrainingEntry.position.longitude));
			}
			
			// May create the directory; it is not null here because a start date exists.
			String trDirPath = getTrainingDirFilePath();			
			XmlUtils.append(root, root, "trainingPath", trDirPath + "");
			XmlUtils.append(root, root, "trainingDir", new File(trDirPath).getName() + "");
			XmlUtils.append(root, root, "trainingMonthDir", new File(trDirPath).getParentFile().getName() + "");
			XmlUtils.append(root, root, "complement", RunGPSBase.getInstance().getConfiguration().getLicence() + "");
			XmlUtils.append(root, root, "versionInfo", RunGPSBase.getInstance().getConfiguration().getDaysLeftForTesting() + "");

			String filename = trDirPath 
				+ File.separatorChar + XML_FILENAME;
			final String rs = root.toString();
			final FileOutputStream fos = new FileOutputStream(filename);			
			final PrintWriter writer = new PrintWriter(fos);
			writer.println(rs);
			writer.close();
			fos.close();									
			// PrintWriter keeps write errors to itself, so checkError after closing is what turns
			// them into an exception, skipping the quick info.
			if (writer.checkError()) throw new IOException("Could not write " + filename);
		} catch (Exception e) {
			Log.e(ThisApplication.appName, "TrainingProfile.savexml", e);			
			MessageBox.show("Error writing to training profile file");
			return;
		}
		
		SaveQuickInfo();
	}
	
	/**
	 * Entry count read from quick info format qi-1.1, so CanUpload can decide without loading the
	 * protocol.
	 */
	public int numberOfTrainingProtocolEntriesLoadedFromXml;
	
	String trainingDir;
	
	/**
	 * Reads the small quick info file for listing trainings without loading the protocol. If it is
	 * missing but an XML summary exists, the training is fully loaded once and the quick info
	 * written; with neither file it returns false. Formats qi-1.0 and qi-1.1 are accepted, qi-1.1
	 * adding the entry count.
	 */
	public boolean LoadQuickInfo(String trainingDir) {
		this.trainingDir = trainingDir;
		final String filenameQuickInfo = trainingDir + File.separatorChar 
			+ QI_FILENAME;
		
		final File f = new File(filenameQuickInfo);
		final File fXML = new File(trainingDir + File.separatorChar 
				+ XML_FILENAME);
		if(! f.exists()) {
			if(fXML.exists()) {
				try {
					// Backward compatibility
					
					Load();
					SaveQuickInfo();
				} catch(Exception ex) {
					return false;
				}
			} else {	
				return false;
			}			
		}
		boolean loadedSuccessfully = false;
		
		int time = 0;

		DataInputStream rs = null;
		FileInputStream fis = null;
		try {	
			String formatHeader; 
			fis = new FileInputStream(filenameQuickInfo);
			rs = new DataInputStream(fis);
			formatHeader = rs.readUTF();
			if (formatHeader.equals("qi-1.0") || formatHeader.equals("qi-1.1")) {
				name = rs.readUTF();
				sport = rs.readUTF();
				trainingDistanceLoadedFromXml = rs.readDouble();
				int readTime = rs.readInt();
				// Quick info stores seconds; the field holds milliseconds.
				trainingTimeLoadedFromXmlTicks = readTime * 1000L;
				startDateTicks = rs.readLong();
				caloriesLoadedFromXml = rs.readDouble();
				if (formatHeader.equals("qi-1.1"))
					numberOfTrainingProtocolEntriesLoadedFromXml = rs.readInt();
				time = readTime;
				loadedSuccessfully = true;	
			}
		} catch (Exception ex) {
			try {
				if(rs != null)
					rs.close();
				if(fis != null)
					fis.close();
			} catch (Exception e) {}
			return false;
		}
		try {
			rs.close();
			fis.close();
		} catch (Exception e) {
			return loadedSuccessfully;
		}
		
		// Meters times 3.6 over seconds gives km/h, e.g. 10,000 m in 3600 s gives 10 km/h.
		if(time > 0)
			avgSpeedTotal = trainingDistanceLoadedFromXml 
				// trainingDistanceLoadedFromXml is meters, time is seconds
				* 3.6 
				/ time;
		
		return true;
	}
	
	/**
	 * Writes format qi-1.1; distance and time include the manual values, and the time is truncated
	 * to whole seconds.
	 */
	public void SaveQuickInfo() {
		final String filenameQuickInfo = getTrainingDirFilePath() + File.separatorChar 
			+ QI_FILENAME;
		
		try {	
			FileOutputStream fos = new FileOutputStream(filenameQuickInfo, false);
			DataOutputStream rs = new DataOutputStream(fos);
			try {
				rs.writeUTF("qi-1.1");
				rs.writeUTF(name == null ? "" : name);
				rs.writeUTF(sport == null ? "" : sport);
				rs.writeDouble(trainingDistance + manualDistance);
				rs.writeInt((int)(lapStopWatch.Ticks() / 1000) + manualDuration); 
				rs.writeLong(startDateTicks);
				rs.writeDouble(getTrainingCalories());
				rs.writeInt(trainingProtocol.size());
			} finally {
				rs.close();
			}
			fos.close();									
		} catch (Exception ex) {
			UVGui.GetInstance().ShowMessageBox("Exception", 
					"Error writing '" + filenameQuickInfo + "', message: " + 
					ex.getMessage());
		}
	}
	
	/**
	 * The next getTrainingDirFilePath call then builds and creates a fresh directory.
	 */
	public void ResetTrainingDirFilePath() {
		trainingDir = null;
	}
		
	/**
	 * Builds the directory lazily: user directory, a month folder named trainings plus year and
	 * month, and a session folder of the start date and time plus the last six digits of the
	 * current seconds since the epoch, e.g. 1234567890 gives 567890. Returns null while no start
	 * date exists.
	 */
	public String getTrainingDirFilePath() {
		if(trainingDir != null) {
			return trainingDir;
		}
		if(startDateTicks == 0)
			return null; // if training does not exist
		final String userDirPath = UserProfile.GetDir();
				
		// calendar month
		Date date = new Date(startDateTicks);
		String monthDir = "trainings" + String.format("%tY%tm", date, date);						
		new File(userDirPath + File.separatorChar + monthDir).mkdirs();
		
		// unique session dir
		String uniqueNumberSuffix = (System.currentTimeMillis() / 1000L) + "";
		if(uniqueNumberSuffix.length() > 6)
			uniqueNumberSuffix = uniqueNumberSuffix.substring(
					uniqueNumberSuffix.length() - 6);
		String sessionDir = 
			String.format("%ty%tm%td_%tH%tM%tS", date, date, date, date, date, date)
			+ "_" + uniqueNumberSuffix;
		
		
		trainingDir = userDirPath 
			+ File.separatorChar + monthDir
			+ File.separatorChar + sessionDir;
		try {
			new File(trainingDir).mkdirs();
		} catch (Exception ex) {}
		
		return trainingDir;
	}	
	
	/**
	 * Same month folder naming as getTrainingDirFilePath, but without creating it.
	 */
	public static String GetTrainingMonthDir(Date date) {
		final String userDirPath = UserProfile.GetDir();
		String monthDir = "trainings" + String.format("%tY%tm", date, date);						
		return userDirPath + File.separatorChar + monthDir;
	}

	/**
	 * Writer that appends each live entry to the binary file; opened on the first
	 * SaveTrainingEntry and set back to null when closed.
	 */
	DataOutputStream incSaveBinaryWriter;
	FileOutputStream incSaveFileStream;
	
	/**
	 * The stop entry is added before the writer closes so it still reaches the file; then
	 * waypoints, the XML summary if something changed, and the heart beats are saved.
	 */
	public void Close() { 
		synchronized(trainingProtocol) {
			
			if(lapStopWatch.IsRunning()) {
				addProtocolEntry(TrainingEntryType.TrainingStop, false);
			}
			CloseWriterForIncSave();

			RunGPSBase.getInstance().getWaypoints().save(WaypointType.training,
					this.trainingDir);
			
			if(IsChanged())
				SaveXml();
			
			
			SaveHeartRateData();

		}	
	}
		
	/**
	 * Opens the writer on first use; if it is still null, for example before a start date exists,
	 * the entry is kept only in memory. The stream is flushed every MAX_BEFORE_FLUSH entries.
	 */
	void SaveTrainingEntry(TrainingEntry protocolEntry) {
		synchronized(trainingProtocol) {
			if (incSaveBinaryWriter == null)
				OpenWriterForIncSave();
			if (incSaveBinaryWriter == null)
				return;
			try {
				synchronized(incSaveBinaryWriter) {
					protocolEntry.toStream(incSaveBinaryWriter, fileVersion);
					++flushCount;
					if (flushCount >= MAX_BEFORE_FLUSH) {
						incSaveBinaryWriter.flush();
						flushCount = 0;
					}
				}
			} catch (Exception ex) {
				UVGui.GetInstance().ShowMessageBox("Exception", 
						"Error writing to training protocol, message: " + 
						ex.getMessage() + ", training dir: " + this.getTrainingDirFilePath());
			}
		
		}
	}
	
	final int MAX_BEFORE_FLUSH = 32;
	int flushCount = 0;
	
	/**
	 * Forces pending entry data out and restarts the flush counter; does nothing when no writer is
	 * open.
	 */
	public void Flush() {
		synchronized(trainingProtocol) {
			if (incSaveBinaryWriter == null)
				return;
			try {
				synchronized(incSaveBinaryWriter) {
					incSaveBinaryWriter.flush();
					flushCount = 0;
				}
			} catch (Exception ex) {
				UVGui.GetInstance().ShowMessageBox("Exception", 
						"Error writing to training protocol, message: " + 
						ex.getMessage() + ", training dir: " + this.getTrainingDirFilePath());
			}
		}	
	}
	
	/**
	 * Opens the binary file in append mode and writes the header only when the file is new, so a
	 * reopened recording continues the existing file. Also writes the lock file naming the
	 * training directory.
	 */
	void OpenWriterForIncSave() {
		if(startDateTicks == 0)
			return;
		synchronized(trainingProtocol) {
			final String filename = getTrainingDirFilePath() + File.separatorChar 
				+ BINARY_DATA_FILENAME;
			try {
				boolean createNewFile = ! new File(filename).exists();
				incSaveFileStream = new FileOutputStream(filename, true);
				incSaveBinaryWriter = new DataOutputStream(incSaveFileStream);
				if (createNewFile) {
					final byte headerLen = (byte) headerStr.length();
					incSaveBinaryWriter.writeByte(headerLen);
					incSaveBinaryWriter.write(headerStr.getBytes("iso-8859-1"));
					incSaveBinaryWriter.writeInt(fileVersion);
					// length
					incSaveBinaryWriter.writeInt(0);
					// dist
					incSaveBinaryWriter.writeInt(0);
					// tripdistance
					incSaveBinaryWriter.writeInt(0);
					// overallascent
					incSaveBinaryWriter.writeInt(0);
					// overalldescent
					incSaveBinaryWriter.writeInt(0);
					// avgspeed
					incSaveBinaryWriter.writeInt(0);
					// maxspeed
					incSaveBinaryWriter.writeInt(0);
					// starttime
					incSaveBinaryWriter.writeInt(0);
					// endtime
					incSaveBinaryWriter.writeInt(0);
				}
			} catch(Exception ex) {
				UVGui.GetInstance().ShowMessageBox("Exception", 
						"Error writing '" + filename + 
						"', message: " + ex.getMessage());
			}	
			CreateLockFile();
		}
	}
	
	/**
	 * Removes the lock file and clears both fields, so the next SaveTrainingEntry opens a new
	 * writer.
	 */
	void CloseWriterForIncSave() {
		synchronized(trainingProtocol) {
			try {
				if(incSaveBinaryWriter != null)
					incSaveBinaryWriter.close();
				if(incSaveFileStream != null)
					incSaveBinaryWriter.close();
			} catch (IOException e) {
				UVGui.GetInstance().ShowMessageBox("Exception", 
						"Error closing training protocol, message: " + 
						e.getMessage());
			}
			RemoveLockFile();
			incSaveBinaryWriter = null;
			incSaveFileStream = null;
		}
	}
	
	/**
	 * Lock file in the configuration root holding the directory of the recording whose writer is
	 * open; it exists from OpenWriterForIncSave until CloseWriterForIncSave.
	 */
	static final String LOCK_FILENAME = "lock";
	
	void CreateLockFile() {
		final String filename = 
			RunGPSBase.getInstance().getConfigurationRootPath() 
			+ File.separatorChar 
			+ LOCK_FILENAME;
		try {	
			FileOutputStream fos = new FileOutputStream(filename, false);
			PrintWriter w = new PrintWriter(fos);
			w.print(getTrainingDirFilePath());
			w.close();
			fos.close();									
		} catch (IOException e) {
		}		
	}
	
	void RemoveLockFile() {
		final String filename = 
			RunGPSBase.getInstance().getConfigurationRootPath() 
			+ File.separatorChar 
			+ LOCK_FILENAME;
		try {	
			File f = new File(filename);
			if(f.exists())
				new File(filename).delete();
		} catch (Exception e) {
		}		
	}
	
	/**
	 * Returns the first line of the lock file, null if there is none, or null if reading fails.
	 */
	public static String ReadLockFile() {
		final String filename = 
			RunGPSBase.getInstance().getConfigurationRootPath() 
			+ File.separatorChar 
			+ LOCK_FILENAME;
		if(! new File(filename).exists())
			return null;
		String l = null;
		try {	
			final FileReader fr = new FileReader(filename);
			final BufferedReader br = new BufferedReader(fr);
			l = br.readLine();
			br.close();
			fr.close();			
		} catch (Exception e) {
			e.printStackTrace();
		}		
		return l;
	}
	
	/**
	 * Writes one line per beat: milliseconds since the start and the interval to the previous
	 * beat, or 0 for the first beat or an interval outside 250..2000 ms. Example: beats at start +
	 * 1000 and start + 1800 give 1000 0 and 1800 800; beats at or before the start are skipped.
	 */
	public void SaveHeartRateData() {
		synchronized (heartBeatTimestamps) {
			if(heartBeatTimestamps == null || heartBeatTimestamps.size() == 0)
				return;					
			String filename = 
				getTrainingDirFilePath() + File.separatorChar 
					+ HR_FILENAME;
			try {
				FileWriter fw = new FileWriter(filename, false);
				PrintWriter w = new PrintWriter(fw);
				
				long lastHeartBeatTimestamp = 0L;
				
				for (Long beatTimestamp : heartBeatTimestamps) {
					long hrvTimespan = 0L;
					if (lastHeartBeatTimestamp != 0) 
						hrvTimespan = beatTimestamp - lastHeartBeatTimestamp;
					if(hrvTimespan < 250 || hrvTimespan > 2000) // plausibility filter
						hrvTimespan = 0L;
					int d = (int) (beatTimestamp - startDateTicks);
					if(d > 0)
						w.println(d + " " + hrvTimespan);
					lastHeartBeatTimestamp = beatTimestamp; 
				}			
				w.close();			
				fw.close();
			} catch (Exception ex) {
				UVGui.GetInstance().ShowMessageBox("Exception", 
						"Error writing '" + filename + 
						"', message: " + ex.getMessage());
			}	
		}
	}
	
	/**
	 * Rebuilds the beat list and HRV statistics by feeding each absolute timestamp back through
	 * addHeartBeatToHRVAnalysis; the second column is only required to exist, not read.
	 */
	public void LoadHeartRateData() {
		synchronized (heartBeatTimestamps) {
			String filename = 
				getTrainingDirFilePath() + File.separatorChar
					+ HR_FILENAME;
			if(! new File(filename).exists()) 
				return;
			heartBeatTimestamps.clear();
			try {
				FileReader fr = new FileReader(filename);
				LineNumberReader r = new LineNumberReader(fr);				
				while(true) {
					String l = r.readLine();
					if(l == null) 
						break;
					String[] ts = l.split(" ");
					if(ts.length < 2)
						continue;
					long timestamp = Long.parseLong(ts[0]) + startDateTicks;
					addHeartBeatToHRVAnalysis(timestamp);
				}
				r.close();
				fr.close();			
			} catch (Exception ex) {
				UVGui.GetInstance().ShowMessageBox("Exception", 
						"Error reading '" + filename + 
						"', message: " + ex.getMessage());
			}	
		}
	}
	
	public String ExportCSV() {
		return ExportCSV(null);
	}
	
	/**
	 * Loads the protocol if it is empty and writes one semicolon-separated line per entry after a
	 * header row; the default file goes into the exports directory named after the training or a
	 * translated default name. Returns the file path, or ERROR_TOKEN plus the message.
	 */
	public String ExportCSV(String filename) {
		
		synchronized(trainingProtocol) {
			try {
				if(trainingProtocol.size() == 0) 
					Load();
				String name = getName();
				if(name == null || name.length() == 0)
					name = Trans.t(219);
				final OutputStreamWriter writer;
				String exportCsvFile;
				if (filename == null) {
					exportCsvFile = 
							RunGPSBase.getInstance().GetExportsDir() +
							File.separatorChar + 
							FileUtils.makeFilename(name) + ".csv";
				} else {
					exportCsvFile = filename;
				}
				
				
				writer = new OutputStreamWriter(
						new FileOutputStream(exportCsvFile));
				try {
				writer.write("type;latitude;longitude;speed;heading;altitude;slope;ascentRate;distance;timestamp;heartRate;gpsDilution;temperature;cadence;\n");
				synchronized(trainingProtocol) {
					for(TrainingEntry t: trainingProtocol) {
						writer.write(t.toCSV() + "\n"); 
					}
				}
				writer.flush();
				} finally {
				writer.close();
				}
				
				return exportCsvFile;
			} catch (Exception ex) {
				return ERROR_TOKEN + ex.getMessage();
			}
		}		
	}
	
	/**
	 * Exports only Position entries as a track into the exports directory; returns the path or
	 * ERROR_TOKEN plus the message.
	 */
	public String ExportKML() {
		
		synchronized(trainingProtocol) {		
			try {
				if(trainingProtocol.size() == 0) 
					Load();
				Vector<Position> trackPositions = new Vector<Position>();
				for(TrainingEntry t: getTrainingProtocol()) {
					if(t.type == TrainingEntryType.Position)
						trackPositions.add(t.position);
				}			
				KML kml = new KML();
				String name = 
					getName();
				if(name == null || name.length() == 0)
					name = Trans.t(219);
				kml.setName(name);
				kml.setTrackPositions(trackPositions);
		
				XMLElement root = kml.CreateXmlDocument();
				String exportKmlFile = 
					RunGPSBase.getInstance().GetExportsDir() + 
					File.separatorChar + FileUtils.makeFilename(name) + ".kml";
				XmlUtils.save(root, exportKmlFile);
				return exportKmlFile;
			} catch (Exception ex) {
				return ERROR_TOKEN + ex.getMessage();
			}
		}
	}
	
	/**
	 * The training name is turned into a file name with makeFilename; the translated default name
	 * is used as it is.
	 */
	public String ExportTCX() {
		String name = 
			this.name;
		if(name == null || name.length() == 0) {
			name = Trans.t(219);
		} else {
			name = FileUtils.makeFilename(name);
		}
		
		String exportTcxFile = 
			RunGPSBase.getInstance().GetExportsDir() + 
			File.separatorChar + name + ".tcx";
		return ExportTCX(exportTcxFile);
	}
	
	/**
	 * TCXFromTraining reports success with a null message, in which case the path is returned.
	 */
	public String ExportTCX(String filePath) {
		if(trainingProtocol.size() == 0) 
			Load();

		TCXFromTraining tcxFromTraining = new TCXFromTraining();
		String errorMsg = tcxFromTraining.saveTCX(filePath, this);

		if (errorMsg == null) {
			return filePath;
		} else {
			return ERROR_TOKEN + " " + errorMsg;
		}
	}
	
	public String ExportGPX() {
		String name = 
			this.name;
		if(name == null || name.length() == 0) {
			name = Trans.t(219);
		} else {
			name = FileUtils.makeFilename(name);
		}
			
		String exportGpxFile = 
			RunGPSBase.getInstance().GetExportsDir() + 
			File.separatorChar + name + ".gpx";		
		return ExportGPX(exportGpxFile);
	}
	
	/**
	 * Collects parallel lists for each Position entry: position, timestamp, speed converted from
	 * km/h to m/s, heart rate and cadence. Each TrainingStart after the first protocol entry
	 * starts a new segment at the current number of positions, e.g. Start, P, P, Stop, Start, P
	 * gives segment index 2.
	 */
	public String ExportGPX(String filePath) {
				
		synchronized(trainingProtocol) {
			try {
				if(trainingProtocol.size() == 0) 
					Load();
				final Vector<Position> trackPositions = new Vector<Position>();
				final Vector<Long> trackPositionTimes = new Vector<Long>();
				final Vector<Double> trackPositionSpeeds = new Vector<Double>();
				final List<Integer> segmentIndexes = new ArrayList<Integer>(),
						heartRates = new ArrayList<Integer>(),
						cadences = new ArrayList<Integer>();
				
				int trainingProtocolIndex = 0;
				for(TrainingEntry t: getTrainingProtocol()) {
					if(t.type == TrainingEntryType.Position) {
						trackPositions.add(t.position);
						trackPositionTimes.add(Long.valueOf(t.timestamp));
						trackPositionSpeeds.add(Double.valueOf(t.speed / 3.6));
						heartRates.add(Integer.valueOf(t.heartRate));
						cadences.add(Integer.valueOf(t.cadence));
					}
					else if(t.type == TrainingEntryType.TrainingStart) 
						if (trainingProtocolIndex > 0) 
							segmentIndexes.add(trackPositions.size());
					
					trainingProtocolIndex++;
				}	
				GPX gpx = new GPX();
				String name = 
					getName();
				if(name == null || name.length() == 0) {
					name = Trans.t(219) + " - " + sport;
				}
				gpx.setName(name);
				gpx.setTrackPositions(trackPositions);
				gpx.setTrackPositionTimes(trackPositionTimes);
				gpx.setTrackPositionSpeeds(trackPositionSpeeds);
				gpx.setSegmentIndexes(segmentIndexes);
				// Heart rates are exported only when the average exceeds 30, cadences only when
				// the average is positive; cadence values keep their stored tenfold scale.
				if (this.avgHeartRate > 30)		// heart rate of 30 shall not be seen as valid
					gpx.setHeartRates(heartRates);
				if (this.avgCadence > 0)
					gpx.setCadences(cadences);
				gpx.Save(filePath);
				return filePath;
			} catch (Exception ex) {
				return ERROR_TOKEN + ex.getMessage();
			}
		}
	}	
}

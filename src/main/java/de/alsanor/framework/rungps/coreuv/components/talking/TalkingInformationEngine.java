/*
 * Reads spoken-feedback preferences from the user profile, then runs a background thread that
 * wakes once a second and, on a time or distance interval, reads a summary of the current training
 * aloud through the Speaker. Each setter updates its field and writes the value back to the
 * profile under its key as a string, so the thread sees the change on its next pass. Say adds an
 * enabled check and suppresses a repeat of the last sentence within ten seconds, while Speak
 * assembles the summary items in a fixed order. Lap and battery announcements run only when
 * callers invoke them, and Shutdown stops the thread and clears the shared instance.
 */
package de.alsanor.framework.rungps.coreuv.components.talking;

import de.alsanor.framework.rungps.coreuv.components.navigator.Navigator;
import de.alsanor.framework.rungps.coreuv.components.navigator.Route;
import de.alsanor.framework.rungps.coreuv.components.translation.VoiceTrans;
import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;
import de.alsanor.framework.rungps.coreuv.data.training.Lap;
import de.alsanor.framework.rungps.coreuv.data.training.TrainingEntry;
import de.alsanor.framework.rungps.coreuv.data.training.TrainingProfile;
import de.alsanor.framework.rungps.coreuv.data.user.UserProfile;
import de.alsanor.framework.rungps.coreuv.utils.DistanceFormat;
import de.alsanor.framework.rungps.coreuv.utils.FormatUtils;
import de.alsanor.framework.rungps.frameworks.application.ThisApplication;
import de.alsanor.framework.rungps.frameworks.exact_time.Ticker;
import de.alsanor.framework.rungps.frameworks.power.BatteryLife;
import de.alsanor.framework.rungps.frameworks.speaker.tts.Speaker;
import de.alsanor.framework.rungps.frameworks.vibration.MyVibrator;

import java.util.Calendar;

/**
 * A single instance is shared through getInstance; constructing one loads the settings, starts the
 * speaker and starts the announcing thread, in that order.
 */
public class TalkingInformationEngine implements Runnable {
	
	/**
	 * Window in Ticker ticks, which run treats as milliseconds, during which Say drops a sentence
	 * identical to the previous one unless forced.
	 */
	static final long MIN_PAUSE_BETWEEN_DOUBLE_SENTENCES = 10000;

	/**
	 * Cleared by Shutdown so that the next getInstance builds a fresh engine with a new thread.
	 */
	static TalkingInformationEngine instance = null;
	
	Speaker speaker;
	
	/**
	 * Only the most recent sentence and its time are remembered, so duplicate suppression compares
	 * against that one sentence alone.
	 */
	long lastSentenceSpokenTimestamp = 0;
	String lastSentenceSpoken = "";
	
	/**
	 * Synchronized so that two first callers cannot each construct an engine and start two
	 * announcing threads.
	 */
	public static synchronized TalkingInformationEngine getInstance() {
		if(instance == null) instance = new TalkingInformationEngine();
		return instance;
	}

	/**
	 * Each key string below is paired with the field after it; the field initializers only apply
	 * when the constructor finds no user profile, otherwise the profile defaults passed in the
	 * constructor win.
	 */
	final String SPEAK_ENABLED = "speakEnabled";
	boolean enabled = false;
	
	final String PLAY_SOUNDS = "playSounds";
	boolean playSounds = false;
	
	final String MUTE_MUSIC = "muteMusic";
	boolean muteMusic = true;
	
	final String SUMMARY_ON_STOP = "summaryOnStop";	
	boolean summaryOnStop = false;
	 
	final String ONLY_DURING_TRAINING = "onlyDuringTraining";
	boolean onlyDuringTraining = false;
	
	final String SPEAK_SPEED = "speakSpeed";
	boolean speakSpeed = true;
	final String SPEAK_AVERAGE_SPEED = "speakAverageSpeed";
	boolean speakAverageSpeed = true;
	final String SPEAK_PACE = "speakPace";
	boolean speakPace = false;
	final String SPEAK_AVERAGE_PACE = "speakAveragePace";
	boolean speakAveragePace = false;
	
	final String SPEAK_DIRECTION = "speakDirection";
	boolean speakDirection = true;
	final String SPEAK_DIRECTION_ONLY_OFFROUTE = "speakDirectionOnlyOffRoute";
	boolean speakDirectionOnlyOffRoute = true;
	final String SPEAK_NAVI_ROUTE = "speakNaviRoute";
	boolean speakNaviRoute = true;
	
	final String SPEAK_DISTANCE = "speakDistance";
	boolean speakDistance = true;	
	final String SPEAK_CALORIES = "speakCalories";
	boolean speakCalories = true;
	final String SPEAK_HEART_RATE = "speakHeartRate";
	boolean speakHeartRate = true;
	final String SPEAK_HEART_RATE_ZONE = "speakHeartRateZone";
	boolean speakHeartRateZone = true;	
	final String SPEAK_ALTITUDE = "speakAltitude";
	boolean speakAltitude = true;
		
	final String SPEAK_DISTANCE_TO_WAYPOINT = "speakDistanceToWaypoint";
	boolean speakDistanceToWaypoint = true;
	final String SPEAK_REMAINING_TIME = "speakRemainingTime";
	boolean speakRemainingTime = true;
	final String SPEAK_ESTIMATED_DURATION = "speakEstimatedDuration";
	boolean speakEstimatedDuration = true;
	final String SPEAK_ARRIVAL_TIME = "speakArrivalTime";
	boolean speakArrivalTime = true;
	final String SPEAK_VIRTUAL_LEAD = "speakVirtualLead";
	boolean speakVirtualLead = true;
		   		
	final String SPEAK_TIME = "speakTime";
	boolean speakTime = true;	
	final String SPEAK_LAP = "speakLap";
	boolean speakLap = true;
	final String SPEAK_TIME_OF_DAY = "speakTimeOfDay";
	boolean speakTimeOfDay = false;
		
	final String SPEAK_GPS_INFO = "speakGPSInfo";
	boolean speakGPSInfo = true;
	final String SPEAK_SENSOR_INFO = "speakSensorInfo";
	boolean speakSensorInfo = true;
	final String SPEAK_BATTERY_WARNING = "speakBatteryWarning";
	boolean speakBatteryWarning = true;

	final String SPEAK_WIKIPEDIA_ARTICLES = "speakWikipediaArticles";
	boolean speakWikipediaArticles = false;
	final String SPEAK_PLACEMARKS = "speakPlacemarks";
	boolean speakPlacemarks = true;
	
	final String SPEAK_EVERY_X_HALF_MINUTES = "speakEveryXHalfMinutes";
	/**
	 * Positive values are a time interval in half minutes, so 6 means every 180 seconds; negative
	 * values are a distance interval in meters, or thousandths of a mile when distances are shown
	 * in miles; 0 turns periodic summaries off.
	 */
	int speaksEveryXHalfMinutesOrXMetersOrThousandsOfMiles = 6;
	
	/**
	 * Start of the current time interval; advanced in whole interval steps by
	 * AddToLastSpokenTimestamp.
	 */
	long lastSpokenTimestamp = 0;
	/**
	 * Distance mark of the last summary, in the same units as the negated interval; moved forward
	 * in whole intervals after each summary.
	 */
	int howManyMilesOrKilometersWhenLastSpeaking = 0;
	
	final String SPEAKER_VOLUME = "speakerVolume";
	/**
	 * Percent from 0 to 100, scaled to 0 to 255 when passed to the speaker.
	 */
	int speakerVolume = 100;
	
	/**
	 * Count of auto-detected laps already announced, so each new lap is announced once.
	 */
	int lastNumberOfAutoDetectedLaps = 0;
		
	/**
	 * Starts at 100 so the first reading below a threshold counts as a crossing.
	 */
	byte lastBatLevel = 100;
		
	public TalkingInformationEngine()
	{
		UserProfile userProfile = RunGPSBase.getInstance().getUserProfile();
		// With no profile the constructor stops here: the fields keep their initializers, speaker
		// stays null and no thread is started.
		if(userProfile == null)
			return;
		
		enabled = userProfile.GetExtendedParameterAsBool(SPEAK_ENABLED, true );
		playSounds = userProfile.GetExtendedParameterAsBool(PLAY_SOUNDS, true );
		muteMusic = userProfile.GetExtendedParameterAsBool(MUTE_MUSIC, true );
		summaryOnStop = userProfile.GetExtendedParameterAsBool(SUMMARY_ON_STOP, true );
		onlyDuringTraining = userProfile.GetExtendedParameterAsBool(ONLY_DURING_TRAINING, true );
		
		speakSpeed = userProfile.GetExtendedParameterAsBool(SPEAK_SPEED, true );
		speakAverageSpeed = userProfile.GetExtendedParameterAsBool(SPEAK_AVERAGE_SPEED, true );
		speakPace = userProfile.GetExtendedParameterAsBool(SPEAK_PACE, false );
		speakAveragePace = userProfile.GetExtendedParameterAsBool(SPEAK_AVERAGE_PACE, false );
		
		speakDirection = userProfile.GetExtendedParameterAsBool(SPEAK_DIRECTION, true );
		speakDirectionOnlyOffRoute = userProfile.GetExtendedParameterAsBool(SPEAK_DIRECTION_ONLY_OFFROUTE, true );
		speakNaviRoute = userProfile.GetExtendedParameterAsBool(SPEAK_NAVI_ROUTE, true );
		
		speakDistance = userProfile.GetExtendedParameterAsBool(SPEAK_DISTANCE, true );
		speakAltitude = userProfile.GetExtendedParameterAsBool(SPEAK_ALTITUDE, true );
		speakCalories = userProfile.GetExtendedParameterAsBool(SPEAK_CALORIES, true );
		speakHeartRate = userProfile.GetExtendedParameterAsBool(SPEAK_HEART_RATE, true );
		speakHeartRateZone = userProfile.GetExtendedParameterAsBool(SPEAK_HEART_RATE_ZONE, true );
		
		speakDistanceToWaypoint = userProfile.GetExtendedParameterAsBool(SPEAK_DISTANCE_TO_WAYPOINT, true );
		speakRemainingTime = userProfile.GetExtendedParameterAsBool(SPEAK_REMAINING_TIME, true );
		speakEstimatedDuration = userProfile.GetExtendedParameterAsBool(SPEAK_ESTIMATED_DURATION, true );
		speakArrivalTime = userProfile.GetExtendedParameterAsBool(SPEAK_ARRIVAL_TIME, true );
		speakVirtualLead = userProfile.GetExtendedParameterAsBool(SPEAK_VIRTUAL_LEAD, true );
		
		speakTime = userProfile.GetExtendedParameterAsBool(SPEAK_TIME, true );
		speakLap = userProfile.GetExtendedParameterAsBool(SPEAK_LAP, true );
		speakTimeOfDay = userProfile.GetExtendedParameterAsBool(SPEAK_TIME_OF_DAY, false );

		speakGPSInfo = userProfile.GetExtendedParameterAsBool(SPEAK_GPS_INFO, true );
		speakSensorInfo = userProfile.GetExtendedParameterAsBool(SPEAK_SENSOR_INFO, true );
		speakBatteryWarning = userProfile.GetExtendedParameterAsBool(SPEAK_BATTERY_WARNING, true );

		speakWikipediaArticles = userProfile.GetExtendedParameterAsBool(SPEAK_WIKIPEDIA_ARTICLES, false );
		speakPlacemarks  = userProfile.GetExtendedParameterAsBool(SPEAK_PLACEMARKS, true );

		speakerVolume = userProfile.GetExtendedParameterAsInt(SPEAKER_VOLUME, 100);		
		// Starting the clock now means the first time-based summary comes one full interval after
		// construction.
		ResetLastSpokenTimestamp();
		speaksEveryXHalfMinutesOrXMetersOrThousandsOfMiles = userProfile.GetExtendedParameterAsInt(SPEAK_EVERY_X_HALF_MINUTES, 6);
		// Small negative settings are read as whole kilometres or miles: -5 becomes -5000, i.e.
		// 5000 meters or 5000 thousandths of a mile; values of -250 or lower are kept as given.
		if(speaksEveryXHalfMinutesOrXMetersOrThousandsOfMiles < 0 && speaksEveryXHalfMinutesOrXMetersOrThousandsOfMiles > -250)
		     speaksEveryXHalfMinutesOrXMetersOrThousandsOfMiles = speaksEveryXHalfMinutesOrXMetersOrThousandsOfMiles * 1000;
		
		// The speaker must exist before the thread starts, because run calls Speak, which uses it.
		ReloadSpeaker();
		
		speakerThread = new Thread(this);
		speakerThread.setName("talkingInformationEngine");
		speakerThread.start();
	}

	public boolean getEnabled() {
		return enabled;
	}

	/**
	 * Persists as "true" or "false"; every boolean setter below follows the same pattern.
	 */
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
		RunGPSBase.getInstance().getUserProfile().SetExtendedParameter(
				SPEAK_ENABLED, "" + enabled);
	}

	public boolean getPlaySounds() {
		return playSounds;
	}

	public void setPlaySounds(boolean playSounds) {
		this.playSounds = playSounds;
		RunGPSBase.getInstance().getUserProfile().SetExtendedParameter(
				PLAY_SOUNDS, "" + playSounds);
	}

	public boolean getMuteMusic() {
		return muteMusic;
	}

	public void setMuteMusic(boolean muteMusic) {
		this.muteMusic = muteMusic;
		RunGPSBase.getInstance().getUserProfile().SetExtendedParameter(
				MUTE_MUSIC, "" + muteMusic);
	}
	
	public boolean getSummaryOnStop() {
		return summaryOnStop;
	}

	public void setSummaryOnStop(boolean summaryOnStop) {
		this.summaryOnStop = summaryOnStop;
		RunGPSBase.getInstance().getUserProfile().SetExtendedParameter(
				SUMMARY_ON_STOP, "" + summaryOnStop);
	}

	public boolean getOnlyDuringTraining() {
		return onlyDuringTraining;
	}

	public void setOnlyDuringTraining(boolean onlyDuringTraining) {
		this.onlyDuringTraining = onlyDuringTraining;
		RunGPSBase.getInstance().getUserProfile().SetExtendedParameter(
				ONLY_DURING_TRAINING, "" + onlyDuringTraining);
	}
	
	public boolean getSpeakSpeed() {
		return speakSpeed;
	}

	public void setSpeakSpeed(boolean speakSpeed) {
		this.speakSpeed = speakSpeed;
		RunGPSBase.getInstance().getUserProfile().SetExtendedParameter(
				SPEAK_SPEED, "" + speakSpeed);
	}

	public boolean getSpeakAverageSpeed() {
		return speakAverageSpeed;
	}

	public void setSpeakAverageSpeed(boolean speakAverageSpeed) {
		this.speakAverageSpeed = speakAverageSpeed;
		RunGPSBase.getInstance().getUserProfile().SetExtendedParameter(
				SPEAK_AVERAGE_SPEED, "" + speakAverageSpeed);
	}
	
	public boolean getSpeakPace() {
		return speakPace;
	}

	public void setSpeakPace(boolean speakPace) {
		this.speakPace = speakPace;
		RunGPSBase.getInstance().getUserProfile().SetExtendedParameter(
				SPEAK_PACE, "" + speakPace);
	}

	public boolean getSpeakAveragePace() {
		return speakAveragePace;
	}

	public void setSpeakAveragePace(boolean speakAveragePace) {
		this.speakAveragePace = speakAveragePace;
		RunGPSBase.getInstance().getUserProfile().SetExtendedParameter(
				SPEAK_AVERAGE_PACE, "" + speakAveragePace);
	}
	
	public boolean getSpeakDirection() {
		return speakDirection;
	}
	
	public void setSpeakDirection(boolean speakDirection) {
		this.speakDirection = speakDirection;
		RunGPSBase.getInstance().getUserProfile().SetExtendedParameter(
				SPEAK_DIRECTION, "" + speakDirection);
	}

	public boolean getSpeakDirectionOnlyOffRoute() {
		return speakDirectionOnlyOffRoute;
	}
	
	public void setSpeakDirectionOnlyOffRoute(boolean speakDirectionOnlyOffRoute) {
		this.speakDirectionOnlyOffRoute = speakDirectionOnlyOffRoute;
		RunGPSBase.getInstance().getUserProfile().SetExtendedParameter(
				SPEAK_DIRECTION_ONLY_OFFROUTE, "" + speakDirectionOnlyOffRoute);
	}
	
	public boolean getSpeakNaviRoute() {
		return speakNaviRoute;
	}
	
	public void setSpeakNaviRoute(boolean speakNaviRoute) {
		this.speakNaviRoute = speakNaviRoute;
		RunGPSBase.getInstance().getUserProfile().SetExtendedParameter(
				SPEAK_NAVI_ROUTE, "" + speakNaviRoute);
	}
		
	public boolean getSpeakDistance() {
		return speakDistance;
	}
	
	public void setSpeakDistance(boolean speakDistance) {
		this.speakDistance = speakDistance;
		RunGPSBase.getInstance().getUserProfile().SetExtendedParameter(
				SPEAK_DISTANCE, "" + speakDistance);
	}
		 
	public boolean getSpeakCalories() {
		return speakCalories;
	}

	public void setSpeakCalories(boolean speakCalories) {
		this.speakCalories = speakCalories;
		RunGPSBase.getInstance().getUserProfile().SetExtendedParameter(
				SPEAK_CALORIES, "" + speakCalories);
	}

	public boolean getSpeakHeartRate() {
		return speakHeartRate;
	}

	public void setSpeakHeartRate(boolean speakHeartRate) {
		this.speakHeartRate = speakHeartRate;
		RunGPSBase.getInstance().getUserProfile().SetExtendedParameter(
				SPEAK_HEART_RATE, "" + speakHeartRate);
	}

	public boolean getSpeakHeartRateZone() {
		return speakHeartRateZone;
	}

	public void setSpeakHeartRateZone(boolean speakHeartRateZone) {
		this.speakHeartRateZone = speakHeartRateZone;
		RunGPSBase.getInstance().getUserProfile().SetExtendedParameter(
				SPEAK_HEART_RATE_ZONE, "" + speakHeartRateZone);
	}

	public boolean getSpeakAltitude() {
		return speakAltitude;
	}

	public void setSpeakAltitude(boolean speakAltitude) {
		this.speakAltitude = speakAltitude;
		RunGPSBase.getInstance().getUserProfile().SetExtendedParameter(
				SPEAK_ALTITUDE, "" + speakAltitude);
	}

	public boolean getSpeakDistanceToWaypoint() {
		return speakDistanceToWaypoint;
	}
	
	public void setSpeakDistanceToWaypoint(boolean speakDistanceToWaypoint) {
		this.speakDistanceToWaypoint = speakDistanceToWaypoint;
		RunGPSBase.getInstance().getUserProfile().SetExtendedParameter(
				SPEAK_DISTANCE_TO_WAYPOINT, "" + speakDistanceToWaypoint);
	}

	public boolean getSpeakRemainingTime() {
		return speakRemainingTime;
	}
	
	public void setSpeakRemainingTime(boolean speakRemainingTime) {
		this.speakRemainingTime = speakRemainingTime;
		RunGPSBase.getInstance().getUserProfile().SetExtendedParameter(
				SPEAK_REMAINING_TIME, "" + speakRemainingTime);
	}

	public boolean getSpeakEstimatedDuration() {
		return speakEstimatedDuration;
	}
	
	public void setSpeakEstimatedDuration(boolean speakEstimatedDuration) {
		this.speakEstimatedDuration = speakEstimatedDuration;
		RunGPSBase.getInstance().getUserProfile().SetExtendedParameter(
				SPEAK_ESTIMATED_DURATION, "" + speakEstimatedDuration);
	}
	
	public boolean getSpeakArrivalTime() {
		return speakArrivalTime;
	}
	
	public void setSpeakArrivalTime(boolean speakArrivalTime) {
		this.speakArrivalTime = speakArrivalTime;
		RunGPSBase.getInstance().getUserProfile().SetExtendedParameter(
				SPEAK_ARRIVAL_TIME, "" + speakArrivalTime);
	}

	public boolean getSpeakVirtualLead() {
		return speakVirtualLead;
	}
	
	public void setSpeakVirtualLead(boolean speakVirtualLead) {
		this.speakVirtualLead = speakVirtualLead;
		RunGPSBase.getInstance().getUserProfile().SetExtendedParameter(
				SPEAK_VIRTUAL_LEAD, "" + speakVirtualLead);
	}

	public boolean getSpeakTime() {
		return speakTime;
	}
	
	public void setSpeakTime(boolean speakTime) {
		this.speakTime = speakTime;
		RunGPSBase.getInstance().getUserProfile().SetExtendedParameter(
				SPEAK_TIME, "" + speakTime);
	}

	public boolean getSpeakLap() {
		return speakLap;
	}
	
	public void setSpeakLap(boolean speakLap) {
		this.speakLap = speakLap;
		RunGPSBase.getInstance().getUserProfile().SetExtendedParameter(
				SPEAK_LAP, "" + speakLap);
	}

	public boolean getSpeakTimeOfDay() {
		return speakTimeOfDay;
	}
	
	public void setSpeakTimeOfDay(boolean speakTimeOfDay) {
		this.speakTimeOfDay = speakTimeOfDay;
		RunGPSBase.getInstance().getUserProfile().SetExtendedParameter(
				SPEAK_TIME_OF_DAY, "" + speakTimeOfDay);
	}

	public boolean getSpeakGPSInfo() {
		return speakGPSInfo;
	}

	public void setSpeakGPSInfo(boolean speakGPSInfo) {
		this.speakGPSInfo = speakGPSInfo;
		RunGPSBase.getInstance().getUserProfile().SetExtendedParameter(
				SPEAK_GPS_INFO, "" + speakGPSInfo);
	}

	public boolean getSpeakSensorInfo() {
		return speakSensorInfo;
	}

	public void setSpeakSensorInfo(boolean speakSensorInfo) {
		this.speakSensorInfo = speakSensorInfo;
		RunGPSBase.getInstance().getUserProfile().SetExtendedParameter(
				SPEAK_SENSOR_INFO, "" + speakSensorInfo);
	}

	public boolean getSpeakBatteryWarning() {
		return speakBatteryWarning;
	}

	public void setSpeakBatteryWarning(boolean speakBatteryWarning) {
		this.speakBatteryWarning = speakBatteryWarning;
		RunGPSBase.getInstance().getUserProfile().SetExtendedParameter(
				SPEAK_BATTERY_WARNING, "" + speakBatteryWarning);
	}
	
	public boolean getSpeakWikipediaArticles() {
		return speakWikipediaArticles;
	}
	
	public void setSpeakWikipediaArticles(boolean speakWikipediaArticles) {
		this.speakWikipediaArticles = speakWikipediaArticles;
		RunGPSBase.getInstance().getUserProfile().SetExtendedParameter(
				SPEAK_WIKIPEDIA_ARTICLES, "" + speakWikipediaArticles);
	}

	public boolean getSpeakPlacemarks() {
		return speakPlacemarks;
	}
	
	public void setSpeakPlacemarks(boolean speakPlacemarks) {
		this.speakPlacemarks = speakPlacemarks;
		RunGPSBase.getInstance().getUserProfile().SetExtendedParameter(
				SPEAK_PLACEMARKS, "" + speakPlacemarks);
	}
	
	public int getSpeaksEveryXHalfMinutesOrXKmOrMiles() {
		return speaksEveryXHalfMinutesOrXMetersOrThousandsOfMiles;
	}
	
	/**
	 * The value is stored and used as given; the scaling of values between -250 and 0 happens only
	 * in the constructor when the setting is loaded.
	 */
	public void setSpeaksEveryXHalfMinutesOrXKmOrMiles(int speaksEveryXHalfMinutesOrXKmOrMiles) {
		this.speaksEveryXHalfMinutesOrXMetersOrThousandsOfMiles = speaksEveryXHalfMinutesOrXKmOrMiles;
		RunGPSBase.getInstance().getUserProfile().SetExtendedParameter(
				SPEAK_EVERY_X_HALF_MINUTES, "" + speaksEveryXHalfMinutesOrXKmOrMiles);
	}
		
	public int getSpeakerVolume() {
		return speakerVolume;
	}
	
	public void setSpeakerVolume(int speakerVolume) {
		this.speakerVolume = speakerVolume;
		RunGPSBase.getInstance().getUserProfile().SetExtendedParameter(
				SPEAKER_VOLUME, "" + speakerVolume);
		// Pushes the new volume to the live speaker as well as saving it.
		setSpeakerVolumeInSpeaker();
	}
	
	public void setSpeakerVolumeInSpeaker() {
		// Integer arithmetic, e.g. 50 gives 50 * 255 / 100 = 127.
		speaker.SetVolume(speakerVolume * 255 / 100);
	}

	Thread speakerThread = null;
		
	/**
	 * Fetches the speaker, applies the configured voice language and the stored volume, then
	 * starts it.
	 */
	public void ReloadSpeaker() {
		speaker = Speaker.GetInstance();
		speaker.setLanguage(RunGPSBase.getInstance().getConfiguration().getVoiceLanguage());
		setSpeakerVolumeInSpeaker();
		speaker.Start();
	}
	
	public void ResetLastSpokenTimestamp()   {
		lastSpokenTimestamp = Ticker.getTicks();
	}

	/**
	 * Moves the interval start forward in whole steps of sec until it lies within one step of now,
	 * so missed intervals are skipped rather than replayed; e.g. start 0, now 95000, sec 30 ends
	 * at 90000, and the next summary is due at 120000. sec must be positive, and run only passes
	 * multiples of 30 greater than zero.
	 */
	public void AddToLastSpokenTimestamp(int sec) {	
		// ensure its updated
		long now = Ticker.getTicks();
		// Multiplying by a long avoids int overflow for large second counts.
		long time =  sec * 1000L;	
		while(lastSpokenTimestamp < now - time) lastSpokenTimestamp += time; 
	}

	/**
	 * The interrupt only cuts the current one-second sleep short; run returns, and join completes,
	 * only once ThisApplication.shutdownRequested is true.
	 */
	public void Shutdown() {
		if(speakerThread != null)
		{
		    speakerThread.interrupt();					
			try { speakerThread.join(); } catch (InterruptedException e) { e.printStackTrace(); }		
		}
		// The next getInstance call reloads settings and starts a new thread.
		instance = null;
	}
		
	@Override
	public void run() {
		while(! ThisApplication.shutdownRequested) { 		
							
			// An interrupt only ends the wait early; the loop keeps going.
			try { Thread.sleep(1000); } catch (InterruptedException e1) {	}
			// Checked again after sleeping so a shutdown during the wait does not trigger one last
			// summary.
			if(ThisApplication.shutdownRequested) return;
				
			// While disabled or with interval 0 the loop only idles; interval state is not
			// advanced meanwhile.
			if (!enabled || speaksEveryXHalfMinutesOrXMetersOrThousandsOfMiles == 0)
				continue;
						
			if(speaksEveryXHalfMinutesOrXMetersOrThousandsOfMiles < 0) {  // distance based
				
				// Interval length in meters or thousandths of a mile.
				int howManyMilesOrKilometers = -speaksEveryXHalfMinutesOrXMetersOrThousandsOfMiles;
				
				// calculate how many miles / kms were completed
				int totalMetersOrMiles = (int) (RunGPSBase.getInstance().getTrainingProfile().trainingDistance *
						(FormatUtils.distanceFormat == DistanceFormat.METERS ? 1.0 : 0.621371));

	            // Distance covered since the last summary mark.
	            int metersOrMilesSinceLast = totalMetersOrMiles - howManyMilesOrKilometersWhenLastSpeaking; 
				
	            // Happens when the training distance is reset; the mark is pulled back so counting
	            // restarts from the new total.
	            if(metersOrMilesSinceLast < 0) {  // training distance went down
	            	howManyMilesOrKilometersWhenLastSpeaking = totalMetersOrMiles;
	            }
				
				// allow a tolerance of 5 units
			    if(metersOrMilesSinceLast + 5 >= howManyMilesOrKilometers) {   
				    // speak summary now
				    
				    try {  Speak();  } catch(Exception e) {}
				    
					// Read again because the distance may have grown while Speak ran.
					totalMetersOrMiles = (int) (RunGPSBase.getInstance().getTrainingProfile().trainingDistance *
							(FormatUtils.distanceFormat == DistanceFormat.METERS ? 1.0 : 0.621371));
				    // ensure its updated
				    while(howManyMilesOrKilometersWhenLastSpeaking + howManyMilesOrKilometers <= totalMetersOrMiles + 5)
				    	{ howManyMilesOrKilometersWhenLastSpeaking += howManyMilesOrKilometers; }			    
			    }
			    
			    // Distance mode never falls through to the time-based check.
			    continue;
			}
			
			// time based
			
			long now = Ticker.getTicks();
								
			// speak every x * 30 seconds
			if(  (int) ((now - lastSpokenTimestamp) / 1000l )  >=  (speaksEveryXHalfMinutesOrXMetersOrThousandsOfMiles * 30)   )
			{	
			    // ensure its updated
			    AddToLastSpokenTimestamp(speaksEveryXHalfMinutesOrXMetersOrThousandsOfMiles * 30);
			    
			    try {  Speak();  } catch(Exception e) {}
			    
			}
		}				
	}

	/**
	 * Allows the sentence to be queued more than once.
	 */
	public void Say(String s, boolean flushQueue, boolean forceExecution)
	{
		Say(s, flushQueue, true, forceExecution);
	}
	
	/**
	 * Asks the speaker whether it still has queued speech.
	 */
	public boolean HasSomethingToSay()
	{
		return speaker.HasSomethingToSay();
	}

	/**
	 * Forced calls skip both the enabled check and duplicate suppression, but still update the
	 * last sentence and its time.
	 */
	public void Say(String s, boolean flushQueue, boolean allowEnqueueMultiple, boolean forceExecution) {
		
		// ensure we don't repeat the same sentence twice within a short period of time 
		if(!enabled && !forceExecution) return;
		// Only an identical sentence within MIN_PAUSE_BETWEEN_DOUBLE_SENTENCES of the previous one
		// is dropped; a different sentence in between clears the match.
		if(!forceExecution && s.equals(lastSentenceSpoken) && 
				(Ticker.getTicks() - lastSentenceSpokenTimestamp < MIN_PAUSE_BETWEEN_DOUBLE_SENTENCES))
			return;
		lastSentenceSpoken = s;
		lastSentenceSpokenTimestamp = Ticker.getTicks();
		
		// The sentence is recorded as spoken before this check, so with no speaker a repeat is
		// still suppressed.
		if(speaker == null) return;
		speaker.Speak(s, allowEnqueueMultiple, flushQueue);
	}
	
	/**
	 * Not forced, and queuing the same sentence more than once is allowed.
	 */
	public void Say(String s, boolean flushQueue) {
		Say(s, flushQueue, false);		
	}	
	
	/**
	 * Goes straight to the speaker, with no enabled check and no duplicate suppression.
	 */
	public void Say(String s1, String s2, long millis, boolean flushQueue) {
		speaker.SpeakStopWatch(s1, s2, millis, flushQueue);
	}
	
	public String StopWatchTicks2Text(long millis)
	{
		return speaker.StopWatchTicks2Text(millis);
	}
	
	/**
	 * Periodic summary: not forced, and onlySpeakOnce false.
	 */
	public void Speak() {
		Speak(false, false);
	}
	
	/**
	 * Queues one phrase per enabled item in a fixed order, each without flushing the queue. Forced
	 * calls skip the training-running check and leave out time of day, distance to waypoint,
	 * remaining time, estimated duration, arrival time, virtual lead, current speed and current
	 * pace. onlySpeakOnce is forwarded to every speaker call.
	 */
	public void Speak(boolean forceExecution, boolean onlySpeakOnce) {
		if(!enabled) return;
		
		TrainingProfile trainingProfile = 
			RunGPSBase.getInstance().getTrainingProfile();
		
		if(trainingProfile == null) return;
		
		TrainingEntry currentTrainingEntry = 
			trainingProfile.getCurrentTrainingEntry();
		
		String distanceUnit = FormatUtils.DistanceUnit();
		String altitudeUnit = FormatUtils.AltitudeUnit();
		// The unit is upper-cased and stripped of slashes, so a unit written "km/h" is spoken as
		// "KMH".
		String speedUnit = FormatUtils.SpeedUnit().toUpperCase().replace("/", "");
				
		// Unforced summaries are skipped while the lap stopwatch is stopped or paused.
		if(onlyDuringTraining)	   {
			if(!forceExecution &&
					(!trainingProfile.getLapStopWatch().IsRunning() ||
			        trainingProfile.getLapStopWatch().IsPaused()))
				return;
		}
		
		if (speakTime) {
			long time = trainingProfile.getLapStopWatch().Ticks();
			// A stopwatch at zero is not announced.
			if (time > 0)
				speaker.SpeakTrainingTime(time, onlySpeakOnce);
		}
		
		if(speakTimeOfDay && !forceExecution)
			 speaker.SpeakTimeOfDay(onlySpeakOnce);
		
		if (speakDistance && currentTrainingEntry != null) {
			// trainingDistance is in meters and is passed to FormatDistance divided by 1000.
			if (trainingProfile.trainingDistance > 0)
				speaker.Speak(VoiceTrans.t(22)
						+ " "
						+ FormatUtils.FormatDistance(trainingProfile.trainingDistance / 1000.0)
						+ " " + distanceUnit, onlySpeakOnce, false);
		}

		if (speakDistanceToWaypoint && currentTrainingEntry != null && !forceExecution) {
			Navigator navigator = RunGPSBase.getInstance().getNavigator();
			// Only spoken while the navigator has a route.
			if(navigator.getRoute() != null)
				speaker.Speak(
						VoiceTrans.t(326) + " "
								+ FormatUtils.FormatDistance(navigator.GetRemainingDistance() / 1000.0)
								+ " " + distanceUnit, onlySpeakOnce, false);
		}

		if (speakRemainingTime && currentTrainingEntry != null && !forceExecution) {
			Navigator navigator = RunGPSBase.getInstance().getNavigator();
			if(navigator.getRoute() != null) {
			     int remainingTime = navigator.GetRemainingTimeSec(); 
			     // Zero or negative remaining time is not announced.
			     if(remainingTime > 0)
				     speaker.SpeakRemainingTime(remainingTime * 1000l, onlySpeakOnce);
			}
		}
		
		if (speakEstimatedDuration && currentTrainingEntry != null && !forceExecution) {
			int remainingTime = 
					RunGPSBase.getInstance().getNavigator().GetRemainingTimeSec();
			if(remainingTime > 0) {
				// Adds the elapsed lap time in whole seconds: remaining 600 s plus 1,200,000 ticks
				// (1200 s) gives 1800 s, spoken as 1,800,000 ms.
				remainingTime += (int)(RunGPSBase.getInstance().getTrainingProfile().getLapStopWatch().Ticks() / 1000l);
			    speaker.SpeakEstimatedDuration(remainingTime * 1000l, onlySpeakOnce);
			}
		}
		
		if (speakArrivalTime && currentTrainingEntry != null && !forceExecution) {
			int remainingTime = 
					RunGPSBase.getInstance().getNavigator().GetRemainingTimeSec();
			if(remainingTime > 0) {
				// Arrival is the current wall-clock time plus the remaining seconds.
				Calendar arrivalTime = Calendar.getInstance();
				arrivalTime.add(Calendar.SECOND, remainingTime);
			    speaker.SpeakEstimatedArrivalTime(arrivalTime, onlySpeakOnce);
			}
		}
		
		if (speakVirtualLead && currentTrainingEntry != null && !forceExecution) {
			Route route = RunGPSBase.getInstance().getNavigator().getRoute();
			if(route != null) {
			     int leadingTime = route.GetVirtualLeadSec();
			     // Integer.MIN_VALUE means no lead is available; a positive lead picks phrase 766,
			     // zero or negative picks 767, and the magnitude is spoken as a duration in
			     // milliseconds.
			     if(leadingTime != Integer.MIN_VALUE) 
				     speaker.SpeakStopWatch(VoiceTrans.t(483), 
				    		 leadingTime > 0 ? VoiceTrans.t(766) : VoiceTrans.t(767),
				    		 Math.abs(leadingTime) * 1000l, onlySpeakOnce);
			}
		}
		
		if (speakAltitude && currentTrainingEntry != null) {
			double altitude = trainingProfile.getCurrentTrainingEntry().position.altitude;
			// An altitude of exactly 0.0 is not spoken.
			if (altitude != 0.0)
				speaker.Speak(VoiceTrans.t(25) + " "
						+ FormatUtils.FormatAltitude(altitude)
						+ " " + altitudeUnit, onlySpeakOnce, false);
		}		
		
		if (speakSpeed && currentTrainingEntry != null && !forceExecution) {
			if (currentTrainingEntry.speed > 0.0)
				speaker.Speak(VoiceTrans.t(63) + " "
						+ FormatUtils.FormatSpeed(currentTrainingEntry.speed) + " "
						+ speedUnit, onlySpeakOnce, false);
		}
		
		if (speakAverageSpeed) {
			if (trainingProfile.avgSpeedTotal > 0.0)
				speaker.SpeakAverageSpeed(FormatUtils.FormatSpeed(trainingProfile.avgSpeedTotal)
						+ " " + speedUnit, onlySpeakOnce);
		}
		
		if (speakPace && currentTrainingEntry != null && !forceExecution) {
			if (currentTrainingEntry.speed > 0.0)  {
			    // e.g. min/km or min/mile
			    double pace = 60.0 / currentTrainingEntry.speed;
				boolean isUnitKm = FormatUtils.distanceFormat == DistanceFormat.METERS;
			    // (seconds * 1000 millis) / km  
				long millis = (long)(isUnitKm ? 
						pace * 60000.0 : 
							pace * 60000.0 / 0.621371);
				speaker.SpeakStopWatch(VoiceTrans.t(330), "", millis, onlySpeakOnce);
			}
		}
		
		if (speakAveragePace) {
			if (trainingProfile.avgSpeedTotal > 0.0)  {
			    // e.g. min/km or min/mile
			    double pace = 60.0 / trainingProfile.avgSpeedTotal;
				boolean isUnitKm = FormatUtils.distanceFormat == DistanceFormat.METERS;
			    // (seconds * 1000 millis) / km  
				long millis = (long)(isUnitKm ? 
						pace * 60000.0 : 
							pace * 60000.0 / 0.621371);
				speaker.SpeakAveragePace(millis, onlySpeakOnce);
			}
		}
		
		if (speakCalories && currentTrainingEntry != null) {
			if (trainingProfile.getTrainingCalories() > 0) {
				// The cast binds before the division, so the value is divided as an int and
				// truncated, e.g. 254800 becomes 254.
				speaker.Speak(((int)trainingProfile.getTrainingCalories() / 1000) +
						" " + VoiceTrans.t(196), onlySpeakOnce, false);
			}
		}
		
		if (speakHeartRate && currentTrainingEntry != null) {
			// A heart rate of 0 or less is not spoken.
			if (currentTrainingEntry.heartRate > 0 )
				speaker.Speak(VoiceTrans.t(641)
						+ " " + currentTrainingEntry.heartRate + " BPM"
						, onlySpeakOnce, false);
		}
	}
	
	/**
	 * Meant to be called repeatedly; it announces only when the training profile reports more
	 * auto-detected laps than last seen, and it records the new count before announcing.
	 */
	public void AnnounceAutoDetectedLap() {
		TrainingProfile tp = RunGPSBase.getInstance().getTrainingProfile();
		if(tp == null) 
			return;
		if(tp.numberOfAutoDetectedLaps <= lastNumberOfAutoDetectedLaps)
			return;
		lastNumberOfAutoDetectedLaps = tp.numberOfAutoDetectedLaps;
		AnnounceLap(tp);
	}
		
	/**
	 * Vibrates before the enabled check, so vibration happens even when speech is off. With laps
	 * stored it speaks nLaps + 1 with the last stored lap's time, e.g. 3 laps pass 4 and the third
	 * lap's time, and flushes the queue.
	 */
	public void AnnounceLap(TrainingProfile trainingProfile)
	{
		if(RunGPSBase.getInstance().getConfiguration().GetVibrationEnabled())
			MyVibrator.Vibrate200MSNonBlocking();	
		
		if(! enabled || ! speakLap)
			return;
		
		int nLaps = trainingProfile.getLaps().size();
		if(nLaps > 0)  {
			Lap curLap = (Lap)trainingProfile.getLaps().elementAt(nLaps-1) ;
			speaker.SpeakLapTime(nLaps + 1, curLap.lapTime, true);
		}
	}


	/**
	 * Warns once when the level crosses below 30, 20, 15, 10 or 5 since the previous reading;
	 * crossings below 15 are urgent. The checks run from the lowest threshold up, so a drop from
	 * 35 to 8 gives a single urgent warning. A reading of 0 is ignored and does not update
	 * lastBatLevel.
	 */
	public void AnnounceBatteryWarning()
	{
		byte newBatLevel = (byte) BatteryLife.batteryLevel;
		if(newBatLevel == 0) return;
		if(newBatLevel < 5 && lastBatLevel >= 5) {
			SayWeakBattery(true);
		}
		else if(newBatLevel < 10 && lastBatLevel >= 10) {
			SayWeakBattery(true);
		}
		else if(newBatLevel < 15 && lastBatLevel >= 15) {
			SayWeakBattery(true);
		}
		else if(newBatLevel < 20 && lastBatLevel >= 20) {
			SayWeakBattery(false);
		}
		else if(newBatLevel < 30 && lastBatLevel >= 30) {
			SayWeakBattery(false);
		}
		lastBatLevel = newBatLevel;
	}
	
	
	/**
	 * Goes through Say with forceExecution false, so it respects the enabled flag and duplicate
	 * suppression; it flushes the queue, prefixes "[ding] " when sounds are on, and adds phrase
	 * 778 when urgent.
	 */
	void SayWeakBattery(boolean urgent)
	{
		Say(
				(getPlaySounds() ? "[ding] " : "") + 
				VoiceTrans.t(396) 
				+ ": " + (urgent ? (VoiceTrans.t(778) + " ") : "") + 
				  VoiceTrans.t(390)
		, true);
	}
}

/*
 * Turns periodic GPS quality readings into spoken and vibration alerts, and in the same pass
 * reports heart-rate sensor connects, drops and invalid readings, plus heart-rate zone changes.
 * Update is the single entry point: it reads the shared app singleton and training profile and
 * throttles all output through a 15 s gap since the last utterance. It only acts on a GPS change
 * after the new quality has held for over 15 s. Say forwards to the talking engine and restarts
 * that gap, so each message, whatever its kind, delays the next.
 */
package de.alsanor.framework.rungps.coreuv.components.talking;

import de.alsanor.framework.rungps.coreuv.components.translation.VoiceTrans;
import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;
import de.alsanor.framework.rungps.coreuv.data.heart_rate.HeartRateZones;
import de.alsanor.framework.rungps.coreuv.data.training.TrainingProfile;
import de.alsanor.framework.rungps.frameworks.exact_time.Ticker;
import de.alsanor.framework.rungps.frameworks.gps.GPSQuality;
import de.alsanor.framework.rungps.frameworks.heart_rate.HeartRateProvider;
import de.alsanor.framework.rungps.frameworks.vibration.MyVibrator;

public class TalkingGPSQualityReporter {

	/**
	 * Lazily creates the shared reporter; synchronized so concurrent first calls end up with one
	 * instance.
	 */
	public static synchronized TalkingGPSQualityReporter getInstance() {
		if (instance == null)
			instance = new TalkingGPSQualityReporter();
		return instance;
	}

	/**
	 * Only drops the static reference; the next getInstance builds a fresh reporter with all
	 * timers and remembered states back at their start values.
	 */
	public void shutdown() {
		instance = null;
	}

	static TalkingGPSQualityReporter instance = null;
	/**
	 * Last quality that stayed stable long enough to be acted on; transitions are judged against
	 * it, not against the raw previous reading.
	 */
	GPSQuality lastGPSQuality;
	/**
	 * Raw previous reading, used with lastGPSQualityChangeTicks to measure how long the current
	 * quality has been stable.
	 */
	GPSQuality lastGPSQualityForChangeDetection;
	final long GPS_INFO_PLAPPER_PAUSE = 15000L;
	final long GPS_SIGNAL_TOO_WEAK_ANNOUNCEMENT_PAUSE = 60000L;
	TalkingInformationEngine plapperDing;
	/**
	 * Ticker time of the last utterance, stamped by Say and while idle; it gates the whole body of
	 * Update.
	 */
	long lastGPSInfoSpokenTicks;
	long lastGPSQualityChangeTicks;
	/**
	 * Ticker time of the last no-signal alarm, limiting repeats to one per 60 s.
	 */
	long lastTooWeakSignalAnnouncement;
	long lastSensorSignalAnnouncement;
	boolean lastHRMWasConnected;
	int lastHRZone;

	public TalkingGPSQualityReporter() {
		plapperDing = TalkingInformationEngine.getInstance();
		lastGPSInfoSpokenTicks = 0L;
		lastGPSQualityChangeTicks = 0L;
		lastTooWeakSignalAnnouncement = 0L;
		lastSensorSignalAnnouncement = 0L;
		lastHRMWasConnected = false;
		lastHRZone = 0;
	}

	/**
	 * Called repeatedly with the current quality; one call produces at most one GPS message, one
	 * sensor message and one zone message.
	 */
	public void Update(GPSQuality gpsQuality) {

		RunGPSBase app = RunGPSBase.getInstance();
		TrainingProfile trainingProfile = app.getTrainingProfile();
		HeartRateProvider hrp = app.GetHeartRateProvider();

		if (trainingProfile == null)
			return;

		boolean training = trainingProfile.getLapStopWatch().IsRunning()
				&& !trainingProfile.getLapStopWatch().IsPaused();

		// While output is limited to training and the lap watch is stopped or paused, the state is
		// synced to the present. On resuming, nothing that changed while idle is announced, and a
		// fresh 15 s gap begins.
		if (plapperDing.getOnlyDuringTraining() && !training) {
			lastGPSInfoSpokenTicks = Ticker.getTicks();
			lastGPSQuality = gpsQuality;
			lastHRMWasConnected = hrp.IsConnected();
			return;
		}

		if ((Ticker.getTicks() - lastGPSInfoSpokenTicks) >= GPS_INFO_PLAPPER_PAUSE) { // wait at least 15s

			// Example: a flip is seen at t=100 s, so the stamp becomes 100 s and the check below
			// first passes on a call after t=115 s; any flip seen in between restarts the wait.
			if (gpsQuality != lastGPSQualityForChangeDetection) {
				lastGPSQualityChangeTicks = Ticker.getTicks();
				lastGPSQualityForChangeDetection = gpsQuality;
			}

			if ((Ticker.getTicks() - lastGPSQualityChangeTicks) > GPS_INFO_PLAPPER_PAUSE) {

				if (gpsQuality == GPSQuality.undefined) {
					if (lastGPSQuality != gpsQuality) {
						if (plapperDing.getEnabled() && plapperDing.getSpeakGPSInfo()) {
							Say(VoiceTrans.t(401), false);
						}
					}
				} else if (gpsQuality == GPSQuality.none) {
					// Leaving undefined for none gets its own phrase without vibration. Otherwise
					// the no-signal alarm fires on a drop straight from good, or, when the drop
					// comes from weak or none persists, at most once every 60 s.
					if (lastGPSQuality == GPSQuality.undefined) {
						if (plapperDing.getEnabled() && plapperDing.getSpeakGPSInfo())
							Say(VoiceTrans.t(403), false);
					} else if (lastGPSQuality == GPSQuality.good
							|| ((Ticker.getTicks() - lastTooWeakSignalAnnouncement) > GPS_SIGNAL_TOO_WEAK_ANNOUNCEMENT_PAUSE)) {
						if (app.getConfiguration().GetVibrationEnabled())
							MyVibrator.Vibrate200MSNonBlocking();
						if (plapperDing.getEnabled() && plapperDing.getSpeakGPSInfo()) {
							Say((plapperDing.getPlaySounds() ? "[ding] " : "") + VoiceTrans.t(754) + ' '
									+ VoiceTrans.t(755) + ' ' + VoiceTrans.t(390), true);
						}
						lastTooWeakSignalAnnouncement = Ticker.getTicks();
					}
				} else if (gpsQuality == GPSQuality.weak) {
					// Entering weak is voiced, but not when improving from none.
					if (lastGPSQuality != gpsQuality && lastGPSQuality != GPSQuality.none) {
						if (app.getConfiguration().GetVibrationEnabled())
							MyVibrator.Vibrate200MSNonBlocking();
						if (plapperDing.getEnabled() && plapperDing.getSpeakGPSInfo()) {
							Say((plapperDing.getPlaySounds() ? "[ding] " : "") + VoiceTrans.t(754) + ' '
									+ VoiceTrans.t(390), true);
						}
					}
				} else {
					// good
					if (lastGPSQuality != gpsQuality) {
						if (plapperDing.getEnabled() && plapperDing.getSpeakGPSInfo()) {
							Say(VoiceTrans.t(754) + ' ' + VoiceTrans.t(391), true);
						}
					}
				}
				// Recorded only once stable, so brief flickers never become the reference state.
				lastGPSQuality = gpsQuality;
			}

			if (plapperDing.getSpeakSensorInfo()) {
				// Connect and disconnect are edges against the state saved at the end of the
				// previous throttled pass. The invalid-reading warning repeats at most every 60 s
				// while the sensor stays connected with a heart rate that fails validation.
				if (!lastHRMWasConnected && hrp.IsConnected()) {
					if (plapperDing.getEnabled())
						Say(VoiceTrans.t(672), false);
				} else if (lastHRMWasConnected && !hrp.IsConnected()) {
					if (app.getConfiguration().GetVibrationEnabled())
						MyVibrator.Vibrate200MSNonBlocking();
					if (plapperDing.getEnabled())
						Say((plapperDing.getPlaySounds() ? "[ding] " : "") + VoiceTrans.t(670), false);
				} else if (hrp.IsConnected() && hrp.HasHeartRate() && !hrp.HeartRateIsValid()
						&& ((Ticker.getTicks() - lastSensorSignalAnnouncement)
								> GPS_SIGNAL_TOO_WEAK_ANNOUNCEMENT_PAUSE)) {
					if (app.getConfiguration().GetVibrationEnabled())
						MyVibrator.Vibrate200MSNonBlocking();
					if (plapperDing.getEnabled())
						Say((plapperDing.getPlaySounds() ? "[ding] " : "") + VoiceTrans.t(641) + ": "
								+ VoiceTrans.t(756) + ' ' + VoiceTrans.t(390), false);
					lastSensorSignalAnnouncement = Ticker.getTicks();
				}
			}

			if (plapperDing.getSpeakHeartRateZone()) {
				HeartRateZones heartRateZones = trainingProfile.getHeartRateZones();
				int zone = heartRateZones.getHeartRateZone();
				// Announced on any zone change, including the first time the zone differs from the
				// initial 0.
				if (zone != lastHRZone) {
					lastHRZone = zone;
					Say(VoiceTrans.t(844) + ": " + heartRateZones.getHeartRateZoneVoiceOutputName(zone),
							false);
				}
			}

			lastHRMWasConnected = hrp.IsConnected();
		}
	}

	/**
	 * All speech here passes through this method; stamping the time after speaking restarts the 15
	 * s gap for every message type.
	 */
	void Say(String text, boolean playTicks) {
		plapperDing.Say(text, playTicks);
		lastGPSInfoSpokenTicks = Ticker.getTicks();
	}
}

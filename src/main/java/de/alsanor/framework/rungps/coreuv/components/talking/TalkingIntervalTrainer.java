/*
 * Drives spoken and vibration coaching for interval training while the lap stopwatch runs. Update
 * maps elapsed lap time and distance to the current interval and announces each new interval with
 * its targets. It then runs four similar alarms: speed too high, speed too low, heart rate too
 * high and heart rate too low. Each alarm needs its condition to persist 15 s and a 35 s gap since
 * the last message of its kind; the two speed alarms share one gap and the two heart-rate alarms
 * another. Timestamps of 0 mean not started.
 */
package de.alsanor.framework.rungps.coreuv.components.talking;

import de.alsanor.framework.rungps.coreuv.components.translation.VoiceTrans;
import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;
import de.alsanor.framework.rungps.coreuv.data.interval.Interval;
import de.alsanor.framework.rungps.coreuv.data.interval.IntervalTraining;
import de.alsanor.framework.rungps.coreuv.data.training.TrainingEntry;
import de.alsanor.framework.rungps.coreuv.data.training.TrainingProfile;
import de.alsanor.framework.rungps.coreuv.utils.DistanceFormat;
import de.alsanor.framework.rungps.coreuv.utils.FormatUtils;
import de.alsanor.framework.rungps.frameworks.exact_time.Ticker;
import de.alsanor.framework.rungps.frameworks.vibration.MyVibrator;

public class TalkingIntervalTrainer {

	/**
	 * Lazily creates the shared trainer; synchronized so concurrent first calls end up with one
	 * instance.
	 */
	public static synchronized TalkingIntervalTrainer getInstance() {
		if (instance == null)
			instance = new TalkingIntervalTrainer();
		return instance;
	}

	/**
	 * Only drops the static reference; the next getInstance starts from the constructor's initial
	 * state.
	 */
	public void shutdown() {
		instance = null;
	}

	static TalkingIntervalTrainer instance = null;

	TalkingInformationEngine tie;
	long lastSpokenSpeedInfo;
	/**
	 * Ticker time when speed first went too slow in the current run of readings; 0 when not too
	 * slow or just announced.
	 */
	long tooSlowStartTime;
	long tooFastStartTime;
	long lastSpokenHeartRateInfo;
	long heartRateTooSlowStartTime;
	long heartRateTooFastStartTime;
	/**
	 * -1 forces the first Update with a running watch to announce interval 1.
	 */
	int lastAnnouncedIntervalIndex;
	/**
	 * How long a deviation must last before it is reported.
	 */
	static final long MIN_CONSTANT_SLOW_OR_FAST_TIME = 15000l;
	/**
	 * Minimum gap between two speed messages, and separately between two heart-rate messages.
	 */
	static final long MIN_INFO_PAUSE = 35000l;

	public TalkingIntervalTrainer() {
		tie = TalkingInformationEngine.getInstance();
		lastSpokenSpeedInfo = 0;
		tooSlowStartTime = 0;
		tooFastStartTime = 0;
		lastSpokenHeartRateInfo = 0;
		heartRateTooSlowStartTime = 0;
		heartRateTooFastStartTime = 0;
		lastAnnouncedIntervalIndex = -1;
	}

	/**
	 * Clears interval and speed alarm state only; the heart-rate timers keep their values.
	 */
	public void Reset() {
		lastAnnouncedIntervalIndex = -1;
		lastSpokenSpeedInfo = 0;
		tooFastStartTime = 0;
		tooSlowStartTime = 0;
	}

	public void Update() {

		RunGPSBase app = RunGPSBase.getInstance();
		if (app == null)
			return;

		IntervalTraining it = app.GetIntervalTraining();
		if (!app.getConfiguration().GetIntervalTrainingEnabled())
			return;
		// A plan with neither total time nor total distance has nothing to coach.
		if ((it.GetTotalDurationSec() == 0) && (it.GetTotalDistanceKmOrMi() == 0))
			return;

		TrainingProfile tp = app.getTrainingProfile();
		if (tp == null)
			return;
		if (!tp.getLapStopWatch().IsRunning())
			return;

		TrainingEntry te = tp.getCurrentTrainingEntry();
		if (te == null)
			return;

		// Elapsed lap time in ms; integer division gives whole seconds for the interval lookup, so
		// 95,400 ms becomes 95 s.
		long ticks = tp.getLapStopWatch().Ticks();
		if (ticks == 0)
			return;

		int index = it.GetIntervalIndex((int) (ticks / 1000l), tp.trainingDistance);
		Interval interval = it.GetInterval(index);

		// Speed unit made speakable: uppercased, with the slash removed.
		String speedUnitStr = FormatUtils.SpeedUnit().toUpperCase().replace("/", "");

		// Fires on the first call after construction or Reset and on every interval change; the
		// index is stored first so each interval is announced once.
		if (lastAnnouncedIntervalIndex != index) {
			lastAnnouncedIntervalIndex = index;

			if (app.getConfiguration().GetVibrationEnabled())
				MyVibrator.Vibrate200MSNonBlocking();

			if (tie.getEnabled()) {
				String s = VoiceTrans.t(567) + " " + (index + 1) + " ";
				// The length of each interval is only spoken when the plan has more than one.
				if (it.GetIntervals().size() > 1) {
					if (it.IsDistanceMode()) {
						s += " " + VoiceTrans.t(22) + " " + FormatUtils.FormatDistance(interval.distanceKmOrMi)
								+ " " + FormatUtils.DistanceUnit();
					} else {
						s += " " + VoiceTrans.t(103) + " " + tie.StopWatchTicks2Text((long) interval.durationSec * 1000l);
					}
				}

				if (tie.getSpeakSpeed())
					s += " " + VoiceTrans.t(63) + " "
							+ String.format("%.1f", interval.minSpeed) + " " + speedUnitStr
							+ " " + VoiceTrans.t(781) + " "
							+ String.format("%.1f", interval.maxSpeed) + " " + speedUnitStr;

				if (tie.getSpeakPace()) {
					// Converts a speed into ms per distance unit: 60/speed gives minutes and times
					// 60000 gives ms, so 10 per hour gives 6 min, or 360,000 ms. The lower speed
					// bound yields the slower pace, so the range is read fast to slow.
					long slowPace = (long) ((60 / interval.minSpeed) * 60000);
					long fastPace = (long) ((60 / interval.maxSpeed) * 60000);
					s += " " + VoiceTrans.t(330) + " " + tie.StopWatchTicks2Text(fastPace)
							+ " " + VoiceTrans.t(781)
							+ " " + tie.StopWatchTicks2Text(slowPace);
				}
				
				if (tie.getSpeakHeartRate())
					s += " " + VoiceTrans.t(641) + " "
							+ interval.minHeartRate + " " + FormatUtils.HeartRateUnit().toUpperCase()
							+ " " + VoiceTrans.t(781) +
							" " + interval.maxHeartRate + " " + FormatUtils.HeartRateUnit().toUpperCase();

				tie.Say(s, false);
			}
		}

		// All four alarms follow this pattern. The first matching reading stamps the start, and a
		// later one announces once the condition has lasted 15 s and 35 s have passed since the
		// last message of the same kind. The start is then cleared, so another 15 s run is needed,
		// and any non-matching reading clears it too. Example: too fast from 100 s with the last
		// speed message at 90 s; it is sustained at 115 s and spoken on the first call from 125 s.
		if ((te.speed > 0) && interval.isTooFast(te.speed)) {
			if (tooFastStartTime == 0)
				tooFastStartTime = Ticker.getTicks();
			else {
				// global 35s pause between announcements
				if (WaitingLongEnough(tooFastStartTime, MIN_CONSTANT_SLOW_OR_FAST_TIME)) {
					if (WaitingLongEnough(lastSpokenSpeedInfo, MIN_INFO_PAUSE)) {

						if (app.getConfiguration().GetVibrationEnabled())
							MyVibrator.Vibrate200MSNonBlocking();

						if (tie.getEnabled()) {
							String s = (tie.getPlaySounds() ? "[ding] " : "") + VoiceTrans.t(755)
									+ ' ' + VoiceTrans.t(780) + ' ';

							if (tie.getSpeakSpeed())
								s += " " + VoiceTrans.t(63) + " "
										+ FormatUtils.FormatSpeed(te.speed)
										+ " " + speedUnitStr + " pause";

							if (tie.getSpeakPace()) {
								double fastPace = 60 / te.speed;
								// Uses the same minutes-to-ms conversion as the interval pace. For
								// any format other than METERS the result is divided by 0.621371,
								// the miles per kilometre factor: speed 12 gives 300,000 ms, or
								// about 482,803 ms in miles.
								long paceTicks = (long) (FormatUtils.distanceFormat == DistanceFormat.METERS
										? fastPace * 60000 : fastPace * 60000 / 0.621371); // for miles
								s += " " + VoiceTrans.t(330) + " " + tie.StopWatchTicks2Text(paceTicks);
							}

							Say(s);
						}

						// Stamped even when speech is disabled, so vibration-only alerts keep the
						// same 35 s spacing.
						lastSpokenSpeedInfo = Ticker.getTicks();

						tooFastStartTime = 0;
					}
				}
			}
		} else
			tooFastStartTime = 0;

		// Shares lastSpokenSpeedInfo with the too-fast alarm, so a too-slow message also waits 35
		// s after a too-fast one.
		if ((te.speed > 0) && interval.isTooSlow(te.speed)) {
			if (tooSlowStartTime == 0)
				tooSlowStartTime = Ticker.getTicks();
			else {
				// global 35s pause between announcements
				if (WaitingLongEnough(tooSlowStartTime, MIN_CONSTANT_SLOW_OR_FAST_TIME)) {
					if (WaitingLongEnough(lastSpokenSpeedInfo, MIN_INFO_PAUSE)) {

						if (app.getConfiguration().GetVibrationEnabled())
							MyVibrator.Vibrate200MSNonBlocking();

						if (tie.getEnabled()) {
							String s = (tie.getPlaySounds() ? "[ding] " : "") + VoiceTrans.t(755)
									+ ' ' + VoiceTrans.t(779) + ' ';

							if (tie.getSpeakSpeed())
								s += " " + VoiceTrans.t(63) + " "
										+ FormatUtils.FormatSpeed(te.speed)
										+ " " + speedUnitStr + " ";

							if (tie.getSpeakPace()) {
								double fastPace = 60 / te.speed;
								long paceTicks = (long) (FormatUtils.distanceFormat == DistanceFormat.METERS
										? fastPace * 60000 : fastPace * 60000 / 0.621371); // for miles
								s += " " + VoiceTrans.t(330) + " " + tie.StopWatchTicks2Text(paceTicks);
							}

							Say(s);
						}

						lastSpokenSpeedInfo = Ticker.getTicks();

						tooSlowStartTime = 0;
					}
				}
			}
		} else
			tooSlowStartTime = 0;

		// Heart-rate alarms use their own gap, lastSpokenHeartRateInfo, so speed messages don't
		// hold them back; a heart rate of 0 counts as no reading.
		if ((te.heartRate > 0) && interval.heartRateTooFast(te.heartRate)) {
			if (heartRateTooFastStartTime == 0)
				heartRateTooFastStartTime = Ticker.getTicks();
			else {
				// global 35s pause between announcements
				if (WaitingLongEnough(heartRateTooFastStartTime, MIN_CONSTANT_SLOW_OR_FAST_TIME)) {
					if (WaitingLongEnough(lastSpokenHeartRateInfo, MIN_INFO_PAUSE)) {

						if (app.getConfiguration().GetVibrationEnabled())
							MyVibrator.Vibrate200MSNonBlocking();

						if (tie.getEnabled()) {
							String s = (tie.getPlaySounds() ? "[ding] " : "") + VoiceTrans.t(641)
									+ ' ' + VoiceTrans.t(755) + ' ' + VoiceTrans.t(780) + ' ';

							if (tie.getSpeakHeartRate())
								s += " " + VoiceTrans.t(641) + " "
										+ te.heartRate + " " + FormatUtils.HeartRateUnit().toUpperCase();

							Say(s);
						}

						lastSpokenHeartRateInfo = Ticker.getTicks();

						heartRateTooFastStartTime = 0;
					}
				}
			}
		} else
			heartRateTooFastStartTime = 0;

		if ((te.heartRate > 0) && interval.heartRateTooSlow(te.heartRate)) {
			if (heartRateTooSlowStartTime == 0)
				heartRateTooSlowStartTime = Ticker.getTicks();
			else {
				// global 35s pause between announcements
				if (WaitingLongEnough(heartRateTooSlowStartTime, MIN_CONSTANT_SLOW_OR_FAST_TIME)) {
					if (WaitingLongEnough(lastSpokenHeartRateInfo, MIN_INFO_PAUSE)) {

						if (app.getConfiguration().GetVibrationEnabled())
							MyVibrator.Vibrate200MSNonBlocking();

						if (tie.getEnabled()) {
							String s = (tie.getPlaySounds() ? "[ding] " : "") + VoiceTrans.t(641)
									+ ' ' + VoiceTrans.t(755) + ' ' + VoiceTrans.t(779) + ' ';

							if (tie.getSpeakHeartRate())
								s += " " + VoiceTrans.t(641) + " "
										+ te.heartRate + " " + FormatUtils.HeartRateUnit().toUpperCase() + " ";

							Say(s);
						}

						lastSpokenHeartRateInfo = Ticker.getTicks();

						heartRateTooSlowStartTime = 0;
					}
				}
			}
		} else
			heartRateTooSlowStartTime = 0;

	}

	/**
	 * True once minWaitTime ms have elapsed since startTime; with a start of 0 this means the
	 * ticker itself has reached minWaitTime.
	 */
	boolean WaitingLongEnough(long startTime, long minWaitTime) {
		return ((startTime + minWaitTime) <= Ticker.getTicks());
	}

	/**
	 * Every alarm message is spoken with playTicks set, unlike the interval announcement.
	 */
	void Say(String text) {
		tie.Say(text, true);
	}
}

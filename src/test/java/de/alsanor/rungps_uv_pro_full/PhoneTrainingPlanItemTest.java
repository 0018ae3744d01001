/*
 * Creates a plan activity for today from the training log, giving it a description, the sport
 * cycling and an average speed set by repeated taps. The test then starts the activity from the
 * list. It checks that a new training profile is running with the plan's name and sport, and that
 * the first interval holds the target speed range. Each dialog change is awaited before the next
 * tap, because the log's dialogs are opened through the worker.
 */
package de.alsanor.rungps_uv_pro_full;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;
import de.alsanor.framework.rungps.coreuv.data.interval.Interval;
import de.alsanor.framework.rungps.coreuv.data.training.TrainingProfile;
import de.alsanor.framework.rungps.guiuv.UVGuiObject;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PhoneTrainingPlanItemTest {

	/**
	 * A new plan activity for today (cycling at 12 km/h, "Tempo ride") is opened from the training
	 * log and started: after the start countdown a new training runs with the item's name and sport,
	 * its target speed 11..13 km/h as the interval.
	 */
	@Test
	public void aPlanItemStartsATrainingWithItsSportAndTarget() throws Exception {
		PhoneRecording r = new PhoneRecording();
		// A local variable that is never reassigned, so the lambdas below can use it.
		PhoneHost host = r.host;
		host.fix(50, 8, 120, 0);
		// Kept so the check further down can show, by identity, that starting the plan created a
		// new profile.
		TrainingProfile before = PhoneRecording.training();
		host.tapMenuButton();
		host.tap("trainingLogDialog");
		host.await(() -> host.dialog() != null && host.dialog().getClass().getSimpleName().equals("TrainingLogDialog"));
		host.tapField("button1");
		host.tapField("addActivityButton");
		host.tapField("descriptionButton");
		host.input("Tempo ride");
		host.tapField("sportsSelect");
		// The sport list shows translated names, so the test taps the translation of "cycling".
		host.tap(RunGPSBase.getInstance().getSports().Translate("cycling"));
		host.tapField("button1");
		UVGuiObject speed = host.field("avgSpeedSelect");
		// Scrolled into view first, because the taps below go to screen coordinates.
		host.scrollTo(speed);
		// Twelve taps at three quarters of the selector's width to raise the speed. For example, a
		// field at x 30 that is 300 px wide is tapped at x 255.
		for (int i = 0; i < 12; i++)
			host.tapAt(speed.getX() + speed.getWidth() * 3 / 4, speed.getY() + speed.getHeight() / 2);
		host.tapField("button1");
		host.await(() -> host.dialog() != null && host.dialog().getClass().getSimpleName().equals("TrainingLogMenuDialog"));
		host.tapField("button1");
		// The list is refilled after saving, so the test waits until an entry contains the
		// description and then taps the first one that does.
		host.await(() -> host.texts.stream().anyMatch(t -> t.contains("Tempo ride")));
		r.tapText(host.texts.stream().filter(t -> t.contains("Tempo ride")).findFirst().get());
		host.tapField("startNowButton");
		host.tapField("button1");
		host.tapField("secsLabel");

		TrainingProfile t = PhoneRecording.training();
		// The profile must be new and its lap stopwatch must be running.
		assertTrue(t != before && t.getLapStopWatch().IsRunning());
		assertEquals("Tempo ride", t.getName());
		assertEquals("cycling", t.sport);
		// Interval 0 of the interval training holds the target speed, 12 km/h ± 1.
		Interval target = RunGPSBase.getInstance().GetIntervalTraining().GetInterval(0);
		assertEquals(11, target.minSpeed, 1e-9);
		assertEquals(13, target.maxSpeed, 1e-9);
	}
}

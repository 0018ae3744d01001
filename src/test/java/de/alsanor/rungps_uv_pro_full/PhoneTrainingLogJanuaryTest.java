package de.alsanor.rungps_uv_pro_full;

import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The log opens at the month of the clock (0-based, as Calendar counts); opened in January, the
 * previous month is December of the year before, and the next one from there January again.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PhoneTrainingLogJanuaryTest {

	@Test
	public void fromJanuaryTheArrowsTurnToDecemberAndBack() throws Exception {
		PhoneRecording r = new PhoneRecording();
		r.host.tapMenuButton();
		r.host.tap("trainingLogDialog");
		r.waitForWorker();
		// as the log's constructor sets them when the clock is in January 2027
		set(r.host.dialog(), "selectedMonth", 0);
		set(r.host.dialog(), "selectedYear", 2027);

		r.host.key(KeyEvent.KEYCODE_DPAD_LEFT);
		r.waitForWorker();
		assertTrue(r.host.texts.toString(), r.host.texts.contains("December 2026"));
		r.host.key(KeyEvent.KEYCODE_DPAD_RIGHT);
		r.waitForWorker();
		assertTrue(r.host.texts.toString(), r.host.texts.contains("January 2027"));
		r.host.key(KeyEvent.KEYCODE_DPAD_RIGHT);
		r.waitForWorker();
		assertTrue(r.host.texts.toString(), r.host.texts.contains("February 2027"));
	}

	static void set(Object o, String name, int value) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		f.setInt(o, value);
	}
}

/*
 * Checks that while the key lock is on, neither the start button, the Start text nor Back starts a
 * training or opens a dialog, and that Back asks to quit only once a started training has been
 * stopped.
 */
package de.alsanor.rungps_uv_pro_full;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PhoneKeyLockTest {

	@Test
	public void theKeyLockKeepsTheStartButtonAndBackFromActing() throws Exception {
		PhoneRecording r = new PhoneRecording();
		r.host.fix(50, 8, 120, 0);

		r.host.tapBar("lockButton");
		r.host.tapBar("startStopButton");
		r.tapText("Start");
		assertNull(r.host.dialog());
		assertFalse(PhoneRecording.training().getLapStopWatch().IsRunning());
		r.host.key(KeyEvent.KEYCODE_BACK);
		assertNull(r.host.dialog());

		// A second tap on the lock button releases it, so the training then starts normally.
		r.host.tapBar("lockButton");
		r.start();
		// Back does not ask to quit while a training runs
		r.host.key(KeyEvent.KEYCODE_BACK);
		assertNull(r.host.dialog());
		assertTrue(PhoneRecording.training().getLapStopWatch().IsRunning());
		r.stop();
		// With the training stopped, Back opens the quit message box.
		r.host.key(KeyEvent.KEYCODE_BACK);
		assertEquals("UVMessageBox", r.host.dialog().getClass().getSimpleName());
		assertTrue(r.host.texts.toString(), r.host.texts.contains("Quit application?"));
	}
}

/*
 * Chooses quit from the main menu and polls until the activity is finishing. It then drives the
 * activity's lifecycle to destroyed and checks that the next service stop Robolectric recorded is
 * for TrainerUVService.
 */
package de.alsanor.rungps_uv_pro_full;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PhoneQuitTest {
	PhoneHost host = new PhoneHost();

	@Test
	public void quitEndsTheAppAndStopsTheService() throws Exception {
		host.start();
		host.finishWizard();
		host.tapMenuButton();
		host.tap("quitApplication");
		// Each poll sleeps 100 ms and runs the host once. The loop gives up after 200 polls, 20 s,
		// and leaves the failure to the assertion below.
		for (int i = 0; i < 200 && !host.activity.get().isFinishing(); i++) {
			Thread.sleep(100);
			host.run(1);
		}
		assertTrue(host.activity.get().isFinishing());

		// pause, stop and destroy are driven before the stopped service is read, so anything the
		// app does in those steps is counted.
		host.activity.pause().stop().destroy();
		Intent stopped = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService();
		assertEquals(TrainerUVService.class.getName(), stopped.getComponent().getClassName());
	}
}

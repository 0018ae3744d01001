package de.alsanor.rungps.wear_core.data_exchange;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.Wearable;

import de.alsanor.framework.rungps.coreuv.data.Models;
import de.alsanor.framework.rungps.coreuv.data.training.TrainingProfile;
import de.alsanor.rungps_uv_pro_full.ThisApplicationSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A command the watch puts on the data layer reaches the phone's TheWearableListenerService,
 * which the manifest registers for the command paths.
 */
@RunWith(RobolectricTestRunner.class)
public class GmsWearCommandTest {

	@Test
	public void setSportFromWatchChangesPhoneTrainingSport() throws InterruptedException {
		Application app = RuntimeEnvironment.getApplication();
		ThisApplicationSettings.init(app);
		TrainingProfile tp = Models.Start(null).getTrainingProfile();
		tp.sport = "running";

		// The watch's client, as MainActivity builds and connects it.
		GoogleApiClient client = new GoogleApiClient.Builder(app).addApi(Wearable.API).build();
		client.connect();
		shadowOf(Looper.getMainLooper()).idle();
		new DataExchangeHandler(client).sendCommandToRunGPS("setSport", "cycling", true);

		// The service takes it on its own thread.
		for (int i = 0; i < 1000 && !"cycling".equals(tp.sport); i++) Thread.sleep(20);
		assertEquals("cycling", tp.sport);
	}
}

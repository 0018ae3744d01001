package de.alsanor.rungps.wear_core.data_exchange;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.hardware.SensorManager;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.Wearable;

import de.alsanor.framework.rungps.coreuv.components.translation.Trans;
import de.alsanor.framework.rungps.coreuv.components.translation.VoiceTrans;
import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;
import de.alsanor.framework.rungps.coreuv.data.configuration.ConfigurationRootPath;
import de.alsanor.framework.rungps.coreuv.data.training.TrainingProfile;
import de.alsanor.framework.rungps.guiuv.resources.UVResourceManager;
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
		ConfigurationRootPath.setContext(app);
		Trans.setResources(app.getResources());
		VoiceTrans.setResources(app.getResources());
		UVResourceManager.setResources(app.getResources());
		RunGPSBase.getInstance().init((LocationManager) app.getSystemService(Context.LOCATION_SERVICE),
				(SensorManager) app.getSystemService(Context.SENSOR_SERVICE), app);
		TrainingProfile tp = RunGPSBase.getInstance().getTrainingProfile();
		tp.sport = "running";

		// The watch's client, as MainActivity builds and connects it.
		GoogleApiClient client = new GoogleApiClient.Builder(app).addApi(Wearable.API).build();
		client.connect();
		shadowOf(Looper.getMainLooper()).idle();
		new DataExchangeHandler(client).sendCommandToRunGPS("setSport", "cycling", true);

		// The service takes it on its own thread.
		for (int i = 0; i < 250 && !"cycling".equals(tp.sport); i++) Thread.sleep(20);
		assertEquals("cycling", tp.sport);
	}
}

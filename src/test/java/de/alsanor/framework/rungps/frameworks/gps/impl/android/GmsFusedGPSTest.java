package de.alsanor.framework.rungps.frameworks.gps.impl.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import de.alsanor.framework.rungps.coreuv.components.translation.Trans;
import de.alsanor.framework.rungps.coreuv.components.translation.VoiceTrans;
import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;
import de.alsanor.framework.rungps.coreuv.data.configuration.ConfigurationRootPath;
import de.alsanor.framework.rungps.frameworks.compass.CompassAndPedometer;
import de.alsanor.framework.rungps.frameworks.gps.GPSInfo;
import de.alsanor.framework.rungps.frameworks.gps.GPSQuality;
import de.alsanor.framework.rungps.guiuv.resources.UVResourceManager;
import de.alsanor.rungps_uv_pro_full.ThisApplicationSettings;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A GPS fix of the platform's LocationManager reaches the listeners of the fused GPS as a GPSInfo,
 * with the models RunGPSBase.init builds for it, as TrainerUVService sets them up.
 */
@RunWith(RobolectricTestRunner.class)
public class GmsFusedGPSTest {

	@Test
	public void gpsFixReachesListenersAsGPSInfo() {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		SensorManager sm = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		ThisApplicationSettings.init(app);
		ConfigurationRootPath.setContext(app);
		Trans.setResources(app.getResources());
		VoiceTrans.setResources(app.getResources());
		UVResourceManager.setResources(app.getResources());
		CompassAndPedometer.setSensorManager(sm);
		RunGPSBase.getInstance().init(lm, sm, app);

		// RunGPSBase keeps the GPS of an earlier test, so this one is built for this test's
		// LocationManager the way RunGPSBase.init builds it.
		FusedAndroidGPSImplementation gps = new FusedAndroidGPSImplementation(lm, sm, app);
		final List<GPSInfo> infos = new ArrayList<>();
		gps.AddListener(infos::add);
		assertTrue(gps.Connect());
		assertEquals(GPSQuality.none, gps.GetQuality());

		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(50.1);
		fix.setLongitude(8.6);
		fix.setAltitude(120);
		fix.setSpeed(5f);
		fix.setAccuracy(8f);
		fix.setTime(System.currentTimeMillis());
		fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		shadowOf(lm).simulateLocation(fix);
		shadowOf(Looper.getMainLooper()).idle();

		GPSInfo info = infos.get(infos.size() - 1);
		assertEquals(50.1, info.latitude, 1e-9);
		assertEquals(8.6, info.longitude, 1e-9);
		// 5 m/s
		assertEquals(18.0, info.speed, 1e-4);
		assertTrue(info.isGood);
		assertEquals(GPSQuality.good, gps.GetQuality());
		gps.Disconnect();
	}
}

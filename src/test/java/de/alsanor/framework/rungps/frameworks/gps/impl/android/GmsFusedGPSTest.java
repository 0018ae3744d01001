/*
 * Grants location permission, starts the models on the root that is found, and registers a
 * listener that collects every GPSInfo. It then connects the GPS, which reports no quality yet. A
 * simulated platform fix must reach that list once the main looper has run, carrying position and
 * speed, and must raise the quality to good.
 */
package de.alsanor.framework.rungps.frameworks.gps.impl.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import de.alsanor.framework.rungps.coreuv.data.Models;
import de.alsanor.framework.rungps.frameworks.gps.GPS;
import de.alsanor.framework.rungps.frameworks.gps.GPSInfo;
import de.alsanor.framework.rungps.frameworks.gps.GPSQuality;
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
		// The permission and the settings are both set up before Models.Start builds the GPS.
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		ThisApplicationSettings.init(app);
		GPS gps = Models.Start(null).getGPS();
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
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		// Idling the main looper runs whatever the simulated fix queued there, so the callbacks
		// have fired before the list is read.
		shadowOf(Looper.getMainLooper()).idle();

		// The last entry is taken because the list may hold more than one GPSInfo.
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

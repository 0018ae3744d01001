package de.alsanor.rungps_uv_pro_full;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.wearable.view.WearableListView;
import android.view.MotionEvent;
import android.view.View;

import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import de.alsanor.rungps.wear_core.dialogs.SettingsActivity;

/**
 * Robolectric as the watch's host: starts MainActivity and the MainService it asks for, runs the
 * main looper, taps the start page's buttons and the rows of the settings menu, and gives GPS
 * fixes to the location service.
 */
class WatchHost {
	ActivityController<MainActivity> activity;
	MainActivity main;

	void start() {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(
				Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.BODY_SENSORS);
		activity = Robolectric.buildActivity(MainActivity.class).setup();
		main = activity.get();
		Intent started = shadowOf(app).getNextStartedService();
		Robolectric.buildService(MainService.class, started).create().startCommand(0, 1);
		run(1000);
	}

	void run(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** Runs the main looper until the condition holds, while other threads do their part. */
	void runUntil(java.util.function.BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
			Thread.sleep(20);
			run(100);
		}
	}

	/** Taps a button of the start page. */
	void tap(int id) {
		main.findViewById(id).performClick();
		run(100);
	}

	/** A finger from the right edge of the page grid to the left edge: the next page. */
	void swipeLeft() {
		android.support.wearable.view.GridViewPager pager = main.findViewById(R.id.pager);
		int y = pager.getHeight() / 2;
		long t = SystemClock.uptimeMillis();
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, pager.getWidth() - 10, y, 0));
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, pager.getWidth() / 2, y, 0));
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 10, y, 0));
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 10, y, 0));
		run(1000);
	}

	/** Opens the settings menu from the start page, taps a row and hands its result back. */
	Activity settings(int row) {
		tap(R.id.menuButton);
		ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, request.intent)
				.setup().get();
		run(100);
		clickRow(settings, row);
		if (settings.isFinishing())
			shadowOf(main).receiveResult(request.intent, shadowOf(settings).getResultCode(),
					shadowOf(settings).getResultIntent());
		run(100);
		return settings;
	}

	static void clickRow(Activity list, int position) {
		WearableListView view = list.findViewById(de.alsanor.rungps.wear_core.R.id.sample_list_view);
		View row = view.getAdapter().getView(position, null, view);
		view.performItemClick(row, position, position);
	}

	/** A GPS fix as the location service gives it, then a second of the main looper. */
	void fix(double latitude, double longitude) {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(latitude);
		fix.setLongitude(longitude);
		fix.setAltitude(120);
		fix.setSpeed(3f);
		fix.setAccuracy(5f);
		fix.setTime(System.currentTimeMillis());
		fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).simulateLocation(fix);
		run(1000);
	}

	/** Twenty fixes northwards in a zig-zag, about 18 m apart. */
	void walk() {
		for (int i = 0; i < 20; i++)
			fix(50.0 + i * 0.0001, 8.6 + (i % 2) * 0.0002);
	}
}

/*
 * Takes a picture of the watch app once it has settled, without asserting anything. The picture is
 * the window's decor view drawn into an ARGB_8888 bitmap of its own size, so it shows whatever has
 * been laid out after the looper has idled.
 */
package de.alsanor.rungps_uv_pro_full;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Start command of the watch app (README): Robolectric plays the host of a round watch. It launches
 * MainActivity with the MainService it starts, lets the main looper run, and writes the screen to
 * target/watch.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w227dp-h227dp-round-hdpi")
public class StartWatchApp {
	@Test
	public void watch() throws Exception {
		// Both permissions are granted before the activity is built, so its setup already finds
		// them.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
				Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.BODY_SENSORS);
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The service is built only if the activity asked for one; otherwise the picture shows the
		// activity alone.
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		if (started != null)
			Robolectric.buildService(MainService.class, started).create().startCommand(0, 1);
		// Gives posted and delayed work of the activity and service three seconds of simulated
		// time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

		View screen = activity.getWindow().getDecorView();
		// At 227 dp and hdpi (1.5x), the decor view and so the bitmap are about 340 by 340 pixels.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		// mkdirs covers a first run with no target folder.
		new File("target").mkdirs();
		try (FileOutputStream out = new FileOutputStream("target/watch.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}

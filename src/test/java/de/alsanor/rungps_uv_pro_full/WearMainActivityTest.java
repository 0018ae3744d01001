package de.alsanor.rungps_uv_pro_full;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.support.wearable.view.GridViewPager;
import android.view.MotionEvent;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The watch's main screen as the launcher starts it: the page grid opens on the start page, and a
 * swipe to the left shows the first info page.
 */
@RunWith(RobolectricTestRunner.class)
public class WearMainActivityTest {

	@Test
	public void opensOnStartPageAndSwipesToInfoPage() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
				Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.BODY_SENSORS);
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

		GridViewPager pager = activity.findViewById(R.id.pager);
		assertEquals(new Point(0, 0), pager.getCurrentItem());
		assertTrue(activity.findViewById(R.id.startButton).hasOnClickListeners());
		// Info page 0 is the next column, still off screen.
		TextView value1 = activity.findViewById(R.id.infoValue1TextView);
		assertFalse(value1.getGlobalVisibleRect(new Rect()));

		// Finger from the right edge to the left edge.
		int y = pager.getHeight() / 2;
		long t = SystemClock.uptimeMillis();
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, pager.getWidth() - 10, y, 0));
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, pager.getWidth() / 2, y, 0));
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 10, y, 0));
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 10, y, 0));

		assertEquals(new Point(1, 0), pager.getCurrentItem());
		assertTrue(value1.getGlobalVisibleRect(new Rect()));
		assertFalse(activity.findViewById(R.id.startButton).getGlobalVisibleRect(new Rect()));
	}
}

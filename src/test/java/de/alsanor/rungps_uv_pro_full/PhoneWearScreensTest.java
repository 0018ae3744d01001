/*
 * Runs the watch and the phone app side by side in one Robolectric application. The phone sets the
 * second value of the watch's first info page to heart rate. After one swipe, the watch page
 * tagged (1, 0) must title its second field with heart rate's title and unit. The watch starts
 * first, and its activity start is awaited before the phone starts.
 */
package de.alsanor.rungps_uv_pro_full;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Point;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.InfoButtonData;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.InfoButtonRegistry;

/**
 * The phone's Android Wear settings choose what the watch's info pages show: a value chosen for
 * the first page appears there on the watch.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PhoneWearScreensTest {
	WatchHost watch = new WatchHost();
	PhoneHost phone = new PhoneHost();

	@Test
	public void valueChosenForAWatchPageShowsOnTheWatch() throws Exception {
		watch.start();
		// Waits up to 200 rounds for an activity start. getNextStartedActivity also removes that
		// intent from the queue.
		watch.runUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null);
		phone.start();
		phone.finishWizard();
		phone.tapMenuButton();
		phone.tap("configurationDialog");
		phone.tap("androidWearConfigDialog");

		// Page 1, second value: heart rate instead of distance.
		phone.tap("androidWearDisplay1");
		// The category row is looked up through the registry, so the test follows whichever
		// category heartRate is filed under.
		phone.tap(InfoButtonRegistry.GetInstance().GetCategoryForButton("heartRate"));
		phone.tap("heartRate");
		assertEquals("AndroidWearConfigDialog", phone.dialog().getClass().getSimpleName());
		phone.key(KeyEvent.KEYCODE_BACK);
		// Gives the watch looper three seconds for the changed setting to arrive.
		watch.run(3000);

		watch.swipeLeft();
		// Point(1, 0) is the tag of the grid cell that one left swipe reaches from (0, 0).
		View page = ((ViewGroup) watch.main.findViewById(R.id.pager)).findViewWithTag(new Point(1, 0));
		TextView title = page.findViewById(R.id.infoDescr2TextView);
		InfoButtonData heartRate = InfoButtonRegistry.GetInstance().Get("heartRate");
		// The expected text is the title, a space, then the unit in parentheses.
		assertEquals(heartRate.GetTitle() + " (" + heartRate.GetUnit() + ")", title.getText().toString());
	}
}

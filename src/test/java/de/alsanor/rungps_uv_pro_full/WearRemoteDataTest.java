package de.alsanor.rungps_uv_pro_full;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;
import de.alsanor.framework.rungps.coreuv.data.training.TrainingProfile;

/**
 * The phone sends its training data to the watch in remote mode: the distance of a phone training
 * shows on the watch's first info page.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class WearRemoteDataTest {
	WatchHost watch = new WatchHost();
	PhoneHost phone = new PhoneHost();

	@Test
	public void phoneTrainingDistanceShowsOnTheWatchInfoPage() throws Exception {
		watch.start();
		watch.runUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null);
		phone.start();
		phone.finishWizard();
		// The control bar's start button, then "Training start" at once in the delay dialog.
		phone.tapBar("startStopButton");
		phone.tapField("button1");
		TrainingProfile tp = RunGPSBase.getInstance().getTrainingProfile();
		assertTrue(tp.getLapStopWatch().IsRunning());
		watch.walk();
		assertTrue(tp.trainingDistance > 200);

		// The watch's first info page: speed, distance, training time.
		watch.swipeLeft();
		View page = ((ViewGroup) watch.main.findViewById(R.id.pager)).findViewWithTag(new Point(1, 0));
		TextView distance = page.findViewById(R.id.infoValue2TextView);
		phone.screen();
		String shown = phone.texts.get(phone.texts.indexOf("Distance") + 2);
		assertEquals(shown, distance.getText().toString());
	}
}

package de.alsanor.rungps_uv_pro_full;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.IdentityHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;
import de.alsanor.framework.rungps.coreuv.data.training.TrainingProfile;
import de.alsanor.framework.rungps.guiuv.buttons.UVButton;
import de.alsanor.framework.rungps.guiuv.dialogs.UVScrollablePaneDialog;

/**
 * Records trainings through PhoneHost as a user does: the app started with location allowed,
 * start and stop from the control bar, GPS fixes along a line northwards.
 */
class PhoneRecording {
	/** 10 m northwards in degrees of latitude. */
	static final double STEP = 10 / 111195.0;

	final PhoneHost host;

	/** Starts the app with location allowed and taps through the setup wizard. */
	PhoneRecording() {
		host = new PhoneHost();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		host.start();
		host.finishWizard();
	}

	/** Records with an app already started, e.g. one started again by PhoneHost.restart(). */
	PhoneRecording(PhoneHost host) {
		this.host = host;
	}

	static TrainingProfile training() {
		return RunGPSBase.getInstance().getTrainingProfile();
	}

	/** Start from the control bar; the configured delay opens the countdown, a tap on its number starts at once. */
	void start() throws Exception {
		host.tapBar("startStopButton");
		assertEquals("DelayedStartDialog", host.dialog().getClass().getSimpleName());
		host.tapField(host.dialog(), "secsLabel");
		assertTrue(training().getLapStopWatch().IsRunning());
	}

	/** Stop from the control bar and wait for the worker that closes the training. */
	void stop() throws Exception {
		host.tapBar("startStopButton");
		waitForWorker();
	}

	/** Waits until no training runs and the hourglass of a worker, e.g. the one closing the training, is gone. */
	void waitForWorker() throws Exception {
		for (int i = 0; i < 200; i++) {
			Dialog hourGlass = ShadowDialog.getLatestDialog();
			if (!training().getLapStopWatch().IsRunning() && (hourGlass == null || !hourGlass.isShowing())) break;
			Thread.sleep(50);
			host.run(1);
		}
		host.screen();
	}

	/**
	 * Fixes every 10 m northwards at about 10 m/s, from step first to step last, then one standing
	 * still there. The speed varies by 0.5 m/s, which makes each fix a recorded position.
	 */
	void run(int first, int last) {
		for (int i = first; i <= last; i++)
			host.fix(50 + i * STEP, 8, 120, 10 + i % 2 * 0.5);
		host.fix(50 + last * STEP, 8, 120, 0);
	}

	/**
	 * Taps the entry with the id in the shown list dialog near its top, above the buttons some
	 * entries have below their text, first scrolling the list with its arrows until the entry is
	 * on the page.
	 */
	void tapInList(String id) throws Exception {
		UVScrollablePaneDialog list = (UVScrollablePaneDialog) host.dialog();
		for (int i = 0; i < 30; i++) {
			UVButton o = (UVButton) PhoneHost.find(list, id, new IdentityHashMap<>());
			if (o == null) throw new AssertionError("no entry " + id);
			int index = list.getButtonIndex(o);
			int top = (int) PhoneHost.field(list, "topButtonIndex");
			if (index < top) host.tapField(list, "upButton");
			else if (index >= top + (int) PhoneHost.field(list, "buttonsPerPage")) host.tapField(list, "downButton");
			else {
				host.tapAt(o.getX() + o.getWidth() / 2, o.getY() + o.getHeight() / 6);
				return;
			}
		}
		throw new AssertionError("cannot scroll to " + id);
	}

	/** Taps the middle of where the text is drawn on the app's view, as a user taps a label. */
	void tapText(String text) {
		View view = host.view();
		float[] at = new float[2];
		view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawText(String t, float x, float y, Paint paint) {
				if (t.equals(text)) {
					at[0] = x + paint.measureText(t) / 2;
					at[1] = y - paint.getTextSize() / 3;
				}
				super.drawText(t, x, y, paint);
			}
		});
		if (at[1] == 0) throw new AssertionError("no text " + text);
		host.tapAt((int) at[0], (int) at[1]);
	}

	/** Opens the stored training's info from the training log. */
	void openTraining(File dir) throws Exception {
		host.tapMenuButton();
		host.tap("trainingLogDialog");
		waitForWorker();
		tapInList(dir.getPath());
		waitForWorker();
	}

	/** Shows a screen through the control bar's screens list; its edit button lists all screens. */
	void showScreen(String id) throws Exception {
		host.tapBar("screenSelectButton");
		host.tapField(host.dialog(), "button1");
		tapInList("userScreen_" + id);
	}

	/** The value of an info button on the screen last drawn: its label, unit and value are drawn in turn. */
	String shown(String label) {
		int i = host.texts.indexOf(label);
		assertTrue(label + " in " + host.texts, i >= 0);
		return host.texts.get(i + 2);
	}

	/** A value of training.xml in the training's folder. */
	static String xml(File dir, String key) throws Exception {
		String s = new String(Files.readAllBytes(new File(dir, "training.xml").toPath()), StandardCharsets.UTF_8);
		Matcher m = Pattern.compile("<" + key + ">([^<]*)</" + key + ">").matcher(s);
		assertTrue(key, m.find());
		return m.group(1);
	}
}

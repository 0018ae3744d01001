package de.alsanor.rungps_uv_pro_full;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import de.alsanor.framework.rungps.coreuv.components.translation.Trans;
import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;
import de.alsanor.framework.rungps.guiuv.UVGuiObject;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PhoneConfigDialogsTest {
	PhoneHost host = new PhoneHost();

	@Test
	public void profileSensorAndWatchSettingsAreStoredAndShownAsEntered() throws Exception {
		host.start();
		host.finishWizard();
		host.tapMenuButton();
		host.tap("configurationDialog");

		// user profile: one step more weight, and the note on the stored password
		host.tap("userConfigDialog");
		UVGuiObject weight = host.field("weightButton");
		host.tapAt(weight.getX() + weight.getWidth() - 10, weight.getY() + weight.getHeight() / 2);
		host.scrollTo(host.field("pwdInfoRuler"));
		assertTrue(host.texts.toString(), host.texts.contains(Trans.t(536)));
		host.tap(host.field("button1"));
		assertEquals(80.25, RunGPSBase.getInstance().getUserProfile().weight, 0.001);

		// sensors: the wheel circumference entered is offered again
		host.tap("hrmConfigDialog");
		host.tap(host.field("editCSCWheelCircumferenceButton"));
		assertEquals("2220", enter("2100"));
		assertTrue(host.texts.toString(), host.texts.contains(Trans.t(848) + " (2100mm)"));
		host.tap(host.field("editCSCWheelCircumferenceButton"));
		assertEquals("2100", enter("2100"));
		host.tap(host.field("button1"));   // the dialog shown again has no parent: back to the screen

		// with feet chosen in the settings, the watch's lane length shows as entered
		host.tapMenuButton();
		host.tap("configurationDialog");
		host.tap("settingsDialog");
		host.tap(host.field("altitudeFormatSelect"));
		host.tap(Trans.t(27));
		host.tap(host.field("button1"));
		host.tap(host.field("button1"));
		host.tap("androidWearConfigDialog");
		host.tap(host.field("swimLaneLengthButton"));
		assertEquals("164", enter("82"));   // 50 m
		assertTrue(host.texts.toString(), host.texts.contains(Trans.t(921) + ": 82 ft"));
		assertEquals(25.0, RunGPSBase.getInstance().getConfiguration().getSwimLaneLength(), 0.01);
	}

	/** Types the text into the shown input box, confirms it and returns the text the box was opened with. */
	String enter(String text) {
		AlertDialog box = (AlertDialog) ShadowDialog.getLatestDialog();
		EditText input = (EditText) shadowOf(box).getView();
		String before = input.getText().toString();
		input.setText(text);
		box.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		host.run(1);
		host.screen();
		return before;
	}
}

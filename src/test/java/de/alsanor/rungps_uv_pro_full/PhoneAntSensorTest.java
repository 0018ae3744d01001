/*
 * Uses two AntRadio devices through the phone's sensor settings. It chooses ANT+ as the sensor
 * type, sets the wheel circumference, adds each device found by the search, chooses sensor speed,
 * connects, then feeds readings and reads them off the recorder screen. Last it deletes the bike
 * sensor and checks both the list and the stored sensor count.
 */
package de.alsanor.rungps_uv_pro_full;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.dsi.ant.plugins.antplus.pcc.defines.DeviceType;
import com.dsi.ant.plugins.antplus.pccbase.AntRadio;

import de.alsanor.framework.rungps.coreuv.components.translation.Trans;
import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;
import de.alsanor.framework.rungps.frameworks.heart_rate.HeartRateProvider;
import de.alsanor.framework.rungps.guiuv.dialogs.UVMessageBox;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * ANT+ sensors from the sensor settings: the search lists a chest strap and a bike speed and
 * cadence sensor, both are added and connected, and with the sensor's speed chosen over GPS the
 * recorder screen shows heart rate, speed for the set wheel circumference, and cadence. Deleting
 * a sensor drops it from the list.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PhoneAntSensorTest {
	PhoneHost host = new PhoneHost();

	@After
	public void tearDown() {
		// Devices added to the radio would otherwise remain for later tests.
		AntRadio.clear();
	}

	@Test
	public void strapAndBikeSensorReachTheRecorderScreen() throws Exception {
		AntRadio.Device strap = AntRadio.addDevice(DeviceType.HEARTRATE, 4711, "HRM 4711");
		// Their numbers reappear in the search entries below and in the "antdev_815" key used for
		// deleting.
		AntRadio.Device bike = AntRadio.addDevice(DeviceType.BIKE_SPDCAD, 815, "SpdCad 815");
		host.start();
		host.finishWizard();
		host.tapMenuButton();
		host.tap("configurationDialog");
		host.tap("hrmConfigDialog");
		host.tap("hrmTypeSelect");
		host.tap(HeartRateProvider.HRM_TYPE_ANT_PLUS);
		host.tapField("button1");

		host.tap("editCSCWheelCircumference");
		host.input("2000");
		assertTrue(host.texts.toString(), host.texts.contains(Trans.t(848) + " (2000mm)"));
		host.tap("editCSCWheelCircumference");
		// Reopening the field shows the stored value; the dialog is then cancelled so nothing is
		// written again.
		assertEquals("2000", ((EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView())
				.getText().toString());
		ShadowAlertDialog.getLatestAlertDialog().cancel();
		host.run(1);

		// Search entries read name, device number and sensor type, joined by colons.
		for (String found : new String[] {"HRM 4711:4711:heartRate", "SpdCad 815:815:speedAndCadence"}) {
			host.tap("addANTDevice");
			// Gives the search five runs of the host to list the device before it is tapped.
			host.run(5);
			host.tap(found);
			host.tapField("button1");
		}
		assertTrue(host.texts.toString(), host.texts.containsAll(List.of("1) HRM 4711", "2) SpdCad 815")));
		// Scrolls down at most five times until the row with translation 63 is shown, so the
		// sensor speed option can be tapped.
		for (int i = 0; i < 5 && !host.texts.contains(Trans.t(63)); i++)
			host.tapField("downButton");
		host.tap("cscUseSpeedFromBLESensor");
		host.tap("connect");
		// Waits up to about 5 s for the connect result box.
		for (int i = 0; i < 50 && !(host.dialog() instanceof UVMessageBox); i++) {
			Thread.sleep(100);
			host.run(1);
		}
		host.screen();
		assertTrue(host.texts.toString(), host.texts.contains(Trans.t(672)));
		// More than one box may be stacked, so each is closed in turn.
		while (host.dialog() != null)
			host.tapField("button1");

		// Three rounds, so the last heart rate sent is 130 + 2 = 132, the value expected on
		// screen.
		for (int i = 0; i < 3; i++) {
			strap.heartBeat(130 + i, 450);
			// 2 turns of a 2 m wheel in 1 s: 14.4 km/h; 3 crank turns in 2 s: 90 rpm
			bike.wheelTurns(2, 1000);
			bike.crankTurns(3, 2000);
			// A pause of more than 1 s between rounds gives the provider time to take each round's
			// readings.
			Thread.sleep(1100);
			host.run(1);
		}
		host.screen();
		assertTrue(host.texts.toString(), host.texts.containsAll(List.of("132", "14.4", "90")));

		host.tapMenuButton();

		host.tap("configurationDialog");
		host.tap("hrmConfigDialog");
		host.tap("antdev_815");
		host.tap("deleteANTDevice");
		host.tapField("button1");
		assertTrue(host.texts.toString(), host.texts.stream().anyMatch(t -> t.startsWith("1) HRM 4711")));
		assertFalse(host.texts.toString(), host.texts.stream().anyMatch(t -> t.startsWith("2) SpdCad 815")));
		// Deleting rewrites the stored count of ANT sensors from 2 to 1.
		assertEquals("1", RunGPSBase.getInstance().getUserProfile().GetExtendedParameter("ant2NumberOfSensors", null));
	}
}

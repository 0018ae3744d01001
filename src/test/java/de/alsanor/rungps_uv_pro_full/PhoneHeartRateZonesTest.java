package de.alsanor.rungps_uv_pro_full;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Heart rate zones from the main menu: resting and maximum rate are entered, the zones follow
 * the maximum and are stored in the user profile; zone limits entered directly replace them.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PhoneHeartRateZonesTest {
	PhoneHost host = new PhoneHost();

	@Test
	public void zonesFollowTheEnteredRates() throws Exception {
		host.start();
		host.finishWizard();
		host.tapMenuButton();
		host.tap("heartRateZonesDialog");

		host.tap("editMinHR");
		host.input("50");
		host.tap("editMaxHR");
		host.input("170");
		// 60, 70, 80, 90 and 100 % of the maximum
		assertTrue(host.texts.toString(), host.texts.containsAll(List.of("Resting heart rate: 50 bpm",
				"Max. heart rate: 170 bpm", "Endurance: 102 - 118 bpm", "Maximum: 153 - 170 bpm")));
		assertEquals("170", RunGPSBase.getInstance().getUserProfile().GetExtendedParameter("maximumHeartRate", null));

		host.tapField("downButton");
		host.tap("editHRZones");
		host.input("100;120;140;150;160;175");
		assertTrue(host.texts.toString(), host.texts.containsAll(List.of("Aerobic: 140 - 149 bpm",
				"Maximum: 160 - 175 bpm")));
		assertEquals("140", RunGPSBase.getInstance().getUserProfile().GetExtendedParameter("heartRateZoneHeartRate_2", null));
	}
}

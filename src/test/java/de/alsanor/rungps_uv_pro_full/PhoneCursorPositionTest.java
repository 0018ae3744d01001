package de.alsanor.rungps_uv_pro_full;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import de.alsanor.framework.rungps.guiuv.panels.UVPanel;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.InfoButtonRegistry;

/**
 * With coordinates set to degrees, minutes and seconds, the map's cursor dialog shows the
 * latitude with N or S and the longitude with E or W.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PhoneCursorPositionTest {

	@Test
	public void theLongitudeIsShownEastOrWest() throws Exception {
		PhoneRecording r = new PhoneRecording();
		r.host.fix(50.5, 8.25, 120, 0);
		r.host.tapMenuButton();
		r.host.tap("configurationDialog");
		r.host.tap("settingsDialog");
		r.host.tapField("lonLatFormatSelect");
		r.tapInList("Deg Min Sec");
		r.host.tapField("button1");
		r.host.tapField("button1");
		r.host.closeDialogs();

		r.showScreen("map");
		UVPanel map = InfoButtonRegistry.GetInstance().GetButtonInfoDataByType("map").GetDisplayPanel();
		r.host.tapField(map, "mapConfigButton");
		r.host.tapField(map, "cursorButton");
		assertEquals("CursorPositionDialog", r.host.dialog().getClass().getSimpleName());
		// the cursor is on the position, in the middle of the map
		assertTrue(r.host.texts.toString(), r.host.texts.stream().anyMatch(t -> t.matches("Latitude: 50°30'[0-9.]+''N")));
		assertTrue(r.host.texts.toString(), r.host.texts.stream().anyMatch(t -> t.matches("Longitude: 8°15'[0-9.]+''E")));
	}
}

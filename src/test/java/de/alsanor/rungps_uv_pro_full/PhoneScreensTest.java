/*
 * Adds a user screen through the screens dialog, selects it, and edits its first info slot with a
 * long press, choosing speed and then maximum speed. The test checks that the screen becomes
 * current, that translation 363 is shown, and that screens.csv holds the new slot. The screen id
 * from UserScreens links the GUI objects to the saved screen.
 */
package de.alsanor.rungps_uv_pro_full;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.IdentityHashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import de.alsanor.framework.rungps.coreuv.components.translation.Trans;
import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;
import de.alsanor.framework.rungps.guiuv.UVGui;
import de.alsanor.framework.rungps.guiuv.UVGuiObject;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.controller.RunGPSController;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.screens.UserScreenInfo;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.screens.UserScreens;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PhoneScreensTest {
	PhoneHost host = new PhoneHost();

	@Test
	public void aScreenAddedWithAChosenInfoButtonShowsIt() throws Exception {
		host.start();
		host.finishWizard();
		host.tapMenuButton();
		host.tap("screensDialog");
		host.tap(host.field("button1"));   // edit the screens
		host.tap(host.field("button1"));   // a new screen
		// The new-screen tap opens the screen info dialog, and its first button returns to the
		// list.
		assertEquals("ScreenInfoDialog", host.dialog().getClass().getSimpleName());
		host.tap(host.field("button1"));   // OK, back in the list

		List<UserScreenInfo> screens = UserScreens.getInstance().getScreens();
		// The added screen is the last in the list, and its id forms the names of its row and its
		// info buttons.
		String id = screens.get(screens.size() - 1).getID();
		UVGuiObject row = PhoneHost.find(host.dialog(), "userScreen_" + id, new IdentityHashMap<>());
		// Tapping the left part of the row at mid-height makes the new screen the current one.
		host.tapAt(row.getX() + row.getWidth() / 8, row.getY() + row.getHeight() / 2);
		assertEquals(id, RunGPSController.getInstance().getCurrentScreen().GetScreenID());

		// a long press on the first slot edits it: info display, category speed, max. speed
		host.longPress(PhoneHost.find(UVGui.GetInstance().mainPanel, "infoButtonUsc_" + id + "_0", new IdentityHashMap<>()));
		// The info display button opens the choice of category and value, which are tapped in turn
		// by name.
		host.tap(host.field("infoDisplayButton"));
		host.tap("speed");
		host.tap("maxSpeed");
		host.tap(host.field("button1"));

		assertTrue(host.texts.toString(), host.texts.contains(Trans.t(363)));
		String saved = new String(Files.readAllBytes(new File(RunGPSBase.getInstance().getConfigurationRootPath(), "screens.csv").toPath()));
		// The saved file must hold the screen's layout string with maxSpeed in its first slot.
		assertTrue(saved, saved.contains("|3h+2x3||maxSpeed$empty$"));
	}
}

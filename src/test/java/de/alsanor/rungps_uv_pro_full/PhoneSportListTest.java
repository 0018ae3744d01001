/*
 * Adds a sport through the sport selection dialog and checks the configured sports string. It then
 * removes the sport again through the list's remove entry.
 */
package de.alsanor.rungps_uv_pro_full;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PhoneSportListTest {

	@Test
	public void aSportIsAddedAndRemoved() throws Exception {
		PhoneRecording r = new PhoneRecording();
		r.host.tapBar("sportSelectButton");
		// button1 of the open sport dialog asks for a new name, which the next input supplies.
		r.host.tapField(r.host.dialog(), "button1");
		r.host.input("Parkour");
		// The sports string separates names with semicolons, so ";Parkour;" matches the whole name
		// and not just a part of another name.
		assertTrue(RunGPSBase.getInstance().getConfiguration().getSports().contains(";Parkour;"));
		// After the input, the selection dialog is shown again.
		assertEquals("SelectSportDialog", r.host.dialog().getClass().getSimpleName());

		// The remove entry is tapped first, then the sport to drop.
		r.tapInList("_remove_");
		r.tapInList("Parkour");
		// After removal the name must not occur anywhere in the string.
		assertFalse(RunGPSBase.getInstance().getConfiguration().getSports().contains("Parkour"));
	}
}

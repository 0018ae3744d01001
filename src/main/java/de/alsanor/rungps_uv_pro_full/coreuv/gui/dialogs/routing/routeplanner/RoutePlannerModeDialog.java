/*
 * Lists the routing vehicles as buttons built from three index-aligned arrays of ids, texts and
 * pictures, and preselects the one stored under "vehicle" in the user profile. A click sets that
 * id on the online router and in the profile, refreshes the parent planner's mode button and
 * returns to the parent. getPictureName is what RoutePlannerDialog uses to turn the stored id into
 * its toolbar picture.
 */
package de.alsanor.rungps_uv_pro_full.coreuv.gui.dialogs.routing.routeplanner;

import android.view.KeyEvent;

import de.alsanor.framework.rungps.coreuv.components.translation.Trans;
import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;
import de.alsanor.framework.rungps.guiuv.UVGui;
import de.alsanor.framework.rungps.guiuv.UVGuiObject;
import de.alsanor.framework.rungps.guiuv.dialogs.UVScrollablePaneDialog;
import de.alsanor.framework.rungps.guiuv.horiz_buttons.UVHorizImageTextButton;

public class RoutePlannerModeDialog extends UVScrollablePaneDialog {

	/**
	 * The three arrays are read by the same index in the constructor and in getPictureName, so
	 * they must keep the same length and order.
	 */
	static final String[] routingModes = { "beeline", "foot", "bicycle", "mountainBike", "racingBike", "motorcar",
			"carShortest" };

	static final String[] routingModesText = { Trans.t(945), Trans.t(621), Trans.t(622), Trans.t(787),
		Trans.t(788), Trans.t(623), Trans.t(786) };

	static final String[] picturesNames = { "beeline", "sp_walking", "sp_cycling", "sp_mountainbiking",
			"sp_race_biking", "sp_driving", "sp_motorcycling" };


	public RoutePlannerModeDialog() {
		super("rpModeSelect", Trans.t(951), "-", Trans.t(88), null);

		String selected = RunGPSBase.getInstance().getUserProfile().GetExtendedParameter("vehicle", "foot");

		// A stored vehicle that is not in the list leaves the first entry selected.
		int selectNr = 0;
		for (int i = 0; i < routingModes.length; i++) {
			String m = routingModes[i];
			String mt = routingModesText[i];
			String pn = picturesNames[i];
			AddButton(new UVHorizImageTextButton(m, pn, mt));
			if( m.equals(selected))
				selectNr = i;
		}

		SelectButton(selectNr);
	}
	
	public static String getPictureName( String vehicle )
	{
		for( int i=0; i<routingModes.length; i++ )
			if( routingModes[i].equals(vehicle))
				return picturesNames[i];
		// An unknown vehicle id yields an empty picture name.
		return "";
	}

	public void UVAction(UVGuiObject o) {
		// Each button's ID is its vehicle id from routingModes, so it can be stored directly. Any
		// other object only leads back to the parent.
		if (o instanceof UVHorizImageTextButton) {
			RunGPSBase.getInstance().getNavigator().GetOnlineRouter().SetVehicle(o.getID());
			RunGPSBase.getInstance().getUserProfile().SetExtendedParameter("vehicle", o.getID());
			((RoutePlannerDialog) parent).refreshModeButton();
		}

		UVGui.GetInstance().DisplayDialog(parent);
	}

	public boolean OnKeyUp(char ch, int code, boolean isAltPressed) {
		// The back key clicks button2 if it exists and button1 otherwise.
		if (code == KeyEvent.KEYCODE_BACK) {
			if (button2 != null)
				button2.Click();
			else
				button1.Click();
			return true;
		} else
			return super.OnKeyUp(ch, code, isAltPressed);
	}

}

/*
 * Shows the latitude of the GPS object's current position, formatted by FormatLat. GetSkin is
 * overridden so this button always uses the blue skin instead of the inherited one.
 */
package de.alsanor.rungps.wear_core.rungps.buttons.impl;

import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;
import de.alsanor.framework.rungps.coreuv.utils.FormatUtils;
import de.alsanor.framework.rungps.frameworks.gps.GPS;
import de.alsanor.rungps.wear_core.rungps.buttons.InfoButtonData;
import de.alsanor.rungps.wear_core.rungps.buttons.InfoButtonSkin;

public class IBLatitude extends InfoButtonData {

	public IBLatitude() {
		super("latitude", 392);
	}

	public String GetValue() {
		GPS gps = RunGPSBase.getInstance().getGPS();
		return FormatUtils.FormatLat(gps.GetCurrentPosition().latitude);
	}

	public int GetSkin() {
		return InfoButtonSkin.blue;
	}

}

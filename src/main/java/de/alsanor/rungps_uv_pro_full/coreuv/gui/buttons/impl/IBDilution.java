/*
 * Shows the GPS dilution value with two decimals on a blue skin.
 */
package de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.impl;

import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.InfoButtonData;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.InfoButtonSkin;

public class IBDilution extends InfoButtonData {
	public IBDilution() {
		super("dilution", 386);
	}

	@Override
	public String GetValue() {
		// String.format uses the default locale, so the separator may be a comma: 1.234 gives 1.23
		// or 1,23.
		return String.format("%.2f", RunGPSBase.getInstance().getGPS()
				.GetDilution());
	}

	@Override
	public int GetSkin() {
		return InfoButtonSkin.blue;
	}
}

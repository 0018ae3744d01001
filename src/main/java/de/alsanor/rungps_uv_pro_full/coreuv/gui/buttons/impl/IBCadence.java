/*
 * Shows the current cadence from CadenceProvider, cast to int so 87.9 shows as 87.
 */
package de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.impl;

import de.alsanor.framework.rungps.frameworks.cadence.CadenceProvider;

public class IBCadence extends CadenceInfoButtonData {
	public IBCadence() {
		super("cadence", 652);
	}

	@Override
	public String GetValue() {
		return String.valueOf((int)CadenceProvider.getCadence());
	}
}

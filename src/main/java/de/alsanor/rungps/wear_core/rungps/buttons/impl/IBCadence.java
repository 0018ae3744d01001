/*
 * Shows the live cadence from the static CadenceProvider, truncated to a whole number, e.g. 87.9
 * shows 87.
 */
package de.alsanor.rungps.wear_core.rungps.buttons.impl;

import de.alsanor.framework.rungps.frameworks.cadence.CadenceProvider;

public class IBCadence extends CadenceInfoButtonData
{
	public IBCadence() { super("cadence", 652); }

	public String GetValue()
	{
		return String.valueOf((int)CadenceProvider.getCadence());
	}
}

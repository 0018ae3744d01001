/*
 * Shows the training profile's pNN100 as a percent. The stored value is scaled by 100, e.g. 0.123
 * to 12.3, before format0_0 renders it.
 */
package de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.impl;

import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;

public class IBpNN100 extends HeartRateInfoButtonData
{
	public IBpNN100()
	{
		super("pNN100", 751);
	}
	
	@Override
	public String GetUnit()
	{
		return "%";
	}
	
	@Override
	public String GetValue()
	{
		return format0_0(RunGPSBase.getInstance().getTrainingProfile().pNN100 * 100d);
	}
}

/*
 * Displays the speed smoothing range of the current training entry in whole seconds.
 */
package de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.impl;

import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.InfoButtonData;

public class IBSmoothingBufferSize extends InfoButtonData
{
	public IBSmoothingBufferSize()
	{
		super("smoothingBufferSize", 395);
	}
	
	@Override
	public String GetValue()
	{
		// The cast drops the fraction, so a range of 4.9 shows as "4"; concatenating with "" turns
		// the int into its decimal text.
		return "" + (int) RunGPSBase.getInstance().getTrainingProfile().getCurrentTrainingEntry().speedSmoothingRange;
	}
	
	@Override
	public String GetUnit() { return "s"; }
}

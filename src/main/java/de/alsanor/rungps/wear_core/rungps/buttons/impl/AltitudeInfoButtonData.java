/*
 * Base for altitude buttons: passes id and title index up to InfoButtonData and takes its unit
 * from FormatUtils, leaving values to subclasses.
 */
package de.alsanor.rungps.wear_core.rungps.buttons.impl;

import de.alsanor.framework.rungps.coreuv.utils.FormatUtils;
import de.alsanor.rungps.wear_core.rungps.buttons.InfoButtonData;

public class AltitudeInfoButtonData extends InfoButtonData
{

	public AltitudeInfoButtonData(String id, int titleTextIndex)
	{
		super(id, titleTextIndex);
	}	

	public String GetUnit() { return FormatUtils.AltitudeUnit(); }
}

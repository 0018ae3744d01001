package de.alsanor.rungps.wear_core.rungps.buttons.impl;

import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;
import de.alsanor.framework.rungps.coreuv.utils.AltitudeFormat;
import de.alsanor.framework.rungps.coreuv.utils.FormatUtils;

import java.text.DecimalFormat;

/**
 * Shows the training's maximum ascent rate with one decimal, and the unit is the altitude unit
 * followed by "/min".
 */
public class IBMaxAscentRate extends AltitudeInfoButtonData {

 public IBMaxAscentRate() {
	super("maxAscentRate", 723);
}

static final DecimalFormat df = new DecimalFormat("0.0");

public String GetValue() {
	// The rate is multiplied by 3.280948 only when the altitude format is FEET, so 10 becomes
	// 32.80948 and is shown as "32.8".
	return df.format(RunGPSBase.getInstance().getTrainingProfile().maxAscentRate * 
	  ((FormatUtils.altitudeFormat == AltitudeFormat.FEET) ? 3.280948 : 1));
}

public String GetUnit()
{
 return FormatUtils.AltitudeUnit() + "/min";
}

}

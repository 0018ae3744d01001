/*
 * Estimates average power by asking Calories for the energy of one hour at the average total speed
 * and heart rate, ignoring altitude, then converting that to whole watts.
 */
package de.alsanor.rungps.wear_core.rungps.buttons.impl;

import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;
import de.alsanor.framework.rungps.coreuv.data.sports.Calories;
import de.alsanor.framework.rungps.coreuv.data.training.TrainingProfile;
import de.alsanor.framework.rungps.coreuv.data.user.UserProfile;
import de.alsanor.rungps.wear_core.rungps.buttons.InfoButtonData;
import de.alsanor.rungps.wear_core.rungps.buttons.InfoButtonSkin;

public class IBAveragePower extends InfoButtonData
{
	public IBAveragePower() { super("avgPower", 385); }
	
	public String GetValue() 
	{ 
		Calories calories = new Calories();
		TrainingProfile tp = RunGPSBase.getInstance().getTrainingProfile();
		UserProfile up = RunGPSBase.getInstance().getUserProfile();
		// Speed times 1000 is the distance covered in the fixed 3600 seconds below, e.g. an
		// average of 10 gives 10000.
		double distance = tp.avgSpeedTotal * 1000;
		int activeSec = 3600; // calculate for 1 hour (constant)
		double trainingAltSumPerKm = 0;
		double cal = calories.GetCalories(
				tp.sport,
    			distance,
    			activeSec,
    			trainingAltSumPerKm, // don't consider altitude meters
    			up.weight,
    			tp.avgHeartRate,
    			up.isFemale,
    			up.age);
		// Dividing by 1000, as the kcal/h button does, and multiplying by 1.163 watts per kcal/h
		// fold into 0.001163; the int cast truncates, e.g. 600000 gives 697.
		return String.valueOf((int)(cal * 0.001163)); 
	}	
	
	public String GetUnit() { return "W"; }
	
	public int GetSkin() { return InfoButtonSkin.yellow; }
}

/*
 * Estimates calories burned per hour by running Calories over one hour at the average total speed
 * and heart rate with no altitude contribution, then scaling to kcal per hour.
 */
package de.alsanor.rungps.wear_core.rungps.buttons.impl;

import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;
import de.alsanor.framework.rungps.coreuv.data.sports.Calories;
import de.alsanor.framework.rungps.coreuv.data.training.TrainingProfile;
import de.alsanor.framework.rungps.coreuv.data.user.UserProfile;
import de.alsanor.rungps.wear_core.rungps.buttons.InfoButtonData;
import de.alsanor.rungps.wear_core.rungps.buttons.InfoButtonSkin;

public class IBAvgCalConsumption extends InfoButtonData
{
	public IBAvgCalConsumption() { super("avgCalConsumption", 383); }
	
	public String GetValue() 
	{ 
		Calories calories = new Calories();
		TrainingProfile tp = RunGPSBase.getInstance().getTrainingProfile();
		UserProfile up = RunGPSBase.getInstance().getUserProfile();
		// Scaled by 1000 so that, over the fixed 3600 seconds, the distance matches one hour at
		// the average speed.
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
		// The cast binds before the division, so the integer division truncates, e.g. 654321.9
		// becomes 654321 and then 654.
		return String.valueOf((int)cal / 1000); 
	}	
	
	public String GetUnit() { return "kcal/h"; }
	
	public int GetSkin() { return InfoButtonSkin.yellow; }
}

/*
 * Estimates the energy burned by an activity in one of three ways. A nonzero value set through
 * SetCalories is returned as is. Otherwise a heart-rate formula split by sex is used when a
 * positive average pulse is given. Failing both, the estimate comes from distance, a per-sport
 * factor, weight and climb. The constructor fills the factor map from the sport;factor pairs, and
 * sports missing from it use the default factor.
 */
package de.alsanor.framework.rungps.coreuv.data.sports;

import de.alsanor.framework.rungps.coreuv.utils.FormatUtils;

import java.util.HashMap;

public class Calories {
	final double DEFAULT_FACTOR = 0.25;
	final String SPORTS =
			"running;0.38;" +
			"skating;0.33;" +
			"walking;0.25;" +
			"hiking;0.26;" +
			"driving;0.00;" +
			"canoeing;0.11;" +
			"cycling;0.11;" +
			"ebike;0.06;" +
			"swimming;1.35;" +
			"riding;0.11;" +
			"skiing;0.16;" +
			"nordic-walking;0.27;" +
			"climbing;0.80;" +
			"golfing;0.25;" +
			"ice-skating;0.31;" +
			"motorcycling;0.00;" +
			"mountainbiking;0.16;" +
			"promenading;0.20;" +
			"race-biking;0.12;" +
			"resting;0.00;" +
			"rollerblading;0.31;" +
			"sightseeing;0.21;" +
			"ski-touring;0.40;" +
			"snowboarding;0.16;" +
			"soaring;0.00;" +
			"spinning;0.11;" +
			"stand-up-paddling;0.40;" +
			"windsurfing;0.20;" +
			"cross-country-skiing;0.20;" +
			"sledding;0.17;" +
			"drone-flying;0.0;" +
			"mushing;0.11;" +
			"snowshoeing;0.30" +
			"";
	
	HashMap<String, Double> calorieConsumptionFactors = new HashMap<>();
	double caloriesOverride = 0.0;

	public Calories() {
		// Entries alternate name and factor, so the loop reads them two at a time and needs an
		// even count.
		String [] a = FormatUtils.split(SPORTS, ';');
		for(int x = 0; x < a.length; x += 2)
			calorieConsumptionFactors.put(a[x], FormatUtils.String2DoubleEN(a[x+1]));
	}

	public double GetCalories(String sport, double lengthInDegrees, int seconds, double altitude, double weightInKg,
			double averageBeatsPerMinute, boolean male, int yearOfBirth) {
		// if override is given, then return this
		if (caloriesOverride != 0.0) return caloriesOverride;

		if (averageBeatsPerMinute > 0.0) {
			double caloriesPerMinute =
					male
							? (-20.4022 + 0.4472 * (((double) averageBeatsPerMinute)) - 0.1263 * ((double) weightInKg)
									+ 0.074 * ((double) yearOfBirth)) / 4.184
							: (-55.0969 + 0.6309 * ((double) averageBeatsPerMinute) + 0.1988 * ((double) weightInKg)
									+ 0.2017 * ((double) yearOfBirth)) / 4.184;
			// Negative rates are clamped to zero, then scaled by 1000 and by minutes; for example,
			// a rate of 0.01 over 600 seconds gives 0.01*1000*10 = 100.
			return (caloriesPerMinute < 0 ? 0 : caloriesPerMinute) * 1000.0 * ((double) seconds) / 60.0;
		} else {
			// estimation from distance, sport factor, weight and climb
			if (lengthInDegrees == 0)
				return 0;
			// With no climb, 0.1 of length for running (0.38) at 70 kg gives 2.9*0.1*0.38*70 ≈
			// 7.71, and the altitude term adds three times altitude per unit length; the
			// zero-length return above keeps this division defined.
			return (2.9
					* lengthInDegrees
					* (calorieConsumptionFactors.containsKey(sport) ? calorieConsumptionFactors.get(sport) : DEFAULT_FACTOR) 
					* weightInKg) * (altitude / lengthInDegrees * 3.0 + 1.0);
		}
	}

	/**
	 * Passing 0.0 removes the override, because GetCalories treats zero as unset.
	 */
	public void SetCalories(double calories) {
		caloriesOverride = calories;
	}

}

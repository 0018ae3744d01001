/*
 * Returns cadence from the heart-rate provider when it is connected and has cadence, otherwise
 * from the compass-and-pedometer component.
 */
package de.alsanor.framework.rungps.frameworks.cadence;

import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;
import de.alsanor.framework.rungps.frameworks.heart_rate.HeartRateProvider;

public class CadenceProvider {

	public static double getCadence() {

		HeartRateProvider hrp = RunGPSBase.getInstance().GetHeartRateProvider();

		if (hrp.IsConnected() && hrp.HasCadence()) 
			return hrp.GetCurrentCadence();

		return RunGPSBase.getInstance().getCompassAndPedometer().getCadence();
	}
}

/*
 * Holds the latest temperature and an absolute humidity derived from it.
 */
package de.alsanor.framework.rungps.frameworks.temperature;

public class TemperatureProvider
{
	static TemperatureProvider instance = null;
	float currentTemperature; // in degree Celsius
	float absoluteHumidity; // in g/m3
	
	public static TemperatureProvider GetInstance()
	{
		if (instance == null) instance = new TemperatureProvider();
		return instance;
	}
	
	public void SetCurrentTemperature(float currentTemperature)
	{
		this.currentTemperature = currentTemperature;
	}
	
	public float GetCurrentTemperature() { return currentTemperature; }
	
	public float getAbsoluteHumidity() { return absoluteHumidity; }
	
	public void SetRelativeHumidity(float relativeHumidity)
	{
		// Uses the temperature stored at call time, so set the temperature first. At 0 °C the
		// exponential is 1 and the result is about relativeHumidity * 4.85.
		absoluteHumidity = (float) 
				(  relativeHumidity * 216.7 *
				   6.112 * Math.exp(currentTemperature * 17.62 / (currentTemperature + 243.12))
				   / (currentTemperature + 273.15) );
	}
}

/*
 * Holds the latest air pressure and barometric altitude in one lazily created shared instance.
 * Setters store a value and mark that data exists; getters return the stored numbers, which stay 0
 * until set.
 */
package de.alsanor.framework.rungps.frameworks.air_pressure;

public class AirPressureProvider {
    
    static AirPressureProvider instance;
    boolean hasValue = false;
    float currentAirPressure;
    int currentBarometricAltitude;
    
    public static AirPressureProvider GetInstance()
    {
        if(instance == null) instance = new AirPressureProvider();
        return instance;
    }
    
    public void SetCurrentAirPressure(float airPressure)
    {
        currentAirPressure = airPressure;
        // Either setter sets the flag, so hasValue() being true does not mean both values are set.
        hasValue = true;
    }
    
    public void SetCurrentBarometricAltitude(int altitude)
    {
        currentBarometricAltitude = altitude;
        hasValue = true;
    }
    
    public boolean hasValue()
    {
        return hasValue;
    }
    
    public float GetCurrentAirPressure()
    {
        return currentAirPressure;
    }
        
    public double GetCurrentBarometricAltitude()
    {
        // The int altitude is widened to double, so the result is always a whole number.
        return currentBarometricAltitude;
    }
}

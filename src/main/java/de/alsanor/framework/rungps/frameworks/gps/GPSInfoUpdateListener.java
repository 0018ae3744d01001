/*
 * Callback that receives a GPSInfo each time Update is invoked.
 */
package de.alsanor.framework.rungps.frameworks.gps;

public interface GPSInfoUpdateListener {
	public void Update(GPSInfo gpsInfo);
}

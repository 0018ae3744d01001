/*
 * Mutable holder for a view toward a geographic point.
 */
package de.alsanor.framework.rungps.frameworks.geo_data;

public class LookAt {
	public double heading;
	public double tilt;
	public double range;
	public double latitude;
	public double longitude;
	public double altitude;
}

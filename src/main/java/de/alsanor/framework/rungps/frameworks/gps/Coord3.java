package de.alsanor.framework.rungps.frameworks.gps;

/**
 * A position with double values
 */
public class Coord3 {
	/**
	 * No constructor sets these, so all three start at zero.
	 */
	public double x;
	public double y;
	public double z;
}

/*
 * Lists the two units that FormatUtils can show altitudes in.
 */
package de.alsanor.framework.rungps.coreuv.utils;

public enum AltitudeFormat {
	METERS, FEET;
}

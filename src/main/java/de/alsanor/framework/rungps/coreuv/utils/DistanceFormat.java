/*
 * Lists the two units that FormatUtils can show distances, speeds and paces in.
 */
package de.alsanor.framework.rungps.coreuv.utils;

public enum DistanceFormat {
	METERS, MILES;
}

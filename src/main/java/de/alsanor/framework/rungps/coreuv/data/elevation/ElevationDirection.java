/*
 * Altitude trend; undefined until a significant change sets up or down.
 */
package de.alsanor.framework.rungps.coreuv.data.elevation;

public enum ElevationDirection {

	undefined, up, down,

}

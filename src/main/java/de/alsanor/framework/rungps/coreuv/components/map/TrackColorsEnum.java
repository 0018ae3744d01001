/*
 * Seven track colours, whose declaration order matches TrackColors indexes 0 to 6.
 */
package de.alsanor.framework.rungps.coreuv.components.map;

public enum TrackColorsEnum 
{
	white,
	gray,
	black,
	red,
	blue,
	green,
	pink
}

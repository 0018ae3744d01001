/*
 * Data holder for one turning point: track indexes, an angle and a temporary off-route flag.
 */
package de.alsanor.framework.rungps.coreuv.components.navigator;

public class TurningPoint
{
	public int simplifiedTrackIndex;
	public int minSimplifiedTrackIndex;
	public int maxSimplifiedTrackIndex;
	public int angle;
	public boolean isTempOffRouteTurningPoint = false;
}

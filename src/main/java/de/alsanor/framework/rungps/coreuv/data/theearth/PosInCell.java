package de.alsanor.framework.rungps.coreuv.data.theearth;

/** represents a relative position in one cell in a geo coordinates system.
 * The position represents the offset to the position of the cell and is 
 * measured in micro degrees.
 */
public class PosInCell {
	/**
	 * At most ±32767 micro degrees, and Short.MIN_VALUE is reserved for the end of line marker.
	 */
	public short lat, lon;
}

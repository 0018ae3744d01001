/*
 * Mutable int coordinate pair; the no-argument constructor leaves both at zero.
 */
package de.alsanor.framework.rungps.frameworks.gps;

/**
 * Integer coordinates
 */
public class Coord2I {
	public int x;
	public int y;

	public Coord2I() {
	}

	public Coord2I(int x, int y) {
		this.x = x;
		this.y = y;
	}
}

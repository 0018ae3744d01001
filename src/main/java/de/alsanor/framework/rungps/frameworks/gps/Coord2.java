package de.alsanor.framework.rungps.frameworks.gps;

/**
 * A 2-D vector with double values. As a sky coordinate, x is metres east and y metres north of
 * the reference position; on screen, x grows to the right and y upwards from the bottom edge.
 */
public class Coord2 {
	public double x;
	public double y;

	/**
	 * Leaves x and y at zero until assigned.
	 */
	public Coord2() {
	}

	public Coord2(double x, double y) {
		this.x = x;
		this.y = y;
	}

	@Override
	public Coord2 clone() {
		return new Coord2(x, y);
	}

	public void translate(Coord2 vector) {
		x += vector.x;
		y += vector.y;
	}

	public void translate(double dx, double dy) {
		x += dx;
		y += dy;
	}

	public void scale(double factor) {
		x *= factor;
		y *= factor;
	}

	public void scaleInv(double factor) {
		x /= factor;
		y /= factor;
	}

	/**
	 * Turns the vector clockwise by the given degrees, as a compass heading turns, so (0,1)
	 * turned by 90 becomes (1,0). MapPainter rotates by minus the heading to put the direction
	 * of travel at the top.
	 */
	public void rotateDeg(double deg) {
		double rad = Math.toRadians(deg);
		double c = Math.cos(rad);
		double s = Math.sin(rad);
		double nx = x * c + y * s;
		double ny = -x * s + y * c;
		x = nx;
		y = ny;
	}
}

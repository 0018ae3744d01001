package de.alsanor.framework.rungps.frameworks.gps;

import de.alsanor.framework.rungps.frameworks.gps.impl.gps_tools.GPSMath;

/**
 * A position on the earth: WGS84 latitude and longitude in decimal degrees, altitude in m. 0/0
 * means no position.
 */
public class Position {
	public double latitude;
	public double longitude;
	public double altitude;

	/**
	 * Seconds from the start of the track this position belongs to (routes read it to compute
	 * the remaining time).
	 */
	public int elapsedTimeSec;

	/**
	 * Number of ways meeting at this track node, as the online router sends it. A plain road
	 * node has 2.
	 */
	public byte nrOfTransitions;

	/**
	 * Starts at 0/0, that is without a position.
	 */
	public Position() {
	}

	@Override
	public Position clone() {
		Position p = new Position();
		p.latitude = latitude;
		p.longitude = longitude;
		p.altitude = altitude;
		p.elapsedTimeSec = elapsedTimeSec;
		p.nrOfTransitions = nrOfTransitions;
		return p;
	}

	public boolean IsNull() {
		return latitude == 0 && longitude == 0;
	}

	/**
	 * Same place: latitude and longitude are compared, the altitude is not.
	 */
	public boolean Equals(Position other) {
		return latitude == other.latitude && longitude == other.longitude;
	}

	/**
	 * More than two ways meet here.
	 */
	public boolean isCrossroad() {
		return nrOfTransitions > 2;
	}

	/**
	 * Great-circle distance in m.
	 */
	public double distanceTo(Position other) {
		return GPSMath.CalculateDistance(latitude, longitude, other.latitude, other.longitude);
	}

	/**
	 * Moves the position by the given metres to the north and to the east (negative values move
	 * south and west).
	 */
	public void move(double northM, double eastM) {
		Position p = GPSMath.ProjectSky2Earth(new Coord2(eastM, northM), longitude, latitude, 6.371007E06);
		latitude = p.latitude;
		longitude = p.longitude;
	}
}

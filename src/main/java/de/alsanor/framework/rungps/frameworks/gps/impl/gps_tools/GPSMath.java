package de.alsanor.framework.rungps.frameworks.gps.impl.gps_tools;

import de.alsanor.framework.rungps.frameworks.gps.Coord2;
import de.alsanor.framework.rungps.frameworks.gps.GPSInfo;
import de.alsanor.framework.rungps.frameworks.gps.Position;

/**
 * Geometry on the earth and in the plane. Angles are compass angles in degrees: 0 is north (+y),
 * 90 is east (+x), and they grow clockwise. Sky coordinates are metres east (x) and north (y) of
 * a reference position.
 */
public class GPSMath
{
	/**
	 * Earth radius in m used for great-circle distances.
	 */
	private static final double EARTH_RADIUS_M = 6.371007E06;

	public static double Deg2Rad(double deg)
	{
		return deg * Math.PI / 180.0;
	}

	public static double Rad2Deg(double rad)
	{
		return rad * 180.0 / Math.PI;
	}

	/**
	 * Great-circle distance in m (haversine formula).
	 */
	public static double CalculateDistance(double lat1, double lon1, double lat2, double lon2)
	{
		double dLat = Deg2Rad(lat2 - lat1);
		double dLon = Deg2Rad(lon2 - lon1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Deg2Rad(lat1)) * Math.cos(Deg2Rad(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
		// Rounding can push a a little above 1 for antipodal points.
		if (a > 1) a = 1;
		return 2 * EARTH_RADIUS_M * Math.asin(Math.sqrt(a));
	}

	public static double CalculateDistance(GPSInfo p1, GPSInfo p2)
	{
		return CalculateDistance(p1.latitude, p1.longitude, p2.latitude, p2.longitude);
	}

	/**
	 * Projects a position onto the plane touching the earth at the reference position: x is the
	 * distance east along the reference latitude, y the distance north, both in m. Longitude comes
	 * before latitude. Good for the few kilometres a map or route covers around the reference.
	 */
	public static Coord2 ProjectEarth2Sky(double lon, double lat, double refLon, double refLat, double radius)
	{
		double x = Deg2Rad(lon - refLon) * radius * Math.cos(Deg2Rad(refLat));
		double y = Deg2Rad(lat - refLat) * radius;
		return new Coord2(x, y);
	}

	/**
	 * The inverse of ProjectEarth2Sky with the same reference and radius. The altitude stays 0.
	 */
	public static Position ProjectSky2Earth(Coord2 sky, double refLon, double refLat, double radius)
	{
		Position p = new Position();
		p.latitude = refLat + Rad2Deg(sky.y / radius);
		p.longitude = refLon + Rad2Deg(sky.x / (radius * Math.cos(Deg2Rad(refLat))));
		return p;
	}

	/**
	 * Direction of the vector as a compass angle, 0 <= phi < 360: (0,1) gives 0, (1,0) gives 90.
	 */
	public static double GetPhi(Coord2 vector)
	{
		double phi = Rad2Deg(Math.atan2(vector.x, vector.y));
		if (phi < 0) phi += 360;
		return phi;
	}

	/**
	 * Vector of the given length in the direction of the compass angle; the inverse of GetPhi.
	 */
	public static Coord2 GetVector(double angleDeg, double length)
	{
		double rad = Deg2Rad(angleDeg);
		return new Coord2(length * Math.sin(rad), length * Math.cos(rad));
	}

	/**
	 * The point at the given length and compass angle from origin.
	 */
	public static Coord2 GetVector(double angleDeg, double length, Coord2 origin)
	{
		Coord2 v = GetVector(angleDeg, length);
		v.translate(origin);
		return v;
	}

	/**
	 * Compass heading from one position to another, 0 <= heading < 360. Double.NEGATIVE_INFINITY
	 * when it can't be computed: a position is missing or 0/0, or both are the same place.
	 */
	public static double ComputeHeadingAngle(Position from, Position to)
	{
		if (from == null || to == null || from.IsNull() || to.IsNull()) return Double.NEGATIVE_INFINITY;
		if (from.latitude == to.latitude && from.longitude == to.longitude) return Double.NEGATIVE_INFINITY;
		return GetPhi(ProjectEarth2Sky(to.longitude, to.latitude, from.longitude, from.latitude, EARTH_RADIUS_M));
	}

	/**
	 * Change of direction at "at" on the way prev -> at -> next, in degrees from -180 to 180: 0
	 * is straight on, positive a turn to the right, negative a turn to the left, +-180 a
	 * reversal. 0 when a leg has no direction.
	 */
	public static int ComputeOpeningAngle(Position prev, Position at, Position next)
	{
		double in = ComputeHeadingAngle(prev, at);
		double out = ComputeHeadingAngle(at, next);
		if (in == Double.NEGATIVE_INFINITY || out == Double.NEGATIVE_INFINITY) return 0;
		double angle = out - in;
		if (angle > 180) angle -= 360;
		if (angle < -180) angle += 360;
		return (int) Math.round(angle);
	}

	public static double CalculateDistance2D(double x1, double y1, double x2, double y2)
	{
		double dx = x2 - x1;
		double dy = y2 - y1;
		return Math.sqrt(dx * dx + dy * dy);
	}

	/**
	 * Foot of the perpendicular from (px,py) onto the line through (x1,y1) and (x2,y2). If the two
	 * line points are the same, that point.
	 */
	public static Coord2 CalculateIntersectionPointWithLine2D(double x1, double y1, double x2, double y2,
			double px, double py)
	{
		double dx = x2 - x1;
		double dy = y2 - y1;
		double len2 = dx * dx + dy * dy;
		if (len2 == 0) return new Coord2(x1, y1);
		double t = ((px - x1) * dx + (py - y1) * dy) / len2;
		return new Coord2(x1 + t * dx, y1 + t * dy);
	}

	/**
	 * Distance in m from point p to the segment (x1,y1)-(x2,y2), all in sky coordinates. When the
	 * foot of the perpendicular lies on the segment, that is the plane distance to it. Otherwise
	 * the nearer end point is nearest, and the great-circle distance from pos to the matching
	 * position (pos1 for the first end, pos2 for the second) is taken instead.
	 */
	public static double CalculateDistanceToLine2DWithHaversineAlternative(double x1, double y1, double x2,
			double y2, double px, double py, Position pos, Position pos1, Position pos2)
	{
		double dx = x2 - x1;
		double dy = y2 - y1;
		double len2 = dx * dx + dy * dy;
		double t = len2 == 0 ? 0 : ((px - x1) * dx + (py - y1) * dy) / len2;
		if (len2 == 0 || t <= 0)
			return CalculateDistance(pos.latitude, pos.longitude, pos1.latitude, pos1.longitude);
		if (t >= 1)
			return CalculateDistance(pos.latitude, pos.longitude, pos2.latitude, pos2.longitude);
		return CalculateDistance2D(x1 + t * dx, y1 + t * dy, px, py);
	}
}

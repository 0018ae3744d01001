/*
 * Base for objects drawn on a map: holds a geographic position, a heading, and a cached 2D
 * projection of that position relative to a reference position.
 */
package de.alsanor.framework.rungps.coreuv.data.training;

import de.alsanor.framework.rungps.coreuv.data.theearth.TheEarth;
import de.alsanor.framework.rungps.frameworks.gps.Coord2;
import de.alsanor.framework.rungps.frameworks.gps.Position;
import de.alsanor.framework.rungps.frameworks.gps.impl.gps_tools.GPSMath;

public class MapIndexDrawableObject
{
	public double heading = 0.0; // Compass heading

	Coord2 coord2d = new Coord2();
	Position position = new Position();
	Position posRefUsed = new Position();

	public Coord2 GetCoord2(Position referencePosition)
	{
		// Reprojects only when the reference latitude or longitude differs from the one behind the
		// cached value; otherwise the cached Coord2 is returned.
		if (referencePosition.latitude != posRefUsed.latitude
				|| referencePosition.longitude != posRefUsed.longitude)
		{
			coord2d = GPSMath.ProjectEarth2Sky(position.longitude,
					position.latitude, referencePosition.longitude,
					referencePosition.latitude, TheEarth.EARTH_RADIUS);
			posRefUsed = referencePosition;
		}
		return coord2d;
	}

	public Position GetPosition()
	{
		return position;
	}

	/**
	 * Lets a caller hand over an already projected coordinate with its reference, so GetCoord2
	 * calls with that reference skip projecting.
	 */
	public void SetPosition(Position newPosition, Coord2 newCoord2d,
			Position newPosRefUsed)
	{
		position = newPosition;
		coord2d = newCoord2d;
		posRefUsed = newPosRefUsed;
	}
}

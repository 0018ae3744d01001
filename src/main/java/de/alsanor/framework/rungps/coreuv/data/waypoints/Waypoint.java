/*
 * A single map point with a type, kind code, name, description, optional URL and creation time; it
 * caches its 2D sky projection for the last reference position and converts itself to a Placemark,
 * which ExportToGPX writes as a one-entry GPX file.
 */
package de.alsanor.framework.rungps.coreuv.data.waypoints;

import de.alsanor.framework.rungps.frameworks.geo_data.GPX;
import de.alsanor.framework.rungps.frameworks.geo_data.Placemark;
import de.alsanor.framework.rungps.frameworks.gps.Coord2;
import de.alsanor.framework.rungps.frameworks.gps.Position;
import de.alsanor.framework.rungps.frameworks.gps.impl.gps_tools.GPSMath;

import java.util.Date;

public class Waypoint {

	public Position position = new Position();
	public WaypointType type = WaypointType.global;
	public String kind = "GEN";
	public String name = "";
	public String description = "";
	public String url;
	public long creationTimestamp = new Date().getTime();
	Position posRef;

	/**
	 * Earth radius in meters, handed to the projection.
	 */
	final double EARTH_RADIUS = 6.371007E06;

	Coord2 coord2;

	public void ResetPosRef() {
		posRef = new Position();
	}

	public String[] toStringArray() {
		String[] retval = new String[2];
		retval[0] = "" + type;
		retval[1] = name;
		return retval;
	}

	public Coord2 Project2D(Position posRef) {
		// Recomputes only when nothing is cached or the reference coordinates differ; the coord2
		// == null test comes first, so the still-null posRef is never read on the first call.
		if ((coord2 == null) || (posRef.latitude != this.posRef.latitude)
				|| (posRef.longitude != this.posRef.longitude)) {

			coord2 = GPSMath.ProjectEarth2Sky(position.longitude,
					position.latitude, posRef.longitude, posRef.latitude,
					EARTH_RADIUS);

			this.posRef = posRef;
		}

		return coord2;
	}

	public Placemark ToPlacemark() {
		Placemark p = new Placemark();
		p.name = this.name;
		p.lookAt.latitude = this.position.latitude;
		p.lookAt.longitude = this.position.longitude;
		p.lookAt.altitude = this.position.altitude;
		p.lookAt.range = 4000;
		return p;
	}

	public String ExportToGPX(String filename) {
		Placemark p = this.ToPlacemark();
		GPX gpx = new GPX();
		gpx.getPlacemarks().add(p);
		return gpx.Save(filename);
	}

}

/*
 * Describes one map tile by its column, row and zoom in the tile grid. It converts a latitude and
 * longitude into tile indexes, and converts indexes back into the latitude and longitude of the
 * tile's corners with a Mercator projection. It builds the tile's relative image path and lazily
 * creates a MapImage that shares the tile's corner objects.
 */
package de.alsanor.framework.rungps.coreuv.data.map_images;

import de.alsanor.framework.rungps.frameworks.gps.Position;
import de.alsanor.framework.rungps.frameworks.gps.impl.gps_tools.GPSMath;

import java.io.File;

public class OSMTile {
	/**
	 * Projected value at the top edge of the grid; with ProjectMercToLat(LimitY) row 0 starts at
	 * latitude 85.0511 again.
	 */
	static double LimitY = ProjectF(85.0511);

	public int X, Y;
	public int zoom;
	boolean hasHillShadeLayer = false;

	/**
	 * tileUsageCycle ist dafür gedacht, mit jedem mapPanel.Paint() eine Zahl
	 * zuzuordnen, so dass klar ist, welche Kacheln wieder rausfliegen können,
	 * wenn die Speicherpole erreicht sind
	 */
	public int tileUsageCycle;

	// Ermöglicht Einschränkung des Bildausschnitts und gleichzeitig volle
	// Größe...
	public Position upperLeftCorner = new Position(), lowerRightCorner = new Position();

	/**
	 * Relative directory holding this tile type's images, the first part of every GetPath result.
	 */
	String downloadDir;

	MapImage mapImage = null;

	public OSMTile(String tileType, boolean hasHillShadeLayer) {
		this.hasHillShadeLayer = hasHillShadeLayer;
		// Atlas directories keep their name as is, while other tile types live in a dot-prefixed
		// directory; MapSourceRegistry.load moves old directories to that dotted name.
		if (tileType.endsWith(".ratlas"))
			downloadDir = tileType;
		else
			downloadDir = "." + tileType;
	}

	public void CalcXY(double latitudeDeg, double longitudeDeg, int zoom) {
		// For zoom 1 and above this equals 2^zoom tiles per axis, e.g. zoom 3 gives 2 << 2 = 8.
		double n = 2 << (zoom - 1);
		double lonDeg = longitudeDeg;
		double latRad = latitudeDeg * Math.PI / 180;
		// Example at zoom 1: longitude 0 gives xTile (180 / 360) * 2 = 1, and latitude 0 gives
		// yTile (1 - 0) / 2 * 2 = 1, so the tile is X = 1, Y = 1.
		double xTile = (lonDeg + 180.0) / 360.0 * n;
		double yTile = (1 - Math.log(Math.tan(latRad) + 1 / Math.cos(latRad))
				/ Math.PI)
				/ 2 * n;

		X = (int) Math.floor(xTile);
		Y = (int) Math.floor(yTile);
		this.zoom = zoom;
	}

	public String GetPath() {
		return downloadDir + File.separatorChar + zoom + File.separatorChar
				+ X + File.separatorChar + Y + ".png";
	}

	public MapImage GetMapImage() {
		if (mapImage != null)
			return mapImage;

		// Created once and cached; the corner Position objects are shared, not copied, so later
		// corner updates reach the image through the same objects.
		mapImage = new MapImage(GetPath(), hasHillShadeLayer);

		// Bildausschnitt wird individuell geändert, braucht also neue Größen
		// infos:
		mapImage.upperLeftCorner = upperLeftCorner;
		mapImage.lowerRightCorner = lowerRightCorner;
		mapImage.setDiameterOfImage(362);

		return mapImage;
	}

	/**
	 * F(lat)
	 */
	static double ProjectF(double dLatitude) {
		double dLatitudeRad = GPSMath.Deg2Rad(dLatitude);
		return Math.log(Math.tan(dLatitudeRad) + 1 / Math.cos(dLatitudeRad));
	}

	static double sinh(double arg) {
		return (Math.pow(Math.E, arg) - Math.pow(Math.E, -arg)) / 2.0;
	}

	/**
	 * F^-1(lat)
	 */
	static double ProjectMercToLat(double dPixelY) {
		// Inverse of ProjectF, since atan(sinh(y)) turns a projected value back into a latitude in
		// degrees.
		return Math.atan(sinh(dPixelY)) * 180 / Math.PI;
	}

	public void CalcLatLonFromTileXY() {
		// Example at zoom 1 with X = 0, Y = 0: ds = 0.5, the upper left becomes latitude 85.0511
		// and longitude -180, and the lower right becomes latitude 0 and longitude 0.
		double ds = 1.0 / ((double) (1 << zoom));

		double xLat = Y * ds;
		double yLon = X * ds;
		yLon = -180 + yLon * 360;
		xLat = ProjectMercToLat(LimitY - LimitY * 2 * xLat);
		double xLatNeu = xLat;
		double yLonNeu = yLon;

		xLat = ProjectMercToLat(LimitY - LimitY * 2
				* (Y * ds + ds));
		yLon = -180 + (X + 1) * 360 * ds;

		upperLeftCorner.latitude = xLatNeu;
		upperLeftCorner.longitude = yLonNeu;
		lowerRightCorner.latitude = xLat;
		lowerRightCorner.longitude = yLon;
		
		if(mapImage != null)
		{
			mapImage.upperLeftCorner = upperLeftCorner;
			mapImage.lowerRightCorner = lowerRightCorner;
			mapImage.setDiameterOfImage(362);
		}
	}
}

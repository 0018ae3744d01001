/*
 * Converts between GPX files and in-memory waypoints and a track. Load parses the file into an XML
 * tree, walks its top-level elements, and fills the placemarks, track positions and corner
 * positions; Extend widens the corners as points arrive. Save does the reverse, building a gpx
 * tree from the placemarks, track positions and the optional per-point lists set through the
 * setters, then writing it with XmlUtils. Add and Coordinate are shared with KML for building
 * elements and formatting degrees.
 */
package de.alsanor.framework.rungps.frameworks.geo_data;

import java.io.FileReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Vector;

import de.alsanor.framework.rungps.coreuv.utils.XmlUtils;
import de.alsanor.framework.rungps.frameworks.application.ThisApplication;
import de.alsanor.framework.rungps.frameworks.gps.Position;
import de.alsanor.framework.rungps.frameworks.nanoxml.XMLElement;

/**
 * GPX 1.1 files: waypoints (as placemarks) and one track.
 * Heart rate, cadence and speed of track points go into the Garmin
 * TrackPointExtension (v2).
 */
public class GPX {

	static final String NS = "http://www.topografix.com/GPX/1/1";
	/**
	 * Track point extensions are written under the gpxtpx prefix, which the root declares with
	 * this namespace.
	 */
	static final String TPX_NS = "http://www.garmin.com/xmlschemas/TrackPointExtension/v2";

	private String name;
	private String description;
	private Vector<Placemark> placemarks = new Vector<Placemark>();
	private Vector<Position> trackPositions = new Vector<Position>();
	/**
	 * Each per-point list, when set, needs one entry per track position, because Save reads it at
	 * the same index i as trackPositions.
	 */
	private Vector<Long> trackPositionTimes;	// Java ms
	private Vector<Double> trackPositionSpeeds;	// m/s
	private List<Integer> segmentIndexes = new ArrayList<Integer>();	// track position indexes that start a new segment
	private List<Integer> heartRates;	// bpm
	private List<Integer> cadences;		// tenths of rpm
	/**
	 * Set by Load only; Save does not write bounds.
	 */
	private Position upperLeftCorner, lowerRightCorner;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public Vector<Placemark> getPlacemarks() {
		return placemarks;
	}

	public void setPlacemarks(Vector<Placemark> placemarks) {
		this.placemarks = placemarks;
	}

	public Vector<Position> getTrackPositions() {
		return trackPositions;
	}

	public void setTrackPositions(Vector<Position> trackPositions) {
		this.trackPositions = trackPositions;
	}

	public void setTrackPositionTimes(Vector<Long> trackPositionTimes) {
		this.trackPositionTimes = trackPositionTimes;
	}

	public void setTrackPositionSpeeds(Vector<Double> trackPositionSpeeds) {
		this.trackPositionSpeeds = trackPositionSpeeds;
	}

	public void setSegmentIndexes(List<Integer> segmentIndexes) {
		this.segmentIndexes = segmentIndexes;
	}

	public void setHeartRates(List<Integer> heartRates) {
		this.heartRates = heartRates;
	}

	public void setCadences(List<Integer> cadences) {
		this.cadences = cadences;
	}

	/**
	 * North-west corner of the loaded file: its bounds, or else the most northern
	 * latitude and most western longitude of all its points.
	 */
	public Position getUpperLeftCorner() {
		return upperLeftCorner;
	}

	/**
	 * South-east corner, found like the upper left one.
	 */
	public Position getLowerRightCorner() {
		return lowerRightCorner;
	}

	/**
	 * Reads name, description, waypoints and track points (route points when the file
	 * has no track). False when the file can't be read or gives no bounds and no point.
	 */
	public boolean Load(String path) {
		XMLElement root = new XMLElement();
		try {
			FileReader reader = new FileReader(path);
			try {
				root.parseFromReader(reader);
			} finally {
				reader.close();
			}
		} catch (Exception e) {
			// A read or parse failure returns before any field is reset, so the data of an earlier
			// Load stays in place.
			return false;
		}
		// Everything is cleared so that nothing from an earlier file mixes into this one.
		name = null;
		description = null;
		placemarks = new Vector<Placemark>();
		trackPositions = new Vector<Position>();
		Vector<Position> routePositions = new Vector<Position>();
		upperLeftCorner = null;
		lowerRightCorner = null;
		boundsFromPoints = false;
		trackPositionTimes = null;
		trackPositionSpeeds = null;
		segmentIndexes = new ArrayList<Integer>();
		heartRates = null;
		cadences = null;

		for (XMLElement e : root.getChildren()) {
			String tag = e.getName();
			if (tag.equals("metadata")) {
				ReadNameAndDescription(e);
				// Bounds from metadata set both corners, and because boundsFromPoints stays false,
				// points read afterwards do not widen them.
				XMLElement bounds = e.getChild("bounds");
				if (bounds != null) {
					upperLeftCorner = new Position();
					upperLeftCorner.latitude = Double.parseDouble(bounds.getStringAttribute("maxlat"));
					upperLeftCorner.longitude = Double.parseDouble(bounds.getStringAttribute("minlon"));
					lowerRightCorner = new Position();
					lowerRightCorner.latitude = Double.parseDouble(bounds.getStringAttribute("minlat"));
					lowerRightCorner.longitude = Double.parseDouble(bounds.getStringAttribute("maxlon"));
				}
			} else if (tag.equals("name") || tag.equals("desc")) {	// GPX 1.0
				// GPX 1.0 keeps name and desc directly under the root, so the root itself is
				// searched; since name and description are only set while still null, later
				// matches change nothing.
				ReadNameAndDescription(root);
			} else if (tag.equals("wpt")) {
				Position p = ReadPoint(e);
				Placemark pm = new Placemark();
				XMLElement n = e.getChild("name");
				if (n != null) pm.name = n.getContent();
				pm.lookAt.latitude = p.latitude;
				pm.lookAt.longitude = p.longitude;
				pm.lookAt.altitude = p.altitude;
				placemarks.add(pm);
				// Waypoints widen the corners as well, not only track and route points.
				Extend(p);
			} else if (tag.equals("trk") || tag.equals("rte")) {
				ReadNameAndDescription(e);
				for (XMLElement c : e.getChildren()) {
					if (c.getName().equals("trkseg")) {
						for (XMLElement pt : c.getChildren())
							if (pt.getName().equals("trkpt"))
								trackPositions.add(Extend(ReadPoint(pt)));
					} else if (c.getName().equals("rtept")) {
						// Route points are collected apart from track points and are used only
						// when the file has no trkpt at all.
						routePositions.add(Extend(ReadPoint(c)));
					}
				}
			}
		}
		if (trackPositions.isEmpty())
			trackPositions = routePositions;
		// Corners exist as soon as there is a bounds element or any point, so false means neither
		// was found.
		return upperLeftCorner != null;
	}

	// name and description are taken from the first element that has them
	private void ReadNameAndDescription(XMLElement e) {
		XMLElement n = e.getChild("name");
		if (name == null && n != null) name = n.getContent();
		XMLElement d = e.getChild("desc");
		if (description == null && d != null) description = d.getContent();
	}

	private static Position ReadPoint(XMLElement e) {
		Position p = new Position();
		// A coordinate that is not a number throws NumberFormatException out of Load, because only
		// parsing is inside the try.
		p.latitude = Double.parseDouble(e.getStringAttribute("lat"));
		p.longitude = Double.parseDouble(e.getStringAttribute("lon"));
		XMLElement ele = e.getChild("ele");
		if (ele != null) p.altitude = Double.parseDouble(ele.getContent());
		return p;
	}

	// widens the corners by p (bounds from metadata come first)
	private Position Extend(Position p) {
		// The first point sets both corners to itself; for example, points at 50/8 and then 51/7
		// give an upper left of 51/7 and a lower right of 50/8.
		if (upperLeftCorner == null) {
			upperLeftCorner = new Position();
			upperLeftCorner.latitude = p.latitude;
			upperLeftCorner.longitude = p.longitude;
			lowerRightCorner = new Position();
			lowerRightCorner.latitude = p.latitude;
			lowerRightCorner.longitude = p.longitude;
			boundsFromPoints = true;
		} else if (boundsFromPoints) {
			upperLeftCorner.latitude = Math.max(upperLeftCorner.latitude, p.latitude);
			upperLeftCorner.longitude = Math.min(upperLeftCorner.longitude, p.longitude);
			lowerRightCorner.latitude = Math.min(lowerRightCorner.latitude, p.latitude);
			lowerRightCorner.longitude = Math.max(lowerRightCorner.longitude, p.longitude);
		}
		return p;
	}

	private boolean boundsFromPoints;

	/**
	 * Writes the placemarks as waypoints and the track positions as one track.
	 * Returns the path, or null when the file could not be written.
	 */
	public String Save(String path) {
		// Times are formatted in UTC with a literal Z, so a local time zone never shifts them.
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
		df.setTimeZone(TimeZone.getTimeZone("UTC"));

		XMLElement gpx = new XMLElement();
		gpx.setName("gpx");
		gpx.setAttribute("version", "1.1");
		gpx.setAttribute("creator", ThisApplication.appName);
		gpx.setAttribute("xmlns", NS);
		gpx.setAttribute("xmlns:gpxtpx", TPX_NS);

		if (name != null) {
			XMLElement metadata = Add(gpx, "metadata", null);
			Add(metadata, "name", name);
		}

		for (Placemark pm : placemarks) {
			XMLElement wpt = Add(gpx, "wpt", null);
			wpt.setAttribute("lat", Coordinate(pm.lookAt.latitude));
			wpt.setAttribute("lon", Coordinate(pm.lookAt.longitude));
			// An altitude of exactly 0 is taken as missing for waypoints, whereas track points
			// always get an ele.
			if (pm.lookAt.altitude != 0)
				Add(wpt, "ele", Double.toString(pm.lookAt.altitude));
			if (pm.name != null)
				Add(wpt, "name", pm.name);
		}

		if (trackPositions.size() > 0) {
			XMLElement trk = Add(gpx, "trk", null);
			if (name != null)
				Add(trk, "name", name);
			XMLElement trkseg = Add(trk, "trkseg", null);
			for (int i = 0; i < trackPositions.size(); i++) {
				// A new trkseg is only opened when the current one already holds points, so a
				// segment index of 0 does not leave an empty first segment.
				if (segmentIndexes.contains(i) && trkseg.getChildren().size() > 0)
					trkseg = Add(trk, "trkseg", null);
				Position p = trackPositions.get(i);
				XMLElement trkpt = Add(trkseg, "trkpt", null);
				trkpt.setAttribute("lat", Coordinate(p.latitude));
				trkpt.setAttribute("lon", Coordinate(p.longitude));
				// Locale.US keeps the decimal point as '.' whatever the default locale is.
				Add(trkpt, "ele", String.format(Locale.US, "%.1f", p.altitude));
				if (trackPositionTimes != null)
					Add(trkpt, "time", df.format(new Date(trackPositionTimes.get(i))));

				XMLElement tpx = new XMLElement();
				tpx.setName("gpxtpx:TrackPointExtension");
				if (heartRates != null && heartRates.get(i) > 0)
					Add(tpx, "gpxtpx:hr", Integer.toString(heartRates.get(i)));
				// Cadences are stored in tenths of rpm; for example, 855 becomes round(85.5) = 86
				// rpm in the file.
				if (cadences != null && cadences.get(i) > 0)
					Add(tpx, "gpxtpx:cad", Integer.toString(Math.round(cadences.get(i) / 10f)));
				if (trackPositionSpeeds != null)
					Add(tpx, "gpxtpx:speed", String.format(Locale.US, "%.2f", trackPositionSpeeds.get(i)));
				// The extensions element is added only when at least one value was written, so
				// points without data stay plain.
				if (tpx.getChildren().size() > 0)
					Add(trkpt, "extensions", null).addChild(tpx);
			}
		}

		// Any exception while writing is turned into a null return.
		try {
			XmlUtils.save(gpx, path);
		} catch (Exception e) {
			return null;
		}
		return path;
	}

	/**
	 * Returns the new child so that callers can nest further elements inside it; a null content
	 * leaves the element empty.
	 */
	static XMLElement Add(XMLElement parent, String name, String content) {
		XMLElement e = new XMLElement();
		e.setName(name);
		e.setContent(content);
		parent.addChild(e);
		return e;
	}

	static String Coordinate(double deg) {
		// Seven decimals of a degree are about a centimetre, with '.' as the decimal sign.
		return String.format(Locale.US, "%.7f", deg);
	}
}

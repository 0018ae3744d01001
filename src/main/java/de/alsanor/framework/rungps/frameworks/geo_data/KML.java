package de.alsanor.framework.rungps.frameworks.geo_data;

import java.util.Locale;
import java.util.Vector;

import de.alsanor.framework.rungps.frameworks.gps.Position;
import de.alsanor.framework.rungps.frameworks.nanoxml.XMLElement;

/**
 * KML 2.2 tracks: a LineString in a Placemark. Owner, url, sport, city and country
 * of a route are read from ExtendedData (<Data name="owner"><value>...</value></Data>).
 */
public class KML {

	static final String NS = "http://www.opengis.net/kml/2.2";

	private String name;
	private String description;
	private String owner;
	private String url;
	private String sport;
	private String cityName;
	private String countryName;
	private Vector<Position> trackPositions = new Vector<Position>();

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public String getOwner() {
		return owner;
	}

	public String getUrl() {
		return url;
	}

	public String getSport() {
		return sport;
	}

	public String getCityName() {
		return cityName;
	}

	public String getCountryName() {
		return countryName;
	}

	public Vector<Position> getTrackPositions() {
		return trackPositions;
	}

	public void setTrackPositions(Vector<Position> trackPositions) {
		this.trackPositions = trackPositions;
	}

	/**
	 * Reads the data of a parsed KML document; the coordinates of all its LineStrings
	 * are joined into the track only when loadTrack is set.
	 */
	public void LoadTrack(XMLElement root, boolean loadTrack) {
		trackPositions = new Vector<Position>();
		Read(root, loadTrack);
	}

	// depth first: name and description come from the first Document, Folder or
	// Placemark that has them
	private void Read(XMLElement e, boolean loadTrack) {
		String tag = e.getName();
		if (tag.equals("Document") || tag.equals("Folder") || tag.equals("Placemark")) {
			XMLElement n = e.getChild("name");
			if (name == null && n != null) name = n.getContent();
			XMLElement d = e.getChild("description");
			if (description == null && d != null) description = d.getContent();
		} else if (tag.equals("Data")) {
			XMLElement v = e.getChild("value");
			String key = e.getStringAttribute("name");
			if (v != null && key != null) {
				if (key.equals("owner")) owner = v.getContent();
				else if (key.equals("url")) url = v.getContent();
				else if (key.equals("sport")) sport = v.getContent();
				else if (key.equals("cityName")) cityName = v.getContent();
				else if (key.equals("countryName")) countryName = v.getContent();
			}
			return;
		} else if (tag.equals("LineString")) {
			XMLElement c = e.getChild("coordinates");
			if (loadTrack && c != null) {
				// tuples "lon,lat[,alt]" separated by white space
				for (String tuple : c.getContent().split("\\s+")) {
					if (tuple.length() == 0) continue;
					String[] v = tuple.split(",");
					Position p = new Position();
					p.longitude = Double.parseDouble(v[0]);
					p.latitude = Double.parseDouble(v[1]);
					if (v.length > 2) p.altitude = Double.parseDouble(v[2]);
					trackPositions.add(p);
				}
			}
			return;
		}
		for (XMLElement child : e.getChildren())
			Read(child, loadTrack);
	}

	/**
	 * A kml document with one Placemark holding the track as LineString.
	 */
	public XMLElement CreateXmlDocument() {
		XMLElement kml = new XMLElement();
		kml.setName("kml");
		kml.setAttribute("xmlns", NS);
		XMLElement document = GPX.Add(kml, "Document", null);
		if (name != null)
			GPX.Add(document, "name", name);
		XMLElement placemark = GPX.Add(document, "Placemark", null);
		if (name != null)
			GPX.Add(placemark, "name", name);
		XMLElement lineString = GPX.Add(placemark, "LineString", null);
		GPX.Add(lineString, "tessellate", "1");
		StringBuilder sb = new StringBuilder();
		for (Position p : trackPositions) {
			if (sb.length() > 0) sb.append(' ');
			sb.append(String.format(Locale.US, "%.7f,%.7f,%.1f", p.longitude, p.latitude, p.altitude));
		}
		GPX.Add(lineString, "coordinates", sb.toString());
		return kml;
	}
}

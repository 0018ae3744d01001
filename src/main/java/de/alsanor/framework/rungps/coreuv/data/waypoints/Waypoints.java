/*
 * Holds all waypoints in one Vector kept sorted by name, ignoring case, and stores each savable
 * type in its own waypoints.xml: global under the configuration root, user under the user profile
 * directory, training under a path the caller gives. Add and Remove rewrite the whole file of the
 * affected type, except for training, temp and online waypoints. Most methods lock on the list
 * itself, the same lock the online downloader takes when it clears its entries. Kind codes and
 * their display names come from one translated string of code;name pairs, split into two parallel
 * arrays.
 */
package de.alsanor.framework.rungps.coreuv.data.waypoints;

import de.alsanor.framework.rungps.coreuv.components.translation.Trans;
import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;
import de.alsanor.framework.rungps.coreuv.data.user.UserProfile;
import de.alsanor.framework.rungps.coreuv.gui.android.MessageBox;
import de.alsanor.framework.rungps.coreuv.utils.FormatUtils;
import de.alsanor.framework.rungps.coreuv.utils.XmlUtils;
import de.alsanor.framework.rungps.frameworks.gps.Position;
import de.alsanor.framework.rungps.frameworks.nanoxml.XMLElement;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

public class Waypoints extends Vector<Waypoint> {
	/**
	 * Parallel arrays filled by loadNames: waypointKindNames[i] is the display name of
	 * waypointKindCodes[i].
	 */
	String[] waypointKindNames;
	String[] waypointKindCodes;
	static final String IMPORT_DIR = "waypoints";
	static final String FILE_NAME = "waypoints.xml";
	static final String ROOT_ELEMENT_NAME = "waypoints";
	static final String ENTRY_ELEMENT_NAME = "waypoint";

	/**
	 * Stays null unless the constructor was asked to start the downloader.
	 */
	OnlinePlacemarksDownloader onlinePlacemarksDownloader = null;

	/**
	 * The global waypoints are loaded and sorted before the downloader thread starts.
	 */
	public Waypoints(boolean startOnlineDownloader) {
		String path = GetImportDir();
		new File(path).mkdirs();
		loadNames();
		load(WaypointType.global, null);
		Sort();
		if (startOnlineDownloader)
			onlinePlacemarksDownloader = new OnlinePlacemarksDownloader(this);
	}

	public void loadNames() {
		synchronized (this) {
		String s = Trans.t(152);
		// Tokens are taken in pairs and an odd last token is dropped: "A;x;B;y;C" gives 5 tokens,
		// num 2, codes A and B, and names x and y.
		String[] tokens = FormatUtils.split(s, ';');
		int num = tokens.length / 2;
		waypointKindCodes = new String[num];
		waypointKindNames = new String[num];
		for (int i = 0; i < num; i++) {
			waypointKindCodes[i] = tokens[2 * i];
			waypointKindNames[i] = tokens[2 * i + 1];
		}
		}
	}

	public void ShutdownOnlinePlacemarksDownloader() {
		if (onlinePlacemarksDownloader != null)
			onlinePlacemarksDownloader.Shutdown();
	}

	public boolean NameExists(String name) {
		synchronized (this) {
		for (Waypoint w : this) {
			// Null-safe comparison, so a null name matches a waypoint whose name is null.
			if (name == null ? w.name == null : name.equals(w.name))
				return true;
		}
		return false;
		}
	}

	/**
	 * Tries suffixes 1, 2, 3 and so on; if the names ending in 1 and 2 are taken, the one ending
	 * in 3 is returned.
	 */
	public String GetNewWaypointName() {
		int i = 0;
		String n;
		do {
			i++;
			n = Trans.t(153) + " " + i;
		} while (NameExists(n));
		return n;
	}

	public Waypoint GetNearest(Position p, int maxDistanceMeters) {
		// A position of exactly 0,0 is treated as unknown, and null is returned.
		if (p.latitude == 0 && p.longitude == 0)
			return null;
		Waypoint nearestWaypoint = null;
		double minDistance = Double.MAX_VALUE;
		synchronized (this) {
		for (Waypoint w : this) {
			// Temp waypoints never count; the result is the closest waypoint strictly nearer than
			// maxDistanceMeters, or null if there is none.
			if (w.type == WaypointType.temp) continue;
			double dist = w.position.distanceTo(p);
			if (dist < minDistance) {
				if (dist < maxDistanceMeters) {
					minDistance = dist;
					nearestWaypoint = w;
				}
			}
		}
		}
		return nearestWaypoint;
	}

	public String[] GetWaypointKindNames() {
		return waypointKindNames;
	}

	public String[] GetWaypointKindCodes() {
		return waypointKindCodes;
	}

	public int GetWaypointKindIndexByName(String wpKindName) {
		int index = 0;
		for (String s : waypointKindNames) {
			if (s.equals(wpKindName))
				break;
			index++;
		}
		// An unknown name falls back to index 0, the first kind, just as
		// GetWaypointKindIndexByCode does for an unknown code; GetKindName therefore returns the
		// first name for an unknown code.
		if (index >= waypointKindNames.length) {
			index = 0;
		}
		return index;
	}

	public int GetWaypointKindIndexByCode(String code) {
		synchronized (this) {
		int index = 0;
		for (String s : waypointKindCodes) {
			if (s.equals(code))
				break;
			index++;
		}
		if (index >= waypointKindCodes.length) {
			index = 0;
		}
		return index;
		}
	}

	public String GetKindName(String kind) {
		return waypointKindNames[GetWaypointKindIndexByCode(kind)];
	}

	public Waypoint GetByName(String name) {
		synchronized (this) {
		Iterator<Waypoint> i = this.iterator();
		while (i.hasNext()) {
			Waypoint w = (Waypoint) i.next();
			if (w.name.equals(name))
				return w;
		}
		return null;
		}
	}

	public void RemoveByName(String name) {
		Waypoint w = GetByName(name);
		Remove(w);
	}

	/**
	 * A null argument, which RemoveByName passes for an unknown name, is ignored. Only the first
	 * equal entry is removed; global and user types then rewrite their file.
	 */
	public void Remove(Waypoint w) {
		if (w != null) {
			super.remove(w);
			if ((w.type != WaypointType.training) && (w.type != WaypointType.temp) && (w.type != WaypointType.online))
				save(w.type, null);
		}
	}

	/**
	 * Each add sorts the whole list again and, for global and user types, rewrites that type's
	 * file while still holding the lock.
	 */
	public void Add(Waypoint w) {
		synchronized (this) {
			super.add(w);
			Sort();
			if ((w.type != WaypointType.training) && (w.type != WaypointType.temp) && (w.type != WaypointType.online))
				save(w.type, null);
		}
	}

	public String toString() {
		String retval = "";
		Iterator<Waypoint> i = this.iterator();
		while (i.hasNext()) {
			Waypoint w = (Waypoint) i.next();
			retval += w.name + " ";
		}
		return retval;
	}

	int compareWaypointsByName(Waypoint w1, Waypoint w2) {
		return w1.name.compareTo(w2.name);
	}

	public class WaypointsComparatorByName implements Comparator<Waypoint> {
		public int compare(Waypoint w1, Waypoint w2) {
			// A null waypoint or a null name compares as equal to anything.
			if (w1 == null || w2 == null) return 0;
			String name1 = w1.name, name2 = w2.name;
			if (name1 == null || name2 == null) return 0;
			return name1.toLowerCase().compareTo(name2.toLowerCase());
		}
	}

	public void Sort() {
			synchronized (this) {
				// sort ignoring case
				Collections.sort(this, new WaypointsComparatorByName());
			}
		}

	/**
	 * Replaces rather than appends: all waypoints of the given type are removed first, so a
	 * missing, empty or unreadable file leaves that type empty. Entries are added with super.add,
	 * which skips the sorting and saving done by Add; the constructor sorts afterwards.
	 */
	public void load(WaypointType type, String trainingsPath) {

		synchronized (this) {
			Vector<Waypoint> toRemove = new Vector<Waypoint>();
			for (Waypoint w : this)
				if (w.type == type)
					toRemove.add(w);
			for (Waypoint w : toRemove)
				super.remove(w);

			XMLElement xmlRootElement = new XMLElement();
			LineNumberReader xmlReader = null;
			String configRootPath = RunGPSBase.getInstance()
					.getConfigurationRootPath();
			String fileName = configRootPath;
			// Directory per type: user waypoints live in the user profile directory, training
			// waypoints under trainingsPath, and all others under the configuration root.
			if (type == WaypointType.user)
				fileName = UserProfile.GetDir();
			if (type == WaypointType.training)
				fileName = trainingsPath;
			fileName += File.separatorChar + FILE_NAME;
			File file = new File(fileName);
			if (!file.exists())
				return;
			if (file.length() == 0)
				return;

			try {
				xmlReader = new LineNumberReader(
						new InputStreamReader(new FileInputStream(fileName)));
				xmlRootElement.parseFromReader(xmlReader);
				xmlReader.close();
			} catch (Exception e) {
				// A read or parse error is printed and shown to the user, and no waypoint of this
				// type is loaded.
				e.printStackTrace();
				if (xmlReader != null) {
					try {
						xmlReader.close();
					} catch (Exception e2) {
					}
				}
				MessageBox.show("Error reading in waypoints file '" + fileName
						+ "', message: " + e.getMessage());
				return;
			}

			Vector<XMLElement> childrenVec = xmlRootElement.getChildren();
			Iterator<XMLElement> rootChildren = childrenVec.iterator();
			while (rootChildren.hasNext()) {
				XMLElement rootChild = (XMLElement) rootChildren.next();
				// Only waypoint children of the root are read; other elements are skipped.
				if (!ENTRY_ELEMENT_NAME.equals(rootChild.getName()))
					continue;
				Map<String, XMLElement> childMap = rootChild.getChildMap();
				Waypoint w = new Waypoint();
				w.name = XmlUtils.getString(childMap, "name");
				w.kind = XmlUtils.getString(childMap, "kind");
				// Missing values get defaults: an empty name and kind GEN.
				if (w.name == null)
					w.name = "";
				if ((w.kind == null) || (w.kind.length() == 0))
					w.kind = "GEN";
				w.position.latitude = XmlUtils.getDouble(childMap, "latitude");
				w.position.longitude = XmlUtils
						.getDouble(childMap, "longitude");
				// The type comes from the argument, not from the file, since each type has its own
				// file.
				w.type = type;
				w.creationTimestamp = XmlUtils.getLong(childMap,
						"creationTimestamp");
				w.description = XmlUtils.getString(childMap, "description");
				super.add(w);
			}
		}
	}

	public void save(WaypointType type, String trainingsPath) {
		// Builds XML for every waypoint of the type under the lock and writes it after releasing
		// the lock; with none of that type, a root without entries is still saved.
		XMLElement xmlRootElement = new XMLElement();
		xmlRootElement.setName(ROOT_ELEMENT_NAME);
		synchronized (this) {
			for (Waypoint w : this)
				if (w.type == type) {
					XMLElement entryElement = new XMLElement();
					entryElement.setName(ENTRY_ELEMENT_NAME);
					xmlRootElement.addChild(entryElement);
					XmlUtils.append(xmlRootElement, entryElement, "name",
							"" + w.name);
					XmlUtils.append(xmlRootElement, entryElement, "kind", ""
							+ w.kind);
					XmlUtils.append(xmlRootElement, entryElement, "description",
							"" + w.description);
					XmlUtils.append(xmlRootElement, entryElement, "latitude",
							FormatUtils.Double2StringEN(w.position.latitude));
					XmlUtils.append(xmlRootElement, entryElement, "longitude",
							FormatUtils.Double2StringEN(w.position.longitude));
					XmlUtils.append(xmlRootElement, entryElement,
							"creationTimestamp", "" + w.creationTimestamp);
				}
		}
		String configRootPath = RunGPSBase.getInstance()
				.getConfigurationRootPath();
		String fileName = configRootPath;
		if (type == WaypointType.user)
			fileName = UserProfile.GetDir();
		if (type == WaypointType.training)
			fileName = trainingsPath;
		// No directory, as for training with a null trainingsPath, means nothing is written.
		if ((fileName == null) || (fileName.length() == 0))
			return;
		fileName += File.separatorChar + FILE_NAME;
		try {
			XmlUtils.save(xmlRootElement, fileName);
		} catch (Exception e1) {
			MessageBox.show("Error writing to waypoints file '" + fileName
					+ "', message: " + e1.getMessage());
			e1.printStackTrace();
		}
	}

	/**
	 * The constructor creates this directory with mkdirs.
	 */
	public static String GetImportDir() {
		return RunGPSBase.getInstance().getConfigurationRootPath()
				+ File.separatorChar + IMPORT_DIR;
	}

}

/*
 * Keeps the list of map sources that the map tiles come from, as one shared instance built on
 * first use by GetInstance. On construction it reads maps.xml from the configuration root, unless
 * a user-profile flag is missing or the read fails. In that case it loads built-in defaults,
 * writes them back and sets the flag. It then adds one source for each ".ratlas" entry found in
 * the map image directory. Sources are kept in two parallel vectors, one of names and one of dir
 * names, whose order gives each source its index. A map keyed by dir name gives lookup by key, and
 * load, save and removeMapSource keep all three in step.
 */
package de.alsanor.framework.rungps.coreuv.data.map_images;

import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;
import de.alsanor.framework.rungps.coreuv.data.user.UserProfile;
import de.alsanor.framework.rungps.coreuv.gui.android.MessageBox;
import de.alsanor.framework.rungps.coreuv.utils.XmlUtils;
import de.alsanor.framework.rungps.frameworks.nanoxml.XMLElement;

import java.io.File;
import java.io.FilenameFilter;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

// This is a singleton
public class MapSourceRegistry {
	public static final String FILENAME = "maps.xml";

	/**
	 * Position i in mapSourceNames belongs to the source whose dir name is at position i here;
	 * every add and remove touches both vectors together.
	 */
	Vector<String> mapSourceNames = new Vector<String>();
	Vector<String> mapSourceDirNames = new Vector<String>();

	/**
	 * Keyed by dir name; a repeated dir name replaces the map entry while both vectors gain a
	 * second entry.
	 */
	HashMap<String, MapSource> mapSources = new HashMap<String, MapSource>();

	/**
	 * Static, so defaults injected through setDefaultMapSources, or built once by
	 * DefaultMapSources, are reused by every registry instance that reload or shutdown later
	 * creates.
	 */
	static List<MapSource> defaultMapSources = null;

	static MapSourceRegistry instance = null;

	public static MapSourceRegistry GetInstance() {
		if (instance == null)
			instance = new MapSourceRegistry();
		return instance;
	}

	/**
	 * Drops the current instance and builds a new one at once, so maps.xml is read again and the
	 * tile directory is scanned again.
	 */
	public static void reload() {
		instance = null;
		MapSourceRegistry.GetInstance();
	}

	public static void setDefaultMapSources(List<MapSource> defaultMapSourcesArg) {
		defaultMapSources = defaultMapSourcesArg;
	}

	private MapSourceRegistry() {
		UserProfile userProfile = RunGPSBase.getInstance().getUserProfile();

		// The || short-circuits: while the flag for the current tag is not "true", load is never
		// called and save overwrites maps.xml with the defaults alone. A failed load leaves the
		// collections empty, so the defaults are not mixed with partial data.
		if (!userProfile.GetExtendedParameterAsBool(MAP_SOURCES_UPDATED_TAG,
				false) || !load()) {
			if (defaultMapSources == null)
				defaultMapSources = DefaultMapSources.makeDefaultMapSources();

			loadDefaultMapSources();
			save();
			userProfile.SetExtendedParameter(MAP_SOURCES_UPDATED_TAG, "true");
		}

		// The atlas sources found below are added after save, so the save above does not write
		// them; a later save call writes them along with the others.
		String mapImageDir = MapImage.GetDir();

		String[] tileDirList = new File(mapImageDir)
				.list(new FilenameFilter() {
					public boolean accept(File dir, String name) {
						return name.toLowerCase().endsWith(".ratlas")
								&& !name.startsWith(".");
					}
				});

		if (tileDirList != null) {
			for (String dirName : tileDirList) {
				// Strips the suffix for the display name, e.g. "alps.ratlas" gives name "alps"
				// while the key stays "alps.ratlas".
				String mapSourceName = dirName.substring(0, dirName.length() - ".ratlas".length());

				MapSource ms = new MapSource();
				ms.copyright = "";
				ms.dirNameIsTileType = dirName;
				ms.name = mapSourceName;
				ms.urlPattern = "ratlas://";

				mapSources.put(ms.dirNameIsTileType, ms); // adding source
				mapSourceNames.add(ms.name);
				mapSourceDirNames.add(ms.dirNameIsTileType);
			}
		}
	}

	/**
	 * setMapSourcesUpdatedTag changes which profile key is checked, so a tag not yet stored as
	 * "true" makes the next construction reset maps.xml to the defaults.
	 */
	private static String MAP_SOURCES_UPDATED_TAG = "mapSourcesUpdated_3_2_13a";

	public static void setMapSourcesUpdatedTag(String tag) {
		MAP_SOURCES_UPDATED_TAG = tag;
	}

	private void loadDefaultMapSources() {
		for (MapSource ms : defaultMapSources) {
			mapSources.put(ms.dirNameIsTileType, ms); // adding source
			mapSourceNames.add(ms.name);
			mapSourceDirNames.add(ms.dirNameIsTileType);
		}
	}

	public MapSource GetMapSource(String systemDirName) {
		if (mapSources.containsKey(systemDirName))
			return mapSources.get(systemDirName);
		else
			return null;
	}

	/**
	 * Unknown dir names are ignored; removal changes only memory, and maps.xml keeps the source
	 * until save runs.
	 */
	public void removeMapSource(String systemDirName) {
		MapSource ms = GetMapSource(systemDirName);
		if (ms == null)
			return;

		int index = mapSourceDirNames.indexOf(ms.dirNameIsTileType);
		if (index >= 0) {
			mapSourceNames.remove(index);
			mapSourceDirNames.remove(index);
		}
		mapSources.remove(ms.dirNameIsTileType);
	}

	public MapSource GetDefaultMapSource() {
		return GetMapSource(0);
	}

	/**
	 * Throws ArrayIndexOutOfBoundsException when index is out of range, so GetDefaultMapSource
	 * throws when no source is registered.
	 */
	public MapSource GetMapSource(int index) {
		return mapSources.get(mapSourceDirNames.elementAt(index));
	}

	/**
	 * Returns the internal vector itself, so callers see later changes and any change they make
	 * alters the registry.
	 */
	public Vector<String> GetMapSourceDirNames() {
		return mapSourceDirNames;
	}

	public Vector<String> GetMapSources() {
		return mapSourceNames;
	}

	/**
	 * Returns false when the file is missing, cannot be parsed, has no children or yields no
	 * source. Parsed sources are appended to whatever the collections already hold.
	 */
	boolean load() {
		synchronized (mapSources) {
			String fileName = GetFilePath();

			if (!(new File(fileName).exists()))
				return false;

			XMLElement xml = new XMLElement();

			try {
				XmlUtils.load(xml, fileName);
			} catch (Exception e) {
				MessageBox.show("Error reading map sources definition file '"
						+ fileName + "', message: " + e.getMessage());
				return false;
			}

			Vector<XMLElement> xmlChilds = xml.getChildren();

			if (xmlChilds == null || xmlChilds.size() == 0)
				return false;

			try {

				for (XMLElement mapSourceXML : xmlChilds) {
					// Children with any other element name are skipped without error.
					if (!mapSourceXML.getName().equals("mapSource"))
						continue;

					MapSource ms = new MapSource();

					Map<String, XMLElement> map = mapSourceXML.getChildMap();

					ms.name = XmlUtils.getString(map, "name");
					ms.dirNameIsTileType = XmlUtils.getString(map, "dirName");
					ms.copyright = XmlUtils.getString(map, "copyright");
					ms.minZoom = XmlUtils.getInt(map, "minZoom");
					ms.maxZoom = XmlUtils.getInt(map, "maxZoom");
					ms.urlPattern = XmlUtils.getString(map, "urlPattern");
					ms.hillShadeUrlPattern = XmlUtils.getString(map, "hillShadeUrlPattern");

					mapSources.put(ms.dirNameIsTileType, ms); // adding source
					mapSourceNames.add(ms.name);
					mapSourceDirNames.add(ms.dirNameIsTileType);

					// convert old installations
					String dir = RunGPSBase.getInstance()
							.getConfigurationRootPath()
							+ File.separatorChar
							+ "map_images" + File.separatorChar;
					// Moves a tile directory named after the source's dir name to the same name
					// with a leading dot, which is the form OSMTile builds paths with. The move is
					// skipped when the dotted directory already exists.
					String newFileName = dir + "." + ms.dirNameIsTileType;
					String oldFileName = dir + ms.dirNameIsTileType;
					if ((new File(oldFileName)).exists()) {
						if (!(new File(newFileName).exists())) {
							(new File(oldFileName)).renameTo(new File(
									newFileName));
						}
					}
				}

			} catch (Exception e) {
				// Any failure during parsing discards every source read so far, so the caller
				// falls back to the defaults with empty collections.
				mapSources.clear();
				mapSourceNames.clear();
				mapSourceDirNames.clear();
				MessageBox
						.show("Error reading map source definitions file '"
								+ fileName + "', message: " + e.getMessage());
				return false;
			}
		}

		return !mapSources.isEmpty();
	}

	/**
	 * Writes the sources in vector order, so their indexes, and thus the default at index 0,
	 * survive a reload.
	 */
	public void save() {
		synchronized (mapSources) {
			XMLElement xml = new XMLElement();
			xml.setName("mapSources");

			for (String systemDirName : mapSourceDirNames) {
				MapSource ms = mapSources.get(systemDirName);
				XMLElement xml2 = new XMLElement();
				xml2.setName("mapSource");

				XmlUtils.append(xml, xml2, "name", ms.name);
				XmlUtils.append(xml, xml2, "dirName", ms.dirNameIsTileType);
				XmlUtils.append(xml, xml2, "copyright", ms.copyright);
				XmlUtils.append(xml, xml2, "minZoom", String.valueOf(ms.minZoom));
				XmlUtils.append(xml, xml2, "maxZoom", String.valueOf(ms.maxZoom));
				XmlUtils.append(xml, xml2, "urlPattern", ms.urlPattern);
				// A null hill shade pattern is replaced with "" on the MapSource object itself,
				// not only in the file.
				if (ms.hillShadeUrlPattern == null)
					ms.hillShadeUrlPattern = "";
				XmlUtils.append(xml, xml2, "hillShadeUrlPattern", ms.hillShadeUrlPattern);

				xml.addChild(xml2);
			}

			try {
				XmlUtils.save(xml, GetFilePath());
			} catch (Exception e) {
				// Write errors are shown to the user and not thrown, so callers cannot tell that
				// the save failed.
				MessageBox.show("Error writing to map sources definition file '" + GetFilePath() + "', message: " + e.getMessage());
			}
		}
	}

	public static String GetFilePath() {
		return RunGPSBase.getInstance().getConfigurationRootPath()
				+ File.separatorChar + FILENAME;
	}

	/**
	 * Only clears the shared reference; the next GetInstance builds a fresh registry.
	 */
	public void shutdown() {
		instance = null;
	}

}

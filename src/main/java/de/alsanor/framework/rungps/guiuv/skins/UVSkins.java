/*
 * Keeps a registry of skin names mapped to class names, where "filesystem" marks a zip archive in
 * the skins directory. setRootDir must run first; until then getDir returns null. setSkin resolves
 * a name to a skin object and applies it, loading other classes by reflection.
 */
package de.alsanor.framework.rungps.guiuv.skins;

import android.util.Log;

import de.alsanor.framework.rungps.frameworks.application.ThisApplication;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class UVSkins {
	private static String skinsDir;

	public static final String DIR_NAME = "skins";
	public static final String DEFAULT_SKIN = "modern";

	private static Map<String, String> skins = new HashMap<String, String>();

	public static void registerSkin(String name, String className) {
		// The first registration of a name wins; later ones are ignored.
		if (!skins.containsKey(name))
			skins.put(name, className);
	}

	public static void registerFileSystemSkins() {
		File skinsDir = new File(getDir());
		File[] skinFiles = skinsDir.listFiles();
		if (skinFiles != null) {
			for (File skinFile : skinFiles) {
				if (skinFile.isFile()) {
					// Skips names ending in "_tmp.zip"; "dark.zip" registers as "dark".
					if (skinFile.getName().endsWith(UVSkin.ZIP_SUFFIX) && !skinFile.getName().endsWith("_tmp"+UVSkin.ZIP_SUFFIX))
						 registerSkin(skinFile.getName().replace(UVSkin.ZIP_SUFFIX, ""), "filesystem");
				}
			}
		}
	}

	public static String[] getSkinNames() {
		// Filled in HashMap iteration order, so the names come in no particular order.
		String[] skinNames = new String[skins.size()];
		Set<String> keys = skins.keySet();
		int i = 0;
		for (String key : keys)
			skinNames[i++] = key;
		return skinNames;
	}

	public static void reset() {
		// removes all skins
		skins.clear();
	}

	public static void setRootDir(String rootDir) {
		File dir = new File(rootDir);
		dir = new File(dir, DIR_NAME);
		if (!dir.exists())
			dir.mkdirs();
		skinsDir = dir.getPath();
	}

	public static String getDir() {
		return skinsDir;
	}

	public static void setSkin(String name) {
		if (!skins.containsKey(name)) {
			// Unknown names fall back to DEFAULT_SKIN.
			setSkin(DEFAULT_SKIN);
			return;
		}
		String className = skins.get(name);
		if ("filesystem".equals(className)) {
			new UVFileSystemSkin(name).set();
			return;
		}
		Class<?> cls = null;
		try {
			// A class that cannot be found or created is logged and set() never runs, so the
			// previous static skin state stays in place.
			cls = Class.forName(className);
		} catch (ClassNotFoundException e) {
			Log.e(ThisApplication.appName, "Skin instantiation failed", e);
		}
		if (cls != null) {
			try {
				((UVSkin) cls.newInstance()).set();
			} catch (InstantiationException e) {
				Log.e(ThisApplication.appName, "Skin instantiation failed", e);
			} catch (IllegalAccessException e) {
				Log.e(ThisApplication.appName, "Skin instantiation failed", e);
			}
		}
	}

}

/*
 * Holds the active skin as static state shared by all callers: prefix, name, archive flag and a
 * color table. It also gives access to the skin's zip archive in the skins directory. A subclass's
 * set() fills these fields and colors, then calls this set(), which copies "bg" and "fg" into the
 * color fields and the GUI background. Archive access reuses one open ZipFile while the skin name
 * stays the same. Colors come from comma-separated text read from a resource, a file or the
 * archive.
 */
package de.alsanor.framework.rungps.guiuv.skins;

import android.content.res.Resources;
import android.graphics.Color;
import android.util.Log;

import de.alsanor.framework.rungps.coreuv.utils.FileUtils;
import de.alsanor.framework.rungps.coreuv.utils.FormatUtils;
import de.alsanor.framework.rungps.frameworks.application.ThisApplication;
import de.alsanor.framework.rungps.guiuv.UVGui;
import de.alsanor.framework.rungps.guiuv.images.UVImage;
import de.alsanor.framework.rungps.guiuv.resources.UVResourceManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

public abstract class UVSkin {

	public static final String ZIP_SUFFIX = ".zip";
	public static final String IMAGE_SUFFIX = ".png";
	public static final String COLOR_FILE_FILENAME = "colors.txt";

	public static String graphicsPrefix;
	public static String name;

	/**
	 * Entries survive skin changes, so a new skin overrides only the names it defines and keeps
	 * the rest.
	 */
	public static Map<String, Integer> colors = new HashMap<String, Integer>();

	public static int BG_COLOR;
	public static int FG_COLOR;

	public static boolean isFileSystemSkin;

	/**
	 * Creates the prefix subdirectory under the skins directory if missing, so callers can use it
	 * at once.
	 */
	public static File getDir() {
		File dir = new File(UVSkins.getDir());
		File imageDir = new File(dir, graphicsPrefix);
		if (!imageDir.exists())
			imageDir.mkdirs();
		return imageDir;
	}

	private static File getImageFile(String name) {
		File dir = getDir();
		return new File(dir, name + IMAGE_SUFFIX);
	}

	private static File getImageFileFromArchive(String name) {
		File dir = getDir();
		return new File(dir, name + IMAGE_SUFFIX);
	}

	static ZipFile currentZipFile;

	public static ZipFile getArchiveFile() {
		// ZipFile.getName returns the path it was opened with, so comparing it against the path
		// for name reopens the archive only after the skin name changes.
		if (currentZipFile != null
				&& currentZipFile.getName().equals(
						new File(new File(UVSkins.getDir()), name + ZIP_SUFFIX).getPath()))
			return currentZipFile;

		File dir = new File(UVSkins.getDir());
		File zipFile = new File(dir, name + ZIP_SUFFIX);

		// The previous archive is closed before the new one opens.
		if (currentZipFile != null) {
			try {
				currentZipFile.close();
			} catch (IOException e) {
				Log.e(ThisApplication.appName, "Cannot close skin archive file "
						+ currentZipFile.getName(), e);
			}
		}

		try {
			currentZipFile = new ZipFile(zipFile);
		} catch (ZipException e) {
			Log.e(ThisApplication.appName, "Cannot open skin archive file "
					+ zipFile.getPath(), e);
			return null;
		} catch (IOException e) {
			Log.e(ThisApplication.appName, "Cannot open skin archive file "
					+ zipFile.getPath(), e);
			return null;
		}

		return currentZipFile;
	}

	public static InputStream getFileFromArchive(String fileName) {
		ZipFile archiveFile = getArchiveFile();
		if (archiveFile == null)
			return null;

		ZipEntry zFile;
		try {
			zFile = archiveFile.getEntry(fileName);
			if (zFile == null)
				return null;
			// The caller owns the returned stream and must close it; it reads from the cached
			// ZipFile, and closing that archive ends the stream too.
			return archiveFile.getInputStream(zFile);
		} catch (ZipException e) {
			Log.e(ThisApplication.appName, "Cannot open skin archive file "
					+ archiveFile.getName(), e);
			return null;
		} catch (IOException e) {
			Log.e(ThisApplication.appName, "Cannot open skin archive file "
					+ archiveFile.getName(), e);
			return null;
		}
	}

	/**
	 * A usable skin archive must hold both "colors.txt" and "spacer.png"; the file is opened on
	 * its own and closed in finally, leaving the current archive untouched.
	 */
	public static boolean testSkinArchiveFile(File fileToTest) {
		ZipFile fileToTestZF = null;

		try {
			fileToTestZF = new ZipFile(fileToTest);

			if (fileToTestZF.getEntry(COLOR_FILE_FILENAME) == null)
				return false;
			if (fileToTestZF.getEntry("spacer" + IMAGE_SUFFIX) == null)
				return false;

			return true;

		} catch (ZipException e) {
			Log.e(ThisApplication.appName, "Cannot open skin archive file "
					+ fileToTest.getPath(), e);
			return false;
		} catch (IOException e) {
			Log.e(ThisApplication.appName, "Cannot open skin archive file "
					+ fileToTest.getPath(), e);
			return false;
		} finally {
			if (fileToTestZF != null)
				try {
					fileToTestZF.close();
				} catch (IOException e1) {
				}
		}
	}

	public static void closeArchive() {
		if (currentZipFile != null) {
			try {
				currentZipFile.close();
			} catch (IOException e) {
				Log.e(ThisApplication.appName, "Cannot close skin archive file "
						+ currentZipFile.getName(), e);
			}
			// Clearing the field makes the next getArchiveFile open the archive anew.
			currentZipFile = null;
		}
	}

	public static boolean fileExistsInArchive(String fileName) {
		ZipFile archiveFile = getArchiveFile();
		if (archiveFile == null)
			return false;

		if (archiveFile.getEntry(fileName) != null)
			return true;
		return false;
	}

	// format: name,r,g,b,name,r,g,b,...
	public static void loadColorsFromString(String sColors) {
		if (sColors != null) {
			String[] fields = FormatUtils.split(sColors, ',');
			// Fields are taken in groups of four; e.g. "bg,10,20,30,fg,1,x,3,z" adds bg, skips fg
			// for its bad number and stops at the incomplete group "z".
			for (int i = 0; i < fields.length; i += 4) {

				if (!(i + 4 <= fields.length))
					return;

				String colorName = fields[i].trim();
				int r;
				int g;
				int b;
				try {
					r = Integer.parseInt(fields[i + 1].trim());

					g = Integer.parseInt(fields[i + 2].trim());

					b = Integer.parseInt(fields[i + 3].trim());
				} catch (NumberFormatException e1) {
					Log.d(ThisApplication.appName, "Malformed color in "
							+ sColors);
					continue;
				}

				addColor(colorName, r, g, b);
			}
		}
	}

	public static void loadColorsFromResource(int resID) {
		// Does nothing until setResources has been called.
		if (resources != null) {
			String sColors = resources.getString(resID);
			loadColorsFromString(sColors);
		}
	}

	private static void loadColorsFromFileSystem() {
		// Reads colors.txt from the prefix directory on disk rather than from the archive.
		File colorFile = new File(getDir(), COLOR_FILE_FILENAME);
		String sColors = FileUtils.readFile(colorFile.getPath());
		loadColorsFromString(sColors);
	}

	public static void loadColorsFromSkinArchive() {
		InputStream stream = getFileFromArchive(COLOR_FILE_FILENAME);

		if (stream == null)
			return;

		String sColors = FileUtils.readFile(stream);

		try {
			// Closed right after reading, so the archive entry stream is not left open.
			stream.close();

		} catch (IOException e) {
		}

		loadColorsFromString(sColors);
	}

	static Resources resources = null;

	public static void setResources(Resources resources) {
		UVSkin.resources = resources;
	}

	public static int color(String name) {
		if (colors.containsKey(name))
			return colors.get(name);
		Log.e(ThisApplication.appName, "Color key " + name + " not found.");
		// An unknown name is logged and gives red, so a missing key shows up visibly instead of
		// failing.
		return Color.RED;
	}

	public static boolean colorExists(String name) {
		return colors.containsKey(name);
	}

	protected static void addColor(String id, int color) {
		colors.put(id, color);
	}

	protected static void addColor(String id, int r, int g, int b) {
		// Color.rgb yields an opaque color; each channel is expected in 0 to 255.
		colors.put(id, Color.rgb(r, g, b));
	}

	public UVImage getImage(String name) {
		// Builds the id as prefix, underscore and name, and asks for a skinned image.
		return UVResourceManager.getInstance().GetUVImage(
				graphicsPrefix + "_" + name, true);
	}

	/**
	 * Must run after the subclass has filled colors, since it reads "bg" and "fg" from the table.
	 */
	public void set() {
		BG_COLOR = color("bg");
		FG_COLOR = color("fg");

		UVGui.stdBGColor = BG_COLOR;
	}

}

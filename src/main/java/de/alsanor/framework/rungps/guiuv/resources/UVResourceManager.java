/*
 * Loads UI bitmaps either from the current skin's zip archive or from the app's drawable
 * resources, and caches each decoded Bitmap in one map shared by the whole process. GetUVImage
 * picks the source from UVSkin's static state and builds a cache key. On a miss it decodes through
 * the getImage overloads, then wraps the cached Bitmap in a fresh UVImage. setResources must be
 * called before any drawable lookup; until then resource IDs resolve to -1 and density to zero. A
 * missing drawable falls back to the "spacer" drawable, which is looked up once and kept.
 */
package de.alsanor.framework.rungps.guiuv.resources;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;
import android.util.Log;

import de.alsanor.framework.rungps.frameworks.application.ThisApplication;
import de.alsanor.framework.rungps.guiuv.images.UVImage;
import de.alsanor.framework.rungps.guiuv.skins.UVSkin;

import java.io.Closeable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class UVResourceManager {

	// static calling interface

	public static void setResources(Resources resources) {
		UVResourceManager.resources = resources;
	}

	// singleton pattern
	// instance gathers image resources
	// contains cache of images and devides between skin images,
	// loaded from
	// other files and Android general resources.

	static Resources resources = null;
	/**
	 * Keys are either "skinname.zip:id" for archive images or the drawable name for resources;
	 * values can be null when decoding produced nothing, and such a cached null is returned again
	 * without retrying.
	 */
	private final Map<String, Bitmap> uvImageResources;

	private static UVResourceManager instance = null;
	/**
	 * Guards lazy creation of the single instance.
	 */
	private static final Object thisLock = new Object();

	private UVResourceManager() {
		uvImageResources = new HashMap<String, Bitmap>();
	}

	public static synchronized UVResourceManager getInstance() {
		synchronized (thisLock) {
			if (instance == null)
				instance = new UVResourceManager();
			return instance;
		}
	}

	public float getDotSizeInPixels() {

		if (resources == null)
			return 0.0f;

		DisplayMetrics metrics = resources.getDisplayMetrics();

		// density is the scale factor against a 160 dpi baseline, e.g. 2.0 on a 320 dpi screen, so
		// multiplying a dp size by it gives pixels.
		return metrics.density;
	}

	public boolean CopyImageTo(String imageName, String outputFileName, boolean forceNoSkinImage) {
		// Passing forceNoSkinImage through lets the caller bypass an archive skin; the Bitmap is
		// then written as lossless PNG, where the quality value 100 has no effect.
		UVImage img = GetUVImage(imageName, true, forceNoSkinImage);
		if (img == null)
			return false;

		FileOutputStream fos;
		try {
			fos = new FileOutputStream(outputFileName);
			img.getBitmap().compress(Bitmap.CompressFormat.PNG, 100, fos);
			fos.close();
		} catch (Exception e) {
			Log.e(ThisApplication.appName, "copy image", e);
			return false;
		}

		return true;
	}

	public UVImage GetUVImage(String id, boolean useSkin) {
		return GetUVImage(id, useSkin, false);
	}

	public UVImage GetUVImage(String id, boolean useSkin,
			boolean forceNoSkinImage) {
		Bitmap img;

		// Names with this prefix always come from the drawable resources under their plain name,
		// whatever skin is active.
		if (id.startsWith("default_skin_"))
			forceNoSkinImage = true;

		if (!forceNoSkinImage && UVSkin.isFileSystemSkin) {
			// Putting the archive name into the key keeps images of different file-system skins
			// apart, e.g. skin "dark" and id "Play" give "dark.zip:Play".
			String resourceName = UVSkin.name + UVSkin.ZIP_SUFFIX + ":" + id;

			synchronized (uvImageResources) {

				if (uvImageResources.containsKey(resourceName)) {
					img = uvImageResources.get(resourceName);
				} else {
					// Archive entries are looked up lowercase with ".png", so "Play" is read from
					// "play.png".
					InputStream inStr = UVSkin.getFileFromArchive(id
							.toLowerCase() + UVSkin.IMAGE_SUFFIX);

					if (inStr == null) {

						Log.d(ThisApplication.appName, "Cannot load image "
								+ resourceName);

						// A missing entry returns before anything is cached, so the archive is
						// checked again on the next call.
						return null;
					}

					img = getImage(inStr);
					try {
						inStr.close();
					} catch (IOException e) {
						Log.e(ThisApplication.appName,
								"Cannot close skin archive file stream for resource "
										+ resourceName, e);
					}

					// Stored even when decoding returned null.
					uvImageResources.put(resourceName, img);
				}

				if (img == null)
					return null;

				// Each call gets a new UVImage around the same cached Bitmap.
				return new UVImage(img, true);
			}
		} else // no filesystem skin
		{
			String resourceName;

			if (forceNoSkinImage)
				resourceName = id;
			else
				resourceName = UVSkin.graphicsPrefix + id;

			synchronized (uvImageResources) {

				if (uvImageResources.containsKey(resourceName)) {
					img = uvImageResources.get(resourceName);
				} else {
					// On a miss getImage returns the spacer fallback rather than null, so that
					// fallback is cached under the requested name.
					img = getImage(resourceName);
					uvImageResources.put(resourceName, img);
				}

				if (img == null)
					return null;

				return new UVImage(img, true);
			}
		}
	}

	int getResourceID(String id) {
		if (id == null || resources == null)
			return -1;
		// getIdentifier returns 0 when no drawable matches, which callers treat like -1;
		// "Btn-Play" is looked up as "btn_play".
		return resources.getIdentifier(id.toLowerCase().replace('-', '_'),
				"drawable", ThisApplication.packageName);
	}

	private Bitmap emptyImage;

	/**
	 * Decodes a drawable by name; when it has no ID or cannot be opened, the "spacer" drawable is
	 * returned instead, loaded on first need and kept in emptyImage. The check against "spacer"
	 * stops the lookup from recursing when the spacer itself is missing, in which case the result
	 * is null.
	 */
	Bitmap getImage(String resourceName) {
		int resourceID = getResourceID(resourceName);
		if (resourceID <= 0) {
			Log.d(ThisApplication.appName, "Cannot get resource id for "
					+ resourceName);
			
			// return empty image
			if(emptyImage == null && !"spacer".equals(resourceName))
				emptyImage = getImage("spacer");
			return emptyImage;
		}

		try {
			final InputStream rawStr = resources.openRawResource(resourceID);
			try {
				final Bitmap bm = BitmapFactory.decodeStream(rawStr);
				return bm;
			} finally {
				// Runs whether or not decoding succeeded.
				closeQuietly(rawStr);
			}
		} catch (Exception e) {
			// return empty image
			if(emptyImage == null && !"spacer".equals(resourceName))
				emptyImage = getImage("spacer");
			return emptyImage;
		}
	}

	Bitmap getImage(File file) {
		return BitmapFactory.decodeFile(file.getPath());
	}

	Bitmap getImage(InputStream inStr) {
		return BitmapFactory.decodeStream(inStr);
	}

	public boolean ImageExists(String name, boolean useNamePlain) {

		synchronized (uvImageResources) {
			// Cache keys are full resource names, so this matches only when name equals such a
			// key.
			if (uvImageResources.containsKey(name))
				return true;
		}

		if (name.startsWith("default_skin_"))
			useNamePlain = true;

		// In archive mode neither useNamePlain nor the prefix is used; only the lowercase ".png"
		// entry is checked.
		if (UVSkin.isFileSystemSkin) {
			return UVSkin
					.fileExistsInArchive(name.toLowerCase() + UVSkin.IMAGE_SUFFIX);
		} else {
			int resourceID;

			if (useNamePlain)
				resourceID = getResourceID(name);
			else
				resourceID = getResourceID(UVSkin.graphicsPrefix + name);

			if (resourceID <= 0)
				return false;
			return true;
		}
	}
	
	public boolean copyRawResourceToFile(int resourceID, String fileName)
	{
	    InputStream in = null;
	    FileOutputStream out = null;
	    try {
			in = resources.openRawResource(resourceID);
	        out = new FileOutputStream(fileName);

	        // Copies in 1 KB chunks until read signals end of stream with -1.
	        byte[] buff = new byte[1024];
	        int read = 0;

	        while ((read = in.read(buff)) > 0) {
	            out.write(buff, 0, read);
	        }
	        out.close();
	        in.close();
		} catch (Resources.NotFoundException e) {
			Log.e("Run.GPS", "Exception in copyRawResourceToFile", e);
			return false;
		} catch (FileNotFoundException e) {
			Log.e("Run.GPS", "Exception in copyRawResourceToFile", e);
			return false;
		} catch (IOException e) {
			Log.e("Run.GPS", "Exception in copyRawResourceToFile", e);
			return false;
		} finally {
			// Closes both streams again on every path, covering failures where the explicit closes
			// above were skipped.
			closeQuietly(out);
			closeQuietly(in);
		}
	    return true;
	}

	/**
	 * Swallows IOException and accepts null, so it can run on streams that never opened.
	 */
	private static void closeQuietly(Closeable c) {
		if (c == null)
			return;
		try {
			c.close();
		} catch (IOException e) {
			// ignored
		}
	}

}

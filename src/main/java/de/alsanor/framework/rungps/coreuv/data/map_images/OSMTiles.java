/*
 * Supplies the tiles that cover a rectangle of the map for the current map source. Tiles whose
 * image is on disk are cached, while missing ones are fetched from the source's URL pattern,
 * either at once or through a queue. That queue is served by a background thread started in the
 * constructor. Each GetTiles call stamps the tiles it returns with a new cycle number and then
 * unloads and evicts every cached tile not stamped in that call. Downloads are written to a
 * temporary file and renamed into place, with an optional hill shade image fetched second.
 */
package de.alsanor.framework.rungps.coreuv.data.map_images;

import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;
import de.alsanor.framework.rungps.frameworks.application.ThisApplication;
import de.alsanor.framework.rungps.frameworks.gps.Position;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Vector;

public class OSMTiles implements Runnable {
	/**
	 * Keyed by the tile's relative path, which starts with the tile type's directory, so tiles of
	 * different sources never share a key.
	 */
	HashMap<String, OSMTile> tilesCache = new HashMap<String, OSMTile>();
	private AtlasFileTileSource zfts = new AtlasFileTileSource();

	MapSource mapSource;

	/**
	 * Raised once per GetTiles call; cached tiles whose stamp differs after the call are evicted.
	 */
	int tileUsageCycle;
	String error;

	/**
	 * Shared with the download thread; every access locks on the vector itself.
	 */
	Vector<OSMTile> downloadQueue = new Vector<OSMTile>();
	Thread osmTileDownloadThread;

	public OSMTiles(String systemDirName) {
		// The thread starts before mapSource is set, but its first action is to sleep for three
		// seconds.
		initOSMTileDownloadThread();
		setType(systemDirName);
	}

	public void setType(String systemDirName) {
		MapSourceRegistry msr = MapSourceRegistry.GetInstance();
		MapSource ms = msr.GetMapSource(systemDirName);
		if (ms == null)
			ms = msr.GetDefaultMapSource();

		mapSource = ms;

		// Wenn der Kartentyp geändert wird, dann muss die Liste gelöscht werden
		synchronized (downloadQueue) {
			// Locking here, as AddToDownloadQueue and GetFromDownloadQueue do, keeps the download
			// thread from taking a tile of the old source.
			downloadQueue.clear();
		}
	}

	public RunGPSAtlasFile getAtlasFile(String fileName) {
		return zfts.getAtlasFile(fileName, mapSource);
	}

	public void close() {
		zfts.close();
	}

	public Vector<OSMTile> GetTiles(Position upperLeft,
			Position lowerRight, int targetBaseZoom, boolean download,
			boolean backgroundDownload) {
		int targetZoom;

		// Clamps the zoom to the source's range, e.g. a request for 19 on a source with maxZoom 17
		// uses 17; minZoom is applied last, so it wins if it exceeds maxZoom.
		if (targetBaseZoom > mapSource.maxZoom)
			targetZoom = mapSource.maxZoom;
		else
			targetZoom = targetBaseZoom;
		
		if (targetZoom < mapSource.minZoom)
			targetZoom = mapSource.minZoom;

		Vector<OSMTile> tiles = new Vector<OSMTile>();

		tileUsageCycle++;

		// One scratch tile turns the two corners into the inclusive column and row range to cover.
		OSMTile o = new OSMTile(mapSource.dirNameIsTileType, mapSource.hasHillShadeLayer());
		o.CalcXY(upperLeft.latitude, upperLeft.longitude, targetZoom);
		int minY = o.Y;
		int minX = o.X;
		o.CalcXY(lowerRight.latitude, lowerRight.longitude, targetZoom);
		int maxY = o.Y;
		int maxX = o.X;

		int x, y;

		for (x = minX; x <= maxX; x++) {
			for (y = minY; y <= maxY; y++) {
				boolean add = true;
				o = new OSMTile(mapSource.dirNameIsTileType, mapSource.hasHillShadeLayer());
				o.X = x;
				o.Y = y;
				o.zoom = targetZoom;

				String name = o.GetPath();

				// A cached tile is reused, so its loaded image and corners survive from earlier
				// calls.
				if (tilesCache.containsKey(name)) {
					o = tilesCache.get(name); // dieses daher festhalten!
				} else {
					if (o.GetMapImage().getImage() != null) {
						// Grösse der Kachel festlegen
						o.CalcLatLonFromTileXY();
						tilesCache.put(name, o);
					} else {
						if (mapSource.urlPattern.startsWith("http")) {
							// In background mode a missing tile is left out of the result even
							// when download is false, and appears on a later call once its file
							// exists.
							if (backgroundDownload) {
								if (download)
									DownloadOSMTileBackground(o);
								add = false;
							} else {
								if (download
										&& DownloadOSMTile(x, y, targetZoom, name,
												false)) {
									// Grösse der Kachel festlegen
									o.CalcLatLonFromTileXY();
									tilesCache.put(name, o);
								} else
									add = false;
							}
						}
					}
				}
				if (add) {
					o.tileUsageCycle = tileUsageCycle;
					tiles.add(o);
				}
			}
		}

		// am Ende des Display-Vorganges muss die Liste mit den tiles
		// bereinigt werden:

		Vector<OSMTile> dispose = new Vector<OSMTile>();
		// Unloads and removes every cached tile that was not part of this call's rectangle.
		for (OSMTile t : tilesCache.values())
			if (t.tileUsageCycle != tileUsageCycle) {
				t.GetMapImage().UnloadImage(); // Image freigeben
				dispose.add(t);
			}

		for (OSMTile t : dispose)
			tilesCache.remove(t.GetPath());

		return tiles;
	}

	/**
	 * Clears vectorOfAllTiles and refills it with every tile of the rectangle at every zoom of the
	 * source. It returns those whose image file is absent, without touching the cache.
	 */
	public Vector<OSMTile> VectorNonPresentTilesAtAllZoomLevels(
			Position upperLeft, Position lowerRight,
			Vector<OSMTile> vectorOfAllTiles) {
		Vector<OSMTile> result = new Vector<OSMTile>();

		vectorOfAllTiles.clear();

		for (int zoom = mapSource.minZoom; zoom <= mapSource.maxZoom; zoom++) {
			OSMTile o = new OSMTile(mapSource.dirNameIsTileType, mapSource.hasHillShadeLayer());
			o.CalcXY(upperLeft.latitude, upperLeft.longitude, zoom);
			int minY = o.Y;
			int minX = o.X;
			o.CalcXY(lowerRight.latitude, lowerRight.longitude, zoom);
			int maxY = o.Y;
			int maxX = o.X;

			int x, y;

			for (x = minX; x <= maxX; x++) {
				for (y = minY; y <= maxY; y++) {
					o = new OSMTile(mapSource.dirNameIsTileType, mapSource.hasHillShadeLayer());
					o.X = x;
					o.Y = y;
					o.zoom = zoom;
					String name = o.GetPath();

					String imageName = MapImage.GetDir() + File.separatorChar
							+ name;

					vectorOfAllTiles.add(o);

					if (!(new File(imageName).exists()))
						result.add(o);
				}
			}
		}

		return result;
	}

	public String GetError() {
		return error;
	}

	/**
	 * Returns true when the image already exists or was fetched. On failure it returns false and
	 * stores the exception message in error.
	 */
	public boolean DownloadOSMTile(int X, int Y, int Zoom, String name,
			boolean forceDownload) {
		byte[] buf = new byte[2048];
		int n;

		String imageName = MapImage.GetDir() + File.separatorChar + name;
		// Writing to the name plus "_" first keeps a partial download from appearing under the
		// final name.
		String tmpImageName = imageName + "_";

		if (forceDownload && (new File(imageName)).exists())
			(new File(imageName)).delete();

		if ((new File(imageName)).exists())
			return true;

		try {
			// Example: a pattern ending in "/$z/$x/$y.png" with zoom 3, X 4 and Y 2 becomes
			// ".../3/4/2.png".
			URL url = new URL(mapSource.urlPattern.replace("$z", "" + Zoom)
					.replace("$x", "" + X).replace("$y", "" + Y));
			URLConnection con = url.openConnection();
			con.setRequestProperty("REFERER", ThisApplication.url);
			con.setRequestProperty("USER-AGENT", ThisApplication.appName + " "
					+ RunGPSBase.version + " build " + RunGPSBase.build);

			InputStream is = con.getInputStream();
			FileOutputStream fs = null;
			try {
				String dir = (new File(tmpImageName)).getParent();
				(new File(dir)).mkdirs();

				fs = new FileOutputStream(tmpImageName, false);

				// Copies the stream in 2048-byte blocks until read returns 0 or -1.
				while ((n = is.read(buf, 0, 2048)) > 0) {
					fs.write(buf, 0, n);
				}
			} finally {
				try {
					if (fs != null)
						fs.close();
				} finally {
					is.close();
				}
			}
		} catch (Exception x) {
			error = x.getMessage();
			return false;
		}

		try {
			(new File(tmpImageName)).renameTo(new File(imageName));
		} catch (Exception x) {
			error = x.getMessage();
			return false;
		}

		// now download hill shade map if configured
		if (mapSource.hasHillShadeLayer()) {
			// The hill shade image gets its own file name from MapImage and the same
			// temp-then-rename steps.
			imageName = MapImage.makeHillShadeImageFilename(imageName);
			tmpImageName = imageName + "_";

			if (forceDownload && (new File(imageName)).exists())
				(new File(imageName)).delete();

			if ((new File(imageName)).exists())
				return true;

			try {
				URL url = new URL(
						mapSource.hillShadeUrlPattern.replace("$z", "" + Zoom)
								.replace("$x", "" + X).replace("$y",
										"" + Y));
				URLConnection con = url.openConnection();
				con.setRequestProperty("REFERER", ThisApplication.url);
				con.setRequestProperty("USER-AGENT",
						ThisApplication.appName + " " + RunGPSBase.version
								+ " build " + RunGPSBase.build);

				InputStream is = con.getInputStream();
				FileOutputStream fs = null;
				try {
					String dir = (new File(tmpImageName)).getParent();
					(new File(dir)).mkdirs();

					fs = new FileOutputStream(tmpImageName, false);

					while ((n = is.read(buf, 0, 2048)) > 0) {
						fs.write(buf, 0, n);
					}
				} finally {
					try {
						if (fs != null)
							fs.close();
					} finally {
						is.close();
					}
				}
			} catch (Exception x) {
				// we continue even if the hill shade layer does not load -
				// sometimes parts of the layer are not available for downlaod
				// but its not an error, unfortunately
				error = x.getMessage();
				// A hill shade failure still reports success because the main image is already in
				// place.
				return true;
			}

			try {
				(new File(tmpImageName)).renameTo(new File(imageName));
			} catch (Exception x) {
				error = x.getMessage();
			}
		}

		return true;
	}

	void initOSMTileDownloadThread() {
		osmTileDownloadThread = new Thread(this);
		osmTileDownloadThread.setName("osmDownloader");
		// Runs run() on its own thread named "osmDownloader".
		osmTileDownloadThread.start();
	}

	public void Shutdown() {
		// The interrupt only cuts a sleep in run() short; the loop ends only when
		// ThisApplication.shutdownRequested is set.
		if (osmTileDownloadThread != null)
			try {
				osmTileDownloadThread.interrupt();
			} catch (Exception x) {
			}
		zfts.close();
	}

	void AddToDownloadQueue(OSMTile o) {
		synchronized (downloadQueue) {
			String name = o.GetPath();

			// A tile whose path is already queued is not added again, so repeated GetTiles calls
			// do not queue the same download twice.
			for (OSMTile i : downloadQueue) {
				if (i.GetPath().equals(name))
					return;
			}

			downloadQueue.add(o);
		}
	}

	OSMTile GetFromDownloadQueue() {
		synchronized (downloadQueue) {
			if (downloadQueue.size() == 0)
				return null;
			// Takes the oldest entry, so tiles download in the order they were requested.
			OSMTile o = (OSMTile) downloadQueue.elementAt(0);
			downloadQueue.remove(0);
			return o;
		}
	}

	void DownloadOSMTileBackground(OSMTile o) {
		AddToDownloadQueue(o);
	}

	public void run() {
		try {
			Thread.sleep(3000);
		} catch (InterruptedException e) {
		}

		while (true) {
			// Checked before each queue poll, so at most the current download finishes after
			// shutdown is requested.
			if (ThisApplication.shutdownRequested)
				return;

			OSMTile o = GetFromDownloadQueue();

			if (o != null) {
				// keine force updates erzwingen - evtl. läuft noch ein Server ???
				DownloadOSMTile(o.X, o.Y, o.zoom, o.GetPath(), false);
				continue;
			}

			// queue is empty, poll again later
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
			}
		}
	}
}

/*
 * Keeps the list of descriptor-backed map images found in the map_images directory and an OSMTiles
 * manager for the default map source's tile type. Load() rebuilds the list from disk. GetMatches
 * collects the images and tiles that apply to an area, ordered by resolution, and
 * UnloadUnusedImages frees bitmaps that are not in such a result. The ActivateMapImage methods
 * choose the image tracked as current. Changes to the list and walks through it lock on this
 * object.
 */
package de.alsanor.framework.rungps.coreuv.data.map_images;

import de.alsanor.framework.rungps.coreuv.gui.android.MessageBox;
import de.alsanor.framework.rungps.coreuv.utils.FileUtils;
import de.alsanor.framework.rungps.frameworks.geo_data.GPX;
import de.alsanor.framework.rungps.frameworks.gps.Position;
import de.alsanor.framework.rungps.frameworks.gps.impl.gps_tools.GPSMath;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

public class MapImages extends ArrayList<MapImage>
{
   private static final long serialVersionUID = 1L;
   
   OSMTiles tiles = new OSMTiles(
		   MapSourceRegistry.GetInstance().GetDefaultMapSource().dirNameIsTileType);
   
   MapImage currentlyActivatedMapImage;
   
   public MapImage getCurrentlyActivatedMapImage()
   {
	   return currentlyActivatedMapImage;
   }
   
   public OSMTiles GetOSMTilesManager()
   {
	   return tiles;
   }
   
   /**
    * Returns only the number of images imported from GPX files, not those loaded from existing
    * descriptors. The list is rebuilt under the lock that GetMatches and UnloadUnusedImages take.
    */
   public synchronized int Load()
   {
	   // An empty match list makes every loaded bitmap count as unused, so all bitmaps are freed
	   // before the entries are dropped.
	   UnloadUnusedImages(new Vector<MapImage>());
	   
	   clear();
		
		int nImportCounter = 0;
		
		String dirName = MapImage.GetDir();
		File dir = new File(dirName);
		String fl[] = dir.list();
		// dir.list() returns null when the directory cannot be read; the list stays empty and 0 is
		// returned.
		if(fl == null) return 0;
		for(String fname : fl)
		{
			// add map image
			String fname2 = fname.toLowerCase();
		 // The suffix check is case-insensitive, but the original name is kept for building the
		 // descriptor and GPX paths.
		 if(fname2.endsWith("." + MapImage.PNG_SUFFIX ) ||
		    fname2.endsWith("." + MapImage.GIF_SUFFIX ) ||
		    fname2.endsWith("." + MapImage.JPG_SUFFIX ) )
		 {
			String xmlFName = FileUtils.ReplaceSuffix(				 
					fname, MapImage.DESCRIPTOR_SUFFIX);
			String xmlPath = dirName + File.separatorChar + xmlFName;
			
			// A descriptor takes precedence; a GPX file beside the image is used only when no
			// descriptor exists. The import writes a descriptor, so the next Load reads that
			// instead.
			if(new File(xmlPath).exists())
			{
			  MapImage pm = new MapImage(fname);  
			  if(pm.Load()) add(pm);
			}
			else
			{
				// check for GPX files right in the map directory
				// and convert if found
				String gpxfilePath = FileUtils.ReplaceSuffix(xmlPath, 
					  	MapImage.GPX_DESCRIPTOR_SUFFIX);
				if(new File(gpxfilePath).exists())
				{
					GPX gpx = new GPX();
					if(gpx.Load(gpxfilePath))
					{
							MessageBox.show("Importing GPX map position file for map '" +
									fname + "' ...");
							MapImage pm = new MapImage(fname);
							if(pm.Load(gpx.getUpperLeftCorner(), gpx.getLowerRightCorner()))
							{
								add(pm);
								nImportCounter++;
							}
					}
					else
					{
						// rename the unreadable file so it is not read again
						MessageBox.show("Reading GPX map calibration file '" +
								gpxfilePath + "' failed");
						// The file gets a ".err" suffix ("map.gpx" becomes "map.gpx.err"), so this
						// scan no longer finds it.
						new File(gpxfilePath).renameTo(
								new File(FileUtils.ReplaceSuffix(gpxfilePath, MapImage.GPX_DESCRIPTOR_SUFFIX + ".err")));
					}
				}
			}
		 }
		}		
		
		return nImportCounter;
   }
	
	int CompareMapImagesByResolution(MapImage pm1Image, MapImage pm2Image)
	{
		// Orders by resolution in the same way as MapImagesComparatorByResolution.
		if(pm1Image.getResolution() == pm2Image.getResolution()) return 0;
		
		if(pm1Image.getResolution() > pm2Image.getResolution()) return 1;
		
		return -1;			
	}
	
	/**
	 * returns all matching map images sorted by ascending resolution
	 */
	public Vector<MapImage> GetMatches(Position p1, Position p2, 
			Position accuracy, int speed, 
			boolean cacheEnabled, boolean showCachedTilesIfZoomed,
			boolean useSatelliteTiles, boolean addAlwaysTilesForThisZoomLevel, 
			String mapType)
	{
		Vector<MapImage> miv = new Vector<MapImage>();  
		    		
		// look for matching map images
      synchronized(this)
      {
		if(cacheEnabled)	
		{ 
				// Tests each stored image for overlap with the box spanned by accuracy and p2.
				for(MapImage mapImage : this)
					if(mapImage.Matches(accuracy, p2)) miv.add(mapImage);
	    }
			
		final double TILE_LIST_REQUESTED_LIMIT = 500000;
		
		// get map tiles
		if(showCachedTilesIfZoomed)
		{
		tiles.setType(mapType);
		double rangeM = GPSMath.CalculateDistance(p2.latitude, 
				                                  p2.longitude,
				                                  accuracy.latitude,
				                                  accuracy.longitude);
		
		// Tiles are requested only when that diagonal is a number and no more than 500000 in
		// GPSMath's distance units.
		if( (! Double.isNaN(rangeM))          &&
			rangeM <= TILE_LIST_REQUESTED_LIMIT )
		{			
		 for(OSMTile tile : tiles.GetTiles(accuracy, p2, speed, 
                                                    useSatelliteTiles, 
                                                    addAlwaysTilesForThisZoomLevel
                                                    ))
			miv.add(tile.GetMapImage());
		}
		}
      }
		// sort
      Collections.sort(miv, new MapImagesComparatorByResolution());
		return miv;
	}
	
	public class MapImagesComparatorByResolution implements Comparator<MapImage>
	{
		@Override
		public int compare(MapImage pm1, MapImage pm2)
		{
			// Lower resolutions sort first.
			if(pm1.getResolution() > pm2.getResolution())       return 1;
			else if(pm1.getResolution() == pm2.getResolution()) return 0;
			else                                                return -1;						
		}
	}
	
	public void UnloadUnusedImages(Vector<MapImage> matchList)
	{		
      synchronized(this)
      {
		for (MapImage mapImage : this)
			
		 if(mapImage.ImageIsLoaded() && 
			(! matchList.contains(mapImage)) )
		 {
			 // contains uses equals, which MapImage does not override here, so only the same
			 // instances count as matches.
			 mapImage.UnloadImage();
		 }
      }
	}
		
	public MapImage Get(String fname)
	{
		if(fname == null) return null;
		
	  synchronized(this)
	  {
		// Returns the first entry whose filename matches exactly, case-sensitively.
		for(MapImage mapImage : this)
			if(mapImage.getFilename().equals(fname)) 
				return mapImage;
		return null;
	  }
	}

	public MapImage ActivateMapImage(String fname)
	{
		MapImage mapImage = null;
		// A null or unknown name clears the current activation.
		if(fname != null) 
			mapImage = Get(fname);
		currentlyActivatedMapImage = mapImage;
		return mapImage;
	}

	public MapImage ActivateMapImage(Position position)
	{
		MapImage mapImage = null;
      synchronized(this)
      {
	    for(MapImage mi : this)
		 if(mi.Matches(position))
		  if(mapImage == null || mi.getResolution() > mapImage.getResolution()) 
			mapImage = mi;	
	    
	    // Switching to a different image frees the previous image's bitmaps. When nothing contains
	    // the position, the current image is kept and returned unchanged.
	    if(mapImage != null &&
	    		mapImage != currentlyActivatedMapImage && 
	    		currentlyActivatedMapImage != null)
	    {
	    	currentlyActivatedMapImage.UnloadImage();
	    }
	    if(mapImage != null)
	      currentlyActivatedMapImage = mapImage;	    
      }
	    
		return currentlyActivatedMapImage;		
	}
}

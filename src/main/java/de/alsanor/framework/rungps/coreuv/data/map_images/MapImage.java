/*
 * Describes one georeferenced map image stored under the map_images configuration directory, given
 * by its corner positions, and decodes its bitmap and an optional hill-shade bitmap on demand.
 * Load(Position, Position) and Load(Placemark) set the corners, compute the derived sizes and
 * write an XML descriptor through Save(). Load() reads an existing descriptor and rebuilds missing
 * values. The size getters are lazy: a cached value of zero means "not computed yet", and
 * computing the image sizes decodes the bitmap through getImage(). getImage, getHillShadeImage,
 * Save, Load() and UnloadImage all lock on the instance, so loading and recycling bitmaps do not
 * interleave.
 */
package de.alsanor.framework.rungps.coreuv.data.map_images;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import de.alsanor.framework.rungps.coreuv.components.map.MapPainterMetrics;
import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;
import de.alsanor.framework.rungps.coreuv.gui.android.MessageBox;
import de.alsanor.framework.rungps.coreuv.utils.FileUtils;
import de.alsanor.framework.rungps.coreuv.utils.FormatUtils;
import de.alsanor.framework.rungps.coreuv.utils.XmlUtils;
import de.alsanor.framework.rungps.frameworks.geo_data.Placemark;
import de.alsanor.framework.rungps.frameworks.gps.Coord2;
import de.alsanor.framework.rungps.frameworks.gps.Coord2I;
import de.alsanor.framework.rungps.frameworks.gps.Position;
import de.alsanor.framework.rungps.frameworks.gps.impl.gps_tools.GPSMath;
import de.alsanor.framework.rungps.frameworks.nanoxml.XMLElement;
import de.alsanor.framework.rungps.guiuv.utils.Rectangle;

import java.io.File;
import java.util.Date;
import java.util.Map;

public class MapImage
{	
	public static final String DIR_NAME = "map_images";	
	
	public static final String PNG_SUFFIX = "png";
	public static final String GIF_SUFFIX = "gif";
	public static final String JPG_SUFFIX = "jpg";
	public static final String DESCRIPTOR_SUFFIX = "xml";
	public static final String GPX_DESCRIPTOR_SUFFIX = "gpx";
	public static final String KMZ_DESCRIPTOR_SUFFIX = "kmz";
	public static final String GMI_DESCRIPTOR_SUFFIX = "gmi";
	public static final String HILL_SHADE_EXTENSION = "_hillShade";

	public static final String ROOT_ELEMENT_NAME = "mapImage";
	
	/**
	 * Cached result of GetRepresentedRectOnEarth; the fields below hold the inputs it was computed
	 * from, and it is reused only while all of them are unchanged.
	 */
	private Rectangle representedRectOnEarth; 
	Position representedRectOnEarthUsedPosRef;
	double representedRectOnEarthProjectionFactor;
	double representedRectOnEarthMapPositionX, representedRectOnEarthMapPositionY;
	int representedRectOnEarthScreenWidth, representedRectOnEarthScreenHeight;
	
	String filename;
	public Position upperLeftCorner;
	public Position lowerRightCorner;
	
	/**
	 * Only when true does getHillShadeImage look for the companion "_hillShade" file.
	 */
	boolean hasHillShadeLayer = false;  
	
	Bitmap image;
	Bitmap hillShadeImage;
	/**
	 * Once set, getImage stops retrying. UnloadImage does not clear this flag, so a failed image
	 * stays failed for the life of this object.
	 */
	boolean failedLoading = false;
	boolean hillShadeFailedLoading = false;
	String errorMsg;
	/**
	 * Milliseconds since the epoch of the last getImage call; UnloadImage resets it to 0.
	 */
	public long lastImageUseTimestamp = 0;
	
	/**
	 * Zero marks a value that has not been computed yet. resolution is image diameter in pixels
	 * times 1000, divided by map diameter.
	 */
	int resolution = 0, diameterOfImage = 0, diameterOfMap = 0, pixelWidth = 0, pixelHeight = 0;    
    
	public static String makeHillShadeImageFilename(String imageFilename)
	{
		// Only the literal ".png" is replaced, so "a/b.png" becomes "a/b_hillShade.png"; names
		// without ".png" come back unchanged.
		return imageFilename.replace(".png", "_hillShade.png");
	}

	public MapImage(String filename)
	{
		this.filename = filename;
	}
	
	public MapImage(String filename, boolean hasHillShadeLayer)
	{
		this.filename = filename;
		this.hasHillShadeLayer = hasHillShadeLayer;
	}

	public String getFilename()
	{
		return filename;
	}
	
	public boolean FailedLoading()
	{
		return failedLoading;
	}
	
	public String getErrorMsg()
	{
		return errorMsg;
	}
	
	public Bitmap getImage()
	{
	  synchronized(this)
	  {
		// Decoding is attempted only while no bitmap is held and no earlier attempt failed. A
		// missing file leaves both unchanged, so the next call checks again.
		if((image == null) && (! failedLoading))
		 try
		 {
			BitmapFactory.Options checkOptions = new BitmapFactory.Options();
			checkOptions.inPreferredConfig = Bitmap.Config.RGB_565;
			
			String mapImageDir = RunGPSBase.getInstance().getConfigurationRootPath() 
							        + File.separatorChar + DIR_NAME;
			
			// A filename whose first path segment ends in ".ratlas" names an entry inside that
			// atlas file rather than a plain file. For example, "x.ratlas/t.png" reads entry
			// "t.png" from map_images/x.ratlas.
			int nAtlasSep = filename.indexOf(File.separatorChar);
			String atlasName = (nAtlasSep > 0) ? filename.substring(0, nAtlasSep) : null;
			
			if(atlasName != null && atlasName.endsWith(".ratlas"))
			{
				OSMTiles tilesMgr = RunGPSBase.getInstance().getMapImages().GetOSMTilesManager();
				RunGPSAtlasFile atlasFile = tilesMgr.getAtlasFile(
					mapImageDir + File.separatorChar + atlasName);
				if(atlasFile != null)
				{
					String atlasMapFilename = filename.substring(nAtlasSep + 1);					
					byte[] data = atlasFile.getData(atlasMapFilename);
					
					if(data != null)
					{
						// Decoded without checkOptions, so the RGB_565 preference applies only to
						// plain files.
						image = BitmapFactory.decodeByteArray(data, 0, data.length);
						// Bitmaps narrower or shorter than 100 pixels are rejected and recycled,
						// and failedLoading is set, so later calls return null without decoding
						// again.
						if((image == null) || (image.getHeight() < 100) || (image.getWidth() < 100) ||
								image.isRecycled())
						{
						    if(image != null)
						    {
						        image.recycle();
						        image = null;
						    }
						    failedLoading = true;
						    errorMsg = "Failed to load";
						}
					}
				}
			}
			else
			{
				String path = mapImageDir + File.separatorChar + filename;
				File f = new File(path);
				if(f.exists())
				 {
					Log.d("Image Loader", "loading " + path);
					
				    image = BitmapFactory.decodeFile(
				    		path, checkOptions);				
				    if((image == null) || (image.getHeight() < 100) || (image.getWidth() < 100) ||
							image.isRecycled())
				    {
				        if(image != null)
				        {
				            image.recycle();
				            image = null;
				        }
				        failedLoading = true;
				        errorMsg = "Failed to load";
				    }
				 }
			}
		 }
		 catch(Throwable t)
		 {
			 // Catching Throwable also records decode errors such as running out of memory; the
			 // message becomes errorMsg and no further attempt is made.
			 failedLoading = true;
			 errorMsg = t.getMessage();
		 }
		
	    // Updated on every call, even when the result is null.
	    lastImageUseTimestamp = new Date().getTime();
		return image;
	  }
	}


	public Bitmap getHillShadeImage()
	{
		if( ! hasHillShadeLayer                       ) return null;
		
		synchronized(this)
		{
			if( hillShadeImage == null &&
				hillShadeFailedLoading == false )
			{
				try
				{
						BitmapFactory.Options checkOptions = new BitmapFactory.Options();
						checkOptions.inPreferredConfig = Bitmap.Config.RGB_565;
						
						String mapImageDir = RunGPSBase.getInstance().getConfigurationRootPath() 
								        + File.separatorChar + DIR_NAME;
						
						String hillShadeFile = makeHillShadeImageFilename(filename);
						
						String path = mapImageDir + File.separatorChar + hillShadeFile;
						File f = new File(path);
						if(f.exists())
						{
							// A null decode result leaves hillShadeFailedLoading false, so the
							// next call tries again; only a thrown error stops further attempts.
							this.hillShadeImage = BitmapFactory.decodeFile(
									path, checkOptions);
						}
				 }
				 catch(Throwable t)
				 {
					 // do not show error message for hill shade images
					 hillShadeFailedLoading = true;
				 }
			}
			return hillShadeImage;
		}
	}
	
	public boolean ImageIsLoaded()
	{
		return(image != null);
	}
	
	public int getResolution()
	{
		// Computed once and only when the map diameter is non-zero. Integer example: image
		// diameter 1414 and map diameter 2828 give 1414*1000/2828 = 500.
		if(resolution == 0)
		 if(getDiameterOfMap() != 0)
		  resolution = getDiameterOfImage() * 1000 / getDiameterOfMap();
		return resolution;
	}
	
	public int getDiameterOfImage()
	{
		if(diameterOfImage == 0)
		{
			// Decodes the bitmap if needed; without a bitmap, 0 is returned and nothing is cached,
			// so a later call retries.
			Bitmap i = getImage();
			if(i == null) return 0;
		 // Pixel length of the diagonal, for example 3000x4000 gives 5000.
		 diameterOfImage = (int) (Math.sqrt(i.getWidth() * i.getWidth() + 
				 i.getHeight() * i.getHeight())); 
		}
		return diameterOfImage;
	}
	
	public void setDiameterOfImage(int diameterOfImage)
	{
		this.diameterOfImage = diameterOfImage;
	}
	
	public int getDiameterOfMap()
	{
		// Great-circle distance between the two corners as returned by GPSMath; it needs
		// upperLeftCorner and lowerRightCorner to be set.
		if(diameterOfMap == 0)
		 diameterOfMap = (int) GPSMath.CalculateDistance(upperLeftCorner.latitude, upperLeftCorner.longitude, 
				                   lowerRightCorner.latitude, lowerRightCorner.longitude);
		return diameterOfMap;
	}

	public int getPixelWidth()
	{
		if(pixelWidth == 0)
		{
			Bitmap i = getImage();
			if(i != null) pixelWidth = i.getWidth(); 
		}
		return pixelWidth;
	}
	
	public int getPixelHeight()
	{
		if(pixelHeight == 0)
		{
			Bitmap i = getImage();
			if(i != null) pixelHeight = i.getHeight(); 
		}
		return pixelHeight;
	}
	
	public String getDescriptorFilePath()
	{
		if(filename == null) return null;
		else return GetDir() + File.separatorChar + 
			FileUtils.ReplaceSuffix(filename, DESCRIPTOR_SUFFIX);
	}	
	
	public String getImageFilePath()
	{
		if(filename == null) return null;
		else return GetDir() + File.separatorChar + filename;
	}	
	
	/**
	 * Multiplies a Placemark's lookAt range in Load(Placemark) to give the image width on the
	 * ground.
	 */
	public static final double RANGE2WIDTH_FACTOR = 1.1533539764621363;
	
	/**
	 * Represents rectangle on the screen in screen coordinates
	 */
	public Rectangle GetRepresentedRectOnEarth(Position representedRectOnEarthUsedPosRef,
					                           MapPainterMetrics map)
	{
		// cache info    
		Coord2 c2 = map.GetMapPosition(); 
		// The reference position is compared by its coordinates, together with the projection
		// factor, map position and screen size.
		if (representedRectOnEarth != null &&
			this.representedRectOnEarthUsedPosRef.latitude == representedRectOnEarthUsedPosRef.latitude && 
			this.representedRectOnEarthUsedPosRef.longitude == representedRectOnEarthUsedPosRef.longitude && 
			map.getProjectionFactor() == representedRectOnEarthProjectionFactor && 
			c2.x == representedRectOnEarthMapPositionX &&
			c2.y == representedRectOnEarthMapPositionY &&
			map.getScreenWidth() == representedRectOnEarthScreenWidth &&
			map.getScreenHeight() == representedRectOnEarthScreenHeight) 
			return representedRectOnEarth;             // return cached info    		
		this.representedRectOnEarthUsedPosRef = representedRectOnEarthUsedPosRef;
		representedRectOnEarthProjectionFactor = map.getProjectionFactor();	    	
		representedRectOnEarthMapPositionX = c2.x;
		representedRectOnEarthMapPositionY = c2.y;
		representedRectOnEarthScreenWidth = map.getScreenWidth();
		representedRectOnEarthScreenHeight = map.getScreenHeight();
		// calculate info
		
	// check how the map (mostly rotated) would look like on the screen
	// and represent that "rubber band rectangle" in screen coordinates
		Position c3 = new Position();
		c3.latitude = upperLeftCorner.latitude;
		c3.longitude = lowerRightCorner.longitude;
		Position c4 = new Position();
		c4.latitude = lowerRightCorner.latitude;
		c4.longitude = upperLeftCorner.longitude;			
		Coord2I pos1 = map.Earth2Screen(upperLeftCorner, representedRectOnEarthUsedPosRef);
		Coord2I pos2 = map.Earth2Screen(lowerRightCorner, representedRectOnEarthUsedPosRef);
		Coord2I pos3 = map.Earth2Screen(c3, representedRectOnEarthUsedPosRef);
		Coord2I pos4 = map.Earth2Screen(c4, representedRectOnEarthUsedPosRef);
	// Averages the projected corners pairwise to turn the possibly rotated quadrilateral into an
	// axis-aligned box. For example, pos1.x=10 and pos4.x=14 give x1=12.
	int x1 = (pos1.x + pos4.x) >> 1,
		y1 = (pos1.y + pos3.y) >> 1,
		x2 = (pos3.x + pos2.x) >> 1,
		y2 = (pos4.y + pos2.y) >> 1;
		// The y value is flipped against the screen height. Width and height include both edges,
		// hence the +1.
		return representedRectOnEarth = 
			new Rectangle(x1, map.getScreenHeight() - y1,   x2 - x1 + 1, y1 - y2 + 1);
   }
	
	public void Save()
	{
	  // The descriptor sits beside the image with the suffix replaced by "xml", for example
	  // "map.png" becomes map_images/map.xml.
	  String fname = GetDir() + File.separatorChar + 
	       FileUtils.ReplaceSuffix(filename, DESCRIPTOR_SUFFIX);
	  synchronized(this)
	  {
		XMLElement root_node = new XMLElement();
		root_node.setName(ROOT_ELEMENT_NAME);

		XmlUtils.append(root_node, root_node, "upperLeftCornerLat", 
				FormatUtils.Double2StringEN(upperLeftCorner.latitude));
		XmlUtils.append(root_node, root_node, "upperLeftCornerLon", 
				FormatUtils.Double2StringEN(upperLeftCorner.longitude));
		XmlUtils.append(root_node, root_node, "lowerRightCornerLat", 
				FormatUtils.Double2StringEN(lowerRightCorner.latitude));
		XmlUtils.append(root_node, root_node, "lowerRightCornerLon", 
				FormatUtils.Double2StringEN(lowerRightCorner.longitude));

		// Cached values are written as they are; any that are still 0 make Load() recompute them
		// and save again.
		XmlUtils.append(root_node, root_node, "resolution",      resolution      + "");
		XmlUtils.append(root_node, root_node, "diameterOfMap",   diameterOfMap   + "");
		XmlUtils.append(root_node, root_node, "diameterOfImage", diameterOfImage + "");
		XmlUtils.append(root_node, root_node, "pixelWidth",      pixelWidth      + "");
		XmlUtils.append(root_node, root_node, "pixelHeight",     pixelHeight     + "");		

		try
		{
		 XmlUtils.save(root_node, fname);
		}
		catch(Exception e)
		{
			MessageBox.show("Error writing to map image descriptor file '" 
					+ fname + "', message: " + e.getMessage());			
		}
	  }
	}
	
	public boolean Load(Placemark imageInfo)
	{	
		double rangeM = imageInfo.lookAt.range * RANGE2WIDTH_FACTOR;
		// The ground height follows the pixel aspect ratio. For example, range 1000 gives rangeM ≈
		// 1153.35, and at 800x600 pixels rangeHM ≈ 865.0. Both getters decode the bitmap if
		// needed.
		double rangeHM = rangeM / getPixelWidth() * getPixelHeight();	
		// Corner offsets are half the width and height around the lookAt point: up-left is
		// negative x and positive y, down-right is the opposite.
		Coord2 lu = new Coord2(-rangeM / 2.0, rangeHM / 2.0);
		Coord2 rd = new Coord2( rangeM / 2.0, -rangeHM / 2.0);
		upperLeftCorner = GPSMath.ProjectSky2Earth(lu, 
				                      imageInfo.lookAt.longitude, imageInfo.lookAt.latitude, 6.371007E06);
		lowerRightCorner = GPSMath.ProjectSky2Earth(rd, 
                imageInfo.lookAt.longitude, imageInfo.lookAt.latitude, 6.371007E06);
		
		return Load(upperLeftCorner, lowerRightCorner);
	}
	
	public boolean Load(Position upperLeftCornerPosition, Position lowerRightCornerPosition)
	{
		upperLeftCorner = upperLeftCornerPosition;
		lowerRightCorner = lowerRightCornerPosition;		
		
		// These calls must run before Save() so that the descriptor holds the computed values.
		// Computing the image diameter decodes the bitmap, which UnloadImage then frees.
		getDiameterOfMap();
		getDiameterOfImage();
		getResolution();
		
		this.Save();
		UnloadImage();		
		// Always reports success; failures while saving are only shown in a message box.
		return true;		
	}
	
	public boolean Load()
	{	
	 String fname = GetDir() + File.separatorChar + 
		    FileUtils.ReplaceSuffix(filename, DESCRIPTOR_SUFFIX);
	 synchronized(this)
	 {
			XMLElement root_node = new XMLElement();
			
			File f = new File(fname);
			// Returns false without a message when no descriptor exists, and with a message when
			// it cannot be parsed.
			if(! f.exists()     	) return false;
			
			try
			{
				XmlUtils.load(root_node, fname);
			}
			catch(Exception e)
			{
				MessageBox.show("Error reading in map image descriptor file '" 
						+ fname + "', message: " + e.getMessage());
				return false;
			}
		
			Map<String, XMLElement> htNodes = root_node.getChildMap();
			
			upperLeftCorner = new Position();			
			upperLeftCorner.latitude  = XmlUtils.getDouble(htNodes, "upperLeftCornerLat"); 
			upperLeftCorner.longitude = XmlUtils.getDouble(htNodes, "upperLeftCornerLon");
			
			lowerRightCorner = new Position();			
			lowerRightCorner.latitude  = XmlUtils.getDouble(htNodes, "lowerRightCornerLat"); 
			lowerRightCorner.longitude = XmlUtils.getDouble(htNodes, "lowerRightCornerLon");
				
			resolution  	= XmlUtils.getInt(htNodes, "resolution");
			diameterOfMap   = XmlUtils.getInt(htNodes, "diameterOfMap");
			diameterOfImage = XmlUtils.getInt(htNodes, "diameterOfImage");
			pixelWidth      = XmlUtils.getInt(htNodes, "pixelWidth");
			pixelHeight     = XmlUtils.getInt(htNodes, "pixelHeight");
			
			// If any stored value is zero, all lazy getters run, the descriptor is rewritten, and
			// the bitmap decoded for them is released.
			if(resolution == 0 || diameterOfMap == 0 || diameterOfImage == 0 ||
			  pixelWidth == 0  || pixelHeight == 0)
			{
				// if annotation info is incomplete, generate 
			 getResolution();
			 getDiameterOfMap();
			 getDiameterOfImage();
			 getPixelWidth();
			 getPixelHeight();
			 Save();			 
			 UnloadImage();
			}
			
			return true;
	 }
	}

	public static String GetDir()
	{
		String dirPath = RunGPSBase.getInstance().getConfigurationRootPath() + 
		    File.separatorChar + DIR_NAME ;
		try
		{
			File f = new File(dirPath);	    
		    // mkdir has no effect when the directory already exists, so calling GetDir repeatedly
		    // is fine.
		    f.mkdir();
		}
		catch(Exception e)
		{
			MessageBox.show("Failed to create directory " + dirPath +
					": " + e.getMessage());
		}
		return dirPath;
	}
	
	public boolean Matches(Position ulc, Position lrc)
	{ 
		// Overlap test for a north-up box, with the upper latitude above the lower and the left
		// longitude below the right. It rejects only boxes entirely north, south, west or east, so
		// touching edges count as a match.
		if(upperLeftCorner.latitude < lrc.latitude) return false;
		
		if(lowerRightCorner.latitude > ulc.latitude) return false;

		if(upperLeftCorner.longitude > lrc.longitude) return false;

		if(lowerRightCorner.longitude < ulc.longitude) return false;
		
		return true;
	}
	
	public boolean Matches(Position pos)
	{
		// Bounds are inclusive; a position exactly on an edge matches.
		return ((pos.latitude >= lowerRightCorner.latitude) &&
				(pos.latitude <= upperLeftCorner.latitude) &&
				(pos.longitude >= upperLeftCorner.longitude) &&
				(pos.longitude <= lowerRightCorner.longitude));
	}
	
	public void UnloadImage()
	{
	  synchronized(this)
	  {
		if(image != null)
		{
			image.recycle();
			image = null;
		}
		if(hillShadeImage != null)
		{
			hillShadeImage.recycle();
			hillShadeImage = null;
		}
		// failedLoading is not reset here, so unloading does not re-enable a failed image.
		lastImageUseTimestamp = 0;
      }
	}
}

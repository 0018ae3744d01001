/*
 * Keeps a sparse grid of 0.01-degree EarthCell objects in a six-level tree of arrays and stores it
 * as an index file plus a paged map file. The constructor reads the index, recreating each listed
 * cell with its page number, and opens the map file read-only; GetCells reads cells inside a
 * latitude/longitude box, but only while that file is open. Add runs a trail through
 * TheEarthQualityFilter and passes each fragment to AddFrag, which drops points into their cells,
 * adds border points where the trail crosses cells and records each touched cell in changedCells.
 * SaveAndClose writes those cells into the map file, rewrites the whole index and leaves the map
 * file closed.
 */
package de.alsanor.framework.rungps.coreuv.data.theearth;

import android.util.Log;

import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;
import de.alsanor.framework.rungps.coreuv.data.training.TrainingEntry;
import de.alsanor.framework.rungps.coreuv.data.training.TrainingEntryType;
import de.alsanor.framework.rungps.coreuv.gui.android.MessageBox;
import de.alsanor.framework.rungps.frameworks.application.ThisApplication;
import de.alsanor.framework.rungps.frameworks.gps.Position;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.TreeMap;
import java.util.Vector;

public class TheEarth
{
	/**
	 * EARTH_PERIMETER is 2π times EARTH_RADIUS, and ANGLE_TO_METER_FACTOR is that perimeter
	 * divided by 360, the meters in one degree of a great circle.
	 */
	public static final double EARTH_RADIUS =  6372795.5;
	public static final double EARTH_PERIMETER = 4.004145505126019E07; // in meters
	public static final double ANGLE_TO_METER_FACTOR = 111226.2640312783;
	public static final double ANGLE_RESOLUTION = 0.01;
	/**
	 * One cell spans ANGLE_RESOLUTION degrees, which at ANGLE_TO_METER_FACTOR is about 1112 m of
	 * latitude.
	 */
	public static final int CELLHEIGHT = 1113; // in meter

	/**
	 * The page count of the map file is its length divided by PAGE_SIZE, with a partial last page
	 * not counted.
	 */
	public static final int PAGE_SIZE = 128;
	public static final int PAGE_HEADER_SIZE = 24;

	/**
	 * 360 degrees divided by ANGLE_RESOLUTION.
	 */
	public static final double NUMBER_OF_CELLS_ON_EQUATOR = 36000;
	/**
	 * Added before flooring, so a value such as 48.13 that is held as 48.12999... still lands in
	 * the cell it names.
	 */
	public static final double ERROR_INCREMENT = 1e-07;
	public static final int MAX_NR_OF_CELLS = 30;
	
	// File system
    public static final String THE_EARTH_DATA_DIR = "itm";
    public static final String THE_EARTH_ITM_INDEX_FILENAME = "itm_index.dat";
    public static final String THE_EARTH_MAP_FILENAME = "itm.dat";
    public static final String THE_EARTH_CELL_INDEX_FILENAME = "index.dat";

    /**
     * Levels of the cell tree: each class's array is indexed by the unit in its own name, 360
     * longitude degrees, 180 latitude degrees, then ten tenths and ten hundredths of each, with
     * the last level holding the cells. A branch stays null until a cell below it is created.
     */
    class LatHundredths
	{
		public EarthCell [] entries;
	}
	class LonHundredths
	{
		public LatHundredths [] entries;
	}
	class LatTenths
	{
		public LonHundredths [] entries;
	}
	class LonTenths
	{
		public LatTenths [] entries;
	}
	class LatDegrees
	{
		public LonTenths [] entries;
	}
	class LonDegrees
	{
		public LatDegrees [] entries;
	}
	
	LonDegrees lonDegrees = new LonDegrees();
	TheEarthQualityFilter qualityFilter = new TheEarthQualityFilter();
	/**
	 * Cells touched since the last save, keyed by cell ID, so each one is saved once and in ID
	 * order.
	 */
	TreeMap<Integer, EarthCell> changedCells = new TreeMap<Integer, EarthCell>();
	
	/**
	 * Counts every cell created by Add, including those recreated from the index file.
	 */
	int nrOfCells = 0; 
	/**
	 * Next free page number in the map file; GetNewITMPage hands it out and increments it.
	 */
	int nrOfPagesInITM = 0;
	
	public int getNrOfCellsInITM() { return nrOfCells; }
	
	// ITM file, opened read-only when it exists
	RandomAccessFile itmFilestream; 
    
	/**
	 * Loading happens here, so RunGPSBase must already be able to give its configuration root
	 * path.
	 */
	public TheEarth() {
		lonDegrees.entries = new LatDegrees[360]; // one entry per degree of longitude
		LoadAndOpenITM();
	}

	public void Add(Vector<TrainingEntry> trainingEntries, Position currentPosition) {
		// The lock is held across filtering and every fragment, so no other trail or save
		// interleaves with them.
		synchronized (this) {
			Vector<Vector<TrainingEntry>> fragments = qualityFilter.Filter(trainingEntries);
			for(Vector<TrainingEntry> fragment : fragments) {
				AddFrag(fragment, currentPosition);
			}
		}
	}
	
	/**
	 * Adds trainings entries
	 * @param trainingEntries
	 * @param currentPosition
	 */
	public void AddFrag(Vector<TrainingEntry> trainingEntries, Position currentPosition) 
	{
		synchronized (this) {
		synchronized (trainingEntries) {
			PosInCell posFromCompass = new PosInCell();
			PosInCell currentPositionPIC = new PosInCell();
			// -32768 marks these as unset; they are set back to it whenever the trail leaves a
			// cell, so no position state carries into the next cell.
			currentPositionPIC.lat = -32768;
			currentPositionPIC.lon = -32768;
			EarthCell currentCell = null;
			EarthCell recentCell = null;
			TrainingEntry recentTEntry = null;
			boolean firstPointAfterEnterOrExit = false;
			for (TrainingEntry tEntry : trainingEntries)
			{
				// Add only passes Position entries, but a direct caller of AddFrag may also pass
				// Info entries, which are placed like positions.
				if(tEntry.type != TrainingEntryType.Position
						&& tEntry.type != TrainingEntryType.Info)
					continue;
				
				// Fast path: the point lies in the same cell as the previous one.
				if((currentCell != null) && (currentCell.PositionBelongsToThisCell(tEntry.position)))
				{
					firstPointAfterEnterOrExit = currentCell.Add(tEntry.position, currentPosition, firstPointAfterEnterOrExit, posFromCompass, currentPositionPIC);
				}
				else
				{				
					// Finds or creates the point's cell; null means the point is outside the
					// accepted range or the tree could not be updated, and the point is skipped
					// with currentCell unchanged.
					EarthCell newCell = Add(tEntry.position);
					
					if(newCell != null)
					{
						recentCell = currentCell;
						currentCell = newCell;
						
						// Add may return the cell that is already current, and then no border
						// handling is done.
						if(recentCell != null && currentCell != recentCell)
						{
							// Search border. If exists: drop border point into cell
							Position borderPosition = recentCell.GetIntersection(recentTEntry.position, tEntry.position);
							// A zero latitude or longitude is taken to mean no intersection was
							// found.
							if(borderPosition.latitude != 0 && borderPosition.longitude != 0)
								recentCell.Add(borderPosition, currentPosition, firstPointAfterEnterOrExit, posFromCompass, currentPositionPIC);
							
							// Mark end
							recentCell.AddEndCell();
							currentPositionPIC.lat = -32768;
							currentPositionPIC.lon = -32768;
							posFromCompass.lon = -32768;
							posFromCompass.lat = -32768;
							firstPointAfterEnterOrExit = false;

							// Search border. If exists: drop border point into cell
							Position borderPosition2 = currentCell.GetIntersection(tEntry.position, recentTEntry.position);
							if(borderPosition2.latitude != 0 && borderPosition2.longitude != 0)
							{
								firstPointAfterEnterOrExit = currentCell.Add(borderPosition2, currentPosition, false, posFromCompass, currentPositionPIC);	
							}
						}

						// Positions Earth Grid (EG)
						firstPointAfterEnterOrExit = currentCell.Add(tEntry.position, currentPosition, firstPointAfterEnterOrExit, posFromCompass, currentPositionPIC);
						
						// currentCell is only ever assigned in this branch, so every cell the fast
						// path later uses has been recorded here.
						synchronized (changedCells)
						{
							int id = currentCell.getID();
							if (!changedCells.containsKey(id)) 
							{
								changedCells.put(currentCell.getID(), currentCell);
							}
						}
					}
				}
				recentTEntry = tEntry;	
			}
			// The cell holding the last placed point has its segment closed too; an empty or fully
			// skipped fragment adds nothing.
			if(currentCell != null)
				currentCell.AddEndCell();
		}
		}
	}

	/**
	 * Returns a point on c1's boundary on the side facing c2, judged only by the two cells'
	 * positions. If they differ in one coordinate, the point lies on that edge with the other
	 * coordinate taken from p1; for example, c2 north of c1 gives c1's north latitude and p1's
	 * longitude. If both differ, c1's corner facing c2 is returned, such as the north-east corner.
	 * When neither differs, the west edge is used.
	 */
	Position ComputeIntersection(Position p1, EarthCell c1, Position p2, EarthCell c2) {
		Position pc1 = c1.getPosition();
		Position pc2 = c2.getPosition();

		boolean lat = pc1.latitude != pc2.latitude;
		boolean lon = pc1.longitude != pc2.longitude;

		if(!lat || !lon)
		{
			Position p = new Position();
			if(lat) {
				if(pc1.latitude < pc2.latitude) {
					p.latitude = c1.NWCorner().latitude;
					p.longitude = p1.longitude;
				} else {
					p.latitude = c1.SWCorner().latitude;
					p.longitude = p1.longitude;
				}
			} else {
				if(pc1.longitude < pc2.longitude) {
					p.latitude = p1.latitude;
					p.longitude = c1.SECorner().longitude;						
				} else {
					p.latitude = p1.latitude;
					p.longitude = c1.SWCorner().longitude;
				}
			}
			return p;
		}

		if(pc1.latitude < pc2.latitude) {
			if(pc1.longitude < pc2.longitude)
				return c1.NECorner();
			return c1.NWCorner();
		}
		if(pc1.longitude < pc2.longitude)
			return c1.SECorner();
		return c1.SWCorner();
	}
	
	EarthCell Add(Position position)
	{
		double latitude = position.latitude + ERROR_INCREMENT;
		// Latitudes at or beyond ±90 and longitudes at or beyond ±180 after the increment get no
		// cell, which keeps the degree indexes within 0..179 and 0..359.
		if(latitude >= 90 || latitude <= -90) return null;
		double longitude = position.longitude + ERROR_INCREMENT;
		if(longitude >= 180 || longitude <= -180) return null;
		
		// The degree is floored and the digits are those of the part above it, so each cell has its
		// own slot on both sides of the Greenwich meridian and of the equator. For example, lat
		// 48.137 and lon 11.575 give lon index 191, lat index 138, lon tenth 5, lat tenth 1, lon
		// hundredth 7 and lat hundredth 3; lon -0.115 gives lon index 179, tenth 8, hundredth 8.
		int latDegree = (int)Math.floor(latitude);
		int lonDegree = (int)Math.floor(longitude);
		int latTenth = getDigit1(latitude);
		int lonTenth = getDigit1(longitude);
		int latHundredth = getDigit2(latitude);
		int lonHundredth = getDigit2(longitude);
		
		// Each missing level is created on the way down, so after this walk the whole path to the
		// cell exists.
		try {
		
			LatDegrees latDegrees = lonDegrees.entries[lonDegree + 180];
			if(latDegrees == null) {
				latDegrees = new LatDegrees();
				latDegrees.entries = new LonTenths[180];
				lonDegrees.entries[lonDegree + 180] = latDegrees;
			}
			LonTenths lonTenths = latDegrees.entries[latDegree + 90];
			if(lonTenths == null) {
				lonTenths = new LonTenths();
				lonTenths.entries = new LatTenths[10];
				latDegrees.entries[latDegree + 90] = lonTenths;
			}
			
			LatTenths latTenths = lonTenths.entries[lonTenth];
			if(latTenths == null) {
				latTenths = new LatTenths();
				latTenths.entries = new LonHundredths[10];
				lonTenths.entries[lonTenth] = latTenths;
			}
			LonHundredths lonHundredths = latTenths.entries[latTenth];
			if(lonHundredths == null) {
				lonHundredths = new LonHundredths();
				lonHundredths.entries = new LatHundredths[10];
				latTenths.entries[latTenth] = lonHundredths;
			}
			LatHundredths latHundredths = lonHundredths.entries[lonHundredth];
			if(latHundredths == null) {
				latHundredths = new LatHundredths();
				latHundredths.entries = new EarthCell[10];
				lonHundredths.entries[lonHundredth] = latHundredths;
			}
			EarthCell earthCell = latHundredths.entries[latHundredth];
			if (earthCell == null) {
				// The new cell keeps the incremented point that created it as its position, not
				// the cell's corner; SaveAndClose writes this position to the index.
				Position p = new Position();
				p.latitude = latitude;
				p.longitude = longitude;
				earthCell = new EarthCell(p);
				latHundredths.entries[latHundredth] = earthCell;
				nrOfCells++;
			}
			return earthCell;
		} catch(Exception e) {
			Log.e(ThisApplication.appName, "TheEarth.add", e);
		}
		return null;
	}
	
    /**
     * These take a digit of the part above the floored degree, so 48.137 gives 1 and 3, and
     * -0.115 (0.885 above -1) gives 8 and 8.
     */
    int getDigit1(double angle) { return Math.floorMod((int)Math.floor(angle * 10), 10); }
    int getDigit2(double angle) { return Math.floorMod((int)Math.floor(angle * 100), 10); }
	
	/**
	 * returns cell if it exists or null alternatively
	 */
	EarthCell GetCell(Position position)
	{
		// The position must lie within the ranges Add accepts; nothing here checks it.
		double latitude = position.latitude + ERROR_INCREMENT;
		double longitude = position.longitude + ERROR_INCREMENT;
		
		int latDegree = (int)Math.floor(latitude);
		int lonDegree = (int)Math.floor(longitude);
		int latTenth = getDigit1(latitude);
		int lonTenth = getDigit1(longitude);
		int latHundredth = getDigit2(latitude);
		int lonHundredth = getDigit2(longitude);
		
		// Read-only walk: a missing level means the cell was never created, and nothing is built.
		synchronized (this)
		{
			LatDegrees latDegrees = lonDegrees.entries[lonDegree + 180];
			if(latDegrees == null) return null;
			LonTenths lonTenths = latDegrees.entries[latDegree + 90];
			if(lonTenths == null) return null;
			LatTenths latTenths = lonTenths.entries[lonTenth];
			if(latTenths == null) return null;
			LonHundredths lonHundredths = latTenths.entries[latTenth];
			if(lonHundredths == null) return null;
			LatHundredths latHundredths = lonHundredths.entries[lonHundredth];
			if(latHundredths == null) return null;
			return latHundredths.entries[latHundredth];
		}
	}
	
	/**
	 * alternative version with position in internal format (angle * 100)
	 */
	EarthCell GetCell(int latitudeAngle100, int longitudeAngle100)
	{
		// The division floors like Add, so 4813 and 1157 reach the same cell as 48.13 and 11.57.
		// The value -4813 (the cell from -48.13 to -48.12) gives degree -49, tenth 8 and hundredth 7.
		int latDegree = Math.floorDiv(latitudeAngle100, 100);
		int lonDegree = Math.floorDiv(longitudeAngle100, 100);
		int latTenth = Math.floorMod(Math.floorDiv(latitudeAngle100, 10), 10);
		int lonTenth = Math.floorMod(Math.floorDiv(longitudeAngle100, 10), 10);
		int latHundredth = Math.floorMod(latitudeAngle100, 10);
		int lonHundredth = Math.floorMod(longitudeAngle100, 10);
		
		// latitudeAngle100 must lie in -9000..8999 and longitudeAngle100 in -18000..17999 for the
		// degree indexes to fit.
		synchronized (this)
		{
			LatDegrees latDegrees = lonDegrees.entries[lonDegree + 180];
			if(latDegrees == null) return null;
			LonTenths lonTenths = latDegrees.entries[latDegree + 90];
			if(lonTenths == null) return null;
			LatTenths latTenths = lonTenths.entries[lonTenth];
			if(latTenths == null) return null;
			LonHundredths lonHundredths = latTenths.entries[latTenth];
			if(lonHundredths == null) return null;
			LatHundredths latHundredths = lonHundredths.entries[lonHundredth];
			if(latHundredths == null) return null;
			return latHundredths.entries[latHundredth];
		}
	}

	/**
	 * Walks every created cell in tree order and lets each one reset its projection reference.
	 */
	public void ResetProjectionReferencePosition()
	{
		synchronized (this)
		{
			for(int i1 = 0; i1 < lonDegrees.entries.length; ++i1)
			{
				LatDegrees latDegrees = lonDegrees.entries[i1];
				if(latDegrees == null) continue;
				for(int i2 = 0; i2 < latDegrees.entries.length; ++i2)
				{
					LonTenths lonTenths = latDegrees.entries[i2];
					if(lonTenths == null) continue;
					for(int i3 = 0; i3 < lonTenths.entries.length; ++i3)
					{
						LatTenths latTenths = lonTenths.entries[i3];
						if(latTenths == null) continue;
						for(int i4 = 0; i4 < latTenths.entries.length; ++i4)
						{
							LonHundredths lonHundredths = latTenths.entries[i4];
							if(lonHundredths == null) continue;
							for(int i5 = 0; i5 < lonHundredths.entries.length; ++i5)
							{
								LatHundredths latHundredths = lonHundredths.entries[i5];
								if(latHundredths == null) continue;
								for(int i6 = 0; i6 < latHundredths.entries.length; ++i6)
								{
									EarthCell earthCell = latHundredths.entries[i6];
									if (earthCell == null) continue;
									earthCell.ResetProjectionReferencePosition();
								}
							}
						}
					}
				}
			}			
		}
	}

	public Vector<EarthCell> GetCells(Position latLonMin, Position latLonMax) {
		Vector<EarthCell> ret = new Vector<EarthCell>();

		// If there is no database, we don't want to make it!
		if(itmFilestream == null) return ret;
		
		// Collect existing cells within the range (angle * 100)
        int lat1 = (int)Math.floor(latLonMin.latitude * 100);
        int lon1 = (int)Math.floor(latLonMin.longitude * 100);        

        // The minimum is floored, the maximum is floored after the increment, and both loops are
        // inclusive. So min 48.131/11.571 and max 48.145/11.589 give rows 4813..4814 and columns
        // 1157..1158, at most four cells. A box whose minimum longitude exceeds its maximum, such
        // as one across ±180, yields none.
        int lat2 = (int)Math.floor((latLonMax.latitude + ERROR_INCREMENT) * 100);
        int lon2 = (int)Math.floor((latLonMax.longitude + ERROR_INCREMENT) * 100);        

        synchronized (this) {
		
	        while(lat1 <= lat2) {
	        	int lon = lon1;
	        	while(lon <= lon2) {
	        		EarthCell earthCell = GetCell(lat1, lon);
	        		if(earthCell != null)
	        			ret.add(earthCell);
	        		lon++;
	        	}	        	
	        	lat1++;
	        }
        }
        
        return ret;
	}
	
	public int GetNewITMPage()
	{
		synchronized(this) {
			// Returns the current count, then increments it, so successive calls give the page
			// numbers after those already in the file.
			return nrOfPagesInITM++;
		}
	}
	
	public int getNrOfPagesInITM() { return nrOfPagesInITM; }

	public RandomAccessFile getITMFilestream() { return itmFilestream; }
	
	public void LoadAndOpenITM() {
		synchronized (this) {
		synchronized (this) {
			
			String earthDir = RunGPSBase.getInstance().getConfigurationRootPath() + File.separatorChar + THE_EARTH_DATA_DIR;
			String myIndexFileName = earthDir + File.separatorChar + THE_EARTH_ITM_INDEX_FILENAME;

			// Create earth cache directory
			if (!(new File(earthDir)).exists()) (new File(earthDir)).mkdirs();

			// Read index
			if ((new File(myIndexFileName)).exists()) try {
				FileInputStream fstream = new FileInputStream(myIndexFileName);
				DataInputStream in = new DataInputStream(fstream);
				
				try {
					Position currentPosition = new Position();
					
					// Each record is two doubles and an int, 20 bytes; reading stops at end of
					// file, even in the middle of a record.
					while (true) { // loop broken by exception
						currentPosition.latitude = in.readDouble();
						currentPosition.longitude = in.readDouble();
						int pageIndex = in.readInt();
						// Add copies the coordinates into a new Position, so one currentPosition
						// can be reused for every record.
						EarthCell earthCell = Add(currentPosition);
						if(earthCell != null) earthCell.setPageIndex(pageIndex);
					}
				}
				catch(EOFException e) {}
				finally {
				if (in != null) in.close();
				if (fstream != null) fstream.close();
				}
			} catch (Exception e) {
				MessageBox.show("TheEarth.LoadAndOpenITM: " + e.getMessage());
				Log.e(ThisApplication.appName, "TheEarth.LoadAndOpenITM", e);
			}
			
			// Read ITM file
			String itmFilename = earthDir + File.separatorChar + THE_EARTH_MAP_FILENAME;
			File itmFile = new File(itmFilename);
			if(itmFile.exists()) {    	
		        // For example, a 1000-byte file counts as 7 pages.
		        nrOfPagesInITM = (int)(itmFile.length() / PAGE_SIZE);
		        try {
					itmFilestream = new RandomAccessFile(itmFilename, "r");
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
			} else {
				nrOfPagesInITM = 0;
			}			
		}
		}
	}
	
	public synchronized void Close() {
		try {
			if(itmFilestream != null)
				itmFilestream.close();
		} catch (IOException e) {
			Log.e(ThisApplication.appName, "TheEarth.Close", e);
		}
	}
	
	public void SaveAndClose() {
		synchronized (this) {
		synchronized (this) {
			
			String earthDir = RunGPSBase.getInstance().getConfigurationRootPath() + File.separatorChar + THE_EARTH_DATA_DIR;

			// Write changes to ITM file
			try
			{
				// The read-only handle is closed and the file reopened read-write, which creates
				// it if it is missing; each changed cell is then given the open file and this
				// object to write itself.
				if(itmFilestream != null) {
					itmFilestream.close();
				}
				itmFilestream = null;
				
		        String myMapFileName = earthDir + File.separatorChar + THE_EARTH_MAP_FILENAME;
				itmFilestream = new RandomAccessFile(myMapFileName, "rw");
				
				synchronized (changedCells)
				{
					for (EarthCell earthCell : changedCells.values())
					{
						earthCell.Save(itmFilestream, this);
					}
				}
				// The file is closed afterwards, so GetCells returns nothing until LoadAndOpenITM
				// runs again.
				itmFilestream.close();
				itmFilestream = null;
			} catch (Exception e) {
				Log.e(ThisApplication.appName, "TheEarth.SaveAndClose", e);
			} finally {
				if(itmFilestream != null) {
					try {
						itmFilestream.close();
					} catch (IOException e) {
						Log.e(ThisApplication.appName, "TheEarth.SaveAndClose", e);
					}
					itmFilestream = null;
				}
			}
			// Cleared even when the write above failed, so those cells are not written by a later
			// save.
			changedCells.clear();
			
			// Write index
			String myIndexFileName = earthDir + File.separatorChar + THE_EARTH_ITM_INDEX_FILENAME;
			
			try {
				(new File(earthDir)).mkdirs();
				// The index is rewritten from scratch from every cell in the tree, not only the
				// changed ones.
				FileOutputStream fstream = new FileOutputStream(myIndexFileName, false);
				DataOutputStream out = new DataOutputStream(fstream);			

				try {
				boolean corruptionMessageAlreadyShown = false;
				
				for(int i1 = 0; i1 < lonDegrees.entries.length; ++i1)
				{
					LatDegrees latDegrees = lonDegrees.entries[i1];
					if(latDegrees == null) continue;
					for(int i2 = 0; i2 < latDegrees.entries.length; ++i2)
					{
						LonTenths lonTenths = latDegrees.entries[i2];
						if(lonTenths == null) continue;
						for(int i3 = 0; i3 < lonTenths.entries.length; ++i3)
						{
							LatTenths latTenths = lonTenths.entries[i3];
							if(latTenths == null) continue;
							for(int i4 = 0; i4 < latTenths.entries.length; ++i4)
							{
								LonHundredths lonHundredths = latTenths.entries[i4];
								if(lonHundredths == null) continue;
								for(int i5 = 0; i5 < lonHundredths.entries.length; ++i5)
								{
									LatHundredths latHundredths = lonHundredths.entries[i5];
									if(latHundredths == null) continue;
									for(int i6 = 0; i6 < latHundredths.entries.length; ++i6)
									{
										EarthCell earthCell = latHundredths.entries[i6];
										if (earthCell == null) continue;
										// A cell still without a page (-1) is left out of the
										// index, and the message appears at most once per save.
										if(earthCell.getPageIndex() == -1) {
											if(!corruptionMessageAlreadyShown)
												MessageBox.show("ITM (instant trail mapping database) corrupt.  Please delete folder '"
														+ earthDir + "' if this message keeps appearing.");
											corruptionMessageAlreadyShown = true;
											continue;
										}
										out.writeDouble(earthCell.getPosition().latitude);
										out.writeDouble(earthCell.getPosition().longitude);
										out.writeInt(earthCell.getPageIndex());
									}
								}
							}
						}
					}
				}			
				} finally {
				if (out != null) out.close();
				if (fstream != null) fstream.close();
				}
			} catch (Exception e) {
				MessageBox.show("TheEarth.SaveAndClose: " + e.getMessage());
				Log.e(ThisApplication.appName, "TheEarth.SaveAndClose2", e);
			}
		
		}
		}
	}
}

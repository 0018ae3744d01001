package de.alsanor.framework.rungps.coreuv.data.theearth;

import android.util.Log;

import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;
import de.alsanor.framework.rungps.coreuv.gui.android.MessageBox;
import de.alsanor.framework.rungps.frameworks.application.ThisApplication;
import de.alsanor.framework.rungps.frameworks.gps.Coord2;
import de.alsanor.framework.rungps.frameworks.gps.Position;
import de.alsanor.framework.rungps.frameworks.gps.impl.gps_tools.GPSMath;

import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.TreeMap;
import java.util.Vector;

/**
 * A 0.01 degree square of the earth whose points are kept as short micro degree offsets from its
 * south west corner and merged on a grid of roughly 33 m.
 */
public class EarthCell {

	static final int LON_LAT_CELLNUMBER_DECIMALS = 2;
	static final int LON_LAT_DECIMALS = 6;
	static final int LON_LAT_CELLNUMBER_DECIMAL_MULT = 
		(int) Math.pow(10, LON_LAT_CELLNUMBER_DECIMALS);
	static final int LON_LAT_DECIMAL_MULT = 
		(int) Math.pow(10, LON_LAT_DECIMALS);
	
	// size of a grid cell for snapping routes
	static final int SNAPPING_GRID_RESOLUTION = 33; 
	
	// 33 meter snapping size expressed in micro degrees of latitude
	static final double SNAPPING_GRID_ANGLE_RESOLUTION = 296.69251491464246;
	// longitude resolution, corrected because it depends on the latitude of the cell
	double snappingGridLonAngleResolution; 
	
	Position position = new Position();
	int id = 0;
	int pageIndex = -1;
	
	int	numberOfPositionsAfterLoading;
	Vector<PosInCell> positions;
	// first key is lon, second key is lat
	TreeMap<Short, TreeMap<Short, PosInCell>> sortedPositions = 
		new TreeMap<Short, TreeMap<Short, PosInCell>>();
	Vector<Coord2> coords2;
	
	public EarthCell(Position p) {
		// Floors to the 0.01 degree south west corner. The tiny offset keeps a value such as 48.13
		// from flooring to 48.12 through floating point error.
		position.latitude = Math.floor((p.latitude + 0.0000001) * LON_LAT_CELLNUMBER_DECIMAL_MULT)
			/ LON_LAT_CELLNUMBER_DECIMAL_MULT;
		position.longitude = Math.floor((p.longitude + 0.0000001) * LON_LAT_CELLNUMBER_DECIMAL_MULT)
			/ LON_LAT_CELLNUMBER_DECIMAL_MULT;
		id = GetCellID(p);
		// A degree of longitude shrinks by cos(latitude), so the longitude step widens to keep
		// cells near 33 m. At latitude 60 this gives 296.69 / 0.5 = 593.39 micro degrees.
		snappingGridLonAngleResolution = SNAPPING_GRID_ANGLE_RESOLUTION 
			/ Math.cos(position.latitude / 180.0 * Math.PI);
	}
	
	public Position getPosition() { return position; }
	public int getID() { return id; }
	public boolean IsLoaded() { return positions != null; }
	public int getPageIndex() { return pageIndex; }
	public void setPageIndex(int pageIndex) { this.pageIndex = pageIndex; }
	public boolean PositionBelongsToThisCell(Position p) {
		return GetCellID(p) == id;
	}
	
	public static int GetCellID(Position p) {
		// Hundredths of latitude times 100000 plus hundredths of longitude. For 48.137, 11.575
		// this gives 4813 * 100000 + 1157 = 481301157. The hundredths are floored like the corner,
		// so cells either side of the meridian or the equator have their own IDs.
		return (int) Math.floor((p.latitude + 0.0000001) * LON_LAT_CELLNUMBER_DECIMAL_MULT )
			* 100000 + (int) Math.floor((p.longitude + 0.0000001) * LON_LAT_CELLNUMBER_DECIMAL_MULT);
	}
	
	/** adds a position to the cell.
	 * loads the cell from disk to memory if needed.
	 * @param p1 position to add
	 * @param p2 unused
	 * @param bEndCell true if the position is the last position of a line
	 * @param lastSnappedToPos snapping grid position of the previously added position, updated
	 * @param errorPos1 receives the existing position if a duplicate is found
	 *
	 * @return bEndCell if the position snaps to the same grid position as the previous one,
	 * false if duplicate has been found, else true
	 */
	public boolean Add(Position p1,
			Position p2, boolean bEndCell,
			PosInCell lastSnappedToPos, PosInCell errorPos1)
	{
		if (!IsLoaded()) Load();
		PosInCell rel_position = Position2PosInCell(p1);
		PosInCell snappingGridPos = MakeSnappingGridReference(rel_position);
		
		if (lastSnappedToPos != null)
		{
			// Consecutive points in the same grid cell are dropped, and the end flag is passed
			// back unchanged.
			if (snappingGridPos.lat == lastSnappedToPos.lat
					&& snappingGridPos.lon == lastSnappedToPos.lon)
				return bEndCell;
			// Records this grid cell so the next call can detect a repeat.
			lastSnappedToPos.lat = snappingGridPos.lat;
			lastSnappedToPos.lon = snappingGridPos.lon;
		}
		
		// add to Snapping Grid map: snappingGridLon -> snappingGridLat -> pos (lon, lat)
		// if combination SnappingGridLon -> SnappingGridLat exists, use the
		// existing position (lon, lat)
		if (!AddToSortedCoordinates(rel_position, snappingGridPos)) 
		{
			// AddToSortedCoordinates has already overwritten rel_position with the stored point,
			// so this copies the existing position, not p1.
			errorPos1.lat = rel_position.lat;
			errorPos1.lon = rel_position.lon;
			
			// even if duplicate found, the position must be added, when the position is
			// the last position of a line => thus bEndCell is true
			if (bEndCell)
			{
				ResetProjectionReferencePosition();
				positions.add(rel_position);
				AddEndCell();
			}
			
			return false;
		}
		ResetProjectionReferencePosition();
		positions.add(rel_position);
		
		return true;
	}

	// to combine nodes within 33 meter -> creates a "snapping grid"
	PosInCell MakeSnappingGridReference(PosInCell xy) {
		PosInCell coords = new PosInCell();
		// Truncates toward zero. An offset of 5000 micro degrees gives 5000 / 296.69 = 16.
		coords.lat = (short) (xy.lat / SNAPPING_GRID_ANGLE_RESOLUTION);
		coords.lon = (short) (xy.lon / snappingGridLonAngleResolution);
		return coords;
	}

	/**
	 * adds rel_position to map (if there is no entry for rel_position in map yet)
	 * and checks if rel_position is duplicate
	 * 
	 * @param rel_position - pos to check against map (and add to map, if no duplicate)
	 * @param snappingGridPos - snapping grid coordinates to find position in map.
	 * @return <b>true</b> if no entry exists for rel_position in map, that means rel_position is NOT a duplicate<br>
	 * <b>false</b> if rel_position is duplicate (= there is already an entry in map for rel_position, 
	 * namely a newly assigned position pos, all coordinates of rel_position are overwritten in rel_position
	 */
	public boolean AddToSortedCoordinates(PosInCell rel_position, PosInCell snappingGridPos) {

		TreeMap<Short, PosInCell> coordinatesWithSameLon;		
		if (sortedPositions.containsKey(snappingGridPos.lon)) {
			coordinatesWithSameLon = sortedPositions.get(snappingGridPos.lon);
		} else {
			coordinatesWithSameLon = new TreeMap<Short, PosInCell>();
			sortedPositions.put(snappingGridPos.lon, coordinatesWithSameLon);
		}
		
		if (coordinatesWithSameLon.containsKey(snappingGridPos.lat)) 
		{
			// duplicate found, replace coordinates of rel_pos with mapPos
			PosInCell mapPos = coordinatesWithSameLon.get(snappingGridPos.lat);
			// The first point stored in a grid cell wins, and later points in that cell are moved
			// onto it.
			rel_position.lat = mapPos.lat;
			rel_position.lon = mapPos.lon;
			return false; // duplicate found
		}
		
		// The map holds the same object that is added to positions, not a copy.
		coordinatesWithSameLon.put(snappingGridPos.lat, rel_position);
		
		return true; // no duplicate found
	}

	public void AddEndCell() {
		if (!IsLoaded()) Load();
		PosInCell rel_position = new PosInCell();
		// Short.MIN_VALUE in both fields marks the end of a line. GetCoord2 tests only lat.
		rel_position.lat = Short.MIN_VALUE;
		rel_position.lon = Short.MIN_VALUE;
		positions.add(rel_position);
		// This keeps the cached projection aligned index for index with positions. With no cache,
		// GetCoord2 rebuilds it from positions.
		if (coords2 != null) {
			Coord2 coord2 = new Coord2(Double.NEGATIVE_INFINITY, Double.NEGATIVE_INFINITY);
			coords2.add(coord2);
		}
	}
	
	/**
	 * Creates a projection of all coordinates in the EarthCell from earth to sky
	 * (2-dimensional screen position relative to the projectTo position)
	 * 
	 * @param projectTo  All map coordinates will be projected to the screen position
	 * 
	 * @return a vector of Coord2 objects, each contains the 2 dimensional display
	 * position of the map coordinate. There is one Coord2 object in
	 * the vector for each map coordinates
	 */
	public Vector<Coord2> GetCoord2(Position projectTo) {
		
		// Returns the cached projection whatever projectTo is. Call
		// ResetProjectionReferencePosition after the reference moves.
		if (coords2 != null) return coords2;
		if (!IsLoaded()) Load();
		
		coords2 = new Vector<Coord2>();
		for (PosInCell rel_position: positions)
		{
			if (rel_position.lat == Short.MIN_VALUE) // end cell
			{
				Coord2 coord2 = new Coord2(Double.NEGATIVE_INFINITY, Double.NEGATIVE_INFINITY);
				coords2.add(coord2);
			}
			else
			{
				Position absolute_pos = PosInCell2Position(rel_position);
				Coord2 coord = GPSMath.ProjectEarth2Sky(absolute_pos.longitude, 
					absolute_pos.latitude, projectTo.longitude, projectTo.latitude, 
					TheEarth.EARTH_RADIUS);
				coords2.add(coord);
			}
		}
		
		return coords2;
	}
	
	public PosInCell Position2PosInCell(Position p) {
		PosInCell position_rel = new PosInCell();
		// A cell spans 10000 micro degrees, so offsets fit in a short.
		position_rel.lat = (short) Math.round((p.latitude - position.latitude)
			* LON_LAT_DECIMAL_MULT);
		position_rel.lon = (short) Math.round((p.longitude - position.longitude)
			* LON_LAT_DECIMAL_MULT);
		return position_rel;
	}
	
	public Position PosInCell2Position(PosInCell p) {
		Position position_abs = new Position();
		// Rounds to six decimals to drop the noise from adding the offset to the corner.
		position_abs.latitude = Math.round((position.latitude + p.lat 
			/ (double) LON_LAT_DECIMAL_MULT) * LON_LAT_DECIMAL_MULT) /
			(double) LON_LAT_DECIMAL_MULT;
		position_abs.longitude = Math.round((position.longitude + p.lon 
			/ (double) LON_LAT_DECIMAL_MULT) * LON_LAT_DECIMAL_MULT) /
			(double) LON_LAT_DECIMAL_MULT;
		return position_abs;
	}
		
	String GetDir(boolean create_dirs) {
		int lat_1 = (int) position.latitude;
		int lon_1 = (int) position.longitude;
		// For corner 48.25, 11.5 this gives lat_2 = 2, lon_2 = 5 and lat_3 = 4825 - 4800 - 20 = 5,
		// so the path ends in itm/48/11/2/5/5. The longitude hundredth only appears in the file
		// name.
		int lat_2 = (int) (position.latitude * 10.0) - lat_1 * 10;
		int lon_2 = (int) (position.longitude * 10.0) - lon_1 * 10;
		int lat_3 = (int) (position.latitude * 100.0) - lat_1 * 100 - lat_2 * 10;
		String dir = RunGPSBase.getInstance().getConfigurationRootPath() + File.separatorChar + "itm"
			+ File.separatorChar + lat_1 + File.separatorChar + lon_1
			+ File.separatorChar + lat_2 + File.separatorChar + lon_2
			+ File.separatorChar + lat_3;
		if (create_dirs) new File(dir).mkdirs();
		return dir;
	}

	String GetFilename() {
		// For the same corner this gives "4825.0_1150.0.cel".
		return (position.latitude * 100.0) + "_"
			+ (position.longitude * 100.0) + ".cel";
	}
	
	public Position SWCorner() {
		return position;
	}

	public Position SECorner() {
		Position p = new Position();
		p.latitude = position.latitude;
		p.longitude = position.longitude + 0.01;
		return p;
	}

	public Position NWCorner() {
		Position p = new Position();
		p.latitude = position.latitude + 0.01;
		p.longitude = position.longitude;
		return p;
	}
	
	public Position NECorner() {
		Position p = new Position();
		p.latitude = position.latitude + 0.01;
		p.longitude = position.longitude+ 0.01;
		return p;
	}
	
	public void ResetProjectionReferencePosition() {
		coords2 = null;
	}
	
	public Position GetIntersection(Position pos1, Position pos2) {
		
		double latS = position.latitude, latN = position.latitude + 0.01;
		double lonW = position.longitude , lonE = position.longitude + 0.01;

		Position result = new Position();
		// Edges are tried in the order east, west, north, south. The first crossing that lies
		// within that edge's span is returned. The inequality test keeps the slope from dividing
		// by zero.
		if (pos2.longitude > lonE && pos1.longitude != pos2.longitude)
		{
			result.longitude = lonE;
			result.latitude = pos1.latitude + (lonE - pos1.longitude) *
				(pos2.latitude - pos1.latitude) / (pos2.longitude - pos1.longitude);
			result.latitude = BadBadLonLatValuesCheckLimits(pos1.latitude, pos2.latitude, result.latitude);
			if (result.latitude >= latS && result.latitude <= latN) return result;
		}

		if (pos2.longitude < lonW && pos1.longitude != pos2.longitude)
		{
			result.longitude = lonW;
			result.latitude = pos1.latitude + (lonW - pos1.longitude) *
				(pos2.latitude - pos1.latitude) / (pos2.longitude - pos1.longitude);
			result.latitude = BadBadLonLatValuesCheckLimits(pos1.latitude, pos2.latitude, result.latitude);
			if (result.latitude >= latS && result.latitude <= latN) return result;
		}

		if (pos2.latitude > latN && pos1.latitude != pos2.latitude)
		{
			result.latitude = latN;
			result.longitude = pos1.longitude + (latN - pos1.latitude) *
				(pos2.longitude - pos1.longitude) / (pos2.latitude - pos1.latitude);
			result.longitude = BadBadLonLatValuesCheckLimits(pos1.longitude, pos2.longitude, result.longitude);
			if (result.longitude >= lonW && result.longitude <= lonE) return result;
		}

		if (pos2.latitude < latS && pos1.latitude != pos2.latitude)
		{
			result.latitude = latS;
			result.longitude = pos1.longitude + (latS - pos1.latitude) *
				(pos2.longitude - pos1.longitude) / (pos2.latitude - pos1.latitude);
			result.longitude = BadBadLonLatValuesCheckLimits(pos1.longitude, pos2.longitude, result.longitude);
			if (result.longitude >= lonW && result.longitude <= lonE) return result;
		}

		// A default Position is returned when no edge is crossed.
		return new Position(); // empty position
	}
	
	public void Load() {
		if (IsLoaded()) return;  
		positions = new Vector<PosInCell>();
		// A negative pageIndex means the cell was never saved, so it loads as empty.
		if (pageIndex >= 0) {
			TheEarth earth = RunGPSBase.getInstance().getTheEarth();
			RandomAccessFile raf = earth.getITMFilestream();
			try {
			synchronized(this) {
				// A page is 128 bytes: latitude and longitude doubles, the next page int and the
				// count int (24 bytes), then 26 lat/lon short pairs.
				raf.seek(pageIndex * 128);
				raf.readDouble();
				raf.readDouble();
				int nextPage = raf.readInt();
				// Only the first page's count is used. Counts on continuation pages are skipped.
				int numTotal = raf.readInt();
				int numAll = 0;
				while (numAll < numTotal) {
					// a page of 128 bytes holds a 24 byte header and 26 positions
					if (numAll != 0 && numAll % ((128 - 24) / (2 + 2)) == 0
					) {
						if (nextPage >= 0 && nextPage < earth.getNrOfPagesInITM()) {
							raf.seek(nextPage * 128);
							raf.readDouble();
							raf.readDouble();
							nextPage = raf.readInt();
							raf.readInt();
						} else {
							MessageBox.show("Assertion 098654369853 failed");
							break;
						}
					}
					PosInCell rel_position = new PosInCell();
					rel_position.lat = raf.readShort();
					rel_position.lon = raf.readShort();
					positions.add(rel_position);
					AddToSortedCoordinates(rel_position, MakeSnappingGridReference(rel_position));
					numAll++;

				}
			}
			} catch (EOFException eofe) {
				MessageBox.show("EarthCell.load: " + eofe.getMessage());
				Log.e(ThisApplication.appName, "EarthCell.load", eofe);
			} catch (Exception e) {
				MessageBox.show("EarthCell.load: " + e.getMessage());
				Log.e(ThisApplication.appName, "EarthCell.load", e);
			}
		}
		// After a read error the positions read so far are kept, and the cell counts as loaded.
		numberOfPositionsAfterLoading = positions.size();
	}

	public void Save(RandomAccessFile raf, TheEarth earth) throws IOException {
		if (!IsLoaded()) return;
		// number of 104 byte page payloads needed, rounded up
		int pages_required = (positions.size() * 2 * 2 + 100) 
			/ (128 - 24);
		synchronized(this) {
			if (pageIndex < 0 ) pageIndex = earth.GetNewITMPage();
			int nextPage = pageIndex;
			int numAll = 0;
			int thisPage = Integer.MAX_VALUE;
			for (int p = 0; p < pages_required; p++) {
				if (nextPage < 0 || nextPage >= earth.getNrOfPagesInITM()) {
					MessageBox.show("EarthCell: Assertion 3747835 failed");
					break;
				}
				long currentOffset = nextPage * 128;
				raf.seek(currentOffset);
				// Reads the existing successor before the header is overwritten, so the old chain
				// is reused. The last page of the file has none.
				if (nextPage != earth.getNrOfPagesInITM() - 1) {
					raf.readDouble();
					raf.readDouble();
					nextPage = raf.readInt();
					raf.seek(currentOffset);
				}
				else nextPage = -1;
				// A new page is taken only when more data remains.
				if (nextPage < 0 && p < pages_required - 1)
					nextPage = earth.GetNewITMPage();
				raf.writeDouble(position.latitude);
				raf.writeDouble(position.longitude);
				raf.writeInt(nextPage);
				raf.writeInt(positions.size());
				thisPage = 0;
				for (; numAll < positions.size(); numAll++, thisPage++) {
					// Stops after 26 entries per page.
					if (thisPage * 4 >= 128 - 24) {
						break;
					}
					PosInCell rel_pos = positions.get(numAll);
					raf.writeShort(rel_pos.lat);
					raf.writeShort(rel_pos.lon);
				}
			}
			// fill the rest of the last page
			for (; thisPage < (128 - 24) / 4; thisPage++) {
				raf.writeInt(0);
			}
		}
	}
	
	/**
	 * checks that value3 lies between value1 and value2
	 *
	 * swaps value2 and value1 if value1 > value 2
	 * result value will be averageAnchor if either value3 > value2 or value3 < value1
	 */
	double BadBadLonLatValuesCheckLimits(double value1, double value2, double value3) {
		double anchor;
		if (value1 > value2) {anchor = value2; value2 = value1; value1 = anchor;};
		// With (2, 1, 5) the bounds are swapped to 1 and 2, 5 lies outside them, and 1.5 is
		// returned.
		anchor = (value1 + value2) / 2;
		if (value3 > value2 || value3 < value1) value3 = anchor;
		return value3;
	}
}

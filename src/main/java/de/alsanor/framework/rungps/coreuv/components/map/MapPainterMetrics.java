/*
 * Declares what a map painter exposes to other code: conversions between screen pixels, sky
 * coordinates and earth positions, plus the screen size and centre, the map mode, projection and
 * zoom values, and hit-tests for objects drawn over the map. The earth conversions take a second
 * Position besides the point being converted, while the sky and screen conversions take only the
 * point.
 */
package de.alsanor.framework.rungps.coreuv.components.map;

import de.alsanor.framework.rungps.coreuv.data.training.TrainingEntry;
import de.alsanor.framework.rungps.coreuv.data.training.TrainingProfile;
import de.alsanor.framework.rungps.frameworks.gps.Coord2;
import de.alsanor.framework.rungps.frameworks.gps.Coord2I;
import de.alsanor.framework.rungps.frameworks.gps.Position;

public interface MapPainterMetrics 
{
	/** map area in screen coordinates */
	abstract public Coord2 GetMapPosition();
		
	public Coord2I Sky2Screen(Coord2 c);
	public Coord2 Screen2Sky(Coord2I c);
	public Coord2I Earth2Screen(Position p, Position c);
	public Coord2 Earth2Sky(Position p, Position c);
	public Position Screen2Earth(Coord2I p, Position c);
	
	public Position GetLowerRightCorner();
	public void RecalculateMapPosition(Position lowerRightPosition);

	public int getScreenWidth();
	public int getScreenHeight();
	public Position GetMapCenterPosition();
	public int getScreenCenterX();
	public int getScreenCenterY();
	public MapMode getMapMode();
	public double getProjectionFactor();
	public double getProjectionPercent();
	public double getOsmZoom();
	public int getIntOsmZoom();
	
 	/** Searches the objects painted over the map at the given screen position,
	 *  e.g. the Training Profile's Starting Point, Waypoints and Pauses
	 */
	public VisibleObject GetNextVisibleObjectAtPosition(
			boolean returnTrackPoints, int searchX, int searchY);
	
	/**
	 * Takes the profile to search and a screen position and returns a TrainingEntry; unlike
	 * GetNextVisibleObjectAtPosition, the profile is passed in by the caller.
	 */
	public TrainingEntry FindClosestTrainingEntry(TrainingProfile profile,
			int searchX, int searchY);
}

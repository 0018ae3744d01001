/*
 * Lets reference-position code read the map panel's corner positions and ask the map to recompute
 * around a new reference.
 */
package de.alsanor.framework.rungps.coreuv.components.reference_position;

import de.alsanor.framework.rungps.frameworks.gps.Position;

public interface MapDimensionProvider {
	public void RecalculateMapPositions(Position refPos);

	public Position GetMapPanelUpperLeftCorner();

	public Position GetMapPanelLowerRightCorner();
}

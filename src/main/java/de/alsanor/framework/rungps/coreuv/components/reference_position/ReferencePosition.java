/*
 * Keeps one shared reference position in static fields guarded by posRefLock, and map and track
 * coordinates are computed relative to it. GetReferencePosition(true) takes the first recorded
 * training position, else the route's first point, else the current training entry or the GPS
 * position. Unless an override profile is set, it then moves to the map center when the view is
 * more than 5 km away. When a nonzero reference changes, the map provider, training profile, route
 * and earth projection are told to recompute.
 */
package de.alsanor.framework.rungps.coreuv.components.reference_position;

import de.alsanor.framework.rungps.coreuv.components.navigator.Route;
import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;
import de.alsanor.framework.rungps.coreuv.data.theearth.TheEarth;
import de.alsanor.framework.rungps.coreuv.data.training.TrainingEntry;
import de.alsanor.framework.rungps.coreuv.data.training.TrainingProfile;
import de.alsanor.framework.rungps.frameworks.gps.Position;
import de.alsanor.framework.rungps.frameworks.gps.impl.gps_tools.GPSMath;

public class ReferencePosition {

	/**
	 * Distance in meters, the same unit OnlineRouter compares GPSMath.CalculateDistance results
	 * with.
	 */
	public static final int REFERENCE_POSITION_MAX_DIST_WITHOUT_RECALC = 5000;

	static MapDimensionProvider mapDimensionProvider;
	static TrainingProfile trainingProfileForPositionOverride;
	static Position lastPosRef = new Position();
	/**
	 * Cached reference taken from the current training entry. It is reused until that entry moves
	 * more than 5 km away.
	 */
	static Position lastPosRefBasedOnCurrentTrainingEntry = new Position();
	static Object posRefLock = new Object(); 

	public static void SetTrainingProfileForPositionOverride(
			TrainingProfile _trainingProfileForPositionOverride) {
		synchronized (posRefLock) {
			trainingProfileForPositionOverride = _trainingProfileForPositionOverride;
			// Both caches are reset, so the next recalculation counts as a move from zero and
			// sends no recompute notifications.
			lastPosRefBasedOnCurrentTrainingEntry = new Position();
			lastPosRef = new Position();
		}
	}

	public static void setMapDimensionProvider(MapDimensionProvider mdp) {
		mapDimensionProvider = mdp;
	}

	public static MapDimensionProvider getMapDimensionProvider() {
		return mapDimensionProvider;
	}
	
	public static Object GetLock() {
		return posRefLock;
	}

	public static Position GetReferencePosition(boolean doRecalc) {
		// Returns the cached value without taking the lock. Before the first recalculation this is
		// an empty Position.
		if (!doRecalc)
			return lastPosRef;
		
		synchronized (posRefLock) {
			Position refPos = new Position();

			RunGPSBase rgb = RunGPSBase.getInstance();
			// An override profile takes precedence over the active training profile.
			TrainingProfile tp = trainingProfileForPositionOverride;
			if (tp == null)
				tp = rgb.getTrainingProfile();
			Route rt = rgb.getNavigator().getRoute();

			TrainingEntry te = tp.getFirstRecordedPositionTrainingEntry();
			if (te != null && !te.position.IsNull()) {
				refPos = te.position;
			} else if (rt != null) { // reference position from route
				refPos = rt.getFirstTrackPosition();
			}
			// Used only when neither the first recorded position nor the route gave a usable
			// position.
			if (refPos.IsNull() && tp.getCurrentTrainingEntry() != null) {
				Position currentPos = tp.getCurrentTrainingEntry().position;
				if (currentPos.latitude == 0.0 && currentPos.longitude == 0.0) {
					if (rgb.getGPS() != null)
						refPos = rgb.getGPS().GetCurrentPosition();
				} else {
					double distance = GPSMath.CalculateDistance(
							currentPos.latitude, currentPos.longitude,
							lastPosRefBasedOnCurrentTrainingEntry.latitude,
							lastPosRefBasedOnCurrentTrainingEntry.longitude);
					// Example: an entry 6 km from the cache replaces it, while 2 km keeps the
					// cache, so small movements do not shift the reference.
					if (distance > REFERENCE_POSITION_MAX_DIST_WITHOUT_RECALC) {
						lastPosRefBasedOnCurrentTrainingEntry = currentPos;
						refPos = currentPos;
					} else
						refPos = lastPosRefBasedOnCurrentTrainingEntry;
				}
			}

			// training overrides position reference: map center is not used
			if (trainingProfileForPositionOverride == null) {
				// use actual map center
				MapDimensionProvider mdp = mapDimensionProvider;
				if (mdp != null) {
					Position upperLeft = mdp.GetMapPanelUpperLeftCorner();
					Position lowerRight = mdp.GetMapPanelLowerRightCorner();
					// A zero upper-left corner is taken to mean the map has no laid-out area yet.
					if (upperLeft != null
							&& lowerRight != null
							&& (upperLeft.latitude != 0.0 || upperLeft.longitude != 0.0)) {
						Position mapCenter = new Position();
						mapCenter.latitude = (upperLeft.latitude + lowerRight.latitude) / 2.0;
						mapCenter.longitude = (upperLeft.longitude + lowerRight.longitude) / 2.0;
						double distance = GPSMath.CalculateDistance(refPos.latitude,
								refPos.longitude, mapCenter.latitude,
								mapCenter.longitude);
						// Example: if the reference is 10 km from the map center and the last
						// reference is 3 km from it, the last reference is kept. If the last
						// reference is 8 km away, the map center is used.
						if (distance > REFERENCE_POSITION_MAX_DIST_WITHOUT_RECALC) {
							// map center is far from the reference position
							distance = GPSMath.CalculateDistance(lastPosRef.latitude,
									lastPosRef.longitude, mapCenter.latitude,
									mapCenter.longitude);
							if (distance > REFERENCE_POSITION_MAX_DIST_WITHOUT_RECALC) {
								// also differs from last reference value -> take
								// map center
								refPos = mapCenter;
							}
							else
								refPos = lastPosRef;
						}
					}
				}
			}

			// register reference position changes with all components using
			// it
			if (lastPosRef.latitude != refPos.latitude
					|| lastPosRef.longitude != refPos.longitude) {
				// position-warping from 0.0 to real position is not an offset
				// needed for re-compute
				if ((lastPosRef.latitude != 0.0 && lastPosRef.longitude != 0.0)
						&& mapDimensionProvider != null) {
					// The cache is updated before the notifications, so reads of
					// GetReferencePosition(false) during them already return the new position.
					lastPosRef = refPos;
					mapDimensionProvider.RecalculateMapPositions(refPos);
					tp.RecomputePosRefChange(refPos);
					if (rt != null)
						rt.Compute2DCoordinates(refPos, false);
					TheEarth earth = RunGPSBase.getInstance().getTheEarth();
					if (earth != null)
						earth.ResetProjectionReferencePosition();
					return refPos;
				} else
					lastPosRef = refPos;
			}
			// Reached when the position did not change or moved from zero, and in those cases no
			// component is told to recompute.
			return refPos;
		}
	}

}

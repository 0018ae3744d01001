/*
 * Waypoint categories, which Waypoints uses to decide whether and where each waypoint is saved.
 */
package de.alsanor.framework.rungps.coreuv.data.waypoints;

public enum WaypointType {
	global,
	user,
	training,
	temp,
	online
}

/*
 * Kinds of objects that map hit-tests report in a VisibleObject.
 */
package de.alsanor.framework.rungps.coreuv.components.map;

public enum VisibleObjectType {
	StartingPoint, Waypoint, Pause
}

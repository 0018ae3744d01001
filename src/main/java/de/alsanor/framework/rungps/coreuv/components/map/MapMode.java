/*
 * Names the five display modes a map painter reports through getMapMode.
 */
package de.alsanor.framework.rungps.coreuv.components.map;

public enum MapMode
{
	Full,
	Free,
	Follow,
	Focus,
	FocusOnUser
}

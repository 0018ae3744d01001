/*
 * Links a screen rectangle drawn over the map to its VisibleObjectType and the data object behind
 * it.
 */
package de.alsanor.framework.rungps.coreuv.components.map;

import de.alsanor.framework.rungps.guiuv.utils.Rectangle;

public class VisibleObject 
{
	public VisibleObject(Rectangle r, VisibleObjectType t, Object o)
	{
		rectangle = r;
		type = t;
		linkedObject = o;
	}
	
	public Rectangle rectangle;
	public Object linkedObject;
	public VisibleObjectType type;
}

/*
 * Static table from name to layout. Adding a layout under an existing name replaces it, and Get
 * returns null for unknown names.
 */
package de.alsanor.framework.rungps.guiuv.panels;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class UVPanelLayoutRegistry {

	final static Map<String, UVPanelLayout> layouts = 
			new HashMap<String, UVPanelLayout>();

	public static void Add(UVPanelLayout layout) {
		layouts.put(layout.GetName(), layout);
	}
	
	public static UVPanelLayout Get(String name) {
		if(layouts.containsKey(name))
			return layouts.get(name);
		return null;
	}


	public static String[] GetLayoutsAsArray() {
		// Names come out in HashMap iteration order, which is unspecified.
		String[] keys = new String[layouts.size()];
		Iterator<String> i = layouts.keySet().iterator();
		int n = 0;
		while(i.hasNext()) 
			keys[n++] = i.next();
		return keys;
	}

}

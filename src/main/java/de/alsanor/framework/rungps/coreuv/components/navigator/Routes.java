/*
 * Lists the route files kept in the routes folder under the configuration root, and creates that
 * folder when a Routes object is built.
 */
package de.alsanor.framework.rungps.coreuv.components.navigator;

import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;

import java.io.File;
import java.util.Collections;
import java.util.Vector;

public class Routes 
{
	public static String DIR = "routes";
	
	String dirPath = RunGPSBase.getInstance().getConfigurationRootPath()
	  + File.separatorChar + DIR;	
	
	public String getDirPath() {
		return dirPath;
	}

	public Routes()
	{
		File dirFile = new File(dirPath);
		if(!dirFile.exists()) dirFile.mkdirs();
	}
	
	public Vector<String> Vector()
	{
		Vector<String> routeFilenames = new Vector<String>();
		
		File dirFile = new File(dirPath);
		String[] l = dirFile.list();
		// File.list returns null if the path is not a directory or cannot be read; the result is
		// then an empty list.
		if(l == null) return routeFilenames;
		for(String x : l)
		{
			String x2 = x.toLowerCase();
			// Extensions match case-insensitively, but names are added and sorted with their
			// original case.
			if((x2.endsWith(".gpx")) || (x2.endsWith(".kml")))
					routeFilenames.add(x);
		}
		Collections.sort(routeFilenames);
		return routeFilenames;
	}    
}

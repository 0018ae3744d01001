/*
 * Lists downloadable routes with their distance from a search position and their length, asks the
 * user to confirm one, then downloads it as a KML file into the routes directory and opens it in
 * the navigator. Routes are keyed by URL. Each button's ID is the route URL, routesHash maps it
 * back, and selectedRouteURL carries the choice from UVAction to LoadRouteFromURL. The
 * confirmation box uses the action "loadRouteFromURL" with this dialog as parent. LoadRouteFromURL
 * downloads on a new thread while an hourglass is shown.
 */
package de.alsanor.rungps_uv_pro_full.coreuv.gui.dialogs.online;

import android.view.KeyEvent;

import de.alsanor.framework.rungps.coreuv.components.navigator.Route;
import de.alsanor.framework.rungps.coreuv.components.navigator.Routes;
import de.alsanor.framework.rungps.coreuv.components.translation.Trans;
import de.alsanor.framework.rungps.coreuv.components.upload_download.DownloadableGeoItemInfo;
import de.alsanor.framework.rungps.coreuv.components.upload_download.Poster;
import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;
import de.alsanor.framework.rungps.coreuv.gui.android.HourGlass;
import de.alsanor.framework.rungps.coreuv.utils.FileUtils;
import de.alsanor.framework.rungps.coreuv.utils.FormatUtils;
import de.alsanor.framework.rungps.frameworks.gps.Position;
import de.alsanor.framework.rungps.frameworks.gps.impl.gps_tools.GPSMath;
import de.alsanor.framework.rungps.guiuv.UVGui;
import de.alsanor.framework.rungps.guiuv.UVGuiObject;
import de.alsanor.framework.rungps.guiuv.buttons.UVButton;
import de.alsanor.framework.rungps.guiuv.dialogs.UVMessageBox;
import de.alsanor.framework.rungps.guiuv.dialogs.UVScrollablePaneDialog;
import de.alsanor.framework.rungps.guiuv.graphics.UVStdProgressBar;
import de.alsanor.framework.rungps.guiuv.horiz_buttons.UVHorizImageTextButton;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.controller.RunGPSController;

import java.io.File;
import java.util.HashMap;
import java.util.Vector;

public class SelectDownloadableRouteDialog extends UVScrollablePaneDialog
{

    /**
     * Maps each button ID (route URL) to its route; if two routes share a URL, both buttons
     * resolve to the later one.
     */
    HashMap<String, DownloadableGeoItemInfo> routesHash = new HashMap<String, DownloadableGeoItemInfo>();
    
    Vector<DownloadableGeoItemInfo> routes;
    
    String selectedRouteURL;
    
    Position searchPosition;
    
	public SelectDownloadableRouteDialog(Vector<DownloadableGeoItemInfo> routes, String dialogID, Position searchLocation)
	{
		super("downloadableRouteSelect", Trans.t(165), "", Trans.t(88), null);

		this.routes = routes;
		
		SetButtonHeight(28);
		
		// A null location falls back to the current GPS position, read once; storing it keeps the
		// distances in UVAction consistent with the list.
		if(searchLocation == null) searchLocation = RunGPSBase.getInstance().getGPS().GetCurrentPosition();
		
		searchPosition = searchLocation;
    	// add buttons for each route
    	for(DownloadableGeoItemInfo route : routes)
    	{
    		routesHash.put(route.url, route);
    		
			double distance = GPSMath.CalculateDistance(searchLocation.latitude, searchLocation.longitude,
					route.startingPoint.latitude, route.startingPoint.longitude);

    		UVHorizImageTextButton button = new UVHorizImageTextButton( route.url, 
    				"sp_" + dialogID, route.title);
    		button.SetFontMultiplier(0.4f);
    		// The extra line shows the distance to the start, then the route length, each divided
    		// by 1000: a 1500 length is formatted as 1.5.
    		button.SetExtraLine(FormatUtils.FormatDistance(distance/1000.0) + " " + 
    				FormatUtils.DistanceUnit() + " " + Trans.t(512) 
    				+ ", " + Trans.t(513) + ": " + FormatUtils.FormatDistance(route.distance/1000.0) + " " + 
    					FormatUtils.DistanceUnit());
    		AddButton(button);
    	}
	}
	
	public void UVAction(UVGuiObject control)
	{
		// Dialog buttons, scroll buttons and anything that is not a UVButton go to the base
		// handler; what remains is treated as a route button.
		if(control == button1 || control == button2 || control == upButton || control == downButton
				|| !(control instanceof UVButton))
		{
			super.UVAction(control);
			return;
		}
		
		// The button ID is the route URL and is used to look the route up in routesHash.
		String id = control.getID();
		// find out route associated with button
		DownloadableGeoItemInfo route = routesHash.get(id);
		double distance = GPSMath.CalculateDistance(searchPosition.latitude, searchPosition.longitude,
				route.startingPoint.latitude, route.startingPoint.longitude);

		// A missing or empty description is replaced by a translated text; otherwise HTML is
		// stripped with deHtml.
		String description = (route.description == null || route.description.length() == 0) ?
					Trans.t(75) : FormatUtils.deHtml(route.description);

		String displayMessage = route.title + ", " +
				FormatUtils.FormatDistance(distance/1000.0) + " " + FormatUtils.DistanceUnit() 
					+ " " + Trans.t(512) + ", " +
								Trans.t(513) + " " +
				FormatUtils.FormatDistance(route.distance/1000.0) + " " + FormatUtils.DistanceUnit()
				+ ", " + description;

		// Remembered for LoadRouteFromURL, which runs later, after the user confirms in the
		// message box.
		selectedRouteURL = id;
		UVMessageBox m = new UVMessageBox(2, "loadRouteFromURL", Trans.t(514),
				displayMessage + " - " + Trans.t(514));
     	m.SetParent(this);
     	UVGui.GetInstance().DisplayDialog(m);
     	
    }
	
	public void LoadRouteFromURL()
	{
		HourGlass.show();
        new Thread()
        {
            public void run()
            {
        		// The file name comes from the route title; an empty title ends the thread
        		// silently after hiding the hourglass.
        		String description = routesHash.get(selectedRouteURL).title;
        		if(description == null || description.length() == 0)
        		{
                    HourGlass.hide();
                    return;
        		}
        		// Titles are cut to 50 characters before ".kml" is added, so a 60-character title
        		// gives a 54-character name before filtering.
        		if(description.length() > 50)
        			description = description.substring(0, 50);
        		// Filtering runs on the whole name including the extension.
        		description = FileUtils.FilterOutIllegalCharacters(description + ".kml");
        		// The target is the configuration root, then Routes.DIR, then the filtered file
        		// name.
        		String routePath = RunGPSBase.getInstance().getConfigurationRootPath() + File.separatorChar + Routes.DIR
						+ File.separatorChar + description;

				String result = (new Poster(new UVStdProgressBar())).getFile(selectedRouteURL, routePath);
				// A result beginning with "ERROR:" is shown as is; null or any other result
				// continues to parse the file.
				if(result != null && result.startsWith("ERROR:"))
				{
                    HourGlass.hide();
            		UVGui.GetInstance().ShowMessageBox(Trans.t(505), result);
            		return;
				}
            	
            	// The route is opened by the same file name it was saved under.
            	Route route = new Route(description, true, false);

                // The hourglass is hidden on every exit path before any message or screen change.
                HourGlass.hide();
        		if(route.getError() != null)
        		{
        			UVGui.GetInstance().ShowMessageBox("Error", "Failed to load route: " + route.getError());
        			return;
        		}
        		
        		// Show route in navigator
                RunGPSBase.getInstance().getNavigator().setRoute(route);
		        RunGPSController rc =  RunGPSController.getInstance();
		        rc.ShowScreen("navigator");
            }
        }.start();
	}	

    public boolean OnKeyUp(char character, int keyCode, boolean softKey)
    {
    	// Back clicks button1 here, unlike the sibling dialogs, which use button2.
    	if(keyCode == KeyEvent.KEYCODE_BACK && button1 != null)
    	{
    		button1.Click();
    		return true;
    	}
    	else
    		return super.OnKeyUp(character, keyCode, softKey);
    }
}

/*
 * Requests a route between two positions from the track portal's route planner and returns the
 * server's reply text unparsed. The request goes out through a Poster, which also receives
 * progress-bar swaps and stop requests.
 */
package de.alsanor.framework.rungps.coreuv.components.navigator.online_routing;

import de.alsanor.framework.rungps.coreuv.components.upload_download.Poster;
import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;
import de.alsanor.framework.rungps.coreuv.utils.FormatUtils;
import de.alsanor.framework.rungps.frameworks.application.ThisApplication;
import de.alsanor.framework.rungps.frameworks.gps.Position;
import de.alsanor.framework.rungps.guiuv.graphics.UVProgressBar;

public class OnlineRouteDownloader 
{	
	final String ROUTER_URL_GPSSPORT =
		ThisApplication.trackPortalUrl + "routePlanner/services/routeV3.jsp";
	
	Poster simpleDownloader;
		
	public OnlineRouteDownloader(UVProgressBar progressBar) 
	{
		simpleDownloader = new Poster(progressBar);
	}
	
	public void SetProgressBar(UVProgressBar newProgressBar)
	{
		simpleDownloader.SetProgressBar(newProgressBar);
	}
	
	public void RequestStopAction()
	{
		simpleDownloader.RequestStopAction();
	}		

	public String DownloadOnlineRoute(Position startPos, 
			Position destinationPos, String vehicle, boolean shortest) 
	{
		// Locking this instance lets only one request per downloader run at a time.
		synchronized(this)
		{
			// Derived from the user-name length, the vehicle-name length and both positions.
			// Because ^ binds looser than +, the value is the XOR of the sum of the first three
			// terms and the sum of the last three.
			int maxSpeed = RunGPSBase.getInstance().getUserProfile().userName.length()*3 + 
					(int)(startPos.latitude*237.2347) + 
					(int)(startPos.longitude*1.67527) ^
					vehicle.length()*11 + 
					(int)(destinationPos.latitude*303.654834) + 
					(int)(destinationPos.longitude*56.8654);  
	
			// Form-style body: the user name is sent in its Base64 form and the coordinates are
			// formatted by Double2StringEN.
			String routePlanString = 
							"usr="      + 
							  RunGPSBase.getInstance().getUserProfile().getUserNameBase64() +
							"&flat="    + FormatUtils.Double2StringEN(startPos.latitude) +
							"&flon="    + FormatUtils.Double2StringEN(startPos.longitude) + 
							"&tlat="    + FormatUtils.Double2StringEN(destinationPos.latitude) +
							"&tlon="    + FormatUtils.Double2StringEN(destinationPos.longitude) +
							"&fastest=" + shortest +
							"&maxSpeed=" + maxSpeed + 
							"&vehicle="  + vehicle;
			String result = simpleDownloader.post(ROUTER_URL_GPSSPORT, 
					routePlanString);
			return result;
		}
	}
}

/*
 * Searches an online service for routes near a position and returns them as
 * DownloadableGeoItemInfo entries. GetClosebyRoutes builds a service-specific URL from the
 * position and sport and fetches the reply through a Poster. It then parses the XML and reads each
 * track's title, description, download link, start point and length. The progress bar and stop
 * flag are shared state: RequestStopAction can be called while a search runs, and failures return
 * null with the reason left in getMessage.
 */
package de.alsanor.framework.rungps.coreuv.components.navigator.online_routing;

import de.alsanor.framework.rungps.coreuv.components.translation.Trans;
import de.alsanor.framework.rungps.coreuv.components.upload_download.DistanceFromPosComparator;
import de.alsanor.framework.rungps.coreuv.components.upload_download.DownloadableGeoItemInfo;
import de.alsanor.framework.rungps.coreuv.components.upload_download.Poster;
import de.alsanor.framework.rungps.coreuv.components.upload_download.UploadDownloadDestination;
import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;
import de.alsanor.framework.rungps.coreuv.utils.FormatUtils;
import de.alsanor.framework.rungps.coreuv.utils.XmlUtils;
import de.alsanor.framework.rungps.frameworks.application.ThisApplication;
import de.alsanor.framework.rungps.frameworks.gps.Position;
import de.alsanor.framework.rungps.frameworks.gps.impl.gps_tools.GPSMath;
import de.alsanor.framework.rungps.frameworks.nanoxml.XMLElement;
import de.alsanor.framework.rungps.guiuv.graphics.UVProgressBar;
import de.alsanor.framework.rungps.guiuv.graphics.UVStdProgressBar;

import java.io.StringReader;
import java.util.Collections;
import java.util.Map;
import java.util.Vector;

public class OnlineRouteFinder 
{
	static final String FIND_ROUTES_URL_GPSSPORT = 
			ThisApplication.gpsSportBaseUrl + "services/findClosebyRoutes.jsp?max=100&";
	
	static final String FIND_ROUTES_URL_GPSIES =
			ThisApplication.gpsiesUrl + "api.do?" +
					"key=YOUR_GPSIES_API_KEY&filetype=kml&gpsiesXml=searchByCoords&" +
					"perimeter=80&limit=100&" +	
					"device=Run.GPS&";
	
	static final String FIND_ROUTES_URL_OUTDOORACTIVE =
			ThisApplication.outdooractiveUrl + "api/project/api-dev-oa/nearby/tour?" +
					"sortby=distance&radius=100000&limit=100&" +
					"key=YOUR_OUTDOORACTIVE_API_KEY&";
			
	/**
	 * Once set, it stays set for this instance, since nothing in this class clears it.
	 */
	boolean stopActionRequested = false;
	
	public void SetProgressBar(UVProgressBar newProgressBar)
	{
		progressBar = newProgressBar;
	}
	
	public void RequestStopAction()
	{
		stopActionRequested = true;
		// Later progress updates from this object go to a fresh bar instead of the caller's; the
		// Poster keeps the bar it was built with.
		progressBar = new UVStdProgressBar();
	}		
	
	UVProgressBar progressBar;

	Poster poster;
	
	public String getMessage() {
		return message;
	}

	String message;
	
	public OnlineRouteFinder(UVStdProgressBar progressBar) 
	{
		this.progressBar = progressBar;

		// The Poster gets the same bar; SetProgressBar later changes only this object's reference.
		poster = new Poster(progressBar);  
	}

	/**
	 * Returns an empty list when the sport has no translation for the chosen service, and null on
	 * a server error, a parse failure or a stop request. Otherwise it returns the tracks sorted
	 * with DistanceFromPosComparator.
	 */
	public Vector<DownloadableGeoItemInfo> GetClosebyRoutes(Position pos, String comment, UploadDownloadDestination destination)
	{
		Vector<DownloadableGeoItemInfo> routes = new Vector<DownloadableGeoItemInfo>();
		String url;
		if(destination == UploadDownloadDestination.GPSSPORT)
			url = FIND_ROUTES_URL_GPSSPORT +
			"lat=" + FormatUtils.Double2StringEN(pos.latitude) +
			"&lng=" + FormatUtils.Double2StringEN(pos.longitude) +	
			"&sport=" + FormatUtils.URLEncode(comment);
		else if(destination == UploadDownloadDestination.OUTDOORACTIVE)
		{
			// Only the OUTDOORACTIVE and fallback branches translate the sport; GPSSPORT sends the
			// comment as is. A null translation ends the search before any request or progress
			// update.
			String c = RunGPSBase.getInstance().getSports().TranslateOutdooractive(comment);
			if(c == null) return routes;
			url = FIND_ROUTES_URL_OUTDOORACTIVE +
					"location=" + FormatUtils.Double2StringEN(pos.latitude) + "," +
					FormatUtils.Double2StringEN(pos.longitude) +
					"&sport=" + FormatUtils.URLEncode(c);
		}
		else
		{
			String c = RunGPSBase.getInstance().getSports().TranslateGPSies(comment);
			if(c == null) return routes;
			url = FIND_ROUTES_URL_GPSIES + "lat=" + FormatUtils.Double2StringEN(pos.latitude) +
			"&lon=" + FormatUtils.Double2StringEN(pos.longitude) +	
			"&trackTypes=" + FormatUtils.URLEncode(c); 
		}
		progressBar.SetProgress(10);					
		if(poster != null)
		{
			String result;
			// The OUTDOORACTIVE URL is fetched with GET, the others with POST.
			if(destination == UploadDownloadDestination.OUTDOORACTIVE)
				result = poster.get(url);
			else result = poster.post(url);
			progressBar.SetProgress(60);				
			// "ERROR:" is six characters, so substring(6) keeps only the reason: "ERROR:timeout"
			// becomes "timeout" after the translated prefix.
			if(result.startsWith("ERROR:"))
			{
				message = Trans.t(508) + ": " + result.substring(6);
				progressBar.SetProgress(100);
				return null;
			}
			// A stop after the download returns null without setting a message.
			if(stopActionRequested) return null;

			// Rewrites gpsies tags to trackList and strips empty CDATA sections before parsing.
			result = result.replace("gpsies>", "trackList>");
			result = result.replace("<![CDATA[]]>", "");
			
			StringReader sr = new StringReader(result);
			XMLElement parser = new XMLElement();
			try
			{
				parser.parseFromReader(sr);
			}
			catch(Exception e)
			{
				message = Trans.t(508) + ": " + e.getMessage();
				progressBar.SetProgress(100);
				return null;
			}
			progressBar.SetProgress(70);					
			
			try { 
				// Only children named track under the root's tracks element are read; without a
				// tracks element the result is an empty list.
				XMLElement tracksElem = parser.getChild("tracks");
				if(tracksElem != null)
				{
					for(XMLElement trackElem : tracksElem.getChildren())
					{
						// A stop here keeps the tracks read so far, which are still sorted and
						// returned.
						if(stopActionRequested) break;
						if(!trackElem.getName().equals("track")) 
							continue;
						Map<String, XMLElement> trackElemChildren = 
								trackElem.getChildMap();
						DownloadableGeoItemInfo d = new DownloadableGeoItemInfo();
						d.title = XmlUtils.getString(trackElemChildren, "title");
						d.description = XmlUtils.getString(trackElemChildren, "description");
						d.url = XmlUtils.getString(trackElemChildren, "downloadLink");							
						d.startingPoint.latitude = XmlUtils.getDouble(trackElemChildren, "startPointLat");
						d.startingPoint.longitude = XmlUtils.getDouble(trackElemChildren, "startPointLon");
						d.distance = XmlUtils.getDouble(trackElemChildren, "trackLengthM");
						// Distance from the search position to each route's start point.
						d.distanceFromPos = GPSMath.CalculateDistance(
								pos.latitude, pos.longitude,
								d.startingPoint.latitude,
								d.startingPoint.longitude);
						routes.add(d);
					}
				}				
			}
			catch(Exception e)
			{
				message = Trans.t(508) + ": " + e.getMessage();
				progressBar.SetProgress(100);
				return null;				
			}
			sr.close();
			progressBar.SetProgress(95);
			Collections.sort(routes, new DistanceFromPosComparator());
			progressBar.SetProgress(100);					
			return routes;
		}
		
		// Reached only when poster is null, returning the empty list.
		return routes;
	}

}

/*
 * Queries remote search services for Wikipedia articles near a map point, places matching a name,
 * geographic features inside a bounding box and other users inside a bounding box, and turns the
 * replies into DownloadableGeoItemInfo lists or waypoints. Each query method builds a URL, posts
 * it through the shared Poster, parses the XML or line-based reply and reports progress in stages
 * on the progress bar. Results for articles, features and users are written into the
 * application-wide Waypoints collection under its lock. Failures set the message field and return
 * null or 0, so callers should read getMessage after a null or 0 result.
 */
package de.alsanor.framework.rungps.coreuv.data.waypoints;

import de.alsanor.framework.rungps.coreuv.components.translation.Trans;
import de.alsanor.framework.rungps.coreuv.components.upload_download.DistanceFromPosComparator;
import de.alsanor.framework.rungps.coreuv.components.upload_download.DownloadableGeoItemInfo;
import de.alsanor.framework.rungps.coreuv.components.upload_download.Poster;
import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;
import de.alsanor.framework.rungps.coreuv.data.user.UserProfile;
import de.alsanor.framework.rungps.coreuv.utils.Base64;
import de.alsanor.framework.rungps.coreuv.utils.FormatUtils;
import de.alsanor.framework.rungps.coreuv.utils.XmlUtils;
import de.alsanor.framework.rungps.frameworks.application.ThisApplication;
import de.alsanor.framework.rungps.frameworks.exact_time.Ticker;
import de.alsanor.framework.rungps.frameworks.gps.Position;
import de.alsanor.framework.rungps.frameworks.gps.impl.gps_tools.GPSMath;
import de.alsanor.framework.rungps.frameworks.nanoxml.XMLElement;
import de.alsanor.framework.rungps.guiuv.graphics.UVProgressBar;
import de.alsanor.framework.rungps.guiuv.graphics.UVStdProgressBar;

import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

/**
 * Instances hold per-request state such as the stop flag, message and radius, while the
 * found-article cache is static and shared by all instances.
 */
public class OnlinePlacemarksDownloadWorker {

	/**
	 * Each URL constant ends in an open query parameter, so the methods append the bounding box or
	 * other values directly after it.
	 */
	static final String FIND_ONLINE_PLACEMARKS_URL
			= ThisApplication.trackHubUrl + "services/geoname/findPlaces.jsp?BBOX=";

	static final String FIND_ONLINE_USERS_URL
			= ThisApplication.trackHubUrl + "services/findUsersV1.jsp?BBOX=";
	
	static final String FIND_PLACE_URL
			= ThisApplication.trackHubUrl + "services/geoname/search.jsp?name=";
	
	static final String FIND_WIKIPEDIA_URL
			= ThisApplication.geoNamesUrl + "findNearbyWikipedia?maxRows=20&username=YOUR_GEONAMES_USERNAME&radius=20&";
	
	/**
	 * Fallback radius in the same units as GPSMath.CalculateDistance, used when a query yields no
	 * distance to report.
	 */
	public static final int STD_SEARCH_RADIUS = 10000;

	/**
	 * Tick count from Ticker.getTicks taken when the article cache was last filled, so callers can
	 * judge how stale the cache is; 0 until the first successful article query.
	 */
	static long ageOfFoundWikipediaArticlesTicks = 0;
	/**
	 * Static cache of the last article result, sorted by distance from the GPS position at query
	 * time; replaced as a whole, never edited in place.
	 */
	static Vector<DownloadableGeoItemInfo> nearestWikipediaArticles = null;
	/**
	 * Set both by GetClosebyWikipediaArticles (first sorted entry) and by
	 * GetNearestWikipediaArticle(Position), which recomputes it.
	 */
	static DownloadableGeoItemInfo nearestWikipediaArticle = null;

	String message;

	/**
	 * Keyed by "featureClass.featureCode", for example "T.PK"; several keys share one kind, such
	 * as five keys mapping to "PEK".
	 */
	public HashMap<String, String> OnlinePlacemarkTypeTranslations = new HashMap<String, String>();
	/**
	 * Reverse of the table above, holding one GeoNames key per kind; for kinds with several keys,
	 * which key is kept depends on HashMap iteration order.
	 */
	public HashMap<String, String> OnlinePlacemarkTypeBackTranslations = new HashMap<String, String>();

	/**
	 * Set by RequestStopAction and checked only by GetClosebyWikipediaArticles.
	 */
	boolean stopActionRequested = false;
	/**
	 * Largest distance from the map centre among the articles found by the last article query, or
	 * STD_SEARCH_RADIUS if that was 0.
	 */
	double wikipediaArticlesRadiusFromMapCenter = 0;

	UVProgressBar progressBar;
	Poster poster;

	/**
	 * The Poster is given the same progress bar, so it keeps that bar even after RequestStopAction
	 * swaps the field.
	 */
	public OnlinePlacemarksDownloadWorker(UVStdProgressBar progress) {
		this.progressBar = progress;
		poster = new Poster(progress);

		// maps GeoNames "feature class.feature code" to waypoint kinds

		OnlinePlacemarkTypeTranslations.put("S.CMP", "CMP");
		OnlinePlacemarkTypeTranslations.put("S.BUSTN", "CMP");
		OnlinePlacemarkTypeTranslations.put("S.BUSTP", "BUS");
		OnlinePlacemarkTypeTranslations.put("S.CH", "CHU");
		OnlinePlacemarkTypeTranslations.put("S.CRRL", "ANI");
		OnlinePlacemarkTypeTranslations.put("S.BDG", "BRI");
		OnlinePlacemarkTypeTranslations.put("S.CSTL", "CAS");
		OnlinePlacemarkTypeTranslations.put("H.HBR", "HAR");
		OnlinePlacemarkTypeTranslations.put("S.GHSE", "HOS");
		OnlinePlacemarkTypeTranslations.put("S.HSE", "HOS");
		OnlinePlacemarkTypeTranslations.put("S.HSP", "AID");
		OnlinePlacemarkTypeTranslations.put("S.HTL", "HOT");
		OnlinePlacemarkTypeTranslations.put("S.HUT", "HUT");
		OnlinePlacemarkTypeTranslations.put("S.HUTS", "HUT");
		OnlinePlacemarkTypeTranslations.put("S.MUS", "MUS");
		OnlinePlacemarkTypeTranslations.put("T.PK", "PEK");
		OnlinePlacemarkTypeTranslations.put("T.PKS", "PEK");
		OnlinePlacemarkTypeTranslations.put("T.MT", "PEK");
		OnlinePlacemarkTypeTranslations.put("T.MTS", "PEK");
		OnlinePlacemarkTypeTranslations.put("T.HLL", "PEK");
		OnlinePlacemarkTypeTranslations.put("S.PKLT", "PRK");
		OnlinePlacemarkTypeTranslations.put("S.RSTN", "TRA");
		OnlinePlacemarkTypeTranslations.put("S.REST", "RST");
		OnlinePlacemarkTypeTranslations.put("S.MALL", "SHO");
		OnlinePlacemarkTypeTranslations.put("V.FRST", "PLA");
		OnlinePlacemarkTypeTranslations.put("L.PRK", "PLA");
		OnlinePlacemarkTypeTranslations.put("S.FRM", "BRN");
		OnlinePlacemarkTypeTranslations.put("S.BLDG", "HOS");
		
		// The first key met for a kind wins and later ones are ignored because of the containsKey
		// check.
		for(String gType : OnlinePlacemarkTypeTranslations.keySet())
		{
			String wType = OnlinePlacemarkTypeTranslations.get(gType);
			if(!OnlinePlacemarkTypeBackTranslations.containsKey(wType)) 
				OnlinePlacemarkTypeBackTranslations.put(wType, gType);
		}
		// Populated places have no GeoNames key here; GetClosebyOnlinePlacemarks assigns "PPL"
		// from the feature class alone.
		OnlinePlacemarkTypeBackTranslations.put("PPL", "");
	}

	/**
	 * The replacement bar is not shown anywhere, so later SetProgress calls in a running query no
	 * longer change the visible bar.
	 */
	public void RequestStopAction() {
		stopActionRequested = true;
		progressBar = new UVStdProgressBar(); // prevent updating of progress
												// bar content
	}

	public String getMessage() {
		return message;
	}

	public static long getAgeOfFoundWikipediaArticlesTicks() {
		return ageOfFoundWikipediaArticlesTicks;
	}

	/**
	 * Recomputes distanceFromPos for every cached article against currentPos, storing it on the
	 * shared objects, and keeps the closest as the new nearest article. With a null or empty cache
	 * it returns null and leaves nearestWikipediaArticle untouched.
	 */
	public static DownloadableGeoItemInfo GetNearestWikipediaArticle(Position currentPos) {
		if (nearestWikipediaArticles == null) return null;
		if (nearestWikipediaArticles.size() == 0) return null;
		
		double d = Double.MAX_VALUE;
		
		// Locks the same vector that GetClosebyWikipediaArticles locks while filling it.
		synchronized (nearestWikipediaArticles) {
			for (DownloadableGeoItemInfo dri : nearestWikipediaArticles) {
				dri.distanceFromPos = GPSMath.CalculateDistance(
						currentPos.latitude, currentPos.longitude,
						dri.startingPoint.latitude, dri.startingPoint.longitude);

				if (dri.distanceFromPos < d) {
					d = dri.distanceFromPos;
					nearestWikipediaArticle = dri;
				}
			}
		}
		return nearestWikipediaArticle;
	}

	public static DownloadableGeoItemInfo GetNearestWikipediaArticle() {
		return nearestWikipediaArticle;
	}

	public static String GetNearestWikipediaArticleURL() {
		return nearestWikipediaArticle == null ? null : nearestWikipediaArticle.url;
	}
	
	public double GetWikipediaArticlesRadiusFromMapCenter()
	{
		return wikipediaArticlesRadiusFromMapCenter;
	}
	
	/**
	 * Returns articles near mapPos sorted by distance from the current GPS position, replaces all
	 * online "WIK" waypoints with the new set, and updates the static cache and the radius field.
	 * Returns null on a server error, parse error or stop request.
	 */
	public Vector<DownloadableGeoItemInfo> GetClosebyWikipediaArticles(Position mapPos, String lang)
	{
		// Query the server
		String url = FIND_WIKIPEDIA_URL;
		// Double2StringEN is used so coordinates use a dot decimal separator whatever the device
		// locale.
		url += "lat=" + FormatUtils.Double2StringEN(mapPos.latitude)
				+ "&lng=" + FormatUtils.Double2StringEN(mapPos.longitude);
		url += "&lang=" + lang.toLowerCase();
		progressBar.SetProgress(10);

		if (poster == null)
		{
			return new Vector<DownloadableGeoItemInfo>();
		}

		String s = poster.post(url);
		progressBar.SetProgress(60);

		// The server reports failures as plain text starting "ERROR:"; the six-character prefix is
		// stripped from the message.
		if (s.startsWith("ERROR:")) {
			message = Trans.t(508) + ": " + s.substring(6);
			progressBar.SetProgress(100);
			return null;
		}

		Vector<DownloadableGeoItemInfo> articles = new Vector<DownloadableGeoItemInfo>();

		// A stop here returns null without setting message, so callers cannot tell it apart from a
		// failure by the message alone.
		if (stopActionRequested) return null;

		StringReader strReader = new StringReader(s);
		XMLElement doc = new XMLElement();
		try {
			doc.parseFromReader(strReader);
		} catch (Exception e) {
			message = Trans.t(508) + ": " + e.getMessage();
			progressBar.SetProgress(100);
			return null;
		}

		progressBar.SetProgress(70);

		try {
			Vector<XMLElement> nodes = doc.getChildren();

			// delete other wikipedia articles

			Waypoints wps = RunGPSBase.getInstance().getWaypoints();
			// Collecting first and removing afterwards avoids changing the collection while
			// iterating over it.
			synchronized (wps) {
				Vector<Waypoint> toDelete = new Vector<Waypoint>();
				for (Waypoint wp : wps) {
					if ((wp.type != WaypointType.online) || !"WIK".equals(wp.kind))
						continue;
					toDelete.add(wp);
				}

				for (Waypoint wp : toDelete) {
					wps.Remove(wp);
				}
			}

			Position currentPos = RunGPSBase.getInstance().getGPS().GetCurrentPosition();
			double maxDistFromMapCenter = 0;

			synchronized (articles) {
				for (XMLElement n : nodes) {
					// If a stop arrives mid-loop, the articles gathered so far are still sorted
					// and published as the cache below.
					if (stopActionRequested)
						break;

					DownloadableGeoItemInfo dri = new DownloadableGeoItemInfo();

					Map<String, XMLElement> params = n.getChildMap();
					dri.title = XmlUtils.getString(params, "title");
					// Entries without a title are skipped entirely, adding neither an article nor
					// a waypoint.
					if(dri.title == null) continue;
					dri.type = XmlUtils.getString(params, "feature");
					dri.description = XmlUtils.getString(params,
							"summary");
					if(dri.description == null) dri.description = "";
					dri.url = XmlUtils.getString(params, "wikipediaUrl");

					dri.startingPoint.latitude = XmlUtils.getDouble(params, "lat");
					dri.startingPoint.longitude = XmlUtils.getDouble(params, "lng");

					// Distance from the GPS position drives the sort order, while distance from
					// mapPos below drives the radius.
					dri.distanceFromPos = GPSMath.CalculateDistance(
							currentPos.latitude,
							currentPos.longitude,
							dri.startingPoint.latitude,
							dri.startingPoint.longitude);

					// The int cast truncates, so for example 1234.9 counts as 1234.
					double distFromMapCenter = (int)GPSMath.CalculateDistance(
							mapPos.latitude,
							mapPos.longitude,
							dri.startingPoint.latitude,
							dri.startingPoint.longitude);
					if(distFromMapCenter > maxDistFromMapCenter) maxDistFromMapCenter = distFromMapCenter;

					articles.add(dri);

					// Also add as shadow waypoint
					synchronized (wps)
					{
						Waypoint wpFound = new Waypoint();
						wpFound.kind = "WIK";
						wpFound.type = WaypointType.online;
						wpFound.name = dri.title;
						wpFound.url = dri.url;
						wpFound.description = dri.description;
						wpFound.position.latitude = dri.startingPoint.latitude;
						wpFound.position.longitude = dri.startingPoint.longitude;

						wps.add(wpFound);
					}
				}
			}
			
			// Also falls back when articles were found but all lie within one unit of the map
			// centre, because the truncated distances are then 0.
			if(maxDistFromMapCenter == 0) maxDistFromMapCenter = STD_SEARCH_RADIUS;
			wikipediaArticlesRadiusFromMapCenter = maxDistFromMapCenter;
		
		} catch (Exception e) {
			message = Trans.t(508) + ": " + e.getMessage();
			progressBar.SetProgress(100);
			return null;
		}

		strReader.close();
		progressBar.SetProgress(95);

		// Sorting by distanceFromPos puts the article closest to the GPS position first, which the
		// next lines take as the nearest article.
		Collections.sort(articles, new DistanceFromPosComparator());
		nearestWikipediaArticles = articles;
		if(nearestWikipediaArticles.size() > 0)
		{
			nearestWikipediaArticle = nearestWikipediaArticles.elementAt(0);
		}

		progressBar.SetProgress(100);
		// The timestamp is taken only on success, after the cache is replaced.
		ageOfFoundWikipediaArticlesTicks = Ticker.getTicks();
		return nearestWikipediaArticles;
	}

	/**
	 * Sends the name as UTF-8 Base64 with a check value and returns matches sorted by distance
	 * from the current GPS position; unlike the other queries it adds no waypoints.
	 */
	public Vector<DownloadableGeoItemInfo> FindPlaceByName(String placeName)
	{
		String name64 = null;
		try
		{
			name64 = Base64.toBase64String(placeName.getBytes("UTF-8"));
		}
		catch (UnsupportedEncodingException e)
		{}
		
		// check value expected by the server
		int m = 0;
		// charAt values are UTF-16 code units added as ints. For a four-character encoding, the
		// terms at index 0, 1, 2, 3 and the last index apply; index 6 needs at least seven
		// characters.
		m += name64.length() * 13;
		
		if(name64.length() > 0) m += name64.charAt(0) * 3;
		if(name64.length() > 1) m += name64.charAt(1) * 2;
		if(name64.length() > 2) m -= name64.charAt(2) * 2;
		if(name64.length() > 3) m += name64.charAt(3);
		if(name64.length() > 6) m += name64.charAt(6) * 11;
		// For lengths 1 to 3 the last character is not counted again.
		if(name64.length() > 3) m += name64.charAt(name64.length() - 1) * 3;
		
		String url = FIND_PLACE_URL + name64 + "&m=" + m;
		progressBar.SetProgress(10);

		if (poster == null) {
			return new Vector<DownloadableGeoItemInfo>();
		}

		String s = poster.post(url);
		progressBar.SetProgress(60);

		if (s.startsWith("ERROR:")) {
			message = Trans.t(508) + ": " + s.substring(6);
			progressBar.SetProgress(100);
			return null;
		}

		Vector<DownloadableGeoItemInfo> places = new Vector<DownloadableGeoItemInfo>();

		StringReader strReader = new StringReader(s);
		XMLElement doc = new XMLElement();
		try {
			doc.parseFromReader(strReader);
		} catch (Exception e) {
			message = Trans.t(508) + ": " + e.getMessage();
			progressBar.SetProgress(100);
			return null;
		}

		progressBar.SetProgress(70);

		try {
			Vector<XMLElement> nodes = doc.getChildren();
			Position currentPos = RunGPSBase.getInstance().getGPS().GetCurrentPosition();
			// The title comes from "name" and the description from "countryName"; missing values
			// are left as XmlUtils returns them.
			for (XMLElement n : nodes) {

				DownloadableGeoItemInfo dri = new DownloadableGeoItemInfo();

				Map<String, XMLElement> params = n.getChildMap();
				dri.title = XmlUtils.getString(params, "name");
				dri.description = XmlUtils.getString(params, "countryName");
				dri.startingPoint.latitude = XmlUtils.getDouble(params, "lat");
				dri.startingPoint.longitude = XmlUtils.getDouble(params, "lng");

				dri.distanceFromPos = GPSMath.CalculateDistance(
						currentPos.latitude,
						currentPos.longitude,
						dri.startingPoint.latitude,
						dri.startingPoint.longitude);

				places.add(dri);
			}
		} catch (Exception e) {
			message = Trans.t(508) + ": " + e.getMessage();
			progressBar.SetProgress(100);
			return null;
		}

		strReader.close();
		progressBar.SetProgress(100);

		Collections.sort(places, new DistanceFromPosComparator());

		return places;
	}
	
	/**
	 * Replaces all online waypoints except Wikipedia ones with the features inside the bounding
	 * box and returns the largest distance from mapPos to any returned feature. Returns 0 on
	 * failure, and also when features came back but all lie at the map centre.
	 */
	public double GetClosebyOnlinePlacemarks(Position mapPos, double minLat, double maxLat, double minLng, double maxLng) {

		// Query the server

		double maxDistanceFromMapCenter = 0;

		// The int casts truncate toward zero. For example minLat 48, minLng 11, maxLat 49, maxLng
		// 12 gives m1 = 11387 + 18 = 11405, m2 = 14879 + 682 = 15561 and m = 11405 ^ 15561 = 4164.
		int m1 = (int)(minLat * 237.2347) + (int)(minLng * 1.67527);
		int m2 = (int)(maxLat * 303.654834) + (int)(maxLng * 56.8654);
		int m = m1 ^ m2;
		
		// Retrieve user profile for credentials

		UserProfile up = RunGPSBase.getInstance().getUserProfile();

		String url = FIND_ONLINE_PLACEMARKS_URL;
		// The box is sent as minLng,minLat,maxLng,maxLat, longitude first.
		url += FormatUtils.Double2StringEN(minLng) + ',' + FormatUtils.Double2StringEN(minLat); 		
		url += ',' + FormatUtils.Double2StringEN(maxLng) + ',' + FormatUtils.Double2StringEN(maxLat);
		url += "&m=" + m;
		url += "&usr=" + up.getUserNameBase64() + "&pwd=" + up.getPasswordBase64();
		progressBar.SetProgress(10);

		if (poster == null) {
			return 0;
		}

		String s = poster.post(url);
		progressBar.SetProgress(60);

		if (s.startsWith("ERROR:")) {
			message = Trans.t(508) + ": " + s.substring(6);
			progressBar.SetProgress(100);
			return 0;
		} 
		
		StringReader strReader = new StringReader(s);
		XMLElement doc = new XMLElement();
		try {
			doc.parseFromReader(strReader);
		} catch (Exception e) {
			message = Trans.t(508) + ": " + e.getMessage();
			progressBar.SetProgress(100);
			return 0;
		}

		progressBar.SetProgress(70);

		try {
			Vector<XMLElement> nodes = doc.getChildren();

			// delete all existing online placemarks except wikipedia articles

			Waypoints wps = RunGPSBase.getInstance().getWaypoints();
			// Existing online waypoints are removed before the new entries are parsed, so a
			// failure later in this block leaves the map without them.
			synchronized (wps) {
				Vector<Waypoint> toDelete = new Vector<Waypoint>();
				for (Waypoint wp : wps) {
					if (wp.type != WaypointType.online) continue;
					if("WIK".equals(wp.kind)) continue;
						toDelete.add(wp);
				}

				for (Waypoint wp : toDelete) {
					wps.Remove(wp);
				}
			}
			
			// Only an empty reply gets the fallback radius.
			if(nodes.size() == 0) maxDistanceFromMapCenter = STD_SEARCH_RADIUS;
			
			for (XMLElement n : nodes) {
				Map<String, XMLElement> params = n.getChildMap();
				String name = XmlUtils.getString(params, "name");
				if(name == null) name = "";
				String fcl = XmlUtils.getString(params, "fcl");
				String fcode = XmlUtils.getString(params, "fcode");
				String f = fcl + "." + fcode;
				String geonameID = XmlUtils.getString(params, "geonameId");
				double latitude = XmlUtils.getDouble(params, "lat");
				double longitude = XmlUtils.getDouble(params, "lng");

				// The distance is measured before the class filter, so administrative and
				// hydrographic features still widen the returned radius even though they are
				// skipped.
				double d = GPSMath.CalculateDistance(
						mapPos.latitude,
						mapPos.longitude,
						latitude,
						longitude);
				if(d > maxDistanceFromMapCenter) maxDistanceFromMapCenter = d;
				String kind = "UNK";
				
				// A missing "fcl" throws here, which the catch below turns into a 0 result with
				// the message set.
				if(fcl.equals("A")) continue; // not displayed as waypoint
				if(fcl.equals("H")) continue; // not displayed as waypoint
				else if(fcl.equals("P")) kind = "PPL"; // populated place
				else if("GSU".equals(fcl)) kind = fcode;
				else if(OnlinePlacemarkTypeTranslations.containsKey(f))
					kind = OnlinePlacemarkTypeTranslations.get(f);
				
				synchronized (wps) {
					Waypoint wpFound = new Waypoint();
					wpFound.kind = kind;
					wpFound.type = WaypointType.online;
					wpFound.name = name;
					// The waypoint url field stores the GeoNames id, not a link.
					wpFound.url = geonameID;

					wpFound.position.latitude = latitude;
					wpFound.position.longitude = longitude;

					wps.add(wpFound);
				}
			}
		} catch (Exception e) {
			message = Trans.t(508) + ": " + e.getMessage();
			progressBar.SetProgress(100);
			return 0;
		}

		strReader.close();
		progressBar.SetProgress(100);
		return maxDistanceFromMapCenter;
	}
	
	/**
	 * Updates or creates one temporary "USR" waypoint per user in the reply and returns the
	 * largest distance from mapPos, or STD_SEARCH_RADIUS if that is 0. Existing user waypoints for
	 * users absent from the reply are left as they are.
	 */
	public double GetClosebyOnlineUsers(Position mapPos, double minLat, double maxLat, 
			double minLng, double maxLng, int maxAgeOfRecordMin, boolean onlyFriends) {
		// Query the server

		UserProfile up = RunGPSBase.getInstance().getUserProfile();
		
		double maxDistanceFromMapCenter = 0;
		
		int m1 = (int)(minLat * 237.2347) + (int)(minLng * 1.67527);
		int m2 = (int)(maxLat * 303.654834) + (int)(maxLng * 56.8654);
		int m = m1 ^ m2;

		String url = FIND_ONLINE_USERS_URL;
		url += FormatUtils.Double2StringEN(minLng) + ',' + FormatUtils.Double2StringEN(minLat); 		
		url += ',' + FormatUtils.Double2StringEN(maxLng) + ',' + FormatUtils.Double2StringEN(maxLat);
		url += "&maxAgeOfRecordMin=" + maxAgeOfRecordMin;
		url += "&m=" + m;
		// Credentials are sent only for the friends-only query.
		if(onlyFriends) url += "&usr=" + up.getUserNameBase64() + "&pwd=" + up.getPasswordBase64();
		progressBar.SetProgress(10);

		if (poster == null) {
			return 0;
		}

		String s = poster.post(url);
		progressBar.SetProgress(60);

		if (s.startsWith("ERROR:")) {
			message = Trans.t(508) + ": " + s.substring(6);
			progressBar.SetProgress(100);
			return 0;
		} 

		// The reply is plain text with one user per line and pipe-separated fields, not XML.
		String[] lines = FormatUtils.split(s, '\n');
		for (String line : lines) {
			String u = line;
			if(u == null) break;
			u = u.trim();
			if(u.length() == 0) continue;
				
			String[] p = FormatUtils.split(u, '|');
			// 0 Name 1 Lat 2 Lng 3 Timestamp 4 Location 5 Icon Nr
			if(p.length < 6) continue; 
			String username = p[0];
			if(username == null) continue;
			// The signed-in user is never shown as another user.
			if(up.userName.equals(username)) continue; // skip myself
			double lat = FormatUtils.String2DoubleEN(p[1]);
			double lng = FormatUtils.String2DoubleEN(p[2]);
			// The number parsing here is not wrapped in a try, so a malformed field throws out of
			// this method to the caller.
			long timestamp = Long.parseLong(p[3]);
			long millis = timestamp;
			String location = p[4];
			int pictureNr = Integer.parseInt(p[5]);
			double d = GPSMath.CalculateDistance(mapPos.latitude, mapPos.longitude, lat, lng);
			if(d > maxDistanceFromMapCenter) maxDistanceFromMapCenter = d;
			
        	Waypoints wps = RunGPSBase.getInstance().getWaypoints();
			Waypoint wpFound = null;
			synchronized (wps) {
				// If several matching waypoints exist, the last one in iteration order is reused.
				for (Waypoint wp : wps) {
					if (wp.type != WaypointType.temp) continue;
					if (!wp.name.equals(username)) continue;
					if (!"USR".equals(wp.kind)) continue;

					wpFound = wp;
				}

				// A new waypoint is added only when no temporary "USR" waypoint with this name
				// exists, so repeated queries move the same waypoint instead of duplicating it.
				if (wpFound == null) {
					wpFound = new Waypoint();
					wpFound.kind = "USR";
					wpFound.type = WaypointType.temp;
					wpFound.name = username;
					wpFound.url = ThisApplication.trackHubUrl + "users/" + username;
					wps.add(wpFound);
				}
			}

			// These writes happen outside the lock on wps, after the waypoint has been found or
			// added.
			wpFound.position.latitude = lat;
			wpFound.position.longitude = lng;
			wpFound.description = FormatUtils.FormatDateTime(millis, false) + 
					' ' + Trans.t(708) + ' ' + location;
			
			// Called after the coordinates change so the waypoint's position reference is rebuilt
			// from them.
			wpFound.ResetPosRef();
				
		}

		// Unlike GetClosebyOnlinePlacemarks, this also falls back when users were found but all
		// lie at the map centre.
		if(maxDistanceFromMapCenter == 0) maxDistanceFromMapCenter = STD_SEARCH_RADIUS;
		progressBar.SetProgress(100);
		return maxDistanceFromMapCenter;
	}
}

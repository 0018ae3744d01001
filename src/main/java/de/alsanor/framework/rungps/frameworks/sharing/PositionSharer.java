/*
 * Shares the current GPS position as plain text through the Android share chooser. share shows the
 * hour glass and does its work on a new thread. It checks the GPS quality, reads the position,
 * asks the location service for a city name, and builds a live-tracking link and a map link. It
 * then calls share(subject, text), which starts the chooser. setContext must be called first,
 * because the chooser is started from the static context.
 */
package de.alsanor.framework.rungps.frameworks.sharing;

import android.content.Context;
import android.content.Intent;

import de.alsanor.framework.rungps.coreuv.components.translation.Trans;
import de.alsanor.framework.rungps.coreuv.components.upload_download.Poster;
import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;
import de.alsanor.framework.rungps.coreuv.gui.android.HourGlass;
import de.alsanor.framework.rungps.coreuv.utils.FormatUtils;
import de.alsanor.framework.rungps.frameworks.application.ThisApplication;
import de.alsanor.framework.rungps.frameworks.gps.GPSQuality;
import de.alsanor.framework.rungps.frameworks.gps.Position;
import de.alsanor.framework.rungps.frameworks.nanoxml.XMLElement;
import de.alsanor.framework.rungps.guiuv.UVGui;
import de.alsanor.framework.rungps.guiuv.graphics.UVStdProgressBar;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class PositionSharer {

	static Context context = null;

	/**
	 * ENGLISH symbols give a dot as the decimal separator in every locale, and six decimals are
	 * always written, e.g. 48.1 becomes 48.100000; this keeps the comma between latitude and
	 * longitude unambiguous.
	 */
	static final DecimalFormat double2StringENDecFormat = new DecimalFormat(
			"0.000000", new DecimalFormatSymbols(Locale.ENGLISH));
	/**
	 * Base address of the location lookup; getLocation appends the lat and lng query parameters.
	 */
	static final String LOC_URL = ThisApplication.gpsSportBaseUrl + "services/getLocation.jsp?";
	
	public static void setContext(Context context) {
		PositionSharer.context = context;
	}

	public void share() {
		HourGlass.show();

		new Thread() {
			public void run() {
				String locationName2 = "";
				
				RunGPSBase base = RunGPSBase.getInstance();
				
				GPSQuality quality = base.getGPS().GetQuality();
				// Only a good or weak fix is shared; any other quality shows a message and ends
				// the thread.
				if ((quality != GPSQuality.good) && (quality != GPSQuality.weak)) {
					HourGlass.hide();
					UVGui.GetInstance().ShowMessageBox(
							Trans.t(898)
									.replace('|', ' '),
							Trans.t(217));
					return;
				}

				String userName = RunGPSBase.getInstance().getUserProfile().userName;

				Position pos = base.getGPS().GetCurrentPosition();

				String positionEN = PositionSharer.Double2StringEN(pos.latitude) + ","
						+ PositionSharer.Double2StringEN(pos.longitude);

				// getLocation makes a network request on this worker thread; when it returns null,
				// the raw "lat,lng" text is used as the location name.
				String locationName = getLocation(pos);
				if (locationName == null) locationName = positionEN;
				
				String urlLive1 = "";

				try	{
					// The user name is URL-encoded and a null name is sent as empty; if the
					// encoding throws, both links stay empty strings.
					urlLive1 = ThisApplication.gpsSportBaseUrl + "live/" + URLEncoder.encode(userName == null ? "" : userName, "UTF-8") + "?p="
						+ PositionSharer.Double2StringEN(pos.latitude) + "," + PositionSharer.Double2StringEN(pos.longitude);
					
					locationName2 = "https://maps.google.com/?q="
						+ PositionSharer.Double2StringEN(pos.latitude) + "," + PositionSharer.Double2StringEN(pos.longitude);
				}
				catch (UnsupportedEncodingException e) {}
				
				String subject = userName + " " + Trans.t(708) + " "
						+ locationName;

				// The body holds the subject, the coordinates, the altitude with its unit, the
				// live link, the map link and the send time.
				String text = subject
						+ "\n"
						+ positionEN
						+ "\n"
						+ Trans.t(25)
						+ ": "
						+ FormatUtils.FormatAltitude(pos.altitude)
						+ " "
						+ FormatUtils.AltitudeUnit()
						+ "\n\n"
						+ Trans.t(237) + ":\n"
						+ urlLive1
						+ "\n\nGoogle " + Trans.t(237) + ":\n"
						+ locationName2
						+ "\n\nSent "
						+ FormatUtils.FormatDateTime(System
								.currentTimeMillis(), true)
						+ " from Run.GPS"
						+ "\n";

				HourGlass.hide();

				// Called from the worker thread, after the hour glass is hidden.
				PositionSharer.this.share(subject, text);
			}
		}.start();
	}

	public static String Double2StringEN(double d) {
		return double2StringENDecFormat.format(d);
	}

	public void share(String subject, String text) {

		Intent sharingIntent = new Intent();
		sharingIntent.setAction(Intent.ACTION_SEND);
		sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, text);
		sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
		sharingIntent.setType("text/plain");
		context.startActivity(Intent.createChooser(sharingIntent,
				"Share position ..."));
	}
	
	/**
	 * Builds the query with FormatUtils number formatting, posts it and reads cityName and
	 * countryName from the location child element, returning for example "Berlin (Germany)". Any
	 * exception during parsing or lookup, including a missing element, gives null.
	 */
	public static String getLocation(Position pos) {
		String url = LOC_URL + "lat=" + FormatUtils.Double2StringEN(pos.latitude)
				+ "&lng=" + FormatUtils.Double2StringEN(pos.longitude);
		Poster poster = new Poster(new UVStdProgressBar());
		String xmldata = poster.post(url);
		
		try {
			XMLElement xml = new XMLElement();
			xml.parseString(xmldata);
			xml.getChild("locations");
			XMLElement locationXML = xml.getChild("location");
			String cityName = locationXML.getStringAttribute("cityName");
			String countryName = locationXML.getStringAttribute("countryName");
			return cityName + " (" + countryName + ")";
		}
		catch (Exception e) {
			return null;
		}
	}


}

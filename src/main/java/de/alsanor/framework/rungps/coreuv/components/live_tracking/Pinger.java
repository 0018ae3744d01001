/*
 * Sends the user's live position on a timer to a GPS-Sport.net ping service, by SMS, or both,
 * depending on the mode stored in the user profile. getInstance creates a single shared instance.
 * Its constructor reads the stored interval and starts a background thread, whose run loop calls
 * Ping whenever the countdown runs out. Ping fills a URL template with credentials, position and
 * training data, posts it, turns each friend line of the reply into a temporary USR waypoint and
 * speaks any {say} text. The static activity set by setActivity is used for SMS permission
 * requests and is handed to SMSSender.
 */
package de.alsanor.framework.rungps.coreuv.components.live_tracking;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import de.alsanor.framework.rungps.coreuv.components.navigator.Navigator;
import de.alsanor.framework.rungps.coreuv.components.talking.TalkingInformationEngine;
import de.alsanor.framework.rungps.coreuv.components.translation.Trans;
import de.alsanor.framework.rungps.coreuv.components.upload_download.Poster;
import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;
import de.alsanor.framework.rungps.coreuv.data.training.TrainingEntry;
import de.alsanor.framework.rungps.coreuv.data.training.TrainingProfile;
import de.alsanor.framework.rungps.coreuv.data.user.UserProfile;
import de.alsanor.framework.rungps.coreuv.data.waypoints.Waypoint;
import de.alsanor.framework.rungps.coreuv.data.waypoints.WaypointType;
import de.alsanor.framework.rungps.coreuv.data.waypoints.Waypoints;
import de.alsanor.framework.rungps.coreuv.utils.FormatUtils;
import de.alsanor.framework.rungps.frameworks.application.ThisApplication;
import de.alsanor.framework.rungps.frameworks.gps.GPSQuality;
import de.alsanor.framework.rungps.frameworks.gps.Position;
import de.alsanor.framework.rungps.frameworks.musicControl.MusicPlayerHelper;
import de.alsanor.framework.rungps.frameworks.sharing.PositionSharer;
import de.alsanor.framework.rungps.guiuv.graphics.UVStdProgressBar;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.Vector;

public class Pinger implements Runnable {
	/**
	 * Static, so every instance and the SMS path share the last activity passed to setActivity.
	 */
	private static Activity activity;
	public static void setActivity(Activity act) { activity = act; }

	/**
	 * Request code given to requestPermissions; the activity's permission result callback receives
	 * it back.
	 */
	private static final int MY_PERMISSIONS_REQUEST_SEND_SMS = 3;

	/**
	 * Inner class, so it needs a Pinger instance to exist; Ping(Vector) creates one per friend
	 * line it parses.
	 */
	public class FriendshipInfo {
		public Waypoint waypoint;
		public long timestamp;
		public String location;
	}

	static Pinger instance = null;

	/**
	 * Lazily creates the single instance; after Shutdown clears it, the next call builds a new
	 * Pinger and starts a new thread.
	 */
	public static synchronized Pinger getInstance() {
		if(instance == null) instance = new Pinger(true);
		return instance;
	}

	/**
	 * interval is in seconds, and 0 or less disables pinging. remainingSec starts at 0, so with a
	 * positive interval the first ping comes after the first 5 s step.
	 */
	int interval = 0, remainingSec = 0;

	public static final String PING_URL_OLD1 = ThisApplication.gpsSportBaseUrl + "services/ping.jsp?usr=::u64&pwd=::p64&lat=::lat&lng=::lng&alt=::alt&spd=::spd";
    public static final String PING_URL_OLD2 = ThisApplication.gpsSportBaseUrl + "services/ping.jsp?usr=::u64&pwd=::p64&lat=::lat&lng=::lng&alt=::alt&spd=::spd&friends=true";
    public static final String PING_URL_OLD3 = ThisApplication.gpsSportBaseUrl + "services/ping.jsp?usr=::u64&pwd=::p64&lat=::lat&lng=::lng&alt=::alt&spd=::spd&friends=true&time=::time";
    public static final String PING_URL_OLD4 = ThisApplication.gpsSportBaseUrl + "services/ping.jsp?usr=::u64&pwd=::p64&lat=::lat&lng=::lng&alt=::alt&spd=::spd&friends=true&time=::time&durSec=::durSec&hr=::hr&distM=::distM&cadence=::cadence";
    public static final String PING_URL_OLD5 = ThisApplication.gpsSportBaseUrl + "services/ping.jsp?usr=::u64&pwd=::p64&lat=::lat&lng=::lng&alt=::alt&spd=::spd&friends=true&time=::time&durSec=::durSec&hr=::hr&distM=::distM&cadence=::cadence&sport=::sport&song=::song&avgHeartRate=::avgHeartRate&avgCadence=::avgCadence&title=::title&dop=::dop&remainingDist=::remainingDist&remainingDur=::remainingDur&activeTimeSec=::activeTimeSec&ascent=::ascent&descent=::descent&calories=::calories";
    /**
     * Each ::name placeholder is replaced with live data in Ping; the part after '?' is posted as
     * the request body.
     */
    public static final String PING_URL = ThisApplication.gpsSportBaseUrl + "services/ping.jsp?usr=::u64&pwd=::p64&lat=::lat&lng=::lng&alt=::alt&spd=::spd&friends=true&time=::time&durSec=::durSec&hr=::hr&distM=::distM&cadence=::cadence&sport=::sport&song=::song&avgHeartRate=::avgHeartRate&avgCadence=::avgCadence&title=::title&dop=::dop&remainingDist=::remainingDist&remainingDur=::remainingDur&activeTimeSec=::activeTimeSec&ascent=::ascent&descent=::descent&calories=::calories";
	/**
	 * Always starts the thread; the interval comes from the profile key liveTrackingInterval and
	 * is 0 when that key is absent.
	 */
	Pinger(boolean autoStart) {
		interval = RunGPSBase.getInstance().getUserProfile().GetExtendedParameterAsInt("liveTrackingInterval", 0);

		pingerThread = new Thread(this);
		pingerThread.setName("pinger");
		pingerThread.start();
	}

	/**
	 * Also restarts the countdown, so the next ping comes a full interval later. Only the fields
	 * change; the profile is not written.
	 */
	public void setInterval(int interval) {
		this.interval = interval;
		remainingSec = interval;
	}

	public int getInterval() { return interval; }

	/**
	 * Read from the profile on each call; the empty default makes SMSSender return without
	 * sending.
	 */
	public String getLiveTrackingPhone() {
		return RunGPSBase.getInstance().getUserProfile().GetExtendedParameter("liveTrackingPhone", "");
	}

	public void setLiveTrackingPhone(String trackingPhone) {
		RunGPSBase.getInstance().getUserProfile().SetExtendedParameter("liveTrackingPhone", trackingPhone);
	}

	Thread pingerThread;
	/**
	 * Ping reloads this from the profile every time, so a value set through SetService lasts only
	 * until the next Ping.
	 */
	LiveTrackingServiceType service = LiveTrackingServiceType.GPSSport_net;

	public void SetService(String service) {
		this.service = LiveTrackingServiceType.fromString(service);
	}

	/**
	 * join waits until run returns. The interrupt ends the loop in run, after any ping in
	 * progress has finished.
	 */
	public void Shutdown() {
		try {
			if (pingerThread != null) {
				pingerThread.interrupt();
				pingerThread.join();
			}
		} catch (Exception ex) {
		}
		// Cleared only after the thread has ended, so getInstance will not hand out the stopped
		// instance.
		instance = null;
	}

	/**
	 * Markers in the first reply line; the text between them is spoken.
	 */
	private static final String SPEAK_TOKEN_START = "{say}";
	private static final String SPEAK_TOKEN_END = "{/say}";


	/**
	 * Asks for SEND_SMS only when it is not yet granted, using the static activity.
	 */
	public void checkSMSPermission() {
		if(ActivityCompat.checkSelfPermission(activity, Manifest.permission.SEND_SMS) != PackageManager.PERMISSION_GRANTED) {
			requestSMSPermission();
		}
	}

	private void requestSMSPermission() {
		// When Android says a rationale should be shown, a dialog with only an OK button appears
		// first and the request follows on OK; otherwise the request is made at once.
		if (ActivityCompat.shouldShowRequestPermissionRationale(activity,
				Manifest.permission.SEND_SMS)) {
			new AlertDialog.Builder(activity)
					.setTitle(Trans.t(938))
					.setMessage(Trans.t(937))
					.setCancelable(false) // OK required
					.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							ActivityCompat.requestPermissions(activity,
									new String[]{Manifest.permission.SEND_SMS},
									MY_PERMISSIONS_REQUEST_SEND_SMS);
						}})
					.setIcon(android.R.drawable.stat_sys_warning).show();
		} else {
			ActivityCompat.requestPermissions(activity,
					new String[]{Manifest.permission.SEND_SMS},
					MY_PERMISSIONS_REQUEST_SEND_SMS);
		}
	}

	@Override
	public void run() {
		// Works in 5 s steps, so intervals round up to a multiple of 5. With an interval of 12,
		// the ping comes after 15 s. An interrupt or ThisApplication.shutdownRequested ends
		// the loop.
		while (!ThisApplication.shutdownRequested && !Thread.currentThread().isInterrupted()) {
			try {
				Thread.sleep(5000);
			} catch (InterruptedException ex) {
				break;
			}
			remainingSec -= 5;
			if (remainingSec > 0) continue;
			// remainingSec keeps falling while interval is 0 or less; setInterval resets it.
			if (interval <= 0) continue;
			// The result text of the ping is discarded here.
			Ping();
			// The countdown restarts after the ping returns, so the time spent pinging adds to the
			// gap.
			remainingSec = interval;
		}
	}

	/**
	 * Reads liveTrackingService from the profile, defaulting to the GPS-Sport.net string; any
	 * unknown value means both SMS and web.
	 */
	private void getLiveTrackingService() {
		service = LiveTrackingServiceType.fromString(RunGPSBase.getInstance().getUserProfile().GetExtendedParameter(
				"liveTrackingService",
				LiveTrackingServiceType.GPSSport_net.toString()));
	}

	/**
	 * Sends according to the stored mode. In combined mode the SMS result is dropped and the web
	 * ping's message is returned.
	 */
	public String Ping() {
		getLiveTrackingService();

		switch(service) {
		case SMS:
			return sendSMS();
		case GPSSport_net:
			return Ping(null);
		case SMS_and_GPSSport_net:
			 sendSMS();
			 return Ping(null);
		}
		return null;
	}

	// syntax:
	// 	USERNAME LAT LNG TIMESTAMP LOCATION
	public String Ping(Vector<FriendshipInfo> friendshipInfos) {
		RunGPSBase base = RunGPSBase.getInstance();
		Navigator navigator = base.getNavigator();

		// get user data
		UserProfile userProfile = base.getUserProfile();
		String username = userProfile.userName;
		String password = userProfile.password;
		String usernameBase64 = userProfile.getUserNameBase64();
		String passwordBase64 = userProfile.getPasswordBase64();
		// Checked before any network use; either value null or empty stops the ping.
		if ((username == null) || (password == null) ||
				(username.length() == 0) ||
				(password.length() == 0))
			return Trans.t(206);

		GPSQuality quality = base.getGPS().GetQuality();
		// Only good or weak GPS quality allows a ping.
		if((quality!= GPSQuality.good) && (quality != GPSQuality.weak))
			return Trans.t(217);

		String pingUrl, pingUrlData = "";
		String spokenSentence = null;
		Position pos = base.getGPS().GetCurrentPosition();
		TrainingProfile trainingProfile = base.getTrainingProfile();
		TrainingEntry trainingEntry = trainingProfile.getCurrentTrainingEntry();

		try {
			// send position to server
			pingUrl = base.getConfiguration().getLiveTrackingURL();
			// A configured URL overrides the built-in template; null or empty falls back to
			// PING_URL.
			if (pingUrl == null || pingUrl.length() == 0)
				pingUrl = PING_URL;

			// PING_URL_OLD5 is the same text as PING_URL, which is neither replaced nor saved again.
			if(PING_URL_OLD5.equals(pingUrl) && !PING_URL.equals(pingUrl)) {
				base.getConfiguration().setLiveTrackingURL(pingUrl = PING_URL);
				base.getConfiguration().Save();
			}

			// substitute username and password
			pingUrl = pingUrl.replace("::u64", usernameBase64).replace("::u", username);
			pingUrl = pingUrl.replace("::p64", passwordBase64).replace("::p", password);
			pingUrl = pingUrl.replace("::u64", usernameBase64);

			// substitute position
			pingUrl = pingUrl.replace("::lat", FormatUtils.Double2StringEN(pos.latitude));
			pingUrl = pingUrl.replace("::lng", FormatUtils.Double2StringEN(pos.longitude));
			pingUrl = pingUrl.replace("::alt", FormatUtils.Double2StringEN(pos.altitude));
			pingUrl = pingUrl.replace("::spd", FormatUtils.Double2StringEN(trainingEntry.speed));
			// Local date, then T, then local time, as formatted by %tF and %tT.
			pingUrl = pingUrl.replace("::time", String.format("%1$tFT%1$tT", Calendar.getInstance()));
			// Lap stopwatch milliseconds truncated to whole seconds, e.g. 90500 becomes 90.
			pingUrl = pingUrl.replace("::durSec", "" + (trainingProfile.getLapStopWatch().Ticks() / 1000L));
			pingUrl = pingUrl.replace("::cadence", String.valueOf(trainingEntry.cadence));
			pingUrl = pingUrl.replace("::hr", String.valueOf(trainingEntry.heartRate));
			pingUrl = pingUrl.replace("::distM", "" + (int) trainingProfile.trainingDistance);
			pingUrl = pingUrl.replace("::title", FormatUtils.URLEncode(trainingProfile.getName()));
			pingUrl = pingUrl.replace("::song", FormatUtils.URLEncode(MusicPlayerHelper.getSongTitle()));
			// The sport is prefixed with + while the lap stopwatch runs and with - otherwise, then
			// URL-encoded.
			pingUrl = pingUrl.replace("::sport",
					FormatUtils.URLEncode((trainingProfile.getLapStopWatch().IsRunning() ? "+" : "-") +
							trainingProfile.sport));
			pingUrl = pingUrl.replace("::dop", FormatUtils.Double2StringEN(trainingEntry.gpsDilution));
			pingUrl = pingUrl.replace("::avgHeartRate", FormatUtils.Double2StringEN(trainingProfile.avgHeartRate));
			pingUrl = pingUrl.replace("::avgCadence", FormatUtils.Double2StringEN(trainingProfile.avgCadence));
			pingUrl = pingUrl.replace("::activeTimeSec", "" + (trainingProfile.activeTime / 1000L));
			pingUrl = pingUrl.replace("::remainingDist", "" + (int)  navigator.GetRemainingDistance());
			pingUrl = pingUrl.replace("::remainingDur", "" + navigator.GetRemainingTimeSec());
			pingUrl = pingUrl.replace("::ascent", "" + (int) trainingProfile.getElevationComputer().elevationUp);
			pingUrl = pingUrl.replace("::descent", "" + (int) trainingProfile.getElevationComputer().elevationDown);
			pingUrl = pingUrl.replace("::calories", "" + (int) trainingProfile.getTrainingCalories());

			// Splits the URL at '?' into endpoint and POST body, but only when '?' is not the
			// first character and at least two characters follow it. Otherwise the whole URL is
			// posted with empty data.
			int extIdx = pingUrl.indexOf('?');
			if(extIdx > 0 && extIdx < pingUrl.length() - 2) {
				pingUrlData = pingUrl.substring(extIdx + 1);
				pingUrl = pingUrl.substring(0, extIdx);
			}

			String response = (new Poster(new UVStdProgressBar()))
					.post(pingUrl, pingUrlData);
			// A null reply or one starting with ERROR: counts as a failure.
			if ((response == null) || response.startsWith("ERROR:"))
				return Trans.t(210);

			// The first line is the message; every following line describes one friend.
			String[] lines = FormatUtils.split(response, '\n');
			if (lines.length > 0) {
				spokenSentence = lines[0];
			}
			for (int i = 1; i < lines.length; i++) {
				String line = lines[i];
				// A null entry stops parsing the remaining lines.
				if (line == null) break;
				line = line.trim();
				if (line.length() == 0) continue;

				// Fields are separated by single spaces; a missing space or a leading space skips
				// the line. For example, "anna 52.5 13.4 123 Town Hall" gives name anna, lat 52.5,
				// lng 13.4, time 123 and location "Town Hall".
				int sp_pos = line.indexOf(' ');
				if (sp_pos <= 0) continue;
				String friendName = line.substring(0, sp_pos);
				line = line.substring(sp_pos + 1);

				sp_pos = line.indexOf(' ');
				if (sp_pos <= 0) continue;
				String tmpData = line.substring(0,sp_pos);
				line = line.substring(sp_pos + 1);
				double lat = FormatUtils.String2DoubleEN(tmpData);

				sp_pos = line.indexOf(' ');
				if (sp_pos <= 0) continue;
				tmpData = line.substring(0,sp_pos);
				line = line.substring(sp_pos + 1);
				double lng = FormatUtils.String2DoubleEN(tmpData);

				sp_pos = line.indexOf(' ');
				if (sp_pos <= 0) continue;
				tmpData = line.substring(0,sp_pos);
				line = line.substring(sp_pos + 1);
				// A non-numeric time throws, which ends the whole ping with the failure text and
				// drops the later lines.
				long time = Long.parseLong(tmpData);

				// The location is the rest of the line and may contain spaces.
				String location = line;

				// update waypoints in the public list with a synch
				Waypoints waypoints = RunGPSBase.getInstance().getWaypoints();
				Waypoint waypoint = null;
				// Search and add happen under the list's lock. If several entries match, the last
				// one wins. The position fields are updated after the lock is released.
				synchronized (waypoints) {
					for (Waypoint e : waypoints) {
						if(e.name.equals(friendName) && e.type == WaypointType.temp && e.kind.equals("USR")) {
							waypoint = e;
						}
					}

					if(waypoint == null) {
						waypoint = new Waypoint();
						waypoint.kind = "USR";
						waypoint.type = WaypointType.temp;
						waypoint.name = friendName;
						waypoint.url = ThisApplication.gpsSportBaseUrl + "users/" + friendName;
						waypoints.add(waypoint);
					}
				}
				waypoint.position.latitude = lat;
				waypoint.position.longitude = lng;
				waypoint.description = FormatUtils.FormatDateTime(time, false) + " " + Trans.t(708) + " " + location;
				waypoint.ResetPosRef();

				if(friendshipInfos != null) {
					FriendshipInfo fi = new FriendshipInfo();
					fi.waypoint = waypoint;
					fi.location = location;
					fi.timestamp = time;
					friendshipInfos.add(fi);
				}
			}
		} catch (Exception ex) {
			Log.e(ThisApplication.appName, "ping", ex);
			return Trans.t(210);
		}
		// When {say} comes before {/say}, the message shrinks to the text between them, and that
		// text is spoken if it is not empty. The checks below then apply to that shorter text.
		if (spokenSentence != null){
			int speakStart = spokenSentence.indexOf(SPEAK_TOKEN_START);
			if(speakStart >= 0) {
				int speakEnd = spokenSentence.indexOf(SPEAK_TOKEN_END);
				if(speakEnd >= 0 && speakEnd > speakStart) {
					spokenSentence = spokenSentence.substring(speakStart + SPEAK_TOKEN_START.length(), speakEnd);
					if(!spokenSentence.isEmpty()) {
						TalkingInformationEngine.getInstance().Say(spokenSentence, false);
					}
				}
			}
			// A NOTAUTHENTICATED tag replaces the message with the missing-credentials text.
			if(spokenSentence.indexOf("<NOTAUTHENTICATED/>") >= 0)
				spokenSentence = Trans.t(206);
			// Keeps only the text after the last '>', e.g. "<OK/>Hello" becomes "Hello". A '>' at
			// index 0 is left in place.
			int tagPosition = spokenSentence.lastIndexOf('>');
			if(tagPosition > 0) {
				spokenSentence = spokenSentence.substring(tagPosition + 1).trim();
			}
			return spokenSentence.trim();
		}
		return spokenSentence;
	}

	/**
	 * Returns the poor-GPS text, or "SMS sent" whatever SMSSender.sendSMS reports.
	 */
	private String sendSMS() {
		RunGPSBase base = RunGPSBase.getInstance();
		GPSQuality quality = base.getGPS().GetQuality();
		if((quality != GPSQuality.good) && (quality != GPSQuality.weak))
			return Trans.t(217);

		return sendSMSDo();
	}

	private String sendSMSDo() {
		RunGPSBase base = RunGPSBase.getInstance();
		GPSQuality quality = base.getGPS().GetQuality();
		if((quality != GPSQuality.good) && (quality != GPSQuality.weak))
			return Trans.t(217);

		String phoneNumber = getLiveTrackingPhone();
		// The user name starts the message and also forms the track link path.
		String smsMessageBase = base.getUserProfile().userName;

		Position position = base.getGPS().GetCurrentPosition();
		String coordStr = PositionSharer.Double2StringEN(position.latitude)
				+ "," + PositionSharer.Double2StringEN(position.longitude);
		// The address is looked up only in combined mode.
		String adr = (service == LiveTrackingServiceType.SMS_and_GPSSport_net)
				? PositionSharer.getLocation(position) : null;
		String trackUrlStr = "";
		// If encoding throws, the message carries an empty link.
		try {
			trackUrlStr = ThisApplication.gpsSportBaseUrl +
					"live/" +
					URLEncoder.encode(smsMessageBase, "UTF-8") +
					"?p=" +
					PositionSharer.Double2StringEN(position.latitude) + "," +
					PositionSharer.Double2StringEN(position.longitude);
			String latStr = PositionSharer.Double2StringEN(position.latitude);
			String lngStr = PositionSharer.Double2StringEN(position.longitude);
		} catch (UnsupportedEncodingException e) {
		}
		// The message reads: name, translated text, optional "address: ", "lat,lng", Alt with
		// unit, link label and link, date and time, then Run.GPS.
		String smsMessage = smsMessageBase + " " + Trans.t(708) + " ";
		if (adr != null) smsMessage += adr + ": ";
		smsMessage += coordStr + " Alt: "
				+ FormatUtils.FormatAltitude(position.altitude)
				+ FormatUtils.AltitudeUnit() + " "
				+ Trans.t(237) + ": "
				+ trackUrlStr
				+ " " + FormatUtils.FormatDateTime(System.currentTimeMillis(), true)
				+ " Run.GPS";

		// Sent with the static activity, whose permission check decides whether anything goes out.
		new SMSSender(activity).sendSMS(phoneNumber, smsMessage);

		return "SMS sent";
	}
}

/*
 * Requests a route from an online routing service through OnlineRouteDownloader and parses the
 * text reply into a Route of positions. The MakeRoute overloads set the shared from, to and target
 * fields and then call the parameterless MakeRoute, which reads them and returns the route on the
 * caller's thread. MakeRouteBG instead takes the current GPS position as start and starts a thread
 * whose run() builds the route and hands it to the navigator. Re-routing thresholds are set per
 * vehicle from built-in defaults, and user-profile values override them.
 */
package de.alsanor.framework.rungps.coreuv.components.navigator.online_routing;

import de.alsanor.framework.rungps.coreuv.components.navigator.Navigator;
import de.alsanor.framework.rungps.coreuv.components.navigator.Route;
import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;
import de.alsanor.framework.rungps.coreuv.data.user.UserProfile;
import de.alsanor.framework.rungps.coreuv.data.waypoints.Waypoint;
import de.alsanor.framework.rungps.coreuv.utils.FormatUtils;
import de.alsanor.framework.rungps.frameworks.gps.Position;
import de.alsanor.framework.rungps.frameworks.gps.impl.gps_tools.GPSMath;
import de.alsanor.framework.rungps.guiuv.graphics.UVStdProgressBar;

import java.util.Vector;

public class OnlineRouter implements Runnable {

	// result
	String error;

	// routing request
	String routeFilename;
	Position from;
	Position to;
	Waypoint targetWaypoint;

	// routing parameters
	String vehicle = "motorcar";

	/**
	 * The progress bar given here is replaced on each request by the MakeRoute overloads through
	 * SetProgressBar.
	 */
	OnlineRouteDownloader downl = new OnlineRouteDownloader(new UVStdProgressBar());

	boolean dynamicRerouting = false;

	// condition for dynamic re-routing: time in seconds the GPS must have been
	// offroute at least
	int reroutingOffrouteTimeSec = 30;

	// minimum distance to previous re-routing
	double reroutingRequiredDistanceFromLastReroutingM = 100;

	// minimum distance to calculated route
	double reroutingRequiredDistanceFromRouteM = 80;

	boolean stopActionRequested = false;

	public OnlineRouter() {
		// Loads thresholds for the default vehicle "motorcar", so the user profile from RunGPSBase
		// must be available when an instance is created.
		LoadSettings();
	}

	public String getError() {
		return error;
	}

	public void SetVehicle(String _vehicle) {
		vehicle = _vehicle;
		// Defaults and profile keys depend on the vehicle, so changing it reloads all three
		// thresholds and overwrites values set earlier through the setters.
		LoadSettings();
	}

	public void EnableDynamicRerouting(boolean _dynamicRerouting) {
		dynamicRerouting = _dynamicRerouting;
	}

	public boolean DynamicReroutingEnabled() {
		return dynamicRerouting;
	}

	/**
	 * @param _reroutingOffrouteTimeSec
	 *            condition for dynamic re-routing: time in seconds the GPS must
	 *            have been offroute at least
	 */
	public void SetDynamicReroutingOffrouteTime(int _reroutingOffrouteTimeSec) {
		reroutingOffrouteTimeSec = _reroutingOffrouteTimeSec;
	}

	public int GetDynamicReroutingOffrouteTime() {
		return reroutingOffrouteTimeSec;
	}

	public double GetReroutingRequiredDistanceFromLastReroutingM() {
		return reroutingRequiredDistanceFromLastReroutingM;
	}

	public void SetReroutingRequiredDistanceFromLastReroutingM(
			double reroutingRequiredDistanceFromLastReroutingM) {
		this.reroutingRequiredDistanceFromLastReroutingM = reroutingRequiredDistanceFromLastReroutingM;
	}

	public double GetReroutingRequiredDistanceFromRouteM() {
		return reroutingRequiredDistanceFromRouteM;
	}

	public void SetReroutingRequiredDistanceFromRouteM(
			double reroutingRequiredDistanceFromRouteM) {
		this.reroutingRequiredDistanceFromRouteM = reroutingRequiredDistanceFromRouteM;
	}

	public boolean IsFarEnoughDistantFromLastRoutingStart() {
		// A zero latitude or longitude counts as no known start, and then the result is false.
		// Example: with a 100 m threshold and the GPS 120 m from the last start, the result is
		// true.
		if (from != null && from.latitude != 0.0 && from.longitude != 0.0) {
			Position actPos = RunGPSBase.getInstance().getGPS().GetCurrentPosition();
			double diffM = GPSMath.CalculateDistance(from.latitude,
					from.longitude, actPos.latitude, actPos.longitude);
			if (diffM > reroutingRequiredDistanceFromLastReroutingM)
				return true;
		}
		return false;
	}

	public boolean IsFarEnoughDistantFromRoute() {
		return RunGPSBase.getInstance().getNavigator().getRoute()
				. getDistanceFromRoute() > reroutingRequiredDistanceFromRouteM;
	}

	public void LoadSettings() {
		// Example: "foot" gives 30 s offroute time and 70 m from route, and "motorcar" gives 20 s
		// and 80 m. Every vehicle gets 100 m from the last re-routing.
		if (vehicle.equals("motorcar"))
			reroutingOffrouteTimeSec = 20;
		else
			reroutingOffrouteTimeSec = 30;

		if (vehicle.equals("foot"))
			reroutingRequiredDistanceFromRouteM = 70;
		else
			reroutingRequiredDistanceFromRouteM = 80;

		reroutingRequiredDistanceFromLastReroutingM = 100;
		UserProfile up = RunGPSBase.getInstance().getUserProfile();
		// Profile keys are the vehicle name followed by the field name, e.g.
		// "footReroutingOffrouteTimeSec". Values are read as ints, so the double defaults are cast
		// and fractions are dropped.
		reroutingOffrouteTimeSec = up.GetExtendedParameterAsInt(vehicle
				+ "ReroutingOffrouteTimeSec", reroutingOffrouteTimeSec);
		reroutingRequiredDistanceFromLastReroutingM = up
				.GetExtendedParameterAsInt(vehicle
						+ "ReroutingRequiredDistanceFromLastReroutingM",
						(int) reroutingRequiredDistanceFromLastReroutingM);
		reroutingRequiredDistanceFromRouteM = up.GetExtendedParameterAsInt(
				vehicle + "ReroutingRequiredDistanceFromRouteM",
				(int) reroutingRequiredDistanceFromRouteM);
	}

	public synchronized void MakeRouteBG() {
		if (targetWaypoint != null) {
			// When routing to a waypoint, the target is refreshed from the waypoint's current
			// position so that a moved waypoint is followed. This needs `to` to have been set by
			// an earlier MakeRoute.
			to.latitude = targetWaypoint.position.latitude;
			to.longitude = targetWaypoint.position.longitude;
		}
		// A zero latitude or longitude is treated as no target, and nothing is started.
		if (to.latitude == 0.0 || to.longitude == 0.0)
			return; // no target

		Position pos = RunGPSBase.getInstance().getGPS().GetCurrentPosition();
		// The start is copied into a new Position, so later GPS updates do not change it while the
		// thread is routing.
		from = new Position();
		from.latitude = pos.latitude;
		from.longitude = pos.longitude;

		// The new thread's MakeRoute locks the same monitor, so it waits until this synchronized
		// method has returned.
		new Thread(this).start();
	}

	public Route MakeRoute(Position _from, Waypoint w, UVStdProgressBar progressBar) {
		from = _from;
		to = new Position();
		to.latitude = w.position.latitude;
		to.longitude = w.position.longitude;
		// The name is built from the target's coordinates, e.g. "<online-52.5-13.4>".
		routeFilename = "<online-" + to.latitude + "-" + to.longitude + ">";
		// Remembered so that MakeRouteBG and TargetWaypointPositionHasChanged can follow this
		// waypoint.
		targetWaypoint = w;

		downl.SetProgressBar(progressBar);
		return MakeRoute();
	}

	/**
	 * This overload copies both positions and leaves targetWaypoint unchanged.
	 */
	public Route MakeRoute(Position _from, Position _to, UVStdProgressBar progressBar) {
		from = new Position();
		from.latitude = _from.latitude;
		from.longitude = _from.longitude;
		to = new Position();
		to.latitude = _to.latitude;
		to.longitude = _to.longitude;
		routeFilename = "<online-" + to.latitude + "-" + to.longitude + ">";
		downl.SetProgressBar(progressBar);
		return MakeRoute();
	}

	public boolean TargetWaypointPositionHasChanged() {
		if (targetWaypoint == null)
			return false;
		// The distance-from-route threshold is reused as the tolerance for waypoint movement.
		// Example: a move of 90 m against 80 m gives true.
		return targetWaypoint.position.distanceTo(to) > reroutingRequiredDistanceFromRouteM;
	}

	public void MakeAndEnableRoute() {
		Route route = MakeRoute();
		if (route != null) {
			Navigator navi = RunGPSBase.getInstance().getNavigator();
			Route currentRoute = navi.getRoute();
			
			boolean sameRouteFilename = currentRoute != null && currentRoute
					.GetFilename().equals(route.GetFilename());

			boolean toWaypoint = targetWaypoint != null;

			// only replace the current route if it has the same file name or
			// the new route leads to a target waypoint
			if (currentRoute != null && (sameRouteFilename || (toWaypoint))) {
				// Without an active route nothing is set, so background routing only replaces a
				// route that already exists.
				navi.setRoute(route);
			}
		}
	}

	public void RequestStopAction() {
		// Passes the stop request to the downloader so that a running download can be aborted.
		downl.RequestStopAction();
	}

	@Override
	public void run() {
		MakeAndEnableRoute();
	}

	public Route MakeRoute() {
		synchronized (this) {
			// The last argument is true only for the "motorcar" vehicle.
			String result = downl.DownloadOnlineRoute(from, to, vehicle,
					vehicle.equals("motorcar"));
			// The downloader's own failure marker is checked before trimming. A server error is
			// checked after trimming, and its text is kept as the error.
			if (result.startsWith("ERROR:")) {
				// download failed
				error = "ERROR: cannot get route - unknown error";
				return null;
			}
			result = result.trim();

			if (result.startsWith("ERROR")) {
				// error reported by the routing server
				error = result;
				return null;
			}
			String[] lines = FormatUtils.split(result, '\n');
			// A reply with fewer than three lines is rejected before any line is parsed.
			if (lines.length < 3) {
				error = "ERROR: route contains no nodes";
				return null;
			}
			Vector<Position> posit = new Vector<Position>();
			for (String s : lines) {
				String[] parts = FormatUtils.split(s, ',');
				// Lines with fewer than four comma-separated fields are skipped. Lines that fail
				// to parse are dropped by the empty catch.
				if (parts.length >= 4) {
					try {
						// latitude,longitude,transitionByte,altitude
						Position p = new Position();
						p.latitude = FormatUtils.String2DoubleEN(parts[0]);
						p.longitude = FormatUtils.String2DoubleEN(parts[1]);
						p.nrOfTransitions = (byte) Integer.parseInt(parts[2]);
						p.altitude = FormatUtils.String2DoubleEN(parts[3]);

						// Example: a line with latitude 85.0 ends parsing, and only the positions
						// before it are kept.
						if (p.latitude >= 85.0 || p.latitude <= -85.0
								|| p.longitude >= 180.0 || p.longitude <= -180.0)
							break; // invalid position: ignore it and the rest

						posit.add(p);
					} catch (Exception e) {
					}
				}
			}
			// The route is built from the parsed positions with `to` as its target.
			Route route = new Route(posit, to, true);
			return route;
		}
	}

}

/*
 * Holds the active Route and answers navigation questions about it: remaining distance and time,
 * recommended heading, and the turn needed from the current heading. Position updates are passed
 * on to the route, and routes from the online router replace the active one through setRoute. Each
 * query returns a sentinel when no route is set: negative infinity for distance and heading, -1
 * for time and 0 for the heading change.
 */
package de.alsanor.framework.rungps.coreuv.components.navigator;

import de.alsanor.framework.rungps.coreuv.components.navigator.online_routing.OnlineRouter;
import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;
import de.alsanor.framework.rungps.coreuv.data.training.TrainingProfile;
import de.alsanor.framework.rungps.coreuv.data.waypoints.Waypoint;
import de.alsanor.framework.rungps.frameworks.gps.Position;
import de.alsanor.framework.rungps.guiuv.graphics.UVStdProgressBar;

public class Navigator 
{
	Route route;
	Routes routes = new Routes();
	OnlineRouter onlineRouter = new OnlineRouter();

	public Navigator() 
	{
	}

	public Routes getRoutes() 
	{
		return routes;
	}
	
	public void setRoute(Route r)
	{
		// The outgoing route's training-partner waypoint is removed before it is replaced; a null
		// argument clears the active route.
		if(route != null) route.RemoveTrainingPartnerWaypoint();
		route = r;
	}

	public Route getRoute() 
	{
		return route;
	}
	
	public OnlineRouter GetOnlineRouter()
	{
		return onlineRouter;
	}
	
	public double GetRemainingDistance()
	{
		if(route == null) return Double.NEGATIVE_INFINITY;
		return route.getRemainingDistance();
	}
	
	public int GetRemainingTimeSec()
	{
		if(route == null) return -1;
		RunGPSBase me = RunGPSBase.getInstance();
		if(me == null) return -1;
		TrainingProfile profil = me.getTrainingProfile();
		if(profil == null) return -1;
		double trainingDistance = profil.trainingDistance;
	    int elapsedSec = (int)(profil.getLapStopWatch().Ticks() / 1000);
		if((trainingDistance == 0.0) || (elapsedSec == 0)) return -1;
	    // Scales the pace so far (seconds per unit of training distance) by the remaining
	    // distance. For example, 600 s over 2000 gives 0.3, and 1000 remaining gives 300 s.
	    return (int)((elapsedSec / trainingDistance)
	    	    * route.getRemainingDistance());
	}
	
	public double GetRecommendedHeading()
	{
		if(route == null) return Double.NEGATIVE_INFINITY;
		return route.getRecommendedHeading();
	}
	
	public double GetDeltaHeading()
	{
		RunGPSBase me = RunGPSBase.getInstance();
		if(me == null) return 0.0;
		TrainingProfile profil = me.getTrainingProfile();
		if(profil == null) return 0.0;
		double safeHeading = profil.safeHeading;
		double recommendedHeading = GetRecommendedHeading();
		if(recommendedHeading == Double.NEGATIVE_INFINITY) return 0;
		// The difference is wrapped into [0, 360): a recommended heading of 10 against a current
		// 350 gives -340, which wraps to 20.
		double dh = recommendedHeading - safeHeading; 
		while(dh < 0.0) dh += 360.0; 
		while(dh >= 360.0) dh -= 360.0;
		return dh;
	}
	
	public void Update(final Position newPos, final Position oldPos)
	{
		if(route != null) route.Update(newPos, oldPos);
	}
	
	public String GetOnlineRoute(Position p, UVStdProgressBar pb) {
		Position currentPosition = RunGPSBase.getInstance().getGPS().GetCurrentPosition();
			Route r2 = onlineRouter.MakeRoute(currentPosition, p, pb);
			// Returns the router's error text on failure and null on success.
			if(r2 == null) return onlineRouter.getError();
			setRoute(r2);
			return null;
	}
	
	public String GetOnlineRoute(Waypoint w, UVStdProgressBar pb) {
		Position currentPosition = RunGPSBase.getInstance().getGPS().GetCurrentPosition();
			Route r2 = onlineRouter.MakeRoute(currentPosition, w, pb);
			if(r2 == null) return onlineRouter.getError();
			setRoute(r2);
			return null;
	}
}

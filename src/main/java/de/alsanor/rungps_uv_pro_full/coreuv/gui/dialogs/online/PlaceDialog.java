/*
 * Shows one downloaded place as a scrollable list: its title, description, latitude, longitude and
 * distance from the current GPS position, followed by three action buttons. UVAction routes the
 * clicks. button1 redisplays the parent dialog, which SearchPlaceDialog sets before showing this
 * one. The map button centres the map on the place in free mode. The other two buttons build a
 * Waypoint from the place and either pass it to RoutingDialog or add it to the stored waypoints.
 * Both waypoint actions are refused with a message box when licenceLevel is below 5.
 */
package de.alsanor.rungps_uv_pro_full.coreuv.gui.dialogs.online;

import android.view.KeyEvent;

import de.alsanor.framework.rungps.coreuv.components.map.MapMode;
import de.alsanor.framework.rungps.coreuv.components.translation.Trans;
import de.alsanor.framework.rungps.coreuv.components.upload_download.DownloadableGeoItemInfo;
import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;
import de.alsanor.framework.rungps.coreuv.data.waypoints.Waypoint;
import de.alsanor.framework.rungps.coreuv.data.waypoints.WaypointType;
import de.alsanor.framework.rungps.coreuv.utils.FormatUtils;
import de.alsanor.framework.rungps.frameworks.application.ThisApplication;
import de.alsanor.framework.rungps.frameworks.gps.Position;
import de.alsanor.framework.rungps.frameworks.gps.impl.gps_tools.GPSMath;
import de.alsanor.framework.rungps.guiuv.UVGui;
import de.alsanor.framework.rungps.guiuv.UVGuiObject;
import de.alsanor.framework.rungps.guiuv.dialogs.UVMessageBox;
import de.alsanor.framework.rungps.guiuv.dialogs.UVScrollablePaneDialog;
import de.alsanor.framework.rungps.guiuv.horiz_buttons.UVHorizImageTextButton;
import de.alsanor.framework.rungps.guiuv.horiz_buttons.UVHorizRuler;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.controller.RunGPSController;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.dialogs.routing.RoutingDialog;

public class PlaceDialog extends UVScrollablePaneDialog
{

	/**
	 * The place shown; its startingPoint supplies the displayed coordinates, the distance, the map
	 * position and the waypoint position.
	 */
	DownloadableGeoItemInfo dgii;
	
	/**
	 * Kept as fields so UVAction can recognise clicks by comparing object identity.
	 */
	UVHorizImageTextButton showOnMapButton, navigationTargetButton, savePlacemarkButton;
	
	public PlaceDialog(DownloadableGeoItemInfo dgii)
	{
		super("", Trans.t(635), "-", Trans.t(634), Trans.t(88));
		
		this.dgii = dgii;

		AddButton(new UVHorizRuler("", null, dgii.title));

		AddButton(new UVHorizRuler("", null, dgii.description));

		AddButton(new UVHorizRuler("", null, Trans.t(392) + ": " + FormatUtils.FormatLat(dgii.startingPoint.latitude)));

		AddButton(new UVHorizRuler("", null, Trans.t(393) + ": " + FormatUtils.FormatLon(dgii.startingPoint.longitude)));
		
		// a position of 0/0 means there is no GPS fix yet
		Position currentPos = RunGPSBase.getInstance().getGPS().GetCurrentPosition();
		// Double.MAX_VALUE marks an unknown distance and is shown as "??" below, so without a fix
		// no distance is computed.
		double distance = Double.MAX_VALUE;
		if(currentPos.latitude != 0 || currentPos.longitude != 0)
			distance = GPSMath.CalculateDistance(dgii.startingPoint.latitude, dgii.startingPoint.longitude,
												 currentPos.latitude,         currentPos.longitude);
		
		// The distance is divided by 1000 before formatting, so 2500 is passed to FormatDistance
		// as 2.5.
		AddButton(new UVHorizRuler("", null, 
						(distance == Double.MAX_VALUE ? "??" : FormatUtils.FormatDistance(distance/1000.0)) + " " + FormatUtils.DistanceUnit()+ " " + 
								Trans.t(512)));
		
    	AddButton(showOnMapButton = new UVHorizImageTextButton("", "madl", "<" + Trans.t(630) + ">"));

    	AddButton(navigationTargetButton = new UVHorizImageTextButton("", "nadl", "<" + Trans.t(173) + ">"));

    	AddButton(savePlacemarkButton = new UVHorizImageTextButton("", "wadl", "<" + Trans.t(636) + ">"));
	}
	
	public void UVAction(UVGuiObject control)
	{
		// Going back redisplays the parent dialog instead of closing this one, so parent must be
		// set before this button is used.
		if(control == button1)
		{
			UVGui.GetInstance().DisplayDialog(parent);
			return;
		}
		
		if(control == showOnMapButton)
		{
			RunGPSController rc = RunGPSController.getInstance();
	        // The free mode is set on the controller and also stored in the user profile as
	        // "mapMode", so the two stay in agreement. This branch has no return and continues to
	        // super.UVAction below.
	        rc.SetMapMode(MapMode.Free, null);
	        RunGPSBase.getInstance().getUserProfile().SetExtendedParameter("mapMode", "Free");
	        rc.SetMapToPosition(dgii.startingPoint);
	        rc.ShowScreen("map");
		}
		
		if(control == navigationTargetButton)
		{
			// The licence check runs before any waypoint is built, so a refused request changes
			// nothing.
			if(ThisApplication.licenceLevel < 5)
			{
        		UVGui.GetInstance().ShowMessageBox(Trans.t(613), 
        				Trans.t(733));
        		return;
			}

			Waypoint wp = new Waypoint();
			wp.name = dgii.title;
			wp.description = dgii.title + ", " + dgii.description;
			wp.kind = "PPL";
			// The waypoint holds the same Position object as the place, not a copy.
			wp.position = dgii.startingPoint; 
			// Only the navigation waypoint is marked as online; the saved placemark below keeps
			// its default type.
			wp.type = WaypointType.online;
			
	        UVGui.GetInstance().DisplayDialog(new RoutingDialog(wp, false));
			
			return;
		}

		if(control == savePlacemarkButton)
		{
			if(ThisApplication.licenceLevel < 5)
			{
        		UVGui.GetInstance().ShowMessageBox(Trans.t(613), 
        				Trans.t(733));
        		return;
			}

			Waypoint wp = new Waypoint();
			wp.name = dgii.title;
			wp.description = dgii.title + ", " + dgii.description;
			wp.kind = "PPL";
			wp.position = dgii.startingPoint;

			// The waypoint is added to the shared waypoint list, and a confirmation box follows.
			RunGPSBase.getInstance().getWaypoints().add(wp);
			
	    	// The box carries the action "returnToParent" and has this dialog as its parent, so
	    	// dismissing it leads back here.
	    	UVMessageBox m = new UVMessageBox(1, "returnToParent", Trans.t(153), 
	    			Trans.t(637));
	     	m.SetParent(this);
	     	UVGui.GetInstance().DisplayDialog(m);
			
			return;
		}

		// Any control not handled above, including the map button after its work, goes to the base
		// dialog.
		super.UVAction(control);
	}
	
    public boolean OnKeyUp(char character, int keyCode, boolean softKey)
    {
    	// Back clicks button2 when it exists, so it acts like that button; otherwise default key
    	// handling applies.
    	if(keyCode == KeyEvent.KEYCODE_BACK && button2 != null)
    	{
    		button2.Click();
    		return true;
    	}
    	else
    		return super.OnKeyUp(character, keyCode, softKey);
    }

	
}

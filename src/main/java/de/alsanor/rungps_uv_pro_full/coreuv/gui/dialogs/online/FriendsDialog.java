/*
 * Lists friends as buttons, each showing the name, the distance from the current position when
 * that is known, and an extra line with the last timestamp and location. Choosing one opens a
 * RoutingDialog to that friend's waypoint. Buttons are added in the same order as the friends
 * vector, which is what lets UVAction map selectedButtonIndex back to an entry.
 */
package de.alsanor.rungps_uv_pro_full.coreuv.gui.dialogs.online;

import de.alsanor.framework.rungps.coreuv.components.live_tracking.Pinger;
import de.alsanor.framework.rungps.coreuv.components.translation.Trans;
import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;
import de.alsanor.framework.rungps.coreuv.utils.FormatUtils;
import de.alsanor.framework.rungps.frameworks.gps.Position;
import de.alsanor.framework.rungps.frameworks.gps.impl.gps_tools.GPSMath;
import de.alsanor.framework.rungps.guiuv.UVGui;
import de.alsanor.framework.rungps.guiuv.UVGuiObject;
import de.alsanor.framework.rungps.guiuv.buttons.UVButton;
import de.alsanor.framework.rungps.guiuv.dialogs.UVScrollablePaneDialog;
import de.alsanor.framework.rungps.guiuv.horiz_buttons.UVHorizImageTextButton;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.dialogs.routing.RoutingDialog;

import java.util.HashMap;
import java.util.Vector;

public class FriendsDialog extends UVScrollablePaneDialog 
{
	Vector<Pinger.FriendshipInfo> friends;
	/**
	 * Keyed by waypoint name, so a later friend with the same name replaces an earlier one.
	 */
	HashMap<String, Pinger.FriendshipInfo> friendsHash = 
		new HashMap<String, Pinger.FriendshipInfo>();

	public FriendsDialog(Vector<Pinger.FriendshipInfo> friends)
	{
		super("", Trans.t(515), "", 
				Trans.t(164), Trans.t(73));
		this.friends = friends;
		SetButtonHeight(28);
		Position ownPos = RunGPSBase.getInstance().getGPS().GetCurrentPosition();
		for(Pinger.FriendshipInfo info : friends)
		{
			friendsHash.put(info.waypoint.name, info);
			// add friend to paneContainer
			double dist = GPSMath.CalculateDistance(ownPos.latitude, ownPos.longitude, 
					info.waypoint.position.latitude, info.waypoint.position.longitude);
			// An own position of 0,0 counts as unknown, so the button then shows the bare name.
			boolean ownKnown = !(ownPos.latitude == 0 && ownPos.longitude == 0);
			UVHorizImageTextButton btn = new UVHorizImageTextButton(info.waypoint.name, 
					"usdl", 
					ownKnown ? info.waypoint.name + " - " + FormatUtils.FormatDistance(dist/1000) 
					+ " " + FormatUtils.DistanceUnit() : info.waypoint.name); 
			btn.SetFontMultiplier(0.4f);
			String extra;
			// A friend at 0,0 gets a fixed text instead of timestamp and location.
			if(info.waypoint.position.latitude == 0 && info.waypoint.position.longitude == 0)
				extra = Trans.t(517);
			else
				extra = FormatUtils.FormatDateTime(info.timestamp, false) 
					+ " " + info.location;
			btn.SetExtraLine(extra);
			AddButton(btn); 
		}
	}
	
	public void UVAction(UVGuiObject obj)
	{
		// Cancel, the scroll buttons and events from non-button objects go to the base dialog;
		// only friend buttons reach the routing code.
		if(obj == button2 || obj == upButton || obj == downButton || 
				!(obj instanceof UVButton)) // From children?
		{
			super.UVAction(obj);
			return;
		}
		
		// route To
		if(selectedButtonIndex >= 0 && selectedButtonIndex < friends.size())
		{
			Pinger.FriendshipInfo info = friends.elementAt(selectedButtonIndex);
			UVGui.GetInstance().DisplayDialog(new RoutingDialog(info.waypoint, false));
		}
	}

	@Override
	public boolean OnKeyUp(char gameKeyState, int keyCode, boolean up)
	{
		// Key code 4 acts as a click on button2.
		if(keyCode == 4 && button2 != null)
		{
			button2.Click();
			return true;
		}
		return super.OnKeyUp(gameKeyState, keyCode, up);
	}

}

/*
 * Icon menu for how to head to a waypoint: a straight line, a calculated route, or, when
 * requested, a "sameWayBack" icon. Beeline sets the navigator's route directly. Routing hands the
 * waypoint to RoutingParmsDialog. Every other icon goes to the base selector.
 */
package de.alsanor.rungps_uv_pro_full.coreuv.gui.dialogs.routing;

import de.alsanor.framework.rungps.coreuv.components.navigator.Route;
import de.alsanor.framework.rungps.coreuv.components.translation.Trans;
import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;
import de.alsanor.framework.rungps.coreuv.data.waypoints.Waypoint;
import de.alsanor.framework.rungps.guiuv.UVGui;
import de.alsanor.framework.rungps.guiuv.UVGuiObject;
import de.alsanor.framework.rungps.guiuv.dialogs.UVIconSelector;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.controller.RunGPSController;

public class RoutingDialog extends UVIconSelector 
{
	Waypoint wp;
	
	public RoutingDialog(Waypoint w, boolean showAdditionalOptions)
	{
		super(Trans.t(618));
		wp = w;
		AddIcon("beeline", "blna", Trans.t(616));
		// UVAction has no branch for this ID, so choosing it reaches the base selector.
		if (showAdditionalOptions)
			AddIcon("sameWayBack", "sameWayBack", Trans.t(168));
		AddIcon("routing", "rout", Trans.t(617));
	}
	
	@Override
	public void UVAction(UVGuiObject obj)
	{
		if (obj.getID() != null)
		{
			if (obj.getID().equals("beeline"))
			{
				// The route is set whether or not a listener exists; without one, control falls
				// through to the base selector instead of showing the navigator.
				RunGPSBase.getInstance().getNavigator().setRoute(new Route(wp));
				if (listener != null)
				{
					RunGPSController.getInstance().ShowScreen("navigator");
					return;
				}
			}
			if (obj.getID().equals("routing"))
			{
				UVGui.GetInstance().DisplayDialog(new RoutingParmsDialog(wp));
				return;
			}
		}
		super.UVAction(obj);
	}
	
}

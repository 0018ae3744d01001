package de.alsanor.rungps_uv_pro_full.coreuv.gui.dialogs;

import de.alsanor.framework.rungps.coreuv.components.translation.Trans;
import de.alsanor.framework.rungps.guiuv.dialogs.UVIconSelector;

public class NavigateDialog extends UVIconSelector
{
	public NavigateDialog()
	{
		super(Trans.t(182));
		// Icon menu of navigation actions. No UVAction is defined here, so the icon IDs are
		// handled by the inherited selector behaviour.
		AddIcon("selectRouteDialog", "nadl", Trans.t(166)); // displays select
															// route dialog
		AddIcon("createRouteDialog", "edde", Trans.t(950)); // displays create
															// route dialog
		AddIcon("selectWaypointDialog", "wadl", Trans.t(167)); // displays
																// select
																// waypoint
																// dialog
		AddIcon("navigateBack", "blb", Trans.t(615)); // go back along the
														// route
		AddIcon("searchPlace", "plac", Trans.t(631)); // displays search place
														// dialog
		AddIcon("resetNavigation", "resetNavigation", Trans.t(170)); // reset
																		// the
																		// navigation
	}
}

/*
 * Fills the main menu with icons, each given an action ID, an icon name and a label. The licence
 * level changes the set: 6 or more relabels the training log entry and adds reports, and exactly 4
 * adds an upgrade entry. Show does not call the superclass; it only asks the controller to request
 * permissions.
 */
package de.alsanor.rungps_uv_pro_full.coreuv.gui.dialogs;

import de.alsanor.framework.rungps.coreuv.components.translation.Trans;
import de.alsanor.framework.rungps.frameworks.application.ThisApplication;
import de.alsanor.framework.rungps.guiuv.dialogs.UVIconSelector;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.controller.RunGPSController;

public class MainMenu extends UVIconSelector
{
	public MainMenu()
	{
		super(Trans.t(194));
		
		// The label depends on the licence level, while the action ID stays the same.
		AddIcon("trainingLogDialog", "tldl", (ThisApplication.licenceLevel >= 6) ?
				Trans.t(180) :
				Trans.t(450));
		AddIcon("trainingDialog", "trdl", 
				Trans.t(181));
		AddIcon("navigateDialog", "nadl", 
				Trans.t(182));
		AddIcon("voiceDialog", "vodl", 
				Trans.t(183));
		AddIcon("onlineServicesDialog", "osdl",
				Trans.t(494));
		AddIcon("waypointsDialog", "wadl", 
				Trans.t(59));
		AddIcon("heartRateZonesDialog", "hrzones",
				Trans.t(837));
		AddIcon("intervalTraining", "itvl", Trans.t(566));
		AddIcon("gpsDialog", "gpsdl", 
				Trans.t(185));
		AddIcon("screensDialog", "scrdl", 
				Trans.t(186));
		if(ThisApplication.licenceLevel >= 6) 
			{ AddIcon("reportsDialog", "redl", 
				Trans.t(193)); }
		AddIcon("configurationDialog", "codl", Trans.t(189));
		// Only level 4 exactly shows this entry; levels 5 and 6 do not.
		if(ThisApplication.licenceLevel == 4) {
			AddIcon("buyProVersionDialog", "default_skin_icon_pro",
			"Get PRO|Version");
			}
		AddIcon("openChangelog", "dodl", "Changelog/|Update");
		AddIcon("aboutDialog", "adl", Trans.t(191));
		AddIcon("quitApplication", "quitApplication", Trans.t(192));
	}

	@Override
	public void Show()
	{
		// No superclass Show call follows, so displaying the menu is left to the permission
		// request path.
		RunGPSController.getInstance().requestPermissions();
	}
}

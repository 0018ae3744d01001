/*
 * Shows a grid of icons, one per settings area, and opens the matching settings dialog when an
 * icon is chosen. The constructor registers each icon under a string ID, and UVAction compares the
 * clicked object's ID against those same strings. Each dialog is opened through DisplayDialog,
 * which makes this selector its parent so the child can come back here when it closes.
 */
package de.alsanor.rungps_uv_pro_full.coreuv.gui.dialogs.config;

import de.alsanor.framework.rungps.coreuv.components.translation.Trans;
import de.alsanor.framework.rungps.frameworks.application.ThisApplication;
import de.alsanor.framework.rungps.guiuv.UVGui;
import de.alsanor.framework.rungps.guiuv.UVGuiObject;
import de.alsanor.framework.rungps.guiuv.dialogs.UVDialog;
import de.alsanor.framework.rungps.guiuv.dialogs.UVIconSelector;

public class ConfigurationDialog extends UVIconSelector
{
	public ConfigurationDialog()
	{
		super(Trans.t(189));
		AddIcon("settingsDialog", "itdl", Trans.t(263));
		AddIcon("userConfigDialog", "usdl", Trans.t(265));
		AddIcon("gpsConfigDialog", "gpsdl", Trans.t(264));
		AddIcon("hrmConfigDialog", "blesensor", Trans.t(845));
		// The Android Wear entry is the only conditional icon, left out when the licence level
		// equals 4, so its handler below is then never reached.
		if(ThisApplication.licenceLevel != 4)
			AddIcon("androidWearConfigDialog", "android_wear", "Android|Wear");
		AddIcon("mapSettingsDialog", "madl", Trans.t(266));
		AddIcon("diagramSettingsDialog", "redl", Trans.t(267));
		AddIcon("routingConfigDialog", "nadl", Trans.t(625));		
	};
	
	@Override
	public void UVAction(UVGuiObject sender)
	{
		String id = sender.getID();
		if("mapSettingsDialog".equals(id)) 
		{
			DisplayDialog(new MapItemsDialog());
			return;
		}
		if("diagramSettingsDialog".equals(id))
		{
			// Passing a null panel means the diagram dialog only saves the preferences and has no
			// live diagram to reload.
			DisplayDialog(new DiagramSettingsDialog(null));
			return;
		}
		if("gpsConfigDialog".equals(id))
		{
			DisplayDialog(new GPSConfigDialog());
			return;
		}
		if("hrmConfigDialog".equals(id))
		{
			DisplayDialog(new HRMConfigDialog());
			return;
		}
		if("androidWearConfigDialog".equals(id))
		{
			DisplayDialog(new AndroidWearConfigDialog());
			return;
		}
		if("userConfigDialog".equals(id))
		{
			DisplayDialog(new UserConfigDialog());
			return;
		}
		if("settingsDialog".equals(id))
		{
			DisplayDialog(new SettingsDialog());
			return;
		}
		if("routingConfigDialog".equals(id))
		{
			DisplayDialog(new RoutingConfigDialog());
			return;
		}
		
		// IDs that match none of the registered icons fall through to the base selector's
		// handling.
		super.UVAction(sender);
	};

	void DisplayDialog(UVDialog dialog)
	{
		// Setting the parent first lets the child's confirm button call DisplayDialog(parent) and
		// return to this selector instead of exiting.
		dialog.SetParent(this);
		UVGui.GetInstance().DisplayDialog(dialog);
	};
};

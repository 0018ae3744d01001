/*
 * Shows an icon menu for the map: three map mode icons, entries that open the layers dialog and
 * the place search, and a cursor position entry only when a MapPainter was given. The current mode
 * comes from the profile's "mapMode" (default "Focus"), and its icon gets the "_c" image suffix.
 * Choosing a mode saves it, applies it through RunGPSController and replaces the menu with a fresh
 * one so the suffix moves; child dialogs get this menu as parent.
 */
package de.alsanor.rungps_uv_pro_full.coreuv.gui.dialogs;

import de.alsanor.framework.rungps.coreuv.components.map.MapMode;
import de.alsanor.framework.rungps.coreuv.components.map.MapPainter;
import de.alsanor.framework.rungps.coreuv.components.translation.Trans;
import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;
import de.alsanor.framework.rungps.guiuv.UVGui;
import de.alsanor.framework.rungps.guiuv.UVGuiObject;
import de.alsanor.framework.rungps.guiuv.dialogs.UVDialog;
import de.alsanor.framework.rungps.guiuv.dialogs.UVIconSelector;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.controller.RunGPSController;

public class MapSettingsDialog extends UVIconSelector
{
	MapPainter mapPainter;

	public MapSettingsDialog(MapPainter mapPainter)
	{
		super(Trans.t(257));
		this.mapPainter = mapPainter;
		
		String mapMode = RunGPSBase.getInstance().getUserProfile().GetExtendedParameter("mapMode", "Focus");
		
		// For example, with mapMode "Full" the first icon uses the image "fullMap_c" and the other
		// two keep their plain names.
		AddIcon("fullMap", "fullMap" + (mapMode.equals("Full") ? "_c" : ""), Trans.t(258)); 
		AddIcon("focusMap", "focusMap" + (mapMode.equals("Focus") ? "_c" : ""), Trans.t(259)); 
		AddIcon("freeMap", "freeMap" + (mapMode.equals("Free") ? "_c" : ""), Trans.t(261)); 
		AddIcon("mapLayersDialog", "itdl", Trans.t(262)); 
		AddIcon("searchPlace", "plac", Trans.t(631));
		if(mapPainter != null)
			AddIcon("cursorPositionDialog", "crosshair", Trans.t(468));
	}
	
	public void UVAction(UVGuiObject object)
	{
		// The mode branches do not return, so after one runs the code still reaches the button1
		// check and super.UVAction; "searchPlace" has no branch here and is handled only by
		// super.UVAction.
		String action = object.getID();
		RunGPSBase runGPSBase = RunGPSBase.getInstance();
		
		if ("fullMap".equals(action))
		{
			runGPSBase.getUserProfile().SetExtendedParameter("mapMode", "Full");
			RunGPSController.getInstance().SetMapMode(MapMode.Full, null);
			DisplayDialog(new MapSettingsDialog(mapPainter)); // needed to update the selected icon
		}
		
		if ("focusMap".equals(action))
		{
			runGPSBase.getUserProfile().SetExtendedParameter("mapMode", "Focus");
			RunGPSController.getInstance().SetMapMode(MapMode.Focus, null);
			DisplayDialog(new MapSettingsDialog(mapPainter)); // needed to update the selected icon
		}
		
		if ("freeMap".equals(action))
		{
			runGPSBase.getUserProfile().SetExtendedParameter("mapMode", "Free");
			RunGPSController.getInstance().SetMapMode(MapMode.Free, null);
			DisplayDialog(new MapSettingsDialog(mapPainter)); // needed to update the selected icon
		}
		
		if ("mapLayersDialog".equals(action))
		{
			MapLayersDialog mapLayersDialog = new MapLayersDialog();
			mapLayersDialog.SetParent(this);
			UVGui.GetInstance().DisplayDialog(mapLayersDialog);
			return;
		}
		
		if ("cursorPositionDialog".equals(action))
		{
			CursorPositionDialog cursorPositionDialog = new CursorPositionDialog();
			// mapPainter is non-null here, because this icon is added only when one was passed to
			// the constructor.
			cursorPositionDialog.init(mapPainter, -1, -1);
			cursorPositionDialog.SetParent(this);
			UVGui.GetInstance().DisplayDialog(cursorPositionDialog);
			return;
		}
		
		if ((object == button1)
		    && (parent != null))
		{
			UVGui.GetInstance().DisplayDialog(parent);
			return;
		}
		
		super.UVAction(object);
	}
	
	/**
	 * Gives the new dialog this dialog's parent rather than this dialog, so the refreshed menu
	 * replaces this one and goes back to the same place.
	 */
	void DisplayDialog(UVDialog dialog) 
    {
    	dialog.SetParent(GetParent());
    	UVGui.GetInstance().DisplayDialog(dialog);
    }
}

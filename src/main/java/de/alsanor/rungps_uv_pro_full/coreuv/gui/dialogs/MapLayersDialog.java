/*
 * Builds a scrollable dialog where the user picks one map tile source, or none, and turns map
 * layers and online downloads on or off. Initial states are read from the user profile's extended
 * parameters. The map source entries act as one radio group: each sits in mapCheckboxes, and
 * UpdateOSMTilesType keeps only selectedCheckbox checked and writes the choice to the profile and
 * the tile manager at once. The layer and online checkboxes are read back and stored only when
 * button2 is pressed, which then refreshes the map items and returns to the parent or listener.
 * Other buttons open child dialogs that get this dialog as parent.
 */
package de.alsanor.rungps_uv_pro_full.coreuv.gui.dialogs;

import de.alsanor.framework.rungps.coreuv.components.translation.Trans;
import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;
import de.alsanor.framework.rungps.coreuv.data.map_images.MapSource;
import de.alsanor.framework.rungps.coreuv.data.map_images.MapSourceRegistry;
import de.alsanor.framework.rungps.coreuv.data.user.UserProfile;
import de.alsanor.framework.rungps.coreuv.gui.android.HourGlass;
import de.alsanor.framework.rungps.guiuv.UVGui;
import de.alsanor.framework.rungps.guiuv.UVGuiObject;
import de.alsanor.framework.rungps.guiuv.buttons.UVButton;
import de.alsanor.framework.rungps.guiuv.dialogs.UVScrollablePaneDialog;
import de.alsanor.framework.rungps.guiuv.horiz_buttons.UVHorizCheckbox;
import de.alsanor.framework.rungps.guiuv.horiz_buttons.UVHorizImageTextButton;
import de.alsanor.framework.rungps.guiuv.horiz_buttons.UVHorizRuler;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.controller.RunGPSController;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.dialogs.config.MapItemsDialog;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.dialogs.config.OnlineMapManagerDialog;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.dialogs.config.RatlasMapManagerDialog;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.dialogs.online.FindWikipediaDialog;

import java.util.HashSet;
import java.util.Set;

public class MapLayersDialog extends UVScrollablePaneDialog {
	/**
	 * Both lookups run once, during field initialisation before the constructor body, so the
	 * constructor and UpdateOSMTilesType work on the same registry and profile objects.
	 */
	MapSourceRegistry msr = MapSourceRegistry.GetInstance();
	UserProfile up = RunGPSBase.getInstance().getUserProfile();
	
	/**
	 * The one map entry currently shown as checked; it is never null after the constructor, which
	 * falls back to noMapsCheckbox.
	 */
	UVHorizCheckbox selectedCheckbox = null;
	/**
	 * Holds noMapsCheckbox plus one checkbox per map source. Membership in this set, not the type,
	 * tells UVAction and UpdateOSMTilesType that a checkbox is a map choice rather than a layer
	 * toggle.
	 */
	Set<UVHorizCheckbox> mapCheckboxes = new HashSet<UVHorizCheckbox>(); 
	
	UVHorizCheckbox noMapsCheckbox = new UVHorizCheckbox("_none_", Trans.t(807));
	UVHorizImageTextButton manageSelectedMapButton = new UVHorizImageTextButton("", null, "<" + Trans.t(808) + ">");

	UVHorizRuler layersRuler = new UVHorizRuler
		("", null, Trans.t(53) + ":"); 

	UVHorizCheckbox mapImagesCheckbox = new UVHorizCheckbox
		("", Trans.t(54));
	UVHorizCheckbox itmCheckbox = new UVHorizCheckbox
		("", Trans.t(55));
	UVHorizCheckbox pausesCheckbox = new UVHorizCheckbox
		("", Trans.t(56));
	UVHorizCheckbox naviInfoCheckbox = new UVHorizCheckbox
		("", Trans.t(57));
	UVHorizCheckbox lapsCheckbox = new UVHorizCheckbox
		("", Trans.t(58));
	UVHorizCheckbox waypointsCheckbox = new UVHorizCheckbox
		("", Trans.t(59));
	UVHorizCheckbox gridCheckbox = new UVHorizCheckbox
		("", Trans.t(60));
	
	UVHorizRuler onlineLayersRuler = new UVHorizRuler
		("", null, Trans.t(703) + ":");
	UVHorizRuler onlineLayersHintRuler = new UVHorizRuler
		("", null, Trans.t(705));
	UVHorizCheckbox wikipediaAutomaticDownloadCheckbox = new UVHorizCheckbox
		("", Trans.t(547));
	UVHorizImageTextButton wikipediaDownloadNowButton = new UVHorizImageTextButton("", null, "<" + Trans.t(489) + ">");
	
	UVHorizCheckbox onlinePlacemarksAutomaticDownloadCheckbox = new UVHorizCheckbox
		("", Trans.t(551));
	
	UVHorizCheckbox onlineAthletesDownloadCheckbox = new UVHorizCheckbox
		("", Trans.t(706));
	UVHorizCheckbox onlineAthletesDownloadOnlyLiveUsersCheckbox = new UVHorizCheckbox
		("", Trans.t(707));
	UVHorizCheckbox onlineAthletesDownloadOnlyFriendsCheckbox = new UVHorizCheckbox
		("", Trans.t(709));
	
	public MapLayersDialog()
	{
		super("", Trans.t(704), "-", Trans.t(18), Trans.t(73));
		
		AddButton(new UVHorizRuler
				("", null, Trans.t(806) + ":"));

		// If the stored tile type is not found in the registry, the default source is used, so
		// selectedMapSource is non-null for the dir comparison in the loop.
		String tilesType = up.GetExtendedParameter("osmTilesType", msr.GetDefaultMapSource().dirNameIsTileType);
	    MapSource selectedMapSource = msr.GetMapSource(tilesType);
	    if (selectedMapSource == null) selectedMapSource = msr.GetDefaultMapSource();
		
		boolean showOsm = up.GetExtendedParameterAsBool("showOpenStreetMap", true);	    
		
		// When maps are hidden the "none" entry starts checked and no map entry is checked in the
		// loop, because each map entry also needs showOsm.
		noMapsCheckbox.SetChecked(!showOsm);
		AddButton(noMapsCheckbox);
		mapCheckboxes.add(noMapsCheckbox);
		
		for(String dir : msr.GetMapSourceDirNames())
		{
			MapSource mapSource = msr.GetMapSource(dir);
			String mapName = mapSource.name;
			
			String text;
			
			if(mapSource.urlPattern.startsWith("ratlas://"))
				text = mapName + " (ratlas)"; 
			else
				text = mapName + " (online)";
			
			// The checkbox ID is the source's directory name, which UpdateOSMTilesType stores as
			// osmTilesType and matches against when re-selecting.
			UVHorizCheckbox horizCheckbox = new UVHorizCheckbox(dir, text);
			boolean isSelectedMap = dir.equals(selectedMapSource.dirNameIsTileType);
			if(isSelectedMap && showOsm)
			{
				horizCheckbox.SetChecked(true);
				selectedCheckbox = horizCheckbox;
			}
			AddButton(horizCheckbox);
			mapCheckboxes.add(horizCheckbox);
		}
		
		// This covers showOsm being false, and also a stored source whose dir is not among
		// GetMapSourceDirNames; in both cases the "none" entry becomes the one checked entry.
		if(selectedCheckbox == null)
		{
			selectedCheckbox = noMapsCheckbox;
			selectedCheckbox.SetChecked(true);
		}
		
		manageSelectedMapButton.SetIndentPixels(UVGui.Scale(10));
		AddButton(manageSelectedMapButton);
		
		AddButton(new UVHorizRuler
				("", null, ""));

		layersRuler.SetFontStyle(1);
		AddButton(layersRuler);
		
		// Display layers are shown by default when the profile has no value, while the online
		// download options below default to false.
		mapImagesCheckbox.SetChecked(up.GetExtendedParameterAsBool("showMapImages", true));
		AddButton(mapImagesCheckbox);
		
		itmCheckbox.SetChecked(up.GetExtendedParameterAsBool("showITM", true));
		AddButton(itmCheckbox);

		pausesCheckbox.SetChecked(up.GetExtendedParameterAsBool("showPauses", true));
		AddButton(pausesCheckbox);
		
		naviInfoCheckbox.SetChecked(up.GetExtendedParameterAsBool("showNaviInfo", true));
		AddButton(naviInfoCheckbox);

		lapsCheckbox.SetChecked(up.GetExtendedParameterAsBool("showLaps", true));
		AddButton(lapsCheckbox);
		
		waypointsCheckbox.SetChecked(up.GetExtendedParameterAsBool("showWaypoints", true));
		AddButton(waypointsCheckbox);

		gridCheckbox.SetChecked(up.GetExtendedParameterAsBool("showGrid", true));
		AddButton(gridCheckbox);
		
		AddButton(new UVHorizRuler
				("", null, ""));
		
		onlineLayersRuler.SetFontStyle(1);
		AddButton(onlineLayersRuler);

		onlineLayersHintRuler.SetFontStyle(2);
		onlineLayersHintRuler.SetIndentPixels(UVGui.Scale(10));
		AddButton(onlineLayersHintRuler);
		
		wikipediaAutomaticDownloadCheckbox.SetChecked(up.GetExtendedParameterAsBool
				("wikipediaAutomaticDownload", false));
		AddButton(wikipediaAutomaticDownloadCheckbox);
		
		wikipediaDownloadNowButton.SetIndentPixels(UVGui.Scale(10));
		AddButton(wikipediaDownloadNowButton);
		
		onlinePlacemarksAutomaticDownloadCheckbox.SetChecked(up.GetExtendedParameterAsBool
				("onlinePlacemarksAutomaticDownload", false));
		AddButton(onlinePlacemarksAutomaticDownloadCheckbox);

		onlineAthletesDownloadCheckbox.SetChecked(up.GetExtendedParameterAsBool
				("onlineAthletesDownload", false));
		AddButton(onlineAthletesDownloadCheckbox);

		onlineAthletesDownloadOnlyLiveUsersCheckbox.SetChecked(up.GetExtendedParameterAsBool
				("onlineAthletesDownloadOnlyLiveUsers", false));
		onlineAthletesDownloadOnlyLiveUsersCheckbox.SetFontStyle(2);
		onlineAthletesDownloadOnlyLiveUsersCheckbox.SetIndentPixels(UVGui.Scale(10));
		AddButton(onlineAthletesDownloadOnlyLiveUsersCheckbox);

		onlineAthletesDownloadOnlyFriendsCheckbox.SetChecked(up.GetExtendedParameterAsBool
				("onlineAthletesDownloadOnlyFriends", false));
		onlineAthletesDownloadOnlyFriendsCheckbox.SetFontStyle(2);
		onlineAthletesDownloadOnlyFriendsCheckbox.SetIndentPixels(UVGui.Scale(10));
		AddButton(onlineAthletesDownloadOnlyFriendsCheckbox);
	}
	
	/**
	 * Moves the map selection to the clicked entry and saves it at once, unlike the layer
	 * checkboxes, which wait for button2. The old selection is unchecked first and the match is
	 * re-checked at the end, so one entry stays checked even when the user clicks the entry that
	 * is already selected.
	 */
	void UpdateOSMTilesType(UVHorizCheckbox checkbox) 
	{
		if(selectedCheckbox != null)
			selectedCheckbox.SetChecked(false);
		
		String dir = checkbox.getID();
		
		if(checkbox == noMapsCheckbox)
		{
			// Only the visibility flag changes here; osmTilesType is left as it was, so the last
			// chosen source stays stored while maps are hidden.
			up.SetExtendedParameter("showOpenStreetMap", "false");
			// An empty dir matches none of the map checkboxes below, so the "none" entry is
			// selected and checked here. The else branch unchecks noMapsCheckbox explicitly.
			dir = "";
			selectedCheckbox = noMapsCheckbox;
			noMapsCheckbox.SetChecked(true);
		}
		else 
		{
			noMapsCheckbox.SetChecked(false);
			up.SetExtendedParameter("showOpenStreetMap", "true");
			// Stores the choice and also passes it to the tile manager, so the map changes source
			// without waiting for this dialog to close.
			up.SetExtendedParameter("osmTilesType", dir);
			RunGPSBase.getInstance().getMapImages().GetOSMTilesManager().setType(dir);
		}
		
		// find new selected button
		for(UVButton button : buttons)
		{
			// Only members of mapCheckboxes are compared, so a layer checkbox, whose ID is also
			// empty, can never match the empty dir used for the "none" case.
			if(button instanceof UVHorizCheckbox && mapCheckboxes.contains(button)) 
				if(dir.equals(button.getID()))
				{
					selectedCheckbox = (UVHorizCheckbox)button;
					selectedCheckbox.SetChecked(true);
				}
		}
	}

	/**
	 * Branches are tried in order and at most one runs. Layer and online checkboxes are not in
	 * mapCheckboxes, so their clicks fall through every branch, and their state is read only when
	 * button2 is pressed.
	 */
	public void UVAction(UVGuiObject object) {
		
		// These are passed on to the superclass unchanged; every other object is handled here and
		// never reaches super.UVAction.
		if(object == upButton
				|| object == downButton)
			super.UVAction(object);
		
		else if (object == button2)
		{
			// Each value is written as the string "true" or "false" under the same key the
			// constructor reads with GetExtendedParameterAsBool.
			UserProfile up = RunGPSBase.getInstance().getUserProfile();
			up.SetExtendedParameter("showMapImages", String.valueOf(mapImagesCheckbox.IsChecked()));
			up.SetExtendedParameter("showITM", String.valueOf(itmCheckbox.IsChecked()));
			up.SetExtendedParameter("showPauses", String.valueOf(pausesCheckbox.IsChecked()));
			up.SetExtendedParameter("showNaviInfo", String.valueOf(naviInfoCheckbox.IsChecked()));
			up.SetExtendedParameter("showLaps", String.valueOf(lapsCheckbox.IsChecked()));
			up.SetExtendedParameter("showWaypoints", String.valueOf(waypointsCheckbox.IsChecked()));
			up.SetExtendedParameter("showGrid", String.valueOf(gridCheckbox.IsChecked()));

			up.SetExtendedParameter("wikipediaAutomaticDownload", String.valueOf(wikipediaAutomaticDownloadCheckbox.IsChecked()));
			up.SetExtendedParameter("onlinePlacemarksAutomaticDownload", String.valueOf(onlinePlacemarksAutomaticDownloadCheckbox.IsChecked()));
			up.SetExtendedParameter("onlineAthletesDownload", String.valueOf(onlineAthletesDownloadCheckbox.IsChecked()));
			up.SetExtendedParameter("onlineAthletesDownloadOnlyLiveUsers", String.valueOf(onlineAthletesDownloadOnlyLiveUsersCheckbox.IsChecked()));
			up.SetExtendedParameter("onlineAthletesDownloadOnlyFriends", String.valueOf(onlineAthletesDownloadOnlyFriendsCheckbox.IsChecked()));
	
			// Called only after every setting has been written to the profile.
			RunGPSController.getInstance().UpdateMapItems();
	
			// With a parent the dialog returns to it; otherwise a listener, if set, is told the
			// dialog exited with id and true; with neither, nothing is displayed.
			if (parent != null)
				UVGui.GetInstance().DisplayDialog(parent);
			else if (listener != null)
				listener.DialogExited(id, true);
		}

		else if (object == button1)
		{
			MapItemsDialog mapItemsDialog = new MapItemsDialog();
			mapItemsDialog.SetParent(this);
			UVGui.GetInstance().DisplayDialog(mapItemsDialog);
		}
		
		else if(object == manageSelectedMapButton)
		{
			// Reads the stored profile values instead of the checkboxes; they match the current
			// choice because UpdateOSMTilesType writes them on every map click. When maps are
			// hidden or the stored source is not found, the button does nothing.
			if(up.GetExtendedParameterAsBool("showOpenStreetMap", true)) {			
				String selectedMap = up.GetExtendedParameter("osmTilesType", msr.GetDefaultMapSource().dirNameIsTileType);
				MapSource mapSource = msr.GetMapSource(selectedMap);
				if(mapSource != null) 
				{
					// Ratlas sources get RatlasMapManagerDialog and every other source gets
					// OnlineMapManagerDialog, each handed the MapSource and this dialog as parent.
					if(mapSource.isRatlasMap())
					{
					    RatlasMapManagerDialog ratlasMapManagerDialog = new RatlasMapManagerDialog(mapSource);
					    ratlasMapManagerDialog.SetParent(this);
					    UVGui.GetInstance().DisplayDialog(ratlasMapManagerDialog);
					}
					else 
					{
						OnlineMapManagerDialog onlineMapManagerDialog = new OnlineMapManagerDialog(mapSource);
						onlineMapManagerDialog.SetParent(this);
						UVGui.GetInstance().DisplayDialog(onlineMapManagerDialog);						
					}
				}
			}
		}

		else if(object instanceof UVHorizCheckbox
				&& mapCheckboxes.contains(object))
			UpdateOSMTilesType((UVHorizCheckbox)object);

		else if(object == wikipediaDownloadNowButton)
		{
			// The hour glass is shown on the calling thread, while the FindWikipediaDialog is
			// built and displayed on a new thread that hides the hour glass after DisplayDialog
			// returns; UVAction itself returns right after start().
			HourGlass.show();
			new Thread () 
			{
				public void run()
				{
					FindWikipediaDialog findWikipediaDialog = new FindWikipediaDialog();
					findWikipediaDialog.SetParent(MapLayersDialog.this);
					UVGui.GetInstance().DisplayDialog(findWikipediaDialog);
					HourGlass.hide();
				} 
			}.start();
		}
	}

	/**
	 * Returns true for the back key so the event counts as handled; other keys go to the
	 * superclass.
	 */
	public boolean OnKeyUp(char key, int keyCode, boolean sym) // Drück-Taste
	{
		// 4 is the back key; it closes the dialog as button2 does
		if (keyCode == 4 && button2 != null)
		{
			button2.Click();
			return true;
		}

		return super.OnKeyUp(key, keyCode, sym);
	}
}

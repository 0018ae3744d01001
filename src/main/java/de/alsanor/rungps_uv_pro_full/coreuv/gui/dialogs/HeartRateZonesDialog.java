/*
 * Lists the five heart rate zones of the training profile with their bpm ranges and colors, then
 * the resting and maximum heart rate they are based on, followed by three edit options. The fields
 * read the profile's zones before the constructor body runs, and the constructor builds every
 * label from those values. Each edit option opens an input dialog prefilled with the current
 * value, unless the free-version check stops it.
 */
package de.alsanor.rungps_uv_pro_full.coreuv.gui.dialogs;

import de.alsanor.framework.rungps.coreuv.components.translation.Trans;
import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;
import de.alsanor.framework.rungps.coreuv.data.heart_rate.HeartRateZones;
import de.alsanor.framework.rungps.coreuv.gui.android.AndroidInputDialog;
import de.alsanor.framework.rungps.frameworks.heart_rate.HeartRateProvider;
import de.alsanor.framework.rungps.guiuv.UVGui;
import de.alsanor.framework.rungps.guiuv.UVGuiObject;
import de.alsanor.framework.rungps.guiuv.dialogs.UVScrollablePaneDialog;
import de.alsanor.framework.rungps.guiuv.horiz_buttons.UVHorizImageTextButton;
import de.alsanor.framework.rungps.guiuv.horiz_buttons.UVHorizRuler;
import de.alsanor.framework.rungps.guiuv.skins.UVSkin;

public class HeartRateZonesDialog extends UVScrollablePaneDialog 
{
	HeartRateProvider hrp = RunGPSBase.getInstance().GetHeartRateProvider();
	HeartRateZones hrZones = 
		RunGPSBase.getInstance().getTrainingProfile().getHeartRateZones();
	
	UVHorizRuler hrZonesRuler = new UVHorizRuler("", null, 
			Trans.t(836) + ":");
	
	/**
	 * One label per zone, indexed 0 to 4 for zones 1 to 5.
	 */
	UVHorizRuler[] hrZonesTextRulers = new UVHorizRuler[5];
	
	/**
	 * The edit buttons are kept in fields so UVAction can recognise them by identity.
	 */
	UVHorizImageTextButton editMinHRButton = new UVHorizImageTextButton(
			"editMinHR", null, "<" + Trans.t(840) + ">");
	
	UVHorizImageTextButton editMaxHRButton = new UVHorizImageTextButton(
			"editMaxHR", null, "<" + Trans.t(841) + ">");
	
	UVHorizImageTextButton editZonesButton = new UVHorizImageTextButton(
			"editHRZones", null, "<" + Trans.t(846) + ">");
	
	
	public HeartRateZonesDialog()
	{
		super("hrmZones", 
				Trans.t(836), // zones  
				"-",
				Trans.t(148),
				null);
		
		AddButton(hrZonesRuler);
	
		// Zones are numbered from 1 in HeartRateZones, hence i + 1; a zone named Easy from 120 to
		// 140 gives the label "Easy: 120 - 140 bpm", drawn in that zone's color.
		for(int i = 0; i < 5; i++)
		{
			hrZonesTextRulers[i] =
				new UVHorizRuler("zone" + (i + 1), null, 
					hrZones.getHeartRateZoneName(i + 1) +
				 	": " + hrZones.getHeartRateZoneLowerHeartRate(i + 1) + " - " +
				 		hrZones.getHeartRateZoneUpperHeartRate(i + 1) + " bpm");
	
			hrZonesTextRulers[i].
				SetForeColor(hrZones.getHeartRateZoneColor(i + 1));
			
			// Indented by 5 pixels to set the zone lines apart from the heading above them.
			hrZonesTextRulers[i].SetIndentPixels(5);
			AddButton(hrZonesTextRulers[i]);
		}
		
		// Empty rulers act as spacers between the sections.
		AddButton(new UVHorizRuler("", null, ""));
		AddButton(new UVHorizRuler("", null, 
			Trans.t(843) + ":")); // basis for zones 
		
		UVHorizRuler restingMaxRuler = new UVHorizRuler("", null, 
				Trans.t(838) + ": " + hrZones.getRestingHeartRate() + 
				" bpm"); // resting heartrate
		restingMaxRuler.SetIndentPixels(5);
		restingMaxRuler.SetForeColor(UVSkin.color("labelFG"));	
		AddButton(restingMaxRuler);
		
		// The variable is reused for the maximum heart rate label once the resting one has been
		// added.
		restingMaxRuler = new UVHorizRuler("", null, 
			Trans.t(839) + ": " + hrZones.getMaxHeartRate() + 
			" bpm"); // maximum heartrate
		restingMaxRuler.SetIndentPixels(5);
		restingMaxRuler.SetForeColor(UVSkin.color("labelFG"));	
		AddButton(restingMaxRuler);
		
		AddButton(new UVHorizRuler("", null, ""));
		AddButton(new UVHorizRuler("", null, 
				Trans.t(108) + ":")); // Options	
		
		AddButton(editMinHRButton);
		AddButton(editMaxHRButton);
		AddButton(editZonesButton);			
	}
	
	@Override
	public void UVAction(UVGuiObject action) 
	{
		if(action == editMinHRButton)
		{
			// When the free-version check returns true the edit is skipped entirely; the same
			// check guards all three options.
			if (BuyProVersionDialog.showProVersionDialogIfIsFreeVersion()) return; 			
			
			// The input dialog carries this button's ID and is prefilled with the resting heart
			// rate, which this minimum option edits.
			AndroidInputDialog inputDialog = new AndroidInputDialog(
				editMinHRButton.getID(), Trans.t(840),
				String.valueOf(hrZones.getRestingHeartRate()),
				Trans.t(148));
			
			UVGui.GetInstance().DisplayDialog(inputDialog);
		}
		
		else if(action == editMaxHRButton)
		{
			if (BuyProVersionDialog.showProVersionDialogIfIsFreeVersion()) return; 			
			
			AndroidInputDialog inputDialog = new AndroidInputDialog(
				editMaxHRButton.getID(), Trans.t(841),
				String.valueOf(hrZones.getMaxHeartRate()),
				Trans.t(148));
	
			UVGui.GetInstance().DisplayDialog(inputDialog);
		}
		
		else if(action == editZonesButton)
		{
			if (BuyProVersionDialog.showProVersionDialogIfIsFreeVersion()) return; 			
			
			AndroidInputDialog inputDialog = new AndroidInputDialog(
				editZonesButton.getID(), Trans.t(846),
				String.valueOf(hrZones.getHeartRateZonesString()),
				Trans.t(148));
	
			UVGui.GetInstance().DisplayDialog(inputDialog);
		}
		
		else
			super.UVAction(action);
	}
}

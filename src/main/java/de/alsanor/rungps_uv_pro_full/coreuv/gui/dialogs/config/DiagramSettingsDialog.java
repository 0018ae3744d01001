/*
 * Edits the diagram preferences stored as extended parameters in the user profile and can apply
 * them straight to an open diagram panel. The constructor builds four selection lists and two
 * checkboxes, each preset from the profile. Selections are stored as list indexes, not as real
 * values. The two static Translate methods turn those indexes into actual x-axis ranges for code
 * that reads the settings. Confirming writes every value back, asks the panel to reload its
 * preferences, and returns to the parent dialog if one exists.
 */
package de.alsanor.rungps_uv_pro_full.coreuv.gui.dialogs.config;

import de.alsanor.framework.rungps.coreuv.components.translation.Trans;
import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;
import de.alsanor.framework.rungps.coreuv.data.user.UserProfile;
import de.alsanor.framework.rungps.coreuv.utils.DistanceFormat;
import de.alsanor.framework.rungps.coreuv.utils.FormatUtils;
import de.alsanor.framework.rungps.guiuv.UVGui;
import de.alsanor.framework.rungps.guiuv.UVGuiObject;
import de.alsanor.framework.rungps.guiuv.dialogs.UVScrollablePaneDialog;
import de.alsanor.framework.rungps.guiuv.horiz_buttons.UVHorizCheckbox;
import de.alsanor.framework.rungps.guiuv.horiz_buttons.UVHorizSelect2;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.panels.DiagramPanel;

public class DiagramSettingsDialog extends UVScrollablePaneDialog
{
	UVHorizCheckbox followCheckbox = new UVHorizCheckbox("", Trans.t(69)); 
	UVHorizCheckbox autoscaleCheckbox = new UVHorizCheckbox("", Trans.t(70)); 
	DiagramPanel diagramPanel;
	UVHorizSelect2 xTypeSelect,
		yTypeSelect,
		xRangeTimeSelect,
		xRangeDistanceSelect;
	
	/**
	 * diagramPanel may be null when the dialog is opened from the configuration menu; it is then
	 * never refreshed.
	 */
	public DiagramSettingsDialog(DiagramPanel diagramPanel)
	{
		super("", Trans.t(64), "-", Trans.t(148), null);
		
		this.diagramPanel = diagramPanel;
		
		UserProfile profile = RunGPSBase.getInstance().getUserProfile();
		
		String[] xTypeNames = new String[] { Trans.t(22), Trans.t(86) };
		// Missing profile entries default to index 0 here and in the other lists, so the first
		// option is preselected.
		AddButton(xTypeSelect = new UVHorizSelect2("", 
				Trans.t(93), xTypeNames, 
				profile.GetExtendedParameterAsInt("diagramXTypeInt", 0)));
		
		String[] yTypeNames = new String[] { Trans.t(63), Trans.t(25), Trans.t(641), Trans.t(652), Trans.t(642), Trans.t(386), Trans.t(330) };
		AddButton(yTypeSelect = new UVHorizSelect2("", 
				Trans.t(65), yTypeNames, 
				profile.GetExtendedParameterAsInt("diagramYTypeInt", 0)));
		
		// The order of these labels must match xRangeTimeValues: the number in each label times 60
		// gives the stored value, so "5 …" at index 3 maps to 300, and the final entry maps to
		// Integer.MAX_VALUE.
		String[] xRangeTimeNames = new String[] { "1 " + Trans.t(66), "2 " + Trans.t(66), "3 " + Trans.t(66),
				"5 " + Trans.t(66), "15 " + Trans.t(66), "30 " + Trans.t(66), Trans.t(67) };
		AddButton(xRangeTimeSelect = new UVHorizSelect2("", 
				Trans.t(68), xRangeTimeNames, 
				profile.GetExtendedParameterAsInt("diagramXRangeTimeInt", 0)));

		// Entry order must match the cases in TranslateXRangeDistanceIndex, and the unit text
		// follows the current distance format, in line with the miles conversion done there.
		String[] xRangeDistanceNames = new String[] { 
				"0.25 " + FormatUtils.DistanceUnit(), "0.5 " + FormatUtils.DistanceUnit(), 
				"1.0 " + FormatUtils.DistanceUnit(), "2.0 " + FormatUtils.DistanceUnit(), 
				"3.0 " + FormatUtils.DistanceUnit(), "5.0 " + FormatUtils.DistanceUnit(),
				"10.0 " + FormatUtils.DistanceUnit(), "20.0 " + FormatUtils.DistanceUnit(), 
				Trans.t(67) };
		AddButton(xRangeDistanceSelect = new UVHorizSelect2("", 
				Trans.t(94), xRangeDistanceNames, 
				profile.GetExtendedParameterAsInt("diagramXRangeDistanceInt", 0)));
		
		followCheckbox.SetChecked( profile.GetExtendedParameterAsBool("diagramFollowBool", true));
		AddButton(followCheckbox);
		
		autoscaleCheckbox.SetChecked(profile.GetExtendedParameterAsBool("diagramAutoscaleBool", false));
		AddButton(autoscaleCheckbox);
	}

	/**
	 * Created on first use by TranslateXRangeTimeIndex and shared by all instances.
	 */
	static int[] xRangeTimeValues;
	
	/**
	 * Returns the time range for a stored index; indexes outside 0..6 throw
	 * ArrayIndexOutOfBoundsException instead of falling back to a default.
	 */
	public static int TranslateXRangeTimeIndex(int xRangeTimeIndex)
	{
		if(xRangeTimeValues == null)
			xRangeTimeValues = new int[] { 60, 120, 180, 300, 900, 1800, Integer.MAX_VALUE };
		return xRangeTimeValues[xRangeTimeIndex];
	}
	
	public static int TranslateXRangeDistanceIndex(int xRangeDistanceIndex)
	{
		// 1000 covers case 2 as well as any index outside 0..8, so bad stored values quietly
		// become the 1.0 entry.
		int distance = 1000;
		switch(xRangeDistanceIndex)
		{
		case 0:
			distance = 250;
			break;
		case 1:
			distance = 500;
			break;
		case 2:
			break;
		case 3:
			distance = 2000;
			break;
		case 4:
			distance = 3000;
			break;
		case 5:
			distance = 5000;
			break;
		case 6:
			distance = 10000;
			break;
		case 7:
			distance = 20000;
			break;
		case 8:		
			distance = Integer.MAX_VALUE;
			break;
		}
		// In miles mode the value is converted to metres, e.g. index 2 gives 1000 / 0.621371 =
		// 1609.34, truncated to 1609. The Integer.MAX_VALUE marker for the last entry is kept
		// unchanged.
		if(FormatUtils.distanceFormat == DistanceFormat.MILES  && distance != Integer.MAX_VALUE)
			distance =  (int) (distance / 0.621371);
		return distance;
	}
	
	@Override
	public void UVAction(UVGuiObject sender)
	{
		if(sender == button1)
		{
			final UserProfile profile = RunGPSBase.getInstance().getUserProfile();
			// Indexes and booleans are stored as strings ("2", "true"), which the
			// GetExtendedParameterAs… readers in the constructor parse back.
			profile.SetExtendedParameter("diagramXTypeInt", xTypeSelect.GetSelectedIndex() + "");
			profile.SetExtendedParameter("diagramYTypeInt", yTypeSelect.GetSelectedIndex() + "");
			profile.SetExtendedParameter("diagramXRangeTimeInt",xRangeTimeSelect.GetSelectedIndex() + "");
			profile.SetExtendedParameter("diagramXRangeDistanceInt", xRangeDistanceSelect.GetSelectedIndex() + "");
			profile.SetExtendedParameter("diagramFollowBool", followCheckbox.IsChecked() + "");
			profile.SetExtendedParameter("diagramAutoscaleBool", autoscaleCheckbox.IsChecked() + "");
			
			// Reloading has to come after all the writes above so the panel picks up the new
			// values.
			if(diagramPanel != null) diagramPanel.LoadPrefs();
			
			if(parent != null)
				UVGui.GetInstance().DisplayDialog(parent);
			else
				super.UVAction(sender);
		}
	}
	
	@Override
	public boolean OnKeyUp(char c, int key, boolean longPress)
	{
		// key code 4 is the back key
		if(key == 4)
			if(button1 != null)
			{
				button1.Click();
				return true;
			}
		return super.OnKeyUp(c, key, longPress);
	}
}

/*
 * Builds a scrollable settings dialog that loads current values from the shared Configuration, the
 * FormatUtils statics and the controller's backlight mode into select, number and checkbox rows,
 * then writes them all back when the OK button is pressed. The constructor creates, fills and
 * orders the rows. UVAction routes clicks: it opens input and message dialogs for the lap distance
 * and the live tracking URL, and on OK it calls SaveData, which stores every value and calls
 * conf.Save() last. The Back key is turned into an OK click, so leaving that way also saves. Lap
 * detection and live tracking rows are added only when licenceLevel is not 4.
 */
package de.alsanor.rungps_uv_pro_full.coreuv.gui.dialogs.config;

import de.alsanor.framework.rungps.coreuv.components.talking.TalkingInformationEngine;
import de.alsanor.framework.rungps.coreuv.components.translation.Trans;
import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;
import de.alsanor.framework.rungps.coreuv.data.configuration.Configuration;
import de.alsanor.framework.rungps.coreuv.gui.android.AndroidInputDialog;
import de.alsanor.framework.rungps.coreuv.utils.AltitudeFormat;
import de.alsanor.framework.rungps.coreuv.utils.DistanceFormat;
import de.alsanor.framework.rungps.coreuv.utils.FormatUtils;
import de.alsanor.framework.rungps.coreuv.utils.LonLatFormat;
import de.alsanor.framework.rungps.coreuv.utils.ProgramLanguageCodes;
import de.alsanor.framework.rungps.frameworks.application.ThisApplication;
import de.alsanor.framework.rungps.frameworks.power.BacklightController;
import de.alsanor.framework.rungps.guiuv.UVGui;
import de.alsanor.framework.rungps.guiuv.UVGuiObject;
import de.alsanor.framework.rungps.guiuv.dialogs.UVMessageBox;
import de.alsanor.framework.rungps.guiuv.dialogs.UVScrollablePaneDialog;
import de.alsanor.framework.rungps.guiuv.horiz_buttons.UVHorizCheckbox;
import de.alsanor.framework.rungps.guiuv.horiz_buttons.UVHorizImageTextButton;
import de.alsanor.framework.rungps.guiuv.horiz_buttons.UVHorizNumberSelect;
import de.alsanor.framework.rungps.guiuv.horiz_buttons.UVHorizRuler;
import de.alsanor.framework.rungps.guiuv.horiz_buttons.UVHorizSelect2;
import de.alsanor.framework.rungps.guiuv.skins.UVSkin;
import de.alsanor.framework.rungps.guiuv.skins.UVSkins;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.controller.RunGPSController;

public class SettingsDialog extends UVScrollablePaneDialog
{
	UVHorizRuler languageRuler = new UVHorizRuler("", null, Trans.t(545) + ":");
	UVHorizRuler unitsRuler = new UVHorizRuler("", null, Trans.t(17) + ":");

	UVHorizCheckbox synchronizedKeysWhenApplicationIsLockedCheckbox = 
		new UVHorizCheckbox("", Trans.t(31));

	UVHorizCheckbox synchronizedKeysCompletelyWhenApplicationIsLockedCheckbox = 
		new UVHorizCheckbox("", Trans.t(691));

	UVHorizCheckbox useCenterKeyWhenApplicationIsLockedCheckbox = 
		new UVHorizCheckbox("", Trans.t(32));

	UVHorizRuler backlightRuler = new UVHorizRuler("", null, Trans.t(699) + ":");
	
	UVHorizRuler programStartRuler = new UVHorizRuler("", null, Trans.t(683) + ":");
	
	UVHorizCheckbox selectSportOnProgramStartupCheckbox = new UVHorizCheckbox("", Trans.t(87));
	
	UVHorizCheckbox hideStatusBarCheckbox = new UVHorizCheckbox("", Trans.t(916));
	
	UVHorizRuler pauseDetectionRuler = new UVHorizRuler("", null, Trans.t(600) + ":");

	/**
	 * The initial value is read from the configuration while fields are initialised, so the
	 * configuration must exist before the dialog is built. SaveData casts the float back to whole
	 * seconds.
	 */
	UVHorizNumberSelect pauseDetectionMinTime = 
		new UVHorizNumberSelect("", Trans.t(66), " s", 
				RunGPSBase.getInstance().getConfiguration().getMinRelevantPauseDurationSec(),
				2, 300);
	
	UVHorizRuler lapDetectionRuler = new UVHorizRuler("", null, Trans.t(42) + ":");
	
	UVHorizRuler lapDetectionLabel1 = new UVHorizRuler("", null, Trans.t(528));
	UVHorizCheckbox autoLapDetectionCheckbox = new UVHorizCheckbox("", Trans.t(43));
	UVHorizCheckbox splitOnIntervalChangeCheckbox = new UVHorizCheckbox("", Trans.t(842));
	UVHorizCheckbox distanceLapDetectionCheckbox = new UVHorizCheckbox("", Trans.t(529));
	
	UVHorizImageTextButton distanceLapDectionDistanceButton = 
		new UVHorizImageTextButton("", null, "");
	
	UVHorizRuler liveTrackingRuler = new UVHorizRuler("", null, Trans.t(199) + ":");
	
	UVHorizImageTextButton setLiveTrackingURLButton = 
		new UVHorizImageTextButton("", null, "<" + Trans.t(335) + ">");
	
	UVHorizImageTextButton resetLiveTrackingURLButton = 
		new UVHorizImageTextButton("", null, "<" + Trans.t(336)  + ">");
	
	UVHorizSelect2 selectSkinSelect;
	UVHorizRuler selectSkinRuler = new UVHorizRuler("", null, Trans.t(854) + ":");
	
	UVHorizRuler trainingStartDelayRuler = new UVHorizRuler("", null, Trans.t(857) + ":");
	/**
	 * The 10 passed here is replaced in the constructor by SetValue with the configured training
	 * start delay.
	 */
	UVHorizNumberSelect trainingStartDelaySelect = 
			new UVHorizNumberSelect("trainingStartDelay", Trans.t(859), "s", 10, 0, 60);


	UVHorizSelect2 textLanguageSelect;
	UVHorizSelect2 voiceLanguageSelect;
	UVHorizSelect2 lonLatFormatSelect;
	UVHorizSelect2 distanceFormatSelect;
	UVHorizSelect2 altitudeFormatSelect;
	UVHorizSelect2 backlightModeSelect;

	public SettingsDialog()
	{
		super("", Trans.t(18), "-", Trans.t(148), null);

		Configuration conf = RunGPSBase.getInstance().getConfiguration();

		// select skin
		
		AddButton(selectSkinRuler);
		// The list comes from the available skin names and is preselected by the running skin's
		// name. On OK, the selected name is compared with UVSkin.name again to detect a change.
		selectSkinSelect = new UVHorizSelect2("selectSkin", Trans.t(856), UVSkins.getSkinNames(), 0);
		selectSkinSelect.Select(UVSkin.name);
		AddButton(selectSkinSelect);
		AddButton(new UVHorizRuler("", null, ""));

		// training start delay on / off
		
		AddButton(trainingStartDelayRuler);
		
		trainingStartDelaySelect.SetValue((float)conf.getTrainingStartDelay());
		AddButton(trainingStartDelaySelect);
		AddButton(new UVHorizRuler("", null, ""));
		
		// language
		
		AddButton(languageRuler);

		// One translated string holds the language list separated by ';'. The text and voice
		// selects get the same names, and each is preselected by mapping its stored code to a
		// name. SaveData maps the chosen name back to a code with getLanguageCode.
		String[] languages = FormatUtils.split(Trans.t(727), ';');

		textLanguageSelect = new UVHorizSelect2("", Trans.t(702),
				ProgramLanguageCodes.getLanguageNames(languages), 0);
		textLanguageSelect.Select(ProgramLanguageCodes
				.getLanguageName(conf.getTextLanguage()));
		AddButton(textLanguageSelect);

		voiceLanguageSelect = new UVHorizSelect2("", Trans.t(321),
				ProgramLanguageCodes.getLanguageNames(languages), 0);
		voiceLanguageSelect.Select(ProgramLanguageCodes
				.getLanguageName(conf.getVoiceLanguage()));
		AddButton(voiceLanguageSelect);
		
		AddButton(new UVHorizRuler("", null, ""));

		// units

		AddButton(unitsRuler);

		int selectedLonLatFormat = 0;
		String[] lonLatFormatList = new String[] 
		         { Trans.t(20), // "dezimal"
					Trans.t(21), // "degree min sec"
					Trans.t(540) // "degree min"
		};
		// Index order 0 DECIMAL, 1 DEGMINSEC, 2 DEGMIN must match the array indexed in SaveData.
		// Any other format leaves index 0 selected.
		if (FormatUtils.lonLatFormat == LonLatFormat.DEGMINSEC)
			selectedLonLatFormat = 1;
		if (FormatUtils.lonLatFormat == LonLatFormat.DEGMIN)
			selectedLonLatFormat = 2;
		lonLatFormatSelect = new UVHorizSelect2("", Trans.t(19), lonLatFormatList, selectedLonLatFormat);
		AddButton(lonLatFormatSelect);

		String[] distanceFormatList = new String[] { Trans.t(23), Trans.t(24) };
		// Index 0 stands for METERS and any other index for the second format. SaveData applies
		// the same rule in reverse, and the altitude select below follows the same scheme with
		// FEET.
		distanceFormatSelect = new UVHorizSelect2("", Trans.t(22), distanceFormatList,
				FormatUtils.distanceFormat == DistanceFormat.METERS ? 0 : 1);
		AddButton(distanceFormatSelect);

		String[] altitudeFormatList = new String[] { Trans.t(26), Trans.t(27) };
		altitudeFormatSelect = new UVHorizSelect2("", Trans.t(25), altitudeFormatList,
				FormatUtils.altitudeFormat == AltitudeFormat.METERS ? 0 : 1);
		AddButton(altitudeFormatSelect);

		AddButton(new UVHorizRuler("", null, ""));

		// backlight

		AddButton(backlightRuler);

		// The mode names are split from one translated string on '|'. The selected index is used
		// as an ordinal into BacklightMode.values(), both here and in SaveData, so the list needs
		// one entry per mode in enum order.
		String[] fmt = FormatUtils.split(Trans.t(907), '|');

		backlightModeSelect = new UVHorizSelect2("", Trans.t(455), fmt, 0);
		backlightModeSelect.Select(RunGPSController.getInstance().getBacklightMode().ordinal());
		AddButton(backlightModeSelect);
		AddButton(new UVHorizRuler("", null, ""));
		
		// program startup
		
		AddButton(new UVHorizRuler("", null, Trans.t(915) + ":"));
	
		hideStatusBarCheckbox.SetChecked(conf.getHideStatusBar());
		AddButton(hideStatusBarCheckbox);
		UVHorizRuler explainSelectionRuler = new UVHorizRuler("", null, Trans.t(917));
		explainSelectionRuler.SetIndentPixels(UVGui.Scale(10));
		AddButton(explainSelectionRuler);
		
		AddButton(new UVHorizRuler("", null, ""));
		AddButton(programStartRuler);
	
		selectSportOnProgramStartupCheckbox.SetChecked(conf
				.getSelectSportOnProgramStartup());
		AddButton(selectSportOnProgramStartupCheckbox);
		
		AddButton(new UVHorizRuler("", null, ""));
		
		// pause detection
		
		AddButton(pauseDetectionRuler);
		
		AddButton(pauseDetectionMinTime);
		
		// automatic lap detection

		autoLapDetectionCheckbox.SetChecked(conf.getAutomaticLapDetection());
		splitOnIntervalChangeCheckbox.SetChecked(conf.getSplitOnIntervalChange());
		distanceLapDetectionCheckbox.SetChecked(conf.getDistanceLapDetection());
		// The stored distance is divided by 1000 before formatting. For example, a stored 2000 is
		// shown as 2 followed by the current distance unit.
		distanceLapDectionDistanceButton.SetText(
				FormatUtils.FormatDistance(conf.getDistanceLapDetectionDistance() / 1000) + 
				" " + FormatUtils.DistanceUnit());		
		
		if(ThisApplication.licenceLevel != 4)
		{
			AddButton(new UVHorizRuler("", null, ""));
			
			AddButton(lapDetectionRuler);
			AddButton(lapDetectionLabel1);
			AddButton(autoLapDetectionCheckbox);
			AddButton(splitOnIntervalChangeCheckbox);
			AddButton(distanceLapDetectionCheckbox);
			AddButton(distanceLapDectionDistanceButton);
	
			// live tracking
			
			AddButton(new UVHorizRuler("", null, ""));
			
			AddButton(liveTrackingRuler);
			AddButton(setLiveTrackingURLButton);
			AddButton(resetLiveTrackingURLButton);
		}
		
		selectedButtonIndex = 1;
	}

	void SaveData()
	{
		Configuration conf = RunGPSBase.getInstance().getConfiguration();

		String textlang = ProgramLanguageCodes
		.getLanguageCode(textLanguageSelect.GetSelectedItem());
	
		// The comparison has to happen before setTextLanguage, because the old code is needed to
		// decide whether LoadLanguage should run. It runs only when the language actually changed.
		boolean textLanguageUnchanged = textlang.equals(conf.getTextLanguage());
		conf.setTextLanguage(textlang);
		
		if(!textLanguageUnchanged)
			RunGPSController.getInstance().LoadLanguage(true);

		String voicelang = ProgramLanguageCodes
			.getLanguageCode(voiceLanguageSelect.GetSelectedItem());
		
		boolean voiceLanguageUnchanged = voicelang.equals(conf.getVoiceLanguage());
		conf.setVoiceLanguage(voicelang);
		
		// A changed voice language reloads the speaker and rebuilds the heart rate zone names of
		// the training profile. Neither happens when the selection is unchanged.
		if(!voiceLanguageUnchanged)  // reset language for the talking speaker
		{
			TalkingInformationEngine.getInstance().ReloadSpeaker();

			// fix heart rate zone names in training profile when voice language changes
			RunGPSBase.getInstance().getTrainingProfile().getHeartRateZones().reloadZoneNames();
		}
			
		// The selected position indexes this inline array, whose order must stay identical to the
		// index choice made in the constructor.
		FormatUtils.lonLatFormat =  new LonLatFormat[]
		                                             { LonLatFormat.DECIMAL, LonLatFormat.DEGMINSEC,
		                                     		  LonLatFormat.DEGMIN }[lonLatFormatSelect.GetSelectedIndex()];   

		FormatUtils.distanceFormat =  
			distanceFormatSelect.GetSelectedIndex() == 0 ? DistanceFormat.METERS : DistanceFormat.MILES;   

		FormatUtils.altitudeFormat =  
				altitudeFormatSelect.GetSelectedIndex() == 0 ? AltitudeFormat.METERS : AltitudeFormat.FEET;   
		
		conf.setMinRelevantPauseDurationSec((int) pauseDetectionMinTime.GetValue());
		
		conf.setAutomaticLapDetection(autoLapDetectionCheckbox.IsChecked());
		conf.setSplitOnIntervalChange(splitOnIntervalChangeCheckbox.IsChecked());
		conf.setDistanceLapDetection(distanceLapDetectionCheckbox.IsChecked());
		
		conf.setSelectSportOnProgramStartup(selectSportOnProgramStartupCheckbox.IsChecked());
		
		// The selected index is taken as the enum ordinal, mirroring the preselection by
		// getBacklightMode().ordinal().
		RunGPSController.getInstance()
				.setBacklightMode(
						BacklightController.BacklightMode.values()[backlightModeSelect
								.GetSelectedIndex()]);
		
		// The skin is stored by name. UVAction then compares the same selected name with
		// UVSkin.name to decide whether to show the skin message.
		conf.setSkin(selectSkinSelect.GetSelectedItem());
		conf.setTrainingStartDelay((int)trainingStartDelaySelect.GetValue());
		conf.setHideStatusBar(hideStatusBarCheckbox.IsChecked());
		
		// Save runs after every setter, so all values written above are included in one save.
		conf.Save();
	}

	public void SetDistanceLapDetectionDistance(String distance)
	{
		// If parsing fails, lapDistance stays 1.0, so unparsable input stores one distance unit.
		// The comma replacement accepts a decimal comma, turning "2,5" into 2.5.
		double lapDistance = 1.0;
		try {
			lapDistance = Double.parseDouble(distance.replace(',', '.'));
		}
		catch(NumberFormatException nfe) {   }

		Configuration conf = RunGPSBase.getInstance().getConfiguration();
		// The input is treated as thousands of meters and converted to meters, dividing by
		// 0.621371 in the miles format. For example, "5" gives 5000 in METERS and 5 * 1000 /
		// 0.621371 ≈ 8046.7 otherwise.
		conf.setDistanceLapDetectionDistance(lapDistance * 1000.0 /
				((FormatUtils.distanceFormat == DistanceFormat.METERS) ? 
					1.0 : 0.621371) );
		
		// The button text is rebuilt from the stored value, so it shows the distance as saved,
		// formatted the same way as in the constructor.
		distanceLapDectionDistanceButton.SetText(FormatUtils.FormatDistance(
			conf.getDistanceLapDetectionDistance() / 1000) + 
			" " + FormatUtils.DistanceUnit());

	}
	

	public void UVAction(UVGuiObject target)
	{
		// The scroll buttons are handled entirely by the base dialog, and the method returns so no
		// other branch runs.
		if(target == upButton || target == downButton)
		{
			super.UVAction(target);
			return;
		}
		
		if(target == distanceLapDectionDistanceButton)
		{
			// The input dialog is prefilled with the current lap distance, formatted exactly like
			// the button text, and its label carries the distance unit.
			AndroidInputDialog dlg = new AndroidInputDialog(
					"settingsDialog:distanceLapDetectionDistance", 
					Trans.t(530) + " " + FormatUtils.DistanceUnit(),
					FormatUtils.FormatDistance(
							RunGPSBase.getInstance().getConfiguration().
							getDistanceLapDetectionDistance() / 1000), Trans.t(148));
			
			dlg.SetParent(this);

			UVGui.GetInstance().DisplayDialog(dlg);
			return;
		}

		if(target == setLiveTrackingURLButton)
		{
			// The input dialog is prefilled with the currently configured live tracking URL.
			AndroidInputDialog dlg = new AndroidInputDialog(
					"setLiveTrackingURL",
					Trans.t(337),
					RunGPSBase.getInstance().getConfiguration().
					getLiveTrackingURL(), Trans.t(148));
			
			dlg.SetParent(this);

			UVGui.GetInstance().DisplayDialog(dlg);
			return;
		}

		if(target == resetLiveTrackingURLButton)
		{
			UVMessageBox dlg = new UVMessageBox(2, 
					"resetLiveTrackingURL",
					Trans.t(336),
					Trans.t(338));
			
			dlg.SetParent(this);

			UVGui.GetInstance().DisplayDialog(dlg);
			return;
		}
		
		// The three lock-key checkboxes are kept consistent. Checking "completely" also checks the
		// synchronized box and clears the center key box, checking the center key clears
		// "completely", and unchecking the synchronized box clears both. None of these branches
		// return, so control continues to the OK check.
		if(target == synchronizedKeysCompletelyWhenApplicationIsLockedCheckbox)
		{
			if(synchronizedKeysCompletelyWhenApplicationIsLockedCheckbox.IsChecked())
			{
				synchronizedKeysWhenApplicationIsLockedCheckbox.SetChecked(true);
				useCenterKeyWhenApplicationIsLockedCheckbox.SetChecked(false);
			}
		}

		if(target == useCenterKeyWhenApplicationIsLockedCheckbox)
		{
			if(useCenterKeyWhenApplicationIsLockedCheckbox.IsChecked())
			{
				synchronizedKeysCompletelyWhenApplicationIsLockedCheckbox.SetChecked(false);
			}
		}

		if(target == synchronizedKeysWhenApplicationIsLockedCheckbox)
		{
			if(!synchronizedKeysWhenApplicationIsLockedCheckbox.IsChecked())
			{
				synchronizedKeysCompletelyWhenApplicationIsLockedCheckbox.SetChecked(false);
				useCenterKeyWhenApplicationIsLockedCheckbox.SetChecked(false);
			}
		}
		

		// OK saves first. If the skin changed, a message box is shown instead of returning to the
		// configuration dialog. Otherwise a new ConfigurationDialog is displayed when a parent
		// exists, or the listener is told the dialog exited.
		if (target == button1)
		{
			SaveData();
			
			// check if skin has changed
			
			String skinName = selectSkinSelect.GetSelectedItem();
			// The message box gets this dialog's parent rather than this dialog. The return skips
			// the later step that shows ConfigurationDialog.
			if(!UVSkin.name.equals(skinName))
			{
				UVMessageBox b = new UVMessageBox(1, "returnToParent", 
					Trans.t(854), Trans.t(855));
				b.SetParent(parent);
				UVGui.GetInstance().DisplayDialog(b);
				return;
			}
			
			// return to parent
			
			if (parent != null)
				UVGui.GetInstance().DisplayDialog(new ConfigurationDialog());
			else if (listener != null)
				listener.DialogExited("", true);
		}
	}
	
	public boolean OnKeyUp(char character, int keyCode, boolean isRepeat)
	{
		// Routing Back through button1.Click() means leaving with Back saves the settings just as
		// OK does. Without button1, the key goes to the base dialog.
		if(keyCode == 4 && button1 != null) // Back
		{
				button1.Click(); // OK
				return true;
		}
		return super.OnKeyUp(character, keyCode, isRepeat);
	}

}

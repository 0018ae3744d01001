/*
 * Builds a scrollable dialog for editing the user's body data, step lengths, account names and
 * passwords, and auto-upload switches, and writes the edits back into the shared user profile and
 * configuration. The constructor reads the profile and configuration from the RunGPSBase singleton
 * and adds rows in display order. UVAction handles taps: it writes body values straight into the
 * profile and opens text input dialogs for step lengths and credentials. Step-length input comes
 * back through DialogExited as an id:value string, is converted from feet when needed, and is
 * stored in meters. SaveData persists the checkbox states and the profile before any input dialog
 * opens and when the dialog is left.
 */
package de.alsanor.rungps_uv_pro_full.coreuv.gui.dialogs.config;

import de.alsanor.framework.rungps.coreuv.components.translation.Trans;
import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;
import de.alsanor.framework.rungps.coreuv.data.configuration.Configuration;
import de.alsanor.framework.rungps.coreuv.data.sports.Sports;
import de.alsanor.framework.rungps.coreuv.data.user.UserProfile;
import de.alsanor.framework.rungps.coreuv.gui.android.AndroidInputDialog;
import de.alsanor.framework.rungps.coreuv.utils.AltitudeFormat;
import de.alsanor.framework.rungps.coreuv.utils.FormatUtils;
import de.alsanor.framework.rungps.guiuv.UVGui;
import de.alsanor.framework.rungps.guiuv.UVGuiObject;
import de.alsanor.framework.rungps.guiuv.dialogs.UVDialog;
import de.alsanor.framework.rungps.guiuv.dialogs.UVScrollablePaneDialog;
import de.alsanor.framework.rungps.guiuv.horiz_buttons.UVHorizCheckbox;
import de.alsanor.framework.rungps.guiuv.horiz_buttons.UVHorizImageTextButton;
import de.alsanor.framework.rungps.guiuv.horiz_buttons.UVHorizNumberSelect;
import de.alsanor.framework.rungps.guiuv.horiz_buttons.UVHorizRuler;
import de.alsanor.framework.rungps.guiuv.horiz_buttons.UVHorizSelect2;
import de.alsanor.framework.rungps.guiuv.listeners.UVDialogListener;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.wearable2.app_connector.WearAppConnector;

/**
 * Dialog that is also its own listener, so the step-length input dialogs report back to
 * DialogExited in this class.
 */
public class UserConfigDialog extends UVScrollablePaneDialog implements UVDialogListener
{
	/**
	 * Information row placed directly after the first account's auto-upload checkbox.
	 */
	UVHorizRuler pwdInfoRuler = new UVHorizRuler("", null, Trans.t(536));

	/**
	 * The constructor replaces this label before the row is added, and DialogExited rewrites it
	 * after a new step length is accepted.
	 */
	UVHorizImageTextButton stepLengthRunningButton = new UVHorizImageTextButton("stepLengthRunning", null, "< >");

	UVHorizImageTextButton stepLengthWalkingButton = new UVHorizImageTextButton("stepLengthWalking", null, "< >");

	/**
	 * Read-only rows whose text is computed by updateBMI from the gender, age, weight and size
	 * selectors.
	 */
	UVHorizRuler bmiRuler = new UVHorizRuler("", "food", "");

	UVHorizRuler baseConsumptionRuler = new UVHorizRuler("", "food", "");

	/**
	 * The four auto-upload checkboxes share one label and are told apart only by the heading row
	 * above each; tapping them changes nothing until SaveData reads their state.
	 */
	UVHorizCheckbox gpsSportAutoUploadCheckbox = new UVHorizCheckbox("", Trans
			.t(891));
	
	UVHorizCheckbox smashRunAutoUploadCheckbox = new UVHorizCheckbox("", Trans
			.t(891));

	UVHorizCheckbox googleFitAutoUploadCheckbox = new UVHorizCheckbox("", Trans
			.t(891));

	UVHorizCheckbox dropboxAutoUploadCheckbox = new UVHorizCheckbox("", Trans
			.t(891));

	/**
	 * Created in the constructor rather than here because their starting values come from the user
	 * profile.
	 */
	UVHorizSelect2 genderButton;

	UVHorizNumberSelect ageButton;

	UVHorizNumberSelect weightButton;

	UVHorizNumberSelect sizeButton;

	UVHorizImageTextButton userNameButton;

	UVHorizImageTextButton passwordButton;

	UVHorizImageTextButton gpsiesUserNameButton;

	UVHorizImageTextButton gpsiesPasswordButton;

	UVHorizImageTextButton osmUserNameButton;

	UVHorizImageTextButton osmPasswordButton;
	
	/**
	 * Keys under which SaveData stores the checkbox states as extended profile parameters and the
	 * constructor reads them back.
	 */
	public static final String gpsSportAutoUploadKey = "gpsSportAutoUpload";
	public static final String smashRunAutoUploadKey = "smashRunAutoUpload";
	public static final String googleFitAutoUploadKey = "googleFitAutoUpload";
	public static final String dropboxAutoUploadKey = "dropboxAutoUpload";
	
	/**
	 * Formats a length held in meters in the current altitude unit. FEET multiplies by 3.280948,
	 * so 0.8 m becomes about 2.62 before formatting; any other format gives an empty string.
	 */
	public static String formatMeters(double m, AltitudeFormat af)
	{
		switch (af)
		{
		case METERS:
			return FormatUtils.format0_00(m);
		case FEET:
			return FormatUtils.format0_00(m * 3.280948);
		default:
			return "";
		}
	}

	public UserConfigDialog()
	{
		super("userConfig", Trans.t(407), "-",
				Trans.t(148), null);
		
		UserProfile userProfile = RunGPSBase.getInstance().getUserProfile();
		Configuration configuration = RunGPSBase.getInstance()
				.getConfiguration();
		// If either object is missing, no rows are added and LayoutButtons is never reached.
		if (userProfile == null || configuration == null)
			return;

		String[] genderValues = { Trans.t(15),
				Trans.t(16) };
		// Index 1 means female, matching the tests in updateBMI and UVAction.
		AddButton(genderButton = new UVHorizSelect2("",
				Trans.t(14), genderValues,
				userProfile.isFemale ? 1 : 0));

		AddButton(ageButton = new UVHorizNumberSelect("",
				Trans.t(11), "", userProfile.age,
				1, 111));

		// Unlike the other selectors, weight is set up before it is added: it moves in 0.25 kg
		// steps between 5 and 300 and shows two decimals.
		weightButton = new UVHorizNumberSelect("",
				Trans.t(12), " kg", (float) userProfile.weight,
				5, 300);
		weightButton.SetStepWidth(0.25f);
		weightButton.SetFormatString("0.00");
		weightButton.SetValue((float) userProfile.weight);
		AddButton(weightButton);

		AddButton(sizeButton = new UVHorizNumberSelect("",
				Trans.t(13), " cm", userProfile.size, 25,
				250));

		// Must run after the gender, age, weight and size selectors exist, since it reads all
		// four; it fills both rulers before they are added.
		updateBMI();

		AddButton(bmiRuler);

		AddButton(baseConsumptionRuler);

		// step length

		Sports sports = RunGPSBase.getInstance().getSports();

		AddButton(new UVHorizRuler("", null, ""));

		AddButton(new UVHorizRuler("", null, Trans
				.t(924)
				+ ":"));

		stepLengthRunningButton.SetIndentPixels(UVGui.Scale(8));
		// Step lengths are held in meters in the configuration and converted here for display in
		// the current altitude unit.
		stepLengthRunningButton.SetText(Trans.t(922) + " "
				+ sports.Translate("running") + ": "
				+ formatMeters(configuration.getStepLengthRunning(),
						FormatUtils.altitudeFormat) + " "
				+ FormatUtils.AltitudeUnit());
		AddButton(stepLengthRunningButton);

		stepLengthWalkingButton.SetIndentPixels(UVGui.Scale(8));
		stepLengthWalkingButton.SetText(Trans.t(922) + " "
				+ sports.Translate("walking") + ": "
				+ formatMeters(configuration.getStepLengthWalking(),
						FormatUtils.altitudeFormat) + " "
				+ FormatUtils.AltitudeUnit());
		AddButton(stepLengthWalkingButton);

		// GPSSport

		AddButton(new UVHorizRuler("", null, ""));

		AddButton(new UVHorizRuler("", null, Trans
				.t(789)
				+ ":"));
		// Name rows show the stored text, and password rows show one asterisk per character.
		AddButton(userNameButton = new UVHorizImageTextButton("userNameDialog",
				"usdl", Trans.t(149) + ": "
						+ userProfile.userName));
		AddButton(passwordButton = new UVHorizImageTextButton(
				"passwordDialog", null, Trans.t(10) + ": "
						+ asterisks(userProfile.password)));

		// Each checkbox starts from its stored parameter and is unchecked when none is stored.
		gpsSportAutoUploadCheckbox.SetChecked(userProfile.GetExtendedParameterAsBool(gpsSportAutoUploadKey, false));
		AddButton(gpsSportAutoUploadCheckbox);

		AddButton(pwdInfoRuler);

		// gpsies

		AddButton(new UVHorizRuler("", null, Trans
				.t(538)
				+ ":"));

		AddButton(gpsiesUserNameButton = new UVHorizImageTextButton(
				"gpsiesUserNameDialog", "usdl", Trans
						.t(149)
						+ ": " + userProfile.gpsiesUserName));
		AddButton(gpsiesPasswordButton = new UVHorizImageTextButton(
				"gpsiesPasswordDialog", null, Trans
						.t(10)
						+ ": "
						+ asterisks(userProfile.gpsiesPassword)));

		// OSM

		AddButton(new UVHorizRuler("", null, ""));

		AddButton(new UVHorizRuler("", null, Trans.t(537) + ":"));

		AddButton(osmUserNameButton = new UVHorizImageTextButton(
				"osmUserNameDialog", "usdl", Trans
						.t(149)
						+ ": " + userProfile.osmUserName));
		AddButton(osmPasswordButton = new UVHorizImageTextButton(
				"osmPasswordDialog", null, Trans
						.t(10)
						+ ": "
						+ asterisks(userProfile.osmPassword)));

		// Smash Run
		
		AddButton(new UVHorizRuler("", null, ""));

		AddButton(new UVHorizRuler("", null, Trans.t(890) + ":"));

		smashRunAutoUploadCheckbox.SetChecked(userProfile.GetExtendedParameterAsBool(smashRunAutoUploadKey, false));
		AddButton(smashRunAutoUploadCheckbox);

		// Google Fit
		
		AddButton(new UVHorizRuler("", null, ""));

		AddButton(new UVHorizRuler("", null, Trans.t(893) + ":"));

		googleFitAutoUploadCheckbox.SetChecked(userProfile.GetExtendedParameterAsBool(googleFitAutoUploadKey, false));
		AddButton(googleFitAutoUploadCheckbox);
		
		// Dropbox
		
		AddButton(new UVHorizRuler("", null, ""));

		AddButton(new UVHorizRuler("", null, Trans.t(894) + ":"));

		dropboxAutoUploadCheckbox.SetChecked(userProfile.GetExtendedParameterAsBool(dropboxAutoUploadKey, false));
		AddButton(dropboxAutoUploadCheckbox);
		
		// Layout runs once, after every row has been added.
		LayoutButtons();
		invalidate();
	}

	/**
	 * Refreshes only the gpsies and osm name and password labels from the current profile; the
	 * first account's rows are not touched.
	 */
	public void updateUserNamesAndPasswords()
	{
		UserProfile userProfile = RunGPSBase.getInstance().getUserProfile();
		gpsiesUserNameButton.SetText(Trans.t(149) 
				+ ": " + userProfile.gpsiesUserName);
		gpsiesPasswordButton.SetText(Trans.t(10) 
				+ ": "
				+ asterisks(userProfile.gpsiesPassword));
		osmUserNameButton.SetText(Trans.t(149) + ": "
				+ userProfile.osmUserName);
		osmPasswordButton.SetText(Trans.t(10) + ": "
				+ asterisks(userProfile.osmPassword));
	}

	/**
	 * Returns one asterisk per character, so "abc" gives "***"; null gives an empty string.
	 */
	String asterisks(String s)
	{
		String r = "";
		if (s == null) return "";
		for (int i = 0; i < s.length(); i++)
			r += "*";
		return r;
	}

	void updateBMI()
	{
		// Size is in centimeters, so dividing by 100 gives meters. With 70 kg and 175 cm the index
		// is 70 / 1.75 / 1.75 ≈ 22.86, which shows as 22 because the cast truncates.
		double sq = sizeButton.GetValue() / 100.0;
		double bmi = (weightButton.GetValue()) / sq / sq;
		bmiRuler.SetText(Trans.t(52) + ": " + (int) bmi);

		// 66+(13.7×weight )+(5×height )-(6.8×age) (male)
		// 655+(9.6×weight)+(1.8×height)-(4.7×age) (female)

		double baseConsumption;
		// Index 1 takes the female branch. For 70 kg, 175 cm and age 30, the male branch gives 66
		// + 959 + 875 - 204 = 1696 and the female branch gives 655 + 672 + 315 - 141 = 1501,
		// truncated to an int for display.
		if (genderButton.GetSelectedIndex() == 1)
			baseConsumption = 655 + weightButton.GetValue() * 9.6
					+ sizeButton.GetValue() * 1.8 - ageButton.GetValue() * 4.7;
		else
			baseConsumption = 66 + weightButton.GetValue() * 13.7
					+ sizeButton.GetValue() * 5 - ageButton.GetValue() * 6.8;
		baseConsumptionRuler.SetText(Trans.t(304)
				+ ": " + (int) baseConsumption + " " + Trans.t(305));
	}
	
	/**
	 * Stores each checkbox as a "true" or "false" string, calls save on the profile, and flags a
	 * configuration change through WearAppConnector. Body values reach the profile earlier, in
	 * UVAction.
	 */
	void SaveData()
	{
		UserProfile userProfile = RunGPSBase.getInstance().getUserProfile();
		userProfile.SetExtendedParameter(gpsSportAutoUploadKey, 
				String.valueOf(gpsSportAutoUploadCheckbox.IsChecked()));
		userProfile.SetExtendedParameter(smashRunAutoUploadKey, 
				String.valueOf(smashRunAutoUploadCheckbox.IsChecked()));
		userProfile.SetExtendedParameter(googleFitAutoUploadKey, 
				String.valueOf(googleFitAutoUploadCheckbox.IsChecked()));
		userProfile.SetExtendedParameter(dropboxAutoUploadKey, 
				String.valueOf(dropboxAutoUploadCheckbox.IsChecked()));
		userProfile.save();
		WearAppConnector.setConfigurationChanged();
	}

	@Override
	public void UVAction(UVGuiObject button)
	{
		// Recomputing first keeps the BMI and base consumption rows current whichever row was
		// tapped, including selector changes that return early below.
		updateBMI();
		invalidate();

		UserProfile userProfile = RunGPSBase.getInstance().getUserProfile();

		// Body selectors write only into the in-memory profile; they are persisted when SaveData
		// runs later.
		if (button == genderButton)
		{
			userProfile.isFemale = genderButton.GetSelectedIndex() == 1;
			return;
		}
		if (button == ageButton)
		{
			userProfile.age = (int) ageButton.GetValue();
			return;
		}
		if (button == weightButton)
		{
			userProfile.weight = weightButton.GetValue();
			// Weight is also copied into the training profile, so both hold the same value.
			RunGPSBase.getInstance().getTrainingProfile().userWeight = userProfile.weight;
			return;
		}
		if (button == sizeButton)
		{
			userProfile.size = (int) sizeButton.GetValue();
			return;
		}
		if (button == stepLengthRunningButton)
		{
			// Saving first keeps pending changes. This dialog becomes the listener so DialogExited
			// receives the result, and the id setStepLengthRunning is what DialogExited matches.
			SaveData();
			AndroidInputDialog id = new AndroidInputDialog(
					"setStepLengthRunning", Trans
							.t(922)
							+ " (" + FormatUtils.AltitudeUnit() + ")", formatMeters(
									RunGPSBase.getInstance().getConfiguration()
											.getStepLengthRunning(), 
											FormatUtils.altitudeFormat), Trans
							.t(148));
			UVGui.GetInstance().DisplayDialog(id);
			id.SetListener(this);
			return;
		}
		if (button == stepLengthWalkingButton)
		{
			// Same flow as running, with the id setStepLengthWalking.
			SaveData();
			AndroidInputDialog id = new AndroidInputDialog(
					"setStepLengthWalking", Trans
							.t(922)
							+ " (" + FormatUtils.AltitudeUnit() + ")", formatMeters(
									RunGPSBase.getInstance().getConfiguration()
											.getStepLengthWalking(), 
											FormatUtils.altitudeFormat), Trans
							.t(148));
			UVGui.GetInstance().DisplayDialog(id);
			id.SetListener(this);
			return;
		}
		// Checkbox taps fall through here so they don't reach the base class; their state is read
		// only in SaveData.
		if (button == gpsSportAutoUploadCheckbox || 
			button == smashRunAutoUploadCheckbox ||
			button == googleFitAutoUploadCheckbox ||
			button == dropboxAutoUploadCheckbox)
		{
			// nothing
		}
		else if (button == button1)
		{
			// button1 leaves the dialog: after saving, it shows the parent dialog if one is set,
			// otherwise it tells the listener it exited with OK.
			SaveData();
			if (parent != null)
				UVGui.GetInstance().DisplayDialog(parent);
			else if (listener != null)
				listener.DialogExited("", true);
		}
		else if (button == userNameButton)
		{
			// No listener or parent is set on this input dialog or the password one, unlike the
			// step-length, gpsies and osm dialogs.
			SaveData();
			UVGui.GetInstance().DisplayDialog(
					new AndroidInputDialog("setUserName", Trans
									.t(149),
							(userProfile.userName != null ? userProfile.userName
									: ""), Trans.t(148)));
		}
		else if (button == passwordButton)
		{
			SaveData();
			UVGui.GetInstance().DisplayDialog(
					new AndroidInputDialog("setPassword", Trans
									.t(10),
							userProfile.password, Trans.t(148),
							true));
		}
		else if (button == gpsiesUserNameButton)
		{
			SaveData();

			UVDialog id = new AndroidInputDialog("setGpsiesUserName", Trans
					.t(149), (userProfile.gpsiesUserName != null ? userProfile.gpsiesUserName : ""), Trans
					.t(148));
			// The gpsies and osm input dialogs get this dialog as parent instead of a listener.
			id.SetParent(this);
			UVGui.GetInstance().DisplayDialog(id);
		}
		else if (button == gpsiesPasswordButton)
		{
			SaveData();

			UVDialog id = new AndroidInputDialog("setGpsiesPassword", Trans
					.t(10), userProfile.gpsiesPassword, Trans
					.t(148), true);
			id.SetParent(this);
			UVGui.GetInstance().DisplayDialog(id);
		}
		else if (button == osmUserNameButton)
		{
			SaveData();

			UVDialog id = new AndroidInputDialog("setOsmUserName", Trans
					.t(149),
					(userProfile.osmUserName != null ? userProfile.osmUserName
							: ""), Trans.t(148));
			id.SetParent(this);
			UVGui.GetInstance().DisplayDialog(id);
		}
		else if (button == osmPasswordButton)
		{
			SaveData();

			UVDialog id = new AndroidInputDialog("setOsmPassword", Trans
					.t(10), userProfile.osmPassword, Trans
					.t(148), true);
			id.SetParent(this);
			UVGui.GetInstance().DisplayDialog(id);
		}
		else
			super.UVAction(button);
	}

	@Override
	public void DialogExited(String returnValue, boolean exitedWithOK)
	{
		if (exitedWithOK)
		{
			// Input dialogs return their id and the entered text joined by a colon, and anything
			// that doesn't split into exactly two parts is ignored. For "setStepLengthRunning:2,5"
			// the comma becomes a dot and 2.5 is parsed.
			String[] args = FormatUtils.split(returnValue, ':');
			if (args.length == 2 && "setStepLengthRunning".equals(args[0]))
			{
				Sports sports = RunGPSBase.getInstance().getSports();
				double stepLength = FormatUtils.String2DoubleEN(
						args[1].replace(',', '.'));
				// Only positive values are stored. In FEET mode 2.5 is divided by 3.280948 to
				// about 0.762, so the configuration receives meters.
				if (stepLength > 0)
				{
					RunGPSBase.getInstance().getConfiguration()
							.setStepLengthRunning ((FormatUtils.altitudeFormat 
									== AltitudeFormat.FEET)
									?stepLength / 3.280948:stepLength);
					// The label is rebuilt from the stored meters, so it shows the value after the
					// round trip through conversion.
					stepLengthRunningButton.SetText(Trans
							.t(922)
							+ " "
							+ sports.Translate("running")
							+ ": "
							+ formatMeters(RunGPSBase.getInstance().getConfiguration()
									.getStepLengthRunning(), 
									FormatUtils.altitudeFormat)
							+ " " + FormatUtils.AltitudeUnit());
					WearAppConnector.setConfigurationChanged();
				}
			}

			if (args.length == 2 && "setStepLengthWalking".equals(args[0]))
			{
				Sports sports = RunGPSBase.getInstance().getSports();
				double stepLength = FormatUtils.String2DoubleEN(
						args[1].replace(',', '.'));
				// Same rule as running: values of zero or below leave the walking step length
				// unchanged.
				if (stepLength > 0)
				{
					RunGPSBase.getInstance().getConfiguration()
							.setStepLengthWalking((FormatUtils.altitudeFormat 
									== AltitudeFormat.FEET)
									?stepLength / 3.280948:stepLength);
					stepLengthWalkingButton.SetText(Trans
							.t(922)
							+ " "
							+ sports.Translate("walking")
							+ ": "
							+ formatMeters(RunGPSBase.getInstance().getConfiguration()
									.getStepLengthWalking(), 
									FormatUtils.altitudeFormat) 
							+ " " + FormatUtils.AltitudeUnit());
					WearAppConnector.setConfigurationChanged();
				}
			}
		}
		// Runs for OK and cancel alike, showing this dialog again after the input dialog closes.
		UVGui.GetInstance().DisplayDialog(this);
	}

	@Override
	public boolean OnKeyUp(char keyChar, int keyCode, boolean isShiftDown)
	{
		// key code 4 is the back key
		if ((keyCode == 4) && (button1 != null))
		{
			// The back key acts like a tap on button1, so it saves and leaves the dialog the same
			// way; other keys go to the base class.
			button1.Click();
			return true;
		}
		return super.OnKeyUp(keyChar, keyCode, isShiftDown);
	}
}

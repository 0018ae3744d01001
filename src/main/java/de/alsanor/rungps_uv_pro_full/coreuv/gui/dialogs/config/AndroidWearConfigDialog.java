/*
 * Builds the Android Wear settings screen from the stored Configuration and writes the user's
 * choices back to it. The constructor loads each setting into a checkbox or select. It also lays
 * out 21 info-display buttons in pages of three, and each button's ID is ID_PREFIX followed by its
 * index. SaveData copies every control into Configuration, saves it and marks the wear
 * configuration as changed. UVAction calls SaveData before it opens any sub-dialog (swim lane
 * input, screen preview, reset message, category select), because those dialogs replace this one
 * on screen. The swim lane input comes back through DialogExited, which stores the value in
 * meters, and the static setDisplay turns a prefixed button ID back into a display index.
 */
package de.alsanor.rungps_uv_pro_full.coreuv.gui.dialogs.config;

import android.graphics.Typeface;
import android.view.KeyEvent;

import de.alsanor.framework.rungps.coreuv.components.translation.Trans;
import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;
import de.alsanor.framework.rungps.coreuv.data.configuration.Configuration;
import de.alsanor.framework.rungps.coreuv.gui.android.AndroidInputDialog;
import de.alsanor.framework.rungps.coreuv.utils.AltitudeFormat;
import de.alsanor.framework.rungps.coreuv.utils.FormatUtils;
import de.alsanor.framework.rungps.frameworks.heart_rate.HeartRateProvider;
import de.alsanor.framework.rungps.guiuv.UVGui;
import de.alsanor.framework.rungps.guiuv.UVGuiObject;
import de.alsanor.framework.rungps.guiuv.dialogs.UVMessageBox;
import de.alsanor.framework.rungps.guiuv.dialogs.UVScrollablePaneDialog;
import de.alsanor.framework.rungps.guiuv.horiz_buttons.UVHorizCheckbox;
import de.alsanor.framework.rungps.guiuv.horiz_buttons.UVHorizImageTextButton;
import de.alsanor.framework.rungps.guiuv.horiz_buttons.UVHorizRuler;
import de.alsanor.framework.rungps.guiuv.horiz_buttons.UVHorizSelect2;
import de.alsanor.framework.rungps.guiuv.listeners.UVDialogListener;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.InfoButtonData;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.InfoButtonRegistry;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.dialogs.InfoButtonCategorySelectDialog;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.wearable.WearableNotification;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.wearable2.app_connector.WearAppConnector;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.wearable2.app_connector.WearInfoPages;

public class AndroidWearConfigDialog extends UVScrollablePaneDialog
        implements UVDialogListener {

    /**
     * setDisplay removes exactly this many characters from the front of an ID, so
     * "androidWearDisplay7" becomes index 7. displaySelect uses the same text as its ID, but it is
     * a UVHorizSelect2, so the prefix branch in UVAction, which needs a UVHorizImageTextButton,
     * does not catch it.
     */
    public static final String ID_PREFIX = "androidWearDisplay";

    HeartRateProvider hrp = RunGPSBase.getInstance().GetHeartRateProvider();

    UVHorizCheckbox useNotificationsCheckbox =
            new UVHorizCheckbox("useNotifications",
                    Trans.t(713));

    UVHorizCheckbox useAppCheckbox =
            new UVHorizCheckbox("useApp",
                    Trans.t(713));

    UVHorizSelect2 displaySelect, frequencySelect;

    UVHorizImageTextButton swimLaneLengthButton = new UVHorizImageTextButton("swimLaneLength",
            null, "< >");
    UVHorizImageTextButton showScreensButton = new UVHorizImageTextButton("showScreens",
            null, "<" + Trans.t(690) + ">");

    /**
     * 21 slots, which the constructor shows as seven pages of three entries.
     */
    UVHorizImageTextButton[] infoDisplaySelects = new UVHorizImageTextButton[21];
    UVHorizCheckbox useAndroidWearHeartRateMonitor = new UVHorizCheckbox("",
            Trans.t(883));

    UVHorizCheckbox useAndroidWearHeartRateMonitorInBackground = new UVHorizCheckbox("",
            Trans.t(918));

    UVHorizCheckbox doAndroidWearNotificationUpdatesCheckbox = new UVHorizCheckbox("",
            Trans.t(913));

    UVHorizCheckbox keepScreenOnCheckbox = new UVHorizCheckbox("",
            Trans.t(700));

    UVHorizImageTextButton resetAllButton = new UVHorizImageTextButton("",
            null, "<" + Trans.t(570) + ">");

    WearInfoPages wearInfoPages = WearInfoPages.getInstance();

    InfoButtonRegistry ibr = InfoButtonRegistry.GetInstance();

    public AndroidWearConfigDialog() {
        super("androidWearConfig", "Android Wear", "-",
                Trans.t(148), null);

        // The configuration is read once here. After that the controls hold the values until
        // SaveData writes them back.
        Configuration configuration = RunGPSBase.getInstance().getConfiguration();

        UVHorizRuler horizRulerWear = new UVHorizRuler("", null, "Run.GPS for Wear App:");
        horizRulerWear.SetFontStyle(Typeface.BOLD);
        AddButton(horizRulerWear);
        useAppCheckbox.SetChecked(configuration.getUseAndroidWearApp());
        AddButton(useAppCheckbox);

        AddButton(new UVHorizRuler("", null, ""));
        AddButton(new UVHorizRuler("", null, Trans.t(641) + ":"));

        useAndroidWearHeartRateMonitor.SetChecked(configuration.getUseHeartRateFromAndroidWear());
        AddButton(useAndroidWearHeartRateMonitor);

        UVHorizRuler hrRulerInfo = new UVHorizRuler("", null,
                Trans.t(884));
        // Indented so the note reads as belonging to the checkbox above it.
        hrRulerInfo.SetIndentPixels(UVGui.Scale(10));
        AddButton(hrRulerInfo);

        useAndroidWearHeartRateMonitorInBackground.SetChecked(configuration.getUseHeartRateFromAndroidWearInBackground());
        useAndroidWearHeartRateMonitorInBackground.
                SetIndentPixels(UVGui.Scale(10));
        AddButton(useAndroidWearHeartRateMonitorInBackground);

        AddButton(new UVHorizRuler("", null, ""));
        AddButton(new UVHorizRuler("", null, Trans.t(699) + ":"));

        keepScreenOnCheckbox.SetChecked(configuration.getKeepScreenOnAndroidWear());
        AddButton(keepScreenOnCheckbox);

        UVHorizRuler rulerInfo = new UVHorizRuler("", null,
                Trans.t(917));
        rulerInfo.SetIndentPixels(UVGui.Scale(10));
        AddButton(rulerInfo);

        AddButton(new UVHorizRuler("", null, ""));
        AddButton(new UVHorizRuler("", null, Trans.t(919) + ":"));

        doAndroidWearNotificationUpdatesCheckbox.
                SetChecked(configuration.getDoAndroidWearNotificationUpdates());
        AddButton(doAndroidWearNotificationUpdatesCheckbox);

        UVHorizRuler rulerInfo2 = new UVHorizRuler("", null,
                Trans.t(914));
        rulerInfo2.SetIndentPixels(UVGui.Scale(10));
        AddButton(rulerInfo2);

        AddButton(new UVHorizRuler("", null, ""));
        AddButton(new UVHorizRuler("", null, Trans.t(923) + ":"));
        // The stored length is in meters, and FormatAltitude shows it in the unit the user
        // selected.
        swimLaneLengthButton.SetText(Trans.t(921) + ": " +
                FormatUtils.FormatAltitude(configuration.getSwimLaneLength())
                + " " + FormatUtils.AltitudeUnit());
        AddButton(swimLaneLengthButton);

        // three display entries per page; a header is added before each page
        int j = 3;
        // j starts at 3, so a header is written before index 0 as well. The page number is i / 3 +
        // 1, so indexes 0 to 2 are page 1, 3 to 5 are page 2 and 20 is page 7. j gives the
        // position on the page, from 1 to 3.
        for (int i = 0; i < infoDisplaySelects.length; i++) {
            if (j == 3) {
                AddButton(new UVHorizRuler("", null, ""));
                AddButton(new UVHorizRuler("", null,
                        Trans.t(576) + " " + (i / 3 + 1) + ":"));
                j = 0;
            }
            j++;
            // The button's label comes from the info type stored for this display index, looked up
            // in the registry.
            String id = wearInfoPages.getInfoButtonTypeForDisplay(i);
            InfoButtonData ibd = ibr.GetButtonInfoDataByType(id);
            // For example, i = 4 gives the ID "androidWearDisplay4" and the label "<2: title>",
            // because index 4 is the second entry on page 2.
            UVHorizImageTextButton b = new UVHorizImageTextButton(ID_PREFIX + String.valueOf(i),
                    null, "<" + j + ": " + ibd.GetOrigTitle() + ">");
            AddButton(b);
        }

        AddButton(new UVHorizRuler("", null, ""));
        AddButton(resetAllButton);

        AddButton(new UVHorizRuler("", null, ""));

        AddButton(new UVHorizRuler("", null, ""));
        UVHorizRuler hor2 = new UVHorizRuler("", null,
                Trans.t(885));
        hor2.SetFontStyle(Typeface.BOLD);
        AddButton(hor2);
        AddButton(new UVHorizRuler("", null, Trans.t(886)));

        useNotificationsCheckbox.SetChecked(configuration.getUseAndroidWearNotifications());
        AddButton(useNotificationsCheckbox);

        {
            // Values are in seconds. SaveData reads the selected entry back with Integer.parseInt,
            // so every entry must be an integer string.
            String[] frequencyValues = new String[] { "1", "2", "5", "10", "20", "30",
                    "60",  "120"};
            frequencySelect = new UVHorizSelect2("androidWearUpdateFrequ",
                    Trans.t(122) + " (sec)",
                    frequencyValues, 0);
            // The stored integer is turned into text with "" +, so a stored 5 selects the entry
            // "5".
            frequencySelect.Select("" + configuration.getAndroidWearUpdateFrequency());
            AddButton(frequencySelect);
        }

        AddButton(new UVHorizRuler("", null, ""));

        AddButton(new UVHorizRuler("", null, Trans.t(535) + ":"));

        WearableNotification notification = WearableNotification.getInstance();

        // The initial index comes from the notification, and SaveData passes the selected name
        // back to selectDisplay.
        AddButton(displaySelect = new UVHorizSelect2("androidWearDisplay",
                Trans.t(397), notification.getDisplayNames(),
                notification.getCurrentDisplayIndex()));
        AddButton(showScreensButton);
    }

    /**
     * Converts meters to text in the given unit. For example, 25 m is about 82.021 ft before
     * formatting, and any other unit gives an empty string.
     */
    public static String formatMeters(double meters, AltitudeFormat f) {
        // A null format throws NullPointerException at the switch.
        switch (f) {
            case METERS:
                return FormatUtils.format0_00(meters);
            case FEET:
                return FormatUtils.format0_00(meters / 0.3048);
            default:
                return "";
        }
    }

    /**
     * Writes every control's current state, overwriting all of these settings. The frequency is
     * parsed first, so a parse failure throws before anything is set or saved.
     */
    void SaveData() {
        Configuration configuration = RunGPSBase.getInstance().getConfiguration();
        configuration.setAndroidWearUpdateFrequency(Integer.parseInt(frequencySelect.GetSelectedItem()));

        WearableNotification wearableNotification = WearableNotification.getInstance();
        wearableNotification.selectDisplay(displaySelect.GetSelectedItem());
        configuration.setUseAndroidWearNotifications(useNotificationsCheckbox.IsChecked());

        configuration.setUseAndroidWearApp(useAppCheckbox.IsChecked());

        configuration.setUseHeartRateFromAndroidWear(useAndroidWearHeartRateMonitor.IsChecked());

        configuration.setDoAndroidWearNotificationUpdates(
                doAndroidWearNotificationUpdatesCheckbox.IsChecked());

        configuration.setUseHeartRateFromAndroidWearInBackground(
                useAndroidWearHeartRateMonitorInBackground.IsChecked());

        configuration.setKeepScreenOnAndroidWear(keepScreenOnCheckbox.IsChecked());

        configuration.Save();
        // Runs after Save, so the change notice follows the settings being persisted.
        WearAppConnector.setConfigurationChanged();
    }

    @Override
    public void UVAction(UVGuiObject source) {
        // Checkbox clicks save nothing at the moment they happen. Their state is persisted only
        // later, when button1, displaySelect or one of the sub-dialog buttons calls SaveData.
        if(source instanceof UVHorizCheckbox)
            return;
        if (source == swimLaneLengthButton) {
            SaveData();
            // The field is pre-filled with the stored length in the current unit. The listener is
            // set so that DialogExited on this instance gets the result.
            AndroidInputDialog in = new AndroidInputDialog("setSwimLaneLength",
                    Trans.t(921) + " (" + FormatUtils.AltitudeUnit() + ")",
                    FormatUtils.FormatAltitude(RunGPSBase.getInstance().getConfiguration().getSwimLaneLength()),
                    Trans.t(148));
            UVGui.GetInstance().DisplayDialog(in);
            in.SetListener(this);
            return;
        }

        if (source == showScreensButton) {
            SaveData();
            WearableNotification wearableNotification = WearableNotification.getInstance();
            // A one-button box with this dialog as parent, which shows the current display
            // content.
            UVMessageBox msgBox = new UVMessageBox(1, "returnToParent",
                    Trans.t(690),
                    wearableNotification.getDisplayContent());
            msgBox.SetParent(this);
            UVGui.GetInstance().DisplayDialog(msgBox);
            return;
        }
        if (source == resetAllButton) {
            SaveData();
            // Runs after SaveData, and SaveData does not touch wearInfoPages, so the reset is not
            // overwritten afterwards.
            wearInfoPages.reset();
            UVMessageBox msgBox = new UVMessageBox(1, "showAndroidWearConfigurationDialog",
                    Trans.t(570),
                    Trans.t(570) + ": " + Trans.t(148));
            msgBox.SetParent(this);
            UVGui.GetInstance().DisplayDialog(msgBox);
            return;
        }
        // The full ID, for example "androidWearDisplay4", is passed to the category dialog, which
        // carries the chosen display index.
        if (source instanceof UVHorizImageTextButton && source.getID().startsWith(ID_PREFIX)) {
            SaveData();
            InfoButtonCategorySelectDialog dlg =
                    new InfoButtonCategorySelectDialog(source.getID(), true);
            dlg.SetParent(this);
            UVGui.GetInstance().DisplayDialog(dlg);
            return;
        }

        // The confirm button and a change of the display select both persist the settings before
        // the base class handles the action.
        if (source == button1 || source == displaySelect) {
            SaveData();
        }
        super.UVAction(source);
    }

    public static void setDisplay(String ID, String value) {
        // The ID must be ID_PREFIX followed by digits. "androidWearDisplay12" gives 12, and an ID
        // with no numeric suffix throws NumberFormatException.
        int nr = Integer.parseInt(ID.substring(ID_PREFIX.length()));
        WearInfoPages.getInstance().setInfoButtonTypeForDisplay(nr, value);
    }

    @Override
    public void DialogExited(String dataID, boolean okFlag) {
        if (okFlag) {
            // dataID has the form "setSwimLaneLength:<value>". Any other form, or a value with
            // another ':', gives a part count other than 2 and is ignored.
            String[] parts = FormatUtils.split(dataID, ':');
            if (parts.length == 2) {
                if ("setSwimLaneLength".equals(parts[0])) {
                    // A comma is accepted as the decimal separator, so "25,5" becomes 25.5. Zero
                    // or negative results are not stored.
                    String value = parts[1].replace(',', '.');
                    double newLaneLength = FormatUtils.String2DoubleEN(value);
                    if (newLaneLength > 0) {
                        // The length is always stored in meters. With feet selected, 82.021 ft is
                        // stored as about 25 m, and the button shows the stored length in the chosen unit.
                        RunGPSBase.getInstance().getConfiguration().setSwimLaneLength(
                                FormatUtils.altitudeFormat == AltitudeFormat.FEET ?
                                        newLaneLength * 0.3048 : newLaneLength);
                        swimLaneLengthButton.SetText(Trans.t(921) + ": " +
                                FormatUtils.FormatAltitude(RunGPSBase.getInstance().getConfiguration().getSwimLaneLength()) + " " + FormatUtils.AltitudeUnit());
                        WearAppConnector.setConfigurationChanged();
                    }
                }
            }
        }
        // Runs for both OK and cancel, so the user always comes back to this dialog.
        UVGui.GetInstance().DisplayDialog(this);
    }

    @Override
    public boolean OnKeyUp(char keyCode, int keyCode2, boolean isBackKey) {
        // Back acts like the confirm button, so leaving with the back key saves the same way
        // confirming does.
        if (keyCode2 == KeyEvent.KEYCODE_BACK && button1 != null) {
            button1.Click();
            return true;
        }
        return super.OnKeyUp(keyCode, keyCode2, isBackKey);
    }
}

/*
 * Shows the map settings page and writes the choices back when it is confirmed. The constructor
 * loads each widget from the user profile's extended parameters or from the Configuration and adds
 * it under section rulers, in display order. UVAction keeps the dialog open when a value widget or
 * a scroll button is used. The two map-list buttons open MapsListDialog on a background thread. On
 * button1 it stores every value, then returns to the parent dialog or notifies the listener.
 * Pressing back goes through the same button1 save.
 */
package de.alsanor.rungps_uv_pro_full.coreuv.gui.dialogs.config;

import android.graphics.Typeface;

import de.alsanor.framework.rungps.coreuv.components.map.TrackColors;
import de.alsanor.framework.rungps.coreuv.components.translation.Trans;
import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;
import de.alsanor.framework.rungps.coreuv.data.configuration.Configuration;
import de.alsanor.framework.rungps.coreuv.data.user.UserProfile;
import de.alsanor.framework.rungps.coreuv.gui.android.HourGlass;
import de.alsanor.framework.rungps.coreuv.utils.FormatUtils;
import de.alsanor.framework.rungps.guiuv.UVGui;
import de.alsanor.framework.rungps.guiuv.UVGuiObject;
import de.alsanor.framework.rungps.guiuv.dialogs.UVScrollablePaneDialog;
import de.alsanor.framework.rungps.guiuv.horiz_buttons.UVHorizCheckbox;
import de.alsanor.framework.rungps.guiuv.horiz_buttons.UVHorizImageTextButton;
import de.alsanor.framework.rungps.guiuv.horiz_buttons.UVHorizNumberSelect;
import de.alsanor.framework.rungps.guiuv.horiz_buttons.UVHorizRuler;
import de.alsanor.framework.rungps.guiuv.horiz_buttons.UVHorizSelect2;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.controller.RunGPSController;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.dialogs.MapsListDialog;

public class MapItemsDialog extends UVScrollablePaneDialog {

    /**
     * Java runs the field initializers below after super returns and before this body, so every
     * widget used here already exists. The order of the AddButton calls is the order shown on
     * screen.
     */
    public MapItemsDialog() {
        super("updateMapItems", Trans.t(53), "-", Trans.t(148), null);

        UserProfile profile = RunGPSBase.getInstance().getUserProfile();

        onlineLayersRuler.SetFontStyle(Typeface.BOLD);
        AddButton(onlineLayersRuler);

        // A profile without this key shows the box unchecked.
        osmAutomaticDownloadCheckbox.SetChecked(profile.GetExtendedParameterAsBool("osmAutomaticDownload", false));
        osmAutomaticDownloadCheckbox.SetIndentPixels(UVGui.Scale(10));
        AddButton(osmAutomaticDownloadCheckbox);

        Configuration config = RunGPSBase.getInstance().getConfiguration();

        // color map item settings

        AddButton(new UVHorizRuler("", null, ""));
        AddButton(colorsRuler);

        // Colors are stored by name. GetTrackColorIndex turns the stored name, or the default
        // "blue", into the position to select in the shared color list.
        String idx = profile.GetExtendedParameter("trackColor", "blue");
        trackColorSelect.Select(TrackColors.GetTrackColorIndex(idx));
        AddButton(trackColorSelect);

        idx = profile.GetExtendedParameter("routeColor", "green");
        routeColorSelect.Select(TrackColors.GetTrackColorIndex(idx));
        AddButton(routeColorSelect);

        idx = profile.GetExtendedParameter("itmColor", "gray");
        itmColorSelect.Select(TrackColors.GetTrackColorIndex(idx));
        AddButton(itmColorSelect);

        AddButton(new UVHorizRuler("", null, ""));
        AddButton(mapsRuler);

        AddButton(maxNumberOfConcurrentMapsSelect);

        AddButton(listMapsButton);
        AddButton(scanForMapsButton);

        // ITM

        AddButton(new UVHorizRuler("", null, ""));
        AddButton(itmRuler);

        // This flag lives in the Configuration, not in the user profile like the settings around
        // it.
        instantTrailMappingCheckbox.SetChecked(config.getInstantTrailMapping());
        AddButton(instantTrailMappingCheckbox);

        // Info popup Settings

        AddButton(new UVHorizRuler("", null, ""));
        AddButton(infoPopupRuler);

        openInfoPopupWhenCloseToPlacemarks.SetChecked(
                profile.GetExtendedParameterAsBool("openInfoPopupWhenCloseToPlacemarks", true));
        AddButton(openInfoPopupWhenCloseToPlacemarks);

        // The value moves in steps of 10. A profile without the key starts at 100, so the popup
        // distance reads 100 m.
        openInfoPopupMaxMAhead.SetStepWidth(10f);
        int value = profile.GetExtendedParameterAsInt("openInfoPopupMaxMAhead", 100);
        openInfoPopupMaxMAhead.SetValue((float) value);
        AddButton(openInfoPopupMaxMAhead);
    }

    UVHorizRuler onlineLayersRuler = new UVHorizRuler("", null, Trans.t(640) + ":");

    UVHorizCheckbox osmAutomaticDownloadCheckbox = new UVHorizCheckbox("", Trans.t(485));

    UVHorizRuler colorsRuler = new UVHorizRuler("", null, Trans.t(593) + ":");
    /**
     * All three color selects split the same translated list at '|', so one index means the same
     * color for track, route and ITM.
     */
    UVHorizSelect2 trackColorSelect = new UVHorizSelect2("", Trans.t(594),
            FormatUtils.split(Trans.t(596), '|'), 0);
    UVHorizSelect2 routeColorSelect = new UVHorizSelect2("", Trans.t(595),
            FormatUtils.split(Trans.t(596), '|'), 0);
    UVHorizSelect2 itmColorSelect = new UVHorizSelect2("", Trans.t(55),
            FormatUtils.split(Trans.t(596), '|'), 0);

    UVHorizRuler mapsRuler = new UVHorizRuler("", null, Trans.t(33) + ":");

    /**
     * The starting value is read from the Configuration when the field is created, so it needs no
     * extra step in the constructor.
     */
    UVHorizNumberSelect maxNumberOfConcurrentMapsSelect = new UVHorizNumberSelect("", Trans.t(35), "",
            RunGPSBase.getInstance().getConfiguration().getMaxNumberOfMapImagesShown(), 1f, 12f);

    UVHorizImageTextButton listMapsButton = new UVHorizImageTextButton("", "list",
            "<"+ Trans.t(36)+">");

    UVHorizImageTextButton scanForMapsButton = new UVHorizImageTextButton("", "list",
            "<"+ Trans.t(37)+">");

    UVHorizRuler itmRuler = new UVHorizRuler("", null, Trans.t(451) + ":");

    UVHorizCheckbox instantTrailMappingCheckbox = new UVHorizCheckbox("", Trans.t(34));

    UVHorizRuler infoPopupRuler = new UVHorizRuler("", null, Trans.t(694) + ":");

    UVHorizCheckbox openInfoPopupWhenCloseToPlacemarks = new UVHorizCheckbox("", Trans.t(695));

    /**
     * Starts at 0f and is replaced in the constructor by the stored value.
     */
    UVHorizNumberSelect openInfoPopupMaxMAhead = new UVHorizNumberSelect("", Trans.t(130),
            " m " + Trans.t(696), 0f, 10f, 10000f);

    /**
     * Handles every widget and button event. Only button1 persists anything. Widgets that merely
     * change their own state return at once.
     */
    public void UVAction(UVGuiObject o) {
        // These selects keep their choice in the widget. It is read only when button1 saves.
        if ((o == trackColorSelect)
                || (o == routeColorSelect)
                || (o == itmColorSelect)
                || (o == openInfoPopupWhenCloseToPlacemarks)
                || (o == openInfoPopupMaxMAhead)) {
            // do nothing
            return;
        }

        // Scroll buttons are handed to the base class and must not reach the closing code below.
        if ((o == upButton) || (o == downButton)) {
            super.UVAction(o);
            return;
        }

        // The hourglass is shown on the calling thread. The list dialog is built and displayed on
        // a new thread, which hides the hourglass afterwards. Its parent is this dialog, so
        // leaving the list comes back here.
        if (o == listMapsButton) {
            HourGlass.show();
            new Thread() {
                public void run() {
                    MapsListDialog dialog = new MapsListDialog(false);
                    dialog.SetParent(MapItemsDialog.this);
                    UVGui.GetInstance().DisplayDialog(dialog);
                    HourGlass.hide();
                }
            }.start();
            return;
        }

        // Same as the list button, except that MapsListDialog receives true instead of false.
        if (o == scanForMapsButton) {
            HourGlass.show();
            new Thread() {
                public void run() {
                    MapsListDialog dialog = new MapsListDialog(true);
                    dialog.SetParent(MapItemsDialog.this);
                    UVGui.GetInstance().DisplayDialog(dialog);
                    HourGlass.hide();
                }
            }.start();
            return;
        }

        // Saves and then deliberately falls through to the closing code at the end.
        if (o == button1) {
            UserProfile profile = RunGPSBase.getInstance().getUserProfile();

            // String.valueOf on the enum gives the name that GetTrackColorIndex reads back in the
            // constructor.
            profile.SetExtendedParameter("trackColor", String.valueOf(TrackColors.GetTrackColorEnum(
                    trackColorSelect.GetSelectedIndex())));

            profile.SetExtendedParameter("routeColor", String.valueOf(TrackColors.GetTrackColorEnum(
                    routeColorSelect.GetSelectedIndex())));

            profile.SetExtendedParameter("itmColor", String.valueOf(TrackColors.GetTrackColorEnum(
                    itmColorSelect.GetSelectedIndex())));

            Configuration config = RunGPSBase.getInstance().getConfiguration();
            config.setInstantTrailMapping(instantTrailMappingCheckbox.IsChecked());

            // The float value is cast to int, which drops any fraction.
            config.setMaxNumberOfMapImagesShown((int) maxNumberOfConcurrentMapsSelect.GetValue());

            profile.SetExtendedParameter("osmAutomaticDownload", String.valueOf(
                    osmAutomaticDownloadCheckbox.IsChecked()));

            profile.SetExtendedParameter("openInfoPopupWhenCloseToPlacemarks",
                    String.valueOf(openInfoPopupWhenCloseToPlacemarks.IsChecked()));

            profile.SetExtendedParameter("openInfoPopupMaxMAhead",
                    "" + ((int) openInfoPopupMaxMAhead.GetValue()));

            // Runs after every value is written, so the update sees the new settings.
            RunGPSController.getInstance().UpdateMapItems();
        }

        // Any checkbox, and the map-count select, only changes state, so the dialog stays open.
        if (o == maxNumberOfConcurrentMapsSelect
                || o instanceof UVHorizCheckbox)
            return;

        // Any other object, including button1 after saving, leaves the dialog. It returns to the
        // parent if one is set, otherwise it reports to the listener.
        if (parent != null)
            UVGui.GetInstance().DisplayDialog(parent);
        else
        if (listener != null)
            listener.DialogExited(id, true);
    }

    // back key confirms the dialog
    public boolean OnKeyUp(char keyChar, int keyCode, boolean fromMainScreen) {
        // keyCode 4 is Android's back key. Returning true consumes it, so the base class never
        // handles it.
        if (keyCode == 4 && button1 != null) {
            button1.Click();
            return true;
        }

        return super.OnKeyUp(keyChar, keyCode, fromMainScreen);
    }
}

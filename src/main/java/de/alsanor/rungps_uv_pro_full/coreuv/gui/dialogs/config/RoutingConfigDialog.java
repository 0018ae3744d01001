/*
 * Builds a scrollable routing settings dialog with a crossroads-routing checkbox, a
 * bring-me-back-to-route distance, and three rerouting numbers for each of foot, bicycle and
 * motorcar. The constructor reads current values from the shared Configuration and from the
 * UserProfile extended parameters, then adds the rows in display order. UVAction writes every
 * value back when button1 fires and then asks the online router to reload its settings. Each
 * profile key string appears twice, once to read and once to write, and the two must stay
 * identical for a value to round-trip.
 */
package de.alsanor.rungps_uv_pro_full.coreuv.gui.dialogs.config;

import de.alsanor.framework.rungps.coreuv.components.translation.Trans;
import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;
import de.alsanor.framework.rungps.coreuv.data.configuration.Configuration;
import de.alsanor.framework.rungps.coreuv.data.user.UserProfile;
import de.alsanor.framework.rungps.guiuv.UVGui;
import de.alsanor.framework.rungps.guiuv.UVGuiObject;
import de.alsanor.framework.rungps.guiuv.dialogs.UVScrollablePaneDialog;
import de.alsanor.framework.rungps.guiuv.horiz_buttons.UVHorizCheckbox;
import de.alsanor.framework.rungps.guiuv.horiz_buttons.UVHorizImageTextButton;
import de.alsanor.framework.rungps.guiuv.horiz_buttons.UVHorizNumberSelect;
import de.alsanor.framework.rungps.guiuv.horiz_buttons.UVHorizRuler;

public class RoutingConfigDialog extends UVScrollablePaneDialog {
    /**
     * There are three selectors per travel mode, in the same order for each: a time in seconds,
     * then two distances in metres. The value each one shows is replaced in the constructor by the
     * stored profile value.
     */
    UVHorizNumberSelect
            footOffrouteTimeSelect = new UVHorizNumberSelect("",
            Trans.t(624),
            " s", 30, 10, 1000),
    footReroutingRequiredDistanceFromRouteMSelect
            = new UVHorizNumberSelect("",
            Trans.t(66),
            " m " + Trans.t(627), 80, 30, 1000),
    footReroutingRequiredDistanceFromLastReroutingMSelect
            = new UVHorizNumberSelect("",
            Trans.t(66),
            " m " + Trans.t(626), 100, 30, 1000),
    bicycleOffrouteTimeSelect = new UVHorizNumberSelect("",
            Trans.t(624),
            " s", 30, 10, 1000),
    bicycleReroutingRequiredDistanceFromRouteMSelect
            = new UVHorizNumberSelect("",
            Trans.t(66),
            " m " + Trans.t(627), 80, 30, 1000),
    bicycleReroutingRequiredDistanceFromLastReroutingMSelect
            = new UVHorizNumberSelect("",
            Trans.t(66),
            " m " + Trans.t(626), 100, 30, 1000),
    motorcarOffrouteTimeSelect = new UVHorizNumberSelect("",
            Trans.t(624),
            " s", 30, 10, 1000),
    motorcarReroutingRequiredDistanceFromRouteMSelect
            = new UVHorizNumberSelect("",
            Trans.t(66),
            " m " + Trans.t(627), 80, 30, 1000),
    motorcarReroutingRequiredDistanceFromLastReroutingMSelect
            = new UVHorizNumberSelect("",
            Trans.t(66),
            " m " + Trans.t(626), 100, 30, 1000);

    /**
     * Unlike the rerouting selectors, this value lives in Configuration, not in the user profile.
     */
    UVHorizNumberSelect bringMeBackToRouteDistanceFromRouteSelect
            = new UVHorizNumberSelect("",
            Trans.t(717) + " > ",
            " m", 30, 30, 2000);

    /**
     * Also backed by Configuration: it is read in the constructor and written in the button1
     * branch of UVAction.
     */
    UVHorizCheckbox useCrossroadsBasedRouting
            = new UVHorizCheckbox("", Trans.t(909));

    /**
     * Fetches the profile and configuration once, then adds rows from top to bottom, since
     * AddButton order is the on-screen order. Rulers with empty text serve only as blank spacer
     * rows.
     */
    public RoutingConfigDialog() {
        super("routingConfig", Trans.t(618), "-", Trans.t(148), null);
        UserProfile profile = RunGPSBase.getInstance().getUserProfile();
        Configuration config = RunGPSBase.getInstance().getConfiguration();

        AddButton(new UVHorizRuler("", null,
                Trans.t(908) + ":"));

        useCrossroadsBasedRouting.SetChecked(
                config.getDoCrossroadsBasedRouting());

        AddButton(useCrossroadsBasedRouting);

        AddButton(new UVHorizRuler("", null,
                Trans.t(884)));

        AddButton(new UVHorizRuler("", null, ""));

        AddButton(new UVHorizRuler("", null,
                Trans.t(716) + ":"));

        bringMeBackToRouteDistanceFromRouteSelect.SetValue(
                config.getBringMeBackToRouteDistanceFromRoute());
        // Step width 5 here, against 10 for every rerouting selector below.
        bringMeBackToRouteDistanceFromRouteSelect.SetStepWidth(5);
        AddButton(bringMeBackToRouteDistanceFromRouteSelect);

        AddButton(new UVHorizRuler("", null, ""));

        AddButton(new UVHorizRuler("", null,
                Trans.t(618) + " " + Trans.t(621)
                        + ":"));

        // 30 is passed as the fallback for a profile that lacks this key. UVAction writes the same
        // key back, so after the first save the stored number is what appears here.
        footOffrouteTimeSelect.SetValue(
                profile.GetExtendedParameterAsInt(
                        "footReroutingOffrouteTimeSec", 30));
        footOffrouteTimeSelect.SetStepWidth(10);
        AddButton(footOffrouteTimeSelect);
        footReroutingRequiredDistanceFromRouteMSelect.SetValue(
                profile.GetExtendedParameterAsInt(
                        "footReroutingRequiredDistanceFromRouteM", 80));
        footReroutingRequiredDistanceFromRouteMSelect.SetStepWidth(10);
        AddButton(footReroutingRequiredDistanceFromRouteMSelect);
        footReroutingRequiredDistanceFromLastReroutingMSelect.SetValue(
                profile.GetExtendedParameterAsInt(
                        "footReroutingRequiredDistanceFromLastReroutingM", 100));
        footReroutingRequiredDistanceFromLastReroutingMSelect.SetStepWidth(10);
        AddButton(footReroutingRequiredDistanceFromLastReroutingMSelect);

        AddButton(new UVHorizRuler("", null,
                Trans.t(618) + " " + Trans.t(622)
                        + ":"));

        bicycleOffrouteTimeSelect.SetValue(
                profile.GetExtendedParameterAsInt(
                        "bicycleReroutingOffrouteTimeSec", 30));
        bicycleOffrouteTimeSelect.SetStepWidth(10);
        AddButton(bicycleOffrouteTimeSelect);
        bicycleReroutingRequiredDistanceFromRouteMSelect.SetValue(
                profile.GetExtendedParameterAsInt(
                        "bicycleReroutingRequiredDistanceFromRouteM", 80));
        bicycleReroutingRequiredDistanceFromRouteMSelect.SetStepWidth(10);
        AddButton(bicycleReroutingRequiredDistanceFromRouteMSelect);
        bicycleReroutingRequiredDistanceFromLastReroutingMSelect.SetValue(
                profile.GetExtendedParameterAsInt(
                        "bicycleReroutingRequiredDistanceFromLastReroutingM", 100));
        bicycleReroutingRequiredDistanceFromLastReroutingMSelect.SetStepWidth(10);
        AddButton(bicycleReroutingRequiredDistanceFromLastReroutingMSelect);

        AddButton(new UVHorizRuler("", null,
                Trans.t(618) + " " + Trans.t(623)
                        + ":"));

        motorcarOffrouteTimeSelect.SetValue(
                profile.GetExtendedParameterAsInt(
                        "motorcarReroutingOffrouteTimeSec", 30));
        motorcarOffrouteTimeSelect.SetStepWidth(10);
        AddButton(motorcarOffrouteTimeSelect);
        motorcarReroutingRequiredDistanceFromRouteMSelect.SetValue(
                profile.GetExtendedParameterAsInt(
                        "motorcarReroutingRequiredDistanceFromRouteM", 80));
        motorcarReroutingRequiredDistanceFromRouteMSelect.SetStepWidth(10);
        AddButton(motorcarReroutingRequiredDistanceFromRouteMSelect);
        motorcarReroutingRequiredDistanceFromLastReroutingMSelect.SetValue(
                profile.GetExtendedParameterAsInt(
                        "motorcarReroutingRequiredDistanceFromLastReroutingM", 100));
        motorcarReroutingRequiredDistanceFromLastReroutingMSelect.SetStepWidth(10);
        AddButton(motorcarReroutingRequiredDistanceFromLastReroutingMSelect);
    }

    @Override
    public void UVAction(UVGuiObject sender) {
        // Image-text button clicks return before the base class sees them, so they trigger neither
        // saving nor the inherited handling.
        if (sender instanceof UVHorizImageTextButton) return;

        // button1, inherited from the base dialog, is the only sender that stores anything; every
        // other sender falls through to super.UVAction.
        if (sender == button1) {
            UserProfile profile = RunGPSBase.getInstance().getUserProfile();
            Configuration config = RunGPSBase.getInstance().getConfiguration();

            // GetValue is cast to int, so any fractional part is dropped before it is stored.
            config.setBringMeBackToRouteDistanceFromRoute(
                    (int) bringMeBackToRouteDistanceFromRouteSelect.GetValue());

            config.setDoCrossroadsBasedRouting(useCrossroadsBasedRouting.IsChecked());

            // Profile parameters are stored as strings by appending the int to an empty string.
            // For example, 40 becomes "40", which GetExtendedParameterAsInt parses back when the
            // dialog is next built.
            profile.SetExtendedParameter(
                    "footReroutingOffrouteTimeSec",
                    "" + (int) footOffrouteTimeSelect.GetValue());

            profile.SetExtendedParameter(
                    "footReroutingRequiredDistanceFromRouteM",
                    "" + (int) footReroutingRequiredDistanceFromRouteMSelect.GetValue());

            profile.SetExtendedParameter(
                    "footReroutingRequiredDistanceFromLastReroutingM",
                    "" + (int) footReroutingRequiredDistanceFromLastReroutingMSelect.GetValue());

            profile.SetExtendedParameter(
                    "bicycleReroutingOffrouteTimeSec",
                    "" + (int) bicycleOffrouteTimeSelect.GetValue());

            profile.SetExtendedParameter(
                    "bicycleReroutingRequiredDistanceFromRouteM",
                    "" + (int) bicycleReroutingRequiredDistanceFromRouteMSelect.GetValue());

            profile.SetExtendedParameter(
                    "bicycleReroutingRequiredDistanceFromLastReroutingM",
                    "" + (int) bicycleReroutingRequiredDistanceFromLastReroutingMSelect.GetValue());

            profile.SetExtendedParameter(
                    "motorcarReroutingOffrouteTimeSec",
                    "" + (int) motorcarOffrouteTimeSelect.GetValue());

            profile.SetExtendedParameter(
                    "motorcarReroutingRequiredDistanceFromRouteM",
                    "" + (int) motorcarReroutingRequiredDistanceFromRouteMSelect.GetValue());

            profile.SetExtendedParameter(
                    "motorcarReroutingRequiredDistanceFromLastReroutingM",
                    "" + (int) motorcarReroutingRequiredDistanceFromLastReroutingMSelect.GetValue());

            // This call comes after every setter above so that the router reloads the values just
            // written. Moving it earlier would leave the router on the previous settings.
            RunGPSBase.getInstance().getNavigator().
                    GetOnlineRouter().LoadSettings();

            // Goes back to the parent dialog if there is one; otherwise it reports the exit to the
            // listener with true. The return keeps the base class from also handling button1.
            if (parent != null) UVGui.GetInstance().DisplayDialog(parent);
            else if (listener != null) listener.DialogExited("", true);
            return;
        }
        super.UVAction(sender);
    }

    @Override
    public boolean OnKeyUp(char keyChar, int keyCode, boolean isCtrlOrAltPressed) {
        // 4 = Android back key
        if (keyCode == 4 && button1 != null) {
            // The back key works like pressing button1, so leaving with back saves the settings
            // instead of discarding them. Returning true marks the key as consumed.
            button1.Click();
            return true;
        }
        return super.OnKeyUp(keyChar, keyCode, isCtrlOrAltPressed);
    }
}

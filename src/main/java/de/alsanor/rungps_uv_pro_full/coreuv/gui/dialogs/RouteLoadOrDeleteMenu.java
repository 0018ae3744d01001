/*
 * Shows a route file's name, description and statistics, and offers to load it for navigation,
 * route to its start, show the full description or delete it. The constructor parses the route
 * once for display. The load and start actions parse the file again on their own threads, using
 * the reverse checkbox's current state, so a changed checkbox takes effect. Deletion is only
 * requested through a yes/no box whose ID carries the filename, and button1 returns to
 * SelectRouteDialog.
 */
package de.alsanor.rungps_uv_pro_full.coreuv.gui.dialogs;

import de.alsanor.framework.rungps.coreuv.components.navigator.Route;
import de.alsanor.framework.rungps.coreuv.components.translation.Trans;
import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;
import de.alsanor.framework.rungps.coreuv.data.training.TrainingProfile;
import de.alsanor.framework.rungps.coreuv.data.waypoints.Waypoint;
import de.alsanor.framework.rungps.coreuv.data.waypoints.WaypointType;
import de.alsanor.framework.rungps.coreuv.gui.android.HourGlass;
import de.alsanor.framework.rungps.coreuv.utils.FormatUtils;
import de.alsanor.framework.rungps.guiuv.UVGui;
import de.alsanor.framework.rungps.guiuv.UVGuiObject;
import de.alsanor.framework.rungps.guiuv.dialogs.UVMessageBox;
import de.alsanor.framework.rungps.guiuv.dialogs.UVScrollablePaneDialog;
import de.alsanor.framework.rungps.guiuv.horiz_buttons.UVHorizCheckbox;
import de.alsanor.framework.rungps.guiuv.horiz_buttons.UVHorizImageTextButton;
import de.alsanor.framework.rungps.guiuv.horiz_buttons.UVHorizRuler;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.controller.RunGPSController;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.dialogs.routing.RoutingDialog;

public class RouteLoadOrDeleteMenu extends UVScrollablePaneDialog {
    UVHorizImageTextButton loadButton, deleteButton;
    UVHorizImageTextButton descriptionButton;
    UVHorizCheckbox reverseRouteCheckbox;
    UVHorizImageTextButton navigateToStartingPointButton;
    /**
     * Parsed once in the constructor for the displayed values and the description button; the load
     * and start actions build their own Route.
     */
    Route route;
    String filename;
    boolean reverse;

    public RouteLoadOrDeleteMenu(String filename, boolean reverse) {
        // The title drops the last four characters of filename, so "Loop.gpx" gives "Loop". A
        // filename shorter than four characters throws StringIndexOutOfBoundsException.
        super("", filename.substring(0, filename.length() - 4), "-",
                Trans.t(88), null);
        this.filename = filename;
        this.reverse = reverse;

        route = new Route(filename, true, reverse);

        UVHorizRuler nameHeader = new UVHorizRuler("", null, Trans.t(106));
        nameHeader.SetFontStyle(1);
        AddButton(nameHeader);
        String name = route.getName();
        // A missing or empty name falls back to a translated text. Longer names are cut to 50
        // characters plus " ...", so a 60-character name shows only its first 50.
        if (name == null || name.length() == 0) name = Trans.t(74);
        if (name.length() > 50) name = name.substring(0, 50) + " ...";
        AddButton(new UVHorizRuler("", null, name));

        UVHorizRuler descriptionHeader = new UVHorizRuler("", null, Trans.t(126));
        descriptionHeader.SetFontStyle(1);
        AddButton(descriptionHeader);
        String description = route.getDescription();
        if (description == null || description.length() == 0) description = Trans.t(75);
        if (description.length() > 50) description = description.substring(0, 50) + " ...";
        // The description is shortened the same way here, but clicking the button opens a box with
        // the untruncated text.
        AddButton(descriptionButton = new UVHorizImageTextButton("", null,
                "<" + description + ">"));

        AddButton(new UVHorizRuler("", null, ""));
        AddButton(new UVHorizRuler("", null, Trans.t(108) + ":"));
        reverseRouteCheckbox = new UVHorizCheckbox("_mode_", Trans.t(511));
        // Starts with the direction the menu was opened with; the later actions read the checkbox,
        // not the reverse field.
        reverseRouteCheckbox.SetChecked(reverse);
        AddButton(reverseRouteCheckbox);

        AddButton(loadButton = new UVHorizImageTextButton("", "nadl",
                "<" + Trans.t(165) + ">"));
        AddButton(navigateToStartingPointButton = new UVHorizImageTextButton("", "nars",
                "<" + Trans.t(729) + ">"));
        AddButton(deleteButton = new UVHorizImageTextButton("", "del",
                "<" + Trans.t(133) + ">"));

        AddButton(new UVHorizRuler("", null, ""));
        UVHorizRuler infoHeader = new UVHorizRuler("", null, Trans.t(97) + ":");
        infoHeader.SetFontStyle(1);
        AddButton(infoHeader);
        // The total length is divided by 1000 before FormatDistance formats it next to
        // DistanceUnit.
        double d = route.getTotalLength();
        AddButton(new UVHorizRuler("", null, Trans.t(22) + ": ".concat(
                FormatUtils.FormatDistance(d / 1000)).concat(" ")
                .concat(FormatUtils.DistanceUnit())));
        d = route.getAscentM();
        AddButton(new UVHorizRuler("", null, Trans.t(235)
                + ": ".concat(FormatUtils.FormatAltitude(d)).concat(" ")
                .concat(FormatUtils.AltitudeUnit())));
        d = route.getDescentM();
        AddButton(new UVHorizRuler("", null, Trans.t(236)
                + ": ".concat(FormatUtils.FormatAltitude(d)).concat(" ")
                .concat(FormatUtils.AltitudeUnit())));
        AddButton(new UVHorizRuler("", null, "Track points: "
                + route.getNumberOfTrackPoints()));
        AddButton(new UVHorizRuler("", null, "Crossroads: "
                + route.getNrOfCrossroads()));
        AddButton(new UVHorizRuler("", null, "" + Trans.t(149) + ": "
                + thisTextOrDefault(route.getOwner(), "---")));
        AddButton(new UVHorizRuler("", null, Trans.t(125)
                + ": "
                + thisTextOrDefault(
                RunGPSBase.getInstance().getSports().Translate(
                        route.getSport()), "---")));

        // The location stays "---" unless a city name exists; in that case the country name is
        // added in parentheses.
        String location = "---";
        if (route.getCityName() != null)
            location = route.getCityName() + " (" + route.getCountryName()
                    + ")";
        AddButton(new UVHorizRuler("", null, "" + Trans.t(708) + ": "
                + location));

        // Hides the busy indicator once parsing is finished and all rows are built.
        HourGlass.hide();
    }

    private String thisTextOrDefault(String text, String def) {
        if (text == null) return def;
        return text;
    }

    @Override
    public void UVAction(UVGuiObject uvo) {
        if (uvo == loadButton) {
            // load route
            HourGlass.show();
            new Thread() {
                public void run() {
                    // Re-reads the file with the checkbox state, so the loaded direction matches
                    // what the user sees.
                    Route r = new Route(filename, true,
                            reverseRouteCheckbox.IsChecked());
                    // On a parse error the indicator is hidden before the message appears, and the
                    // navigator keeps its previous route.
                    if (r.getError() != null) {
                        HourGlass.hide();
                        UVGui.GetInstance().ShowMessageBox("Error",
                                "Failed to load route: " + r.getError());
                        return;
                    }
                    RunGPSBase.getInstance().getNavigator().setRoute(r);
                    TrainingProfile trainingProfile = RunGPSBase.getInstance()
                            .getTrainingProfile();
                    // The route name only fills an empty training profile name. A four-character
                    // extension is removed when a dot sits four characters from the end, so
                    // "Loop.gpx" becomes "Loop" while "Loop" is kept as it is.
                    if (trainingProfile.getName() == null
                            || trainingProfile.getName().length() == 0) {
                        if (r.getName() != null) {
                            String name = r.getName();
                            if(name.length() > 4 && name.charAt(name.length() - 4) == '.')
                                name = name.substring(0, name.length() - 4);
                            trainingProfile.setName(name);
                        }
                    }
                    HourGlass.hide();
                    RunGPSController.getInstance().ShowScreen("navigator");
                }
            }.start();
            return;
        }

        if (uvo == navigateToStartingPointButton) {
            // navigate to starting point
            HourGlass.show();
            new Thread() {
                public void run() {
                    Route r = new Route(filename, true,
                            reverseRouteCheckbox.IsChecked());
                    // With no track points nothing is shown and only the indicator is hidden.
                    // Otherwise the first point, which depends on the reverse state, becomes a
                    // temporary waypoint for RoutingDialog.
                    if (r.getNumberOfTrackPoints() > 0) {
                        Waypoint w = new Waypoint();
                        w.name = "Route Starting Point";
                        w.position = r.GetTrackPoint(0);
                        w.kind = "STP";
                        w.type = WaypointType.temp;
                        UVGui.GetInstance().DisplayDialog(
                                new RoutingDialog(w, false));
                    }
                    HourGlass.hide();
                }
            }.start();
            return;
        }

        if (uvo == descriptionButton) {
            String description = route.getDescription();
            if (description == null || description.length() == 0) description = Trans.t(75);
            UVMessageBox dlg = new UVMessageBox(
                    1,
                    "returnToParent",
                    Trans.t(126),  // title
                    description);     // body
            dlg.SetParent(this);
            UVGui.GetInstance().DisplayDialog(dlg);
            return;
        }

        if (uvo == deleteButton) {
            // The filename is part of the box ID so that the code handling the answer can tell
            // which file to delete.
            UVGui.GetInstance().ShowYesNoMessageBox("deleteRoute:" + filename,
                    Trans.t(133), Trans.t(82));
            return;
        }

        if (uvo == button1) {
            UVGui.GetInstance().DisplayDialog(new SelectRouteDialog());
            return;
        }

        // Apart from the buttons handled above, only the scroll buttons reach the base class; any
        // other object is ignored.
        if ((uvo != upButton) && (uvo != downButton))
            return;

        super.UVAction(uvo);
    }

    @Override
    public boolean OnKeyUp(char c, int keySymbol, boolean isArrowKey) {
        // Key symbol 4 is routed to button1, giving the same return to SelectRouteDialog.
        if (keySymbol == 4) {
            if (button1 != null) {
                button1.Click();
                return true;
            }
        }
        return super.OnKeyUp(c, keySymbol, isArrowKey);
    }
}

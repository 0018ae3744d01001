/*
 * Shows the route planner screen: a map panel for placing and erasing points, plus image buttons
 * for backspace, undo, redo, the three insertion modes, the eraser and vehicle selection. One
 * RoutePlannerCore is created here and shared with the map panel. Edits go through the panel to
 * the core, and the button pictures and pressed states are then re-read from the core, both after
 * each click and in routeHasChanged. button1 opens FileMenuDialog, and button2 asks whether to
 * save when there are unsaved points. Child dialogs get this dialog as parent and answer through
 * ResultReturned.
 */
package de.alsanor.rungps_uv_pro_full.coreuv.gui.dialogs.routing.routeplanner;

import android.view.KeyEvent;

import de.alsanor.framework.rungps.coreuv.components.navigator.Route;
import de.alsanor.framework.rungps.coreuv.components.translation.Trans;
import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;
import de.alsanor.framework.rungps.guiuv.UVGui;
import de.alsanor.framework.rungps.guiuv.UVGuiObject;
import de.alsanor.framework.rungps.guiuv.buttons.UVImageButton;
import de.alsanor.framework.rungps.guiuv.dialogs.UV2ButtonDialog;
import de.alsanor.framework.rungps.guiuv.dialogs.UVDialog;
import de.alsanor.framework.rungps.guiuv.dialogs.UVMessageBox;
import de.alsanor.framework.rungps.guiuv.dialogs.UVToast;
import de.alsanor.framework.rungps.guiuv.panels.UVLayoutablePanel;
import de.alsanor.framework.rungps.guiuv.skins.UVSkin;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.panels.MainPanelRefreshListener;

public class RoutePlannerDialog extends UV2ButtonDialog implements MainPanelRefreshListener, RouteChangedListener {

    UVLayoutablePanel panel = new UVLayoutablePanel();

    RoutePlannerMapPanel mapPanel = null;

    /**
     * The editing state shared by this dialog, the map panel and FileMenuDialog.
     */
    RoutePlannerCore routePlannerCore = null;

    // go back one point
    UVImageButton backspaceButton = new UVImageButton("", "backspace", null);

    /**
     * The picture shown here is replaced by refreshModeButton to match the selected vehicle.
     */
    UVImageButton modeButton = new UVImageButton("", "beeline", null); // select mode

    UVImageButton undoButton = new UVImageButton("", "undo", null);
    UVImageButton redoButton = new UVImageButton("", "redo", null);

    /**
     * The second picture is the pressed look. refreshInsertionModeButton presses exactly the
     * button that matches the core's mode, so the four mode buttons behave as a radio group.
     */
    UVImageButton insertAtEndButton = new UVImageButton("", "insert_at_end", "insert_at_end_p"); // mode
    UVImageButton insertInMiddleButton = new UVImageButton("", "insert_at_middle", "insert_at_middle_p"); // mode
    UVImageButton insertAtStartButton = new UVImageButton("", "insert_at_start", "insert_at_start_p"); // mode

    UVImageButton eraserButton = new UVImageButton("", "erase", "erase_p");

    public RoutePlannerDialog() {
        super("", "RoutePlanner", Trans.t(97), Trans.t(73), null);

        // The core is built before the map panel because the panel's constructor needs it.
        routePlannerCore = new RoutePlannerCore(this);

        mapPanel = new RoutePlannerMapPanel(routePlannerCore);

        // Makes the layoutable panel the dialog's content area.
        innerPanel = panel;
        panel.SetLayout("8wx13h+1x8");
        SetBackgroundColor(UVSkin.color("dialogBG"));

        backspaceButton.SetActionListener(this);
        undoButton.SetActionListener(this);
        redoButton.SetActionListener(this);
        modeButton.SetActionListener(this);

        insertAtEndButton.SetActionListener(this);
        insertAtStartButton.SetActionListener(this);
        insertInMiddleButton.SetActionListener(this);
        eraserButton.SetActionListener(this);

        panel.AddChild(mapPanel);
        panel.AddChild(insertAtEndButton);
        panel.AddChild(insertInMiddleButton);
        panel.AddChild(insertAtStartButton);
        panel.AddChild(eraserButton);

        panel.AddChild(backspaceButton);
        panel.AddChild(modeButton);
        panel.AddChild(undoButton);
        panel.AddChild(redoButton);

        // Brings every button in line with the current route, mode and vehicle before the dialog
        // is first shown.
        refreshButton1Enabled();
        refreshModeButton();
        refreshInsertionModeButton();
        refreshUndoRedoButtons();
        refreshBackspaceButton();
    }

    public void refreshUndoRedoButtons() {
        // A "_disabled" picture is shown while the corresponding history list is empty.
        redoButton.SetPicture(routePlannerCore.getRedoRouteHistory().isEmpty() ? "redo_disabled" : "redo");
        undoButton.SetPicture(routePlannerCore.getRouteHistory().isEmpty() ? "undo_disabled" : "undo");
    }

    public void refreshBackspaceButton() {
        if (routePlannerCore.hasTrackPoints())
            backspaceButton.SetPicture("backspace");
        else
            backspaceButton.SetPicture("backspace_disabled");
    }

    public void refreshInsertionModeButton() {
        insertAtStartButton.SetPressed(routePlannerCore.getMode() == RoutePlannerCore.Mode.insertAtStart);
        insertAtEndButton.SetPressed(routePlannerCore.getMode() == RoutePlannerCore.Mode.insertAtEnd);
        insertInMiddleButton.SetPressed(routePlannerCore.getMode() == RoutePlannerCore.Mode.insertInMiddle);
        eraserButton.SetPressed(routePlannerCore.getMode() == RoutePlannerCore.Mode.eraser);
    }

    public void refreshModeButton() {
        // The vehicle is read from the user profile with "foot" as default. An id that
        // getPictureName does not know yields an empty picture name.
        String vehicle = RunGPSBase.getInstance().getUserProfile().GetExtendedParameter("vehicle", "foot");
        String p = RoutePlannerModeDialog.getPictureName(vehicle);
        modeButton.SetPicture(p);
    }

    public void refreshButton1Enabled() {
        Route r = RunGPSBase.getInstance().getNavigator().getRoute();
        // The file menu needs a route with at least two track points: one point or no route
        // disables it.
        button1.SetEnabled(r != null && r.getNumberOfTrackPoints() > 1);
    }

    @Override
    public void UVAction(UVGuiObject o) {
        // Point edits go through the map panel, which forwards them to the core and repaints. The
        // undo and redo pictures are refreshed afterwards.
        if (o == backspaceButton) {
            mapPanel.removeLastPoint();
            refreshUndoRedoButtons();
            return;
        }

        if (o == undoButton) {
            mapPanel.undo();
            refreshUndoRedoButtons();
            return;
        }

        if (o == redoButton) {
            mapPanel.redo();
            refreshUndoRedoButtons();
            return;
        }

        // The mode buttons each set the core mode, update the pressed states and show a translated
        // hint.
        if (o == insertAtEndButton) {
            routePlannerCore.setMode(RoutePlannerCore.Mode.insertAtEnd);
            refreshInsertionModeButton();
            UVToast.show(Trans.t(946));
            return;
        }


        if (o == insertInMiddleButton) {
            routePlannerCore.setMode(RoutePlannerCore.Mode.insertInMiddle);
            refreshInsertionModeButton();
            UVToast.show(Trans.t(948));
            return;
        }

        if (o == insertAtStartButton) {
            routePlannerCore.setMode(RoutePlannerCore.Mode.insertAtStart);
            refreshInsertionModeButton();
            UVToast.show(Trans.t(947));
            return;
        }

        if (o == eraserButton) {
            routePlannerCore.setMode(RoutePlannerCore.Mode.eraser);
            refreshInsertionModeButton();
            UVToast.show(Trans.t(949));
            return;
        }

        if (o == modeButton) {
            // RoutePlannerModeDialog casts its parent to RoutePlannerDialog to refresh the mode
            // button, so it must be opened with this dialog as parent.
            UVDialog lat = new RoutePlannerModeDialog();
            lat.SetParent(this);
            UVGui.GetInstance().DisplayDialog(lat);
            return;
        }

        if (o == button1) {
            UVDialog lat = new FileMenuDialog(routePlannerCore);
            lat.SetParent(this);
            UVGui.GetInstance().DisplayDialog(lat);
            return;
        }

        // This is reached only for clicks not handled above. A route counts as changed only if the
        // core flags it and it still has at least one point.
        Route route = RunGPSBase.getInstance().getNavigator().getRoute();
        boolean routeChanged = routePlannerCore.getRouteIsChanged()
                && route != null && route.getNumberOfTrackPoints() > 0;

        // With unsaved changes, closing is replaced by a yes/no question whose answer returns as
        // "save". Anything else, including button2 without changes, goes to the base dialog.
        if (o == button2 && routeChanged) {
            UVMessageBox msgbox = new UVMessageBox(2, "returnToParent:save", Trans.t(595),
                    Trans.t(954));
            msgbox.SetParent(this);
            UVGui.GetInstance().DisplayDialog(msgbox);
            return;
        }

        super.UVAction(o);
    }

    @Override
    public void ResultReturned(String name, String strval, String refStrVal, boolean ok) {
        if ("save".equals(name)) {
            if (ok) {
                String r = routePlannerCore.saveRoute();
                // A non-null result is a save error. It is shown with this dialog's parent as
                // parent, so dismissing it leaves the planner.
                if (r != null) {
                    UVMessageBox msgbox = new UVMessageBox(1, "returnToParent", Trans.t(595),
                            Trans.t(955) + " " + r);
                    msgbox.SetParent(parent);
                    UVGui.GetInstance().DisplayDialog(msgbox);
                }
            } else {
                // Declining to save discards the route from the navigator and removes this dialog.
                RunGPSBase.getInstance().getNavigator().setRoute(null);
                UVGui.GetInstance().RemoveDialog();
            }
        }
    }

    @Override
    public void Show() {
        super.Show();

        // A child dialog such as FileMenuDialog can replace the route with null while it is shown,
        // so button1's state is recomputed each time the dialog is shown again.
        refreshButton1Enabled();
        button2.SetEnabled(true);
    }

    @Override
    public boolean OnKeyUp(char ch, int code, boolean isAltPressed) {
        // The back key runs the same path as button2, including the save question.
        if (code == KeyEvent.KEYCODE_BACK && button2 != null) {
            button2.Click();
            return true;
        } else
            return super.OnKeyUp(ch, code, isAltPressed);
    }

    @Override
    public void IntervalBasedRefresh() {
        // Called periodically through MainPanelRefreshListener; it only requests a repaint.
        invalidate();
    }

    // from interface RouteChangedListener
    public void routeHasChanged() {
        refreshUndoRedoButtons();
        refreshButton1Enabled();
        refreshBackspaceButton();
    }

    public RoutePlannerMapPanel getMapPanel() {
        return mapPanel;
    }

}

/*
 * Shows a wizard page with a text label and two buttons, "act" and "noact", inside one layout
 * panel that receives all sizing, painting and touch events. The two buttons are also kept in a
 * list, so the D-pad keys can move a highlight between them and click the highlighted one. Either
 * button closes the dialog and asks ConfigWizard for its next step. Only "act" first switches on a
 * set of online map and download options in the user profile.
 */
package de.alsanor.rungps_uv_pro_full.coreuv.gui.dialogs.wizard;

import android.graphics.Canvas;

import de.alsanor.framework.rungps.coreuv.components.translation.Trans;
import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;
import de.alsanor.framework.rungps.coreuv.data.user.UserProfile;
import de.alsanor.framework.rungps.guiuv.UVGuiObject;
import de.alsanor.framework.rungps.guiuv.buttons.UVButton;
import de.alsanor.framework.rungps.guiuv.buttons.UVTextButton;
import de.alsanor.framework.rungps.guiuv.dialogs.UVDialog;
import de.alsanor.framework.rungps.guiuv.labels.UVMultilineLabel;
import de.alsanor.framework.rungps.guiuv.listeners.UVActionListener;
import de.alsanor.framework.rungps.guiuv.panels.UVLayoutablePanel;
import de.alsanor.framework.rungps.guiuv.panels.UVPanelLayout;
import de.alsanor.framework.rungps.guiuv.skins.UVSkin;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.controller.RunGPSController;

import java.util.Vector;

class ActivateOnlineMapsDialog extends UVDialog implements UVActionListener
{

    UVLayoutablePanel panel = new UVLayoutablePanel();
    /**
     * Buttons in the order they were added, which is the order the D-pad walks through; index
     * points into this list.
     */
    Vector<UVButton> buttons = new Vector<UVButton>();
    /**
     * -1 means no button is highlighted yet, so the center key does nothing until up or down is
     * pressed.
     */
    int index = -1;

    public ActivateOnlineMapsDialog()
    {
        panel.SetBackgroundColor(UVSkin.color("wizardBG"));
        panel.SetLayout(new UVPanelLayout("1x6", 1, 8,
                new short[] { 0, 0, 1, 4, 0, 4, 1, 1, 0, 5, 1, 1 }, 1, 6,
                new short[] { 0, 0, 1, 4, 0, 4, 1, 1, 0, 5, 1, 1 }, 1, 6,
                new short[] { 0, 0, 1, 4, 0, 4, 1, 1, 0, 5, 1, 1 }));

        UVMultilineLabel ml = new UVMultilineLabel(Trans.t(712));
        ml.SetForeColor(-1);
        panel.AddChild(ml);

        UVButton b = new UVTextButton("act", Trans.t(713));
        b.SetActionListener(this);
        panel.AddChild(b);
        buttons.add(b);

        b = new UVTextButton("noact", Trans.t(714));
        b.SetActionListener(this);
        panel.AddChild(b);
        buttons.add(b);
    }

    public boolean OnKeyUp(char keyChar, int keyCode, boolean wasPressed)
    {
        // D-pad up
        if (keyCode == 19)
        {
            index--;
            // Wraps around: with two buttons, up from -1 gives -2, which becomes 1 (the last
            // button), and up from 0 also gives 1.
            if (index < 0) index = buttons.size() - 1;
            for (int a = 0; a < buttons.size(); a++)
                buttons.elementAt(a).SetPressed(a == index);
        }

        // D-pad down
        if (keyCode == 20)
        {
            index++;
            // Down from -1 gives 0, the first button, and down from 1 wraps back to 0.
            if (index >= buttons.size()) index = 0;
            for (int a = 0; a < buttons.size(); a++)
                buttons.elementAt(a).SetPressed(a == index);
        }

        // D-pad center
        if (keyCode == 23
                && index != -1)
            buttons.elementAt(index).Click();

        // Every key returns true, including keys that are not acted on.
        return true;
    }

    public void SetDimension(int x, int y, int dx, int dy)
    {
        panel.SetDimension(x, y, dx, dy);
    }

    public void Paint(Canvas g)
    {
        panel.Paint(g);
    }

    public boolean OnMouseDown(int x, int y)
    {
        return panel.OnMouseDown(x, y);
    }

    public boolean OnMouseUp(int x, int y)
    {
        return panel.OnMouseUp(x, y);
    }

    public void UVAction(UVGuiObject activeChild)
    {
        if ("act".equals(activeChild.getID()))
        {
            UserProfile u = RunGPSBase.getInstance().getUserProfile();
            // These profile flags are set before UpdateMapItems, so the map refresh reads the new
            // values.
            u.SetExtendedParameter("showOpenStreetMap", "true");
            u.SetExtendedParameter("osmAutomaticDownload", "true");
            u.SetExtendedParameter("wikipediaAutomaticDownload", "true");
            u.SetExtendedParameter("onlinePlacemarksAutomaticDownload", "true");
            u.SetExtendedParameter("onlineAthletesDownload", "true");
            RunGPSController.getInstance().UpdateMapItems();
        }

        // Runs for both buttons: the dialog closes and the wizard advances, so when step 2 showed
        // this page the next call runs step 3.
        listener.DialogExited("", true);
        ConfigWizard.getInstance().NextStep();
    }

}

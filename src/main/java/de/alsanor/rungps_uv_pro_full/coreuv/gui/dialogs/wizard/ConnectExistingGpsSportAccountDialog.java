/*
 * Wizard page for linking an existing GPS-Sport.net account, showing the profile's user name and a
 * masked password as buttons above "ok" and "cancel". Tapping a field opens an input dialog tagged
 * with a command. Its result comes back through DialogExited, which writes the value into the
 * profile and shows this page again. "ok" checks both values, then registers on a background
 * thread while an hourglass shows, and advances the wizard only on success; "cancel" advances it
 * at once. Sizing, painting and touch go to the single layout panel, while the D-pad keys move
 * only between the two bottom buttons.
 */
package de.alsanor.rungps_uv_pro_full.coreuv.gui.dialogs.wizard;

import android.graphics.Canvas;

import de.alsanor.framework.rungps.coreuv.components.translation.Trans;
import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;
import de.alsanor.framework.rungps.coreuv.data.user.OnlineRegistration;
import de.alsanor.framework.rungps.coreuv.data.user.UserProfile;
import de.alsanor.framework.rungps.coreuv.gui.android.AndroidInputDialog;
import de.alsanor.framework.rungps.coreuv.gui.android.HourGlass;
import de.alsanor.framework.rungps.guiuv.UVGui;
import de.alsanor.framework.rungps.guiuv.UVGuiObject;
import de.alsanor.framework.rungps.guiuv.buttons.UVButton;
import de.alsanor.framework.rungps.guiuv.buttons.UVTextButton;
import de.alsanor.framework.rungps.guiuv.dialogs.UVDialog;
import de.alsanor.framework.rungps.guiuv.dialogs.UVMessageBox;
import de.alsanor.framework.rungps.guiuv.horiz_buttons.UVHorizImageTextButton;
import de.alsanor.framework.rungps.guiuv.labels.UVMultilineLabel;
import de.alsanor.framework.rungps.guiuv.listeners.UVActionListener;
import de.alsanor.framework.rungps.guiuv.listeners.UVDialogListener;
import de.alsanor.framework.rungps.guiuv.panels.UVLayoutablePanel;
import de.alsanor.framework.rungps.guiuv.panels.UVPanel;
import de.alsanor.framework.rungps.guiuv.panels.UVPanelLayout;
import de.alsanor.framework.rungps.guiuv.skins.UVSkin;

import java.util.Vector;

class ConnectExistingGpsSportAccountDialog extends UVDialog implements
        UVActionListener, UVDialogListener
{
    UVLayoutablePanel panel = new UVLayoutablePanel();

    /**
     * Only "ok" and "cancel" are listed, so the D-pad never selects the user name or password
     * fields.
     */
    Vector<UVButton> buttons = new Vector<UVButton>();

    UVHorizImageTextButton userNameButton = new UVHorizImageTextButton(
            "userName", null, "");

    UVHorizImageTextButton passwordButton = new UVHorizImageTextButton(
            "password", null, "");

    /**
     * -1 means no button is highlighted, and the center key is ignored until up or down is
     * pressed.
     */
    int index = -1;

    public ConnectExistingGpsSportAccountDialog()
    {
        panel.SetBackgroundColor(UVSkin.color("wizardBG"));
        panel.SetLayout(new UVPanelLayout("1x6", 1, 10, new short[] { 0, 0,
                1, 1, 0, 1, 1, 1, 0, 2, 1, 1, 0, 3, 1,
                1, 0, 4, 1, 1, 0, 5, 1, 1, 0, 6, 1, 1 }, 1,
                7, new short[] { 0, 0, 1, 1, 0, 1, 1, 1, 0, 2, 1,
                        1, 0, 3, 1, 1, 0, 4, 1, 1, 0, 5, 1,
                        1, 0, 6, 1, 1 }, 1, 7, new short[] { 0, 0,
                1, 1, 0, 1, 1, 1, 0, 2, 1, 1, 0, 3, 1,
                1, 0, 4, 1, 1, 0, 5, 1, 1, 0, 6, 1, 1 }));

        UserProfile u = RunGPSBase.getInstance().getUserProfile();

        UVMultilineLabel ml = new UVMultilineLabel("GPS-Sport.net "
                + Trans.t(149) + ":");
        ml.SetForeColor(-1);
        panel.AddChild(ml);

        String un = u.userName;
        // The stored name "uv-user" is shown as an empty field rather than as an account name.
        if ("uv-user".equals(un))
            un = "";
        userNameButton.SetText(un);
        userNameButton.SetForeColor(-16777216);
        userNameButton.SetActionListener(this);
        panel.AddChild(userNameButton);

        ml = new UVMultilineLabel(Trans.t(10) + ":");
        ml.SetForeColor(-1);
        panel.AddChild(ml);

        // The password itself is never drawn, only one asterisk per character.
        passwordButton.SetText(asterisks(u.password));
        passwordButton.SetForeColor(-16777216);
        passwordButton.SetActionListener(this);
        panel.AddChild(passwordButton);

        // An empty panel is added between the password field and the buttons.
        panel.AddChild(new UVPanel());

        UVButton b = new UVTextButton("ok", Trans.t(148));
        b.SetActionListener(this);
        panel.AddChild(b);
        buttons.add(b);

        b = new UVTextButton("cancel", Trans.t(88));
        b.SetActionListener(this);
        panel.AddChild(b);
        buttons.add(b);
    }

    /**
     * Builds one '*' per character, so "abc" gives "***"; null and the empty string both give "".
     */
    String asterisks(String pwd)
    {
        String x = "";
        if (pwd == null) return "";
        for (int a = 0; a < pwd.length(); a++)
            x += "*";
        return x;
    }

    public boolean OnKeyUp(char keyChar, int keyCode, boolean wasPressed)
    {
        // D-pad up
        if (keyCode == 19)
        {
            index--;
            // With two buttons, up from -1 or from 0 lands on 1, the last button.
            if (index < 0) index = buttons.size() - 1;
            for (int a = 0; a < buttons.size(); a++)
                buttons.elementAt(a).SetPressed(a == index);
        }

        // D-pad down
        if (keyCode == 20)
        {
            index++;
            // Down from -1 or from 1 lands on 0, the first button.
            if (index >= buttons.size()) index = 0;
            for (int a = 0; a < buttons.size(); a++)
                buttons.elementAt(a).SetPressed(a == index);
        }

        // D-pad center
        if (keyCode == 23
                && index != -1)
            buttons.elementAt(index).Click();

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
        UserProfile u = RunGPSBase.getInstance().getUserProfile();
        UVGui gui = UVGui.GetInstance();
        OnlineRegistration onlineRegistration = new OnlineRegistration();

        if (activeChild == userNameButton)
        {
            String un = u.userName;
            if ("uv-user".equals(un))
                un = "";
            // The tag "setUserName" tells DialogExited which profile field to set, and because
            // this dialog is the listener, the input dialog's result comes back here.
            AndroidInputDialog id = new AndroidInputDialog("setUserName",
                    Trans.t(149), u.userName != null ? un : "", Trans.t(148));
            UVGui.GetInstance().DisplayDialog(id);
            id.SetListener(this);
            return;
        }

        if (activeChild == passwordButton)
        {
            // Opens with the current password as its text under the tag "setPassword", handled in
            // DialogExited.
            AndroidInputDialog id = new AndroidInputDialog("setPassword",
                    Trans.t(10), u.password, Trans.t(148), true);
            UVGui.GetInstance().DisplayDialog(id);
            id.SetListener(this);
            return;
        }

        String buttonID = activeChild.getID();

        // This dialog is closed before the checks; if a check fails, a message box with this
        // dialog as its parent is shown instead.
        listener.DialogExited("", true);

        if ("ok".equals(buttonID))
        {
            // The user name is checked before the password, so when both are invalid only the user
            // name message appears.
            if (!onlineRegistration.checkUsername(u.userName))
            {
                UVMessageBox msgBox = new UVMessageBox(1,
                        "returnToParent", Trans.t(736), Trans.t(738));
                msgBox.SetParent(this);
                gui.DisplayDialog(msgBox);
                return;
            }

            if (!onlineRegistration.checkPassword(u.password))
            {
                UVMessageBox msgBox = new UVMessageBox(1,
                        "returnToParent", Trans.t(10), Trans.t(740));
                msgBox.SetParent(this);
                gui.DisplayDialog(msgBox);
                return;
            }

            HourGlass.show();

            // Registration runs on its own thread while the hourglass shows, and that thread reads
            // the profile again instead of using the outer locals.
            new Thread()
            {
                public void run()
                {
                    UserProfile u = RunGPSBase.getInstance().getUserProfile();
                    UVGui gui = UVGui.GetInstance();
                    OnlineRegistration onlineRegistration = new OnlineRegistration();

                    int registrationResult = onlineRegistration.register(
                            u.userName, u.password, "info@mail.example");

                    HourGlass.hide();

                    // Only a result of 1 counts as success and moves the wizard on, to step 302
                    // when step 301 showed this page. Any other result leaves the wizard where it
                    // is and shows a message box whose parent is this dialog.
                    if (registrationResult == 1)
                    {
                        gui.ShowMessageBox("GPS-Sport.net",
                                Trans.t(743));
                        ConfigWizard.getInstance().NextStep();
                    } else
                    {
                        UVMessageBox msgBox = new UVMessageBox(1,
                                "returnToParent", "GPS-Sport.net",
                                Trans.t(206));
                        msgBox.SetParent(ConnectExistingGpsSportAccountDialog.this);
                        gui.DisplayDialog(msgBox);
                    }
                }
            }.start();
            return;
        }

        // Reached by "cancel" or any other button id: registration is skipped and the wizard
        // advances.
        ConfigWizard.getInstance().NextStep();

    }

    public void DialogExited(String tag, boolean success)
    {
        UserProfile u = RunGPSBase.getInstance().getUserProfile();

        String value = null;
        String command = tag;

        // Splits a tag such as "setUserName:anna" into the command "setUserName" and the value
        // "anna". When there is no colon, or the colon is at index 0, value stays null and the
        // whole tag is the command.
        int tp1 = tag.indexOf(':');
        if (tp1 > 0)
        {
            value = tag.substring(tp1 + 1);
            command = tag.substring(0, tp1);

            int tp2 = value.indexOf(':');
            if (tp2 > 0)
            {
                // Anything after a second colon is dropped; a ':' typed into the input dialog
                // arrives as "&colon;" and is turned back here.
                value = value.substring(0, tp2);
            }
            value = value.replace("&colon;", ":");
        }

        if (success && "setUserName".equals(command))
        {
            u.userName = value;
            userNameButton.SetText(value);
        }

        if (success && "setPassword".equals(command))
        {
            // An input of exactly five asterisks keeps the stored password unchanged, while the
            // button still shows a masked value.
            if (!"*****".equals(value)) u.password = value;
            passwordButton.SetText(asterisks(value));

        }

        // Runs for every result, including cancelled input, so this page returns after each input
        // dialog.
        UVGui.GetInstance().DisplayDialog(this);
    }

}

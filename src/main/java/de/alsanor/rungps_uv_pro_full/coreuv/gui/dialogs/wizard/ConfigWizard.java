/*
 * Drives the first-run setup as a numbered state machine held in one shared instance. Each
 * NextStep call increments step and either shows the dialog for that step or, at an ending step,
 * stores WZRD_KEY as "true" in the user profile, resets the start-training popup time and requests
 * permissions. Dialogs call NextStep when they finish, which chains the pages together, and
 * NextStep(int) jumps into a separately numbered branch.
 */
package de.alsanor.rungps_uv_pro_full.coreuv.gui.dialogs.wizard;

import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;
import de.alsanor.framework.rungps.coreuv.data.user.OnlineRegistration;
import de.alsanor.framework.rungps.coreuv.data.user.UserProfile;
import de.alsanor.framework.rungps.guiuv.UVGui;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.controller.RunGPSController;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.panels.ControlBarPanel;

public class ConfigWizard
{

    /**
     * Profile key that is set to "true" once any ending step (4, 202, 302 or 1000) runs.
     */
    public static String WZRD_KEY = "wizard2.3.3dDone";

    static ConfigWizard instance = new ConfigWizard();

    /**
     * Last step run; it is 0 before the first call, so the first NextStep shows step 1.
     */
    int step = 0;

    public static ConfigWizard getInstance()
    {
        return instance;
    }

    public void NextStep()
    {
        NextStep(null);
    }

    /**
     * Sets step to path and then advances by one, so the dialog shown is for path + 1:
     * NextStep(200) runs case 201, and NextStep(999) runs case 1000.
     */
    public void NextStep(int path)
    {
        this.step = path;
        NextStep(null);
    }

    public void NextStep(String s)
    {

        step++;
        UserProfile u = RunGPSBase.getInstance().getUserProfile();
        UVGui gui = UVGui.GetInstance();
        OnlineRegistration onlineRegistration = new OnlineRegistration();

        // A step with no case, such as 5, changes nothing else; step keeps its new value and the
        // next call moves on from there.
        switch (step)
        {
            case 1:

                gui.DisplayDialog(new SelectLanguageDialog());

                break;

            case 2:

                gui.DisplayDialog(new ActivateOnlineMapsDialog());
                RunGPSController.getInstance().requestPermissions();
                break;

            case 3:
                gui.DisplayDialog(new DoGPSSportRegistrationDialog());
                RunGPSController.getInstance().requestPermissions();
                break;

            case 4:
                u.SetExtendedParameter(WZRD_KEY, "true");
                ControlBarPanel.ResetStartTrainingPopupCreationTime();
                RunGPSController.getInstance().requestPermissions();
                break;

            case 201:
                gui.DisplayDialog(new CreateNewGpsSportAccountDialog());
                break;

            case 202:
                u.SetExtendedParameter(WZRD_KEY, "true");
                ControlBarPanel.ResetStartTrainingPopupCreationTime();
                RunGPSController.getInstance().requestPermissions();
                break;

            case 301:
                gui.DisplayDialog(new ConnectExistingGpsSportAccountDialog());
                break;

            case 302:
                u.SetExtendedParameter(WZRD_KEY, "true");
                ControlBarPanel.ResetStartTrainingPopupCreationTime();
                RunGPSController.getInstance().requestPermissions();
                break;

            case 1000:
                u.SetExtendedParameter(WZRD_KEY, "true");
                ControlBarPanel.ResetStartTrainingPopupCreationTime();
                RunGPSController.getInstance().requestPermissions();
                break;

        }
    }

}

/*
 * Lists the user-configurable screens as icons: six below licence level 6 and fifteen at licence
 * level 6 or above. Each caption comes from GetScreenName. It picks a translated default by screen
 * number and lets a name saved in the user profile replace that default.
 */
package de.alsanor.rungps_uv_pro_full.coreuv.gui.dialogs;

import de.alsanor.framework.rungps.coreuv.components.translation.Trans;
import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;
import de.alsanor.framework.rungps.coreuv.data.user.UserProfile;
import de.alsanor.framework.rungps.frameworks.application.ThisApplication;
import de.alsanor.framework.rungps.guiuv.UVGuiObject;
import de.alsanor.framework.rungps.guiuv.dialogs.UVIconSelector;

public class ScreensDialog extends UVIconSelector {

    public ScreensDialog() {
        super(Trans.t(535));
        UserProfile p = RunGPSBase.getInstance().getUserProfile();
        AddIcon("userScreen1", "scr1", GetScreenName(p, "userScreen1"));
        AddIcon("userScreen2", "scr2", GetScreenName(p, "userScreen2"));
        AddIcon("userScreen3", "scr3", GetScreenName(p, "userScreen3"));
        AddIcon("userScreen4", "scr4", GetScreenName(p, "userScreen4"));
        AddIcon("userScreen5", "scr5", GetScreenName(p, "userScreen5"));
        // Below licence level 6 only screens 1 to 6 are offered; at level 6 or more, screens 6 to
        // 15 are added.
        if (ThisApplication.licenceLevel >= 6) {
            AddIcon("userScreen6", "scr6", GetScreenName(p, "userScreen6"));
            AddIcon("userScreen7", "scr7", GetScreenName(p, "userScreen7"));
            AddIcon("userScreen8", "scr8", GetScreenName(p, "userScreen8"));
            AddIcon("userScreen9", "scr9", GetScreenName(p, "userScreen9"));
            AddIcon("userScreen10", "scr10", GetScreenName(p, "userScreen10"));
            AddIcon("userScreen11", "scr11", GetScreenName(p, "userScreen11"));
            AddIcon("userScreen12", "scr12", GetScreenName(p, "userScreen12"));
            AddIcon("userScreen13", "scr13", GetScreenName(p, "userScreen13"));
            AddIcon("userScreen14", "scr14", GetScreenName(p, "userScreen14"));
            AddIcon("userScreen15", "scr15", GetScreenName(p, "userScreen15"));
        } else
            AddIcon("userScreen6", "scr6", GetScreenName(p, "userScreen6"));
    }

    /**
     * key is expected to be "userScreen" followed by a number. For any other prefix the default
     * stays null, so only a stored profile value can supply a name.
     */
    static public String GetScreenName(UserProfile p, String key) {
        String name = null;

        if (key.startsWith("userScreen")) {
            // Skips the ten characters of "userScreen". A non-numeric remainder makes parseInt
            // throw NumberFormatException.
            String idxString = key.substring(10);
            switch (Integer.parseInt(idxString)) {
                case 1:
                    name = Trans.t(410);
                    break;
                case 2:
                    name = Trans.t(237);
                    break;
                case 3:
                    name = Trans.t(172);
                    break;
                case 4:
                    name = Trans.t(58);
                    break;
                case 5:
                    name = Trans.t(415);
                    break;
                case 6:
                    name = Trans.t(607);
                    break;
                case 7:
                    name = Trans.t(413);
                    break;
                case 8:
                    name = Trans.t(384);
                    break;
                case 9:
                    name = Trans.t(606);
                    break;
                case 10:
                    name = Trans.t(240);
                    break;
                // Numbers above 10 or below 1 get a bracketed generic name. For example,
                // "userScreen12" at licence level 6 gives "<" plus the translated text plus "
                // 12>", while lower levels leave the number out.
                default:
                    name = "<" + Trans.t(576);
                    if (ThisApplication.licenceLevel >= 6)
                        name += " " + idxString;
                    name += ">";
                    break;
            }
        }

        // A value stored under key plus "_name", such as "userScreen3_name", takes precedence over
        // the default computed above.
        return p.GetExtendedParameter(key + "_name", name);
    }

    /**
     * Selection is handled entirely by the base selector.
     */
    @Override
    public void UVAction(UVGuiObject uvo) {
        uvo.getID();

        super.UVAction(uvo);
    }

}

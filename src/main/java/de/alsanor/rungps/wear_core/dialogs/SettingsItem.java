/*
 * A list row pairing an icon resource id with its displayed title.
 */
package de.alsanor.rungps.wear_core.dialogs;

public class SettingsItem {
    public int iconRes;
    public String title;

    public SettingsItem(int iconRes, String title) {
        this.iconRes = iconRes;
        this.title = title;
    }
}

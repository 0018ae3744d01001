/*
 * Declares one callback, activateBacklight, for a component that can switch the backlight on.
 */
package de.alsanor.rungps_uv_pro_full;

public interface IBacklightActivator {
    public void activateBacklight();
}

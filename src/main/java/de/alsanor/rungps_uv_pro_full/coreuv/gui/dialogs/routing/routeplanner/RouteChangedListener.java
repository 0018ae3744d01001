/*
 * Callback for reacting after the planned route has changed.
 */
package de.alsanor.rungps_uv_pro_full.coreuv.gui.dialogs.routing.routeplanner;

public interface RouteChangedListener {

    public void routeHasChanged();
}

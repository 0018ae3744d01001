/*
 * Info button showing the lead or lag against the loaded navigation route. GetSkin fetches the
 * route's virtual lead in seconds and caches it, and GetValue formats that cached value.
 * Integer.MIN_VALUE marks the case with no route and gives a gray skin and a placeholder text.
 */
package de.alsanor.rungps.wear_core.rungps.buttons.impl;

import de.alsanor.framework.rungps.coreuv.components.navigator.Route;
import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;
import de.alsanor.framework.rungps.coreuv.utils.FormatUtils;
import de.alsanor.rungps.wear_core.rungps.buttons.InfoButtonSkin;

public class IBVirtualLead extends IBTime {

    int virtualLeadSec = Integer.MIN_VALUE;

    public IBVirtualLead() {
        super("virtualLead", 483);
    }

    int GetVirtualLeadSec() {
        Route r = RunGPSBase.getInstance().getNavigator().getRoute();
        if (r == null) return Integer.MIN_VALUE;
        return r.GetVirtualLeadSec();
    }

    @Override
    public String GetValue() {
        if (virtualLeadSec == Integer.MIN_VALUE) return "--:--";
        return FormatUtils.FormatTimeShort(virtualLeadSec);
    }

    @Override
    public int GetSkin() {
        // GetValue relies on this assignment, so GetSkin must run first for the text to be
        // current; a lead of -75 gives red.
        virtualLeadSec = GetVirtualLeadSec();
        if (virtualLeadSec == Integer.MIN_VALUE) return InfoButtonSkin.gray;
        if (virtualLeadSec >= 0) return InfoButtonSkin.green;
        return InfoButtonSkin.red;
    }
}

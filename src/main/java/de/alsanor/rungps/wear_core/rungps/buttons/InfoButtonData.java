/*
 * Base description of one info field that subclasses override: a type key, a title translated from
 * an index, and defaults of empty value and unit, no panel, gray skin and an altitude diagram
 * axis. The lap selection is static and shared by every instance. Wear compatibility follows from
 * the panel and skin overrides.
 */
package de.alsanor.rungps.wear_core.rungps.buttons;

import de.alsanor.framework.rungps.coreuv.components.diagram.DiagramDataProvider;
import de.alsanor.framework.rungps.coreuv.components.translation.Trans;
import de.alsanor.framework.rungps.guiuv.panels.UVPanel;
import de.alsanor.framework.rungps.guiuv.skins.UVSkin;

import java.text.DecimalFormat;

public abstract class InfoButtonData {
    protected String type;
    protected int titleTextIndex;
    protected int foreColor = UVSkin.color("infoButtonValueFG");
    /**
     * Because this is static, SetSelectedLap changes it for all data objects at once; it is -1
     * until the first call.
     */
    protected static int selectedLap = -1;

    static final DecimalFormat df0_0 = new DecimalFormat("0.0");
    static final DecimalFormat df0_00 = new DecimalFormat("0.00");

    public InfoButtonData(String type, int titleTextIndex)
    {
        this.type = type;
        this.titleTextIndex = titleTextIndex;
    }

    public String GetType() {
        return type;
    }

    public String GetTitle()
    {
        return Trans.t(titleTextIndex);
    }

    public String GetOrigTitle()
    {
        return Trans.t(titleTextIndex);
    }

    public String GetValue()
    {
        return "";
    }

    public String GetUnit()
    {
        return "";
    }

    public UVPanel GetDisplayPanel()
    {
        return null;
    }

    public int GetSkin()
    {
        return InfoButtonSkin.gray;
    }

    public double GetAnalogPointerValue() {
        // The default is -Double.MAX_VALUE, the lowest finite double.
        return -Double.MAX_VALUE;
    }

    public int GetForeColor()
    {
        return foreColor;
    }

    public int GetOSMZoom() {
        return 0;
    }

    public static void SetSelectedLap(int selectedLap_) {
        selectedLap = selectedLap_;
    }

    public boolean GetDiagramFollow() {
        return false;
    }
    public DiagramDataProvider.DiagramYType GetDiagramYType() {
        return DiagramDataProvider.DiagramYType.altitude;
    }

    public String format0_0(double d)
    {
        return df0_0.format(d);
    }

    public String format0_00(double d)
    {
        return df0_00.format(d);
    }

    /**
     * True only with no panel and a skin that is neither map nor diagram; the gray default passes.
     */
    public boolean isWearCompatible() {
        return GetDisplayPanel() == null
                && GetSkin() != InfoButtonSkin.map
                && GetSkin() != InfoButtonSkin.diagram;
    }
}

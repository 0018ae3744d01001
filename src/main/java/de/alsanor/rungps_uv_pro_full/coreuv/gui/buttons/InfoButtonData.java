/*
 * Holds what one info button shows: a type key, a title looked up by text index, value and unit
 * strings, a skin id from InfoButtonSkin and a foreground color. The defaults here give an empty
 * value and unit, the gray skin, no panel, no diagram follow and zoom 0, and subclasses override
 * only the getters they need. selectedLap is static, so SetSelectedLap changes it for every
 * instance at once.
 */
package de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons;

import de.alsanor.framework.rungps.coreuv.components.diagram.DiagramDataProvider;
import de.alsanor.framework.rungps.coreuv.components.translation.Trans;
import de.alsanor.framework.rungps.guiuv.panels.UVPanel;
import de.alsanor.framework.rungps.guiuv.skins.UVSkin;

import java.text.DecimalFormat;

/**
 * Provides the data of an info button.
 * <br>An info button shows a text or value.
 */

public abstract class InfoButtonData
{
	public InfoButtonData(String type, int titleTextIndex)
	{
		this.type = type;
		this.titleTextIndex = titleTextIndex;
	}

	protected static int selectedLap = -1;
	protected String type;
	protected int foreColor = UVSkin.color("infoButtonValueFG");
	protected int titleTextIndex;

	public String GetType() { return type; }
	public String GetTitle() { return Trans.t(titleTextIndex); }
	public String GetOrigTitle() { return Trans.t(titleTextIndex); }
	public String GetValue() { return ""; }
	public String GetUnit() { return ""; }
	public int GetSkin() { return InfoButtonSkin.gray; }
	public int GetForeColor() { return foreColor; }
	public static void SetSelectedLap(int lap) { selectedLap = lap; }

	public DiagramDataProvider.DiagramYType GetDiagramYType() { return DiagramDataProvider.DiagramYType.altitude; }
	static final DecimalFormat df0_0 = new DecimalFormat("0.0");
	static final DecimalFormat df0_00 = new DecimalFormat("0.00");
	public String format0_0(double d) { return df0_0.format(d); }
	public String format0_00(double d) { return df0_00.format(d); }

	/**
	 * Calls the overridable GetDisplayPanel and GetSkin, so a subclass that returns a panel or the
	 * map or diagram skin becomes incompatible without overriding this method.
	 */
	public boolean isWearCompatible()
	{
		return GetDisplayPanel() == null &&
			GetSkin() != InfoButtonSkin.map &&
			GetSkin() != InfoButtonSkin.diagram;
	}

	public double GetAnalogPointerValue()
	{
		return - Double.MAX_VALUE;
	}

	public boolean GetDiagramFollow()
	{
		return false;
	}

	public UVPanel GetDisplayPanel()
	{
		return null;
	}

	public int GetOSMZoom()
	{
		return 0;
	}

}

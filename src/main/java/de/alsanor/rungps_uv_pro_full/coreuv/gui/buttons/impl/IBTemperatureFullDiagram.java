/*
 * Configures a diagram-skinned button that plots temperature with GetDiagramFollow returning
 * false, the counterpart of IBTemperatureFollowDiagram, which returns true. It overrides no text
 * value.
 */
package de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.impl;

import de.alsanor.framework.rungps.coreuv.components.diagram.DiagramDataProvider;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.InfoButtonData;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.InfoButtonSkin;

public class IBTemperatureFullDiagram extends InfoButtonData
{
	public IBTemperatureFullDiagram()
	{
		super("temperatureFullDiagram", 656);
	}
	
	@Override
	public int GetSkin() { return InfoButtonSkin.diagram; }

	@Override
	public DiagramDataProvider.DiagramYType GetDiagramYType() { return DiagramDataProvider.DiagramYType.temperature; }

	@Override
	public boolean GetDiagramFollow() { return false; }
}

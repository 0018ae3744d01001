/*
 * Diagram-skinned info button plotting pace on the Y axis, with follow mode switched off; it
 * otherwise matches the pace follow diagram button.
 */
package de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.impl;

import de.alsanor.framework.rungps.coreuv.components.diagram.DiagramDataProvider;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.InfoButtonData;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.InfoButtonSkin;

public class IBPaceFullDiagram extends InfoButtonData
{
	public IBPaceFullDiagram()
	{
		super("paceFullDiagram", 686);
	}

	@Override
	public int GetSkin()
	{
		return InfoButtonSkin.diagram;
	}

	@Override
	public DiagramDataProvider.DiagramYType GetDiagramYType()
	{
		return DiagramDataProvider.DiagramYType.pace;
	}
	
	@Override
	public boolean GetDiagramFollow()
	{
		// Returning false is the only difference from IBPaceFollowDiagram, which returns true.
		return false;
	}
}

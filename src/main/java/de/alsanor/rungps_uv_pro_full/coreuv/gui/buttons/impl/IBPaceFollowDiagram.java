/*
 * Diagram-skinned info button plotting pace on the Y axis, with follow mode switched on, unlike
 * the full pace diagram button, which returns false.
 */
package de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.impl;

import de.alsanor.framework.rungps.coreuv.components.diagram.DiagramDataProvider;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.InfoButtonData;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.InfoButtonSkin;

public class IBPaceFollowDiagram extends InfoButtonData
{
	public IBPaceFollowDiagram()
	{
		super("paceFollowDiagram", 685);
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
		// Returning true selects the following diagram mode; IBPaceFullDiagram has the same skin
		// and Y type but returns false here.
		return true;
	}
}

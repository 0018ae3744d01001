/*
 * Configures a diagram-skinned button that plots speed with GetDiagramFollow returning true, the
 * counterpart of IBSpeedFullDiagram, which returns false. It supplies no text value of its own.
 */
package de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.impl;

import de.alsanor.framework.rungps.coreuv.components.diagram.DiagramDataProvider;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.InfoButtonData;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.InfoButtonSkin;

public class IBSpeedFollowDiagram extends InfoButtonData
{
	public IBSpeedFollowDiagram()
	{
		super("speedFollowDiagram", 558);
	}
	
	@Override
	public int GetSkin() { return InfoButtonSkin.diagram; }

	@Override
	public DiagramDataProvider.DiagramYType GetDiagramYType() { return DiagramDataProvider.DiagramYType.speed; }

	@Override
	public boolean GetDiagramFollow() { return true; }
}

/*
 * Configures a diagram-skinned button that plots speed with GetDiagramFollow returning false, the
 * counterpart of IBSpeedFollowDiagram, which returns true. It defines no text value itself.
 */
package de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.impl;

import de.alsanor.framework.rungps.coreuv.components.diagram.DiagramDataProvider;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.InfoButtonData;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.InfoButtonSkin;

public class IBSpeedFullDiagram extends InfoButtonData
{
	public IBSpeedFullDiagram()
	{
		super("speedFullDiagram", 559);
	}
	
	@Override
	public int GetSkin() { return InfoButtonSkin.diagram; }

	@Override
	public DiagramDataProvider.DiagramYType GetDiagramYType() { return DiagramDataProvider.DiagramYType.speed; }

	@Override
	public boolean GetDiagramFollow() { return false; }
}

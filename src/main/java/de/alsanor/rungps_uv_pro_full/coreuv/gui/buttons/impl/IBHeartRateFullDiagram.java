/*
 * Configures a diagram-skinned button that plots heart rate with following turned off, the
 * counterpart of the follow diagram button.
 */
package de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.impl;

import de.alsanor.framework.rungps.coreuv.components.diagram.DiagramDataProvider;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.InfoButtonData;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.InfoButtonSkin;

public class IBHeartRateFullDiagram extends InfoButtonData
{
	public IBHeartRateFullDiagram() {
		super("heartRateFullDiagram", 644);
	}

	@Override
	public int GetSkin() {
		return InfoButtonSkin.diagram;
	}

	@Override
	public DiagramDataProvider.DiagramYType GetDiagramYType() { 
		return DiagramDataProvider.DiagramYType.heartRate; 
	}

	/**
	 * Returning false is the only difference from IBHeartRateFollowDiagram; the skin and Y type
	 * are the same.
	 */
	@Override
	public boolean GetDiagramFollow() { 
		return false; 
	}
}

/*
 * Configures a diagram-skinned button that plots heart rate with following turned on, unlike the
 * full heart-rate diagram button, which has following turned off.
 */
package de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.impl;

import de.alsanor.framework.rungps.coreuv.components.diagram.DiagramDataProvider;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.InfoButtonData;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.InfoButtonSkin;

public class IBHeartRateFollowDiagram extends InfoButtonData
{
	public IBHeartRateFollowDiagram() {
		super("heartRateFollowDiagram", 643);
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
	 * Returning true is the only difference from IBHeartRateFullDiagram; the skin and Y type are
	 * the same.
	 */
	@Override
	public boolean GetDiagramFollow() { 
		return true; 
	}
}

/*
 * Configures a diagram-skinned button that plots the cadence series with GetDiagramFollow
 * returning true; apart from that flag it matches the full cadence diagram button.
 */
package de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.impl;

import de.alsanor.framework.rungps.coreuv.components.diagram.DiagramDataProvider;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.InfoButtonData;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.InfoButtonSkin;

public class IBCadenceFollowDiagram extends InfoButtonData {
	public IBCadenceFollowDiagram() {
		super("cadenceFollowDiagram", 659);
	}

	@Override
	public int GetSkin() {
		return InfoButtonSkin.diagram;
	}

	@Override
	public DiagramDataProvider.DiagramYType GetDiagramYType() {
		return DiagramDataProvider.DiagramYType.cadence;
	}

	@Override
	public boolean GetDiagramFollow() {
		return true;
	}
}

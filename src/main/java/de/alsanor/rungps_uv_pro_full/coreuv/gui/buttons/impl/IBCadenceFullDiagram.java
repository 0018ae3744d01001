/*
 * Configures a diagram-skinned button that plots the cadence series with GetDiagramFollow
 * returning false, the only difference from the following cadence diagram button.
 */
package de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.impl;

import de.alsanor.framework.rungps.coreuv.components.diagram.DiagramDataProvider;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.InfoButtonData;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.InfoButtonSkin;

public class IBCadenceFullDiagram extends InfoButtonData {
	public IBCadenceFullDiagram() {
		super("cadenceFullDiagram", 660);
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
		return false;
	}
}

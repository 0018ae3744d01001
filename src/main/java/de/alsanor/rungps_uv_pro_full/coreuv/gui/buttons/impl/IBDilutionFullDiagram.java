/*
 * Configures a diagram-skinned button that plots the dilution series with GetDiagramFollow
 * returning false, which is its only difference from the following dilution diagram button.
 */
package de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.impl;

import de.alsanor.framework.rungps.coreuv.components.diagram.DiagramDataProvider;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.InfoButtonData;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.InfoButtonSkin;

public class IBDilutionFullDiagram extends InfoButtonData {
	public IBDilutionFullDiagram() {
		super("dilutionFullDiagram", 658);
	}

	@Override
	public int GetSkin() {
		return InfoButtonSkin.diagram;
	}

	@Override
	public DiagramDataProvider.DiagramYType GetDiagramYType() {
		return DiagramDataProvider.DiagramYType.dilution;
	}

	@Override
	public boolean GetDiagramFollow() {
		return false;
	}
}

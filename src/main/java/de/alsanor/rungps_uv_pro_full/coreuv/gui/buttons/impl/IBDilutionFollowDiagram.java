/*
 * Configures a diagram-skinned button that plots the dilution series with GetDiagramFollow
 * returning true; apart from that flag it is identical to the full dilution diagram button.
 */
package de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.impl;

import de.alsanor.framework.rungps.coreuv.components.diagram.DiagramDataProvider;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.InfoButtonData;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.InfoButtonSkin;

public class IBDilutionFollowDiagram extends InfoButtonData {
	public IBDilutionFollowDiagram() {
		super("dilutionFollowDiagram", 657);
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
		return true;
	}
}

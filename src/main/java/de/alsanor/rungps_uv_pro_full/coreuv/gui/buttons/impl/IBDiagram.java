/*
 * Supplies a DiagramPanel as the display panel of this info button.
 */
package de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.impl;

import de.alsanor.framework.rungps.guiuv.panels.UVPanel;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.InfoButtonData;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.panels.DiagramPanel;

public class IBDiagram extends InfoButtonData {
	public IBDiagram() {
		super("diagram", 415);
	}

	DiagramPanel diagramPanel;

	@Override
	public UVPanel GetDisplayPanel() {
		// The panel is created on the first call only; every later call returns that same
		// instance.
		if (diagramPanel == null)
			diagramPanel = new DiagramPanel();
		return diagramPanel;
	}
}

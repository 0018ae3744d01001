package de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.impl;

import de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.InfoButtonData;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.InfoButtonSkin;

public class IBDetailMap extends InfoButtonData {
	public IBDetailMap() {
		super("detailMap", 562);
	}

	@Override
	public int GetSkin() {
		return InfoButtonSkin.map;
	}

	@Override
	public int GetOSMZoom() {
		return 18;
	}
}

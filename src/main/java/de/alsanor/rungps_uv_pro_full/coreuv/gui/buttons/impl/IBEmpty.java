/*
 * Supplies a blank info button: it takes the gray skin and an empty title and overrides nothing
 * else.
 */
package de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.impl;

import de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.InfoButtonData;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.InfoButtonSkin;

public class IBEmpty extends InfoButtonData
{
	/**
	 * Registers the button under the key "empty" with a numeric id, both handed to InfoButtonData.
	 */
	public IBEmpty() {
		super("empty", 475);
	}

	@Override
	public int GetSkin() {
		return InfoButtonSkin.gray;
	}

	@Override
	public String GetTitle() {
		return "";
	}
}

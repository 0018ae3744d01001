/*
 * Info button with no value of its own; its purpose is to supply a NearestWikipediaArticlePanel as
 * its detail view.
 */
package de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.impl;

import de.alsanor.framework.rungps.guiuv.panels.UVPanel;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.InfoButtonData;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.panels.sub_panels.NearestWikipediaArticlePanel;

public class IBNearestWikipediaArticle extends InfoButtonData
{
	NearestWikipediaArticlePanel nearestWikipediaArticlePanel;

	public IBNearestWikipediaArticle()
	{
		super("nearestWikipediaArticle", 604);
	}

	@Override
	public UVPanel GetDisplayPanel()
	{
		// The panel is built on the first request and cached in the field, so later calls return
		// the same instance.
		if(nearestWikipediaArticlePanel == null) nearestWikipediaArticlePanel = new NearestWikipediaArticlePanel();
		return nearestWikipediaArticlePanel;
	}
}

package de.alsanor.rungps_uv_pro_full.coreuv.gui.panels;

/**
 * Implemented by panels that must redraw at regular intervals, not only on input.
 */
public interface MainPanelRefreshListener
{
	void IntervalBasedRefresh();
}

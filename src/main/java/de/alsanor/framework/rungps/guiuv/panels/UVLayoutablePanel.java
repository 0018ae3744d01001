/*
 * Panel whose children are positioned by an optional UVPanelLayout, applied whenever the panel is
 * sized and reapplied at once when a layout is set on a panel that already has a size.
 */
package de.alsanor.framework.rungps.guiuv.panels;

public class UVLayoutablePanel extends UVPanel {

	UVPanelLayout layout;
	protected int numberOfObjectsDisplayed = 0;

	public void SetLayout(UVPanelLayout layout) {
		this.layout = layout;
		if(width != 0 && height != 0)
			SetDimension(x, y, width, height);
	}

	public void SetLayout(String name) {
		// An unknown name leaves the current layout in place.
		UVPanelLayout l = UVPanelLayoutRegistry.Get(name);
		if(l != null)
			SetLayout(l);
	}

	@Override
	public void SetDimension(int x, int y, int width, int height) {
		super.SetDimension(x, y, width, height);

		if(layout == null) 
			return;

		numberOfObjectsDisplayed = layout.SetDimension(x, y, width, height, children);
	}

}

/*
 * A panel filled by one orange button that asks the training controller to split the running
 * training. Input and actions are ignored while the application is locked.
 */
package de.alsanor.rungps_uv_pro_full.coreuv.gui.panels;

import android.graphics.Canvas;

import de.alsanor.framework.rungps.coreuv.components.translation.Trans;
import de.alsanor.framework.rungps.frameworks.application.ThisApplication;
import de.alsanor.framework.rungps.guiuv.UVGuiObject;
import de.alsanor.framework.rungps.guiuv.buttons.UVTextButton;
import de.alsanor.framework.rungps.guiuv.listeners.UVActionListener;
import de.alsanor.framework.rungps.guiuv.panels.UVPanel;
import de.alsanor.framework.rungps.guiuv.skins.UVSkin;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.controller.RunGPSController;

public class SimpleTrainingSplitPanel extends UVPanel implements UVActionListener
{
	UVTextButton button = new UVTextButton(Trans.t(85)); // split

	public SimpleTrainingSplitPanel()
	{
		SetBackgroundColor(UVSkin.color("dialogBG"));
		
		button.SetActionListener(this);
		button.SetGradient("grbRecOrange");
		// Scales the label font relative to the button size.
		button.SetFontMultiplier(0.3f);
		button.SetBackgroundColor(backgroundColor);
		AddChild(button);
	}

	/**
	 * Only the button is drawn; since it covers the whole panel, no separate background is needed.
	 */
	@Override
	public void Paint(Canvas canvas)
	{
		button.Paint(canvas);
	}

	@Override
    public void SetDimension(int ax1, int ay1, int ax2, int ay2)
	{
		super.SetDimension(ax1, ay1, ax2, ay2);

		button.SetDimension(ax1, ay1, ax2, ay2);
	}

	@Override
	public void UVAction(UVGuiObject sender)
	{
		// Presses are dropped while the application is locked.
		if (ThisApplication.isLocked) return;
		
		if (sender == button)
		{
			// split
			RunGPSController.getInstance().SplitTraining();
		}
	}

	@Override
    public boolean OnMouseDown(int ax, int ay)
	{
		// While locked, the press is reported unhandled and never reaches the button.
		if (ThisApplication.isLocked) return false;

		if (super.OnMouseDown(ax, ay)) return true;

		return false;
	}

	@Override
    public boolean OnMouseUp(int ax, int ay)
	{
		// Mirrors OnMouseDown so a locked app ignores releases too.
		if (ThisApplication.isLocked) return false;

		if (super.OnMouseUp(ax, ay)) return true;

		return false;
	}
}

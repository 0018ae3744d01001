/*
 * A panel filled by one button that starts or stops training through the controller. Every paint
 * sets the label and colour from whether the lap stopwatch is running. The button shows "start" on
 * green when stopped and "stop" on red when running. Input is ignored while the application is
 * locked.
 */
package de.alsanor.rungps_uv_pro_full.coreuv.gui.panels;

import android.graphics.Canvas;

import de.alsanor.framework.rungps.coreuv.components.translation.Trans;
import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;
import de.alsanor.framework.rungps.frameworks.application.ThisApplication;
import de.alsanor.framework.rungps.guiuv.UVGuiObject;
import de.alsanor.framework.rungps.guiuv.buttons.UVTextButton;
import de.alsanor.framework.rungps.guiuv.listeners.UVActionListener;
import de.alsanor.framework.rungps.guiuv.panels.UVPanel;
import de.alsanor.framework.rungps.guiuv.skins.UVSkin;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.controller.RunGPSController;

public class SimpleTrainingStartStopPanel extends UVPanel implements UVActionListener
{
	UVTextButton button = new UVTextButton(Trans.t(83)); // start

	public SimpleTrainingStartStopPanel()
	{
		SetBackgroundColor(UVSkin.color("dialogBG"));
		
		button.SetActionListener(this);
		button.SetGradient("grbRecGreen");
		button.SetFontMultiplier(0.3f);
		button.SetBackgroundColor(backgroundColor);
		AddChild(button);
	}

	@Override
	public void Paint(Canvas canvas)
	{
		// Syncs the label before drawing, so a start or stop made elsewhere still shows correctly.
		SetStartStop();
		button.Paint(canvas);
	}

	@Override
    public void SetDimension(int ax1, int ay1, int ax2, int ay2)
	{
		super.SetDimension(ax1, ay1, ax2, ay2);
		
		button.SetDimension(ax1, ay1, ax2, ay2);
	}

	/**
	 * Running gives text 84 on red, stopped gives text 83 on green; the gradient changes only
	 * together with the text.
	 */
	void SetStartStop()
	{
		boolean running = RunGPSBase.getInstance().getTrainingProfile().getLapStopWatch().IsRunning();		
		String label = Trans.t(running ? 84 : 83); // start stop
		String gradient = running ? "grbRecRed" : "grbRecGreen";				
		
		if (button.GetText() != label)
		{
			button.SetText(label);
			button.SetGradient(gradient);
		}
	}

	@Override
	public void UVAction(UVGuiObject sender)
	{
		if (ThisApplication.isLocked) return;
		
		if (sender == button)
		{
			RunGPSController.getInstance().StartStopTraining();
			// Updates the label right after toggling instead of waiting for the next paint.
			SetStartStop();
		}
	}

	@Override
    public boolean OnMouseDown(int ax, int ay)
	{
		// While locked, touches are reported unhandled and never reach the button.
		if (ThisApplication.isLocked) return false;

		if (super.OnMouseDown(ax, ay)) return true;

		return false;
	}

	@Override
    public boolean OnMouseUp(int ax, int ay)
	{
		if (ThisApplication.isLocked) return false;

		if (super.OnMouseUp(ax, ay)) return true;

		return false;
	}
}

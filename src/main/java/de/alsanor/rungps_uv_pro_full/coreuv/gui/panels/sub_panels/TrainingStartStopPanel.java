/*
 * Shows a training header strip with a start/stop button on the left, a split button on the right,
 * a centred logo, and the training title next to a sport icon. SetDimension positions every child
 * from the panel's bounds. Each Paint first calls SetStartStop so the button text and colour
 * follow the lap stopwatch, and then redraws everything over a background image. Button taps reach
 * the RunGPSController singleton through UVAction, and a tap anywhere else inside the panel opens
 * a TrainingDialog. While ThisApplication.isLocked is set, all of this input is ignored.
 */
package de.alsanor.rungps_uv_pro_full.coreuv.gui.panels.sub_panels;

import android.graphics.Canvas;
import android.graphics.Color;

import de.alsanor.framework.rungps.coreuv.components.translation.Trans;
import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;
import de.alsanor.framework.rungps.frameworks.application.ThisApplication;
import de.alsanor.framework.rungps.guiuv.UVGui;
import de.alsanor.framework.rungps.guiuv.UVGuiObject;
import de.alsanor.framework.rungps.guiuv.buttons.UVTextButton;
import de.alsanor.framework.rungps.guiuv.graphics.UVPictureBox;
import de.alsanor.framework.rungps.guiuv.images.UVImage;
import de.alsanor.framework.rungps.guiuv.labels.UVMultilineLabel;
import de.alsanor.framework.rungps.guiuv.listeners.UVActionListener;
import de.alsanor.framework.rungps.guiuv.panels.UVPanel;
import de.alsanor.framework.rungps.guiuv.resources.UVResourceManager;
import de.alsanor.framework.rungps.guiuv.skins.UVSkin;
import de.alsanor.framework.rungps.guiuv.utils.Rectangle;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.controller.RunGPSController;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.dialogs.TrainingDialog;

public class TrainingStartStopPanel extends UVPanel implements UVActionListener {

	UVTextButton startStopButton = new UVTextButton(Trans
			.t(83));
	UVTextButton splitButton = new UVTextButton(Trans
			.t(85));
	UVPictureBox sportPictureBox = new UVPictureBox("sp_default", true);
	UVPictureBox logoPictureBox = new UVPictureBox("logo", true);
	UVMultilineLabel titleLabel = new UVMultilineLabel("");
	UVImage blueHeadFragImage = UVResourceManager.getInstance().GetUVImage(
			"bhf", false);

	public TrainingStartStopPanel() {
		SetBackgroundColor(Color.rgb(226, 237, 244));
		startStopButton.SetActionListener(this);
		startStopButton.SetGradient("grbRecGreen", "grbRecBlack");
		startStopButton.SetFontMultiplier(0.3f);
		startStopButton.SetBackgroundColor(backgroundColor);
		AddChild(startStopButton);
		splitButton.SetGradient("grbRecOrange", "grbRecBlack");
		splitButton.SetFontMultiplier(0.3f);
		splitButton.SetActionListener(this);
		splitButton.SetBackgroundColor(backgroundColor);
		AddChild(splitButton);
		titleLabel.SetForeColor(UVSkin.color("trainingStartStopPanelFG"));
	}

	@Override
	public void Paint(Canvas canvas) {
		// Refreshing on every paint keeps the button in step with a stopwatch that was started or
		// stopped somewhere other than this panel.
		SetStartStop();
		Clear(canvas);
		blueHeadFragImage.DrawImage(canvas, new Rectangle(x, y, width, height));
		logoPictureBox.Paint(canvas);
		RunGPSBase runGPSBase = RunGPSBase.getInstance();
		String sportName = runGPSBase.getTrainingProfile().sport;
		String sportImage = "sp_" + sportName;
		// A sport that is not standard falls back to "sp_default" instead of building an image
		// name from its own name.
		if (RunGPSBase.getInstance().getSports().IsStdSport(sportName))
			sportPictureBox.SetPicture(sportImage);
		else
			sportPictureBox.SetPicture("sp_default");
		float newFontSize = UVGui.ScaleFont(UVGui.isHorizontal ? 12 : 8);
		String title = runGPSBase.getTrainingProfile().getName();
		// A null or empty profile name is replaced by translated text 74.
		if (title == null || title.length() == 0)
			title = Trans.t(74);
		titleLabel.SetFontSize(newFontSize);
		titleLabel.SetText(title);
		titleLabel.Paint(canvas);
		startStopButton.Paint(canvas);
		splitButton.Paint(canvas);
	}

	@Override
	public void SetDimension(int x, int y, int width, int height) {
		super.SetDimension(x, y, width, height);
		int offset = UVGui.Scale(2);
		int yofs = y + offset;
		// Both buttons are squares that fill the height minus a margin at top and bottom; for
		// example, height 60 with a margin of 2 gives 56 by 56.
		int bt_wh = height - 2 * offset;
		startStopButton.SetDimension(x + offset, yofs, bt_wh, bt_wh);
		splitButton.SetDimension(x + width - bt_wh - offset, yofs, bt_wh,
				bt_wh);
		int logoWH_x = UVGui.Scale(77);
		int logoWH_y = UVGui.Scale(20);
		logoPictureBox.SetDimension(x + (width - logoWH_x) / 2, yofs, logoWH_x,
				logoWH_y);
		int imageSize = UVGui.Scale(22);
		// The sport icon sits just right of the start/stop button, below the logo row.
		sportPictureBox.SetDimension(x + offset * 2 + bt_wh, yofs
				+ UVGui.Scale(26), imageSize, imageSize);
		int tx = sportPictureBox.getX() + sportPictureBox.getWidth() + 1;
		int ty = y + UVGui.Scale(21);
		int th = height - offset - UVGui.Scale(21);
		// The title spans from the icon's right edge to bt_wh short of the panel's right edge,
		// which is about where the split button begins.
		titleLabel.SetDimension(tx, ty, x + width - tx - bt_wh, th);
	}

	void SetStartStop() {
		boolean isRunning = RunGPSBase.getInstance().getTrainingProfile()
				.getLapStopWatch().IsRunning();
		String newTitle = Trans.t(isRunning ? 84 : 83);
		String newColor = isRunning ? "grbRecRed" : "grbRecGreen";
		// The gradient is reapplied only together with a change of text.
		if (startStopButton.GetText() != newTitle) {
			startStopButton.SetText(newTitle);
			startStopButton.SetGradient(newColor);
		}
		newTitle = Trans.t(85);
		splitButton.SetText(newTitle);
	}

	@Override
	public void UVAction(UVGuiObject source) {
		if (ThisApplication.isLocked)
			return;
		if (source == startStopButton) {
			RunGPSController.getInstance().StartStopTraining();
			// Updating right away shows the new state without waiting for the next Paint.
			SetStartStop();
		}
		if (source == splitButton) {
			RunGPSController.getInstance().SplitTraining();
		}
	}

	@Override
	public boolean OnMouseDown(int x, int y) {
		if (ThisApplication.isLocked)
			return false;
		if (super.OnMouseDown(x, y))
			return true;
		return false;
	}

	@Override
	public boolean OnMouseUp(int x, int y) {
		if (ThisApplication.isLocked)
			return false;
		boolean hasProcessed = false;
		// Children get the event first; the dialog opens only if none of them handles it and the
		// point lies inside the panel, and the method still returns false in that case.
		hasProcessed = super.OnMouseUp(x, y);
		if (hasProcessed == false)
			if (IsWithin(x, y)) {
				UVGui.GetInstance().DisplayDialog(new TrainingDialog());
			}
		return hasProcessed;
	}

}

/*
 * Counts down a configured delay before starting a training. The constructor records the start
 * tick and launches DelayThread, which polls every 200 ms. The thread repaints when the shown
 * second changes, speaks the count, and starts the training at zero. The user can start early with
 * button1 or the seconds label, or leave with button2. claimFinish lets only the first of the
 * thread and the UI end the dialog. A lock button sets a global lock that blocks every other
 * action.
 */
package de.alsanor.rungps_uv_pro_full.coreuv.gui.dialogs;

import android.graphics.Canvas;
import android.graphics.Color;

import de.alsanor.framework.rungps.coreuv.components.talking.TalkingInformationEngine;
import de.alsanor.framework.rungps.coreuv.components.translation.Trans;
import de.alsanor.framework.rungps.coreuv.components.translation.VoiceTrans;
import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;
import de.alsanor.framework.rungps.frameworks.application.ThisApplication;
import de.alsanor.framework.rungps.frameworks.exact_time.Ticker;
import de.alsanor.framework.rungps.guiuv.UVGui;
import de.alsanor.framework.rungps.guiuv.UVGuiObject;
import de.alsanor.framework.rungps.guiuv.buttons.UVImageButton;
import de.alsanor.framework.rungps.guiuv.buttons.UVTextButton;
import de.alsanor.framework.rungps.guiuv.dialogs.UV2ButtonDialog;
import de.alsanor.framework.rungps.guiuv.panels.UVLayoutablePanel;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.controller.RunGPSController;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.panels.MainPanelRefreshListener;

public class DelayedStartDialog extends UV2ButtonDialog implements
		MainPanelRefreshListener {

	UVTextButton secsLabel = new UVTextButton("");
	UVImageButton lockButton = null;

	long callTime = 0;
	int delaySecs = RunGPSBase.getInstance().getConfiguration()
			.getTrainingStartDelay();
	/**
	 * Read by the polling thread and written under claimFinish, so volatile makes the change
	 * visible to the thread.
	 */
	volatile boolean cancelled = false;
	int lastSpokenSecs;

	/**
	 * The first caller gets true and sets cancelled. Every later caller gets false, so training is
	 * started and the dialog exited at most once.
	 */
	private synchronized boolean claimFinish() {
		if (cancelled)
			return false;
		cancelled = true;
		return true;
	}

	public DelayedStartDialog() {
		super("delayedTrainingStartDialog", Trans
				.t(857), Trans
				.t(858), Trans.t(88),
				new UVLayoutablePanel());

		innerPanel.AddChild(secsLabel);
		secsLabel.SetTextColor(Color.WHITE);
		secsLabel.SetGradient(null, null);
		secsLabel.SetActionListener(this);

		lockButton = new UVImageButton();
		lockButton.SetPicture("lockIcon");
		lockButton.SetActionListener(this);
		innerPanel.AddChild(lockButton);

		((UVLayoutablePanel) innerPanel).SetLayout("1x1");

		callTime = Ticker.getTicks();

		new Thread(new DelayThread()).start();
	}

	/**
	 * Whole elapsed seconds are subtracted and the result is clamped at 0, for example a delay of
	 * 10 after 3500 ticks gives 10 - 3 = 7.
	 */
	public int getSecs() {
		int secs = delaySecs
				- (int) ((Ticker.getTicks() - callTime) / 1000);
		if (secs < 0)
			secs = 0;
		return secs;
	}

	@Override
	public void Paint(Canvas absoluteCanvas) {
		int secs = getSecs();
		secsLabel.SetText(String.valueOf(secs));
		super.Paint(absoluteCanvas);
	}

	@Override
	public void SetDimension(int x, int y, int w, int h) {
		super.SetDimension(x, y, w, h);
		// s is the scaled size of the lock button and m its margin. The label loses s + m of
		// height to leave room for the button at the bottom-right.
		int s = UVGui.Scale(20);
		int m = UVGui.Scale(4);
		secsLabel.SetDimension(innerPanel.getX(), innerPanel.getY(),
				innerPanel.getWidth(), innerPanel.getHeight() - s - m);
		lockButton.SetDimension(innerPanel.getX() + innerPanel.getWidth() - s
				- m, innerPanel.getY() + innerPanel.getHeight() - s - m, s, s);
	}

	private void ToggleLock() {
		lockButton.Toggle();
		ThisApplication.isLocked = lockButton.IsPressed();
	}

	public void UVAction(UVGuiObject sender) {
		if (sender == lockButton) {
			ToggleLock();
		} else {
			// While locked, start, cancel and all other actions are ignored until the lock button
			// is toggled off.
			if (ThisApplication.isLocked)
				return;
			if (sender == this.button1 || sender == this.secsLabel) {
				if (!claimFinish())
					return;
				RunGPSController.getInstance().StartStopTraining();
				this.listener.DialogExited(this.id, true);
			} else if (sender == this.button2) {
				if (!claimFinish())
					return;
				this.listener.DialogExited(this.id, true);
			} else
			super.UVAction(sender);
		}
	}

	class DelayThread implements Runnable {

		int lastSecs = -1;

		public void run() {

			TalkingInformationEngine tie = TalkingInformationEngine
					.getInstance();

			while (!cancelled) {
				try {
					// An interrupt is swallowed, and the loop just checks cancelled again.
					Thread.sleep(200);
				} catch (InterruptedException e) {
				}

				if (cancelled)
					break;

				int secs = getSecs();
				if (secs != lastSecs) {
					lastSecs = secs;
					invalidate();
				}

				// Announcements go out on multiples of 5 and then on each second below 5, the
				// latter only when the engine is idle. lastSpokenSecs stops the roughly five polls
				// per second from repeating a number.
				int m = secs % 5;
				if (secs == 0) {
					// A false result means the UI already started or cancelled, so the thread ends
					// without acting.
					if (!claimFinish())
						return;
					RunGPSController.getInstance().StartStopTraining();
					listener.DialogExited(id, true);
					return;
				} else if (m == 0 && secs != lastSpokenSecs) {
					lastSpokenSecs = secs;
					tie.Say(String.valueOf(secs) + " " + VoiceTrans.t(773),
							true, false, false);
				} else if (secs < 5 && secs != lastSpokenSecs
						&& !tie.HasSomethingToSay()) {
					lastSpokenSecs = secs;
					tie.Say(String.valueOf(secs), true,
							false, false);
				}
			}
		}
	}

	public void IntervalBasedRefresh() {
		invalidate();
	}
}

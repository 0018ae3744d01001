/*
 * Shows the current song title above four transport buttons (play, pause, previous, next) and
 * forwards each press to a MusicPlayerHelper. Every paint reads the title from the helper and uses
 * "Music Control" when it is empty. A gradient picture, kept out of the child list, is sized and
 * painted by hand behind the children.
 */
package de.alsanor.rungps_uv_pro_full.coreuv.gui.panels;

import android.graphics.Canvas;
import android.graphics.Color;

import de.alsanor.framework.rungps.coreuv.components.translation.Trans;
import de.alsanor.framework.rungps.frameworks.musicControl.MusicPlayerHelper;
import de.alsanor.framework.rungps.guiuv.UVGui;
import de.alsanor.framework.rungps.guiuv.UVGuiObject;
import de.alsanor.framework.rungps.guiuv.buttons.UVImageButton;
import de.alsanor.framework.rungps.guiuv.graphics.UVPictureBox;
import de.alsanor.framework.rungps.guiuv.labels.UVMultilineLabel;
import de.alsanor.framework.rungps.guiuv.listeners.UVActionListener;
import de.alsanor.framework.rungps.guiuv.panels.UVLayoutablePanel;
import de.alsanor.framework.rungps.guiuv.panels.UVPanelLayout;
import de.alsanor.framework.rungps.guiuv.skins.UVSkin;

public class MusicPlayerPanel extends UVLayoutablePanel implements UVActionListener
{
	/**
	 * Not added as a child, so SetDimension and Paint size and draw it here.
	 */
	UVPictureBox gradient = new UVPictureBox("ghf", false);

	/**
	 * Placeholder text; Paint replaces it with the song title.
	 */
	UVMultilineLabel label = new UVMultilineLabel(Trans.t(692));

	UVImageButton startButton = new UVImageButton();
	UVImageButton stopButton = new UVImageButton();
	UVImageButton nextButton = new UVImageButton();
	UVImageButton previousButton = new UVImageButton();

	MusicPlayerHelper mph = new MusicPlayerHelper();

	/**
	 * All three variants hold the same five cells: one spanning the four columns of the first row
	 * and four single cells in the second.
	 */
	UVPanelLayout layout = new UVPanelLayout("mp",
		4, 2, new short[]
		{
		        0, 0, 4, 1,
		        0, 1, 1, 1,
		        1, 1, 1, 1,
		        2, 1, 1, 1,
		        3, 1, 1, 1,

		},
		4, 2, new short[]
		{
		        0, 0, 4, 1,
		        0, 1, 1, 1,
		        1, 1, 1, 1,
		        2, 1, 1, 1,
		        3, 1, 1, 1,

		},
		4, 2, new short[]
		{
		        0, 0, 4, 1,
		        0, 1, 1, 1,
		        1, 1, 1, 1,
		        2, 1, 1, 1,
		        3, 1, 1, 1,

		});

	public MusicPlayerPanel()
	{
		// Takes backgroundColor as it is at construction time.
		label.SetBackgroundColor(backgroundColor);
		label.SetFontSize(UVGui.ScaleFont(10));
		label.SetForeColor(UVSkin.color("musicPlayerPanelFG"));
		startButton.SetPicture("mpst");
		stopButton.SetPicture("mppa");
		previousButton.SetPicture("mppr");
		nextButton.SetPicture("mpne");
		SetLayout(layout);
		AddChild(label);
		startButton.SetActionListener(this);
		AddChild(startButton);
		stopButton.SetActionListener(this);
		AddChild(stopButton);
		previousButton.SetActionListener(this);
		AddChild(previousButton);
		nextButton.SetActionListener(this);
		AddChild(nextButton);
	}

	@Override
	public void SetDimension(int ax1, int ay1, int ax2, int ay2)
	{
		super.SetDimension(ax1, ay1, ax2, ay2);
		// Runs after super.SetDimension, so the gradient and label both cover the whole area
		// whatever super assigned.
		gradient.SetDimension(ax1, ay1, ax2, ay2);
		label.SetDimension(ax1, ay1, ax2, ay2);
	}

	public String GetSongTitle()
	{
		return MusicPlayerHelper.getSongTitleWithArtist();
	}

	@Override
	public void Paint(Canvas canvas)
	{
		String text = GetSongTitle();
		if (text.length() == 0) text = "Music Control";
		if (text != label.GetText()) label.SetText(text);
		gradient.Paint(canvas);
		// background always white
		backgroundColor = Color.WHITE;
		
		super.Paint(canvas);
	}

	/**
	 * Repaints after every press so the buttons and the title refresh.
	 */
	@Override
	public boolean OnMouseDown(int ax, int ay)
	{
		boolean ret = super.OnMouseDown(ax, ay);
		invalidate();
		return ret;
	}

	/**
	 * Each button maps to one helper call, and the method returns after the first match.
	 */
	@Override
	public void UVAction(UVGuiObject sender)
	{
		if (sender == startButton)
		{
			mph.Play();
			return;
		}

		if (sender == stopButton)
		{
			mph.Stop();
			return;
		}

		if (sender == nextButton)
		{
			mph.Next();
			return;
		}

		if (sender == previousButton)
		{
			mph.Previous();
			return;
		}
	}

	public static boolean IsPlaying()
	{
		return false;
	}

	public void SetBackgroundColor(Color color) {
	}
}

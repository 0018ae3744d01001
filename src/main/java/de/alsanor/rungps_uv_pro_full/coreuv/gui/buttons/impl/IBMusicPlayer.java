/*
 * Music-player info button: its title is the current artist and its value is the current song
 * title, both read from MusicPlayerHelper on each call. The detail panel is created lazily and
 * reused, and the button declares itself Wear compatible.
 */
package de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.impl;

import de.alsanor.framework.rungps.frameworks.musicControl.MusicPlayerHelper;
import de.alsanor.framework.rungps.guiuv.panels.UVPanel;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.InfoButtonData;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.panels.MusicPlayerPanel;

public class IBMusicPlayer extends InfoButtonData
{
	/**
	 * Created on the first GetDisplayPanel call and kept for later calls, so each button instance
	 * has at most one panel.
	 */
	MusicPlayerPanel musicPlayerPanel;
	
	public IBMusicPlayer()
	{
		super("musicPlayer", 692);
	}

	@Override
	public String GetTitle()
	{
		return MusicPlayerHelper.getArtist();
	}
	
	@Override
	public String GetValue()
	{
		String title = MusicPlayerHelper.getSongTitle();
		// A null or empty title is shown as "-" so the button never displays a blank value.
		if(title == null || title.length() == 0) return "-";
		return title;
	}

	@Override
	public UVPanel GetDisplayPanel()
	{
		if(musicPlayerPanel == null) musicPlayerPanel = new MusicPlayerPanel();
		return musicPlayerPanel;
	}

	@Override
	public boolean isWearCompatible()
	{
		return true;
	}
}

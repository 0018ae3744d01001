/*
 * Lets the user pick a language and fetch articles near the current GPS position on a background
 * thread, then shows an error box, a "nothing found" box or a WikipediaArticlesDialog. UVAction
 * starts the worker from button1, and from button2 it stops the worker and closes the dialog;
 * run() does the download itself. The volatile flags downloadRunning and stopActionRequested and
 * the downloader field are shared between the GUI thread and the worker. pos must be set before
 * the thread starts, because run() reads it.
 */
package de.alsanor.rungps_uv_pro_full.coreuv.gui.dialogs.online;

import de.alsanor.framework.rungps.coreuv.components.translation.Trans;
import de.alsanor.framework.rungps.coreuv.components.upload_download.DownloadableGeoItemInfo;
import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;
import de.alsanor.framework.rungps.coreuv.data.waypoints.OnlinePlacemarksDownloadWorker;
import de.alsanor.framework.rungps.coreuv.utils.FormatUtils;
import de.alsanor.framework.rungps.coreuv.utils.LanguageCodes;
import de.alsanor.framework.rungps.frameworks.gps.Position;
import de.alsanor.framework.rungps.guiuv.UVGui;
import de.alsanor.framework.rungps.guiuv.UVGuiObject;
import de.alsanor.framework.rungps.guiuv.dialogs.UV2ButtonDialog;
import de.alsanor.framework.rungps.guiuv.dialogs.UVMessageBox;
import de.alsanor.framework.rungps.guiuv.graphics.UVStdProgressBar;
import de.alsanor.framework.rungps.guiuv.horiz_buttons.UVHorizSelect2;
import de.alsanor.framework.rungps.guiuv.labels.UVMultilineLabel;
import de.alsanor.framework.rungps.guiuv.panels.UVPanel;
import de.alsanor.framework.rungps.guiuv.skins.UVSkin;

import java.util.Vector;

public class FindWikipediaDialog extends UV2ButtonDialog implements Runnable
{
	/**
	 * Key under which the chosen language code is kept in the user profile's extended parameters;
	 * the constructor reads it and run() writes it.
	 */
	static final String WIKIPEDIA_LANGUAGE_KEY = "wikipediaLanguage";
	Position pos;
	UVMultilineLabel infoLabel = new UVMultilineLabel(Trans.t(544));
	UVHorizSelect2 languageSelect = new UVHorizSelect2("", Trans.t(545), 
			LanguageCodes.getLanguageNames(FormatUtils.split(Trans.t(546), '|')), 0);
	UVStdProgressBar progressBar = new UVStdProgressBar();
	/**
	 * Set to true before the worker starts, so further button1 clicks start no second thread.
	 */
	volatile boolean downloadRunning = false;
	/**
	 * run() checks this after the download returns; once it is set, no result dialog or message
	 * box appears.
	 */
	volatile boolean stopActionRequested = false;
	Thread thread;
	/**
	 * Assigned by the worker thread in run(), so button2 may still see null right after the start;
	 * then only stopActionRequested takes effect.
	 */
	volatile OnlinePlacemarksDownloadWorker downloader = null;

	public FindWikipediaDialog()
	{
		super("", Trans.t(543), 
				Trans.t(506), Trans.t(73),
				new UVPanel());
		SetBackgroundColor(UVSkin.BG_COLOR);
		innerPanel.SetBackgroundColor(backgroundColor);
		innerPanel.AddChild(infoLabel);
		
		languageSelect.SetBackgroundColor(backgroundColor);
		languageSelect.SetActionListener(this);
		
		// Falls back to the configured text language when no value is saved or the saved one has
		// fewer than two characters.
		String language = RunGPSBase.getInstance().getUserProfile().
			GetExtendedParameter(WIKIPEDIA_LANGUAGE_KEY, null);
		if(language == null || language.length() < 2)
			language = RunGPSBase.getInstance().getConfiguration().getTextLanguage();
		languageSelect.Select(LanguageCodes.getLanguageName(language));
		innerPanel.AddChild(languageSelect);
		innerPanel.AddChild(progressBar);
	}
	
	public void SetDimension(int x, int y, int width, int height)
	{
		super.SetDimension(x, y, width, height);
		// Stacks the label (48 scaled), the selector directly beneath it (22 scaled) and the
		// progress bar 16 scaled units lower, each inset by 4 scaled units on both sides.
		int space = UVGui.Scale(4);
		infoLabel.SetDimension(innerPanel.getX() + space, 
						innerPanel.getY() + space, 
						innerPanel.getWidth() - space*2, 
						UVGui.Scale(48)); 
		languageSelect.SetDimension(innerPanel.getX() + space,
						infoLabel.getY() + infoLabel.getHeight(),
						innerPanel.getWidth() - space*2, 
						UVGui.Scale(22)); 
		progressBar.SetDimension(innerPanel.getX() + space, 
						languageSelect.getY() + languageSelect.getHeight() + space*4, 
						innerPanel.getWidth() - space*2, 
						UVGui.Scale(30)); 
	}
	
	@Override
	public void UVAction(UVGuiObject obj) 
	{
		if(obj == button1)
		{
			if(!downloadRunning)
			{
				pos = RunGPSBase.getInstance().getGPS().GetCurrentPosition();
				// A position of exactly 0,0 counts as having no fix, so a message box is shown
				// instead of starting the download.
				if(pos.latitude == 0.0 && pos.longitude == 0.0)
				{
					UVMessageBox msgBox = new UVMessageBox(
							1, "returnToParent",
							Trans.t(505), Trans.t(507));
					msgBox.SetParent(this);
					UVGui.GetInstance().DisplayDialog(msgBox);
				}
				else
				{
					thread = new Thread(this);
					thread.setName("downloadWikipedia");
					// Set before start() so the flag is already true when this click handler
					// returns.
					downloadRunning = true;
					thread.start();
					button1.SetEnabled(false);
				}
			}
		}
		if(obj == button2 && listener != null)
		{
			// stop runner
			if(downloadRunning)
			{
				// Stops the worker through its own stop request, an interrupt and a join of at
				// most 5000 ms; the dialog then closes whether or not the thread has finished.
				stopActionRequested = true;
				if(downloader != null)
				{
					downloader.RequestStopAction();
					if(thread != null) try
					{
						thread.interrupt();
						thread.join(5000);
					}
					catch(Exception e) {}
				}
			}
			listener.DialogExited("", true);
		}
	}

	public void run() 
	{
		downloadRunning = true;
		// The worker is given this dialog's progress bar so it can report progress into it.
		downloader = new OnlinePlacemarksDownloadWorker(progressBar);
		// Turns the shown language name back into a code, the reverse of the lookup in the
		// constructor.
		String language = LanguageCodes.getLanguageCode(languageSelect.GetSelectedItem());
		if(RunGPSBase.getInstance().getUserProfile().
				GetExtendedParameter(WIKIPEDIA_LANGUAGE_KEY, null) != language) // already saved?
			// save language
			RunGPSBase.getInstance().getUserProfile().
				SetExtendedParameter(WIKIPEDIA_LANGUAGE_KEY, language);
			
		// Blocks until done; null means failure, with the reason available from
		// downloader.getMessage().
		Vector<DownloadableGeoItemInfo> result = downloader.GetClosebyWikipediaArticles(pos, language);
		if(!stopActionRequested)
		{
			if(result == null)
			{
				UVMessageBox msgBox = new UVMessageBox(
						1, "returnToParent",
						Trans.t(543), downloader.getMessage());
				msgBox.SetParent(this);
				UVGui.GetInstance().DisplayDialog(msgBox);
			}
			else
			{
				if(result.size() == 0)
				{
					UVMessageBox msgBox = new UVMessageBox(
							1, "returnToParent",
							Trans.t(543), Trans.t(510));
					msgBox.SetParent(this);
					UVGui.GetInstance().DisplayDialog(msgBox);
				}
				else
				{
					WikipediaArticlesDialog wikipediaArticlesDialog = 
						new WikipediaArticlesDialog(result);
					UVGui.GetInstance().DisplayDialog(wikipediaArticlesDialog);
				}
			}
		}
	}

	@Override
	public boolean OnKeyUp(char gameKeyState, int keyCode, boolean up)
	{
		// Key codes 21 and 22 go to the language selector; 4 acts as a click on button2, which
		// stops any download and exits.
		if(keyCode == 22 || keyCode == 21)
		{
			languageSelect.OnKeyUp(gameKeyState, keyCode, up);
			return true;
		}
		if(keyCode == 4 && button2 != null)
		{
			button2.Click();
			return true;
		}
		return super.OnKeyUp(gameKeyState, keyCode, up);
	}

}

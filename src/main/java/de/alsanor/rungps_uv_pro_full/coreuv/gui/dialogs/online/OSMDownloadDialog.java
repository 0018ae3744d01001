/*
 * Downloads map tiles for the visible map area at all zoom levels on a worker thread, reporting
 * progress and ending with a summary message. The constructor decides whether a download is
 * possible and precomputes two lists, the missing tiles and all tiles of the area; the reload
 * checkbox picks which list run() uses. downloadRunning and stopActionRequested are shared between
 * the GUI thread and the worker. UVAction starts the worker from button1 and stops it and leaves
 * from button2.
 */
package de.alsanor.rungps_uv_pro_full.coreuv.gui.dialogs.online;

import de.alsanor.framework.rungps.coreuv.components.translation.Trans;
import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;
import de.alsanor.framework.rungps.coreuv.data.map_images.OSMTile;
import de.alsanor.framework.rungps.coreuv.data.map_images.OSMTiles;
import de.alsanor.framework.rungps.frameworks.gps.Position;
import de.alsanor.framework.rungps.frameworks.gps.impl.gps_tools.GPSMath;
import de.alsanor.framework.rungps.guiuv.UVGui;
import de.alsanor.framework.rungps.guiuv.UVGuiObject;
import de.alsanor.framework.rungps.guiuv.dialogs.UV2ButtonDialog;
import de.alsanor.framework.rungps.guiuv.dialogs.UVMessageBox;
import de.alsanor.framework.rungps.guiuv.graphics.UVStdProgressBar;
import de.alsanor.framework.rungps.guiuv.horiz_buttons.UVHorizCheckbox;
import de.alsanor.framework.rungps.guiuv.labels.UVMultilineLabel;
import de.alsanor.framework.rungps.guiuv.panels.UVPanel;
import de.alsanor.framework.rungps.guiuv.skins.UVSkin;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.controller.RunGPSController;

import java.util.Vector;

public class OSMDownloadDialog extends UV2ButtonDialog implements Runnable
{
	Thread thread;
	UVStdProgressBar progressBar = new UVStdProgressBar();
	OSMTiles osmTilesManager = 
		RunGPSBase.getInstance().getMapImages().GetOSMTilesManager();
	/**
	 * Replaced in the constructor by the call's result; allOsmTiles is passed into that same call
	 * and filled by it.
	 */
	Vector<OSMTile> newOsmTiles = new Vector<OSMTile>();
	Vector<OSMTile> allOsmTiles = new Vector<OSMTile>();
	UVMultilineLabel label = new UVMultilineLabel("");
	UVHorizCheckbox reloadAllCheckbox = new UVHorizCheckbox("reloadAll", Trans.t(564));
	/**
	 * When true, button1 only closes the dialog, whose button text the constructor has replaced.
	 */
	boolean downloadNotPossible = false;
	volatile boolean downloadRunning = false;
	volatile boolean stopActionRequested = false;

	public OSMDownloadDialog()
	{
		super("", Trans.t(486), 
				Trans.t(203), Trans.t(88),
				new UVPanel());
		
		// new tiles to download?
		RunGPSController controller = RunGPSController.getInstance();
		Position upperLeft = controller.GetMapPanelUpperLeftCorner();
		Position lowerRight = controller.GetMapPanelLowerRightCorner();
		// A zero latitude or longitude of the upper-left corner counts as no map position.
		if(upperLeft.latitude == 0.0 || upperLeft.longitude == 0.0)
		{
			label.SetText(Trans.t(488));
			SetButtonTexts(Trans.t(148), null);
			downloadNotPossible = true;
		}
		else
		{
			double maplinelen = GPSMath.CalculateDistance(upperLeft.latitude, upperLeft.longitude,
					lowerRight.latitude, lowerRight.longitude);
			// Areas whose corner-to-corner distance exceeds 30000 are refused.
			if(maplinelen > 30000)
			{
				label.SetText(Trans.t(491));
				SetButtonTexts(Trans.t(148), null);
				downloadNotPossible = true;
			}
			else
			{
				newOsmTiles = osmTilesManager.VectorNonPresentTilesAtAllZoomLevels(
						upperLeft, lowerRight, allOsmTiles);
				// Fills $n with the count of missing tiles and $t with the count of all tiles.
				label.SetText(Trans.t(487).replace("$n", "" + newOsmTiles.size())
						.replace("$t", "" + allOsmTiles.size()));
			}
		}
		SetBackgroundColor(UVSkin.BG_COLOR);
		innerPanel.SetBackgroundColor(backgroundColor);
		innerPanel.AddChild(label);
		innerPanel.AddChild(progressBar);
		reloadAllCheckbox.SetBackgroundColor(backgroundColor);
		innerPanel.AddChild(reloadAllCheckbox);
	}
	
	public void SetDimension(int x, int y, int w, int h)
	{
		super.SetDimension(x, y, w, h);
		int s = UVGui.Scale(4);
		label.SetDimension(innerPanel.getX() + s, 
			innerPanel.getY() + s, 
			innerPanel.getWidth() - s*2, UVGui.Scale(120));
		progressBar.SetDimension(innerPanel.getX() + s, 
			innerPanel.getY() + label.getHeight() + s*2, 
			innerPanel.getWidth() - s*2, UVGui.Scale(30));
		reloadAllCheckbox.SetDimension(innerPanel.getX() + s, 
				progressBar.getY() + progressBar.getHeight() + s, 
				innerPanel.getWidth() - s*2, UVGui.Scale(20));
	}			
	
	public boolean OnKeyUp(char gameKeyState, int keyCode, boolean up)
	{
		// Key code 23 toggles the reload checkbox; key code 4 acts as button2.
		if(keyCode == 23)
		{
			reloadAllCheckbox.SetChecked(!reloadAllCheckbox.IsChecked());
			return true;
		}
		if(keyCode == 4 && button2 != null)
		{
			button2.Click();
			return true;
		}
		return super.OnKeyUp(gameKeyState, keyCode, up);
	}

	@Override
	public void UVAction(UVGuiObject obj) 
	{
		if(obj == button2 || (downloadNotPossible && obj == button1))
		{
			// stop runner
			if(downloadRunning)
			{
				stopActionRequested = true;
				// The worker reads this field on every step, so after the swap its progress goes
				// to a fresh bar that is not a child of innerPanel and is never drawn.
				progressBar = new UVStdProgressBar(); // DO NOT DRAW ANY MORE !!!
				if(thread != null) try
				{
					thread.interrupt();
					// Waits at most 10000 ms; the dialog exits whether or not the worker has
					// finished.
					thread.join(10000);
				}
				catch(Exception e) {}
			}
			listener.DialogExited("returnToParent", true);
			return;
		}
		if(obj == button1 && !downloadRunning)
		{
			thread = new Thread(this);
			thread.setName("osmDownloader");
			downloadRunning = true;
			thread.start();
			button1.SetEnabled(false);
		}
	}

	public void run() 
	{
		downloadRunning = true;
		int cntr = 0;
		Vector<OSMTile> tiles = newOsmTiles;
		// With the checkbox checked every tile is fetched again, and the flag is also passed on to
		// DownloadOSMTile.
		if(reloadAllCheckbox.IsChecked()) tiles = allOsmTiles; 
		int totalCount = tiles.size();
		// Download the tiles
		Vector<OSMTile> tmpOsmTiles = new Vector<OSMTile>();
		int failCount = 0;
		for(OSMTile osmTile : tiles)
		{
			if(stopActionRequested) break;
			cntr++;
			// Scaled to 95 with integer division, so tile 3 of 10 gives 3*95/10 = 28; with an
			// empty list the loop body never runs and no division by zero occurs.
			int percent = cntr * 95 / totalCount;
			progressBar.SetProgress(percent);
			if(!osmTilesManager.
				DownloadOSMTile(osmTile.X, osmTile.Y, osmTile.zoom, osmTile.GetPath(), 
							reloadAllCheckbox.IsChecked()))
			{
				failCount++;
				tmpOsmTiles.add(osmTile);
			}
		}
		// Download the failed, retry
		int retries = 0;
		// Up to four retry rounds, each after a 1000 ms pause; only tiles that failed the round
		// before are tried again, and each success lowers failCount.
		while(tmpOsmTiles.size() > 0 && retries < 4 && !stopActionRequested)
		{
			try
			{
				Thread.sleep(1000);
			}
			catch (InterruptedException e) {}
			retries++;
			Vector<OSMTile> failTmpOsmTiles= new Vector<OSMTile>(); 
			cntr = 0;
			for(OSMTile osmTile : tmpOsmTiles)
			{
				if(stopActionRequested) break;
				cntr++;
				// Progress restarts from 0 in each retry round, relative to that round's list.
				int percent = cntr * 95 / tmpOsmTiles.size();
				progressBar.SetProgress(percent);
				if(!osmTilesManager.
					DownloadOSMTile(osmTile.X, osmTile.Y, osmTile.zoom, osmTile.GetPath(), 
								false))
				{
					failTmpOsmTiles.add(osmTile);
				}
				else failCount--;
			}
			tmpOsmTiles = failTmpOsmTiles;
		}
		
		if(!stopActionRequested)
		{ 
			// Reports successes out of the total, so 10 tiles with 2 still failing gives 8 of 10,
			// with an extra note when any failed; the box is parented to this dialog's parent.
			String result = Trans.t(492)
				.replace("$s", "" + (totalCount - failCount))
				.replace("$n", "" + totalCount); 
			if(failCount > 0) result += " " + Trans.t(493); 
			UVMessageBox msgBox = new 
				UVMessageBox(1, "returnToParent", 
							 Trans.t(486), 
							 result);
			msgBox.SetParent(parent);
			UVGui.GetInstance().DisplayDialog(msgBox);
		}
	}
	
}

/*
 * Downloads the user's current training plan in the background. button1 checks the stored user
 * name and password, starts run() on a thread named "syncTML", and disables itself until run()
 * ends. run() authenticates, creates the training plan directory, downloads into "_current_.tml"
 * there, and on success installs a new TrainingPlan and flags the training log for update. button2
 * requests a stop during a download, waits briefly for the thread and then exits through the
 * listener. Both flags are written from the UI thread and the worker thread.
 */
package de.alsanor.rungps_uv_pro_full.coreuv.gui.dialogs.online;

import android.view.KeyEvent;

import de.alsanor.framework.rungps.coreuv.components.translation.Trans;
import de.alsanor.framework.rungps.coreuv.components.upload_download.Authenticator;
import de.alsanor.framework.rungps.coreuv.components.upload_download.CartItemsDownloader;
import de.alsanor.framework.rungps.coreuv.components.upload_download.UploadDownloadDestination;
import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;
import de.alsanor.framework.rungps.coreuv.data.training_plan.TrainingPlan;
import de.alsanor.framework.rungps.guiuv.UVGui;
import de.alsanor.framework.rungps.guiuv.UVGuiObject;
import de.alsanor.framework.rungps.guiuv.dialogs.UV2ButtonDialog;
import de.alsanor.framework.rungps.guiuv.graphics.UVStdProgressBar;
import de.alsanor.framework.rungps.guiuv.labels.UVMultilineLabel;
import de.alsanor.framework.rungps.guiuv.panels.UVPanel;
import de.alsanor.framework.rungps.guiuv.skins.UVSkin;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.dialogs.TrainingLogDialog;

import java.io.File;

public class SyncTrainingplanDialog extends UV2ButtonDialog implements Runnable
{

	UVStdProgressBar progressBar = new UVStdProgressBar();
	
	UVMultilineLabel label = new UVMultilineLabel(Trans.t(525));
	
	String userName, password;
	
	/**
	 * downloadRunning is set and cleared only in run(); stopActionRequested is set only by button2
	 * and is never reset.
	 */
	boolean downloadRunning = false, stopActionRequested = false;
	
	/**
	 * Stays null until run() reaches the download step, so a stop request made earlier only sets
	 * the flag.
	 */
	CartItemsDownloader downloader = null;
	
	Thread thread;
	
	public SyncTrainingplanDialog()
	{
		super("", Trans.t(523),
				Trans.t(524), Trans.t(88), new UVPanel());

		SetBackgroundColor(UVSkin.BG_COLOR);
		innerPanel.SetBackgroundColor(backgroundColor);
        innerPanel.AddChild(label);
        innerPanel.AddChild(progressBar);
	}


    public void SetDimension(int x, int y, int width, int height)
    {
    	
    	super.SetDimension(x, y, width, height);

		// b10 is a scaled 4-unit margin. If Scale returns its argument, the bar starts 100 + 12 =
		// 112 below the panel top, under a 100-high label.
		int b10 = UVGui.Scale(4);
		
        label.SetDimension(innerPanel.getX() + b10, 
        		innerPanel.getY() + b10, 
        		innerPanel.getWidth() - b10*2,
        		UVGui.Scale(100));

        progressBar.SetDimension(innerPanel.getX() + b10, 
        		innerPanel.getY() + label.getHeight() + b10*3, 
        		innerPanel.getWidth() - b10*2,
        		UVGui.Scale(30));
    }
	
	public void UVAction(UVGuiObject control)
	{
		if(control == button1 && downloadRunning == false)
		{
			userName = RunGPSBase.getInstance().getUserProfile().userName;
			password = RunGPSBase.getInstance().getUserProfile().password;
			
			// With a missing or empty user name or password, a message is shown and no thread
			// starts.
			if(userName == null || password == null 
					|| userName.length() == 0 || password.length() == 0)
			{
        		UVGui.GetInstance().ShowMessageBox(Trans.t(205), 
        				Trans.t(206));
        		return;
			}
			
			thread = new Thread(this);
			thread.setName("syncTML");
			thread.start();
			
			button1.SetEnabled(false);
		}

		// button2 does nothing unless a listener is set.
		if(control == button2 && listener != null)
		{
			if(downloadRunning)
			{
				stopActionRequested = true;

				if(downloader != null)
				{
					downloader.RequestStopAction();
					if(thread != null)
					{
						try
						{
							thread.interrupt();
							// Waits at most 5 seconds; any exception is ignored and the dialog
							// exits regardless.
							thread.join(5000);
						}
						catch(Exception e) {}
					}
				}
			}

			
			listener.DialogExited("", true);
		}
	}

	public void run()
	{
		downloadRunning = true;
		try
		{

    	Authenticator authenticator = new Authenticator();
        String message = authenticator.Authenticate(userName, password, UploadDownloadDestination.GPSSPORT);
        // A non-null message means authentication failed; the finally block still re-enables
        // button1.
        if (message != null)
        {
    		UVGui.GetInstance().ShowMessageBox(Trans.t(205), message);
    		return;
        }

        // The stop flag is checked after authentication and after the download, so a stopped run
        // shows no result message.
        if(stopActionRequested) return;

        String dir = TrainingPlan.GetDir();
        File d = new File(dir);
        // The directory is created before the download writes into it; the mkdirs result is not
        // checked.
        d.mkdirs();
        
        downloader = new CartItemsDownloader(progressBar, 
        		new UVMultilineLabel(""));
        
        boolean result = downloader.DownloadTrainingplan(-1, "_current_.tml",
        		dir);
        
        	
        if(stopActionRequested) return;

        if(result)
        {
        	// A new TrainingPlan replaces the one held by RunGPSBase, and the training log is told
        	// it needs updating.
        	RunGPSBase.getInstance().setTrainingPlan(new TrainingPlan(true));
        	TrainingLogDialog.GetInstance().NeedsUpdate();
    		UVGui.GetInstance().ShowMessageBox(Trans.t(523), 
    				Trans.t(527));
    		return;
        }
        
   		// On failure, the downloader's own message is shown.
   		UVGui.GetInstance().ShowMessageBox(Trans.t(523), 
				downloader.getMessage());
		}
		finally
		{
			// Runs on every exit of run(), including early returns, so button1 is enabled again.
			downloadRunning = false;
			button1.SetEnabled(true);
		}
	}
    
    public boolean OnKeyUp(char character, int keyCode, boolean softKey)
    {
    	if(keyCode == KeyEvent.KEYCODE_BACK && button2 != null)
    	{
    		button2.Click();
    		return true;
    	}
    	else
    		return super.OnKeyUp(character, keyCode, softKey);
    }
}

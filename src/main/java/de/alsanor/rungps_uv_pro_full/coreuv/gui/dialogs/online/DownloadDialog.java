/*
 * Downloads the user's cart items on a background thread, showing a progress bar and a label for
 * the current file name. The first button starts run() on a new thread, which checks the stored
 * credentials, authenticates against GPSSPORT and then hands progressBar and filenameLabel to a
 * CartItemsDownloader. The second button, also reached by the back key, flags a cancel, stops and
 * interrupts any running download and closes the dialog through the listener. The UI thread and
 * the worker both read and write downloader and cancelRequested, which is why those fields are
 * volatile.
 */
package de.alsanor.rungps_uv_pro_full.coreuv.gui.dialogs.online;

import android.graphics.Color;
import android.view.KeyEvent;

import de.alsanor.framework.rungps.coreuv.components.translation.Trans;
import de.alsanor.framework.rungps.coreuv.components.upload_download.Authenticator;
import de.alsanor.framework.rungps.coreuv.components.upload_download.CartItemsDownloader;
import de.alsanor.framework.rungps.coreuv.components.upload_download.UploadDownloadDestination;
import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;
import de.alsanor.framework.rungps.guiuv.UVGui;
import de.alsanor.framework.rungps.guiuv.UVGuiObject;
import de.alsanor.framework.rungps.guiuv.dialogs.UV2ButtonDialog;
import de.alsanor.framework.rungps.guiuv.graphics.UVStdProgressBar;
import de.alsanor.framework.rungps.guiuv.labels.UVMultilineLabel;
import de.alsanor.framework.rungps.guiuv.panels.UVPanel;

public class DownloadDialog extends UV2ButtonDialog implements Runnable
{
  Thread thread;
  UVStdProgressBar progressBar = new UVStdProgressBar();
  UVMultilineLabel label = new UVMultilineLabel(Trans.t(204));
  UVMultilineLabel filenameLabel = new UVMultilineLabel("");
  /**
   * Stays null until run() has authenticated. Once it is set, button1 starts no new thread, so the
   * dialog runs at most one download. After a failed login it stays null, so the user can press
   * button1 again.
   */
  volatile CartItemsDownloader downloader = null;
  volatile boolean cancelRequested = false;
      
  public DownloadDialog()
  {
    super ("", Trans.t(202), Trans.t(203), Trans.t(88), new UVPanel());
    
    innerPanel.SetBackgroundColor(backgroundColor);
	    
    innerPanel.AddChild(label);
    innerPanel.AddChild(progressBar);
    innerPanel.AddChild(filenameLabel);
    filenameLabel.SetForeColor(Color.BLACK);
    filenameLabel.SetFontSize(UVGui.ScaleFont(10));
  }

  @Override
  public void SetDimension(int x, int y, int w, int h)
  {
    super.SetDimension(x, y, w, h);
    
    int margin = UVGui.Scale(4);
        
    label.SetDimension(innerPanel.getX() + margin, 
    		innerPanel.getY() + margin, 
    		innerPanel.getWidth() - margin*2, 
    		UVGui.Scale(80));
    // The bar's top is the label height plus seven margins below the panel top. The label itself
    // starts one margin down, so the gap under the label is six margins, e.g. 24 px when Scale(4)
    // is 4.
    progressBar.SetDimension(innerPanel.getX() + margin, 
    		innerPanel.getY() + label.getHeight() + margin * 7, 
    		innerPanel.getWidth() - margin*2, 
    		UVGui.Scale(30));
    // The file name label takes what is left under the bar and keeps one margin at the bottom.
    filenameLabel.SetDimension(innerPanel.getX() + margin, 
    		progressBar.getY() + progressBar.getHeight(), 
    		innerPanel.getWidth() - margin * 2, 
    		innerPanel.getHeight() - progressBar.getY() - progressBar.getHeight() - margin);
  }
  
  @Override
  public void run()
  {
    String username = RunGPSBase.getInstance().getUserProfile().userName;
    String password = RunGPSBase.getInstance().getUserProfile().password;
  
    // Missing or empty credentials end the thread before any network call. button1 is re-enabled
    // so the user can retry after entering them.
    if((username == null) || (password == null) || 
       (username.length() == 0) || (password.length() == 0))
    { 
      UVGui.GetInstance().ShowMessageBox(Trans.t(205), Trans.t(206));
      button1.SetEnabled(true);
      return;
    }

    Authenticator auth = new Authenticator();
    String msg = auth.Authenticate(username, password, 
      UploadDownloadDestination.GPSSPORT);
        
    if(msg != null) {
      UVGui.GetInstance().ShowMessageBox(Trans.t(205), msg);
      button1.SetEnabled(true);
      return;
    }
    downloader = new CartItemsDownloader(progressBar, filenameLabel);
    // The flag is read only after downloader is published. The cancel path sets the flag before it
    // reads downloader, so either this check sees the cancel or the UI thread sees the downloader
    // and stops it.
    if(cancelRequested) {
      return;
    }
    downloader.DownloadCartItems();
  }
  
  @Override
  public void UVAction(UVGuiObject actionCaller)
  {
    if(actionCaller == button1) {
      if(downloader == null) {
	    button1.SetEnabled(false);
        // Reset before the thread starts so run() sees no cancel left from before.
        cancelRequested = false;
        thread = new Thread(this);
        thread.start();
      }
    }

    if(actionCaller == button2 && listener != null) { 
      // A stop before run() has created the downloader is noted, and run() then skips the download.
      cancelRequested = true;
      if(downloader != null) {
        downloader.RequestStopAction();
        if(thread != null) {
          try { thread.interrupt(); } catch(Exception e) { }
        }
      }
      listener.DialogExited("", true);
    }
  }
  
  @Override
public boolean OnKeyUp(char charCode, int keyCode, boolean shiftPressed)
  {
    // Back is routed through button2 so it takes the same cancel-and-close path as a tap.
    if(keyCode == KeyEvent.KEYCODE_BACK && button2 != null) {
      button2.Click();
      return true;
    }
    return super.OnKeyUp(charCode, keyCode, shiftPressed);
  }
  
}

/*
 * Shares a training profile to Facebook with optional pictures, running the upload on a background
 * thread. The user adds or clears pictures through the shared FacebookPictureSelector, whose
 * selection is emptied when the dialog is built. Every Paint refreshes the picture count, the
 * clear button and the thumbnail light box from that selector. The first button starts run(),
 * which checks the stored credentials, authenticates against GPSSPORT and passes the profile and
 * progress bar to a FacebookSharer. The second button, or the back key, raises
 * stopActionRequested, stops the sharer, interrupts the thread if one exists and closes the
 * dialog.
 */
package de.alsanor.rungps_uv_pro_full.coreuv.gui.dialogs.online;

import android.graphics.Canvas;
import android.view.KeyEvent;

import de.alsanor.framework.rungps.coreuv.components.translation.Trans;
import de.alsanor.framework.rungps.coreuv.components.upload_download.Authenticator;
import de.alsanor.framework.rungps.coreuv.components.upload_download.UploadDownloadDestination;
import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;
import de.alsanor.framework.rungps.coreuv.data.training.TrainingProfile;
import de.alsanor.framework.rungps.frameworks.sharing.FacebookPictureSelector;
import de.alsanor.framework.rungps.frameworks.sharing.FacebookSharer;
import de.alsanor.framework.rungps.guiuv.UVGui;
import de.alsanor.framework.rungps.guiuv.UVGuiObject;
import de.alsanor.framework.rungps.guiuv.buttons.UVTextButton;
import de.alsanor.framework.rungps.guiuv.dialogs.UV2ButtonDialog;
import de.alsanor.framework.rungps.guiuv.graphics.UVLightBox;
import de.alsanor.framework.rungps.guiuv.graphics.UVStdProgressBar;
import de.alsanor.framework.rungps.guiuv.labels.UVMultilineLabel;
import de.alsanor.framework.rungps.guiuv.panels.UVPanel;
import de.alsanor.framework.rungps.guiuv.skins.UVSkin;

public class FacebookUploadDialog extends UV2ButtonDialog implements Runnable
{
  Thread uploadThread;
  UVTextButton pickPicButton = new UVTextButton("pickImage", Trans.t(900));
  UVTextButton clearPicsButton = new UVTextButton("clearPics", Trans.t(901));
  UVLightBox lightBox = new UVLightBox(UVGui.Scale(30));
  UVStdProgressBar progressBar = new UVStdProgressBar();
  UVMultilineLabel label = new UVMultilineLabel(Trans.t(899));
  UVMultilineLabel picsInfoLabel = new UVMultilineLabel("");
  /**
   * Published by run() just before sharing so the cancel path can reach the sharer. It is null
   * until then.
   */
  volatile FacebookSharer fs = null;   
  /**
   * Nothing in this class sets it back to false, so after run() returns for any reason button1
   * stays disabled and a later cancel still takes the stop path.
   */
  volatile boolean uploadRunning = false;
  volatile boolean stopActionRequested = false;
  TrainingProfile trainingProfile;
  
  public FacebookUploadDialog(TrainingProfile trainingProfile)
  {
    // The title text has each '|' replaced by a space.
    super ("", 
      Trans.t(897).replace('|', ' '), Trans.t(895), Trans.t(88), new UVPanel());
    
    this.SetBackgroundColor(UVSkin.BG_COLOR);
    innerPanel.SetBackgroundColor(backgroundColor);
	    
    innerPanel.AddChild(label);
    innerPanel.AddChild(progressBar);
    pickPicButton.SetActionListener(this);
    innerPanel.AddChild(pickPicButton);
    clearPicsButton.SetActionListener(this);
    clearPicsButton.SetEnabled(false);
    innerPanel.AddChild(clearPicsButton);
    innerPanel.AddChild(picsInfoLabel);
    innerPanel.AddChild(lightBox);

    this.trainingProfile = trainingProfile;
    
    // The picture selector is a singleton, so without this clear the choices from an earlier
    // dialog would carry over.
    FacebookPictureSelector.getInstance().clearChosenPictures();
  }

  @Override
  public void SetDimension(int x, int y, int w, int h)
  {
    super.SetDimension(x, y, w, h);
    
    int margin = UVGui.Scale(4);
        
    label.SetDimension(innerPanel.getX() + margin, 
    		innerPanel.getY() + margin, 
    		innerPanel.getWidth() - margin * 2, 
    		UVGui.Scale(75));
    
    progressBar.SetDimension(innerPanel.getX() + margin, 
        label.getY() + label.getHeight(), 
        innerPanel.getWidth() - margin * 2, 
        UVGui.Scale(30));

    // The two buttons split the panel width into halves, each narrowed by two margins. With a 300
    // px panel and a 4 px margin, pick sits at x+4 and clear at x+154, both 142 px wide.
    pickPicButton.SetDimension(innerPanel.getX() + margin, 
    	progressBar.getY() + progressBar.getHeight() + margin * 2, 
    	innerPanel.getWidth() / 2 - margin * 2, 
    	UVGui.Scale(30));

    clearPicsButton.SetDimension(innerPanel.getX() + margin + innerPanel.getWidth() / 2, 
    	progressBar.getY() + progressBar.getHeight() + margin * 2, 
    	innerPanel.getWidth() / 2 - margin * 2, 
    	UVGui.Scale(30));

    picsInfoLabel.SetDimension(innerPanel.getX() + margin, 
    		pickPicButton.getY() + pickPicButton.getHeight(), 
    		innerPanel.getWidth() - margin * 2, 
    		UVGui.Scale(30));
    
    // The light box takes the height left between the info label and the dialog's bottom gradient,
    // worked out from the dialog height h.
    lightBox.SetDimension(innerPanel.getX() + margin, 
    	picsInfoLabel.getY() + picsInfoLabel.getHeight(), 
    	innerPanel.getWidth() - margin * 2, 
    	h - picsInfoLabel.getY() - picsInfoLabel.getHeight() - bottomGradient.getHeight());
  }
  
  /**
   * Reads the selection from the selector on each call, so the label, the clear button state and
   * the thumbnails follow it. "$n" in the text becomes the count, e.g. "3" for three pictures.
   */
  private void updatePicsInfo()
  {
    int nPics = FacebookPictureSelector.getInstance().getChosenPictures().size();
    clearPicsButton.SetEnabled(nPics > 0);
    picsInfoLabel.SetText(Trans.t(902).replace("$n", String.valueOf(nPics)));
    lightBox.setBitmaps(FacebookPictureSelector.getInstance().getMiniBitmaps());
  }
  
  @Override
  public void UVAction(UVGuiObject actionCaller)
  {
    if(actionCaller == button1) {
      // uploadRunning is set before the thread starts, so a cancel right after this press stops
      // the upload; button1 is disabled so that a second press starts no other upload.
      if(!uploadRunning) {
    	button1.SetEnabled(false);
        uploadThread = new Thread(this, "upload");
        uploadRunning = true;
        uploadThread.start();
      }
    }
    
    if(actionCaller == pickPicButton) {
      FacebookPictureSelector.getInstance().pick(false);
      updatePicsInfo();
      return;
    }
    
    if(actionCaller == clearPicsButton) {
      FacebookPictureSelector.getInstance().clearChosenPictures();
      updatePicsInfo();
      return;
    }
    
    if(actionCaller == button2 && listener != null) { 
      if(uploadRunning) {
        stopActionRequested = true;
        // The new bar is not added to innerPanel. A sharer that was already given the old bar
        // keeps that reference.
        progressBar = new UVStdProgressBar(); // detach old progress bar
        // fs is read only after stopActionRequested is set, and run() writes fs before it checks
        // the flag again. So either run() sees the flag and skips sharing, or this branch sees the
        // sharer and stops it. If fs is still null, the flag alone stops run().
        if(fs != null) {
          fs.stop();
          if(uploadThread != null) {
            try { uploadThread.interrupt(); }
            catch(Exception e) { 
              e.printStackTrace();
            }
          }
        }
      }
      listener.DialogExited(id, true);
    }
  }
    
  @Override
public boolean OnKeyUp(char charCode, int keyCode, boolean shiftPressed)
  {
    if(keyCode == KeyEvent.KEYCODE_BACK && button2 != null) {
      button2.Click();
      return true;
    }
    return super.OnKeyUp(charCode, keyCode, shiftPressed);
  }
  
  /**
   * Refreshing on every paint keeps the picture display in step with the selector whatever changed
   * it, not only after this dialog's own buttons.
   */
  @Override
public void Paint(Canvas gc)
  {
    updatePicsInfo();
    super.Paint(gc);
  }
  
  @Override
public void run()
  {
    uploadRunning = true;

    UploadDownloadDestination outgoingDestination = UploadDownloadDestination.GPSSPORT;
      
    // A stop raised before the thread gets here skips the credential check and authentication
    // entirely.
    if(!stopActionRequested) {
      	
      String username = RunGPSBase.getInstance().getUserProfile().userName;
      String password = RunGPSBase.getInstance().getUserProfile().password;
  
      if((username == null) || (password == null) || 
         (username.length() == 0) || (password.length() == 0))
      { 
        UVGui.GetInstance().ShowMessageBox(Trans.t(205), Trans.t(206));
        return;
      }

      Authenticator auth = new Authenticator();	      
      String msg = auth.Authenticate(username, password, outgoingDestination);
      // An authentication error is not shown if the user has already cancelled. The thread then
      // falls through to the stop check below and ends.
      if(msg != null && !stopActionRequested) {
        UVGui.GetInstance().ShowMessageBox(Trans.t(205), msg);
        return;
      }
    }
      
    // These two checks surround the publication of fs. Together with the order in the cancel path,
    // they make sure a stop is not missed.
    if(stopActionRequested) return;
    FacebookSharer sharer = new FacebookSharer();
    fs = sharer;
    if(stopActionRequested) return;
    sharer.share(trainingProfile, false, progressBar);
  }

}

/*
 * Searches online for routes near a position, after the user picks a route source and a sport, and
 * runs the search on a background thread. Both choices are restored from the user profile when the
 * dialog is built and written back by run() before the search. The first button resolves the
 * search position, which is either set beforehand through setSearchPosition or taken from the GPS,
 * and starts run(). run() asks an OnlineRouteFinder for nearby routes and then shows an error, a
 * no-results message or a SelectDownloadableRouteDialog. The second button cancels any running
 * search, waits briefly for the thread and closes the dialog, while D-pad keys switch and drive
 * the two selectors.
 */
package de.alsanor.rungps_uv_pro_full.coreuv.gui.dialogs.online;

import android.view.KeyEvent;

import de.alsanor.framework.rungps.coreuv.components.navigator.online_routing.OnlineRouteFinder;
import de.alsanor.framework.rungps.coreuv.components.translation.Trans;
import de.alsanor.framework.rungps.coreuv.components.upload_download.DownloadableGeoItemInfo;
import de.alsanor.framework.rungps.coreuv.components.upload_download.UploadDownloadDestination;
import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;
import de.alsanor.framework.rungps.coreuv.utils.FormatUtils;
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

public class FindRoutesDialog extends UV2ButtonDialog implements Runnable
{
  /**
   * Profile keys. The destination is stored as the selected item text, the sport as its
   * untranslated name.
   */
  final static String FIND_ROUTES_DESTINATION_KEY = "findRoutesDestination";
  final static String SEARCH_SPORT_KEY = "routeSearchSport";
  
  Thread thread;
  UVMultilineLabel infoLabel = new UVMultilineLabel(Trans.t(504));
  /**
   * Destination items come from translated text split at '|'. Their order matters to run(), which
   * maps index 1 and index 2 to other services.
   */
  UVHorizSelect2 destinationSelect = 
    new UVHorizSelect2("", Trans.t(509), 
    FormatUtils.split(Trans.t(478), '|'), 0);
  
  UVHorizSelect2 sportsSelect = new UVHorizSelect2("", Trans.t(87), 
    RunGPSBase.getInstance().getSports().ToTranslatedArray(), 0);
  UVStdProgressBar progressBar = new UVStdProgressBar();
  /**
   * Tracks which selector the D-pad left and right keys drive; true means the destination
   * selector.
   */
  boolean destinationSelectPressed = true;  
  boolean downloadRunning = false;
  boolean stopActionRequested = false;
  OnlineRouteFinder downloader = null;
  Position searchPosition = null;
  
  public FindRoutesDialog()
  {
    super ("", Trans.t(505), Trans.t(506), Trans.t(73), new UVPanel());
    
    this.SetBackgroundColor(UVSkin.BG_COLOR);
    innerPanel.SetBackgroundColor(backgroundColor);
	    
    innerPanel.AddChild(infoLabel);
    destinationSelect.SetBackgroundColor(backgroundColor);
    destinationSelect.SetActionListener(this);
    destinationSelect.SetPressed(true);
    // The saved destination is the item text stored by run(), so Select can match it directly. The
    // sport below is stored untranslated and has to be translated first.
    String savedSportName = RunGPSBase.getInstance().getUserProfile().
      GetExtendedParameter(FIND_ROUTES_DESTINATION_KEY, null);
    if(savedSportName != null)
      destinationSelect.Select(savedSportName);

    innerPanel.AddChild(destinationSelect);
    sportsSelect.SetBackgroundColor(backgroundColor);
    sportsSelect.SetActionListener(this);
    savedSportName = RunGPSBase.getInstance().getUserProfile().
      GetExtendedParameter(SEARCH_SPORT_KEY, null);
    if(savedSportName != null)
      sportsSelect.Select(
      RunGPSBase.getInstance().getSports().Translate(savedSportName));

    innerPanel.AddChild(sportsSelect);
    innerPanel.AddChild(progressBar);
  }
  
  /**
   * Stores a clone rather than the caller's object. A null argument throws here.
   */
  public void setSearchPosition(Position searchPosition)
  {
    this.searchPosition = searchPosition.clone();
  }
  
  @Override
  public void SetDimension(int x, int y, int w, int h)
  {
    super.SetDimension(x, y, w, h);
    
    int margin = UVGui.Scale(4);
        
    infoLabel.SetDimension(innerPanel.getX() + margin, 
      innerPanel.getY() + margin,       
      innerPanel.getWidth() - margin*2, 
      UVGui.Scale(48));
    destinationSelect.SetDimension(innerPanel.getX() + margin, 
      infoLabel.getY() + infoLabel.getHeight(), 
      innerPanel.getWidth() - margin*2, 
      UVGui.Scale(22));
    // The sport selector ends up two margins narrower than the destination selector, because its
    // width is taken from that selector's width.
    sportsSelect.SetDimension(innerPanel.getX() + margin, 
      destinationSelect.getY() + destinationSelect.getHeight(), 
      destinationSelect.getWidth() - margin*2, 
      UVGui.Scale(22));
    progressBar.SetDimension(innerPanel.getX() + margin, 
      sportsSelect.getY() + sportsSelect.getHeight() + margin * 4, 
      innerPanel.getWidth() - margin*2, 
      UVGui.Scale(30));
  }
  
  @Override
  public void UVAction(UVGuiObject actionCaller)
  {
    if(actionCaller == button1) {
      if(!downloadRunning) {
    	  // Without a preset position the GPS position is used. The field then keeps it, so a
    	  // later press reuses it instead of reading the GPS again.
    	  if(searchPosition == null) {
    		  searchPosition = RunGPSBase.getInstance().getGPS().GetCurrentPosition();
    	  }
    	  // A position whose latitude and longitude are both exactly 0.0 counts as having no fix:
    	  // a message box is shown and no search starts.
    	  if((searchPosition.latitude == 0.0) && (searchPosition.longitude == 0.0)) {
              UVMessageBox msg = new UVMessageBox(1,
                        "returnToParent",
                        Trans.t(505),
                        Trans.t(507));
            msg.SetParent(this);
            UVGui.GetInstance().DisplayDialog(msg);
            return;        	  
    	  }
    	  
    	  // Set before the thread starts so that a second press, or a tap on a selector in the
    	  // meantime, is ignored.
    	  downloadRunning = true;
    	  thread = new Thread(this, "findRoutes");
    	  thread.start();
    	  button1.SetEnabled(false);
      }
    }

    // Tapping a selector moves the D-pad focus to it, but not while a search is running.
    if(actionCaller == destinationSelect && !downloadRunning) {
      destinationSelectPressed = true;
      destinationSelect.SetPressed(true);
      sportsSelect.SetPressed(false);
    }
    
    if(actionCaller == sportsSelect && !downloadRunning) {
      destinationSelectPressed = false;
      destinationSelect.SetPressed(false);
      sportsSelect.SetPressed(true);
    }
    
    if(actionCaller == button2 && listener != null) { 
      // If the thread has not yet created the downloader, only the flag is set. run() still
      // performs the search but returns at its stop check without showing anything.
      if(downloadRunning) {
        stopActionRequested = true;
        if(downloader != null) {
          downloader.RequestStopAction();
          if(thread != null) {
            try { 
              thread.interrupt();
              // Blocks the UI thread for up to five seconds while the search thread ends, before
              // the dialog closes.
              thread.join(5000);
            }
            catch(Exception e) { }
          }
        }
      }
      listener.DialogExited("", true);
    }
  }
  
  @Override
  public void run()
  {
    downloadRunning = true;
    // The finder is created inside the thread, so the cancel path sees null until this point.
    downloader = new OnlineRouteFinder(progressBar);

    UploadDownloadDestination destination = 
    	UploadDownloadDestination.GPSSPORT;
    
    // Index 0, and any index above 2, keep the GPSSPORT default; index 2, for example, selects
    // OUTDOORACTIVE.
    if(destinationSelect.GetSelectedIndex() == 1) 
    	destination = UploadDownloadDestination.GPSIES;

    if(destinationSelect.GetSelectedIndex() == 2) 
    	destination = UploadDownloadDestination.OUTDOORACTIVE;
    
    // The chosen destination and sport are saved before the search, so the next dialog preselects
    // them even if the search fails or is cancelled.
    if(RunGPSBase.getInstance().getUserProfile().GetExtendedParameter(
      FindRoutesDialog.FIND_ROUTES_DESTINATION_KEY, null) !=
      destinationSelect.GetSelectedItem()) {
      RunGPSBase.getInstance().getUserProfile().SetExtendedParameter
        (FindRoutesDialog.FIND_ROUTES_DESTINATION_KEY, 
         destinationSelect.GetSelectedItem());
    }
    
    String searchSport = RunGPSBase.getInstance().getSports().
      TranslateBack(sportsSelect.GetSelectedItem());
          
    RunGPSBase.getInstance().getUserProfile().SetExtendedParameter(
      FindRoutesDialog.SEARCH_SPORT_KEY, searchSport);
          
    Vector<DownloadableGeoItemInfo> routeInfos = downloader.GetClosebyRoutes(
      searchPosition, 
      searchSport,
      destination
    );	    
    
    // After a cancel the result is dropped, and the flags and button are left as they are because
    // the dialog is closing.
    if(stopActionRequested) return;
    downloadRunning = false;
    button1.SetEnabled(true);
    // null means the finder failed, and its own message is shown. An empty list means no routes
    // were found.
    if(routeInfos == null) {
      UVMessageBox msg = new UVMessageBox(1,
                "returnToParent",
                Trans.t(505),
                downloader.getMessage());
      msg.SetParent(this);
      UVGui.GetInstance().DisplayDialog(msg);
      return;
    }

    if(routeInfos.size() == 0) {
      UVMessageBox msg = new UVMessageBox(1,
                "returnToParent",
                Trans.t(505),
                Trans.t(510));
      msg.SetParent(this);
      UVGui.GetInstance().DisplayDialog(msg);
      return;
    }
    	
    // The result dialog gets the untranslated sport and the position that was actually searched.
    SelectDownloadableRouteDialog bd = 
      new SelectDownloadableRouteDialog(routeInfos, searchSport, searchPosition);
    UVGui.GetInstance().DisplayDialog(bd);
  }
    
  @Override
  public boolean OnKeyUp(char charCode, int keyCode, boolean shiftPressed)
  {
    // Up and down both just switch which of the two selectors is pressed.
    if(keyCode == KeyEvent.KEYCODE_DPAD_UP ||
       keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
      if(destinationSelectPressed) {
      	destinationSelectPressed = false;
      	destinationSelect.SetPressed(false);
        sportsSelect.SetPressed(true);
      } else {
      	destinationSelectPressed = true;
      	destinationSelect.SetPressed(true);
        sportsSelect.SetPressed(false);
      }
      return true;
    }

    // Left and right are forwarded to the pressed selector to step through its items.
    if(keyCode == KeyEvent.KEYCODE_DPAD_LEFT ||
       keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
      if(destinationSelectPressed) {
        destinationSelect.OnKeyUp(charCode, keyCode, shiftPressed);
      } else {
      	sportsSelect.OnKeyUp(charCode, keyCode, shiftPressed);
      }
      return true;
    }
    
    
    if(keyCode == KeyEvent.KEYCODE_BACK && button2 != null) {
      button2.Click();
      return true;
    }
    
    return super.OnKeyUp(charCode, keyCode, shiftPressed);
  }
  
}

/*
 * Runs a place-name search and lists each hit as a button whose ID is its index in a static
 * results vector. Clicking a hit opens PlaceDialog for that entry, with this dialog as parent.
 * Results and search text are static, so a new dialog for the same text reuses the last list
 * without searching again. button1 opens a text input dialog with action "searchPlaceDo",
 * prefilled with the last search text.
 */
package de.alsanor.rungps_uv_pro_full.coreuv.gui.dialogs.online;

import android.view.KeyEvent;

import de.alsanor.framework.rungps.coreuv.components.translation.Trans;
import de.alsanor.framework.rungps.coreuv.components.upload_download.DownloadableGeoItemInfo;
import de.alsanor.framework.rungps.coreuv.data.waypoints.OnlinePlacemarksDownloadWorker;
import de.alsanor.framework.rungps.coreuv.gui.android.AndroidInputDialog;
import de.alsanor.framework.rungps.guiuv.UVGui;
import de.alsanor.framework.rungps.guiuv.UVGuiObject;
import de.alsanor.framework.rungps.guiuv.dialogs.UVScrollablePaneDialog;
import de.alsanor.framework.rungps.guiuv.graphics.UVStdProgressBar;
import de.alsanor.framework.rungps.guiuv.horiz_buttons.UVHorizImageTextButton;
import de.alsanor.framework.rungps.guiuv.horiz_buttons.UVHorizRuler;

import java.util.Vector;

public class SearchPlaceDialog extends UVScrollablePaneDialog
{

	/**
	 * Shared by all instances; button IDs index into it, so it must not change while a dialog
	 * built from it is shown.
	 */
	static Vector<DownloadableGeoItemInfo> places = null;
	
	static public String searchText = null;
	
	/**
	 * Stays null unless the search returned null, in which case it holds the worker's message.
	 */
	String errorMessage = null;

	public SearchPlaceDialog(String searchText)
	{
		super("", Trans.t(633), "-", Trans.t(634), Trans.t(73));
		
		// The worker is created even when cached results are used; its message is read only when
		// places is null.
		OnlinePlacemarksDownloadWorker dw = new OnlinePlacemarksDownloadWorker(new UVStdProgressBar());
		
		// the result of the last search is kept and reused for the same search text
		if(places == null || SearchPlaceDialog.searchText == null || !SearchPlaceDialog.searchText.equals(searchText))
		{
			SearchPlaceDialog.searchText = searchText;
			places = dw.FindPlaceByName(searchText);
		}

		// Counter both numbers the buttons and detects an empty result: three places get the IDs
		// "0", "1" and "2".
		int counter = 0;
		
		if(places != null)
			for(DownloadableGeoItemInfo info : places)
				AddButton(new UVHorizImageTextButton(String.valueOf(counter++), "plac", info.title + ", " + info.description));
		else
			errorMessage = dw.getMessage();
		// A null result and an empty list both show the same single ruler.
		if(counter == 0)
			AddButton(new UVHorizRuler("", null, Trans.t(510)));
	}

	public String GetErrorMessage()
	{
		return errorMessage;
	}
	
	public void UVAction(UVGuiObject control)
	{
		if(control instanceof UVHorizImageTextButton)
    	{
    		// The ID set in the constructor is parsed back into the index of the chosen place.
    		int nr = Integer.parseInt(control.getID());
    		DownloadableGeoItemInfo dgii = places.elementAt(nr);
    		PlaceDialog dialog = new PlaceDialog(dgii);
			dialog.SetParent(this);
			UVGui.GetInstance().DisplayDialog(dialog);
    		return;
    	}

		if(control == button1)
		{
			AndroidInputDialog id = new AndroidInputDialog("searchPlaceDo", Trans.t(632), 
					searchText, Trans.t(148));
	        UVGui.GetInstance().DisplayDialog(id);
			return;
		}

		super.UVAction(control);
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

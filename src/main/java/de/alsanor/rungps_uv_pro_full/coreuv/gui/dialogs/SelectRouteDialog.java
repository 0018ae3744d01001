/*
 * Lists the route files from Routes as rows below a checkbox for reversing the route. The list can
 * be narrowed by a case-insensitive substring of the file name. button1 asks for a filter, and
 * setSearchFilter stores it and rebuilds the rows. A tapped route's file name goes to a parent
 * TrainingPlanItemDialog if there is one. Otherwise an hour glass is shown and
 * RouteLoadOrDeleteMenu opens from a new thread with the checkbox state.
 */
package de.alsanor.rungps_uv_pro_full.coreuv.gui.dialogs;

import de.alsanor.framework.rungps.coreuv.components.navigator.Routes;
import de.alsanor.framework.rungps.coreuv.components.translation.Trans;
import de.alsanor.framework.rungps.coreuv.gui.android.AndroidInputDialog;
import de.alsanor.framework.rungps.coreuv.gui.android.HourGlass;
import de.alsanor.framework.rungps.guiuv.UVGui;
import de.alsanor.framework.rungps.guiuv.UVGuiObject;
import de.alsanor.framework.rungps.guiuv.buttons.UVButton;
import de.alsanor.framework.rungps.guiuv.dialogs.UVScrollablePaneDialog;
import de.alsanor.framework.rungps.guiuv.horiz_buttons.UVHorizCheckbox;
import de.alsanor.framework.rungps.guiuv.horiz_buttons.UVHorizImageTextButton;
import de.alsanor.framework.rungps.guiuv.horiz_buttons.UVHorizRuler;

import java.io.File;

public class SelectRouteDialog extends UVScrollablePaneDialog
{
	/**
	 * Null means no filter.
	 */
	String searchFilter;
	/**
	 * Created once and re-added on every rebuild, so its checked state survives filter changes.
	 */
	UVHorizCheckbox reverseRouteCheckbox = 
		new UVHorizCheckbox("_mode_", Trans.t(511));
	
	public SelectRouteDialog()
	{
		super("routeSelect", Trans.t(165), "", 
				Trans.t(506), 
				Trans.t(88));
		
		prepareButtons();
	}
	
	public void setSearchFilter(String filter)
	{
		// An empty input clears the filter, so no filter ruler is shown for it.
		if(filter != null && filter.length() == 0) filter = null;
		searchFilter = filter;
		prepareButtons();
	}
	
	private void prepareButtons() 
	{
		// Clears the rows and the counter so that repeated rebuilds do not duplicate entries.
		buttons.clear();
		numberOfRealButtons = 0;
		
		AddButton(reverseRouteCheckbox);
		
		Routes routes = new Routes();
		
		String sf = searchFilter == null? null : searchFilter.toLowerCase();
		
		for (String s: routes.Vector())
		{
			File f = new File(s);
			String extension = null;
			String fn = f.getName();
			// The filter is matched against the whole file name, including the extension. For
			// example, "gpx" matches every "*.gpx" file.
			if(searchFilter != null 
					&& !fn.toLowerCase().contains(sf)) 
				continue;
			
			// With p > 0, a name like ".hidden" keeps its full text and gets no extension. "Lake
			// Loop.gpx" becomes the text "Lake Loop" with the icon "GPX".
			int p = fn.lastIndexOf('.');
			if(p > 0)
			{
				extension = fn.substring(p + 1);
				fn = fn.substring(0, p);
			}
			// The id is the full file name, which is what a click later passes on as the route.
			UVHorizImageTextButton b =
					new UVHorizImageTextButton(f.getName(), extension == null ? null : extension.toUpperCase(), fn);
			AddButton(b);			
		}
		if(searchFilter != null)
			AddButton(new UVHorizRuler("", null, Trans.t(506) + ": " + searchFilter));
		
		if(this.numberOfRealButtons == 1)
			AddButton(new UVHorizRuler("", null, Trans.t(510)));
	}

	@Override
	public void UVAction(UVGuiObject go)
	{
		if(go == reverseRouteCheckbox)
		{
			// Checkbox clicks end here; its state is read only when a route is opened.
			return;
		}
		
		if (go == button1)
		{
			// The current filter is passed as the starting text of the input.
			AndroidInputDialog dlg = new AndroidInputDialog("setSelectRouteDialogSearchFilter", Trans.t(505),
					searchFilter, Trans.t(148));
			dlg.SetParent(this);
			UVGui.GetInstance().DisplayDialog(dlg);
			return;
		}
		
		// With a training plan parent, button2 clears that item's route with an empty file name
		// and returns to it.
		if (go == button2 && parent != null && parent instanceof TrainingPlanItemDialog)
		{
			((TrainingPlanItemDialog) parent).SetRouteFilename("");
			UVGui.GetInstance().DisplayDialog(parent);
			return;
		}
		
		// Dialog buttons and objects that are not UVButton, such as rulers, are left to the base
		// class.
		if (go == button1 || go == button2 ||
				go == upButton || go == downButton 
				|| (!(go instanceof UVButton)))
		{
			super.UVAction(go);
			return;
		}
		
		if (parent != null && parent instanceof TrainingPlanItemDialog)
		{
			((TrainingPlanItemDialog) parent).SetRouteFilename(((UVButton) go).getID());
			UVGui.GetInstance().DisplayDialog(parent);
			return;
		}
		
		HourGlass.show();
		
		// Final copy so that the anonymous thread can read the id.
		final String t = ((UVButton) go).getID();
		
		new Thread()
		{
			@Override
			public void run()
			{
				UVGui.GetInstance().DisplayDialog(
						new RouteLoadOrDeleteMenu(t, reverseRouteCheckbox.IsChecked()));					
			}
		}.start();
	}

	@Override
	public boolean OnKeyUp(char character, int keyCode, boolean shiftPressed)
	{
		// Back acts like button2 and leaves the dialog.
		if(keyCode == android.view.KeyEvent.KEYCODE_BACK
    			&& button2 != null)
    	{
			button2.Click();
    		return true;
    	}

		return super.OnKeyUp(character, keyCode, shiftPressed);
	}
}

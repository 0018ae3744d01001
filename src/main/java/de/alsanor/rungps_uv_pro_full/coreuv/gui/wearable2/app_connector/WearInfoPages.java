/*
 * Keeps one shared list of info button types for the wearable pages, stores it in the user profile
 * as a '|'-separated string, and resolves each type to InfoButtonData through InfoButtonRegistry.
 * Most public methods first call initIfPossible, and they return an empty result or do nothing
 * until the controller reports it is initialized. addToDataMap sends value, title and unit for
 * each button, three to a page. Every change to the list is followed by save and then
 * updateInfoButtonsData, so the stored string and the resolved data stay in step.
 */
package de.alsanor.rungps_uv_pro_full.coreuv.gui.wearable2.app_connector;

import android.util.Log;

import com.google.android.gms.wearable.DataMap;

import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;
import de.alsanor.framework.rungps.coreuv.utils.FormatUtils;
import de.alsanor.framework.rungps.frameworks.application.ThisApplication;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.InfoButtonData;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.InfoButtonRegistry;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.impl.IBEmpty;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.controller.RunGPSController;

public class WearInfoPages
{

	// new installation defaults
	private String [] defaultInfoButtonTypes = new String [] { 
			"speed",
			"distance",
			"trainingTime",				
			"avgSpeedTotal",
			"speed",					
			"trainingTime",
			"avgHeartRate",
			"heartRate",
			"heartRateZone",
			"avgPaceTotal",
			"pace",
			"distance",
			"timeOfDay",
			"trainingTime",
			"remainingTime",
			"trainingTime",
			"calories",
			"heartRate",
			"lapDistance",
			"lapTime",
			"lapAvgSpeedTotal"
	};
	
	private String [] infoButtonTypes = new String [defaultInfoButtonTypes.length];
	/**
	 * The length is fixed at the default count, so updateInfoButtonsData resolves only the first
	 * 21 types even if a longer list is loaded.
	 */
	private InfoButtonData [] infoButtonsData = new InfoButtonData [infoButtonTypes.length];
	/**
	 * The constructor may run before the controller is ready, in which case loading is retried by
	 * later calls.
	 */
	private static WearInfoPages instance = new WearInfoPages ();
	private boolean isLoaded =  false;
	
	private static final String BUTTONTYPES_KEY = "androidWearInfoButtonTypes";
	
	boolean wearAppIsRunning = false;
	boolean wearAppIsConnected = false;
	
	static public WearInfoPages getInstance ()
	{
		return instance;
	}
	
	private WearInfoPages ()
	{
		initIfPossible ();
	}
	
	public boolean initIfPossible ()
	{
		if (isLoaded) return true;
		// Nothing is loaded and isLoaded stays false, so the next call tries again.
		if (! RunGPSController.getInstance ().isInited ()) return false;
		
		load ();

		updateInfoButtonsData();
				
		isLoaded = true;
		return true;
	}

	
	public boolean isWearAppIsRunning ()
	{
		return wearAppIsRunning;
	}
	
	public void setWearAppIsRunning (boolean p)
	{
		wearAppIsRunning = p;
	}
	
	public boolean isWearAppIsConnected ()
	{
		return wearAppIsConnected;
	}
	
	public void setWearAppIsConnected (boolean p)
	{
		wearAppIsConnected = p;
	}
	
	
	private void updateInfoButtonsData()
	{
		InfoButtonRegistry r = InfoButtonRegistry.GetInstance ();
		for (int i = 0; i < infoButtonsData.length; i++)
		{
			// An unknown type is replaced with IBEmpty, so every slot is non-null when
			// addToDataMap calls its getters.
			InfoButtonData d = r.Get (infoButtonTypes [i]);
			
			if (d == null)
			{
				Log.d (ThisApplication.appName, "Cannot find button type " + infoButtonTypes [i]);
				d = new IBEmpty ();
			}
			
			infoButtonsData [i] = d;
		}
	}
	
	public String getInfoButtonTypeForDisplay (int i)
	{
		if (initIfPossible () == false) return "";
		return infoButtonTypes [i];
	}
	
	public void addToDataMap (DataMap d)
	{
		if (initIfPossible () == false) return;
		
		int pageNumber = 0;
		int index = 0;
		for (InfoButtonData b : infoButtonsData)
		{
			d.putString ("infoPageValue_" + pageNumber + "_" + index, b.GetValue());
			d.putString ("infoPageDescr_" + pageNumber + "_" + index, b.GetTitle());
			d.putString ("infoPageUnit_" + pageNumber + "_" + index, b.GetUnit());
			
			// The keys follow the button position, so the fifth button (position 4) is written as
			// page 1, index 1.
			if (++index >= 3)
			{
				++pageNumber;
				index = 0;
			}
		}
	}
	
	public void addButtonsConfigurationToDataMap (DataMap d)
	{
		d.putStringArray ("de.alsanor.key.infoButtonsList", infoButtonTypes);
	}
	
	public void getButtonsConfigurationToDataMap (DataMap d)
	{
		String [] t = d.getStringArray ("de.alsanor.key.infoButtonsList");
		if ((t == null) || (initIfPossible () == false)) return;
		// A shorter list keeps its entries and takes the rest from the defaults, so a 5-entry list
		// gets positions 5 to 20 from the default array.
		if (t.length < defaultInfoButtonTypes.length)
		{
			String [] n = defaultInfoButtonTypes.clone ();
			System.arraycopy (t, 0, n, 0, t.length);
			t = n;
		}
		infoButtonTypes = t;
		save ();
		updateInfoButtonsData ();
	}
	
	public void setInfoButtonTypeForDisplay (int i, String s)
	{
		if (initIfPossible () == false) return;
		// There is no bounds check, so i must lie within the array.
		infoButtonTypes [i] = s;
		save ();
		updateInfoButtonsData ();
	}
	
	public void reset ()
	{
		if (initIfPossible () == false) return;
		// After the entry is removed, load falls back to the defaults when the profile returns an
		// empty value.
		RunGPSBase.getInstance ().getUserProfile ().RemoveExtendedParameter (BUTTONTYPES_KEY);
		load ();
		updateInfoButtonsData ();
	}
	
	public void save ()
	{
		if (initIfPossible () == false) return;
		RunGPSBase.getInstance ().getUserProfile ().SetExtendedParameter (
				BUTTONTYPES_KEY, FormatUtils.toCSV (infoButtonTypes, '|'));
	}
	
	public void load ()
	{
		// load does not call initIfPossible, because initIfPossible itself calls it.
		String types = RunGPSBase.getInstance ().getUserProfile ().GetExtendedParameter (
				BUTTONTYPES_KEY, "");
		
		if ((types == null) || (types.length () <= 0))
		{			
			// The defaults are cloned so that later edits through setInfoButtonTypeForDisplay
			// leave the default array unchanged.
			infoButtonTypes = defaultInfoButtonTypes.clone ();
			return;
		}
		String [] t = FormatUtils.split (types, '|');
		infoButtonTypes = t;
		
		// If it contains fewer entries than the default list, fill the missing ones from the default list
		
		if (t.length < defaultInfoButtonTypes.length)
		{
			infoButtonTypes = new String [defaultInfoButtonTypes.length];
			
			int i = 0;
			for (; i < t.length; i++)
				infoButtonTypes [i] = t [i];
			for (; i < defaultInfoButtonTypes.length; i++)
				infoButtonTypes [i] = defaultInfoButtonTypes [i];
		}
	}
	
}

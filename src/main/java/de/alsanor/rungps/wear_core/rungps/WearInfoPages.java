/*
 * Holds the configurable list of info-button types shown on the watch's info pages, three per
 * page. It stores the list in the user profile as a '|'-separated extended parameter and resolves
 * each type to an InfoButtonData through InfoButtonRegistry. The values, titles and units of the
 * resolved buttons are exported into a DataMap page by page, and the type list itself can be sent
 * to or received from the other device. Most public methods first call initIfPossible, which loads
 * the stored list once and then re-resolves the buttons on every call.
 */
package de.alsanor.rungps.wear_core.rungps;

import android.util.Log;

import com.google.android.gms.wearable.DataMap;

import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;
import de.alsanor.framework.rungps.coreuv.data.user.UserProfile;
import de.alsanor.framework.rungps.coreuv.utils.FormatUtils;
import de.alsanor.framework.rungps.frameworks.application.ThisApplication;
import de.alsanor.rungps.wear_core.rungps.buttons.InfoButtonData;
import de.alsanor.rungps.wear_core.rungps.buttons.InfoButtonRegistry;
import de.alsanor.rungps.wear_core.rungps.buttons.impl.IBEmpty;

public class WearInfoPages
{
	// SINGLETON ////////////////////////////////////////////////////////////////////////////////
	
	private static WearInfoPages instance = new WearInfoPages();
	
	/**
	 * The instance is created when the class loads, and its constructor reads the user profile, so
	 * RunGPSBase must be ready before this class is first used.
	 */
	public static WearInfoPages getInstance()
	{
		return instance;
	}
	

	////////////////////////////////////////////////////////////////////////////////////////////
	
	private String[] defaultInfoButtonTypes = new String[] {
			// page 1
	        "speed",
	        "distance",
	        "trainingTime",
	        // page 2
	        "avgSpeedTotal",
	        "speed",
	        "trainingTime",
	        // page 3
	        "avgHeartRate",
	        "heartRate",
	        "heartRateZone",
	        // page 4
	        "avgPaceTotal",
	        "pace",
	        "distance", 
	        // page 5
	        "timeOfDay",
	        "trainingTime",
	        "remainingTime",
            // page 6
	        "trainingTime",
	        "calories",
	        "heartRate",
            // page 7
	        "lapDistance",
	        "lapTime",
	        "lapAvgSpeedTotal",
	};
	
	/**
	 * defaultInfoButtonTypes has 21 entries, seven pages of three, and sets the size of both
	 * arrays. infoButtonsData is never resized, so only the first 21 types of a longer received
	 * list are resolved.
	 */
	private String[] infoButtonTypes     = new String[defaultInfoButtonTypes.length];
	
	private InfoButtonData[] infoButtonsData = new InfoButtonData[infoButtonTypes.length];
	private boolean isLoaded;
	
	private static final String BUTTON_TYPES_KEY = "androidWearInfoButtonTypes";
	
	private WearInfoPages()
	{
	    isLoaded = false;
	    initIfPossible();
	}
	
	public boolean isWearAppIsRunning()
    {
        return wearAppIsRunning;
    }

    public void setWearAppIsRunning(boolean wearAppIsRunning)
    {
        this.wearAppIsRunning = wearAppIsRunning;
    }

    public boolean isWearAppIsConnected()
    {
        return wearAppIsConnected;
    }

    public void setWearAppIsConnected(boolean wearAppIsConnected)
    {
        this.wearAppIsConnected = wearAppIsConnected;
    }

    boolean wearAppIsRunning = false;
	boolean wearAppIsConnected = false;
	
	public boolean initIfPossible()   // returns true if init was done
	{
	    // Only the first call loads; later calls skip load but still re-resolve every button from
	    // the registry.
	    if(!isLoaded) load();
	    updateInfoButtonsData();
	    isLoaded = true;
	    return isLoaded;
	}
	
	private void updateInfoButtonsData()
	{
        InfoButtonRegistry infoButtonRegistry = InfoButtonRegistry.GetInstance();
        for(int i = 0; i < infoButtonsData.length; ++i)
        {
            InfoButtonData ib;
            // If the type list is shorter than the data array, the remaining slots become IBEmpty.
            // Unknown type names are logged and also become IBEmpty.
            if(i >= infoButtonTypes.length)
                ib = new IBEmpty();
            else
            {
                ib = infoButtonRegistry.Get(infoButtonTypes[i]);
                if(ib == null) {
                    Log.d(ThisApplication.appName, "Cannot find button type " + infoButtonTypes[i]);
                    ib = new IBEmpty();
                }
            }
            infoButtonsData[i] = ib;
        }
	}
	
    public String getInfoButtonTypeForDisplay(int i)
    {      
        // i must lie within the current type list; otherwise an ArrayIndexOutOfBoundsException is
        // thrown.
        return initIfPossible() ? infoButtonTypes[i] : "";
    }
	
	public void addToDataMap(DataMap dataMap)
	{
	    if(initIfPossible()) {
            int page = 0;
            int item = 0;
            for(InfoButtonData ibd : infoButtonsData)
            {
                // Each key carries the page and slot. With three slots per page, button index 4
                // becomes page 1, item 1, giving the key infoPageValue_1_1.
                dataMap.putString("infoPageValue_" + page + "_" + item, ibd.GetValue());
                dataMap.putString("infoPageDescr_" + page + "_" + item, ibd.GetTitle());
                dataMap.putString("infoPageUnit_" + page + "_" + item, ibd.GetUnit());
                if(++item >= 3)
                {
                    item = 0;
                    ++page;
                }
            }
	    }
	}
	
	public void addButtonsConfigurationToDataMap(DataMap dataMap)
	{
        dataMap.putStringArray("de.alsanor.key.infoButtonsList", infoButtonTypes);
	}
	
    public void setButtonsConfigurationFromDataMap(DataMap dataMap)
    {
        String[] infoButtonTypes = dataMap.getStringArray("de.alsanor.key.infoButtonsList");
        // A list with fewer than three types is rejected, and the current configuration is kept.
        if(infoButtonTypes == null || infoButtonTypes.length < 3)
        {
            Log.e(ThisApplication.appName, "Received broken infobuttontypes array " + infoButtonTypes);
            return;
        }
        if(infoButtonTypes != null)
        {
            this.infoButtonTypes = infoButtonTypes;
            updateInfoButtonsData();
            save();
        }
    }

    public void setInfoButtonTypeForDisplay(int displayIDInt, String infoButtonType)
    {
        if(initIfPossible()) {
            // The array is changed in place. When load found no stored data, it is a clone, so the
            // defaults stay untouched.
            infoButtonTypes[displayIDInt] = infoButtonType;
            save();
            updateInfoButtonsData();
        }
    }

    public void reset()
    {
        if(initIfPossible()) {
            // Removing the stored list makes load fall back to a fresh copy of the defaults.
            RunGPSBase.getInstance().getUserProfile().RemoveExtendedParameter(BUTTON_TYPES_KEY);
            load();
            updateInfoButtonsData();
        }
    }
	    
	public void save()
	{
	    if(initIfPossible()) {
            UserProfile up = RunGPSBase.getInstance().getUserProfile();
            // The types are joined with '|', the same separator load splits on.
            String csv = FormatUtils.toCSV(infoButtonTypes, '|');
            up.SetExtendedParameter(BUTTON_TYPES_KEY, csv);
            up.save();
	    }
	}

	public void load()
	{
        String csv = RunGPSBase.getInstance().getUserProfile().GetExtendedParameter(BUTTON_TYPES_KEY, "");
        if(csv != null && csv.length() > 0)
        {
            infoButtonTypes = FormatUtils.split(csv, '|');
            // A stored list of, say, 18 entries keeps them and fills indices 18 to 20 from the
            // defaults: lapDistance, lapTime and lapAvgSpeedTotal. A longer list is kept as it is.
            if(infoButtonTypes.length < defaultInfoButtonTypes.length)
            {
            	// array was changed and has become larger -> fill up
            	String[] bu = infoButtonTypes;
            	infoButtonTypes = new String[defaultInfoButtonTypes.length];
            	int i;
            	for(i = 0; i < bu.length; ++i) infoButtonTypes[i] = bu[i];
            	for(; i < infoButtonTypes.length; ++i) infoButtonTypes[i] = defaultInfoButtonTypes[i];
            }
        }
        else 
		    infoButtonTypes = defaultInfoButtonTypes.clone();
	}
}

/*
 * Runs an ANT+ multi-device search for heart-rate and bike speed/cadence sensors while a progress
 * message is shown. Results arrive through mCallback into the shared devices list, and the message
 * shows the running count and names. After a timed wait, finishScanning closes the search. It then
 * either offers a dialog of new, mappable sensors under the given controller command, or shows a
 * message that nothing was found. Each call to scanForLeDevices starts a fresh list and a new
 * search.
 */
package de.alsanor.framework.rungps.frameworks.heart_rate.ant2;

import android.content.Context;
import android.os.Handler;

import com.dsi.ant.plugins.antplus.pcc.MultiDeviceSearch;
import com.dsi.ant.plugins.antplus.pcc.defines.DeviceType;
import com.dsi.ant.plugins.antplus.pcc.defines.RequestAccessResult;
import com.dsi.ant.plugins.antplus.pccbase.MultiDeviceSearch.MultiDeviceSearchResult;

import de.alsanor.framework.rungps.coreuv.components.translation.Trans;
import de.alsanor.framework.rungps.coreuv.gui.android.HourGlass;
import de.alsanor.framework.rungps.frameworks.heart_rate.ant2.persistence.ANTDevicesDB;
import de.alsanor.framework.rungps.guiuv.UVGui;
import de.alsanor.framework.rungps.guiuv.dialogs.UVScrollablePaneDialog;
import de.alsanor.framework.rungps.guiuv.horiz_buttons.UVHorizImageTextButton;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

public class ANT2DeviceSearcher 
{
    protected static final long SCAN_PERIOD = 4000;
    Context context;
    MultiDeviceSearch mSearch;
    ANTDevicesDB antDevicesDB;
    
    List<MultiDeviceSearchResult> devices = new ArrayList<MultiDeviceSearchResult>();

    public ANT2DeviceSearcher(Context context, ANTDevicesDB antDevicesDB)
    {
    	this.context = context;
    	this.antDevicesDB = antDevicesDB;
    }
    
    public void scanForLeDevices(final String uvControllerCommand)
    {
    	// Clears results from any earlier scan before the timers start.
    	devices.clear();
    	HourGlass.show(Trans.t(906) + " (0 "+Trans.t(847)+")");
    	final Handler handler = new Handler();
        // Waits 4 s. If nothing has been found by then, it waits another 4 s before finishing, so
        // a scan ends after 4 or 8 seconds.
        handler.postDelayed(new Runnable()
        {
            @Override
            public void run() 
            {
                if (devices.isEmpty()) 
                {
                    handler.postDelayed(new Runnable() 
                    {
                        @Override
                        public void run() 
                        {
                            finishScanning(uvControllerCommand);                           
                        }
                    }, SCAN_PERIOD);
                }
                else finishScanning(uvControllerCommand);
            }
        }, SCAN_PERIOD);
        
        mScanning = true;
                
	    // This local set lists the searched types; it shadows the devices result list only inside
	    // this method.
	    EnumSet<DeviceType> devices = EnumSet.of(
	            DeviceType.BIKE_CADENCE,
	            DeviceType.HEARTRATE,
	            DeviceType.BIKE_SPDCAD,
	            DeviceType.BIKE_SPD
                );
	    // The search reports its results through mCallback, which appends to the shared list.
	    mSearch = new MultiDeviceSearch(context, devices, mCallback);
    }
    
    private MultiDeviceSearch.SearchCallbacks mCallback = new MultiDeviceSearch.SearchCallbacks() 
    {
        @Override
        public void onSearchStopped(RequestAccessResult reason)
        {           
        }

        @Override
        public void onDeviceFound(MultiDeviceSearchResult deviceFound)
        {
        	// Each found result is kept, and the progress text is rebuilt with the count and a
        	// comma-separated list of names.
        	devices.add(deviceFound);
        	HourGlass.setMessage(Trans.t(906) + " (" + devices.size() + " " + Trans.t(847)+": " +deviceNameList()+")");
        }

        @Override
        public void onSearchStarted(MultiDeviceSearch.RssiSupport supportsRssi)
        {
        }
    };
    
   boolean mScanning = false;
   private void finishScanning(String uvControllerCommand)
    {
	   mScanning = false;
	   // The search is closed before any dialog is shown, so no results arrive while the user
	   // picks.
	   mSearch.close();
	   HourGlass.hide();
	   
	   // With no results, a message box is shown instead, with ANT+ substituted for $t in the
	   // text.
	   if(devices.size()>0)
	   {
		   UVScrollablePaneDialog dialog = new UVScrollablePaneDialog(uvControllerCommand, Trans.t(822), null, Trans.t(73), null);
		  
		   // A first entry with command _none_:_none_ lets the user pick no device.
		   dialog.AddButton(new UVHorizImageTextButton("_none_:_none_", null, " -- "+Trans.t(807)+" --"));
		   
		   for(MultiDeviceSearchResult result : devices)
	       {
			   // Skips sensors already connected elsewhere, sensors already stored under the same
			   // device number, and types with no mapping.
			   if(result.isAlreadyConnected()) continue;
			   String name = result.getDeviceDisplayName();
			   String id = String.valueOf(result.getAntDeviceNumber());
			   if(antDevicesDB.getDescriptor(id)!=null) continue;
			   
			   ANT2SensorManager.ANTDeviceType deviceType = getAntDeviceType(result);
			   
			   if(deviceType==null) 
			   {
				   continue;
			   }
			   
			   // Falls back to the device number when the library gives no display name.
			   if(name==null) name=id;
			   // The button command is name:id:type, with colons in name and id escaped as &colon;
			   // so the three fields split cleanly.
			   UVHorizImageTextButton btn = new UVHorizImageTextButton(name.replace(":", "&colon;")+":"+id.replace(":", "&colon;")+":"+deviceType.toString(), null, name+" ("+deviceType+")");
			   dialog.AddButton(btn);	       
		   }

		   UVGui.GetInstance().DisplayDialog(dialog);
	   }
	   else UVGui.GetInstance().ShowMessageBox("hrmConfigDialog", Trans.t(905), Trans.t(823).replace("$t", "ANT+"));
    } // finishScanning


   /**
    * Maps the four searched library device types to the app's enum, and returns null for any other
    * type so callers can skip it.
    */
   public static ANT2SensorManager.ANTDeviceType getAntDeviceType(MultiDeviceSearchResult result)
   {
	   
	   switch(result.getAntDeviceType())
	   {
	   case BIKE_CADENCE: return ANT2SensorManager.ANTDeviceType.cadence;
	   case HEARTRATE: return ANT2SensorManager.ANTDeviceType.heartRate;
	   case BIKE_SPDCAD: return ANT2SensorManager.ANTDeviceType.speedAndCadence;
	   case BIKE_SPD: return ANT2SensorManager.ANTDeviceType.speed;
	   default: return null;
	   }
   }
   
    
    private String deviceNameList() 
    {
        if (devices == null || devices.isEmpty()) return "";
        String dev = new String();
        for (MultiDeviceSearchResult device : devices)
            dev += device.getDeviceDisplayName() + ", ";
        // Strips the trailing ", ", so "A, B, " becomes "A, B".
        dev = dev.substring(0, dev.length() - 2);

        return dev;
    }

}

/*
 * Base for Bluetooth Low Energy sensor discovery on Android. The static Context set through
 * setContext gates support detection, and init must build the scan callback, handler and adapter
 * before scanForLeDevices is called. A scan gathers unique devices into a synchronized list while
 * the hourglass message shows their count and names. When the timer fires, finishScanning stops
 * the scan and shows a selection dialog whose buttons carry name:address commands, or a message
 * when nothing was found. Connection state comes from the DeviceControl held in deviceControl.
 */
package de.alsanor.framework.rungps.frameworks.heart_rate.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.widget.Toast;

import de.alsanor.framework.rungps.coreuv.components.translation.Trans;
import de.alsanor.framework.rungps.coreuv.gui.android.HourGlass;
import de.alsanor.framework.rungps.guiuv.UVGui;
import de.alsanor.framework.rungps.guiuv.dialogs.UVScrollablePaneDialog;
import de.alsanor.framework.rungps.guiuv.horiz_buttons.UVHorizImageTextButton;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public abstract class BluetoothLEManager 
{
	/**
	 * Milliseconds, passed to postDelayed.
	 */
	protected static final long SCAN_PERIOD = 4000;
	
	/**
	 * Shared by all instances; until setContext runs, hasSupportForBLE reports no support and init
	 * returns at once.
	 */
	protected static Context context;
	protected static boolean supportsBLE = false;
	
	protected BluetoothAdapter mBluetoothAdapter;
	protected volatile DeviceControl deviceControl;
    protected boolean mScanning;
    protected Handler mHandler;
    /**
     * synchronizedList guards single calls, but iteration still needs the explicit synchronized
     * blocks used below.
     */
    protected List<BluetoothDevice> devices = Collections.synchronizedList(new LinkedList<BluetoothDevice>());;
	
    public boolean supportsBluetoothLE ()
    {
    	return supportsBLE;
    }
    
    public static void setContext(Context context) 
    {
		BluetoothLEManager.context = context;
	}
	
	/**
	 * Shows translated message 819 only when a context exists; the result is false either way when
	 * support is missing.
	 */
	public static boolean checkSupportForBLEAndShowToast ()
	{
		if (hasSupportForBLE() == false)
		{
			if (context != null)
				Toast.makeText(context, Trans.t(819), 
						Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}
	
	public static boolean hasSupportForBLE ()
	{
		// A positive result is cached for good; a negative one is checked again on each call.
		if (supportsBLE) return true;
    	if (context != null 
    	&& context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE))
    		supportsBLE = true;
    	return supportsBLE;
	}
	
	/**
	 * Joins names with ", " and cuts the last two characters, e.g. devices "A" and "B" give "A,
	 * B"; an empty list gives "" and a null name appears as "null".
	 */
	private String deviceNameList ()
	{
		if (devices == null) return "";
		synchronized (devices)
		{
		if (devices.isEmpty()) return "";
		String rc = new String ();
		Iterator<BluetoothDevice> iter = devices.iterator();
		while (iter.hasNext())
		{
			BluetoothDevice device = iter.next();
			rc += device.getName() + ", ";
		}
		return rc.substring(0, rc.length() - 2);
		}
	}
	
	
	    // Device scan callback.
    private BluetoothAdapter.LeScanCallback mLeScanCallback;
    
    public void init()
    {
    	// Returning early leaves the callback, handler and adapter null, so scanForLeDevices then
    	// finds no adapter.
    	if (context == null) return;
    	if (!hasSupportForBLE()) return;
    	
    	mLeScanCallback =
    		new BluetoothAdapter.LeScanCallback() 
    	{
    	@Override
    	public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) 
    	  {
    	    // The scan callback can report the same device many times, so contains keeps each one
    	    // listed once.
    	    synchronized (devices) { if (!devices.contains(device)) devices.add(device); }
    	    HourGlass.setMessage(Trans.t(821) + " (" 
    	   		 + devices.size() + " " + Trans.t(847) + ": " 
    	   		 + deviceNameList () + ")");
    	  }
    	};
		
		// The no-argument Handler binds to the calling thread's Looper, so init must run on a
		// thread that has one.
		mHandler = new Handler();

        // Initializes Bluetooth adapter.
        final BluetoothManager bluetoothManager =
                (BluetoothManager) 
                	context.getSystemService(Context.BLUETOOTH_SERVICE);

        mBluetoothAdapter = 
        	bluetoothManager.getAdapter();

        // Checks if Bluetooth is supported on the device.
        if (mBluetoothAdapter == null) 
        {
            Toast.makeText(context, Trans.t(819), 
            	Toast.LENGTH_SHORT).show();
            return;
        }
        supportsBLE = true;
    }
    
    public void scanForLeDevices(final boolean enable, final String uvControllerCommand) 
    {
        if (!supportsBLE || mBluetoothAdapter == null)
        {
        	Toast.makeText(context, Trans.t(819), 
            	Toast.LENGTH_SHORT).show();
        	return;
        }
    	if (enable) 
    	{
    		// Drops results of any earlier scan before this one starts.
    		devices.clear ();
    		HourGlass.show (Trans.t(821) + " (" 
    			+ "0 " + Trans.t(847) + ")");
            mHandler.postDelayed(new Runnable() 
            {
                @Override
                public void run() 
                {
                	// Timing: the first check comes after 4000 ms; if nothing was found it waits
                	// another 4000 ms and finishes at 8000 ms whether or not devices appeared.
                	if (devices.isEmpty()) 
                	{
        	            mHandler.postDelayed(new Runnable() 
        	            {
        	            	@Override
			                public void run() 
			                {
			            		finishScanning(uvControllerCommand);
			                }
        	            }, SCAN_PERIOD);
        	            return;
        	        }

	                finishScanning(uvControllerCommand);
                }
            }, SCAN_PERIOD);

            mScanning = true;
            mBluetoothAdapter.startLeScan(mLeScanCallback);
        } else {
            mScanning = false;
            mBluetoothAdapter.stopLeScan(mLeScanCallback);
        }
    }
    
    private void finishScanning(final String uvControllerCommand) 
    {
    	mScanning = false;
    	mBluetoothAdapter.stopLeScan(mLeScanCallback);
        HourGlass.hide ();
        if (devices.size() > 0)
        {
        	UVScrollablePaneDialog dlg2 = new UVScrollablePaneDialog (
 					uvControllerCommand,
 					Trans.t(822), null,
 					Trans.t (73), null);
 			// The first button carries the fixed command _none_:_none_ with translated label 807.
 			dlg2.AddButton(new UVHorizImageTextButton (
 					"_none_:_none_", null, 
 					" -- " + Trans.t(807) + " --"));
 			
 			synchronized (devices)
 			{
 			Iterator<BluetoothDevice> iter = devices.iterator();
 			while (iter.hasNext())
 			{
 				BluetoothDevice device = iter.next();
 				String name = device.getName();
 				String address = device.getAddress();
 				// Devices without a name are listed and labelled by their address.
 				if (name == null) name = address;
 				// The command is "name:address". Colons inside each part become "&colon;" so only
 				// the separator is a colon; e.g. "AA:BB" becomes "AA&colon;BB".
 				dlg2.AddButton(new UVHorizImageTextButton (
 	 					name.replace(":", "&colon;")
 	 					+ ":" + address.replace(":", "&colon;"), null, name));
 			}
 			}
 	        
 	        // Choosing a button sends its command under uvControllerCommand.
 	        UVGui.GetInstance().DisplayDialog (dlg2);
 		} 
 		else
 		{
 			// Message 823 has its "$t" placeholder replaced by "Bluetooth Smart".
 			UVGui.GetInstance().ShowMessageBox("hrmConfigDialog", 
 					Trans.t (820), 
 					Trans.t(823).replace(
 							"$t", "Bluetooth Smart"));
 		}
    }
    
    public boolean isConnected ()
    {
    	// False when support was never detected or no DeviceControl is set.
    	if (!supportsBLE || deviceControl == null) return false;
    	return deviceControl.isConnected();
    }
    
    public boolean isScanning ()
    {
    	return mScanning;
    }
}

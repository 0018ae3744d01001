/*
 * Opens an RFCOMM connection to the first bonded Bluetooth device whose name starts with a
 * configured prefix, then reads its input as fixed-size blocks or text lines. SetParams must be
 * called before Connect. setActivity must also be called first if the adapter may be off, since
 * the enable request is started through that static activity. Connect sets the stream, readers and
 * socket, and IsConnected reports only whether the stream is set. Disconnect closes everything and
 * clears the stream and socket.
 */
package de.alsanor.framework.rungps.frameworks.serial_comm;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.util.Log;

import de.alsanor.framework.rungps.frameworks.application.ThisApplication;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.lang.reflect.Method;
import java.util.Set;
import java.util.UUID;

public class SerialConnector {
     private static final int REQUEST_ENABLE_BT = 2;
    /**
     * The standard Serial Port Profile UUID, used when Connect is called without reflection.
     */
    private static final String SerialPortServiceClass_UUID = "00001101-0000-1000-8000-00805F9B34FB";
    /**
     * Static, so one activity is shared by every instance.
     */
    static Activity ac;
    String deviceNamePrefix;
    InputStream inStream;
    BluetoothSocket bs;
    boolean isConnecting = false;

	String lineBuffer = "";
	
	BufferedReader br;
	LineNumberReader lnr;
    
  	public static void setActivity(Activity ac) {
    	SerialConnector.ac = ac;
    }
    
    public SerialConnector() {
    }
    
    public void SetParams(String deviceNamePrefix) {
        this.deviceNamePrefix = deviceNamePrefix;
    }
    
    public boolean Connect(boolean useReflection) {
          try {
              // Returns false on a platform that lacks the Bluetooth API.
              Class.forName("android.bluetooth.BluetoothAdapter");
          } catch (ClassNotFoundException e1) {
              return false;
          }
          if(deviceNamePrefix == null)
        	  return false;
          isConnecting = true;
          lineBuffer = "";
          
          BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
          
          if(adapter == null) {
        	  isConnecting = false;
        	  return false;
          }
          
          if(!adapter.isEnabled()) {
              // Connect does not wait for the result of this request and goes on to scan the
              // bonded devices at once.
              Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
              ac.startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
          }
          
          inStream = null;
          Set<BluetoothDevice> pairedDevices = adapter.getBondedDevices();
          
          // Devices without a name, or whose name lacks the prefix, are skipped. The loop ends at
          // the first device that yields a stream.
          for(BluetoothDevice serial_device: pairedDevices) { // Loop through paired devices
              if(serial_device.getName() == null)
            	  continue;
        	  if(!serial_device.getName().startsWith(deviceNamePrefix))
        		  continue;
              
              if(inStream == null) {
	              try {
	            	  
					if(useReflection) {
						// Opens channel 1 directly through the method found by reflection, instead
						// of looking up the service record. A missing method or a failed invoke is
						// caught by the generic Exception handler.
						Method m = serial_device.getClass().getMethod(
								"createRfcommSocket", new Class[] { int.class });
						bs = (BluetoothSocket) m.invoke(serial_device, Integer.valueOf(1));
					} else {
						bs = serial_device.createRfcommSocketToServiceRecord(UUID.fromString(SerialPortServiceClass_UUID)); // Get InputStream connection via SPP
					}
					// Blocks until the link is up or throws IOException.
					bs.connect();
					inStream = bs.getInputStream(); // Get an InputStream to view what's coming in
					br = new BufferedReader(new InputStreamReader(inStream));
					lnr = new LineNumberReader(br);

	              } catch (IOException e) {
	            	  Log.e(ThisApplication.appName, "Cannot connect to BT device", e);
	            	  inStream = null;
	              } catch (Exception e) {
	            	  Log.e(ThisApplication.appName, "Cannot find method to connect to BT device", e);
	            	  inStream = null;
	              } 
	              
	              // A failed attempt closes that device's socket before the next matching device
	              // is tried.
	              if(inStream == null) {
	                  if(bs != null)
						try {
							bs.close();
						} catch (IOException ignored) {
						}
	              }
              }
              if(inStream != null)
            	  break;
          }

          isConnecting = false;
          // True only when some device gave an input stream.
          return (inStream != null);
    }
    
    public boolean IsConnected() {
    	return (inStream != null);
    }
    
    public boolean IsConnecting() {
    	return isConnecting;
    }
    
    public void Disconnect() {
    	// The readers are closed before the stream. The finally block clears inStream even if
    	// closing throws, so IsConnected reports false afterwards.
    	try {
    		if(lnr != null)
    			lnr.close();
    		if(br != null)
    			br.close();
    		if(inStream != null)
    			inStream.close();
    	} catch (Exception e) {
            Log.e(ThisApplication.appName, "Error disconnecting serial port", e);
    	} finally {
    		inStream = null;
    	}
        // The socket is closed in its own block, so it is closed even when closing the stream
        // failed.
        if(bs != null)
			try {
				bs.close();
			} catch (IOException ignored) {
			} finally {
	    		bs = null;
	    	}
    }
    
    /**
     * Reads until len bytes have arrived, as a link may deliver a block in parts; false at end of
     * stream. When not connected, the exception is caught and false is returned.
     */
    public boolean ReadBlock(byte[] buf, int len) {
    	try {
			// For len 10, a first read of 4 bytes sets n to 4, and the next read asks for the
			// remaining 6 bytes at offset 4. When len is 0, the method returns true without
			// reading.
			for(int n = 0, r; n < len; n += r)
				if((r = inStream.read(buf, n, len - n)) < 0) return false;
			return true;
      	} catch (Exception e) {
    		Log.d(ThisApplication.appName,"SerialConnector - Error reading data: " + e.getMessage(), e);
    	}
		return false;
    }
    
    /**
     * Returns the next line without its terminator. It returns null at end of stream, or after any
     * exception, including when no reader exists because Connect never succeeded.
     */
    public String ReadLine() {
    	try {
			return lnr.readLine();
      	} catch (Exception e) {
    		Log.e(ThisApplication.appName, "Error reading line", e);
    	}
		return null;
    }

	final int MAX_FETCH_TRIES = 3;

}

package de.alsanor.rungps_uv_pro_full.coreuv.gui.dialogs.config;

import android.graphics.Canvas;
import android.graphics.Typeface;
import android.os.Looper;
import android.view.KeyEvent;

import de.alsanor.framework.rungps.coreuv.components.translation.Trans;
import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;
import de.alsanor.framework.rungps.coreuv.data.configuration.Configuration;
import de.alsanor.framework.rungps.coreuv.gui.android.AndroidInputDialog;
import de.alsanor.framework.rungps.coreuv.gui.android.HourGlass;
import de.alsanor.framework.rungps.frameworks.heart_rate.HeartRateProvider;
import de.alsanor.framework.rungps.frameworks.heart_rate.ant2.ANT2DeviceController;
import de.alsanor.framework.rungps.frameworks.heart_rate.ant2.ANT2SensorManager;
import de.alsanor.framework.rungps.frameworks.heart_rate.ant2.persistence.ANTDeviceDescriptor;
import de.alsanor.framework.rungps.frameworks.heart_rate.ble2.BLEDeviceController;
import de.alsanor.framework.rungps.frameworks.heart_rate.ble2.BLESensorManager;
import de.alsanor.framework.rungps.frameworks.heart_rate.ble2.persistence.BLEDeviceDescriptor;
import de.alsanor.framework.rungps.guiuv.UVGui;
import de.alsanor.framework.rungps.guiuv.UVGuiObject;
import de.alsanor.framework.rungps.guiuv.dialogs.UVMessageBox;
import de.alsanor.framework.rungps.guiuv.dialogs.UVScrollablePaneDialog;
import de.alsanor.framework.rungps.guiuv.graphics.UVPictureBox;
import de.alsanor.framework.rungps.guiuv.horiz_buttons.UVHorizCheckbox;
import de.alsanor.framework.rungps.guiuv.horiz_buttons.UVHorizImageTextButton;
import de.alsanor.framework.rungps.guiuv.horiz_buttons.UVHorizRuler;
import de.alsanor.framework.rungps.guiuv.horiz_buttons.UVHorizSelect2;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.controller.RunGPSController;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.panels.MainPanelRefreshListener;

import java.util.LinkedList;
import java.util.List;

/**
 * Settings dialog for heart rate and speed/distance sensors. Which rows appear depends on the
 * stored HRM type and on whether the provider uses BLE or ANT, so changing the type rebuilds the
 * whole dialog.
 */
public class HRMConfigDialog extends UVScrollablePaneDialog
    implements MainPanelRefreshListener {

	/**
	 * Read once per dialog instance. A rebuilt dialog reads it again.
	 */
	HeartRateProvider hrp = RunGPSBase.getInstance().GetHeartRateProvider();

    UVHorizRuler typeRuler = new UVHorizRuler("", null, Trans.t(472) + ":");
    UVHorizCheckbox autoConnectCheckbox = new UVHorizCheckbox("autoConnect", Trans.t(399));
    UVHorizImageTextButton connectButton = new UVHorizImageTextButton("connect", null, "<>");

    UVHorizRuler advancedRuler = new UVHorizRuler("", null, Trans.t(472) + ":");

    UVHorizRuler antRuler = new UVHorizRuler("", null, Trans.t(800) + ":");
    UVPictureBox antLogoPictureBox = new UVPictureBox("antpluslogo", true);
    UVHorizImageTextButton antAddDeviceButton = new UVHorizImageTextButton("addANTDevice", "add", "<" + Trans.t(889) + ">");

    UVHorizImageTextButton bleAddDeviceButton = new UVHorizImageTextButton("addBLEDevice", "add", "<" + Trans.t(889) + ">");

    UVHorizRuler bleCSCUseSensorValuesInsteadOfGPSRuler = new UVHorizRuler("", null, Trans.t(835));
    UVHorizImageTextButton editCSCWheelCircumferenceButton = new UVHorizImageTextButton("editCSCWheelCircumference", null, "<" + Trans.t(848) + ">");
    UVHorizCheckbox cscUseSpeedFromBLESensorCheckbox = new UVHorizCheckbox("cscUseSpeedFromBLESensor", Trans.t(63));
    UVHorizCheckbox cscUseDistanceFromBLESensorCheckbox = new UVHorizCheckbox("cscUseDistanceFromBLESensor", Trans.t(22));
    UVHorizCheckbox fastAutoConnectBLECheckbox = new UVHorizCheckbox("fastAutoConnectBLE", Trans.t(713));

    List<UVHorizImageTextButton> bleDevicesButtons = new LinkedList<UVHorizImageTextButton>();
    List<UVHorizImageTextButton> antDevicesButtons = new LinkedList<UVHorizImageTextButton>();

    UVHorizSelect2 hrmTypeSelect;

    public HRMConfigDialog() {
        super("hrmConfig", Trans.t(845), "-", Trans.t(148), null);

        RunGPSController.getInstance().requestPermissions();

        Configuration conf = RunGPSBase.getInstance().getConfiguration();

        AddButton(typeRuler);
        hrmTypeSelect = new UVHorizSelect2("hrmTypeSelect", null, Trans.t(669) + ": " + Trans.t(472), HeartRateProvider.hrmTypes, 0);
        hrmTypeSelect.Select(conf.GetHRMType());
        AddButton(hrmTypeSelect);

        autoConnectCheckbox.SetChecked(conf.getAutoConnectHRM());
        SetConnectButtonText();
        AddButton(autoConnectCheckbox);
        AddButton(connectButton);

        // Compared as an exact string, so it must match an entry of HeartRateProvider.hrmTypes
        // character for character.
        if ("Zephyr HxM/HRM".equals(conf.GetHRMType())) {
	        AddButton(new UVHorizRuler("", null, ""));
	        AddButton(bleCSCUseSensorValuesInsteadOfGPSRuler);
	        boolean useSpeedFromSensor = conf.getUseSpeedFromSensor();
	        cscUseSpeedFromBLESensorCheckbox.SetChecked(useSpeedFromSensor);
	        cscUseSpeedFromBLESensorCheckbox.SetIndentPixels(UVGui.Scale(10));
	        AddButton(cscUseSpeedFromBLESensorCheckbox);
	        boolean useDistanceFromSensor = conf.getUseDistanceFromSensor();
	        cscUseDistanceFromBLESensorCheckbox.SetChecked(useDistanceFromSensor);
	        cscUseDistanceFromBLESensorCheckbox.SetIndentPixels(UVGui.Scale(10));
	        AddButton(cscUseDistanceFromBLESensorCheckbox);
        }

        // BLE Sensors
        if(hrp.isBLEHRM()) {
        	RunGPSBase.getInstance().getUserProfile();

            AddButton(new UVHorizRuler("", null, ""));
            UVHorizRuler bleRuler = new UVHorizRuler("", null, Trans.t(845) + ":");
            bleRuler.SetFontStyle(Typeface.BOLD);
            AddButton(bleRuler);
            
            // show found BLE devices
            BLEDeviceDescriptor devices[] = hrp.listBLEDevices();
            if (devices != null && devices.length > 0) {
                // Labels start at 1. The update methods below count from 0 because they also use
                // the counter as a list index.
                int n = 1;
                for (BLEDeviceDescriptor devDesc : devices) {
                    String iconName = "redball";
                    if (devDesc.isConnected()) iconName = "greenball";
                    // The id holds both address and device type, so UVAction can find the matching
                    // descriptor again, e.g. "bledev_<address>_heartRate".
                    UVHorizImageTextButton btn = 
                    	new UVHorizImageTextButton("bledev_" + devDesc.getDeviceAddress() + "_" + devDesc.getDeviceType().toString(),
                    			iconName, "<" + (n++) + ") " + devDesc.getDeviceName() + ">");
                    this.AddButton(btn);
                    bleDevicesButtons.add(btn);
                }
            }
            AddButton(bleAddDeviceButton);
        }

        // ANT Sensors
        if (hrp.isAntHRM()) {

            ANT2SensorManager.checkANTSupportAndShowMessage();
            
            AddButton(new UVHorizRuler("", null, ""));
            AddButton(antRuler);
            // This blank row is the space the ANT+ logo covers in Paint, which draws it two ruler
            // heights tall.
            AddButton(new UVHorizRuler("", null, " ")); // add an empty line to make space for ANT+ logo

            UVHorizRuler heartRateRuler = new UVHorizRuler("", null, Trans.t(845) + ":");
            heartRateRuler.SetFontStyle(Typeface.BOLD);
            AddButton(heartRateRuler);

            // show found ANT devices
            ANTDeviceDescriptor devices[] = hrp.listANTDevices();
            if (devices != null && devices.length > 0) {
                int n = 1;
                for (ANTDeviceDescriptor devDesc : devices) {
                    String iconName = "redball";
                    if (devDesc.isConnected()) iconName = "greenball";
                    UVHorizImageTextButton btn = new UVHorizImageTextButton("antdev_" + devDesc.getDeviceAddress(),
                            iconName, "<" + (n++) + ") " + devDesc.getDeviceName() + ">");
                    this.AddButton(btn);
                    antDevicesButtons.add(btn);
                }
            }
            AddButton(antAddDeviceButton);
        }

        // Distance / speed sensor settings
        AddButton(new UVHorizRuler("", null, ""));
        UVHorizRuler speedSensorRuler = new UVHorizRuler("", null, Trans.t(18) + ":");
        speedSensorRuler.SetFontStyle(Typeface.BOLD);
        AddButton(speedSensorRuler);

        // wheel circumference
        int wheelCircumference = conf.getWheelCircumference();
        editCSCWheelCircumferenceButton.SetText("<" + Trans.t(848) +
                " (" + wheelCircumference + "mm)>");
        editCSCWheelCircumferenceButton.SetIndentPixels(UVGui.Scale(8));
        AddButton(editCSCWheelCircumferenceButton);

        AddButton(bleCSCUseSensorValuesInsteadOfGPSRuler);

        boolean useSpeedFromSensor = conf.getUseSpeedFromSensor();
        cscUseSpeedFromBLESensorCheckbox.SetChecked(useSpeedFromSensor);
        cscUseSpeedFromBLESensorCheckbox.SetIndentPixels(UVGui.Scale(8));
        AddButton(cscUseSpeedFromBLESensorCheckbox);
        boolean useDistanceFromSensor = conf.getUseDistanceFromSensor();
        cscUseDistanceFromBLESensorCheckbox.SetChecked(useDistanceFromSensor);
        cscUseDistanceFromBLESensorCheckbox.SetIndentPixels(UVGui.Scale(8));
        AddButton(cscUseDistanceFromBLESensorCheckbox);

        // The state is set even when the checkbox is hidden, because SaveData always reads it.
        // Otherwise the stored value would be overwritten with false.
        fastAutoConnectBLECheckbox.SetChecked(conf.getFastAutoConnectBLE());
        if(hrp.isBLEHRM()) {
	        AddButton(new UVHorizRuler("", null, Trans.t(910) + ":"));
	        fastAutoConnectBLECheckbox.SetIndentPixels(UVGui.Scale(8));
	        AddButton(fastAutoConnectBLECheckbox);
	        UVHorizRuler tmpRuler = new UVHorizRuler("", null, Trans.t(911));
	        tmpRuler.SetIndentPixels(UVGui.Scale(8));
	        AddButton(tmpRuler);
	        tmpRuler = new UVHorizRuler("", null, Trans.t(912));
	        tmpRuler.SetIndentPixels(UVGui.Scale(8));
	        AddButton(tmpRuler);
        }
    }

    /**
     * Buttons are matched to devices by position. Only buttons made in the constructor are
     * updated, so with 3 devices but 2 buttons the third device has no row until the dialog is
     * rebuilt.
     */
    void updateBLEDeviceConnectionStates() {
    	
    	if(!hrp.isBLEHRM()) return;
        
    	BLEDeviceDescriptor devices[] = hrp.listBLEDevices();
        if (devices != null && devices.length > 0) {
            int n = 0;
            for (BLEDeviceDescriptor devDesc : devices) {
                String iconName = "redball";
                if (devDesc.isConnected()) iconName = "greenball";
                int ix = n + 1;
                String text = String.valueOf(ix) + ") " + devDesc.getDeviceName();
                BLEDeviceController bDC = devDesc.getBleDeviceController();
                // The battery level is shown only when the device is connected and has a
                // controller, e.g. "2) Sensor (85%)".
                if (devDesc.isConnected() && bDC != null) {
                	int bl = bDC.getBatteryLevel();
                	text += " (" + bl + "%)";
                }
                if(bleDevicesButtons.size() > n) {
                    UVHorizImageTextButton btn = bleDevicesButtons.get(n); 
                    btn.SetPicture(iconName);
                    btn.SetText(text);
                }
                n = ix;
            }
        }
    }

    void updateANTDeviceConnectionStates() {
    	
    	if(!hrp.isAntHRM()) return;
        
    	ANTDeviceDescriptor devices[] = hrp.listANTDevices();
        if (devices != null && devices.length > 0) {
            int n = 0;
            for (ANTDeviceDescriptor devDesc : devices) {
                String iconName = "redball";
                if (devDesc.isConnected()) iconName = "greenball";
                int ix = n + 1;
                String text = String.valueOf(ix) + ") " + devDesc.getDeviceName();
                ANT2DeviceController aDC = devDesc.getAntDeviceController();
                if (devDesc.isConnected() && aDC != null) {
                	int bl = aDC.getBatteryLevel();
                	text += " (" + bl + "%)";
                }
                if(antDevicesButtons.size() > n) {
                    UVHorizImageTextButton btn = antDevicesButtons.get(n); 
                    btn.SetPicture(iconName);
                    btn.SetText(text);
                }
                n = ix;
            }
        }
    }

    /**
     * Also called from the connect worker thread.
     */
    void SetConnectButtonText()
    {
    	if(hrp.IsConnected())
    		connectButton.SetText("<" + Trans.t(676) + ">");
    	else
    		connectButton.SetText("<" + Trans.t(675) + ">");

        invalidate();
    }

    /**
     * Writes every control back to the configuration. Callers run it before rebuilding or leaving
     * the dialog, so the new dialog or the next screen sees the current choices.
     */
    void SaveData() {
        Configuration conf = RunGPSBase.getInstance().getConfiguration();
    	conf.SetHRMType(hrmTypeSelect.GetSelectedItem());
        conf.setAutoConnectHRM(autoConnectCheckbox.IsChecked());
        conf.setUseSpeedFromSensor(cscUseSpeedFromBLESensorCheckbox.IsChecked());
        conf.setUseDistanceFromSensor(cscUseDistanceFromBLESensorCheckbox.IsChecked());
        conf.setFastAutoConnectBLE(fastAutoConnectBLECheckbox.IsChecked());
        conf.Save();
    }

    @Override
    public void UVAction(UVGuiObject o) {
    	
    	// This checkbox is saved at once, and the method returns before reaching the general
    	// checkbox branch that only defers to SaveData.
    	if(o == fastAutoConnectBLECheckbox) {
            RunGPSBase.getInstance().getConfiguration().setFastAutoConnectBLE(fastAutoConnectBLECheckbox.IsChecked());
            return;
    	}
    	
        if(o instanceof UVHorizCheckbox) {
            // checkbox states are read in SaveData()
        } else if(o == hrmTypeSelect) {
    		// Must come before the constructor call, which reads the HRM type from the
    		// configuration to decide the layout.
    		SaveData();
    		HRMConfigDialog d = new HRMConfigDialog();
    		d.SetParent(this.parent);
    		// Points the select at the new dialog so that closing its chooser returns there and
    		// not to this old instance.
    		hrmTypeSelect.SetParentDialog(d);
        } else if(o == connectButton) {

            RunGPSController.getInstance().requestPermissions();

            // Saves the type and auto-connect setting before ConnectHRM runs, so it uses them.
            SaveData();
            if(hrp.IsConnected()) {
            	HourGlass.show();
                Thread thread = new Thread() {
                    @Override
                    public void run() {
                        // Gives this worker thread a Looper, which Android requires before a
                        // Handler can be created on a thread.
                        Looper.prepare();
                        RunGPSController.getInstance().ConnectHRM(false);
                        HourGlass.hide();
                        UVMessageBox mb = new UVMessageBox(1, "returnToParent",
                        		Trans.t(402), Trans.t(670));
                        // A fresh dialog is the parent, so returning from the message shows the
                        // layout and connect text rebuilt from the new connection state.
                        mb.SetParent(new HRMConfigDialog());
                        UVGui.GetInstance().DisplayDialog(mb);
                    }
                };
                thread.start();
                
                SetConnectButtonText();
            	
            } else {
            	HourGlass.show();
                Thread thread = new Thread() {
                    @Override
                    public void run() {
                        Looper.prepare();
                        boolean success = RunGPSController.getInstance().ConnectHRM(true);
                        HourGlass.hide();
                        UVMessageBox mb = new UVMessageBox(1, "returnToParent",
                        	success ? Trans.t(671) :Trans.t(405),
                        	success ? Trans.t(672) : Trans.t(673));
                        mb.SetParent(HRMConfigDialog.this);
                        UVGui.GetInstance().DisplayDialog(mb);
                        SetConnectButtonText();
                    }
                };
                thread.start();
            }
        } else if(o == editCSCWheelCircumferenceButton) {
            SaveData();
            // The input starts with the circumference stored in the configuration.
            int wheelCircumference = RunGPSBase.getInstance().getConfiguration().getWheelCircumference();
            AndroidInputDialog d = new AndroidInputDialog("setWheelCircumferenceAndShowHRMConfigDialog",
                    Trans.t(848) + " (mm)", String.valueOf(wheelCircumference),
                    Trans.t(148));
            d.SetParent(this);
            UVGui.GetInstance().DisplayDialog(d);
        } else if (o == bleAddDeviceButton) {

            RunGPSController.getInstance().requestPermissions();

            SaveData();
            hrp.scanForNewBLEDevices();
        }
        else if(o == antAddDeviceButton) {

            RunGPSController.getInstance().requestPermissions();

            SaveData();
            hrp.scanForNewANTDevices();
        }
        else if(o.getID() != null && o.getID().startsWith("bledev_")) {
            SaveData();
            BLEDeviceDialog d = new BLEDeviceDialog();
            // Drops the 7-character "bledev_" prefix. What remains is "<address>_<type>", split at
            // the first underscore.
            String deviceAddress = o.getID().substring(7);

            int ix = deviceAddress.indexOf('_');
    		BLESensorManager.BLEDeviceType deviceType = BLESensorManager.BLEDeviceType.heartRate;
            // With no underscore after the address, the device type stays heartRate. valueOf
            // throws IllegalArgumentException if the suffix is not an exact BLEDeviceType constant
            // name.
            if(ix > 0) {
            	String deviceTypeString = deviceAddress.substring(ix + 1);
            	deviceAddress = deviceAddress.substring(0, ix);
            	deviceType = BLESensorManager.BLEDeviceType.valueOf(deviceTypeString);
            }

            // Stays null when no stored device matches. The last match wins if several do.
            BLEDeviceDescriptor deviceDescriptor = null;
            for(BLEDeviceDescriptor i : hrp.listBLEDevices())
            	if(i.getDeviceAddress().equals(deviceAddress) && i.getDeviceType() == deviceType)
            		deviceDescriptor = i;
            d.setExistingDevice(deviceDescriptor);
            UVGui.GetInstance().DisplayDialog(d);
        }
        else if(o.getID() != null && o.getID().startsWith("antdev_")) {
            SaveData();
            ANTDeviceDialog d = new ANTDeviceDialog();
            // "antdev_" is also 7 characters. ANT ids carry no type suffix, so the whole rest is
            // the address.
            String deviceAddress = o.getID().substring(7);
            ANTDeviceDescriptor deviceDescriptor = null;
            for(ANTDeviceDescriptor i : hrp.listANTDevices())
                if(i.getDeviceAddress().equals(deviceAddress)) deviceDescriptor = i;
            d.setExistingDevice(deviceDescriptor);
            UVGui.GetInstance().DisplayDialog(d);
        }
        else if(o == button1) {
            SaveData();
            if(parent != null)
             	UVGui.GetInstance().DisplayDialog(parent);
            else if(listener != null) listener.DialogExited("", true);
    	}
        else if(o == upButton || o == downButton) {
            super.UVAction(o);
            return;
        }
    }
    
    @Override
    public boolean OnKeyUp(char c, int keyCode, boolean shiftPressed) {
        // Back acts like the main button, so leaving by the back key still saves.
        if(keyCode == KeyEvent.KEYCODE_BACK && button1 != null) {
       		button1.Click();
       		return true;
        }

        return super.OnKeyUp(c, keyCode, shiftPressed);
    }

    @Override
    public void SetDimension(int x, int y, int width, int height) {
    	super.SetDimension(x, y, width, height);
    }

    @Override
    public void Paint(Canvas c) {

        // Every repaint polls the connection and battery state. IntervalBasedRefresh triggers
        // repaints, which keeps the icons current.
        updateBLEDeviceConnectionStates();
        updateANTDeviceConnectionStates();

        super.Paint(c);
        if (hrp.isAntHRM()) {
            // Example with a ruler 40 high and 480 wide, and Scale(8)=8, Scale(4)=4: height 72,
            // width 144, x = 480-144-4 = 332, y = ruler y - 4.
            int height = antRuler.getHeight() * 2 - UVGui.Scale(8);
            int width = height * 2;
            int x = antRuler.getWidth() - width - UVGui.Scale(4);
            int y = antRuler.getY() - UVGui.Scale(4);
            antLogoPictureBox.SetDimension(x, y, width, height);
            antLogoPictureBox.Paint(c);
        }

    }

    /**
     * Saves at once and updates the button label. It does not call SaveData.
     */
    public void setWheelCircumference(int wheelCircumference) {
        Configuration conf = RunGPSBase.getInstance().getConfiguration();
        conf.setWheelCircumference(wheelCircumference);
        conf.Save();
        editCSCWheelCircumferenceButton.SetText("<" + Trans.t(848)
                + " (" + wheelCircumference + "mm)>");
    }

	@Override
	public void IntervalBasedRefresh() {
        // Forces Paint to run again, which refreshes device states.
        invalidate();
	}

}

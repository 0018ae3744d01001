/*
 * Shows a dialog for one Bluetooth LE heart-rate sensor, either a new one or one already stored,
 * and rows are only added by setNewDevice or setExistingDevice. For a new device the user picks
 * the sensor type from a select that lists every BLESensorManager type name. When button1 is
 * clicked, that name is mapped back to a type and the descriptor is added to the heart rate
 * provider. For an existing device the type is shown as plain text, along with state, battery and
 * a delete row that opens a confirmation carrying the descriptor. Paint refreshes the battery and
 * state text on each draw, and IntervalBasedRefresh triggers that repaint.
 */
package de.alsanor.rungps_uv_pro_full.coreuv.gui.dialogs.config;

import android.graphics.Canvas;
import android.graphics.Typeface;

import de.alsanor.framework.rungps.coreuv.components.translation.Trans;
import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;
import de.alsanor.framework.rungps.frameworks.heart_rate.ble2.BLESensorManager;
import de.alsanor.framework.rungps.frameworks.heart_rate.ble2.persistence.BLEDeviceDescriptor;
import de.alsanor.framework.rungps.guiuv.UVGui;
import de.alsanor.framework.rungps.guiuv.UVGuiObject;
import de.alsanor.framework.rungps.guiuv.dialogs.UVMessageBox;
import de.alsanor.framework.rungps.guiuv.dialogs.UVScrollablePaneDialog;
import de.alsanor.framework.rungps.guiuv.horiz_buttons.UVHorizImageTextButton;
import de.alsanor.framework.rungps.guiuv.horiz_buttons.UVHorizRuler;
import de.alsanor.framework.rungps.guiuv.horiz_buttons.UVHorizSelect2;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.panels.MainPanelRefreshListener;

public class BLEDeviceDialog extends UVScrollablePaneDialog implements MainPanelRefreshListener {
    UVHorizRuler deviceTypeLabel = new UVHorizRuler("",
            null, Trans.t(887) + ":");
    /**
     * Created only in setNewDevice. UVAction reads it only when isNewDevice is true, and only
     * setNewDevice sets that flag.
     */
    UVHorizSelect2 deviceTypeSelect;
    UVHorizRuler deviceNameLabel = new UVHorizRuler("", null, "");
    UVHorizRuler batteryPercentLabel = new UVHorizRuler("",
            null, "");
    UVHorizRuler stateLabel = new UVHorizRuler("redball", null,
            "");
    /**
     * Replaced by the caller's own instance in setExistingDevice, so later status reads and
     * deletion refer to the stored device.
     */
    BLEDeviceDescriptor bleDeviceDescriptor = new BLEDeviceDescriptor();
    UVHorizImageTextButton deleteButton = new UVHorizImageTextButton(
            "deleteBLEDevice", "del", "<"
            + Trans.t(133) + ">");

    boolean isNewDevice = false;

    public BLEDeviceDialog() {
        super("", Trans.t(820), "-", Trans.t(148), null);
    }

    /**
     * Unlike the ANT dialog, no type is passed in here. The type is chosen in the select and is
     * applied only when button1 is clicked.
     */
    public void setNewDevice(String deviceName, String deviceAddress) {
        isNewDevice = true;

        bleDeviceDescriptor.setDeviceName(deviceName);
        bleDeviceDescriptor.setDeviceAddress(deviceAddress);

        AddButton(deviceNameLabel);
        deviceNameLabel.SetText(bleDeviceDescriptor.getDeviceName());
        deviceNameLabel.SetFontStyle(Typeface.BOLD);

        AddButton(deviceTypeLabel);
        // There is one entry per enum constant, in declaration order, each named through
        // getDeviceTypeName. The same naming is reversed by getDeviceTypeFromName when the dialog
        // is confirmed.
        String[] deviceNames = new String[BLESensorManager.BLEDeviceType.values().length];
        int i = 0;
        for (BLESensorManager.BLEDeviceType ble : BLESensorManager.BLEDeviceType.values()) {
            deviceNames[i++] = BLESensorManager.getDeviceTypeName(ble);
        }
        AddButton(deviceTypeSelect = new UVHorizSelect2("deviceTypeSelect",
                Trans.t(888), deviceNames, 0));
        // The initial index 0 is overridden by the name of whatever type the descriptor holds now.
        deviceTypeSelect.Select(BLESensorManager.getDeviceTypeName(bleDeviceDescriptor.getDeviceType()));
    }

    /**
     * The battery row is added even when there is no controller, and it stays blank until Paint
     * finds one.
     */
    public void setExistingDevice(BLEDeviceDescriptor device) {
        bleDeviceDescriptor = device;

        AddButton(deviceNameLabel);
        deviceNameLabel.SetText(device.getDeviceName());
        deviceNameLabel.SetFontStyle(Typeface.BOLD);
        AddButton(deviceTypeLabel);
        deviceTypeLabel.SetText(Trans.t(888)
                + ": " + BLESensorManager.getDeviceTypeName(device.getDeviceType()));
        stateLabel.SetText(Trans.t(455)
                + ": " + Trans.t(device.isConnected() ? 851 : 405));
        stateLabel.SetPicture(device.isConnected() ? "greenball" : "redball");
        AddButton(stateLabel);

        if (device.getBleDeviceController() != null) {
            int batteryQuoteInPercent = device.getBleDeviceController().getBatteryLevel();
            batteryPercentLabel.SetText(Trans.t(396)
                    + ": " + batteryQuoteInPercent + "%");
        }

        AddButton(batteryPercentLabel);
        AddButton(new UVHorizRuler("", null, ""));
        AddButton(deleteButton);
    }

    @Override
    public void UVAction(UVGuiObject source) {
        if (source == button1) {
            // The type is read from the select only at confirm time, so changing the select before
            // then has no effect on the descriptor.
            if (isNewDevice) {
                bleDeviceDescriptor.setDeviceType(
                        BLESensorManager.getDeviceTypeFromName(deviceTypeSelect.GetSelectedItem()));
                RunGPSBase.getInstance().GetHeartRateProvider().
                        addBLEDevice(bleDeviceDescriptor);
            }
            UVGui.GetInstance().DisplayDialog(new HRMConfigDialog());
            return;
        }

        if (source == deleteButton) {
            // Nothing is removed here. The "removeBLEDevice" box gets a fresh HRMConfigDialog as
            // its parent and the descriptor as its attached object.
            UVMessageBox msgBox = new UVMessageBox(2, "removeBLEDevice",
                    Trans.t(133), Trans.t(82));
            msgBox.SetParent(new HRMConfigDialog());
            msgBox.attachObject(bleDeviceDescriptor);
            UVGui.GetInstance().DisplayDialog(msgBox);
            return;
        }

        super.UVAction(source);
    }

    @Override
    public void Paint(Canvas canvas) {
        // Rebuilt before each draw, so the connection and battery changes made while the dialog is
        // open show up on the next repaint.
        if (bleDeviceDescriptor.getBleDeviceController() != null) {
            int batteryQuoteInPercent = bleDeviceDescriptor.getBleDeviceController().getBatteryLevel();
            batteryPercentLabel.SetText(Trans.t(396)
                    + ": " + batteryQuoteInPercent + "%");
        }
        stateLabel.SetText(Trans.t(455)
                + ": " + Trans.t(bleDeviceDescriptor.isConnected() ? 851 : 405));
        stateLabel.SetPicture(bleDeviceDescriptor.isConnected() ? "greenball" : "redball");
        super.Paint(canvas);
    }

    @Override
    public void IntervalBasedRefresh() {
        // Schedules a repaint, and the repaint runs Paint to refresh the status rows.
        invalidate();
    }
}

/*
 * Shows a dialog for a single ANT heart-rate sensor, which is either newly found or already
 * stored. The constructor adds no rows, so a caller must follow it with setNewDevice or
 * setExistingDevice, and that call fills the descriptor and adds the rows. When the descriptor is
 * new, button1 registers it with the heart rate provider and then opens HRMConfigDialog. The
 * delete row opens a two-button message box that carries the descriptor. Paint re-reads the
 * battery level and connection state on every draw, and IntervalBasedRefresh invalidates the view
 * so those rows stay current.
 */
package de.alsanor.rungps_uv_pro_full.coreuv.gui.dialogs.config;

import android.graphics.Canvas;

import de.alsanor.framework.rungps.coreuv.components.translation.Trans;
import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;
import de.alsanor.framework.rungps.frameworks.heart_rate.ant2.ANT2SensorManager;
import de.alsanor.framework.rungps.frameworks.heart_rate.ant2.persistence.ANTDeviceDescriptor;
import de.alsanor.framework.rungps.guiuv.UVGui;
import de.alsanor.framework.rungps.guiuv.UVGuiObject;
import de.alsanor.framework.rungps.guiuv.dialogs.UVMessageBox;
import de.alsanor.framework.rungps.guiuv.dialogs.UVScrollablePaneDialog;
import de.alsanor.framework.rungps.guiuv.horiz_buttons.UVHorizImageTextButton;
import de.alsanor.framework.rungps.guiuv.horiz_buttons.UVHorizRuler;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.panels.MainPanelRefreshListener;

public class ANTDeviceDialog extends UVScrollablePaneDialog implements MainPanelRefreshListener {
    UVHorizRuler deviceTypeLabel = new UVHorizRuler("",
            null, Trans.t(887));
    UVHorizRuler deviceNameLabel = new UVHorizRuler("", null, "");
    UVHorizRuler batteryPercentLabel = new UVHorizRuler("",
            null, "");
    UVHorizRuler stateLabel = new UVHorizRuler("redball", null,
            "");
    /**
     * Starts as an empty descriptor. setExistingDevice replaces it with the caller's instance, so
     * Paint and the delete message box work on that same stored device object.
     */
    ANTDeviceDescriptor antDeviceDescriptor = new ANTDeviceDescriptor();
    UVHorizImageTextButton deleteButton = new UVHorizImageTextButton(
            "deleteANTDevice", "del", "<"
            + Trans.t(133) + ">");

    /**
     * Set only by setNewDevice. It decides whether button1 hands the descriptor to the heart rate
     * provider or only goes back.
     */
    boolean isNewDevice = false;

    public ANTDeviceDialog() {
        super("", Trans.t(905), "-", Trans.t(148), null);
    }

    /**
     * deviceType must be the exact name of an ANTDeviceType constant, because valueOf throws
     * IllegalArgumentException for any other string. Only the type and name rows are added here,
     * so a new device shows no state, battery or delete rows.
     */
    public void setNewDevice(String deviceName, String deviceAddress, String deviceType) {
        isNewDevice = true;

        ANT2SensorManager.ANTDeviceType t = ANT2SensorManager.ANTDeviceType.valueOf(deviceType);

        antDeviceDescriptor.setDeviceName(deviceName);
        antDeviceDescriptor.setDeviceAddress(deviceAddress);
        antDeviceDescriptor.setDeviceType(t);

        AddButton(deviceTypeLabel);
        {
            String[] deviceTypes = new String[ANT2SensorManager.ANTDeviceType.values().length];
            int i = 0;
            for (ANT2SensorManager.ANTDeviceType ant : ANT2SensorManager.ANTDeviceType.values()) {
                deviceTypes[i++] = ant.toString();
            }
            // The label shows the deviceType string exactly as the caller passed it in, not the
            // parsed enum value.
            deviceTypeLabel.SetText(Trans.t(888) + ": " + deviceType);
        }
        AddButton(deviceNameLabel);
        deviceNameLabel.SetText(Trans.t(905) + ": " + antDeviceDescriptor.getDeviceName());
    }

    /**
     * Keeps a reference to the caller's descriptor instead of a copy. State, battery, a spacer and
     * delete are added after the type and name rows.
     */
    public void setExistingDevice(ANTDeviceDescriptor device) {
        antDeviceDescriptor = device;

        AddButton(deviceTypeLabel);
        deviceTypeLabel.SetText(Trans.t(888)
                + ": " + device.getDeviceType().toString());
        AddButton(deviceNameLabel);
        deviceNameLabel.SetText(Trans.t(905)
                + ": " + device.getDeviceName());
        stateLabel.SetText(Trans.t(455)
                + ": " + Trans.t(device.isConnected() ? 851 : 405));
        stateLabel.SetPicture(device.isConnected() ? "greenball" : "redball");
        AddButton(stateLabel);

        // If there is no controller, the battery row is still added but stays blank until Paint
        // finds a controller.
        if (device.getAntDeviceController() != null) {
            int batteryQuoteInPercent = device.getAntDeviceController().getBatteryLevel();
            batteryPercentLabel.SetText(Trans.t(396)
                    + ": " + batteryQuoteInPercent + "%");
        }

        AddButton(batteryPercentLabel);
        AddButton(new UVHorizRuler("", null, ""));
        AddButton(deleteButton);
    }

    @Override
    public void UVAction(UVGuiObject source) {
        // For a new device, the descriptor is added to the provider before the view goes back to a
        // fresh HRMConfigDialog. An existing device only goes back.
        if (source == button1) {
            if (isNewDevice)
                RunGPSBase.getInstance().GetHeartRateProvider().
                        addANTDevice(antDeviceDescriptor);
            UVGui.GetInstance().DisplayDialog(new HRMConfigDialog());
            return;
        }

        // Nothing is removed here. The message box gets the "removeANTDevice" ID, a fresh
        // HRMConfigDialog as its parent, and the descriptor through attachObject, so whoever
        // handles that ID knows which device is meant.
        if (source == deleteButton) {
            UVMessageBox msgBox = new UVMessageBox(2, "removeANTDevice",
                    Trans.t(133), Trans.t(82));
            msgBox.SetParent(new HRMConfigDialog());
            msgBox.attachObject(antDeviceDescriptor);
            UVGui.GetInstance().DisplayDialog(msgBox);
            return;
        }

        // Any other source, such as the base dialog's own controls, falls through to the inherited
        // handling.
        super.UVAction(source);
    }

    @Override
    public void Paint(Canvas canvas) {
        // The status rows are rebuilt before each draw, so a device that connects or reports a new
        // battery level while the dialog is open is shown without reopening it.
        if (antDeviceDescriptor.getAntDeviceController() != null) {
            int batteryQuoteInPercent = antDeviceDescriptor.getAntDeviceController().getBatteryLevel();
            batteryPercentLabel.SetText(Trans.t(396)
                    + ": " + batteryQuoteInPercent + "%");
        }
        stateLabel.SetText(Trans.t(455)
                + ": " + Trans.t(antDeviceDescriptor.isConnected() ? 851 : 405));
        stateLabel.SetPicture(antDeviceDescriptor.isConnected() ? "greenball" : "redball");
        super.Paint(canvas);
    }

    @Override
    public void IntervalBasedRefresh() {
        invalidate();
    }
}

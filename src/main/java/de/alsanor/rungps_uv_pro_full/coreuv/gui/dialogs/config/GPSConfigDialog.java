/*
 * Edits the GPS settings held in the shared Configuration object and lets the user connect or
 * disconnect the GPS from the same screen. Controls are created as fields, several already taking
 * their starting values from the configuration, and the constructor orders them under section
 * rulers and fills in the rest. Values reach the configuration only through SaveData, which runs
 * both before a connect/disconnect and when the dialog is confirmed. The connect button's label
 * follows the live connection state and is refreshed after every connection change.
 */
package de.alsanor.rungps_uv_pro_full.coreuv.gui.dialogs.config;

import de.alsanor.framework.rungps.coreuv.components.translation.Trans;
import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;
import de.alsanor.framework.rungps.coreuv.data.configuration.Configuration;
import de.alsanor.framework.rungps.frameworks.gps.GPS;
import de.alsanor.framework.rungps.guiuv.UVGui;
import de.alsanor.framework.rungps.guiuv.UVGuiObject;
import de.alsanor.framework.rungps.guiuv.dialogs.UVScrollablePaneDialog;
import de.alsanor.framework.rungps.guiuv.horiz_buttons.UVHorizCheckbox;
import de.alsanor.framework.rungps.guiuv.horiz_buttons.UVHorizImageTextButton;
import de.alsanor.framework.rungps.guiuv.horiz_buttons.UVHorizNumberSelect;
import de.alsanor.framework.rungps.guiuv.horiz_buttons.UVHorizRuler;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.controller.RunGPSController;

public class GPSConfigDialog extends UVScrollablePaneDialog
{
	UVHorizCheckbox autoConnectCheckbox = new UVHorizCheckbox("autoConnect", Trans.t(399));
	UVHorizImageTextButton connectButton = new UVHorizImageTextButton("connect", null, "<>");
	UVHorizRuler smoothingRuler = new UVHorizRuler("", null, Trans.t(40) + ":");
	/**
	 * The last two arguments set the allowed range, 0 to 180 seconds here and 5 to 180 for
	 * altitude, so altitude smoothing cannot be set below 5.
	 */
	UVHorizNumberSelect speedBufferSelect = new UVHorizNumberSelect("", Trans.t(41), "s", RunGPSBase.getInstance().getConfiguration().getSpeedSmoothingBufferSize(),
			0, 180);
	UVHorizNumberSelect altitudeBufferSelect = new UVHorizNumberSelect("", Trans.t(541), "s", RunGPSBase.getInstance().getConfiguration()
			.getAltitudeSmoothingBufferSize(), 5, 180);
	UVHorizRuler advancedRuler = new UVHorizRuler("", null, Trans.t(44) + ":");
	UVHorizRuler speedRuler = new UVHorizRuler("", null, Trans.t(63) );
	UVHorizCheckbox useSpeedFromDeviceCheckbox = new UVHorizCheckbox("useSpeedFromDevice", Trans.t(785));
	UVHorizRuler headingRuler = new UVHorizRuler("", null, Trans.t(783) );
	UVHorizCheckbox useHeadingFromDeviceCheckbox = new UVHorizCheckbox("useHeadingFromDevice", Trans.t(785));
	UVHorizCheckbox useMagneticCompassHeadingCheckbox = new UVHorizCheckbox("useMagneticCompassHeading", Trans.t(791));
	UVHorizRuler dopRuler = new UVHorizRuler("", null, Trans.t(386));
	/**
	 * Created with value 0; the real value is set from the configuration in the constructor, along
	 * with a step of 0.1.
	 */
	UVHorizNumberSelect maxDopSelect = new UVHorizNumberSelect("", Trans.t(599), "", 0, 4, 50);
	UVHorizRuler altitudeCorrectionRuler = new UVHorizRuler("", null, Trans.t(45));
	/**
	 * Correction is limited to -1000..1000 m and is stored as a whole number, because SaveData
	 * casts it to int.
	 */
	UVHorizNumberSelect manualAltitudeCorrection = new UVHorizNumberSelect("", Trans.t(47), "m",
			RunGPSBase.getInstance().getConfiguration().getManualAltitudeCorrection(),
			-1000, 1000); 
	UVHorizCheckbox useBarometricAltitudeCheckbox = new UVHorizCheckbox("useBarometricAltitude", "" + Trans.t(872));

	public GPSConfigDialog()
	{
		super("gpsConfig", Trans.t(400), "-",  Trans.t(148), null);
		
		final Configuration conf = RunGPSBase.getInstance().getConfiguration();
		
		// Sets the connect label before the button is added, so it shows the current state from
		// the start.
		SetConnectButtonText();
		autoConnectCheckbox.SetChecked(conf.getAutoConnectGPS());
		AddButton(autoConnectCheckbox);
		AddButton(connectButton);
		
		AddButton(new UVHorizRuler("", null, ""));
		
		AddButton(smoothingRuler);
		AddButton(speedBufferSelect);
		AddButton(altitudeBufferSelect);
	
		AddButton(new UVHorizRuler("", null, ""));
		AddButton(advancedRuler);
		dopRuler.SetFontStyle(2);
		AddButton(dopRuler);
		maxDopSelect.SetStepWidth(0.1f);
		maxDopSelect.SetFormatString("0.0");
		maxDopSelect.SetValue((float)conf.GetMaxAcceptedDOP());
		AddButton(maxDopSelect);
		AddButton(speedRuler);
		useSpeedFromDeviceCheckbox.SetChecked(conf.getUseSpeedValueFromGPS());
		AddButton(useSpeedFromDeviceCheckbox);
		AddButton(headingRuler);
		useHeadingFromDeviceCheckbox.SetChecked(conf.getUseHeadingValueFromGPS());
		AddButton(useHeadingFromDeviceCheckbox);
		useMagneticCompassHeadingCheckbox.SetChecked(conf.getUseMagneticCompassHeading());
		AddButton(useMagneticCompassHeadingCheckbox);
		
		AddButton(altitudeCorrectionRuler);
		AddButton(manualAltitudeCorrection);
		AddButton(new UVHorizRuler("", null, Trans.t(687) + ":"));
		useBarometricAltitudeCheckbox.SetChecked(conf.getUseBarometricAltitude());
		AddButton(useBarometricAltitudeCheckbox);
	};
	
	/**
	 * Shows the disconnect text (Trans.t(51)) while connected and the connect text (Trans.t(50))
	 * otherwise, wrapped in angle brackets; invalidate() makes the new label appear.
	 */
	void SetConnectButtonText()
	{
		connectButton.SetText("<" + (RunGPSBase.getInstance().getGPS().IsConnected() ? 
				Trans.t(51) : Trans.t(50)) + ">");
		invalidate();
	}
	
	/**
	 * Copies every control into the configuration and then persists it with Save(); the number
	 * selects return floats, which are truncated to int except for the DOP limit.
	 */
	void SaveData()
	{
		final Configuration conf =	RunGPSBase.getInstance().getConfiguration();
		
		conf.setAutoConnectGPS(autoConnectCheckbox.IsChecked());
		conf.SetMaxAcceptedDOP(maxDopSelect.GetValue());
		conf.setSpeedSmoothingBufferSize((int)speedBufferSelect.GetValue());
		conf.setAltitudeSmoothingBufferSize((int)altitudeBufferSelect.GetValue());
		conf.setUseSpeedValueFromGPS(useSpeedFromDeviceCheckbox.IsChecked());
		conf.setUseHeadingValueFromGPS(useHeadingFromDeviceCheckbox.IsChecked());
		conf.setUseMagneticCompassHeading(useMagneticCompassHeadingCheckbox.IsChecked());
		conf.setManualAltitudeCorrection((int)manualAltitudeCorrection.GetValue());
		conf.setUseBarometricAltitude(useBarometricAltitudeCheckbox.IsChecked());
		conf.Save();
	}
	
	@Override
	public void UVAction(UVGuiObject sender)
	{
		// A checkbox click only changes the box itself; its state is read later in SaveData, so
		// nothing else needs to happen here.
		if(sender instanceof UVHorizCheckbox)
			return;
		
		if(sender == connectButton)
		{
			// Saving first persists the settings as displayed, even if the user later leaves
			// without confirming.
			SaveData();
			
			GPS gps = RunGPSBase.getInstance().getGPS();
			
			final RunGPSController controller = RunGPSController.getInstance();
			if(gps.IsConnected())
			{
				// A connected GPS is disconnected in one call, with no retry.
				controller.ConnectGPS(false);
				SetConnectButtonText();
				UVGui.GetInstance().ShowMessageBox("gpsConfigDialog", Trans.t(402), 
						Trans.t(401));
				return;
			}
				
			boolean connected = false;
			// Tries to connect up to five times, waiting 50, 250, 450, 650 and 850 ms after each
			// failure, up to 2250 ms in all. The wait also runs after the fifth failure.
			// Interrupts are ignored, and the loop keeps going.
			for(int i = 0; i < 5; i++)
			{
				connected = controller.ConnectGPS(true);
				if(connected) break;
				
				try
				{ Thread.sleep(50 + i * 200); } catch(InterruptedException e) { }
			}
			
			// The label is refreshed whatever the result, since a failed attempt still leaves the
			// text matching the real state.
			SetConnectButtonText();
			if(connected)
				UVGui.GetInstance().ShowMessageBox("gpsConfigDialog", Trans.t(403), Trans.t(404));
			else
				UVGui.GetInstance().ShowMessageBox("gpsConfigDialog", Trans.t(405), 
						Trans.t(406));
			return;
		}
		
		if(sender == button1)
		{
			SaveData();
			
			// Opened from the configuration menu, the dialog returns there; with no parent it
			// reports a confirmed exit to its listener, or simply stays open if there is none.
			if(parent != null)
				UVGui.GetInstance().DisplayDialog(parent);
			else
				if(listener != null) 
					listener.DialogExited("", true);
			return;
		}
		
		// Only the up/down buttons are passed to the base class; any other sender is ignored.
		if(sender == upButton || sender == downButton)
			super.UVAction(sender);
	}
	
	@Override
	public boolean OnKeyUp(char c, int key, boolean longPress)
	{
		// key code 4 is the back key
		if(key == 4)
			if(button1 != null)
			{
				button1.Click();
				return true;
			}
		return super.OnKeyUp(c, key, longPress);
	}

}

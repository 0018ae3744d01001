/*
 * Settings dialog for live tracking: an interval chosen from a translated list, a service type and
 * a save-settings checkbox, plus a label painted beneath the scroll pane. Every action except one
 * from an image-text button first stores the selected service in the user profile and passes it to
 * Pinger. button1 then runs a test ping on a separate thread, while button2 either asks for
 * confirmation through a message box or reports directly to the listener when the interval is 0.
 */
package de.alsanor.rungps_uv_pro_full.coreuv.gui.dialogs.online;

import android.graphics.Canvas;

import de.alsanor.framework.rungps.coreuv.components.live_tracking.LiveTrackingServiceType;
import de.alsanor.framework.rungps.coreuv.components.live_tracking.Pinger;
import de.alsanor.framework.rungps.coreuv.components.translation.Trans;
import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;
import de.alsanor.framework.rungps.coreuv.gui.android.HourGlass;
import de.alsanor.framework.rungps.coreuv.utils.FormatUtils;
import de.alsanor.framework.rungps.guiuv.UVGui;
import de.alsanor.framework.rungps.guiuv.UVGuiObject;
import de.alsanor.framework.rungps.guiuv.dialogs.UVMessageBox;
import de.alsanor.framework.rungps.guiuv.dialogs.UVScrollablePaneDialog;
import de.alsanor.framework.rungps.guiuv.horiz_buttons.UVHorizCheckbox;
import de.alsanor.framework.rungps.guiuv.horiz_buttons.UVHorizImageTextButton;
import de.alsanor.framework.rungps.guiuv.horiz_buttons.UVHorizRuler;
import de.alsanor.framework.rungps.guiuv.horiz_buttons.UVHorizSelect2;
import de.alsanor.framework.rungps.guiuv.labels.UVMultilineLabel;
import de.alsanor.framework.rungps.guiuv.skins.UVSkin;

public class LiveTrackingDialog extends UVScrollablePaneDialog 
{
	UVMultilineLabel label = new UVMultilineLabel(Trans.t(211));
	UVHorizRuler frequencyLabel = 
		new UVHorizRuler("", null, Trans.t(212) + ":");
	UVHorizSelect2 frequencySelect;
	/**
	 * Runs parallel to frequencySelect's option labels: the selector's index is used as an index
	 * into this array, so both translated lists need the same length.
	 */
	int[] frequencies;
	UVHorizSelect2 serviceSelect = 
		new UVHorizSelect2("", Trans.t(710), LiveTrackingServiceType.listOptions(), 0);
	UVHorizCheckbox saveSettingsCheckbox = 
		new UVHorizCheckbox("saveSettings", Trans.t(601));
	
	public LiveTrackingDialog()
	{
		super("", Trans.t(199), null, 
				Trans.t(200), Trans.t(148));
		SetBackgroundColor(UVSkin.BG_COLOR);
		AddButton(frequencyLabel);
		// Each entry must parse as an int or Integer.parseInt throws. The entry equal to Pinger's
		// current interval is preselected, and with no match the first one is; with entries 0, 60
		// and 300 and a current interval of 60, selected ends as 1.
		String frequencyStrings[] = FormatUtils.split(Trans.t(215), '|');
		frequencies = new int[frequencyStrings.length];
		int selected = 0;
		int cntr = 0;
		int curFreq = Pinger.getInstance().getInterval();
		for(String freq : frequencyStrings)
		{
			int f = Integer.parseInt(freq);
			frequencies[cntr] = f;
			if(f == curFreq) selected = cntr;
			cntr++;
		}
		String options[] = FormatUtils.split(Trans.t(214), '|');
		frequencySelect = new UVHorizSelect2("", Trans.t(122), options, selected);
		frequencySelect.SetBackgroundColor(backgroundColor);
		AddButton(frequencySelect);
		// An empty string is passed to Select when no service has been saved.
		String service = RunGPSBase.getInstance().getUserProfile().GetExtendedParameter("liveTrackingService", "");
		serviceSelect.Select(service);
		serviceSelect.SetBackgroundColor(backgroundColor);
		AddButton(serviceSelect);
		saveSettingsCheckbox.SetBackgroundColor(backgroundColor);
		AddButton(saveSettingsCheckbox);
	}
	
    public void SetDimension(int x, int y, int w, int h)
    {
		super.SetDimension(x, y, w, h);
		// label is not a pane child: it sits in an 80-scaled strip just above the bottom gradient
		// and is painted explicitly in Paint after the pane.
		int dh = UVGui.Scale(80);
		label.SetDimension(x, y + h - bottomGradient.getHeight() - dh, w, dh);
    }
    
    public void Paint(Canvas canvas)
    {
    	super.Paint(canvas);
    	label.Paint(canvas);
    }
    
    public int GetSelectedInterval()
    {
    	return frequencies[frequencySelect.GetSelectedIndex()];
    }
    
    public String GetSelectedService()
    {
    	return serviceSelect.GetSelectedItem();
    }
    
    public boolean GetSaveSetting()
    {
    	return saveSettingsCheckbox.IsChecked();
    }
	
	@Override
	public void UVAction(UVGuiObject obj) 
	{
		if(obj instanceof UVHorizImageTextButton)
			return;
		// Runs before the button checks, so the service is saved and applied for the test ping,
		// the close button and every other action.
		String newService = GetSelectedService();
		RunGPSBase.getInstance().getUserProfile().SetExtendedParameter("liveTrackingService", newService);
		Pinger.getInstance().SetService(newService);
		if(obj == button1)
		{
			// Both buttons stay disabled and the hour glass stays visible until the ping thread
			// has its result and has shown the message box.
			button1.SetEnabled(false);
			button2.SetEnabled(false);
			HourGlass.show(); 
			(new Thread() {
				public void run()
				{
					String result = Pinger.getInstance().Ping();
	    			UVMessageBox msgBox = new 
	    				UVMessageBox(1, "returnToParent", 
	    							 Trans.t(212), result);
	    			msgBox.SetParent(LiveTrackingDialog.this);
	    			button1.SetEnabled(true);
	    			button2.SetEnabled(true);
	    			UVGui.GetInstance().DisplayDialog(msgBox);
	    			HourGlass.hide();
				}
			}).start();
			return;
		}
		if(obj == button2)
		{
			// A nonzero interval needs confirmation through a two-button box tagged
			// "setLiveTrackingInterval", and the method returns without base handling; interval 0
			// reports to the listener at once, then falls through to super.UVAction.
			if(GetSelectedInterval() != 0)	
			{
				UVMessageBox msgBox = new 
					UVMessageBox(2, "setLiveTrackingInterval",
						 Trans.t(212),
						 Trans.t(216));
				msgBox.SetParent(this);
				UVGui.GetInstance().DisplayDialog(msgBox);
				return;
			}
			if(listener != null) 
				listener.DialogExited("setLiveTrackingInterval", false);
		}
		super.UVAction(obj);
	}	
	
	@Override
	public boolean OnKeyUp(char gameKeyState, int keyCode, boolean up)
	{
		if(keyCode == 4 && button2 != null)
		{
			button2.Click();
			return true;
		}
		return super.OnKeyUp(gameKeyState, keyCode, up);
	}

}

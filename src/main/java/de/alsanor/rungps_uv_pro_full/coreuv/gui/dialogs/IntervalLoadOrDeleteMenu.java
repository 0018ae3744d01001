/*
 * Offers load and delete for one saved interval training configuration, whose name is also the
 * dialog title. A successful load copies it over the current configuration and reloads the current
 * interval training; a successful delete removes it. After either success, and on button1 or the
 * back key, a new IntervalTrainingDialog is displayed.
 */
package de.alsanor.rungps_uv_pro_full.coreuv.gui.dialogs;

import de.alsanor.framework.rungps.coreuv.components.translation.Trans;
import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;
import de.alsanor.framework.rungps.coreuv.data.interval.IntervalTraining;
import de.alsanor.framework.rungps.guiuv.UVGui;
import de.alsanor.framework.rungps.guiuv.UVGuiObject;
import de.alsanor.framework.rungps.guiuv.dialogs.UVScrollablePaneDialog;
import de.alsanor.framework.rungps.guiuv.horiz_buttons.UVHorizImageTextButton;
import de.alsanor.framework.rungps.guiuv.horiz_buttons.UVHorizRuler;

public class IntervalLoadOrDeleteMenu extends UVScrollablePaneDialog 
{
	/**
	 * Name of the saved configuration this menu acts on.
	 */
	String name;
	UVHorizImageTextButton loadButton;
	UVHorizImageTextButton deleteButton;
	
	public IntervalLoadOrDeleteMenu(String name)
	{
		super("", name, "-", Trans.t(88) /* back */, 
			null);
		
		this.name = name;
		
		AddButton(new UVHorizRuler("", null, 
				Trans.t(108) + ":" )); // Options
				
		// Load and delete buttons are kept in fields so UVAction can compare actions against them.
		AddButton(loadButton = new UVHorizImageTextButton("", "itvl", 
					Trans.t(573)));	// load		

		AddButton(deleteButton = new UVHorizImageTextButton("", "del", 
				Trans.t(133)));	// delete		
	}
	
	@Override
	public void UVAction(UVGuiObject action) 
	{
		// If the copy or the delete returns false, nothing else happens and this menu stays shown.
		if(action == loadButton)
		{
			// load
			if(IntervalTraining.CopyIntervalConfigurationToCurrent(
					name))
			{
				// reload current
				RunGPSBase.getInstance().GetIntervalTraining().Load();
				
				// back to interval training configuration dialog
				UVGui.GetInstance().DisplayDialog(new IntervalTrainingDialog());
			}	
		}
		else if(action == deleteButton)
		{
			// delete
			if(IntervalTraining.DeleteIntervalConfiguration(
					name))
			{
				// back to interval training configuration dialog
				UVGui.GetInstance().DisplayDialog(new IntervalTrainingDialog());
			}	
		}
		else if(action == button1)
		{
			// back to interval training configuration dialog
			UVGui.GetInstance().DisplayDialog(new IntervalTrainingDialog());
		}
		else if(action == upButton)
			super.UVAction(action);
		else if(action == downButton)
			super.UVAction(action);
	}
	
	@Override
	public boolean OnKeyUp(char scanCode, int code, boolean up) 
	{
		// Back is handled as a click on button1, when that button exists.
		if(code == android.view.KeyEvent.KEYCODE_BACK )
		{
			// BACK
			if(button1 != null)
			{
				button1.Click();
				return true;
			}			
		}
		return super.OnKeyUp(scanCode, code, up);	
	}
}

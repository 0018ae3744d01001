/*
 * Wizard step with a label and three buttons: register a new account, connect an existing one, or
 * skip. Each button closes the dialog and moves ConfigWizard on. "registerNew" jumps to step 200
 * and "connectExisting" jumps to step 300. "cancel", or any other id, goes to the next step in
 * sequence. The up, down and center keys move a wrapping selection over the three buttons and
 * click the selected one.
 */
package de.alsanor.rungps_uv_pro_full.coreuv.gui.dialogs.wizard;

import android.graphics.Canvas;
import android.graphics.Color;

import de.alsanor.framework.rungps.coreuv.components.translation.Trans;
import de.alsanor.framework.rungps.guiuv.UVGuiObject;
import de.alsanor.framework.rungps.guiuv.buttons.UVButton;
import de.alsanor.framework.rungps.guiuv.buttons.UVTextButton;
import de.alsanor.framework.rungps.guiuv.dialogs.UVDialog;
import de.alsanor.framework.rungps.guiuv.labels.UVMultilineLabel;
import de.alsanor.framework.rungps.guiuv.listeners.UVActionListener;
import de.alsanor.framework.rungps.guiuv.panels.UVLayoutablePanel;
import de.alsanor.framework.rungps.guiuv.panels.UVPanelLayout;
import de.alsanor.framework.rungps.guiuv.skins.UVSkin;

import java.util.Vector;

/**
 * Wizard step that offers to register a new account, connect an existing account,
 * or skip.
 */
class DoGPSSportRegistrationDialog extends UVDialog 
	implements UVActionListener
{
	UVLayoutablePanel panel = new UVLayoutablePanel();
	/**
	 * Holds only the three buttons, not the label, so key navigation skips the text.
	 */
	Vector<UVButton> buttons = new Vector<UVButton>();
	/**
	 * -1 means nothing is selected, so the center key is ignored until up or down is pressed.
	 */
	int index = -1;
	
	public DoGPSSportRegistrationDialog()
	{
		panel.SetBackgroundColor(UVSkin.color("wizardBG"));
		
		// One entry per child in the order added: the label, then the three buttons. The label's
		// last value is 4 here and 3 in layout1, and the buttons' second values shift to match.
		short layout0 [] = {
				0, 0, 1, 4,
				0, 4, 1, 1,
				0, 5, 1, 1,
				0, 6, 1, 1
		};
		
		short layout1 [] = {
				0, 0, 1, 3,
				0, 3, 1, 1,
				0, 4, 1, 1,
				0, 5, 1, 1
		};
		
		// layout0 is used for the first parameter set and layout1 for the other two.
		panel.SetLayout(new UVPanelLayout("1x7", 1, 9, layout0, 1, 6, layout1, 1, 6, layout1));
		
		{
			UVMultilineLabel label = new UVMultilineLabel(Trans.t(746));
			label.SetForeColor(Color.WHITE);
			
			panel.AddChild(label);
		}
		
		{
			UVButton button = new UVTextButton("registerNew", Trans.t(880));
			button.SetActionListener(this);
			panel.AddChild(button);
			buttons.add(button);
		}
			
		{
			UVButton button = new UVTextButton("connectExisting", Trans.t(879));
			button.SetActionListener(this);
			panel.AddChild(button);		
			buttons.add(button);
		}
			
		{
			UVButton button = new UVTextButton("cancel", Trans.t(956));
			button.SetActionListener(this);
			panel.AddChild(button);		
			buttons.add(button);
		}
	}

	
	@Override
	public boolean OnKeyUp(char character, int code, boolean virtual) 
	{
		// Up from the starting -1 selects the last button (skip). Down from -1 selects the first
		// (register new). Both wrap at the ends.
		if(code == 19) // up
		{
			index--;
			if(index < 0) index = buttons.size() - 1;
			for(int j = 0; j < buttons.size(); j++)
				buttons.elementAt(j).SetPressed(j == index);
		}
		
		if(code == 20) // down
		{
			index++;
			if(index >= buttons.size()) index = 0;
			for(int j = 0; j < buttons.size(); j++)
				buttons.elementAt(j).SetPressed(j == index);
		}
		
		if(code == 23) // center
		{
			if(index != -1)
			{
				buttons.elementAt(index).Click();
			}				
		}
		// Every key is reported as handled, even ones that do nothing.
		return true;
	}

	@Override
	public void SetDimension(int x, int y, int w, int h) 
	{
		panel.SetDimension(x, y, w, h);
	}
	
	@Override
	public void Paint(Canvas canvas) 
	{
		panel.Paint(canvas);
	}
		
	@Override
	public boolean OnMouseDown(int x, int y) 
	{
		return panel.OnMouseDown(x, y);
	}

	@Override
	public boolean OnMouseUp(int x, int y) 
	{
		return panel.OnMouseUp(x, y);
	}
	
	@Override
	public void UVAction(UVGuiObject object)
	{
		// Each branch tells the listener the dialog exited before calling the wizard, so this
		// dialog is closed before the next step is shown.
		String id = object.getID();
		if ("registerNew".equals(id))
		{
			listener.DialogExited("", true);
			// Jumps to step 200, so the next step shows the new-account dialog (201).
			ConfigWizard.getInstance().NextStep(200); // -> register a new account
			return;
		}
		
		if("connectExisting".equals(id))
		{
			listener.DialogExited("", true);
			ConfigWizard.getInstance().NextStep(300); // -> connect an existing account
			return;
		}
		
		// The skip button and any unknown id end up here and advance one step instead of jumping.
		listener.DialogExited("", true);
		ConfigWizard.getInstance().NextStep();
	}
}

/*
 * Shows a dialog for the heart rate monitor: a panel of info buttons laid out from the "$hrm" user
 * screen, plus button1, which connects or disconnects the monitor. Connecting and disconnecting
 * run on a worker thread, which hides the hourglass, shows the result in a message box parented to
 * this dialog and then refreshes the button label. The label is also recomputed on every Paint,
 * and IntervalBasedRefresh forces repaints, so it follows the provider's state. Before layout,
 * SetDimension turns repeated once-per-screen button types into empty ones.
 */
package de.alsanor.rungps_uv_pro_full.coreuv.gui.dialogs;

import android.graphics.Canvas;
import android.os.Looper;

import de.alsanor.framework.rungps.coreuv.components.translation.Trans;
import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;
import de.alsanor.framework.rungps.coreuv.gui.android.HourGlass;
import de.alsanor.framework.rungps.frameworks.heart_rate.HeartRateProvider;
import de.alsanor.framework.rungps.guiuv.UVGui;
import de.alsanor.framework.rungps.guiuv.UVGuiObject;
import de.alsanor.framework.rungps.guiuv.dialogs.UV2ButtonDialog;
import de.alsanor.framework.rungps.guiuv.dialogs.UVMessageBox;
import de.alsanor.framework.rungps.guiuv.panels.UVLayoutablePanel;
import de.alsanor.framework.rungps.guiuv.skins.UVSkin;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.InfoButton;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.InfoButtonRegistry;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.controller.RunGPSController;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.panels.MainPanelRefreshListener;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.screens.UserScreenInfo;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.screens.UserScreens;

import java.util.Vector;

public class HRMDialog extends UV2ButtonDialog 
	implements MainPanelRefreshListener 
{
	public final static int NUMBER_INFO_BUTTONS = 18;
	
	/**
	 * Info button types that may appear only once per screen; filled in the constructor and
	 * checked in SetDimension.
	 */
	Vector<String> oneDisplayPerScreenOnlyButtons =
			new Vector<String>();
	Vector<InfoButton> infoButtons = new Vector<InfoButton>();
	UVLayoutablePanel panel;
	
	public HRMDialog()
	{
		super("", Trans.t(845), 
				"-", Trans.t(73), null);	
				
		// The panel is stored both in the inherited innerPanel and in panel, the typed reference
		// used to set the layout.
		innerPanel = panel = new UVLayoutablePanel();
		SetBackgroundColor(UVSkin.color("dialogBG"));
		
 		UserScreenInfo screenInfo =
			UserScreens.getInstance().getByID("$hrm");
		// Without the "$hrm" screen the dialog keeps an empty panel, and neither the
		// once-per-screen list nor the button text is set here; Paint still sets the text later.
		if (screenInfo == null) return;
				
		panel.SetLayout(screenInfo.getLayout());		
		
		// One InfoButton per display of the screen, each built from that display's button ID and
		// given the dialog background.
		for(int i = 0; i < screenInfo.numberOfDisplays(); ++i)
		{
			InfoButton infoButton = new InfoButton(
					screenInfo.getButtonID(i));
			infoButton.SetBackgroundColor(backgroundColor);
				
			infoButtons.add(infoButton);

			innerPanel.AddChild(infoButton);
		}
		
		this.oneDisplayPerScreenOnlyButtons.add("diagram");
		this.oneDisplayPerScreenOnlyButtons.add("map");
		this.oneDisplayPerScreenOnlyButtons.add("heading");
		this.oneDisplayPerScreenOnlyButtons.add("trainingStartStop");
		this.oneDisplayPerScreenOnlyButtons.add("lapSelect");
						
		SetConnectButtonText();
	}

	@Override
	public void SetDimension(int leftUpperX, int leftUpperY, int width,
			int height) 
	{
		// button types that may appear only once per screen;
		// further occurrences are switched to "empty"
		
		Vector<String> usedOncePerScreenButtonTypes = 
				new Vector<String>();
		
		// Buttons are checked in order, so the first of a type keeps it: with types map, speed,
		// map, the third button is registered as empty and the first stays a map.
		for (InfoButton infoButton : infoButtons)
		{
			String type = infoButton.GetInfoButtonData().GetType();
			if(oneDisplayPerScreenOnlyButtons.contains(type))
			{
				if(usedOncePerScreenButtonTypes.contains(type))
				{
					InfoButtonRegistry.GetInstance().SetButtonType(
							infoButton.getID(), "empty", true);
				}
				else
				{
					usedOncePerScreenButtonTypes.add(type);
				}
			}
		}
		
		// Types are fixed before the base class lays out the children.
		super.SetDimension(leftUpperX, leftUpperY, width, height);
	}
	
	/**
	 * Reads the provider's connection state on each call, so the label names the action button1
	 * will perform next.
	 */
	void SetConnectButtonText()
	{
		HeartRateProvider hrp = RunGPSBase.getInstance().GetHeartRateProvider();
		button1.SetText(Trans.t(hrp.IsConnected() ? 
				409 : // Disconnect
				408) // Connect
			);
	}
		
	@Override
	public void UVAction(UVGuiObject action) 
	{
		if(action == button1)
		{
			// Both buttons are disabled so the action cannot start twice while the worker thread
			// runs; Show enables them again.
			button1.SetEnabled(false);
			button2.SetEnabled(false);
			
			// me holds the dialog for use inside the anonymous Thread, where this would be the
			// thread.
			final HRMDialog me = this;
			HeartRateProvider hrp = RunGPSBase.getInstance().GetHeartRateProvider();
			if(hrp.IsConnected())
			{
				HourGlass.show();
				new Thread()
				{
					public void run()
					{
						// The worker thread has no Looper of its own; Looper.prepare gives it one,
						// as Android needs for any Handler created by the calls below.
						Looper.prepare();
						// Passing false disconnects; the message box then reports it with fixed
						// texts.
						RunGPSController.getInstance().ConnectHRM(false);
						HourGlass.hide();
						
						UVMessageBox box = new UVMessageBox(
								1, 
								"returnToParent", 
								Trans.t(402), 
								Trans.t(670)
							);
			    		box.SetParent(me);
			    		UVGui.GetInstance().DisplayDialog(box);
			    		// Updated after the call returns, since the connection state has changed.
			    		SetConnectButtonText();
					}
				}.start();
			}
			else
			{
				HourGlass.show();
				new Thread()
				{
					public void run()
					{
						Looper.prepare();
						// The result of ConnectHRM(true) picks both the title and the text of the
						// message box.
						boolean connected = 
							RunGPSController.getInstance().ConnectHRM(true); 
						HourGlass.hide();
					
						UVMessageBox box = new UVMessageBox(
							1, 
							"returnToParent", 
							connected ? 
								Trans.t(671)
								: Trans.t(405),
							connected ? 
								Trans.t(672)
								: 
								Trans.t(673)
							);
						
						box.SetParent(me);
						UVGui.GetInstance().DisplayDialog(box);
						SetConnectButtonText();
					}
				}.start();
			}
			return;
		}
				
		// Every action other than button1 goes to the base dialog.
		super.UVAction(action);
	}
	
	@Override
	public void Paint(Canvas canvas) 
	{
		// Recomputed on each repaint so the label follows connection changes made elsewhere.
		SetConnectButtonText();
		
		super.Paint(canvas);
	}

	@Override
	public void IntervalBasedRefresh() 
	{
		// Each periodic refresh only forces a repaint, which in turn updates the button text
		// through Paint.
		invalidate();		
	}
	
	@Override
	public void Show() 
	{
		super.Show();		
		// Re-enables the buttons that UVAction disabled, once the dialog is shown again.
		button1.SetEnabled(true);
		button2.SetEnabled(true);
	}

	@Override
	public boolean OnKeyUp(char scanCode, int code, boolean up) 
	{
		// The back key acts as a click on button2, the dialog's second button.
		if(code == android.view.KeyEvent.KEYCODE_BACK )
		{
			// BACK
			if(button2 != null)
			{
				button2.Click();
				return true;
			}			
		}
		return super.OnKeyUp(scanCode, code, up);	
	}
}

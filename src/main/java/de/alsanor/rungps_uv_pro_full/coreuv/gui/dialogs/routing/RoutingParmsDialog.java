/*
 * Lets the user choose a vehicle and dynamic rerouting, loaded from and saved to the user profile,
 * and then calculates an online route to the waypoint on a background thread. UVAction runs on the
 * GUI side: button1 starts the thread, and button2 cancels it and leaves the dialog. run() reads
 * the widgets, stores the choices, and blocks on the navigator's route request. It then reports
 * success through the listener or shows an error box. The volatile flags routingInProgress and
 * stopActionRequested are shared between the two threads.
 */
package de.alsanor.rungps_uv_pro_full.coreuv.gui.dialogs.routing;

import de.alsanor.framework.rungps.coreuv.components.navigator.online_routing.OnlineRouter;
import de.alsanor.framework.rungps.coreuv.components.translation.Trans;
import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;
import de.alsanor.framework.rungps.coreuv.data.user.UserProfile;
import de.alsanor.framework.rungps.coreuv.data.waypoints.Waypoint;
import de.alsanor.framework.rungps.guiuv.UVGui;
import de.alsanor.framework.rungps.guiuv.UVGuiObject;
import de.alsanor.framework.rungps.guiuv.dialogs.UV2ButtonDialog;
import de.alsanor.framework.rungps.guiuv.graphics.UVStdProgressBar;
import de.alsanor.framework.rungps.guiuv.horiz_buttons.UVHorizCheckbox;
import de.alsanor.framework.rungps.guiuv.horiz_buttons.UVHorizSelect2;
import de.alsanor.framework.rungps.guiuv.labels.UVMultilineLabel;
import de.alsanor.framework.rungps.guiuv.panels.UVPanel;
import de.alsanor.framework.rungps.guiuv.skins.UVSkin;

public class RoutingParmsDialog extends UV2ButtonDialog 
	implements Runnable {

	UVStdProgressBar progressBar = new UVStdProgressBar();
	UVMultilineLabel label = new UVMultilineLabel(Trans.t(619));
	UVHorizCheckbox dynamicReroutingCheckbox = new UVHorizCheckbox("dynRel", Trans.t(620));
	/**
	 * The order of these entries must match the string mappings in the constructor and in run(): 0
	 * foot, 1 bicycle, 2 mountainBike, 3 racingBike, 4 motorcar, 5 carShortest.
	 */
	UVHorizSelect2 vehicleSelect = new UVHorizSelect2("vehicle", Trans.t(154), 
			new String[] { Trans.t(621), Trans.t(622),
				Trans.t(787), Trans.t(788), Trans.t(623), Trans.t(786)}, 0);
	Thread routingThread;
	/**
	 * Set on cancel so that run() neither exits to the navigator nor shows an error once the user
	 * has left.
	 */
	volatile boolean stopActionRequested = false;
	/**
	 * Blocks a second start while a thread is running; only the failure branch of run() clears it.
	 */
	volatile boolean routingInProgress = false;
	
	Waypoint wp;
	
	public RoutingParmsDialog(Waypoint w)
	{
		super("", Trans.t(618), Trans.t(148), Trans.t(88), new UVPanel());
		wp = w;
		innerPanel.AddChild(progressBar);
		innerPanel.AddChild(label);
		
		SetBackgroundColor(UVSkin.BG_COLOR);
		UserProfile p = RunGPSBase.getInstance().getUserProfile();
		
		dynamicReroutingCheckbox.SetChecked(p.GetExtendedParameterAsBool(
				"dynamicRerouting", false));
		dynamicReroutingCheckbox.SetBackgroundColor(backgroundColor);
		innerPanel.AddChild(dynamicReroutingCheckbox);
		
		// An absent value defaults to "foot", and any unrecognised stored string also selects
		// index 0.
		String s = p.GetExtendedParameter("vehicle", "foot");
		int v = 0;
		if (s.equals("bicycle")) v = 1;
		else if (s.equals("mountainBike")) v = 2;
		else if (s.equals("racingBike")) v = 3;
		else if (s.equals("motorcar")) v = 4;
		else if (s.equals("carShortest")) v = 5;
		
		vehicleSelect.Select(v);
		vehicleSelect.SetBackgroundColor(backgroundColor);
		innerPanel.AddChild(vehicleSelect);
	}

	@Override
	public void SetDimension(int x, int y, int w, int h) 
	{
		super.SetDimension(x, y, w, h);
		
		// The bottom 70 scaled units hold the progress bar, vehicle select and checkbox stacked in
		// that order, and the label fills the space above. If Scale returns its argument and the
		// inner panel spans y 0 to 200, then the label gets height 121, the progress bar sits at
		// 121, the select at 154 and the checkbox at 177, ending at 197.
		int d = UVGui.Scale(3);
		int yInner = innerPanel.getY() + innerPanel.getHeight() - 
				UVGui.Scale(70);
		
		label.SetDimension(innerPanel.getX() + d, innerPanel.getY(), 
				innerPanel.getWidth() - 2*d, innerPanel.getHeight() - 
				UVGui.Scale(70) - 3*d);
		progressBar.SetDimension(innerPanel.getX() + d, yInner - 3*d, 
				innerPanel.getWidth() - 2*d, UVGui.Scale(30));
		vehicleSelect.SetDimension(innerPanel.getX() + d, 
				progressBar.getY() + progressBar.getHeight() + d, 
				innerPanel.getWidth() - 2*d, UVGui.Scale(20));
		dynamicReroutingCheckbox.SetDimension(innerPanel.getX() + d, 
				vehicleSelect.getY() + vehicleSelect.getHeight() + d,
				innerPanel.getWidth() - 2*d, UVGui.Scale(20));
	}
	
	@Override
	public boolean OnKeyUp(char unicodeChar, int keyasci, boolean hardKey)
	{
		// center key toggles dynamic rerouting
		if (keyasci == 23)
		{
			dynamicReroutingCheckbox.SetChecked(!dynamicReroutingCheckbox.IsChecked());
			return true;
		}
		
		// left / right keys change the vehicle
		if (keyasci == 21 || keyasci == 22)
		{
			// The select handles the key itself and moves its own index.
			vehicleSelect.OnKeyUp(unicodeChar, keyasci, hardKey);
			return true;
		}
		
		// back key
		if (keyasci == 4 && button2 != null) 
		{ button2.Click();  return true; }
		return super.OnKeyUp(unicodeChar, keyasci, hardKey);
	}
	
	@Override
	public void UVAction(UVGuiObject obj)
	{
		// The button is disabled as well, and the flag ignores a repeated press that arrives
		// before the disable takes effect.
		if (obj == button1 && !routingInProgress) 
		{
			routingInProgress = true;
			routingThread = new Thread(this);
			routingThread.start();
			button1.SetEnabled(false);
		}
		
		if (obj == button2)
		{
			if (routingInProgress)
			{
				// The cancel signals the router and interrupts the thread, ignoring any exception
				// from interrupt; the dialog exits whether or not routing was running.
				stopActionRequested = true;
				RunGPSBase.getInstance().getNavigator().GetOnlineRouter().RequestStopAction();
				if (routingThread != null)
				{
					try {	routingThread.interrupt(); } 
					catch (Exception ex) { }		
				}
			}
			listener.DialogExited("", true);
			return;
		}
	}
	
	@Override
	public void run()
	{
		// This flag is already set when the thread is started, before this thread runs.
		routingInProgress = true;
		OnlineRouter router = RunGPSBase.getInstance().getNavigator().GetOnlineRouter();
		router.EnableDynamicRerouting(dynamicReroutingCheckbox.IsChecked());
		
		// Any index outside 0 to 5 keeps "motorcar".
		String vehicle = "motorcar";
		switch (vehicleSelect.GetSelectedIndex())
		{
		case 0: vehicle = "foot"; break;
		case 1: vehicle = "bicycle"; break;
		case 2: vehicle = "mountainBike"; break;
		case 3: vehicle = "racingBike"; break;
		case 4: vehicle = "motorcar"; break;
		case 5: vehicle = "carShortest"; break;
		}
		
		UserProfile p = RunGPSBase.getInstance().getUserProfile();
		// The choices are stored before the request, so they persist even when routing fails or is
		// cancelled.
		p.SetExtendedParameter("vehicle", vehicle);
		p.SetExtendedParameter("dynamicRerouting", 
				"" + dynamicReroutingCheckbox.IsChecked());
		
		router.SetVehicle(vehicle);
		
		String errorMessage = null;
		// The call blocks this thread and receives the progress bar to update; it returns null on
		// success or an error text otherwise.
		errorMessage = RunGPSBase.getInstance().getNavigator().GetOnlineRoute(wp.position, 
					progressBar);

		// routingInProgress stays true on success, and button1 stays disabled.
		if (errorMessage == null)
		{
			// success
			if (!stopActionRequested)
			{
				if (listener != null)
					listener.DialogExited("navigatorScreen", true);
			}
		}
		else
		{		
			// On failure the flag is cleared and button1 re-enabled so the user can retry; the
			// error box is skipped if the user already cancelled.
			routingInProgress = false;
			button1.SetEnabled(true);
			if (!stopActionRequested)
				UVGui.GetInstance().ShowMessageBox(
					Trans.t(618),
					Trans.t(628) + " " + errorMessage);
		}
	}
	
}

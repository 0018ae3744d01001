/*
 * Shows the info displays defined by the user screen "$gps2" together with a button that switches
 * tracking between outdoor and indoor pedometer mode. The constructor creates one InfoButton per
 * display of that screen. SetDimension makes sure each type listed in
 * oneDisplayPerScreenOnlyButtons appears at most once before the layout runs. Switching mode
 * disables both buttons and shows a message box. Show later refreshes the texts and enables the
 * buttons again.
 */
package de.alsanor.rungps_uv_pro_full.coreuv.gui.dialogs;

import de.alsanor.framework.rungps.coreuv.components.translation.Trans;
import de.alsanor.framework.rungps.guiuv.UVGui;
import de.alsanor.framework.rungps.guiuv.UVGuiObject;
import de.alsanor.framework.rungps.guiuv.dialogs.UV2ButtonDialog;
import de.alsanor.framework.rungps.guiuv.panels.UVLayoutablePanel;
import de.alsanor.framework.rungps.guiuv.skins.UVSkin;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.InfoButton;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.InfoButtonRegistry;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.panels.MainPanelRefreshListener;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.screens.UserScreenInfo;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.screens.UserScreens;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.trackingMode.TrackingModePhone;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.trackingMode.TrackingModePhone.Mode;

import java.util.Vector;

public class GPSDialog2 extends UV2ButtonDialog implements MainPanelRefreshListener {
	final public int NUMBER_INFO_BUTTONS = 18;
	Vector<String> oneDisplayPerScreenOnlyButtons = new Vector<String>();
	Vector<InfoButton> infoButtons = new Vector<InfoButton>();

	UVLayoutablePanel panel;

	public GPSDialog2() {
		super("", Trans.t(661), "-", Trans.t(73), null);

		innerPanel = panel = new UVLayoutablePanel();
		super.SetBackgroundColor(UVSkin.color("dialogBG"));

		UserScreenInfo screenInfo = UserScreens.getInstance().getByID("$gps2");
		// Without that screen the panel stays empty, and the button text and title are not set here.
		if(screenInfo == null) return;

		panel.SetLayout(screenInfo.getLayout());
		for(int i = 0; i < screenInfo.numberOfDisplays(); i++) {
			InfoButton button = new InfoButton(screenInfo.getButtonID(i));
			button.SetBackgroundColor(backgroundColor);
			infoButtons.add(button);
			innerPanel.AddChild(button);
		}

		// Types that may be shown at most once on this screen
		oneDisplayPerScreenOnlyButtons.add("diagram");
		oneDisplayPerScreenOnlyButtons.add("map");
		oneDisplayPerScreenOnlyButtons.add("heading");
		oneDisplayPerScreenOnlyButtons.add("trainingStartStop");
		oneDisplayPerScreenOnlyButtons.add("lapSelect");

		SetConnectButtonText();
	}

	@Override
	public void SetDimension(int x, int y, int w, int h) {
		// The first button of a restricted type keeps it, and every later one is set to "empty" in
		// the registry, for example a second "map" display becomes empty.
		Vector<String> typesFound = new Vector<String>();
		for(InfoButton button: infoButtons) {
			String type = button.GetInfoButtonData().GetType();
			if(oneDisplayPerScreenOnlyButtons.contains(type)) {
				if(typesFound.contains(type)) {
					InfoButtonRegistry.GetInstance().SetButtonType(button.getID(), "empty", true);
				} else {
					typesFound.add(type);
				}
			}
		}
		super.SetDimension(x, y, w, h);
	}

	void SetConnectButtonText() {
		TrackingModePhone.Mode t = TrackingModePhone.getInstance().get();
		// The button carries the label of the mode it switches to, and the title the label of the
		// current mode, matching the texts used in UVAction's message box.
		button1.SetText(t == Mode.outdoor ? Trans.t(924) : Trans.t(926));

		this.title = t == Mode.outdoor ? Trans.t(926) + " (" + Trans.t(661) + ")" :
			Trans.t(924);
	}

	public void UVAction(UVGuiObject sender) {
		if (sender == button1) {
			// Both buttons stay disabled until Show runs again.
			button1.SetEnabled(false);
			button2.SetEnabled(false);

			Mode m = TrackingModePhone.getInstance().get();
			// Any mode other than outdoor switches to outdoor, and outdoor switches to indoor
			// pedometer.
			Mode newMode = (m == Mode.outdoor) ? Mode.indoorPedometer
					: Mode.outdoor;

			TrackingModePhone.getInstance().switchMode(newMode);

			// '|' in the translated explanation is replaced by line breaks for the message box.
			UVGui.GetInstance().ShowMessageBox("gpsDialog",
					newMode == Mode.outdoor ? Trans.t(926) + " (" + Trans.t(661) + ")"
							: Trans.t(924),
					Trans.t(newMode == Mode.outdoor ? 933
							: 932).replace('|', '\n'));
		}
		else super.UVAction(sender);
	}

	public void IntervalBasedRefresh() {
		invalidate();
	}

	@Override
	public void Show() {
		SetConnectButtonText();
		super.Show();
		button1.SetEnabled(true);
		button2.SetEnabled(true);
	}

	public boolean OnKeyUp(char c, int k, boolean isSystem) {
		// 4 is the back key
		if (k == 4 && button2 != null) {
			button2.Click();
			return true;
		}
		return super.OnKeyUp(c, k, isSystem);
	}

}

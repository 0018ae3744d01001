/*
 * Shows a scrollable menu for the route currently held by the navigator: a heading, the route's
 * length, ascent, descent, track point and crossroad counts, and buttons to rename the route,
 * start a new one or save it through the shared RoutePlannerCore. With no route, the constructor
 * stops after the heading. Clicks arrive in UVAction. Renaming and "new" open child dialogs with
 * this menu as parent, and the texts after "returnToParent:" match the names that ResultReturned
 * checks when those dialogs answer.
 */
package de.alsanor.rungps_uv_pro_full.coreuv.gui.dialogs.routing.routeplanner;

import android.graphics.Typeface;
import android.view.KeyEvent;

import de.alsanor.framework.rungps.coreuv.components.navigator.Route;
import de.alsanor.framework.rungps.coreuv.components.translation.Trans;
import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;
import de.alsanor.framework.rungps.coreuv.gui.android.AndroidInputDialog;
import de.alsanor.framework.rungps.coreuv.gui.android.HourGlass;
import de.alsanor.framework.rungps.coreuv.utils.FormatUtils;
import de.alsanor.framework.rungps.guiuv.UVGui;
import de.alsanor.framework.rungps.guiuv.UVGuiObject;
import de.alsanor.framework.rungps.guiuv.dialogs.UVMessageBox;
import de.alsanor.framework.rungps.guiuv.dialogs.UVScrollablePaneDialog;
import de.alsanor.framework.rungps.guiuv.horiz_buttons.UVHorizImageTextButton;
import de.alsanor.framework.rungps.guiuv.horiz_buttons.UVHorizRuler;

import java.text.SimpleDateFormat;
import java.util.Date;

public class FileMenuDialog extends UVScrollablePaneDialog {

	RoutePlannerCore routePlannerCore;
	Route route;

	UVHorizImageTextButton titleButton;

	UVHorizImageTextButton newButton;
	UVHorizImageTextButton saveButton;

	public FileMenuDialog(RoutePlannerCore routePlannerCore) {
		super("", Trans.t(97), "-", Trans.t(73), null);

		this.routePlannerCore = routePlannerCore;
		route = RunGPSBase.getInstance().getNavigator().getRoute();

		// build UI

		UVHorizRuler ruler = new UVHorizRuler("", null, Trans.t(106));
		ruler.SetFontStyle(Typeface.BOLD);
		AddButton(ruler); // optically separate

		if (route == null)
			return;

		// Opening the menu writes the generated title back into the route, so an unnamed route
		// from here on carries the timestamp name.
		String routeTitle = makeRouteTitle(route.getName());
		route.setName(routeTitle);

		// Only the label is shortened; the route keeps the full name. A 60-character name shows
		// its first 50 characters followed by " ...".
		if (routeTitle.length() > 50)
			routeTitle = routeTitle.substring(0, 50) + " ...";
		titleButton = new UVHorizImageTextButton("", null, "<" + routeTitle + ">");
		AddButton(titleButton);

		double d = route.getTotalLength();
		// The total length is divided by 1000 before formatting, so a total of 2500 reaches
		// FormatDistance as 2.5.
		ruler = new UVHorizRuler("", null, Trans.t(22) + ": " + FormatUtils.FormatDistance(d / 1000.0) + " "
				+ FormatUtils.DistanceUnit());
		AddButton(ruler);

		d = route.getAscentM();
		ruler = new UVHorizRuler("", null, Trans.t(235) + ": " + FormatUtils.FormatAltitude(d) + " "
				+ FormatUtils.AltitudeUnit());
		AddButton(ruler);

		d = route.getDescentM();
		ruler = new UVHorizRuler("", null, Trans.t(236) + ": " + FormatUtils.FormatAltitude(d) + " "
				+ FormatUtils.AltitudeUnit());
		AddButton(ruler);

		ruler = new UVHorizRuler("", null, "Track points: " + route.getNumberOfTrackPoints());
		AddButton(ruler);

		ruler = new UVHorizRuler("", null, "Crossroads: " + route.getNrOfCrossroads());
		AddButton(ruler);

		ruler = new UVHorizRuler("", null, "");
		AddButton(ruler);

		ruler = new UVHorizRuler("", null, Trans.t(108) + ":");
		AddButton(ruler);

		newButton = new UVHorizImageTextButton("", "newdoc", "<" + Trans.t(89) + ">");
		AddButton(newButton);

		saveButton = new UVHorizImageTextButton("", "disk", "<" + Trans.t(952) + ">");
		AddButton(saveButton);

		HourGlass.hide();

	}

	/**
	 * Returns t unchanged unless it is null or empty. In that case the result is "Route " followed
	 * by the current time as twelve digits in the pattern yyyyMMddHHmm.
	 */
	public static String makeRouteTitle(String t) {
		return (t == null || t.length() == 0) ? ("Route " + new SimpleDateFormat("yyyyMMddHHmm").format(new Date()))
				: t;
	}

	/**
	 * Only null is replaced by def; an empty string is returned as it is.
	 */
	private String thisTextOrDefault(String s, String def) {
		if (s == null)
			return def;
		return s;
	}

	/**
	 * Handles this menu's buttons. Each branch returns once it has acted, and objects that match
	 * no branch are ignored.
	 */
	public void UVAction(UVGuiObject o) {
		if (o == button1) {
			UVGui.GetInstance().DisplayDialog(parent);
			return;
		}

		if (o == saveButton) {
			// saveRoute returns null on success and an error text otherwise. The error box gets
			// this menu's parent as its parent, so dismissing it leads back to the planner rather
			// than to this menu.
			String errmsg = routePlannerCore.saveRoute();
			if (errmsg != null) {
				UVMessageBox msgbox = new UVMessageBox(1, "returnToParent", Trans.t(595), Trans.t(955)
						+ " " + errmsg);
				msgbox.SetParent(parent);
				UVGui.GetInstance().DisplayDialog(msgbox);
				return;
			}
		}

		if (o == newButton) {
			// Asks for confirmation before discarding the route. A confirmed answer comes back to
			// ResultReturned as "new".
			UVMessageBox msgbox = new UVMessageBox(2, "returnToParent:new", Trans.t(595),
					Trans.t(953));
			msgbox.SetParent(this);
			UVGui.GetInstance().DisplayDialog(msgbox);
			return;
		}

		if (o == titleButton) {
			String t = route.getName();
			// An empty or missing name is replaced by a translated default text to prefill the
			// input field.
			if (t == null || t.length() == 0)
				t = Trans.t(74);
			AndroidInputDialog msgbox = new AndroidInputDialog("returnToParent:setTitle", "Route Title", t,
					Trans.t(148));
			msgbox.SetParent(this);
			UVGui.GetInstance().DisplayDialog(msgbox);
			return;
		}

		// The up and down buttons scroll the pane, so they are left to the base class.
		if (o == upButton || o == downButton) {
			super.UVAction(o);
			return;
		}
	}

	public void ResultReturned(String name, String strval, String refStrVal, boolean ok) {
		// Clearing the navigator's route and returning to the planner starts a new plan. A
		// cancelled confirmation changes nothing.
		if ("new".equals(name) && ok) {
			RunGPSBase.getInstance().getNavigator().setRoute(null);
			UVGui.GetInstance().DisplayDialog(parent);
			return;
		}

		if ("setTitle".equals(name) && ok) {
			// The name is set on the navigator's current route, and the label is shortened with
			// the same 50-character rule as in the constructor.
			RunGPSBase.getInstance().getNavigator().getRoute().setName(strval);
			String routeTitle = strval;
			if (routeTitle.length() > 50)
				routeTitle = routeTitle.substring(0, 50) + " ...";
			titleButton.SetText("<" + routeTitle + ">");
		}
	}

	public boolean OnKeyUp(char ch, int code, boolean isAltPressed) {
		// The back key acts like button1, which UVAction turns into a return to the parent dialog.
		if (code == KeyEvent.KEYCODE_BACK && button1 != null) {
			button1.Click();
			return true;
		} else
			return super.OnKeyUp(ch, code, isAltPressed);
	}

}

/*
 * Builds the popup for a tapped map point. init turns the screen point into an earth position. It
 * takes a waypoint or pause from the object drawn there and, when no waypoint is set, the closest
 * training entry. initButtons then derives the title and adds rows and action buttons from
 * whichever of these fields are set. SetWaypoint is an alternative way to fill wp and pos, and it
 * must precede initButtons. UVAction maps button IDs to follow-up dialogs or map changes, acting
 * on a fresh waypoint at pos or on the selected one.
 */
package de.alsanor.rungps_uv_pro_full.coreuv.gui.dialogs;

import de.alsanor.framework.rungps.coreuv.components.help.HelpHelper;
import de.alsanor.framework.rungps.coreuv.components.map.MapMode;
import de.alsanor.framework.rungps.coreuv.components.map.MapPainter;
import de.alsanor.framework.rungps.coreuv.components.map.VisibleObject;
import de.alsanor.framework.rungps.coreuv.components.reference_position.ReferencePosition;
import de.alsanor.framework.rungps.coreuv.components.translation.Trans;
import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;
import de.alsanor.framework.rungps.coreuv.data.training.Pause;
import de.alsanor.framework.rungps.coreuv.data.training.TrainingEntry;
import de.alsanor.framework.rungps.coreuv.data.waypoints.Waypoint;
import de.alsanor.framework.rungps.coreuv.data.waypoints.WaypointType;
import de.alsanor.framework.rungps.coreuv.utils.FormatUtils;
import de.alsanor.framework.rungps.frameworks.application.ThisApplication;
import de.alsanor.framework.rungps.frameworks.exact_time.Ticker;
import de.alsanor.framework.rungps.frameworks.gps.Coord2I;
import de.alsanor.framework.rungps.frameworks.gps.Position;
import de.alsanor.framework.rungps.frameworks.gps.impl.gps_tools.GPSMath;
import de.alsanor.framework.rungps.guiuv.UVGui;
import de.alsanor.framework.rungps.guiuv.UVGuiObject;
import de.alsanor.framework.rungps.guiuv.dialogs.UVMessageBox;
import de.alsanor.framework.rungps.guiuv.dialogs.UVScrollablePaneDialog;
import de.alsanor.framework.rungps.guiuv.horiz_buttons.UVHorizImageTextButton;
import de.alsanor.framework.rungps.guiuv.horiz_buttons.UVHorizRuler;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.controller.RunGPSController;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.dialogs.online.FindRoutesDialog;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.dialogs.routing.RoutingDialog;

public class CursorPositionDialog extends UVScrollablePaneDialog {

	Position pos = new Position();
	Waypoint wp;
	Pause pause;
	TrainingEntry trainingEntry;
	VisibleObject visibleObject;
	long initTimeStamp = 0;

	public CursorPositionDialog() {
		super("", Trans.t(469), "-", Trans.t(73), null);
	}

	public void SetWaypoint(Waypoint wp) {
		this.wp = wp;
		this.pos = wp.position;
	}

	public void init(MapPainter mapPainter, int screenX, int screenY) {

		initTimeStamp = Ticker.getTicks();

		// A negative coordinate on either axis means no point was given, and the screen centre is
		// used instead.
		if (screenX < 0 || screenY < 0) {
			screenX = mapPainter.getScreenCenterX();
			screenY = mapPainter.getScreenCenterY();
		}

		Position referencePosition = ReferencePosition.GetReferencePosition(false);

		// The y value passed is counted from the bottom edge, for example screenY 100 on an
		// 800-high screen becomes 700.
		pos = mapPainter.Screen2Earth(new Coord2I(screenX, mapPainter.getScreenHeight() - screenY),
				referencePosition);

		visibleObject = mapPainter.GetNextVisibleObjectAtPosition(false, screenX, screenY);

		// Only Waypoint or Pause links are stored. Any other linked object, or none, leaves wp and
		// pause as they were, including a waypoint set earlier through SetWaypoint.
		if (visibleObject != null) {
			if (visibleObject.linkedObject instanceof Waypoint)
				wp = (Waypoint) visibleObject.linkedObject;
			else if (visibleObject.linkedObject instanceof Pause)
				pause = (Pause) visibleObject.linkedObject;
		} 
		
		// Without a waypoint a training entry is looked up, so a pause and a training entry can
		// both be set.
		if (wp == null) {
			trainingEntry = mapPainter.FindClosestTrainingEntry(
					RunGPSBase.getInstance().getTrainingProfile(), screenX, screenY);
		}

		initButtons();
	}

	public void initButtons() {
		String wpType0 = Trans.t(19);
		if (wp != null) {
			if (wp.type == WaypointType.temp || wp.type == WaypointType.online) {
				String wpKind = wp.kind;
				// kind is dereferenced here, so temp and online waypoints are expected to carry a
				// non-null kind.
				if (wpKind.equals("USR"))
					wpType0 = Trans.t(223);
				else if (wpKind.equals("TPA"))
					wpType0 = Trans.t(577);
				else if (wpKind.equals("WIK"))
					wpType0 = Trans.t(550);
				else
					wpType0 = Trans.t(552);
			} else
				wpType0 = Trans.t(153);
		}
		// Precedence of the title: a pause wins over a training entry, which wins over the
		// waypoint-based text.
		wpType0 = trainingEntry != null ? Trans.t(470) : wpType0;
		wpType0 = pause != null ? Trans.t(882) : wpType0;

		title = wpType0;

		if (wp != null) {
			UVHorizRuler wpName = new UVHorizRuler("", "wp_" + wp.kind, wp.name);
			AddButton(wpName);
		}

		if (pause != null) {
			AddButton(new UVHorizRuler("", "pushup", Trans.t(103) + ": "
					+ FormatUtils.FormatTimeStopWatch(pause.getDuration())));
			// pause.distance is divided by 1000 before formatting, as are the training distance
			// and the GPS distance below.
			AddButton(new UVHorizRuler("", null, "@" + Trans.t(22) + ": "
					+ FormatUtils.FormatDistance(pause.distance / 1000.0)));
			AddButton(new UVHorizRuler("", null, "@" + Trans.t(86) + ": "
					+ FormatUtils.FormatDateTime(pause.startTicks, true)));
		}

		AddButton(new UVHorizRuler("", null, Trans.t(392) + ": " + FormatUtils.FormatLat(pos.latitude)));
		AddButton(new UVHorizRuler("", null, Trans.t(393) + ": " + FormatUtils.FormatLon(pos.longitude)));

		Position currentPosition = RunGPSBase.getInstance().getGPS().GetCurrentPosition();
		// The distance stays at Double.MAX_VALUE, shown as "??", when the current GPS position is
		// exactly 0,0 on both axes.
		double dist = Double.MAX_VALUE;
		if (currentPosition.latitude != 0 || currentPosition.longitude != 0) {
			dist = GPSMath.CalculateDistance(pos.latitude, pos.longitude, currentPosition.latitude,
					currentPosition.longitude);
		}
		AddButton(new UVHorizRuler("", null, (dist == Double.MAX_VALUE ? "??" : FormatUtils.FormatDistance(dist / 1000.0))
				+ " " + FormatUtils.DistanceUnit() + " " + Trans.t(512)));

		if (trainingEntry != null) {
			AddButton(new UVHorizRuler("", null,
					Trans.t(86) + ": " + FormatUtils.FormatTimeStopWatch(trainingEntry.elapsedTime)));
			AddButton(
					new UVHorizRuler("", null, Trans.t(22) + ": "
							+ FormatUtils.FormatDistance(trainingEntry.trainingDistance / 1000.0) + " "
							+ FormatUtils.DistanceUnit()));
			AddButton(new UVHorizRuler("", null,
					Trans.t(63) + ": " + FormatUtils.FormatSpeed(trainingEntry.speed) + " "
							+ FormatUtils.SpeedUnit()));
		}

		// A creation button appears only without a waypoint. With one, the info, browser and edit
		// or follow buttons depend on its description, url, type and kind.
		if (wp == null)
			AddButton(new UVHorizImageTextButton("crWP", "wadl", "<" + Trans.t(473) + ">"));
		else {
			if (wp.description != null && wp.description.length() > 0)
				AddButton(new UVHorizImageTextButton("opWI", "list", "<"
						+ (wp.kind.equals("WIK") ? Trans.t(549) : Trans.t(690)) + ">"));
			// A link button is offered only for a url that starts with "https:".
			if (wp.url != null && wp.url.length() > 0 && wp.url.startsWith("https:"))
				AddButton(new UVHorizImageTextButton("brWI", "madl", "<" + Trans.t(548) + ">"));
			// Temp and online waypoints never get the edit button. Among them only kinds USR and
			// TPA get the follow button.
			if (wp.type == WaypointType.temp || wp.type == WaypointType.online) {
				if (wp.kind.equals("USR") || wp.kind.equals("TPA"))
					AddButton(new UVHorizImageTextButton("foUS", "trcdl", "<" + Trans.t(554) + ">"));
			} else
				AddButton(new UVHorizImageTextButton("edWP", "edde", "<" + Trans.t(534) + ">"));
		}
		AddButton(new UVHorizImageTextButton("nav", "nadl", "<" + Trans.t(471) + ">"));
		AddButton(new UVHorizImageTextButton("findRoutes", "frdl",
				"<" + Trans.t(498).replace('|', ' ') + ">"));
	}

	public VisibleObject getSelectedVisibleObject() {
		return visibleObject;
	}

	public boolean OnMouseUp(int x, int y) {
		// A release within 333 ticks of init is dropped and reported as unhandled, so it cannot
		// trigger a button of the freshly opened dialog.
		if (Ticker.getTicks() - this.initTimeStamp < 333) return false;
		return super.OnMouseUp(x, y);
	}

	public void UVAction(UVGuiObject sender) {
		final String id = sender.getID();
		// This local waypoint copies pos and shadows the field. It is used for findRoutes and
		// crWP, and for nav when no waypoint was selected.
		Waypoint wp = new Waypoint();
		wp.position.latitude = pos.latitude;
		wp.position.longitude = pos.longitude;
		if ("findRoutes".equals(id)) {
			FindRoutesDialog dialog = new FindRoutesDialog();
			dialog.setSearchPosition(wp.position);
			UVGui.GetInstance().DisplayDialog(dialog);
			return;
		} else if ("nav".equals(id)) {
			// Below licence level 5 routing is refused with a message box and nothing else
			// happens.
			if (ThisApplication.licenceLevel < 5) {
				UVGui.GetInstance().ShowMessageBox(Trans.t(613),
						Trans.t(733));
				return;
			}
			// A selected waypoint is routed as is. Otherwise the fresh one is marked temp first.
			if(this.wp != null)wp = this.wp; else wp.type = WaypointType.temp;
			UVGui.GetInstance().DisplayDialog(new RoutingDialog(wp, false));
			return;
		}

		else if ("crWP".equals(id)) {
			UVGui.GetInstance().DisplayDialog(new WaypointDialog(wp, false));
			return;
		} else if ("edWP".equals(id)) {
			// Editing works on the selected waypoint itself, passing true and clearing the dialog
			// ID.
			WaypointDialog dialog = new WaypointDialog(this.wp, true);
			dialog.setID("");
			UVGui.GetInstance().DisplayDialog(dialog);
			return;
		} else if ("foUS".equals(id)) {
			// The focus mode is stored in the user profile before the controller switches to it
			// with the selected waypoint.
			RunGPSBase.getInstance().getUserProfile().SetExtendedParameter("mapMode", "FocusOnUser");
			RunGPSController.getInstance().SetMapMode(MapMode.FocusOnUser, this.wp);
		}
		// foUS also reaches this second chain, matches nothing and is passed to super.UVAction
		// like any unknown ID.
		if ("opWI".equals(id)) {
			if (this.wp != null) {
				// An empty or null description falls back to a fixed translated text.
				String desc = (this.wp.description == null || this.wp.description.length() == 0) ? Trans.t(75)
						: this.wp.description;
				UVMessageBox messageBox = new UVMessageBox(1, "returnToParent", this.wp.name,
						desc, true);
				// The message box gets this dialog as parent, together with the "returnToParent"
				// ID.
				messageBox.SetParent(this);
				UVGui.GetInstance().DisplayDialog(messageBox);
			}
		} else if ("brWI".equals(id)) {
			if (this.wp != null && this.wp.url != null && this.wp.url.length() > 0) {
				HelpHelper.OpenBrowser(this.wp.url, false);
			}
		} else
			super.UVAction(sender);
	}

	public boolean OnKeyUp(char c, int k, boolean isSystem) {
		// 4 is the back key
		if (k == 4 && button1 != null) {
			button1.Click();
			return true;
		}
		return super.OnKeyUp(c, k, isSystem);
	}
}

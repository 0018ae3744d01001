/*
 * Shows one waypoint for viewing and editing: its name, kind, latitude, longitude and distance
 * from the current GPS fix, plus action rows in edit mode. When no waypoint is passed, a new one
 * is created and, if it has no position, placed at the current position. UVAction sends each row
 * to an input dialog, a confirmation box, the map or a background upload. The setters write
 * straight into wp and refresh their row and the distance line. The kind chosen in the selector
 * reaches wp only through SaveData, so handlers call it before opening other views, and the save
 * button calls it before storing all waypoints.
 */
package de.alsanor.rungps_uv_pro_full.coreuv.gui.dialogs;

import de.alsanor.framework.rungps.coreuv.components.help.HelpHelper;
import de.alsanor.framework.rungps.coreuv.components.map.MapMode;
import de.alsanor.framework.rungps.coreuv.components.translation.Trans;
import de.alsanor.framework.rungps.coreuv.components.upload_download.Authenticator;
import de.alsanor.framework.rungps.coreuv.components.upload_download.UploadDownloadDestination;
import de.alsanor.framework.rungps.coreuv.components.upload_download.WaypointUpload;
import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;
import de.alsanor.framework.rungps.coreuv.data.waypoints.Waypoint;
import de.alsanor.framework.rungps.coreuv.data.waypoints.WaypointType;
import de.alsanor.framework.rungps.coreuv.data.waypoints.Waypoints;
import de.alsanor.framework.rungps.coreuv.gui.android.AndroidInputDialog;
import de.alsanor.framework.rungps.coreuv.gui.android.HourGlass;
import de.alsanor.framework.rungps.coreuv.utils.FormatUtils;
import de.alsanor.framework.rungps.frameworks.application.ThisApplication;
import de.alsanor.framework.rungps.frameworks.gps.Position;
import de.alsanor.framework.rungps.frameworks.gps.impl.gps_tools.GPSMath;
import de.alsanor.framework.rungps.guiuv.UVGui;
import de.alsanor.framework.rungps.guiuv.UVGuiObject;
import de.alsanor.framework.rungps.guiuv.dialogs.UVDialog;
import de.alsanor.framework.rungps.guiuv.dialogs.UVMessageBox;
import de.alsanor.framework.rungps.guiuv.dialogs.UVScrollablePaneDialog;
import de.alsanor.framework.rungps.guiuv.horiz_buttons.UVHorizImageTextButton;
import de.alsanor.framework.rungps.guiuv.horiz_buttons.UVHorizRuler;
import de.alsanor.framework.rungps.guiuv.horiz_buttons.UVHorizSelect2;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.controller.RunGPSController;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.dialogs.routing.RoutingDialog;

import java.io.File;

public class WaypointDialog extends UVScrollablePaneDialog {

	/**
	 * Tells the save button whether wp is already in the waypoint list (true) or must still be
	 * added.
	 */
	boolean editMode = true;
	/**
	 * Rewritten by UpdateDistanceFromPos after each coordinate change.
	 */
	UVHorizRuler distanceFromPosRuler = new UVHorizRuler("", null, "");

	Waypoint wp;

	UVHorizImageTextButton nameButton;
	UVHorizSelect2 kindSelect;
	UVHorizImageTextButton latitudeButton;
	UVHorizImageTextButton longitudeButton;
	UVHorizImageTextButton urlButton;
	UVHorizImageTextButton descriptionButton;
	UVHorizImageTextButton setToCurrentPosButton;
	UVHorizImageTextButton setToCursorPosButton;
	UVHorizImageTextButton showOnMapButton;
	UVHorizImageTextButton navigationTargetButton;
	UVHorizImageTextButton uploadButton;
	UVHorizImageTextButton deleteButton;
	UVHorizImageTextButton exportGPXButton;

	public WaypointDialog(Waypoint wp, boolean editMode) {

		// The third button label is passed only when creating a new waypoint.
		super("waypointsDialog", Trans.t( 153), "-", Trans.t( 148),
				wp == null ? Trans.t( 88) : null);

		this.wp = wp;
		this.editMode = editMode;

		if (wp == null) {
			this.wp = new Waypoint();
			// Clears the parameter, so the edit-only rows below, which read the parameter wp
			// rather than this.wp, are not built; the field keeps the value passed in.
			editMode = false;
		}

		AddButton(nameButton = new UVHorizImageTextButton("",
				editMode ? "wp_" + this.wp.kind : null, editMode ? wp.name : ""));

		Waypoints wps = RunGPSBase.getInstance().getWaypoints();
		kindSelect = new UVHorizSelect2("", Trans.t( 154),
				wps.GetWaypointKindNames(), 0);
		// Selects the list entry for the waypoint's kind code. SaveData later maps the index back
		// through GetWaypointKindCodes, so both lists must share one order.
		kindSelect
				.Select(wps.GetWaypointKindIndexByCode(this.wp.kind));
		AddButton(kindSelect);

		nameButton.SetPicture("wp_" + this.wp.kind);

		AddButton(new UVHorizRuler("", null, Trans.t(392) + ":"));
		AddButton(latitudeButton = new UVHorizImageTextButton("", null,
				FormatUtils.FormatLat(this.wp.position.latitude)));
		AddButton(new UVHorizRuler("", null, Trans.t(393) + ":"));
		AddButton(longitudeButton = new UVHorizImageTextButton("", null,
				FormatUtils.FormatLon(this.wp.position.longitude)));
		UpdateDistanceFromPos();
		AddButton(distanceFromPosRuler);

		if (editMode) {
			// The URL row needs more than 5 characters and the description row more than 1. Null
			// or shorter values add no row and leave those button fields null.
			if (wp.url != null && wp.url.length() > 5)
				AddButton(urlButton = new UVHorizImageTextButton("", "madl",
						"<" + wp.url + ">"));
			if (wp.description != null && wp.description.length() > 1)
				AddButton(descriptionButton = new UVHorizImageTextButton("",
						"list", "<" + Trans.t(690) + ">"));

			AddButton(new UVHorizRuler("", null, ""));
			AddButton(setToCurrentPosButton = new UVHorizImageTextButton("",
					"nars", "<" + Trans.t( 158) + ">"));
			AddButton(setToCursorPosButton = new UVHorizImageTextButton("",
					"crosshair", "<" + Trans.t(629) + ">"));
			AddButton(showOnMapButton = new UVHorizImageTextButton("", "madl",
					"<" + Trans.t(630) + ">"));
			AddButton(navigationTargetButton = new UVHorizImageTextButton("",
					"nadl", "<" + Trans.t( 173) + ">"));
			AddButton(uploadButton = new UVHorizImageTextButton("", "updl", "<"
					+ Trans.t( 77) + ">"));
			AddButton(deleteButton = new UVHorizImageTextButton("", "del", "<"
					+ Trans.t( 160) + ">"));

			// GPX export is offered only from licence level 6 upward.
			if (ThisApplication.licenceLevel >= 6) {
				AddButton(new UVHorizRuler("", null, ""));
				AddButton(exportGPXButton = new UVHorizImageTextButton("",
						"GPX", "<" + Trans.t(303) + ">"));
			}
		} else
		// new waypoint
		{
			// A new waypoint whose position is unset takes the current GPS position.
			if (this.wp.position.IsNull())
				SetWaypointToCurrentPosition();
		}
	}

	/**
	 * A fix at exactly 0,0 counts as no fix and shows ??. Otherwise the distance is divided by
	 * 1000 before formatting, so 2500 becomes 2.5, followed by the unit and a translated suffix.
	 */
	void UpdateDistanceFromPos() {
		Position myPos = RunGPSBase.getInstance().getGPS().GetCurrentPosition();
		double distance;
		if (myPos.latitude == 0 && myPos.longitude == 0)
			distance = Double.MAX_VALUE;
		else
			distance = GPSMath.CalculateDistance(wp.position.latitude,
					wp.position.longitude, myPos.latitude, myPos.longitude);
		distanceFromPosRuler.SetText((distance == Double.MAX_VALUE ? "??"
				: FormatUtils.FormatDistance(distance / 1000.0)) + " "
				+ FormatUtils.DistanceUnit() + " "+Trans.t(512));

	}

	public void SetName(String name) {
		wp.name = name;
		nameButton.SetText(name);
	}

	/**
	 * Returns false and leaves the waypoint unchanged when ParseLonLat yields an infinite value,
	 * which this code treats as unparsable input.
	 */
	public boolean SetLatitude(String s) {
		double d = FormatUtils.ParseLonLat(s);
		if (Double.isInfinite(d))
			return false;
		SetLatitude(d);
		return true;
	}

	public void SetLatitude(double latitude) {
		wp.position.latitude = latitude;
		wp.ResetPosRef();
		latitudeButton.SetText(FormatUtils.FormatLat(latitude));
		UpdateDistanceFromPos();
	}

	public boolean SetLongitude(String s) {
		double d = FormatUtils.ParseLonLat(s);
		if (Double.isInfinite(d))
			return false;
		SetLongitude(d);
		return true;
	}

	public void SetLongitude(double longitude) {
		wp.position.longitude = longitude;
		wp.ResetPosRef();
		longitudeButton.SetText(FormatUtils.FormatLon(longitude));
		UpdateDistanceFromPos();
	}

	public void DeleteWaypoint() {
		RunGPSBase.getInstance().getWaypoints().Remove(wp);
	}

	/**
	 * Copies only the kind from the selector into wp; name and coordinates are written by their
	 * setters as soon as they change.
	 */
	void SaveData() {
		Waypoints wps = RunGPSBase.getInstance().getWaypoints();
		wp.kind = wps.GetWaypointKindCodes()[kindSelect.GetSelectedIndex()];
	}
	@Override
	public void UVAction(UVGuiObject button) {

		if (button == nameButton) {
			SaveData();
			// The input dialog is parented to this one and tagged with an id naming the value it
			// edits.
			AndroidInputDialog inputDialog = new AndroidInputDialog("setWaypointName", Trans.t(155),wp.name, Trans.t(148));
			inputDialog.SetParent(this);
			UVGui.GetInstance().DisplayDialog(inputDialog);
			return;
		}

		// Only the icon changes here; wp.kind is updated later by SaveData.
		if (button == kindSelect) {
			Waypoints wps = RunGPSBase.getInstance().getWaypoints();
			String code = wps.GetWaypointKindCodes()[kindSelect.GetSelectedIndex()];
			nameButton.SetPicture("wp_" + code);
			invalidate();
			return;
		}

		if (button == deleteButton) {
			// Opens a two-button box tagged deleteWaypoint instead of deleting at once.
			UVDialog td = new UVMessageBox(2,
					"deleteWaypoint", Trans.t( 153), Trans.t( 82));
			td.SetParent(this);
			UVGui.GetInstance().DisplayDialog(td);
			return;
		}

		if (button == uploadButton) {
			// Inside the anonymous Thread, this refers to the thread, so the dialog is captured
			// here to parent the message boxes.
			final WaypointDialog this_ = this;

			HourGlass.show();
			new Thread() {
				public void run() {
					// authenticate
					if (new Authenticator()
							.Authenticate(UploadDownloadDestination.GPSSPORT) != null) {
						HourGlass.hide();
						UVMessageBox td = new UVMessageBox(
								1,
								"returnToParent",
								Trans.t( 205), Trans.t(206));
						td.SetParent(this_);
						UVGui.GetInstance().DisplayDialog(td);
						return;
					}

					WaypointUpload wpu = new WaypointUpload();
					boolean success = wpu.upload(wp);
					HourGlass.hide();

					// On failure, two translated texts are joined with a period.
					String msg = success ? Trans.t(697) : Trans.t(425)+ ". "+ Trans.t( 493);

					UVMessageBox td = new UVMessageBox(1,
							"returnToParent", Trans.t( 420), msg);
					td.SetParent(this_);
					UVGui.GetInstance().DisplayDialog(td);

				}
			}.start();
			return;
		}

		if (button == navigationTargetButton) {
			SaveData();
			// Routing needs licence level 5 or higher; below that, only a message appears.
			if (ThisApplication.licenceLevel < 5) {
				UVGui.GetInstance().ShowMessageBox(Trans.t(613),
						Trans.t(733));
				return;
			}
			UVGui.GetInstance().DisplayDialog(new RoutingDialog(wp, false));
			return;
		}

		if (button == exportGPXButton) {
			SaveData();
			// An empty or null name falls back to a translated default. For example, the name Hut
			// gives Hut.gpx in the exports directory.
			String fileName = (wp.name == null || wp.name.length() == 0) ? Trans
					.t(153) : wp.name;
			fileName += ".gpx";

			String proposedPath = RunGPSBase.getInstance().GetExportsDir()
					+ File.separatorChar + fileName;
			String exportedPath = wp.ExportToGPX(proposedPath);
			String s;
			// A null result takes the failure text, where the shown path gets a space after every
			// backslash, so C:\a\b reads C:\ a\ b.
			if (exportedPath == null)
				s = Trans.t( 162) + ": "
						+ proposedPath.replace("\\", "\\ ");
			else
				s = Trans.t( 163) + ": " + exportedPath;
			UVDialog md = new UVMessageBox(1,
					"returnToParent", Trans.t( 153), s);
			md.SetParent(this);
			UVGui.GetInstance().DisplayDialog(md);
			return;
		}

		if (button == latitudeButton) {
			SaveData();
			AndroidInputDialog inputDialog = new AndroidInputDialog(
					"setWaypointLatitude", Trans.t(392) + " "+ FormatUtils.GetLonLatFormatString(),
					FormatUtils
							.FormatLat(wp.position.latitude), Trans.t(148));
			inputDialog.SetParent(this);
			UVGui.GetInstance().DisplayDialog(inputDialog);
			return;
		}

		if (button == setToCurrentPosButton) {
			SaveData();
			// Like the cursor button below, this only opens a yes/no box tagged with an id; wp is
			// not moved here.
			UVDialog td = new UVMessageBox(2,
					"setWaypointToCurrentPos", Trans.t( 153),
					Trans.t( 159));
			td.SetParent(this);
			UVGui.GetInstance().DisplayDialog(td);
			return;
		}

		if (button == setToCursorPosButton) {
			SaveData();
			UVDialog td = new UVMessageBox(2,
					"setWaypointToCursorPos", Trans.t( 153),
					Trans.t( 159));
			td.SetParent(this);
			UVGui.GetInstance().DisplayDialog(td);
			return;
		}

		if (button == showOnMapButton) {
			SaveData();
			RunGPSController cont = RunGPSController.getInstance();
			// Switches to free map mode and records that choice in the user profile before
			// centering the map on wp.
			cont.SetMapMode(MapMode.Free, null);
			RunGPSBase.getInstance().getUserProfile()
					.SetExtendedParameter("mapMode", "Free");
			cont.SetMapToPosition(wp.position);
			// No return follows, so the click falls through to the UVHorizImageTextButton check
			// below, which ends handling.
			cont.ShowScreen("map");
		}

		if (button == longitudeButton) {
			SaveData();
			AndroidInputDialog inputDialog = new AndroidInputDialog(
					"setWaypointLongitude", Trans.t(393) + " "+ FormatUtils.GetLonLatFormatString(), FormatUtils
							.FormatLon(wp.position.longitude),Trans.t( 148));
			inputDialog.SetParent(this);
			UVGui.GetInstance().DisplayDialog(inputDialog);
			return;
		}

		if (button == urlButton) {
			HelpHelper.OpenBrowser(wp.url, false);
			return;
		}

		if (button == descriptionButton) {
			UVMessageBox mb = new UVMessageBox(1,
					"returnToParent", wp.name, wp.description);
			mb.SetParent(this);
			UVGui.GetInstance().DisplayDialog(mb);
			return;
		}

		// Rows without a branch above end here and never reach the base handler.
		if (button instanceof UVHorizImageTextButton) {
			return;
		}

		if (button == button1) // save
		{
			SaveData();
			Waypoints wps = RunGPSBase.getInstance().getWaypoints();
			// An empty name gets a generated one. Only new waypoints are added to the list, and
			// then the whole global set is written out.
			if (wp.name.length() == 0)
				wp.name = wps.GetNewWaypointName();
			if (!editMode)
				wps.add(wp);
			wps.save(WaypointType.global, null);

			// Sets id to returnToParent, the same id the message boxes here use to go back to
			// their parent, before the base handler runs.
			if (parent != null)
				id = "returnToParent";

		}

		super.UVAction(button);
	}

	public void SetWaypointToCurrentPosition() {
		Position myPos = RunGPSBase.getInstance().getGPS().GetCurrentPosition();
		SetLatitude(myPos.latitude);
		SetLongitude(myPos.longitude);
	}

	/**
	 * Moves the waypoint to the center of the visible map area.
	 */
	public void SetWaypointToCursorPosition() {
		RunGPSController cont = RunGPSController.getInstance();

		Position leftTop = cont.GetMapPanelUpperLeftCorner();
		Position rightBot = cont.GetMapPanelLowerRightCorner();
		// An upper-left corner at 0,0 is read as no map area, and the waypoint is left unchanged.
		if (leftTop.latitude == 0 && leftTop.longitude == 0)
			return;
		Position p = new Position();
		// Example: corners (50.2, 8.0) and (50.0, 8.4) give (50.1, 8.2).
		p.latitude = (leftTop.latitude + rightBot.latitude) / 2;
		p.longitude = (leftTop.longitude + rightBot.longitude) / 2;
		SetLatitude(p.latitude);
		SetLongitude(p.longitude);
	}

	@Override
	public boolean OnKeyUp(char keyCode, int keyCodeAndroid, boolean longPressed) {
		// Back acts as a click on the second dialog button when that button exists; otherwise the
		// base class handles the key.
		if (keyCodeAndroid == 4) // BACK
			if (button2 != null) {
				button2.Click();
				return true;
			}
		return super.OnKeyUp(keyCode, keyCodeAndroid, longPressed);
	}

}

/*
 * Lists the stored waypoints as rows, either to open one for editing or, in navigation mode, to
 * pick one as a routing target. Row i maps to displayedWaypoints i because the waypoint rows are
 * added before any ruler or export row. A static index remembers the last selection across
 * openings. Outside navigation mode, licence level 6 or higher adds a GPX export of all listed
 * waypoints.
 */
package de.alsanor.rungps_uv_pro_full.coreuv.gui.dialogs;

import de.alsanor.framework.rungps.coreuv.components.translation.Trans;
import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;
import de.alsanor.framework.rungps.coreuv.data.waypoints.Waypoint;
import de.alsanor.framework.rungps.coreuv.data.waypoints.WaypointType;
import de.alsanor.framework.rungps.coreuv.data.waypoints.Waypoints;
import de.alsanor.framework.rungps.frameworks.application.ThisApplication;
import de.alsanor.framework.rungps.frameworks.geo_data.GPX;
import de.alsanor.framework.rungps.frameworks.geo_data.Placemark;
import de.alsanor.framework.rungps.guiuv.UVGui;
import de.alsanor.framework.rungps.guiuv.UVGuiObject;
import de.alsanor.framework.rungps.guiuv.dialogs.UVScrollablePaneDialog;
import de.alsanor.framework.rungps.guiuv.horiz_buttons.UVHorizImageTextButton;
import de.alsanor.framework.rungps.guiuv.horiz_buttons.UVHorizRuler;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.dialogs.routing.RoutingDialog;

import java.io.File;
import java.util.Vector;

public class WaypointsDialog extends UVScrollablePaneDialog {

	static final String EXPORT_FILENAME = "waypoints.gpx";

	/**
	 * Shared by all instances; the constructor restores it only when it lies between 1 and the row
	 * count minus one.
	 */
	static int lastSelectedIndex = 0;
	Vector<Waypoint> displayedWaypoints = new Vector<Waypoint>();

	boolean selectForNavigationMode;

	UVHorizImageTextButton exportAllButton;

	public WaypointsDialog(boolean selectForNavigationMode) {
		super("", Trans.t( 59), "-", 
					Trans.t( selectForNavigationMode ? 164 : 89), 
					Trans.t( 73));
		this.selectForNavigationMode = selectForNavigationMode;

		Waypoints wps = RunGPSBase.getInstance().getWaypoints();
		// The list is locked while it is sorted and read, so the rows and displayedWaypoints come
		// from one consistent pass.
		synchronized (wps) {
			wps.Sort();
			for (Waypoint wp : wps) {
				// Waypoints of kind USR, TPA or WIK and online waypoints get no row and no entry
				// in displayedWaypoints.
				if ("USR".equals(wp.kind) || "TPA".equals(wp.kind)
						|| "WIK".equals(wp.kind))
					continue;

				if (wp.type == WaypointType.online)
					continue;
				AddButton(new UVHorizImageTextButton("", "wp_" + wp.kind,
						wp.name));
				displayedWaypoints.add(wp);
			}
		}

		// With nothing to pick, the second button moves to the first slot and the second slot is
		// cleared, so Back falls through to the base handler.
		if (selectForNavigationMode && displayedWaypoints.size() == 0) {
			button1 = button2;
			button2 = null;
		}

		if (lastSelectedIndex > 0 && lastSelectedIndex < buttons.size())
			SelectButton(lastSelectedIndex);

		if (!selectForNavigationMode) {
			AddButton(new UVHorizRuler("", null, ""));

			if (displayedWaypoints.size() > 0) {
				if(ThisApplication.licenceLevel>=6) {
					AddButton(exportAllButton = new UVHorizImageTextButton("",
							"GPX", "<" + Trans.t( 299) + ">"));
				}
			}
		}

	}

	@Override
	public void UVAction(UVGuiObject button) {
		// Saved before any branch runs, so even the export click updates the remembered index.
		lastSelectedIndex = selectedButtonIndex;

		if (button == exportAllButton) {
			Vector<Placemark> pms = new Vector<Placemark>();
			for (Waypoint wp : displayedWaypoints) {
				Placemark pm = new Placemark();
				pm.name = wp.name;
				pm.lookAt.latitude = wp.position.latitude;
				pm.lookAt.longitude = wp.position.longitude;
				pms.add(pm);
			}

			GPX gpx = new GPX();
			gpx.setPlacemarks(pms);
			
			String exportPath = RunGPSBase.getInstance().GetExportsDir()
					+ File.separatorChar +EXPORT_FILENAME;
			String savedPath = gpx.Save(exportPath);
			
			String msgText;
			if (savedPath == null)
				msgText = Trans.t( 300).replace("$f",
						exportPath.replace("\\", "\\ "));
			else
				msgText = Trans.t( 301) + " " + savedPath;

			UVGui.GetInstance().ShowMessageBox("waypointsDialog", Trans.t( 218),
					msgText);
			return;
		}

		// The export row has already returned above, so selectedButtonIndex is read as an index
		// into displayedWaypoints.
		if (button instanceof UVHorizImageTextButton) {
			Waypoint wp = displayedWaypoints.elementAt(selectedButtonIndex);

			if (selectForNavigationMode) {
				UVGui.GetInstance().DisplayDialog(
						new RoutingDialog(wp, false));
				return;
			}

			UVGui.GetInstance()
					.DisplayDialog(new WaypointDialog(wp, true));
			return;
		}

		// Outside navigation mode, the first button creates a new waypoint. In navigation mode it
		// routes to the selected waypoint, and with an empty list the click goes to the base
		// handler.
		if (button == button1) {
			if (!selectForNavigationMode) {
				UVGui.GetInstance().DisplayDialog(
						new WaypointDialog(null, false));
				return;
			}
			if (displayedWaypoints.size() > 0) {
				Waypoint wp = displayedWaypoints
						.elementAt(selectedButtonIndex);
				UVGui.GetInstance().DisplayDialog(
						new RoutingDialog(wp, false));
				return;
			}
		}

		super.UVAction(button);
	}

	@Override
	public boolean OnKeyUp(char keyChar, int keyCode, boolean longPressed) {
		if (keyCode == 4) // BACK
			if (button2 != null) {
				button2.Click();
				return true;
			}
		return super.OnKeyUp(keyChar, keyCode, longPressed);
	}

}

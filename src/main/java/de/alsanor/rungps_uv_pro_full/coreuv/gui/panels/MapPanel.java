/*
 * Shows the map on screen and turns touch and key input into panning, zooming, object selection
 * and dialogs. A MapPainter does the drawing; settings are copied to it from user-profile extended
 * parameters at construction and in UpdateMapItems. SetDimension must run before painting gives a
 * usable layout, because it passes the screen area to the painter and places every overlay button.
 * Paint centers the map once, on the first pass after the training profile has map bounds, then
 * draws the map, the waypoint info popup and the overlays. The input handlers share the mouse
 * fields under synchronized(this), and button clicks come back through UVAction.
 */
package de.alsanor.rungps_uv_pro_full.coreuv.gui.panels;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.Log;

import de.alsanor.framework.rungps.coreuv.components.map.MapMode;
import de.alsanor.framework.rungps.coreuv.components.map.MapPainter;
import de.alsanor.framework.rungps.coreuv.components.map.TrackColors;
import de.alsanor.framework.rungps.coreuv.components.map.VisibleObject;
import de.alsanor.framework.rungps.coreuv.components.map.VisibleObjectType;
import de.alsanor.framework.rungps.coreuv.components.navigator.Navigator;
import de.alsanor.framework.rungps.coreuv.components.reference_position.ReferencePosition;
import de.alsanor.framework.rungps.coreuv.components.talking.TalkingInformationEngine;
import de.alsanor.framework.rungps.coreuv.components.translation.Trans;
import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;
import de.alsanor.framework.rungps.coreuv.data.map_images.MapSourceRegistry;
import de.alsanor.framework.rungps.coreuv.data.theearth.TheEarth;
import de.alsanor.framework.rungps.coreuv.data.training.TrainingProfile;
import de.alsanor.framework.rungps.coreuv.data.user.UserProfile;
import de.alsanor.framework.rungps.coreuv.data.waypoints.Waypoint;
import de.alsanor.framework.rungps.coreuv.data.waypoints.Waypoints;
import de.alsanor.framework.rungps.coreuv.gui.android.AndroidInputDialog;
import de.alsanor.framework.rungps.frameworks.application.ThisApplication;
import de.alsanor.framework.rungps.frameworks.exact_time.Ticker;
import de.alsanor.framework.rungps.frameworks.gps.Coord2;
import de.alsanor.framework.rungps.frameworks.gps.Coord2I;
import de.alsanor.framework.rungps.frameworks.gps.Position;
import de.alsanor.framework.rungps.guiuv.UVGui;
import de.alsanor.framework.rungps.guiuv.UVGuiObject;
import de.alsanor.framework.rungps.guiuv.buttons.UVImageButton;
import de.alsanor.framework.rungps.guiuv.dialogs.UVToast;
import de.alsanor.framework.rungps.guiuv.graphics.UVPictureBox;
import de.alsanor.framework.rungps.guiuv.info_popup.UVInfoPopup;
import de.alsanor.framework.rungps.guiuv.listeners.UVActionListener;
import de.alsanor.framework.rungps.guiuv.panels.UVPanel;
import de.alsanor.framework.rungps.guiuv.skins.UVSkin;
import de.alsanor.framework.rungps.guiuv.utils.Rectangle;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.controller.RunGPSController;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.dialogs.BuyProVersionDialog;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.dialogs.CursorPositionDialog;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.dialogs.MapLayersDialog;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.dialogs.config.MapItemsDialog;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.dialogs.online.SearchPlaceDialog;

/**
 * Acts as the action listener for its own buttons and its info popup; UVAction tells them apart by
 * comparing the sender reference.
 */
public class MapPanel extends UVPanel implements UVActionListener {
	/**
	 * Pixel metrics filled in by SetDimension through UVGui.Scale, so they track the screen
	 * density; they stay zero until the first SetDimension call.
	 */
	int mapConfigButtonWidth, mapConfigButtonHeight, zoomButtonWidth,
			zoomButtonHeight, zoomLineX1, zoomLineY1, zoomLineWidth,
			zoomLineHeight, avgPlacemarkSize, margin, moveMinDelta;
	/**
	 * Pixels the map moves for each arrow-key press in OnKeyDown.
	 */
	final int STEP_WIDTH = 28;
	/**
	 * DOUBLECLICK_TIME is compared in OnMouseUp against the ticks since the previous mouse-up, not
	 * since the press.
	 */
	final long QUICK_BUTTON_DISPLAY_TIME = 3000, DOUBLECLICK_TIME = 800,
			MAX_MOUSE_MOVE_TIME = 5000, HALF_SEC = 500,
			PAUSE_AFTER_QUICKZOOM_PAINT = 300;
	/**
	 * Set by the first Paint that finds map bounds, so the fit-and-restore-zoom step runs only
	 * once.
	 */
	boolean mapSetToCenter = false;
	/**
	 * Set by SetMapPosition; tells the first Paint to keep that position instead of fitting the
	 * whole track.
	 */
	boolean mapPositionSet = false;

	UVImageButton zoomButton = new UVImageButton();
	UVImageButton mapConfigButton = new UVImageButton();
	UVPictureBox zoomPlusBox = new UVPictureBox("zoomPlus", true);
	UVPictureBox zoomMinusBox = new UVPictureBox("zoomMinus", true);
	UVImageButton compassButton = new UVImageButton();
	/**
	 * Toggled by mapConfigButton; while true the mode and action buttons are painted and receive
	 * mouse events.
	 */
	boolean showSettingsButtons = false;
	/**
	 * Fixed at construction: when false the layers, search and cursor buttons are never added,
	 * painted or sized into the background box.
	 */
	boolean showActionButtons = true;
	UVImageButton focusMapButton = new UVImageButton();
	UVImageButton fullMapButton = new UVImageButton();
	UVImageButton freeMapButton = new UVImageButton();
	UVImageButton mapLayersButton = new UVImageButton();
	UVImageButton searchButton = new UVImageButton();
	UVImageButton cursorButton = new UVImageButton();
	UVPictureBox mapConfigBG = new UVPictureBox("mapbuttonsbg", true);

	boolean openInfoPopupWhenCloseToPlacemarks = true;
	/**
	 * Passed as the limit to Waypoints.GetNearest when looking for a waypoint near the GPS
	 * position.
	 */
	int openInfoPopupMaxMAhead = 100;
	UVInfoPopup infoPopup = new UVInfoPopup("wp_GEN", "", "");
	/**
	 * Remembers the last automatically found waypoint, so the popup reopens and announces only
	 * when a different one turns up.
	 */
	Waypoint lastFoundNearestWaypointForInfoPopup = null;
	/**
	 * Waypoint tapped by the user; it overrides the GPS-nearest one until a new nearest waypoint
	 * is found or it leaves the list.
	 */
	Waypoint selectedInfoPopupWaypoint = null;
	/**
	 * Waypoint last painted in the popup; popup action 2 in UVAction opens the cursor dialog for
	 * it.
	 */
	Waypoint waypointCurrentlyDisplayedInInfoPopup = null;
	boolean mouseDown = false;
	boolean mouseHasMoved = false;
	/**
	 * mouseDownX/Y follow the pointer during a drag; mouseUpX/Y keep the previous release point
	 * for the tap test.
	 */
	int mouseDownX = -1, mouseDownY = -1, mouseUpX = -1, mouseUpY = -1;
	/**
	 * Actually stamped at each mouse-up, and backdated by ZoomIn/ZoomOut, so OnMouseUp measures
	 * time between releases.
	 */
	long lastMouseDownTicks = 0;
	/**
	 * Start of the current press, or -1 when the press began outside the panel or has ended.
	 */
	int mouseDownStartX = -1, mouseDownStartY = -1;
	/**
	 * Arrow-key pans gathered since the last paint; Paint sets both back to zero after drawing.
	 */
	int keyMoveDX = 0, keyMoveDY = 0;
	Paint darkGrayPaint = new Paint(), bgPaint = new Paint();
	Rectangle zoomSliderArea = new Rectangle();
	/**
	 * Guard against Paint being entered while a paint is already running.
	 */
	boolean isPainting = false;

	public MapPainter mapPainter;

	/**
	 * Projection factor recorded at the end of each paint and when the zoom knob is pressed.
	 */
	double quickZoomOriginalProjectionFactor = 1.0f;

	/**
	 * Reads autoRotateMap and mapMode from the profile; mapPainter must exist before
	 * UpdateMapItems, which writes into its fields.
	 */
	public MapPanel(boolean showActionButtons) {
		super();
		this.showActionButtons = showActionButtons;
		this.SetBackgroundColor(UVSkin.color("mapBG"));
		bgPaint.setColor(backgroundColor);
		bgPaint.setStyle(Paint.Style.FILL);
		darkGrayPaint.setStyle(Paint.Style.STROKE);
		darkGrayPaint.setColor(Color.DKGRAY);

		zoomButton.SetPicture("zoom");
		zoomButton.SetActionListener(this);
		AddChild(zoomButton);

		UserProfile up = RunGPSBase.getInstance().getUserProfile();
		boolean autoRotate = up.GetExtendedParameterAsBool("autoRotateMap",
				false);
		compassButton.SetPicture(autoRotate ? "compassbg" : "compassbgnorth");
		compassButton.SetActionListener(this);
		AddChild(compassButton);

		mapConfigButton.SetPicture("mapconfigshow");
		mapConfigButton.SetActionListener(this);
		AddChild(mapConfigButton);

		infoPopup.SetActionListener(this);

		mapPainter = new MapPainter();

		MapMode mapMode = MapMode.Focus;
		String sMapMode = up.GetExtendedParameter("mapMode", "Focus");
		// An unknown stored name makes valueOf throw; the error is logged and the Focus default
		// stays.
		try
		{
			mapMode = MapMode.valueOf(sMapMode);
		}
		catch(Exception e)
		{
			Log.e(ThisApplication.appName, "mapPainter", e);
		}
		mapPainter.setMapMode(mapMode);
		mapPainter.setAutoRotateMap(autoRotate);

		UpdateMapItems();

		setMapModePictures();

		focusMapButton.SetActionListener(this);
		AddChild(focusMapButton);

		fullMapButton.SetActionListener(this);
		AddChild(fullMapButton);

		freeMapButton.SetActionListener(this);
		AddChild(freeMapButton);

		// The action buttons still get sizes in SetDimension, but only become children here when
		// enabled.
		if (showActionButtons) {
			mapLayersButton.SetPicture("mapconfiglayers");
			mapLayersButton.SetActionListener(this);
			AddChild(mapLayersButton);
			
			searchButton.SetPicture("mapconfigsearch");
			searchButton.SetActionListener(this);
			AddChild(searchButton);
	
			cursorButton.SetPicture("mapconfigcursor");
			cursorButton.SetActionListener(this);
			AddChild(cursorButton);
		}
	}

	public MapPanel() {
		this(true);
	}

	/**
	 * Marks the button that matches the stored mode with the "_sel" picture, e.g. "Full" gives
	 * "mapconfigmapmodefull_sel" and plain pictures for the other two; a stored value that names
	 * none of the three leaves all unmarked.
	 */
	void setMapModePictures() {
		String sMapMode = RunGPSBase.getInstance().getUserProfile().GetExtendedParameter("mapMode", "Focus");
		focusMapButton.SetPicture("mapconfigmapmodefocus" + (sMapMode.equals("Focus") ? "_sel" : ""));
		fullMapButton.SetPicture("mapconfigmapmodefull" + (sMapMode.equals("Full") ? "_sel" : ""));
		freeMapButton.SetPicture("mapconfigmapmodefree" + (sMapMode.equals("Free") ? "_sel" : ""));
	}

	/**
	 * Copies the display switches from the profile into the painter; call it again after those
	 * settings change so the next paint uses them.
	 */
	public void UpdateMapItems() {
		UserProfile up = RunGPSBase.getInstance().getUserProfile();
		mapPainter.showMapImage = up.GetExtendedParameterAsBool("showMapImages",
				true);
		mapPainter.showInstantTrailMap = up.GetExtendedParameterAsBool(
				"showITM", true);
		mapPainter.showOpenStreetMap = up.GetExtendedParameterAsBool(
				"showOpenStreetMap", true);
		mapPainter.osmAutomaticDownload = up.GetExtendedParameterAsBool(
				"osmAutomaticDownload", false);
		mapPainter.osmTilesType = up.GetExtendedParameter("osmTilesType",
				MapSourceRegistry.GetInstance().GetDefaultMapSource().dirNameIsTileType);
		mapPainter.showPauses = up.GetExtendedParameterAsBool("showPauses",
				true);
		mapPainter.showNavigationInfo = up.GetExtendedParameterAsBool(
				"showNaviInfo", true);
		mapPainter.showLaps = up.GetExtendedParameterAsBool("showLaps", true);
		mapPainter.showWaypoints = up.GetExtendedParameterAsBool(
				"showWaypoints", true);
		mapPainter.showGrid = up.GetExtendedParameterAsBool("showGrid", true);

		// Track, route and ITM colors in that order, defaulting to blue, green and gray.
		mapPainter.SetTrackColors(TrackColors.GetTrackColorEnum(up
				.GetExtendedParameter("trackColor", "blue")),
				TrackColors.GetTrackColorEnum(up.GetExtendedParameter(
						"routeColor", "green")), TrackColors
						.GetTrackColorEnum(up.GetExtendedParameter("itmColor",
								"gray")));

		openInfoPopupWhenCloseToPlacemarks = up.GetExtendedParameterAsBool(
				"openInfoPopupWhenCloseToPlacemarks", true);

		openInfoPopupMaxMAhead = up.GetExtendedParameterAsInt(
				"openInfoPopupMaxMAhead", 100);

	}

	/**
	 * Stores the integer OSM zoom under "mapZoomV2", not the projection factor; the first
	 * centering in Paint reads it back.
	 */
	public void SaveMapProjectionFactor() {
		RunGPSBase.getInstance().getUserProfile()
				.SetExtendedParameter("mapZoomV2", Integer.toString(mapPainter.getIntOsmZoom()));
	}

	public void RecalculateMapPosition(Position mapCenterPosition) {
		mapPainter.RecalculateMapPosition(mapCenterPosition);
	}

	public Position GetLowerRightCorner() {
		return mapPainter.GetLowerRightCorner();
	}

	public Position GetUpperLeftCorner() {
		return mapPainter.GetUpperLeftCorner();
	}

	@Override
	public void Paint(Canvas canvas) {
		// A collapsed panel (see SetDimension) or a paint already running ends the call without
		// drawing.
		if (width == 0 || height == 0 || isPainting) {
			isPainting = false;
			return;
		}
		
		RunGPSBase core = RunGPSBase.getInstance();
		if(core == null) return;
		TrainingProfile trainingProfile = core.getTrainingProfile();
		// Without a training profile the panel is only cleared; the other missing services end the
		// paint with nothing drawn.
		if (trainingProfile == null) {
			Clear(canvas);
			return;
		}
		Waypoints waypoints = core.getWaypoints(); 
		if(waypoints == null) return;
		Navigator navigator = core.getNavigator();
		if (navigator == null) return;
		TheEarth theEarth = core.getTheEarth();
		if (theEarth == null) return;
		isPainting = true;
		
		canvas.save();
		canvas.clipRect(x, y, x + width, y + height);
		// Runs once, as soon as the profile has map bounds (mapMinX no longer Double.MAX_VALUE):
		// the mode is switched to Full for one projection so the track and route fit the screen,
		// then the old mode is restored.
		if (!mapSetToCenter && trainingProfile.mapMinX != Double.MAX_VALUE) {
			// A position set before this first paint ("Show on map") is kept.
			if (!mapPositionSet) {
				MapMode memMapMode = mapPainter.getMapMode();
				mapPainter.setMapMode(MapMode.Full);
				mapPainter.ComputeTranslationAndProjection(trainingProfile,
						navigator.getRoute());
				mapPainter.setMapMode(memMapMode);
			}
			mapSetToCenter = true;
			// The saved zoom then replaces the zoom that fitting chose; with none saved the
			// current zoom is kept.
			mapPainter.setOSMZoom(core.getUserProfile()
					.GetExtendedParameterAsInt("mapZoomV2", mapPainter.getIntOsmZoom()));
			SetZoomSliderPos();
		}
		canvas.drawRect(new Rectangle(x, y, width, height).toRect(), bgPaint);
		// Recomputed on every paint, because mode, position and zoom can change between paints.
		mapPainter.ComputeTranslationAndProjection(trainingProfile,
				navigator.getRoute());
		mapPainter.DrawMap(trainingProfile, waypoints, navigator,
				theEarth, canvas);
		keyMoveDX = keyMoveDY = 0;
		if (mapPainter.showWaypoints)
			DrawInfoPopup(canvas, core, waypoints);
		// Full mode has no zoom slider; SetDimension also moves the config button up in that mode.
		if (mapPainter.getMapMode() != MapMode.Full)
		{
			canvas.drawRect(new Rectangle(zoomLineX1, zoomLineY1,
					zoomLineWidth, zoomLineHeight).toRect(), darkGrayPaint);
			zoomButton.Paint(canvas);
			zoomPlusBox.Paint(canvas);
			zoomMinusBox.Paint(canvas);
		}
		mapConfigButton.Paint(canvas);
		compassButton.Paint(canvas);
		if (showSettingsButtons) {
			mapConfigBG.Paint(canvas);
			focusMapButton.Paint(canvas);
			fullMapButton.Paint(canvas);
			freeMapButton.Paint(canvas);
			if(showActionButtons) {
				mapLayersButton.Paint(canvas);
				searchButton.Paint(canvas);
				cursorButton.Paint(canvas);
			}
		}
		// Cursor and compass are drawn after the clip is removed.
		canvas.restore();
		mapPainter.DrawCursor(canvas);
		mapPainter.DrawCompass(canvas);
		quickZoomOriginalProjectionFactor = mapPainter.getProjectionFactor();
		isPainting = false;
	}
	
	/**
	 * Chooses which waypoint the popup shows: the GPS-nearest one within the limit, or the user's
	 * tapped one while it is still in the list. A newly found nearest waypoint reopens the popup,
	 * clears the tap selection, speaks a message and lights the backlight for 30 seconds unless
	 * the app is locked.
	 */
	void DrawInfoPopup(Canvas canvas, RunGPSBase core, Waypoints waypoints) {
		if (!mapPainter.showWaypoints) {
			// hide if switched off
			infoPopup.SetClosed(true);
			return;
		}
		Waypoint nearestWaypoint = null;
		if (openInfoPopupWhenCloseToPlacemarks == true)
			nearestWaypoint = core
					.getWaypoints()
					.GetNearest(core.getGPS().GetCurrentPosition(),
							openInfoPopupMaxMAhead);

		if (nearestWaypoint != null || selectedInfoPopupWaypoint != null) {
			if (nearestWaypoint != null) {
				if (lastFoundNearestWaypointForInfoPopup != nearestWaypoint) {
					// new waypoint found
					lastFoundNearestWaypointForInfoPopup = nearestWaypoint;
					infoPopup.SetClosed(false);
					selectedInfoPopupWaypoint = null;
					if (TalkingInformationEngine.getInstance().getEnabled())
						TalkingInformationEngine.getInstance().Say(
								"[message]", false);
					if (!ThisApplication.isLocked)
						RunGPSController.getInstance()
								.ActivateBacklightForNSeconds(30);
				}
			}
			if (selectedInfoPopupWaypoint != null) {
				// a waypoint selected by the user takes precedence while it still exists
				synchronized (waypoints) {
					if (waypoints.contains(selectedInfoPopupWaypoint))
						nearestWaypoint = selectedInfoPopupWaypoint;
					else
						selectedInfoPopupWaypoint = null;
				}
			}
			if (nearestWaypoint != null) {
				Coord2 c = nearestWaypoint.Project2D(ReferencePosition
						.GetReferencePosition(false));
				Coord2I sc = mapPainter.Sky2Screen(c);
				// The painter's y is turned into a canvas y counted up from the panel's bottom
				// edge.
				int waypointScreenXPos = sc.x, waypointScreenYPos = y + height
						- sc.y;
				// The popup closes when neither the placemark point nor its corner
				// avgPlacemarkSize further on lies in the panel; it stays closed until a new
				// nearest waypoint or a tap reopens it.
				if (!IsWithin(waypointScreenXPos, waypointScreenYPos)
						&& !IsWithin(waypointScreenXPos + avgPlacemarkSize,
								waypointScreenYPos + avgPlacemarkSize))
					infoPopup.SetClosed(true);

				if (!infoPopup.IsClosed()) {
					waypointCurrentlyDisplayedInInfoPopup = nearestWaypoint;
					infoPopup.SetText("wp_" + nearestWaypoint.kind,
							nearestWaypoint.name,
							nearestWaypoint.description == null ? ""
									: nearestWaypoint.description);
					infoPopup.SetDimension(waypointScreenXPos,
							waypointScreenYPos, x, y, width, height);
					infoPopup.Paint(canvas);
				}
			}
		}
	}

	/**
	 * Marks the position as set, so the first Paint keeps it rather than fitting the track.
	 */
	public void SetMapPosition(Position pos) {
		mapPainter.SetMapPosition(pos);
		mapPositionSet = true;

	}

	public Position GetMapPosition() {
		return mapPainter.GetMapCenterPosition();

	}

	/**
	 * Metrics are rescaled on each call; a panel under 100x50 gets size zero, so Paint skips
	 * drawing, and the painter keeps its old screen area.
	 */
	public void SetDimension(int x, int y, int width, int height) {
		margin = UVGui.Scale(2);

		moveMinDelta = UVGui.Scale(6);

		avgPlacemarkSize = UVGui.Scale(18);
		mapConfigButtonWidth = UVGui.Scale(36);
		mapConfigButtonHeight = UVGui.Scale(36);
		zoomButtonWidth = UVGui.Scale(32);
		zoomButtonHeight = UVGui.Scale(32);

		if (width < 100 || height < 50) {
			super.SetDimension(x, y, 0, 0);
			return;
		}

		mapPainter.setScreenOffsetX(x);
		mapPainter.setScreenOffsetY(y);
		mapPainter.setScreenWidth(width);
		mapPainter.setScreenHeight(height);

		int configDY = 0;
		// In Full mode there is no slider row, so the config button sits near the top; otherwise
		// it sits below the slider, e.g. 36 + 10 = 46 pixels down when Scale returns its argument.
		if(mapPainter.getMapMode() == MapMode.Full)
			configDY = UVGui.Scale(4);
		else 
			configDY = mapConfigButtonHeight + UVGui.Scale(10);
		mapConfigButton.SetDimension(x + width - mapConfigButtonWidth, y
				+ configDY, mapConfigButtonWidth, mapConfigButtonHeight);

		int compassDX = width - mapConfigButtonWidth;
		// The compass is square, so the button width is also used as its height.
		int compassDY = height - mapConfigButtonWidth;
		if (mapPainter.showOpenStreetMap) compassDY -= UVGui.Scale(16);
		compassButton.SetDimension(x + compassDX, y + compassDY, mapConfigButtonWidth,
				mapConfigButtonHeight);
		// The painter gets the compass offset relative to the panel, not absolute coordinates.
		mapPainter.setCompassPosition(compassDX, compassDY, mapConfigButtonWidth);

		// Must run before SetZoomSliderPos, which reads x and width.
		super.SetDimension(x, y, width, height);

		SetZoomSliderPos();

		// Full-width strip as tall as the config button; a release inside it but off the knob
		// steps the zoom in OnMouseUp.
		zoomSliderArea.x = x;
		zoomSliderArea.y = y;
		zoomSliderArea.width = width;
		zoomSliderArea.height = mapConfigButton.getHeight();

		// Plus sits at the left and minus at the right, since the slider puts higher zoom levels
		// to the left.
		zoomPlusBox.SetDimension(x, y, mapConfigButtonWidth, mapConfigButtonHeight);
		
		zoomMinusBox.SetDimension(x + width - mapConfigButtonWidth, y, mapConfigButtonWidth, mapConfigButtonHeight);

		// Three 40-pixel columns end before the config button. With width 480 at x 0, margin 2 and
		// Scale returning its argument: bx = 480 - 84 = 396, so full sits at 354 and focus at 312;
		// bgX = 396 - 84 - 8 = 304 and the background is 480 - 304 - 36 = 140 wide.
		int bw = UVGui.Scale(40);
		int bh = UVGui.Scale(40);
		int byOff = configDY - margin * 2;
		int bx = x + width - 2 * (bw + margin);
		focusMapButton.SetDimension(bx - 2 * (margin + bw), y + byOff, bw, bh);
		fullMapButton.SetDimension(bx - 1 * (margin + bw), y + byOff, bw, bh);
		freeMapButton.SetDimension(bx, y + byOff, bw, bh);
		
		int bgX = bx - 2 * (bw + margin) - 4 * margin;
		mapConfigBG.SetDimension(
				bgX,
				y + byOff - 4 * margin, x + width - bgX - mapConfigButtonWidth,
				!showActionButtons ? bh + 10 * margin : 2 * bh + 12 * margin);
		
		// The action buttons form a second row under the mode buttons.
		byOff += bh + 4 * margin;
		mapLayersButton.SetDimension(bx - 2 * (margin + bw), y + byOff, bw, bh);
		searchButton.SetDimension(bx - 1 * (margin + bw), y + byOff, bw, bh);
		cursorButton.SetDimension(bx, y + byOff, bw, bh);
	}

	/**
	 * Maps OSM zoom 8..19 linearly onto the line, 19 at the left end and 8 at the right; e.g. a
	 * 408-pixel line at zoom 13 gives 408 * (1 - 5/11) = 222. Zooms outside that range are not
	 * clamped and move the knob off the line.
	 */
	void SetZoomSliderPos() {
		int lineWidth = width - mapConfigButtonWidth * 2;
		zoomLineX1 = x + mapConfigButtonWidth;
		zoomLineWidth = lineWidth;
		zoomLineHeight = UVGui.Scale(5);
		zoomLineY1 = y + margin
				+ ((zoomButtonHeight - zoomLineHeight) / 2);
		int sliderLeft = (int) (lineWidth * (1.0f - ((mapPainter.getIntOsmZoom() - 8) / 11.0f)));
		zoomButton.SetDimension(x + sliderLeft + mapConfigButtonWidth / 2, y
				+ margin, zoomButtonWidth, zoomButtonHeight);
	}

	/**
	 * Inverse of SetZoomSliderPos, clamped to 8..19; e.g. the middle of the line gives 8 + 11 *
	 * 0.5 = 13.5, which rounds to 14.
	 */
	int GetOSMZoomFromSlider(int xPos) {
		int lineWidth = width - mapConfigButtonWidth * 2;
		double proz = (double) (xPos - x - mapConfigButtonWidth) / (double) lineWidth;
		if (proz < 0) proz = 0;
		if (proz > 1) proz = 1;
		return (int) Math.round(8 + 11 * (1.0f - proz));
	}

	/**
	 * Damps the pinch: the factor is divided by 1 + (s - 1) / 4, so s = 2 divides it by 1.25.
	 * Clearing mouseDown keeps the pinch from also dragging the map.
	 */
	public boolean OnScale(float scaleFactor) {
		if (scaleFactor == 1) return true;
		mapPainter.setProjectionFactor(mapPainter.getProjectionFactor()
				/ (1 + (scaleFactor - 1) / 4));
		SetZoomSliderPos();
		SaveMapProjectionFactor();
		mouseDown = false;
		return true;
	}

	/**
	 * Backdating the stamp by 4500 ticks, more than DOUBLECLICK_TIME, keeps the next release from
	 * counting as a quick second tap.
	 */
	public void ZoomIn() {
		mouseDown = true;
		lastMouseDownTicks = Ticker.getTicks() - 4500;
		mapPainter.setOSMZoom(mapPainter.getIntOsmZoom() + 1);
		SetZoomSliderPos();
		SaveMapProjectionFactor();
	}

	public void ZoomOut() {
		mouseDown = true;
		lastMouseDownTicks = Ticker.getTicks() - 4500;
		mapPainter.setOSMZoom(mapPainter.getIntOsmZoom() - 1);
		SetZoomSliderPos();
		SaveMapProjectionFactor();
	}

	/**
	 * Config and compass get the press first, even outside the panel; a press outside otherwise
	 * ends the current press. The settings buttons only see presses while shown.
	 */
	public boolean OnMouseDown(int position_x, int position_y) {
		if (ThisApplication.isLocked)
			return false;
		synchronized (this) {
			mouseDownX = position_x;
			mouseDownY = position_y;
			mouseHasMoved = false;
			if (mapConfigButton.OnMouseDown(position_x, position_y))
				return true;
			if (compassButton.OnMouseDown(position_x, position_y))
				return true;
	
			if (!IsWithin(position_x, position_y)) {
				mouseDown = false;
				mouseDownStartX = -1;
				mouseDownStartY = -1;
				return false;
			}
	
			mouseDown = true;
			mouseDownStartX = position_x;
			mouseDownStartY = position_y;
	
			if (zoomButton.OnMouseDown(position_x, position_y)) {
				// Records the factor at the start of a knob press.
				quickZoomOriginalProjectionFactor = mapPainter.getProjectionFactor();
				return true;
			}
			if (showSettingsButtons) {
				focusMapButton.OnMouseDown(position_x, position_y);
				fullMapButton.OnMouseDown(position_x, position_y);
				freeMapButton.OnMouseDown(position_x, position_y);
				mapLayersButton.OnMouseDown(position_x, position_y);
				searchButton.OnMouseDown(position_x, position_y);
				cursorButton.OnMouseDown(position_x, position_y);
			}
		}
		// A press on the open popup is handed to it, and mouseDown is cleared so it does not start
		// a drag.
		if (infoPopup.IsWithin(position_x, position_y)
				&& !infoPopup.IsClosed()) {
			mouseDown = false;
			return infoPopup.OnMouseDown(position_x, position_y);
		}
		
		return true;
	}

	/**
	 * Returns true when the release was used: a drag, a zoom step, the cursor dialog or a waypoint
	 * selection. The consuming buttons return early, which leaves mouseDown and the start point
	 * unchanged.
	 */
	public boolean OnMouseUp(int position_x, int position_y) {
		if (ThisApplication.isLocked)
			return false;
		synchronized (this) {
			// Distances from the previous release and from the start of this press; both must be
			// small for the tap branch.
			int mouseMoveDistX = position_x - mouseUpX;
			int mouseMoveDistY = position_y - mouseUpY;
			int totalMoveDistX = position_x - mouseDownStartX;
			int totalMoveDistY = position_y - mouseDownStartY;
			mouseDownX = position_x;
			mouseDownY = position_y;
			mouseUpX = position_x;
			mouseUpY = position_y;
			boolean _mouseHasMoved = mouseHasMoved;
			long mouseDownTicks = Ticker.getTicks() - lastMouseDownTicks;
			lastMouseDownTicks = Ticker.getTicks();
	
			if (mapConfigButton.OnMouseUp(position_x, position_y))
				return true;
	
			if (!zoomButton.IsWithin(position_x, position_y)
					&& zoomSliderArea.Contains(position_x, position_y)) {
				// The left of the knob means higher zoom, so a tap there zooms in.
				if (position_x < zoomButton.getX())
					ZoomIn();
				else
					ZoomOut();
				_mouseHasMoved = true;
			}
			zoomButton.OnMouseUp(position_x, position_y);
	
			if (compassButton.OnMouseUp(position_x, position_y)) return true;
	
			if (showSettingsButtons) {
				if (focusMapButton.OnMouseUp(position_x, position_y)) return true;
				if (fullMapButton.OnMouseUp(position_x, position_y)) return true;
				if (freeMapButton.OnMouseUp(position_x, position_y)) return true;
				if (mapLayersButton.OnMouseUp(position_x, position_y)) return true;
				if (searchButton.OnMouseUp(position_x, position_y)) return true;
				if (cursorButton.OnMouseUp(position_x, position_y)) return true;
			}
	
			if (!mouseDown && infoPopup.IsWithin(position_x, position_y) && !infoPopup.IsClosed())
				return infoPopup.OnMouseUp(position_x, position_y);
			// A release within DOUBLECLICK_TIME of the previous release, at most 6 scaled pixels
			// from it and from its own press, works as a double tap and opens the cursor dialog at
			// the panel-relative point. A press that began outside the panel has start -1, so it
			// fails the distance test.
			if (mouseDownTicks <= DOUBLECLICK_TIME
					&& Math.abs(mouseMoveDistX) <= UVGui.Scale(6)
					&& Math.abs(mouseMoveDistY) <= UVGui.Scale(6)
					&& Math.abs(totalMoveDistX) <= UVGui.Scale(6)
					&& Math.abs(totalMoveDistY) <= UVGui.Scale(6)) {
				CursorPositionDialog dlg = new CursorPositionDialog();
				dlg.init(mapPainter, mouseDownX - x, mouseDownY - y);
				mapPainter.setSelectedVisibleObject(dlg.getSelectedVisibleObject());
				mouseDown = false;
				UVGui.GetInstance().DisplayDialog(dlg);
				// a short tap is always consumed
				_mouseHasMoved = true;
			} else {
				// Otherwise the object under the pointer is selected; a waypoint also becomes the
				// popup's selection and reopens it.
				VisibleObject o = mapPainter.GetNextVisibleObjectAtPosition(true, position_x - x, position_y - y);
				if (o != null) {
					mapPainter.setSelectedVisibleObject(o);
					if(o != null)
					{
						invalidate();
						if (mapPainter.showWaypoints
							&& o.type == VisibleObjectType.Waypoint) {
							selectedInfoPopupWaypoint = (Waypoint) o.linkedObject;
							infoPopup.SetClosed(false);
							_mouseHasMoved = true;
						}
					}
				}
			}
			mouseDown = false;
			
			mouseDownStartX = -1;
			mouseDownStartY = -1;
			return _mouseHasMoved;
		}
	}

	/**
	 * Panning starts only once the pointer is more than moveMinDelta from the press point; after
	 * that each move pans by the step since the last event. Dragging 10 pixels right calls
	 * moveMap(-10, 0), and dragging 10 down calls moveMap(0, 10), the same direction as the UP
	 * key.
	 */
	public boolean OnMouseMove(int position_x, int position_y) {
		if (ThisApplication.isLocked)
			return false;
		synchronized (this) {
			if (mouseDown) {
				int mouseMoveDistX = mouseDownStartX - position_x;
				int mouseMoveDistY = mouseDownStartY - position_y;
				int mouseMoveDX = mouseDownX - position_x;
				int mouseMoveDY = -(mouseDownY - position_y);
				if (Math.abs(mouseMoveDistX) > moveMinDelta
						|| Math.abs(mouseMoveDistY) > moveMinDelta) {
					mapPainter.moveMap((double) mouseMoveDX, (double) mouseMoveDY);
					mouseHasMoved = true;
				}
				// Updated even below the threshold, so the first pan uses only the latest step,
				// not the whole distance.
				mouseDownX = position_x;
				mouseDownY = position_y;
				invalidate();
				return true;
			}
			return false;
		}
	}

	public boolean OnKeyUp(char key_char, int key_code, boolean shift) {
		// Android key codes 14, 15 and 16 are the digit keys 7, 8 and 9: 7 zooms in, 8 opens the
		// map items dialog, 9 zooms out. The zoom keys are still consumed in Full mode but do
		// nothing there.
		if (key_code == 14 || key_char == '7') {
			if (mapPainter.getMapMode() != MapMode.Full)
				ZoomIn();
			return true;
		}
		if (key_code == 15 || key_char == '8') {
			UVGui.GetInstance().DisplayDialog(new MapItemsDialog());
			return true;
		}
		if (key_code == 16 || key_char == '9') {
			if (mapPainter.getMapMode() != MapMode.Full)
				ZoomOut();
			return true;
		}
		return false;
	}

	public boolean OnKeyDown(char key_char, int key_code, boolean altPressed) {
		// Codes 19 to 22 are the Android D-pad directions; they pan only in Free or Follow mode
		// but are always consumed.
		switch (key_code) {
		case 19: // UP
			if (mapPainter.getMapMode() == MapMode.Free
					|| mapPainter.getMapMode() == MapMode.Follow) {
				mapPainter.moveMap(0, STEP_WIDTH);
				keyMoveDY -= STEP_WIDTH;
			}
			return true;
		case 20: // DOWN
			if (mapPainter.getMapMode() == MapMode.Free
					|| mapPainter.getMapMode() == MapMode.Follow) {
				mapPainter.moveMap(0, -STEP_WIDTH);
				keyMoveDY += STEP_WIDTH;
			}
			return true;
		case 21: // LEFT
			if (mapPainter.getMapMode() == MapMode.Free
					|| mapPainter.getMapMode() == MapMode.Follow) {
				mapPainter.moveMap(-STEP_WIDTH, 0);
				keyMoveDX -= STEP_WIDTH;
			}
			return true;
		case 22: // RIGHT
			if (mapPainter.getMapMode() == MapMode.Free
					|| mapPainter.getMapMode() == MapMode.Follow) {
				mapPainter.moveMap(STEP_WIDTH, 0);
				keyMoveDX += STEP_WIDTH;
			}
			return true;
		}
		return false;
	}

	/**
	 * Changes only the painter; it does not store the mode or update the mode button pictures.
	 */
	public void SetMapMode(MapMode newMapMode, Waypoint focussedWaypoint) {
		mapPainter.setMapMode(newMapMode);
		mapPainter.setFocussedUserWaypoint(focussedWaypoint);
	}

	/**
	 * Each settings button closes the settings row first. A mode change stores the mode, tells the
	 * controller, sets the painter, refreshes the pictures and lays the panel out again, because
	 * the config button's offset depends on Full mode.
	 */
	public void UVAction(UVGuiObject sender) {
		UserProfile up = RunGPSBase.getInstance().getUserProfile();
		if (sender == mapConfigButton) {
			showSettingsButtons = !showSettingsButtons;
			mapConfigButton
					.SetPicture(!showSettingsButtons ? "mapconfigshow"
							: "mapconfighide");
			invalidate();
		} else if (sender == compassButton) {
			// The toggled value is stored in the profile, so the constructor restores it next
			// time.
			boolean autoRotate = up.GetExtendedParameterAsBool(
					"autoRotateMap", false);
			autoRotate = !autoRotate;
			up.SetExtendedParameter("autoRotateMap", String.valueOf(autoRotate));
			mapPainter.setAutoRotateMap(autoRotate);

			compassButton.SetPicture(autoRotate ? "compassbg" : "compassbgnorth");
		} else if (sender == infoPopup) {
			// Action 2 opens the cursor dialog for the displayed waypoint; action 1 only asks for
			// a repaint.
			int act = infoPopup.GetAction();
			if (act == 2) {
				if (waypointCurrentlyDisplayedInInfoPopup != null) {
					CursorPositionDialog dlg = new CursorPositionDialog();
					dlg.SetWaypoint(waypointCurrentlyDisplayedInInfoPopup);
					dlg.initButtons();
					UVGui.GetInstance().DisplayDialog(dlg);
				}
			} else if (act == 1) {
				invalidate();
			}
		}
		else if (sender == focusMapButton) {
			showSettingsButtons = false;
			mapConfigButton.SetPicture("mapconfigshow");
			up.SetExtendedParameter("mapMode", "Focus");
			RunGPSController.getInstance().SetMapMode(MapMode.Focus, null);
			mapPainter.setMapMode(MapMode.Focus);
			setMapModePictures();
			SetDimension(x, y, width, height);
			SetZoomSliderPos();
			UVToast.show(Trans.t(237) + ": " + Trans.t(259));
		}
		else if (sender == fullMapButton) {
			showSettingsButtons = false;
			mapConfigButton.SetPicture("mapconfigshow");
			// The Full mode, search and cursor actions run only when
			// showProVersionDialogIfIsFreeVersion returns false.
			if(!BuyProVersionDialog.showProVersionDialogIfIsFreeVersion())
			{
				up.SetExtendedParameter("mapMode", "Full");
				RunGPSController.getInstance().SetMapMode(MapMode.Full, null);
				mapPainter.setMapMode(MapMode.Full);
				setMapModePictures();
				SetDimension(x, y, width, height);
				SetZoomSliderPos();
				UVToast.show(Trans.t(237) + ": " + Trans.t(258).replace("|", " "));
			}
		}
		else if (sender == freeMapButton) {
			showSettingsButtons = false;
			mapConfigButton.SetPicture("mapconfigshow");
			up.SetExtendedParameter("mapMode", "Free");
			RunGPSController.getInstance().SetMapMode(MapMode.Free, null);
			mapPainter.setMapMode(MapMode.Free);
			setMapModePictures();
			SetDimension(x, y, width, height);
			SetZoomSliderPos();
			UVToast.show(Trans.t(237) + ": " + Trans.t(261));
		} else if (sender == mapLayersButton) {
			showSettingsButtons = false;
			mapConfigButton.SetPicture("mapconfigshow");
			MapLayersDialog dlg = new MapLayersDialog();
			UVGui.GetInstance().DisplayDialog(dlg);
		} else if (sender == searchButton) {
			showSettingsButtons = false;
			mapConfigButton.SetPicture("mapconfigshow");
			if(!BuyProVersionDialog.showProVersionDialogIfIsFreeVersion())
			{
				// Prefills the query with SearchPlaceDialog.searchText; the dialog's id is
				// "searchPlaceDo".
				AndroidInputDialog dlg = new AndroidInputDialog("searchPlaceDo",
						Trans.t(632), SearchPlaceDialog.searchText, Trans.t(148),
						false);
				UVGui.GetInstance().DisplayDialog(dlg);
			}
		} else if (sender == cursorButton) {
			showSettingsButtons = false;
			mapConfigButton.SetPicture("mapconfigshow");
			if(!BuyProVersionDialog.showProVersionDialogIfIsFreeVersion())
			{
				CursorPositionDialog dlg = new CursorPositionDialog();
				// -1, -1 passes no tapped point, unlike the double-tap path in OnMouseUp, which
				// passes panel-relative coordinates.
				dlg.init(mapPainter, -1, -1);
				UVGui.GetInstance().DisplayDialog(dlg);
			}
		}
	}

}

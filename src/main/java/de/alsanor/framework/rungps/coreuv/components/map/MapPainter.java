package de.alsanor.framework.rungps.coreuv.components.map;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;

import de.alsanor.framework.rungps.coreuv.components.navigator.Navigator;
import de.alsanor.framework.rungps.coreuv.components.navigator.Route;
import de.alsanor.framework.rungps.coreuv.components.reference_position.ReferencePosition;
import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;
import de.alsanor.framework.rungps.coreuv.data.configuration.Configuration;
import de.alsanor.framework.rungps.coreuv.data.map_images.MapImage;
import de.alsanor.framework.rungps.coreuv.data.map_images.MapImages;
import de.alsanor.framework.rungps.coreuv.data.map_images.MapSource;
import de.alsanor.framework.rungps.coreuv.data.map_images.MapSourceRegistry;
import de.alsanor.framework.rungps.coreuv.data.theearth.EarthCell;
import de.alsanor.framework.rungps.coreuv.data.theearth.TheEarth;
import de.alsanor.framework.rungps.coreuv.data.training.Lap;
import de.alsanor.framework.rungps.coreuv.data.training.MapIndexDrawableObject;
import de.alsanor.framework.rungps.coreuv.data.training.Pause;
import de.alsanor.framework.rungps.coreuv.data.training.TrainingEntry;
import de.alsanor.framework.rungps.coreuv.data.training.TrainingProfile;
import de.alsanor.framework.rungps.coreuv.data.waypoints.OnlinePlacemarksDownloadWorker;
import de.alsanor.framework.rungps.coreuv.data.waypoints.Waypoint;
import de.alsanor.framework.rungps.coreuv.data.waypoints.Waypoints;
import de.alsanor.framework.rungps.frameworks.gps.Coord2;
import de.alsanor.framework.rungps.frameworks.gps.Coord2I;
import de.alsanor.framework.rungps.frameworks.gps.Position;
import de.alsanor.framework.rungps.frameworks.gps.impl.gps_tools.GPSMath;
import de.alsanor.framework.rungps.guiuv.UVGui;
import de.alsanor.framework.rungps.guiuv.graphics.UVGraphics;
import de.alsanor.framework.rungps.guiuv.images.UVImage;
import de.alsanor.framework.rungps.guiuv.resources.UVResourceManager;
import de.alsanor.framework.rungps.guiuv.skins.UVSkin;
import de.alsanor.framework.rungps.guiuv.utils.Rectangle;

import java.io.File;
import java.util.List;
import java.util.Vector;

public class MapPainter implements MapPainterMetrics
{
	public static final int MAX_OSM_ZOOM = 19;
	public static final int MIN_OSM_ZOOM = 8;
	public static final int DEFAULT_OSM_ZOOM = 15;
	/**
	 * Projection factors are sky units per screen pixel, divided by UVGui.scale; with a scale of 2
	 * the default becomes 3 and the allowed range 0.05 to 1000.
	 */
	public static final double DEFAULT_PROJECTIONFACTOR = 6/UVGui.scale;
	public static final double MAX_PROJECTIONFACTOR = 2000/UVGui.scale; 
	public static final double MIN_PROJECTIONFACTOR = 0.1/UVGui.scale;
	static final int MAPFOLLOW_BORDER_DISTANCE = 10;
	/**
	 * Divisor that turns a natural logarithm into a base-2 logarithm in getOsmZoom.
	 */
	static double log_2 = Math.log(2);
	/**
	 * Static, so the cycling position of GetNextVisibleObjectAtPosition is shared by every painter
	 * instance.
	 */
	static int visibleObjectAccessIndex = 0;
	
	/**
	 * Pixel margin around the screen: track points, pauses and waypoints this far outside still
	 * count as visible, and Full mode leaves it free when fitting the map.
	 */
	int DEVICE_BORDER = UVGui.Scale(50);
	
	MapMode mapMode = MapMode.Full;
	Waypoint focussedUserWaypoint = null;
	VisibleObject selectedVisibleObject;
	public boolean showTrack = true;
	public boolean showPauses = true;
	public boolean showWaypoints = true;
	public boolean showNavigationInfo = true;
	public boolean showLaps = true;
	public boolean showInstantTrailMap = true;
	public boolean showOpenStreetMap = true;
	public boolean osmAutomaticDownload = false;
	public boolean osmBackgroundDownload = true;
	public String  osmTilesType = MapSourceRegistry.GetInstance().GetDefaultMapSource().dirNameIsTileType;
	public boolean showMapImage = true;
	public boolean showGrid = true;
	public boolean showRunner = true;
	public boolean showSymbols = true;
	public boolean showRouteSinglePoints = false;
	int bgColor = UVSkin.color("mapBG");
	Paint scalePaint = new Paint();
	int lightGray = Color.LTGRAY;
	int gray = Color.GRAY;
	int red = Color.rgb(186, 2, 2);
	int brighterRed = Color.rgb(253, 17, 17);
	int blue = Color.rgb(0, 0, 139);
	int orange = Color.rgb(255, 165, 0);
	int khaki = Color.rgb(240, 230, 140);
	int black = Color.BLACK;
	int white = Color.WHITE;
	int blanchedAlmond = Color.rgb(255, 235, 205);
	Paint whitePaint = new Paint();
	Paint darkerWhitePaint = new Paint();
	Paint blackPaint = new Paint();
	Paint redPaint = new Paint();
	Paint brighterRedPaint = new Paint();
	Paint lightGrayPaint = new Paint();
	Paint orangePaint = new Paint();
	Paint trackPaint = new Paint();
	Paint trackBackgroundPaint = new Paint();
	Paint routePaint = new Paint();
	Paint routeBackgroundPaint = new Paint();
	Paint routeDarkerPaint = new Paint();
	Paint lightOrangePaint = new Paint();
	Paint lightOrangeDashedPaint = new Paint();
	Paint lightWhiteOrangeBigPaint = new Paint();
	int naviArrowSize = UVGui.Scale(13);
	Paint itmPaint = new Paint();
	Paint itmDarkerPaint = new Paint();

	/**
	 * Sky coordinate shown at the screen center; Sky2Screen subtracts it before scaling.
	 */
	Coord2 mapPosition = new Coord2();
	double projectionFactor = DEFAULT_PROJECTIONFACTOR;
	/**
	 * Subtracted from the tile zoom requested in DrawMapImage, so larger screens ask for coarser
	 * tiles.
	 */
	final int osmZoomCorrectionFactorForHDDevices = getOsmZoomCorrectionFactorForHDDevices();
	double screenScale;
	int screenCenterX;
	int screenCenterY;
	int screenOffsetX = 0;
	int screenOffsetY = 0;
	int screenWidth;
	int screenHeight;
	/**
	 * Grid spacing in sky units, rounded by DrawGrid and printed by DrawScale as the scale label.
	 */
	int mapScale;
	/**
	 * Screen x where the first vertical grid line and the scale bar start; set by DrawGrid, and 10
	 * when the grid is hidden.
	 */
	double offsetOnScreenX;
	double mapWidth;
	double mapHeight;
	/**
	 * Half the fitted width and height from Full mode, subtracted in DrawGrid to place the grid
	 * lines.
	 */
	double mapOriginX;
	double mapOriginY;
	final double MAX_PROJECTION_FACTOR_WHERE_ITM_IS_DISPLAYED = 19;
	final int MAX_GRID_LINES = 4;
	final int SCALE_BAR_HEIGHT = 5;
	Rectangle compassPosition = null;
	final int RUNNER_ARROW_OUTER_RADIUS = 14;
	final int RUNNER_ARROW_INNER_RADIUS = 10;
	/**
	 * Tappable objects of the last frame; cleared and refilled under its own lock in DrawMap and
	 * read under the same lock by the lookup methods.
	 */
	Vector<VisibleObject> visibleObjects = new Vector<VisibleObject>();
	/**
	 * Earth positions of the screen corners, refreshed by ComputeViewport and averaged by
	 * GetMapCenterPosition.
	 */
	Position lowerRightCorner = new Position();
	Position upperLeftCorner = new Position();
	final double MAX_PROJECTION_FACTOR_WHERE_WAYPOINT_TEXTS_DISPLAYED = 3;
	UVImage greenballImage, redballImage, pushupImage, goalflagImage;
	int greenballWidth, greenballHeight, redballWidth, redballHeight;
	int pushupWidth, pushupHeight, goalflagWidth, goalflagHeight;
	/**
	 * Degrees the map is turned on screen; Sky2Screen rotates by it and Screen2Sky rotates back.
	 */
	double mapRotationDeg = 0;
	boolean autoRotateMap = true;
	MapImages mapImages;
	Configuration configuration;
	Position cursorPosition = new Position();
	int cursorSize = UVGui.Scale(8);
	int holeSize = UVGui.Scale(2);
	int lineOffset = UVGui.Scale(1);

	public MapPainter()
	{
		UVResourceManager resourceManager = UVResourceManager.getInstance();
		greenballImage = resourceManager.GetUVImage("greenball", true);
		// Each icon is drawn at half its image size, scaled by UVGui; a 32 pixel image gives 16
		// before scaling.
		greenballWidth = (int) UVGui.Scale(greenballImage.GetWidth() / 2f);
		greenballHeight = (int) UVGui.Scale(greenballImage.GetHeight() / 2f);
		redballImage = resourceManager.GetUVImage("redball", true);
		redballWidth = (int) UVGui.Scale(redballImage.GetWidth() / 2f);
		redballHeight = (int) UVGui.Scale(redballImage.GetHeight() / 2f);
		pushupImage = resourceManager.GetUVImage("pushup", true);
		pushupWidth = (int) UVGui.Scale(pushupImage.GetWidth() / 2f);
		pushupHeight = (int) UVGui.Scale(pushupImage.GetHeight() / 2f);
		goalflagImage = resourceManager.GetUVImage("goalflag", true);
		goalflagWidth = (int) UVGui.Scale(goalflagImage.GetWidth() / 2f);
		goalflagHeight = (int) UVGui.Scale(goalflagImage.GetHeight() / 2f);

		scalePaint.setTextSize(UVGui.ScaleFont(12));
		scalePaint.setAntiAlias(true);

		trackPaint.setStrokeWidth(UVGui.Scale(3f));
		trackPaint.setColor(Color.rgb(111, 113, 193));
		trackBackgroundPaint.setStrokeWidth(UVGui.Scale(5.5f));
		trackBackgroundPaint.setColor(Color.rgb(240, 241, 250));

		routePaint.setStrokeWidth(UVGui.Scale(3f));
		routePaint.setColor(Color.rgb(152, 251, 152));
		routeBackgroundPaint.setStrokeWidth(UVGui.Scale(5.5f));
		routeBackgroundPaint.setColor(Color.rgb(245, 255, 245));

		itmPaint.setStrokeWidth(4);
		itmPaint.setColor(Color.rgb(230, 222, 218));
		itmDarkerPaint.setStrokeWidth(4);
		itmDarkerPaint.setColor(Color.rgb(221, 212, 207));

		blackPaint.setColor(Color.BLACK);
		blackPaint.setTextSize(UVGui.ScaleFont(9));
		blackPaint.setStyle(Style.STROKE);
		whitePaint.setColor(Color.WHITE);
		whitePaint.setStyle(Style.FILL);
		darkerWhitePaint.setColor(Color.rgb(230, 230, 230));
		darkerWhitePaint.setStyle(Style.FILL);
		lightOrangePaint.setColor(Color.rgb(244, 164, 96));
		lightOrangePaint.setStrokeWidth(UVGui.Scale(3.5f));
		lightOrangePaint.setStyle(Style.STROKE);
		lightOrangeDashedPaint.setColor(Color.RED);
		lightOrangeDashedPaint.setStrokeWidth(UVGui.Scale(3.5f));
		lightWhiteOrangeBigPaint.setColor(Color.rgb(255, 244, 235));
		lightWhiteOrangeBigPaint.setStrokeWidth(UVGui.Scale(5.5f));

		redPaint.setColor(red);
		redPaint.setStyle(Style.FILL);
		brighterRedPaint.setColor(brighterRed);
		brighterRedPaint.setStyle(Style.FILL);
		lightGrayPaint.setColor(lightGray);
		lightGrayPaint.setStyle(Style.STROKE);

		orangePaint.setColor(orange);
		orangePaint.setStyle(Style.FILL);
		orangePaint.setTextSize(UVGui.ScaleFont(9));

		cursorPosition.latitude = Double.POSITIVE_INFINITY;
		// Taken once here and fetched again in DrawMapImage before each use.
		mapImages = RunGPSBase.getInstance().getMapImages();
		configuration = RunGPSBase.getInstance().getConfiguration();
	}

	public MapMode getMapMode()
	{
		return mapMode;
	}

	public void setMapMode(MapMode mapMode)
	{
		this.mapMode = mapMode;
	}

	public void setFocussedUserWaypoint(Waypoint focussedUserWaypoint)
	{
		this.focussedUserWaypoint = focussedUserWaypoint;
	}

	public void setSelectedVisibleObject(VisibleObject o)
	{
		this.selectedVisibleObject = o;
	}

	public void setTrackPen(Paint pen)
	{
		this.trackPaint = pen;
	}

	public void setTrackPaint(Paint paint)
	{
		this.trackPaint = paint;
	}

	/**
	 * Each foreground and its background or darker paint are taken from the same enum, the second
	 * form with an extra argument passed to TrackColors.
	 */
	public void SetTrackColors(TrackColorsEnum trackEnum, TrackColorsEnum routeEnum, TrackColorsEnum thEarthEnum)
	{
		trackPaint.setColor(TrackColors.GetColor(trackEnum));
		trackBackgroundPaint.setColor(TrackColors.GetColor(trackEnum, 128));
		routePaint.setColor(TrackColors.GetColor(routeEnum));
		routeBackgroundPaint.setColor(TrackColors.GetColor(routeEnum, 128));
		routeDarkerPaint.setColor(TrackColors.GetColor(routeEnum, -20));
		itmPaint.setColor(TrackColors.GetColor(thEarthEnum));
		itmDarkerPaint.setColor(TrackColors.GetColor(thEarthEnum, -10));
	}

	public Coord2 GetMapPosition()
	{
		return mapPosition;
	}

	/**
	 * Recomputes the corner positions immediately, so GetUpperLeftCorner, GetLowerRightCorner and
	 * GetMapCenterPosition match the new center.
	 */
	public void SetMapPosition(Coord2 position, Position referencePosition)
	{
		mapPosition = position;
		ComputeViewport(referencePosition);
	}

	/**
	 * A drag in pixels becomes sky units through the projection factor, and is turned back by the
	 * map rotation so the movement follows the screen axes, as Screen2Sky does.
	 */
	public void moveMap(double deltaX, double deltaY)
	{
		Coord2 vector = new Coord2(deltaX * this.projectionFactor, deltaY * this.projectionFactor);
		if (isRotated()) vector.rotateDeg(-mapRotationDeg);
		mapPosition.translate(vector);
	}

	/**
	 * Integer division: 1080 + 1920 = 3000 gives 1, and 480 + 800 gives 0.
	 */
	private int getOsmZoomCorrectionFactorForHDDevices()
	{
		int sh = (int) ((UVGui.GetScreenWidth() + UVGui.GetScreenHeight()) / 2000d);

		return sh;
	}

	/**
	 * Clamps to 8..19, then divides the level-zero ground resolution, reduced by the cosine of the
	 * reference latitude, by 2^zoom. At latitude 0, zoom 15 gives 156343.75 / 32768 ≈ 4.77, which
	 * setProjectionFactor clamps further.
	 */
	public void setOSMZoom(int zoom)
	{
		if (zoom > MAX_OSM_ZOOM) zoom = MAX_OSM_ZOOM;
		if (zoom < MIN_OSM_ZOOM) zoom = MIN_OSM_ZOOM;

		double lat = ReferencePosition.GetReferencePosition(false).latitude;
		double levelZeroMetresPerPixel = 156343.75f;
		double metresPerPixel = levelZeroMetresPerPixel * Math.cos(GPSMath.Deg2Rad(lat));

		setProjectionFactor(metresPerPixel / (1 << zoom));
	}

	/**
	 * Inverse of setOSMZoom: level-zero resolution divided by the projection factor, times
	 * cos(latitude), then log2. A factor of 4.77 at latitude 0 gives log2(32776) ≈ 15.0, and the
	 * result is clamped to 8..19.
	 */
	public double getOsmZoom()
	{
		Position position = ReferencePosition.GetReferencePosition(false);

		double levelZeroMetresPerPixel = 156343.75f;
		double metresPerPixel = levelZeroMetresPerPixel / projectionFactor
				* Math.cos(GPSMath.Deg2Rad(position.latitude));

		double zoom = (Math.log(metresPerPixel) / log_2);

		if (zoom > MAX_OSM_ZOOM) zoom = MAX_OSM_ZOOM;
		if (zoom < MIN_OSM_ZOOM) zoom = MIN_OSM_ZOOM;

		return zoom;
	}

	public int getIntOsmZoom()
	{
		return (int) Math.round(getOsmZoom());
	}

	/**
	 * Only this setter and setOSMZoom clamp to both limits; the Full fit in
	 * ComputeTranslationAndProjection writes the field directly and enforces only the minimum.
	 */
	public void setProjectionFactor(double factor)
	{
		projectionFactor = factor;
		if (projectionFactor > MAX_PROJECTIONFACTOR) projectionFactor = MAX_PROJECTIONFACTOR;
		if (projectionFactor < MIN_PROJECTIONFACTOR) projectionFactor = MIN_PROJECTIONFACTOR;
	}

	public double getProjectionFactor()
	{
		return projectionFactor;
	}

	/**
	 * 0 at the minimum factor, 1 at the maximum, linear in between; the result goes outside 0..1
	 * if the factor lies outside the limits.
	 */
	public double getProjectionPercent()
	{
		return (projectionFactor - MIN_PROJECTIONFACTOR)
				/ (MAX_PROJECTIONFACTOR - MIN_PROJECTIONFACTOR);
	}

	public void setScreenOffsetX(int screenOffsetX)
	{
		this.screenOffsetX = screenOffsetX;
	}

	public void setScreenOffsetY(int screenOffsetY)
	{
		this.screenOffsetY = screenOffsetY;
	}

	/**
	 * The center is half the width, rounded down by the shift: 481 gives 240.
	 */
	public void setScreenWidth(int screenWidth)
	{
		this.screenWidth = screenWidth;
		screenCenterX = screenWidth >> 1;
	}

	public int getScreenWidth()
	{
		return screenWidth;
	}

	public int getScreenCenterX()
	{
		return screenCenterX;
	}

	public void setScreenHeight(int height)
	{
		this.screenHeight = height;
		screenCenterY = screenHeight >> 1;
	}

	public int getScreenHeight()
	{
		return screenHeight;
	}

	public int getScreenCenterY()
	{
		return screenCenterY;
	}

	public Position GetLowerRightCorner()
	{
		return lowerRightCorner;
	}

	public Position GetUpperLeftCorner()
	{
		return upperLeftCorner;
	}

	/**
	 * The average of the two stored corners, so it is only as current as the last ComputeViewport.
	 */
	public Position GetMapCenterPosition()
	{
		Position result = new Position();
		result.latitude = (upperLeftCorner.latitude + lowerRightCorner.latitude) / 2f;
		result.longitude = (lowerRightCorner.longitude + upperLeftCorner.longitude) / 2f;
		return result;
	}

	public void setMapRotationDeg(double rotationDeg)
	{
		this.mapRotationDeg = rotationDeg;
	}

	public void setAutoRotateMap(boolean autoRotateMap)
	{
		this.autoRotateMap = autoRotateMap;
	}

	/**
	 * An exact comparison; any nonzero angle, however small, switches to the rotated paths.
	 */
	private boolean isRotated()
	{
		return mapRotationDeg != 0;
	}

	public void DrawMap(TrainingProfile trainingProfile, Waypoints waypoints, Navigator navigator,
			TheEarth earth, Bitmap bitmap)
	{
		DrawMap(trainingProfile, waypoints, navigator, earth, new Canvas(bitmap));
	}

	public void DrawMap(TrainingProfile trainingProfile, Waypoints waypoints, Navigator navigator,
			TheEarth earth, Canvas canvas)
	{
		DrawMap(trainingProfile, waypoints, navigator, earth, canvas,
				ReferencePosition.GetReferencePosition(true), true);
	}

	public void DrawMap(TrainingProfile trainingProfile, Waypoints waypoints, Navigator navigator,
			TheEarth earth, Bitmap bitmap, Position centerOfProjection, boolean updateReferencePosition)
	{
		DrawMap(trainingProfile, waypoints, navigator, earth, new Canvas(bitmap),
				centerOfProjection, updateReferencePosition);
	}

	/**
	 * The three shorter overloads end here, the Canvas one with the reference position it fetches.
	 * The method needs the screen size to be set first, since every conversion uses the screen
	 * center.
	 */
	public void DrawMap(TrainingProfile trainingProfile, Waypoints waypoints, Navigator navigator,
			TheEarth earth, Canvas canvas, Position centerOfProjection, boolean updateReferencePosition)
	{
		// With auto-rotation the map turns against the heading, so the runner arrow, drawn at
		// heading + rotation, points up.
		if (autoRotateMap)
			mapRotationDeg = -trainingProfile.safeHeading;
		else mapRotationDeg = 0;

		TrainingEntry currentEntry = trainingProfile.getCurrentTrainingEntry();
		Position runnerPosition = new Position();
		if (currentEntry != null) runnerPosition = currentEntry.position;


		// A center of exactly 0/0 means no center is known and is replaced by the runner's
		// position, which stays 0/0 when there is no current entry.
		if (centerOfProjection.latitude == 0 && centerOfProjection.longitude == 0)
			centerOfProjection = runnerPosition;

		// no position known yet: only the grid, the runner and the scale are drawn
		if (centerOfProjection.latitude == 0 && centerOfProjection.longitude == 0)
		{
			if (showGrid) DrawGrid(canvas);
			if (showRunner) DrawRunner(canvas, centerOfProjection, trainingProfile.safeHeading + mapRotationDeg);
			DrawScale(canvas);
			return;
		}


		// Must come before the image and earth layers, which read the corner positions.
		ComputeViewport(centerOfProjection);


		// NaN corners come from a failed projection; nothing is drawn then, not even the grid or
		// the scale.
		if (Double.isNaN(lowerRightCorner.longitude)
				|| Double.isNaN(lowerRightCorner.latitude)
				|| Double.isNaN(upperLeftCorner.longitude)
				|| Double.isNaN(upperLeftCorner.latitude)) return;

		// Layers are painted bottom to top, so each later call covers the earlier ones.
		if (showMapImage || showOpenStreetMap)
			DrawMapImage(canvas, runnerPosition, centerOfProjection);

		if (showInstantTrailMap) DrawTheEarth(canvas, centerOfProjection, earth);

		if (showNavigationInfo) DrawNavigationInfo(canvas, currentEntry, centerOfProjection,
				trainingProfile, navigator);

		// Called even when the grid is hidden, because it computes mapScale, screenScale and
		// offsetOnScreenX for DrawScale and returns before drawing any lines.
		DrawGrid(canvas);

		if (showTrack)
		{
			// The track vector is locked for the whole pass, so writers of the track wait until it
			// is painted.
			Vector<Coord2> coord2s = trainingProfile.getCoords2d();
			synchronized (coord2s)
			{
				// Integer.MAX_VALUE marks that no point of the current segment has been kept yet.
				int x = Integer.MAX_VALUE;
				int y = Integer.MAX_VALUE;
				boolean visibleOld = false;
				int n = 0;
				Vector<Point> lineVector = new Vector<Point>();
				for (Coord2 coord : coord2s)
				{
					// n counts points since the last separator, so n == 1 picks out the first
					// point of each segment for the green start marker.
					n++;

					// Double.MAX_VALUE separates the track segments
					if (coord.x == Double.MAX_VALUE)
					{
						// The finished segment is painted twice, first the wider background stroke
						// and then the track stroke on top.
						if (lineVector.size() > 1)
						{
							float[] lines = UVGraphics.pointVector2LinesFloatArray(lineVector);
							canvas.drawLines(lines, trackBackgroundPaint);
							canvas.drawLines(lines, trackPaint);
						}

						lineVector.clear();

						// A red ball marks the end of a segment, but only if its last kept point
						// was inside the bordered screen.
						if (visibleOld && x != Integer.MAX_VALUE)
						{
							if (showSymbols)
							{
								redballImage.DrawImage(canvas, new Rectangle(screenOffsetX + x
												- (redballWidth / 2), screenOffsetY + screenHeight - y
												- (redballHeight / 2), redballWidth, redballHeight));
							}
						}
						
						// Resetting n and the sentinel makes the next point start a new segment
						// with its own green ball.
						n = 0;
						x = y = Integer.MAX_VALUE;
						continue;
					}
					Coord2I pScreen = Sky2Screen(coord);
					// Visibility uses the DEVICE_BORDER margin, so a point just off screen still
					// draws the line that leads into view.
					boolean visible = IsOnScreen(pScreen.x, pScreen.y, DEVICE_BORDER);
					
					// A point within 3 pixels of the last kept point on both axes is skipped; for
					// example, a point 2 pixels right and 1 pixel down of it adds nothing.
					if (x == Integer.MAX_VALUE || Math.abs(pScreen.x - x) > 3 || Math.abs(pScreen.y - y) > 3)
					{
	
						if (x != Integer.MAX_VALUE)
						{
							// A step with both ends off screen ends the current polyline, so
							// off-screen stretches cost no drawing.
							if (!visible && !visibleOld)
							{
								if (lineVector.size() > 1)
								{
									float[] lines = UVGraphics.pointVector2LinesFloatArray(lineVector);
									canvas.drawLines(lines, trackBackgroundPaint);
									canvas.drawLines(lines, trackPaint);
								}

								lineVector.clear();
							} else
							{
								// After the list was emptied, the previous kept point is added
								// again so the new polyline starts where the line left the screen.
								if (lineVector.size() == 0)
								{
									lineVector.add(new Point(screenOffsetX + x, screenOffsetY
											+ screenHeight - y));
								}

								lineVector.add(new Point(screenOffsetX + pScreen.x, screenOffsetY
										+ screenHeight - pScreen.y));
							}
						}
						
						x = pScreen.x;
						y = pScreen.y;
						visibleOld = visible;
					}


					// Drawn inside the loop, so later track lines can cover the start marker.
					if (n == 1 && visible && showSymbols)
					{
						greenballImage.DrawImage(canvas, new Rectangle(screenOffsetX + pScreen.x
										- (greenballWidth / 2), screenOffsetY + screenHeight - pScreen.y
										- (greenballHeight / 2), greenballWidth, greenballHeight));
					}
				}

				// Paints the last segment, which has no trailing separator to flush it.
				if (lineVector.size() > 1)
				{
					float[] lines = UVGraphics.pointVector2LinesFloatArray(lineVector);
					
					canvas.drawLines(lines, trackBackgroundPaint);
					canvas.drawLines(lines, trackPaint);
				}
			}
		}

		if (showLaps) DrawLaps(canvas, trainingProfile, centerOfProjection);

		// Clearing and refilling under the lock stops a tap lookup from seeing a half-built list.
		synchronized (visibleObjects)
		{
			visibleObjects.clear();

			if (showWaypoints) DrawWaypoints(canvas, centerOfProjection, navigator, waypoints);

			if (showPauses) DrawPauses(canvas, trainingProfile, centerOfProjection);

			if (showRunner) DrawRunner(canvas, centerOfProjection, trainingProfile.safeHeading + mapRotationDeg);
		}

		// Runs after DrawGrid in this frame, so the bar shows this frame's scale.
		DrawScale(canvas);

		if (showOpenStreetMap) DrawCopyrightNotice(canvas);
	}

	public void setCursorPosition(Position position)
	{
		cursorPosition = position;
	}

	/**
	 * Draws a crosshair at the screen center, with a gap of holeSize around the middle: gray arms
	 * along the center lines, flanked by white arms one lineOffset to each side. Nothing is drawn
	 * in Focus mode.
	 */
	public void DrawCursor(Canvas canvas)
	{

		if (mapMode == MapMode.Focus) return;


		scalePaint.setColor(gray);
		canvas.drawLine(screenOffsetX + screenCenterX, screenOffsetY
				+ screenCenterY - cursorSize, screenOffsetX + screenCenterX,
				screenOffsetY + screenCenterY - holeSize, scalePaint);
		canvas.drawLine(screenOffsetX + screenCenterX, screenOffsetY
				+ screenCenterY + cursorSize, screenOffsetX + screenCenterX,
				screenOffsetY + screenCenterY + holeSize, scalePaint);
		canvas.drawLine(screenOffsetX + screenCenterX - cursorSize, screenOffsetY
				+ screenCenterY, screenOffsetX + screenCenterX - holeSize,
				screenOffsetY + screenCenterY, scalePaint);
		canvas.drawLine(screenOffsetX + screenCenterX + cursorSize, screenOffsetY
				+ screenCenterY, screenOffsetX + screenCenterX + holeSize,
				screenOffsetY + screenCenterY, scalePaint);

		scalePaint.setColor(white);

		// The two white sets sit at -lineOffset and +lineOffset, so the gray line lies between
		// them.
		canvas.drawLine(screenOffsetX + screenCenterX - lineOffset, screenOffsetY
				+ screenCenterY - cursorSize, screenOffsetX + screenCenterX
				- lineOffset, screenOffsetY + screenCenterY - holeSize, scalePaint);
		canvas.drawLine(screenOffsetX + screenCenterX - lineOffset, screenOffsetY
				+ screenCenterY + cursorSize, screenOffsetX + screenCenterX
				- lineOffset, screenOffsetY + screenCenterY + holeSize, scalePaint);
		canvas.drawLine(screenOffsetX + screenCenterX - cursorSize, screenOffsetY
				+ screenCenterY - lineOffset, screenOffsetX + screenCenterX
				- holeSize, screenOffsetY + screenCenterY - lineOffset, scalePaint);
		canvas.drawLine(screenOffsetX + screenCenterX + cursorSize, screenOffsetY
				+ screenCenterY - lineOffset, screenOffsetX + screenCenterX
				+ holeSize, screenOffsetY + screenCenterY - lineOffset, scalePaint);

		canvas.drawLine(screenOffsetX + screenCenterX + lineOffset, screenOffsetY
				+ screenCenterY - cursorSize, screenOffsetX + screenCenterX
				+ lineOffset, screenOffsetY + screenCenterY - holeSize, scalePaint);
		canvas.drawLine(screenOffsetX + screenCenterX + lineOffset, screenOffsetY
				+ screenCenterY + cursorSize, screenOffsetX + screenCenterX
				+ lineOffset, screenOffsetY + screenCenterY + holeSize, scalePaint);
		canvas.drawLine(screenOffsetX + screenCenterX - cursorSize, screenOffsetY
				+ screenCenterY + lineOffset, screenOffsetX + screenCenterX
				- holeSize, screenOffsetY + screenCenterY + lineOffset, scalePaint);
		canvas.drawLine(screenOffsetX + screenCenterX + cursorSize, screenOffsetY
				+ screenCenterY + lineOffset, screenOffsetX + screenCenterX
				+ holeSize, screenOffsetY + screenCenterY + lineOffset, scalePaint);
	}

	/**
	 * Draws the cells of TheEarth as thin polylines, skipping points closer than 5 pixels to the
	 * last drawn point.
	 */
	void DrawTheEarth(Canvas canvas, Position centerOfProjection, TheEarth theEarth)
	{

		// Skipped once the view is zoomed out beyond a factor of 19 sky units per pixel.
		if (projectionFactor > MAX_PROJECTION_FACTOR_WHERE_ITM_IS_DISPLAYED) return;

		// Projects the screen corners (w, h) and (0, 0) to earth positions to choose which cells
		// to fetch.
		Coord2I sp1 = new Coord2I(screenWidth, screenHeight);
		Coord2I sp2 = new Coord2I(0, 0);
		Position lr = Screen2Earth(sp1, centerOfProjection);
		Position ul = Screen2Earth(sp2, centerOfProjection);


		// Under rotation the two projected corners can come out in any order, so each component is
		// sorted: lr ends with the larger latitude and longitude and ul with the smaller.
		if (isRotated())
		{
			if (lr.latitude < ul.latitude)
			{
				double h = lr.latitude;
				lr.latitude = ul.latitude;
				ul.latitude = h;
			}

			if (lr.longitude < ul.longitude)
			{
				double h = lr.longitude;
				lr.longitude = ul.longitude;
				ul.longitude = h;
			}
		}

		synchronized (theEarth)
		{
			// The whole pass holds the lock on theEarth, so the cell list and its coordinates stay
			// unchanged while drawing.
			List<EarthCell> list = theEarth.GetCells(ul, lr);

			for (EarthCell earthCell : list)
			{
				Vector<Coord2> coord2s = earthCell.GetCoord2(centerOfProjection);
				Vector<Point> lineVector = new Vector<Point>();
				Coord2I p1 = null;
				Coord2I p2 = null;
				boolean lastPointSkipped = false;

				for (Coord2 coord : coord2s)
				{
					// Double.NEGATIVE_INFINITY ends a line
					if (coord.x == Double.NEGATIVE_INFINITY)
					{
						// the line ends at its last point even if that one was skipped
						if (lastPointSkipped && p1 != null && p2 != null)
						{
							lineVector.add(new Point(screenOffsetX + p1.x, screenOffsetY + screenHeight - p1.y));
						}

						// Only lines with at least three kept points are drawn; lines of three or
						// four points use itmPaint, longer ones the darker paint.
						if (lineVector.size() > 2)
						{
							canvas.drawLines(UVGraphics.pointVector2LinesFloatArray(lineVector), 
									lineVector.size() < 5 ? itmPaint : itmDarkerPaint);
						}

						lineVector.clear();
						p1 = null;
						p2 = null;
						continue;
					}

					p1 = Sky2Screen(coord);
					boolean visible = IsOnScreen(p1.x, p1.y, 0);

					// p2 is the last added point, so a point is kept only when it moves more than
					// 5 pixels on some axis from it; 4 pixels right and 3 up is skipped.
					if (p2 == null || Math.abs(p1.x - p2.x) > 5 || Math.abs(p1.y - p2.y) > 5)
					{
						lineVector.add(new Point(screenOffsetX + p1.x, screenOffsetY + screenHeight
								- p1.y));
						p2 = p1;
						lastPointSkipped = false;
					} else
					{
						lastPointSkipped = true;
					}

				}
				
			}
		}
	}

	/**
	 * Picks a round grid spacing for about MAX_GRID_LINES lines across the shorter screen side,
	 * stores it for the scale bar, and draws the grid lines unless the grid is hidden.
	 */
	void DrawGrid(Canvas canvas)
	{
		// Raw spacing in sky units; a 480 pixel short side at factor 10.28 gives 480 * 10.28 / 4 ≈
		// 1234.
		int n = (int) (Math.min(screenWidth, screenHeight) * projectionFactor / (double) MAX_GRID_LINES);


		int nn = n;

		// round up to the next value of the form d * 10^k
		int digits = 1;
		while ((nn /= 10) >= 10)
			digits++;
		// The leading digit is raised by one and the other digits become zeros: 1234 divides to 1
		// with digits 3, giving 2000; 57 gives 60; 100 gives 200; 5 or 0 gives 10.
		n = nn + 1;
		while (digits-- > 0)
			n *= 10;

		// screenScale is the same spacing in pixels: 2000 at factor 10 gives 200.
		mapScale = n;
		screenScale = n / projectionFactor;

		// Scale bar only: it starts 10 pixels from the left edge.
		if (!showGrid)
		{
			offsetOnScreenX = 10;
			return;
		}
		Coord2 relPos = new Coord2();
		// Grid lines are aligned to mapOrigin, which only Full mode sets.
		relPos.x = mapPosition.x - mapOriginX;
		relPos.y = mapPosition.y - mapOriginY;


		int x = (int) relPos.x;
		// The remainder gives the distance to the next grid line: relPos 450 with n 200 leaves 50,
		// giving 150; relPos -450 leaves -50, giving 50. A remainder of 0 gives n, so the first
		// line is a full spacing in.
		if ((x %= n) < 0)
		{
			x = -x;
		} else
		{
			x = n - x;
		}
		offsetOnScreenX = x / projectionFactor;

		int y = (int) relPos.y;
		if ((y %= n) < 0)
		{
			y = -y;
		} else
		{
			y = n - y;
		}
		double offsetOnScreenY = y / projectionFactor;


		scalePaint.setColor(lightGray);
		// Vertical lines go left to right from the offset, one screenScale apart.
		for (double xx = offsetOnScreenX; xx < screenWidth; xx += screenScale)
		{
			canvas.drawLine(screenOffsetX + (int) xx, screenOffsetY, screenOffsetX + (int) xx,
					screenOffsetY + screenHeight - 1, scalePaint);
		}

		// Horizontal lines are measured up from the bottom, matching the y-up sky axis.
		while (offsetOnScreenY < screenHeight)
		{
			canvas.drawLine(screenOffsetX, screenOffsetY + screenHeight - (int) offsetOnScreenY,
					screenOffsetX + screenWidth - 1, screenOffsetY + screenHeight
							- (int) offsetOnScreenY, scalePaint);
			offsetOnScreenY += screenScale;
		}
	}

	/**
	 * Draws the scale label and a bar one grid cell long, split into black and white parts, near
	 * the bottom of the map.
	 */
	void DrawScale(Canvas canvas)
	{

		String text = mapScale + " m";
		Rect bounds = new Rect();
		scalePaint.getTextBounds(text, 0, text.length(), bounds);
		int textWidth = bounds.width();

		// Centers the label over the bar; text drawn in white one pixel up and left, then black,
		// gives a shadow.
		float x = (int) (offsetOnScreenX + (screenScale - textWidth) / 2f);
		int y = screenHeight - 15;
		scalePaint.setColor(white);
		canvas.drawText(text, screenOffsetX + x - 1, screenOffsetY + y - 1, scalePaint);
		scalePaint.setColor(black);
		canvas.drawText(text, screenOffsetX + x, screenOffsetY + y, scalePaint);


		// The bar is filled in the current paint color, which is still black from the label.
		scalePaint.setStyle(Style.FILL);
		canvas.drawRect(
				new Rectangle(screenOffsetX + (int) offsetOnScreenX, screenOffsetY + screenHeight - 12, (int) screenScale + 1, 7).toRect(),
				scalePaint);

		double scalePart = mapScale;

		// leading digit of the scale gives the number of bar parts
		while (scalePart > 10)
			scalePart /= 10;

		// The part count is the leading digit of the scale: 2000 gives 2, 500 gives 5, and exactly
		// 10 stays 10.
		double partWidth = (screenScale - 1) / scalePart;

		scalePaint.setColor(white);

		// White rectangles go on every second part starting with the first, so with 5 parts, parts
		// 0, 2 and 4 are white and the gaps stay black.
		for (int i = 0; i < scalePart; i += 2)
		{
			canvas.drawRect(
					new Rectangle(screenOffsetX + (int) (offsetOnScreenX + i * partWidth + 1), screenOffsetY
							+ screenHeight - (SCALE_BAR_HEIGHT + 6), (int) partWidth, SCALE_BAR_HEIGHT)
							.toRect(), scalePaint);

		}

		// A short black tick closes the right end of the bar.
		x = (int) offsetOnScreenX + (int) screenScale;

		scalePaint.setColor(black);

		canvas.drawLine(screenOffsetX + x, screenOffsetY + screenHeight - 12, screenOffsetX + x,
				screenOffsetY + screenHeight - 6, scalePaint);
	}

	/**
	 * Laps go through the common marker painter with startNumber 1.
	 */
	private void DrawLaps(Canvas canvas, TrainingProfile trainingProfile, Position referencePosition)
	{
		Vector<Lap> laps = trainingProfile.getLaps();
		Vector<MapIndexDrawableObject> objects = new Vector<MapIndexDrawableObject>();

		for (Lap l : laps)
			objects.add(l);

		DrawMapIndexDrawableObjects(canvas, objects, 1, referencePosition);
	}
	
	/**
	 * Draws each object as a short line across its heading with a number box. The label is the
	 * object's 1-based position plus startNumber, so with startNumber 1 the first object shows 2.
	 */
	public void DrawMapIndexDrawableObjects(Canvas canvas, Vector<MapIndexDrawableObject> objects, int startNumber, Position referencePosition)
	{
		synchronized (objects)
		{
			int nn = 0;
			for (MapIndexDrawableObject o : objects)
			{
				// Counted before the skip checks, so a skipped object still uses up its number.
				nn++;
				Coord2 leftBottomCoord2 = o.GetCoord2(referencePosition);
				if (leftBottomCoord2 == null) continue;

				// A coordinate of Double.MAX_VALUE marks an object without a usable position.
				if (leftBottomCoord2.x == Double.MAX_VALUE
						|| leftBottomCoord2.y == Double.MAX_VALUE) continue;

				Coord2I p0Sky = Sky2Screen(leftBottomCoord2);
				Coord2 p0Screen = new Coord2(p0Sky.x, p0Sky.y);

				// A vector 90 degrees from the heading, UVGui.Scale(6) long, so the marker line is
				// about twice that length and crosses the path.
				Coord2 dir = GPSMath.GetVector(o.heading - 90, UVGui.Scale(6));
				Coord2 p1Screen = new Coord2(p0Screen.x - dir.x, p0Screen.y - dir.y);
				Coord2 p2Screen = new Coord2(p0Screen.x + dir.x, p0Screen.y + dir.y);

				canvas.drawLine(this.screenOffsetX + (int) p1Screen.x, screenOffsetY
						+ screenHeight - (int) p1Screen.y, this.screenOffsetX + (int) p2Screen.x,
						screenOffsetY + screenHeight - (int) p2Screen.y, blackPaint);

				// the label goes to the upper end of the marker
				if (p2Screen.y > p1Screen.y)
				{
					Coord2 h = p2Screen;
					p2Screen = p1Screen;
					p1Screen = h;
				}

				// The label box is placed at the higher end of the marker, p1 after the swap
				// above.
				String text = String.valueOf(nn+startNumber);
				int textWidth = (int) blackPaint.measureText(text);
				int h = UVGui.Scale(12);
				int x = UVGui.Scale(3);
				int posx = (int) p1Screen.x - x;
				int posy = screenHeight - (int) p1Screen.y - h;
				// The box is filled white, outlined black, and the text is drawn with its baseline
				// one text size below the box top.
				Rect rcClient = Rectangle.toRect(screenOffsetX + posx - 2, screenOffsetY
						+ posy, textWidth + x, h);
				canvas.drawRect(rcClient, whitePaint);
				canvas.drawRect(rcClient, blackPaint);
				canvas.drawText(text, screenOffsetX + posx, screenOffsetY
						+ posy + blackPaint.getTextSize(), blackPaint);
			}
		}
	}

	/**
	 * Draws the map images and tiles matching the view, with the currently activated image last
	 * and on top, then lets MapImages unload the images that were not drawn.
	 */
	public void DrawMapImage(Canvas canvas, Position runnerPosition,
			Position centerOfProjection)
	{
		// A start of the app in the same process builds new models after the map was made, so
		// they are taken afresh here, not kept from the painter's construction.
		mapImages = RunGPSBase.getInstance().getMapImages();
		configuration = RunGPSBase.getInstance().getConfiguration();
		synchronized (mapImages)
		{
			Rectangle screen = new Rectangle(0, 0, this.getScreenWidth(), this
					.getScreenHeight());

			Vector<MapImage> currentMapImages = new Vector<MapImage>();

			MapImage activeMapImage = null;

			// When map images are shown, the image activated for the runner's position becomes the
			// active image.
			if (showMapImage)
			{
				activeMapImage = mapImages.getCurrentlyActivatedMapImage();
				activeMapImage = mapImages.ActivateMapImage(runnerPosition);
			}

			Position lowerRight = GetLowerRightCorner();
			Position upperLeft = GetUpperLeftCorner();
			// Under rotation the corner box does not cover the turned screen, so a query box is
			// built by moving copies of the map center by the center-to-corner distance on each
			// axis.
			if (isRotated())
			{
				Position mapCenter = GetMapCenterPosition();
				double diff = mapCenter.distanceTo(lowerRight);
				lowerRight = mapCenter.clone();
				lowerRight.move(-diff, diff);
				upperLeft = mapCenter.clone();
				upperLeft.move(diff, -diff);
			}

			// The tile zoom is the rounded current zoom minus the HD correction: 15 on a 1080x1920
			// screen requests 14.
			Vector<MapImage> allMapImages = mapImages.GetMatches(centerOfProjection,
					lowerRight, upperLeft, getIntOsmZoom() - osmZoomCorrectionFactorForHDDevices, showMapImage,
					showOpenStreetMap, osmAutomaticDownload, osmBackgroundDownload, osmTilesType);
					
			// The configured maximum caps how many images are drawn per frame.
			int maxVisibleMapImages = configuration.getMaxNumberOfMapImagesShown();

			synchronized (allMapImages)
			{
				try
				{
					int n = 1;
					for (MapImage mapImage : allMapImages)
					{
						// The active image is skipped here and drawn after the loop, above the
						// others.
						if (mapImage == activeMapImage) continue;

						// n starts at 1 and grows only for images whose filename has no path
						// separator, so with a maximum of 3 at most two such images are drawn,
						// while images with a separator in their filename never raise the count.
						if (n < maxVisibleMapImages)
						{
							Bitmap image = mapImage.getImage();

							if (image != null)
							{
								// the represented rectangle is computed without rotation
								double angle = mapRotationDeg;
								mapRotationDeg = 0;
								Rectangle repr = mapImage.GetRepresentedRectOnEarth(centerOfProjection, this);
								mapRotationDeg = angle;

								DrawImageEfficient(image, screen, repr, canvas);
								currentMapImages.add(mapImage);
								
								if (mapImage.getFilename().indexOf(File.separatorChar) < 0)
								{
									n++;
								}

								// A hillshade layer is drawn over the same rectangle as its image.
								Bitmap hillShadeImage = mapImage.getHillShadeImage();
								if (hillShadeImage != null)
								{
									DrawImageEfficient(hillShadeImage, screen, repr, canvas);
								}
							}
						}

					}
				} catch(Exception ex)
				{
					// Any exception ends the loop for this frame; the active image below is still
					// drawn and the unload still runs.
					ex.printStackTrace();
				}
			}


			// The rotation is set to zero around GetRepresentedRectOnEarth, as in the loop,
			// because the turn is applied in DrawImageEfficient.
			if (activeMapImage != null)
			{
				Bitmap image = activeMapImage.getImage();
				if (image != null)
				{
					double angle = mapRotationDeg;
					mapRotationDeg = 0;
					Rectangle repr = activeMapImage.GetRepresentedRectOnEarth(centerOfProjection, this);
					mapRotationDeg = angle;
					DrawImageEfficient(image, screen, repr, canvas);
				}

				currentMapImages.add(activeMapImage);
			}

			// Receives only the images drawn this frame, including the active image even when its
			// bitmap was null.
			mapImages.UnloadUnusedImages(currentMapImages);
		}
	}


	/**
	 * Picks the clipped path when the map is upright and the matrix path when it is rotated.
	 */
	void DrawImageEfficient(Bitmap image, Rectangle screen, Rectangle repr, Canvas canvas)
	{
		if (isRotated())
		{
			DrawImageEfficientWithRotation(image, screen, repr, canvas);
			return;
		}
		
		DrawImageEfficientNoRotation(image, screen, repr, canvas);
	}

	/**
	 * Copies only the part of the bitmap that falls on screen. With repr x -100, width 512 and a
	 * 256 pixel image, the factor is 2; the visible part is screen x 0..412, read from source x
	 * 50, width 206. The width factor is used for the height too.
	 */
	void DrawImageEfficientNoRotation(Bitmap image, Rectangle screen, Rectangle repr, Canvas canvas)
	{
		Rectangle imageRepr = new Rectangle(0, 0, image.getWidth(), image.getHeight());

		if (screen.IntersectsWith(repr))
		{
			Rectangle r = new Rectangle(screen.x, screen.y, screen.width, screen.height);
			r.Intersect(repr);
			double factor = repr.width / (double) imageRepr.width;
			Rectangle src = new Rectangle((int) ((r.x - repr.x) / factor), (int) ((r.y - repr.y) / factor), (int) (r.width / factor), (int) (r.height / factor));
			Rectangle dst = new Rectangle(r.x + screenOffsetX, r.y + screenOffsetY, r.width, r.height);
			canvas.drawBitmap(image, src.toRect(), dst.toRect(), null);
		}
	}

	/**
	 * Scales the bitmap by its represented width, moves it so the screen center sits at the
	 * origin, rotates by mapRotationDeg, then moves the origin back to the screen center plus the
	 * offset. The whole bitmap is drawn with no clipping.
	 */
	void DrawImageEfficientWithRotation(Bitmap image, Rectangle screen, Rectangle repr, Canvas canvas)
	{
		Rectangle imageRepr = new Rectangle(0, 0, image.getWidth(), image.getHeight());
		
		float factor = (float) repr.width / imageRepr.width;

		Matrix matrix = new Matrix();
		matrix.setScale(factor, factor);
		matrix.postTranslate(repr.x - screenCenterX, repr.y - screenCenterY);
		matrix.postRotate((float) mapRotationDeg);
		matrix.postTranslate(screenOffsetX + screenCenterX, screenOffsetY + screenCenterY);
		canvas.drawBitmap(image, matrix, null);
	}
	
	/**
	 * Right-aligned 5 scaled pixels from the right and bottom edges, in gray over a white shadow;
	 * nothing is drawn when the tile type has no registered source.
	 */
	public void DrawCopyrightNotice(Canvas canvas)
	{
		if (!showOpenStreetMap || osmTilesType == null) return;
		MapSourceRegistry mapSources = MapSourceRegistry.GetInstance();
		MapSource mapSource = mapSources.GetMapSource(osmTilesType);
		if (mapSource == null) return;
		
		Rect bounds = new Rect();
		String text = mapSource.copyright;
		scalePaint.getTextBounds(text, 0, text.length(), bounds); 
		int textLength = bounds.right - bounds.left;
		int x = screenOffsetX + screenWidth - textLength - UVGui.Scale(5);
		int y = screenOffsetY + screenHeight - UVGui.Scale(5);
		scalePaint.setColor(Color.WHITE);
		canvas.drawText(text, x - 1, y - 1, scalePaint);
		scalePaint.setColor(Color.GRAY);
		canvas.drawText(text, x, y, scalePaint);
	}

	/**
	 * Subtracts the map center, divides by the projection factor, rotates, rounds and adds the
	 * screen center; y grows upward. With factor 2, mapPosition (100, 50), sky (120, 40) and
	 * center (240, 400): (20, -10) / 2 = (10, -5), giving (250, 395), drawn 405 pixels from the
	 * top of an 800 pixel map.
	 */
	@Override
	public Coord2I Sky2Screen(Coord2 sky)
	{
		Coord2 vector = sky.clone();
		vector.translate(-mapPosition.x, -mapPosition.y);
		vector.scaleInv(projectionFactor);
		if (isRotated()) vector.rotateDeg(mapRotationDeg);
		Coord2I result = new Coord2I();
		result.x = (int) Math.round(vector.x) + screenCenterX;
		result.y = (int) Math.round(vector.y) + screenCenterY;
		return result;
	}

	/**
	 * Reverses Sky2Screen in the opposite order, without rounding, so screen to sky and back
	 * returns the same pixel.
	 */
	@Override
	public Coord2 Screen2Sky(Coord2I screen)
	{
		Coord2 result = new Coord2(screen.x - screenCenterX, screen.y - screenCenterY);
		if (isRotated()) result.rotateDeg(-mapRotationDeg);
		result.scale(projectionFactor);
		result.translate(mapPosition.x, mapPosition.y);
		return result;
	}

	/**
	 * The sky point is projected to earth around the given reference position with the earth
	 * radius from TheEarth.
	 */
	@Override
	public Position Screen2Earth(Coord2I screen, Position referencePosition)
	{
		return GPSMath.ProjectSky2Earth(Screen2Sky(screen), referencePosition.longitude,
				referencePosition.latitude, TheEarth.EARTH_RADIUS);
	}

	@Override
	public Coord2I Earth2Screen(Position earth, Position referencePosition)
	{
		return Sky2Screen(Earth2Sky(earth, referencePosition));
	}

	/**
	 * Gives sky coordinates relative to the reference position, so results from different
	 * reference positions cannot be mixed.
	 */
	@Override
	public Coord2 Earth2Sky(Position earth, Position referencePosition)
	{
		return GPSMath.ProjectEarth2Sky(earth.longitude, earth.latitude, referencePosition.longitude,
				referencePosition.latitude, TheEarth.EARTH_RADIUS);
	}

	/**
	 * Inclusive bounds, widened by the border on every side; a border of 0 accepts x from 0 to
	 * screenWidth.
	 */
	boolean IsOnScreen(int x, int y, int borderDistance)
	{
		return (x >= -borderDistance && x <= (screenWidth + borderDistance)
				&& y >= -borderDistance && y <= (screenHeight + borderDistance));
	}

	/**
	 * Projects the position around the shared reference position while holding its lock. If the
	 * two are more than 5000 apart, as measured by CalculateDistance, the target itself becomes
	 * the projection center.
	 */
	public void SetMapPosition(Position earth)
	{
		Position referencePosition;

		synchronized (ReferencePosition.GetLock())
		{
			referencePosition = ReferencePosition.GetReferencePosition(true);


			if (GPSMath.CalculateDistance(referencePosition.latitude, referencePosition.longitude,
					earth.latitude, earth.longitude) > 5000)
			{
				referencePosition = earth;
			}
			Coord2 sky = GPSMath.ProjectEarth2Sky(earth.longitude, earth.latitude,
					referencePosition.longitude, referencePosition.latitude, TheEarth.EARTH_RADIUS);


			SetMapPosition(sky, referencePosition);


			referencePosition = ReferencePosition.GetReferencePosition(true);
		}
	}

	/**
	 * Keeps the view on the same earth spot after the reference position changes, by projecting
	 * the current center again around the new reference. It does nothing if either position is
	 * exactly 0/0.
	 */
	@Override
	public void RecalculateMapPosition(Position referencePosition)
	{

		Position mapCenter = GetMapCenterPosition();

		if ((mapCenter.latitude == 0 && mapCenter.longitude == 0)
				|| (referencePosition.latitude == 0 && referencePosition.longitude == 0)) return;

		Coord2 sky = GPSMath.ProjectEarth2Sky(mapCenter.longitude, mapCenter.latitude,
				referencePosition.longitude, referencePosition.latitude, TheEarth.EARTH_RADIUS);

		SetMapPosition(sky, referencePosition);
	}

	/**
	 * Sets the map center, and in Full mode also the zoom, according to mapMode before a frame is
	 * drawn.
	 */
	public void ComputeTranslationAndProjection(TrainingProfile trainingProfile, Route route)
	{
		Position referencePosition = ReferencePosition.GetReferencePosition(false);

		switch (mapMode)
		{
		case Full:
			double mapMinX = trainingProfile.mapMinX;
			double mapMaxX = trainingProfile.mapMaxX;
			double mapMinY = trainingProfile.mapMinY;
			double mapMaxY = trainingProfile.mapMaxY;

			// A route with a real extent joins the track's box; without any recorded position the
			// route box alone is used.
			if (route != null && route.GetMinX() != Double.MAX_VALUE)
			{
				if (trainingProfile.getFirstRecordedPositionTrainingEntry() == null)
				{
					mapMinX = route.GetMinX();
					mapMaxX = route.GetMaxX();
					mapMinY = route.GetMinY();
					mapMaxY = route.GetMaxY();
				} else
				{
					if (route.GetMinX() < mapMinX) mapMinX = route.GetMinX();
					if (route.GetMaxX() > mapMaxX) mapMaxX = route.GetMaxX();
					if (route.GetMinY() < mapMinY) mapMinY = route.GetMinY();
					if (route.GetMaxY() > mapMaxY) mapMaxY = route.GetMaxY();
				}
			}
			// Double.MAX_VALUE as the minimum means an empty box.
			if (mapMinX != Double.MAX_VALUE)
			{
				mapWidth = mapMaxX - mapMinX;
				mapHeight = mapMaxY - mapMinY;
				mapOriginX = mapWidth / 2f;
				mapOriginY = mapHeight / 2f;
				// The larger per-axis factor makes both axes fit. A 3000 by 2000 box on a 480 by
				// 800 screen with a 50 pixel border gives 3000 / 430 ≈ 6.98 and 2000 / 750 ≈ 2.67,
				// so 6.98. Only the minimum is enforced here.
				double factorX = mapWidth / (screenWidth - DEVICE_BORDER);
				double factorY = mapHeight / (screenHeight - DEVICE_BORDER);
				projectionFactor = Math.max(factorX, factorY);
				if (projectionFactor < MIN_PROJECTIONFACTOR) projectionFactor = MIN_PROJECTIONFACTOR;
				mapPosition.x = mapOriginX + mapMinX;
				mapPosition.y = mapOriginY + mapMinY;
				return;
			}

			// nothing to show yet: fall through to Focus
		case Focus:
			// Centers on the GPS position unless it is exactly 0/0, in which case the map stays
			// where it is.
			Position currentPosition = RunGPSBase.getInstance().getGPS().GetCurrentPosition();
			if (currentPosition.latitude != 0 || currentPosition.longitude != 0)
			{
				Coord2 current = Earth2Sky(currentPosition, referencePosition);
				mapPosition.x = current.x;
				mapPosition.y = current.y;
				return;
			}
			break;
		// Moves the map only when the runner leaves the screen area minus about 5 pixels per side,
		// and then just far enough to put the runner on that edge.
		case Follow:
			Coord2 c = trainingProfile.GetCurrentCoord2(referencePosition);
			if (c == null) break;


			// Half the usable width in sky units: (480 - 10) / 2 = 235 pixels, times factor 2,
			// gives 470. With the center at x 1000 the right limit is 1470, so a runner at 1500
			// moves the center to 1030.
			double w = projectionFactor * (((screenWidth - 10) / 2));
			double h = projectionFactor * (((screenHeight - 10) / 2));

			double left = mapPosition.x - w;
			double top = mapPosition.y - h;
			double right = mapPosition.x + w;
			double bottom = mapPosition.y + h;

			if (c.x < left) mapPosition.x = c.x + w;
			if (c.y < top) mapPosition.y = c.y + h;
			if (c.x > right) mapPosition.x = c.x - w;
			if (c.y > bottom) mapPosition.y = c.y - h;


			break;
		// Centers on the focused waypoint; with none set the map does not move.
		case FocusOnUser:
			Waypoint w0 = focussedUserWaypoint;
			if (w0 != null)
			{
				Position pos2 = w0.position;
				Coord2 c5 = GPSMath.ProjectEarth2Sky(pos2.longitude, pos2.latitude,
						referencePosition.longitude, referencePosition.latitude, TheEarth.EARTH_RADIUS);
				if (c5 == null) break;
				mapPosition.x = c5.x;
				mapPosition.y = c5.y;
			}
			break;
		}
	}

	/**
	 * In the y-up screen space (width, 0) is the bottom-right corner and (0, height) the top-left.
	 */
	void ComputeViewport(Position centerOfProjection)
	{
		lowerRightCorner = Screen2Earth(new Coord2I(getScreenWidth(), 0), centerOfProjection);
		upperLeftCorner = Screen2Earth(new Coord2I(0, getScreenHeight()), centerOfProjection);
	}

	/**
	 * Draws the route as clipped polylines with direction chevrons, marks its last point, and
	 * draws an arrow from the current position to the navigation target. It returns early for a
	 * missing or empty route.
	 */
	private void DrawNavigationInfo(Canvas canvas, TrainingEntry currentTrainingEntry,
			Position referencePosition, TrainingProfile trainingProfile, Navigator navigator)
	{
		Coord2I p2;
		int x1, y1, x2, y2;

		Route route = navigator.getRoute();

		if (route == null || route.getNumberOfTrackPoints() == 0) return;

		// Route points are projected around the same reference position as the rest of the frame
		// before any of them is read.
		route.Compute2DCoordinates(referencePosition, false);

		Coord2I target = Sky2Screen(route.GetCurrentNavigationTargetSkyProjection());


		Vector<Coord2I> singlePoints = new Vector<Coord2I>();
		Coord2I pOld = new Coord2I(Integer.MAX_VALUE, Integer.MAX_VALUE);
		int lineLength;
		// Chevron spacing depends on the screen size: 480 + 800 = 1280 gives a threshold of 320,
		// with 160 already counted, so the first chevron comes after about 160 more pixels of
		// route.
		int screenControlFactor = this.screenHeight + this.screenWidth;
		int triangleInsertionMinimumLineLength = screenControlFactor >> 2;
		int currentTriangleInsertionLineLength = screenControlFactor >> 3;
		Vector<Point> lineVector = new Vector<Point>();
		Vector<float[]> routeLinesLineVector = new Vector<float[]>();
		Vector<float[]> trianglesLineVector = new Vector<float[]>();
		float[] lastLines;

		for (int i = 0; i < route.getNumberOfTrackPoints(); i++)
		{
			p2 = Sky2Screen(route.GetTrackPointProjectionToSky(i));
			x1 = pOld.x;
			y1 = pOld.y;
			x2 = p2.x;
			y2 = p2.y;

			int dx = x2 - x1;
			int dy = y2 - y1;

			// Segments with both ends beyond the same screen edge are dropped; for the first point
			// pOld is Integer.MAX_VALUE, which counts as beyond the right and bottom edges.
			if (!((x1 < 0 && x2 < 0) || (x1 > screenWidth && x2 > screenWidth)
							|| (y1 < 0 && y2 < 0) || (y1 > screenHeight && y2 > screenHeight)))
			{
				// Math.abs(Integer.MIN_VALUE) stays negative, so that case is treated as
				// infinitely long.
				lineLength = (dx == Integer.MIN_VALUE || dy == Integer.MIN_VALUE) ? Integer.MAX_VALUE
						: Math.abs(dx) + Math.abs(dy);

				// Only segment lengths from 1 to 499 pixels advance the chevron counter, so jumps
				// and repeated points do not.
				if (lineLength > 0 && lineLength < 500)
				{
					currentTriangleInsertionLineLength += lineLength;
				}

				// Segments of 2 pixels or less are merged: p2 becomes the old point, so the next
				// segment is measured from the last kept point.
				if (lineLength <= 2 && x1 != Integer.MAX_VALUE)
				{
					// too short: keep the previous point
					p2 = pOld;
				} else
				{
					// The first on-screen segment of a polyline also needs its start point.
					if (x1 != Integer.MAX_VALUE && lineVector.size() == 0)
					{
						lineVector.add(new Point(screenOffsetX + x1, screenOffsetY + screenHeight - y1));
					}
					
					lineVector.add(new Point(screenOffsetX + x2, screenOffsetY + screenHeight - y2));


					// direction arrow in the middle of the segment
					if (currentTriangleInsertionLineLength > triangleInsertionMinimumLineLength
							&& lineLength > 4)
					{
						// The chevron sits at the segment midpoint, with arms 215 and 145 degrees
						// from the segment direction, so they open backward 35 degrees on each
						// side.
						int xm = x1 + (dx >> 1);
						int ym = y1 + (dy >> 1);
						if (IsOnScreen(xm, ym, 1))
						{
							Coord2 a1 = new Coord2(xm, ym);
							double phi = GPSMath.GetPhi(new Coord2(dx, dy));
							Coord2 a2 = GPSMath.GetVector(phi + 215, UVGui.Scale(13), a1);
							Coord2 a3 = GPSMath.GetVector(phi + 145, UVGui.Scale(13), a1);
							Vector<Point> list = new Vector<Point>();
							list.add(new Point(screenOffsetX + (int) a2.x, screenOffsetY
									+ screenHeight - (int) a2.y));
							list.add(new Point(screenOffsetX + xm, screenOffsetY + screenHeight - ym));
							list.add(new Point(screenOffsetX + (int) a3.x, screenOffsetY
									+ screenHeight - (int) a3.y));
							lastLines = pointList2Float(list);
							trianglesLineVector.add(lastLines);
							currentTriangleInsertionLineLength = 0;
						}
					}

					// Kept points within 2 pixels of the screen are collected for the point
					// markers and the goal-flag test.
					if (IsOnScreen(x2, y2, 2))
					{
						singlePoints.add(p2);
					}
				}
			} else
			{
				// A dropped segment ends the current polyline.
				if (lineVector.size() > 1)
				{
					routeLinesLineVector.add(pointList2Float(lineVector));
				}

				lineVector.clear();
			}

			pOld = p2;
		}

		if (lineVector.size() > 1)
		{
			routeLinesLineVector.add(pointList2Float(lineVector));
		}

		// All background strokes go first, so foreground lines and chevrons are never covered by
		// the halo of a neighbouring stroke.
		for (float[] lines : routeLinesLineVector)
		{
			canvas.drawLines(lines, routeBackgroundPaint);
		}

		for (float[] lines : trianglesLineVector)
		{
			canvas.drawLines(lines, routeBackgroundPaint);
			canvas.drawLines(lines, routePaint);
		}

		for (float[] lines : routeLinesLineVector)
		{
			canvas.drawLines(lines, routePaint);
		}

		if (showRouteSinglePoints)
		{
			float smallPointSize = UVGui.Scale(3f);

			// Point markers are skipped entirely when 250 or more points are on screen.
			if (singlePoints.size() < 250)
			{
				for (Coord2I s : singlePoints)
				{
					canvas.drawRect(
							screenOffsetX + s.x - smallPointSize,
							screenOffsetY + screenHeight - s.y - smallPointSize, screenOffsetX + s.x
									+ smallPointSize, screenOffsetY + screenHeight - s.y
									+ smallPointSize, routeDarkerPaint);
				}
			}
		}

		// pOld holds the last route point processed; it gets the goal flag, drawn with its
		// top-left corner there, when more than one route point is on screen, and otherwise a 5 by
		// 5 orange square.
		if (singlePoints.size() > 1)
		{
			goalflagImage.DrawImage(canvas,
							new Rectangle(this.screenOffsetX + pOld.x, this.screenOffsetY
									+ this.screenHeight - pOld.y, goalflagWidth, goalflagHeight));
		} else
		{
			canvas.drawRect(
					new Rectangle(screenOffsetX + pOld.x - 2, screenOffsetY + screenHeight - pOld.y
							- 2, 5, 5).toRect(), orangePaint);
		}


		// The arrow goes from the current entry's position to the navigation target and is skipped
		// when that position is 0/0.
		if (currentTrainingEntry != null)
		{
			if (currentTrainingEntry.position.latitude != 0 || currentTrainingEntry.position.longitude != 0)
			{
				// arrow from the current position to the navigation target
				Coord2 vec = currentTrainingEntry.Project2D(referencePosition);
				p2 = Sky2Screen(vec);
				x1 = p2.x;
				y1 = p2.y;
				x2 = target.x;
				y2 = target.y;
	
	
				Coord2 a1 = new Coord2(x2, y2);
				double phi = GPSMath.GetPhi(new Coord2(x2 - x1, y2 - y1));
				Coord2 a2 = GPSMath.GetVector(phi + 215, naviArrowSize, a1);
				Coord2 a3 = GPSMath.GetVector(phi + 145, naviArrowSize, a1);
	
				// A wide pale stroke is drawn first as a halo under the thinner colored arrow.
				canvas.drawLine(screenOffsetX + x1, screenOffsetY + screenHeight - y1,
						screenOffsetX + x2, screenOffsetY + screenHeight - y2,
						lightWhiteOrangeBigPaint);
				canvas.drawLine(screenOffsetX + (int) a2.x, screenOffsetY + screenHeight
						- (int) a2.y, screenOffsetX + x2, screenOffsetY + screenHeight - y2,
						lightWhiteOrangeBigPaint);
				canvas.drawLine(screenOffsetX + (int) a3.x, screenOffsetY + screenHeight
						- (int) a3.y, screenOffsetX + x2, screenOffsetY + screenHeight - y2,
						lightWhiteOrangeBigPaint);
	
				// Off-route navigation draws the arrow with the other paint.
				Paint routePaint = route.IsOffRoute() ? lightOrangeDashedPaint : lightOrangePaint;
				
				canvas.drawLine(screenOffsetX + (int) a2.x, screenOffsetY + screenHeight
						- (int) a2.y, screenOffsetX + x2, screenOffsetY + screenHeight - y2,
						routePaint);
				canvas.drawLine(screenOffsetX + (int) a3.x, screenOffsetY + screenHeight
						- (int) a3.y, screenOffsetX + x2, screenOffsetY + screenHeight - y2,
						routePaint);
	
	
				canvas.drawLine(screenOffsetX + x1, screenOffsetY + screenHeight - y1,
						screenOffsetX + x2, screenOffsetY + screenHeight - y2, routePaint);
			}
		}
	}

	/**
	 * Turns a polyline into the x0, y0, x1, y1 quadruples canvas.drawLines expects: n points give
	 * n - 1 segments and 4(n - 1) floats. Callers pass at least two points; an empty list would
	 * make the array size negative.
	 */
	float[] pointList2Float(List<Point> lineVector)
	{
		float[] lines = new float[(lineVector.size() - 1) * 4];
		int nn = 0;
		Point pp0 = null;
		for (Point p0 : lineVector)
		{
			if (pp0 == null)
			{
				pp0 = p0;
				continue;
			}
			lines[nn++] = pp0.x;
			lines[nn++] = pp0.y;
			lines[nn++] = p0.x;
			lines[nn++] = p0.y;
			pp0 = p0;
		}
		return lines;
	}

	/**
	 * Draws a pause icon for each pause on screen and registers it as a tappable object.
	 */
	void DrawPauses(Canvas canvas, TrainingProfile trainingProfile, Position referencePosition)
	{
		Coord2I pP = null;
		int border = UVGui.Scale(3);
		int border2 = UVGui.Scale(6);
		Vector<Pause> pauses = trainingProfile.getPauses();

		synchronized (pauses)
		{
			for (Pause p : pauses)
			{
				Coord2I pN = Sky2Screen(p.GetCoord2(referencePosition));
				boolean sel = false;

				// pauses too close to the previous one are not drawn
				if (IsOnScreen(pN.x, pN.y, DEVICE_BORDER)
						&& (pP == null || Math.abs(pN.x - pP.x) > 10 || Math.abs(pN.y - pP.y) > 10))
				{
					// The selected object is matched by identity with the linked pause.
					if (selectedVisibleObject != null && p == selectedVisibleObject.linkedObject)
					{
						sel = true;
					}
					
					// The hit rectangle uses y from the top of the map area without the screen
					// offset, and surrounds the icon, whose top-left sits at the pause point, by
					// border pixels on each side.
					VisibleObject o = new VisibleObject(new Rectangle(pN.x - border, screenHeight
							- pN.y - border - 10, pushupWidth + border2, pushupHeight + border2), VisibleObjectType.Pause, p);

					if (sel) highlightVisibleObject(canvas, o);

					visibleObjects.add(o);

					pushupImage.DrawImage(canvas, new Rectangle(screenOffsetX + pN.x,
							screenOffsetY + screenHeight - pN.y - 10, pushupWidth, pushupHeight));
				}
				// The previous point moves on even for pauses that were not drawn, so crowded
				// pauses are thinned against their neighbour in the list.
				pP = pN;
			}
		}
	}

	/**
	 * The compass is drawn only after this has been called.
	 */
	public void setCompassPosition(int x, int y, int size)
	{
		compassPosition = new Rectangle(x, y, size, size);
	}

	/**
	 * Draws a compass needle centered in the compass square, turned by the map rotation, with its
	 * tip at 30% of the square size and base half-width at 8%. Screen y grows downward here,
	 * unlike in Sky2Screen.
	 */
	public void DrawCompass(Canvas canvas)
	{
		if (compassPosition == null) return;
		double r1 = compassPosition.width * 0.30;
		double r2 = compassPosition.width * 0.08;
		int dx = compassPosition.width / 2;
		int xBase = compassPosition.x + dx;
		int yBase = compassPosition.y + dx;


		// At rotation 0 the tip is straight above the center: (xBase, yBase - r1).
		double rad = (mapRotationDeg / 360f * 2 * Math.PI);
		int dy = (int) (r1 * Math.sin(rad));
		int dx2 = (int) (r1 * Math.cos(rad));
		Point p0 = new Point(screenOffsetX + dy + xBase, screenOffsetY + yBase - dx2);

		// At -90 and -270 degrees the base points lie left and right of the center; p1, at the
		// rotation angle with the short radius, closes both north triangles.
		rad = ((mapRotationDeg - 90) / 360f * 2 * Math.PI);
		int dy5 = (int) (r2 * Math.sin(rad));
		int dx5 = (int) (r2 * Math.cos(rad));
		Point psm = new Point(screenOffsetX + dy5 + xBase, screenOffsetY + yBase - dx5);

		rad = ((mapRotationDeg - 270) / 360f * 2 * Math.PI);
		int dy6 = (int) (r2 * Math.sin(rad));
		int dx6 = (int) (r2 * Math.cos(rad));
		Point pss = new Point(screenOffsetX + dy6 + xBase, screenOffsetY + yBase - dx6);



		rad = (mapRotationDeg / 360f * 2 * Math.PI);
		int dy3 = (int) (r2 * Math.sin(rad));
		int dx3 = (int) (r2 * Math.cos(rad));
		Point p1 = new Point(screenOffsetX + dy3 + xBase, screenOffsetY + yBase - dx3);

		Path path = new Path();

		path.moveTo(p0.x, p0.y);
		path.lineTo(psm.x, psm.y);
		path.lineTo(p1.x, p1.y);
		canvas.drawPath(path, brighterRedPaint);

		path = new Path();

		path.moveTo(p0.x, p0.y);
		path.lineTo(pss.x, pss.y);
		path.lineTo(p1.x, p1.y);
		canvas.drawPath(path, redPaint);
		
		// the south half of the needle is only drawn for a rotating map
		if (autoRotateMap)
		{
			Point p3 = new Point(screenOffsetX - dy + xBase, screenOffsetY + yBase + dx2);
			Point p4 = new Point(screenOffsetX - dy5 + xBase, screenOffsetY + yBase + dx5);
			Point p5 = new Point(screenOffsetX - dy6 + xBase, screenOffsetY + yBase + dx6);
			Point p6 = new Point(screenOffsetX - dy3 + xBase, screenOffsetY + yBase + dx3);
			
			path = new Path();
			path.moveTo(p3.x, p3.y);
			path.lineTo(p4.x, p4.y);
			path.lineTo(p6.x, p6.y);
			canvas.drawPath(path, darkerWhitePaint);

			path = new Path();
			path.moveTo(p3.x, p3.y);
			path.lineTo(p5.x, p5.y);
			path.lineTo(p6.x, p6.y);
			canvas.drawPath(path, whitePaint);
		}
	}

	/**
	 * Draws the runner arrow at the current GPS position, not at the training entry, pointing
	 * along the given angle. Nothing is drawn when that position is null.
	 */
	void DrawRunner(Canvas canvas, Position referencePosition, double angle)
	{
		int r1 = UVGui.Scale(RUNNER_ARROW_OUTER_RADIUS);
		int r2 = UVGui.Scale(RUNNER_ARROW_INNER_RADIUS);

		Position lastPosition = RunGPSBase.getInstance().getGPS().GetCurrentPosition();

		if (lastPosition.IsNull()) return;

		Coord2I current = Sky2Screen(Earth2Sky(lastPosition, referencePosition));
		int dy, dx, dy2, dx2;

		int xBase = current.x;
		int yBase = current.y;
		// At angle 0 the tip p0 lies r1 above the point; p1 and p2 at -210 and -150 degrees lie
		// below right and below left, and p3 sits r2 straight below the point, forming the notch.
		double rad = (angle / 360f * 2 * Math.PI);

		dy = (int) (r1 * Math.sin(rad));
		dx = (int) (r1 * Math.cos(rad));
		Point p0 = new Point(screenOffsetX + dy + xBase, screenOffsetY + screenHeight - yBase - dx);

		rad = ((angle - 210) / 360f * 2 * Math.PI);
		dy2 = (int) (r1 * Math.sin(rad));
		dx2 = (int) (r1 * Math.cos(rad));
		Point p1 = new Point(screenOffsetX + dy2 + xBase, screenOffsetY + screenHeight - yBase - dx2);

		rad = ((angle - 150) / 360f * 2 * Math.PI);
		dy2 = (int) (r1 * Math.sin(rad));
		dx2 = (int) (r1 * Math.cos(rad));
		Point p2 = new Point(screenOffsetX + dy2 + xBase, screenOffsetY + screenHeight - yBase - dx2);

		rad = ((angle - 180) / 360f * 2 * Math.PI);
		dy = (int) (r2 * Math.sin(rad));
		dx = (int) (r2 * Math.cos(rad));
		Point p3 = new Point(screenOffsetX + dy + xBase, screenOffsetY + screenHeight - yBase - dx);


		Path path = new Path();

		path.moveTo(p0.x, p0.y);
		path.lineTo(p1.x, p1.y);
		path.lineTo(p3.x, p3.y);
		canvas.drawPath(path, redPaint);

		path = new Path();

		path.moveTo(p0.x, p0.y);
		path.lineTo(p2.x, p2.y);
		path.lineTo(p3.x, p3.y);
		canvas.drawPath(path, brighterRedPaint);


		// A gray outline goes around the two halves, tip, right wing, notch, left wing.
		path = new Path();

		path.moveTo(p0.x, p0.y);
		path.lineTo(p1.x, p1.y);
		path.lineTo(p3.x, p3.y);
		path.lineTo(p2.x, p2.y);
		path.lineTo(p0.x, p0.y);
		canvas.drawPath(path, lightGrayPaint);
	}
	
	/**
	 * Returns the live list; callers iterating it must lock it as DrawMap does.
	 */
	public Vector<VisibleObject> getVisibleObjects()
	{
		return visibleObjects;
	}

	public Object GetVisibleObjectAtCenter()
	{
		return GetVisibleObjectAtPosition(screenCenterX, screenCenterY);
	}

	/**
	 * Repeated taps at one place cycle through the objects stacked there; the shared index is kept
	 * at 0 or above and taken modulo the current count.
	 */
	public VisibleObject GetNextVisibleObjectAtPosition(boolean forewardToNext, int x, int y)
	{
		Vector<VisibleObject> vo = GetVisibleObjectsAtPosition(x, y);

		if (vo.size() > 0)
		{
			if (forewardToNext)
				visibleObjectAccessIndex++;
			else visibleObjectAccessIndex--;
			if (visibleObjectAccessIndex < 0) visibleObjectAccessIndex = 0;
			return vo.elementAt(visibleObjectAccessIndex % vo.size());
		}
		return null;
	}

	/**
	 * Coordinates use y from the top of the map area without the screen offset; the first match in
	 * drawing order, waypoints before pauses, wins.
	 */
	public Object GetVisibleObjectAtPosition(int x, int y)
	{
		synchronized (visibleObjects)
		{
			for (VisibleObject o : visibleObjects)
			{
				if (o.rectangle.Contains(x, y)) return o.linkedObject;
			}
		}

		return null;
	}

	public Vector<VisibleObject> GetVisibleObjectsAtPosition(int x, int y)
	{
		Vector<VisibleObject> result = new Vector<VisibleObject>();

		synchronized (visibleObjects)
		{
			for (VisibleObject o : visibleObjects)
			{
				if (o.rectangle.Contains(x, y))
				{
					result.add(o);
				}
			}
		}

		return result;
	}

	public TrainingEntry FindClosestTrainingEntry(TrainingProfile trainingProfile)
	{
		return FindClosestTrainingEntry(trainingProfile, screenCenterX, screenCenterY);
	}

	public void highlightVisibleObject(Canvas canvas, VisibleObject o)
	{
		canvas.drawRect(
				Rectangle.toRect(
						o.rectangle.x + screenOffsetX, 
						o.rectangle.y + screenOffsetY, 
						o.rectangle.width, o.rectangle.height),
				lightOrangePaint);
	}

	/**
	 * Finds the recorded track point nearest to a tap, given with y from the top, within a square
	 * of UVGui.Scale(8) pixels, and returns the training entry at the same index. Index 0 is never
	 * returned, and nothing is returned if no point is close enough.
	 */
	public TrainingEntry FindClosestTrainingEntry(TrainingProfile trainingProfile, int x2, int y2)
	{
		// Flips the tap into the y-up space of Sky2Screen.
		int y = screenHeight - y2;
		int tol = UVGui.Scale(8);
		int mindist = Integer.MAX_VALUE;
		int n = -1;

		// The entries are locked before the coordinates.
		synchronized (trainingProfile.getCoords2dTrainingEntries())
		{
			synchronized (trainingProfile.getCoords2d())
			{
				int counter = 0;

				for (Coord2 coord : trainingProfile.getCoords2d())
				{
					Coord2I pp = Sky2Screen(coord);
					int xDiff = Math.abs(x2 - pp.x);
					if (xDiff < tol)
					{
						int yDiff = Math.abs(y - pp.y);

						if (yDiff < tol)
						{
							// The squared distance is used only for comparison, so no square root
							// is needed.
							int dist = xDiff * xDiff + yDiff * yDiff;

							if (dist < mindist)
							{
								mindist = dist;
								n = counter;
							}
						}
					}
					counter++;
				}
			}
			if (n > 0 && n < trainingProfile.getCoords2dTrainingEntries().size()) { return (TrainingEntry) trainingProfile
					.getCoords2dTrainingEntries().elementAt(n); }
			return null;
		}
	}

	/**
	 * Draws waypoint icons centered on their positions and registers them as tappable objects.
	 * Name labels are shown for the selected waypoint or when zoomed in to a factor of 3 or below.
	 */
	void DrawWaypoints(Canvas canvas, Position referencePosition, Navigator navigator, Waypoints waypoints)
	{
		int buttonWidth = UVGui.Scale(19);
		int halfButtonWidth = buttonWidth / 2;
		int border = UVGui.Scale(3);
		int border2 = UVGui.Scale(6);

		synchronized (waypoints)
		{
			String selectedDrawText = null;
			int sdtx = 0;
			int sdty = 0;
			int sdtBorderX = 0;
			int sdtH = 0;
			
			// Fetched once per frame; the WIK waypoint with this URL gets the alternate icon.
			String nearestWikipediaArticle = OnlinePlacemarksDownloadWorker.GetNearestWikipediaArticleURL();
			for (Waypoint w : waypoints)
			{
				Coord2I p = Sky2Screen(w.Project2D(referencePosition));

				if (IsOnScreen(p.x, p.y, DEVICE_BORDER))
				{
					int x = screenOffsetX + p.x - halfButtonWidth;
					int y = screenOffsetY + screenHeight - p.y - halfButtonWidth;


					UVResourceManager rm = UVResourceManager.getInstance();
					UVImage buttonImage = rm.GetUVImage("wp_" + w.kind, true);


					boolean selected = selectedVisibleObject != null 
							&& selectedVisibleObject.linkedObject!= null && w == selectedVisibleObject.linkedObject;

					if (w.kind.equals("WIK") && w.url != null
							&& w.url.equals(nearestWikipediaArticle))
					{
						buttonImage = rm.GetUVImage("wp_WIK_nearest", true);
					}

					// Hit rectangle with y from the top and no offset, border pixels larger than
					// the icon on every side.
					VisibleObject o = new VisibleObject(new Rectangle(p.x - border - halfButtonWidth,
							screenHeight - p.y - border - halfButtonWidth, buttonWidth + border2,
							buttonWidth + border2), VisibleObjectType.Waypoint,
							w);

					if (selected) highlightVisibleObject(canvas, o);

					buttonImage.DrawImage(canvas, new Rectangle(x, y, buttonWidth, buttonWidth));

					if (selected || projectionFactor <= MAX_PROJECTION_FACTOR_WHERE_WAYPOINT_TEXTS_DISPLAYED)
					{
						String text = w.name;

						// Names over 22 characters are cut to 22 and followed by "..".
						if (text.length() > 22)
						{
							text = text.substring(0, 22) + "..";
						}

						int textWidth = (int) orangePaint.measureText(text);

						int textX = x + buttonWidth;
						Rect rcClient = Rectangle.toRect(textX, y + 7, textWidth + 2, UVGui.Scale(10));
						canvas.drawRect(rcClient, whitePaint);
						// The text baseline is 5 pixels lower plus one text size, inside the white
						// box that starts 7 pixels below the icon top.
						y += 5;
						canvas.drawText(text, textX + 1, y + orangePaint.getTextSize(), orangePaint);

						// the selected text is drawn again on top of all others
						if (selected)
						{
							selectedDrawText = text;
							sdtx = textX + 1;
							sdty = y; 
							sdtBorderX = textWidth + 2;
							sdtH = UVGui.Scale(10); 
						}
					}

					visibleObjects.add(o);
				}
			}

			// Drawn again after the loop so the selected label covers labels of waypoints drawn
			// after it.
			if (selectedDrawText != null)
			{
				canvas.drawRect(Rectangle.toRect(sdtx - 1, sdty + 2, sdtBorderX, sdtH), whitePaint);
				canvas.drawText(selectedDrawText, sdtx, sdty + orangePaint.getTextSize(), orangePaint);
			}
		}
	}
}

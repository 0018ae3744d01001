/*
 * Draws a live diagram of one training value (speed, altitude, heart rate and so on) against
 * distance or elapsed time, using settings loaded from the user profile. Every paint builds a
 * fresh training data provider for the current window, and for altitude a route provider too,
 * merges their extents and hands the points to a shared DiagramPainter. While following is off,
 * arrow keys and horizontal drags move posX, the window position in axis units. Drags convert
 * pixels to units with the scale from the last paint. The corner config button or key action 15
 * opens DiagramSettingsDialog with this panel.
 */
package de.alsanor.rungps_uv_pro_full.coreuv.gui.panels;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;

import de.alsanor.framework.rungps.coreuv.components.diagram.DiagramDataProvider;
import de.alsanor.framework.rungps.coreuv.components.diagram.DiagramPainter;
import de.alsanor.framework.rungps.coreuv.components.diagram.RouteDiagramDataProvider;
import de.alsanor.framework.rungps.coreuv.components.diagram.TrainingDiagramDataProvider;
import de.alsanor.framework.rungps.coreuv.components.translation.Trans;
import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;
import de.alsanor.framework.rungps.coreuv.data.user.UserProfile;
import de.alsanor.framework.rungps.coreuv.utils.FormatUtils;
import de.alsanor.framework.rungps.frameworks.application.ThisApplication;
import de.alsanor.framework.rungps.guiuv.UVGui;
import de.alsanor.framework.rungps.guiuv.UVGuiObject;
import de.alsanor.framework.rungps.guiuv.buttons.UVImageButton;
import de.alsanor.framework.rungps.guiuv.listeners.UVActionListener;
import de.alsanor.framework.rungps.guiuv.panels.UVPanel;
import de.alsanor.framework.rungps.guiuv.skins.UVSkin;
import de.alsanor.framework.rungps.guiuv.utils.Rectangle;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.dialogs.config.DiagramSettingsDialog;

import java.util.Vector;

public class DiagramPanel extends UVPanel implements UVActionListener
{
	/**
	 * Square button kept in the top-right corner by SetDimension; pressing it opens the settings
	 * dialog.
	 */
	UVImageButton configButton = new UVImageButton();

	/**
	 * Shared across paints: OnMouseMove reads its x factor, so drag scrolling uses the scale of
	 * the most recent paint.
	 */
	DiagramPainter diagramPainter = new DiagramPainter();

	// configurations:
	DiagramDataProvider.DiagramXType xType = DiagramDataProvider.DiagramXType.distance;
	DiagramDataProvider.DiagramYType yType = DiagramDataProvider.DiagramYType.speed;
	/**
	 * When true, Compute receives -1 instead of posX, so scrolling has no visible effect until
	 * following is turned off.
	 */
	boolean follow = true;
	boolean autoscale = false;
	int xRangeTime = 3 * 60; // in seconds
	int xRangeDistance = 500; // in meters

	/**
	 * Window position in x-axis units (meters or seconds, matching xType); only passed to Compute
	 * when follow is false.
	 */
	int posX = 0;
	boolean mousePressed = false;
	/**
	 * Last pointer position of a drag; only the X value feeds the scroll delta.
	 */
	int lastMouseX, lastMouseY;
	int textSize = (int) UVGui.ScaleFont(10);

	Paint backgroundPaint = new Paint();

	public DiagramPanel()
	{
		SetBackgroundColor(UVSkin.color("diagramBG"));
		
		// Must be set before SetDimension places the button, since the field otherwise defaults to
		// 0.
		mapConfigButtonSize = UVGui.Scale(36);

		configButton.SetPicture("mapConfig");
		configButton.SetActionListener(this);
		AddChild(configButton);

		LoadPrefs();

		// Copies backgroundColor as it is now, after SetBackgroundColor above; later changes to
		// backgroundColor do not reach this paint.
		backgroundPaint.setColor(backgroundColor);
		backgroundPaint.setStyle(Paint.Style.FILL);
	}

	/**
	 * Reads the stored diagram settings; a missing key gives distance, speed, range index 0,
	 * follow on and autoscale off.
	 */
	public void LoadPrefs()
	{
		UserProfile up = RunGPSBase.getInstance().getUserProfile();
		
		int xt = up.GetExtendedParameterAsInt("diagramXTypeInt", 0);
		// Only 0 selects distance; any other stored value selects time.
		DiagramDataProvider.DiagramXType newXType = (xt == 0) ? DiagramDataProvider.DiagramXType.distance
		        : DiagramDataProvider.DiagramXType.time;
		// posX is in meters for distance and seconds for time, so an old value would be wrong on
		// the new axis; for example 600 m would become 600 s.
		if (xType != newXType) posX = 0;
		xType = newXType;

		int yt = up.GetExtendedParameterAsInt("diagramYTypeInt", 0);
		// A value outside 0 to 6 leaves yType as it was.
		switch(yt)
		{
		case 0:
			yType = DiagramDataProvider.DiagramYType.speed;
			break;
		case 1:
			yType = DiagramDataProvider.DiagramYType.altitude;
			break;
		case 2:
			yType = DiagramDataProvider.DiagramYType.heartRate;
			break;
		case 3:
			yType = DiagramDataProvider.DiagramYType.cadence;
			break;
		case 4:
			yType = DiagramDataProvider.DiagramYType.temperature;
			break;
		case 5:
			yType = DiagramDataProvider.DiagramYType.dilution;
			break;
		case 6:
			yType = DiagramDataProvider.DiagramYType.pace;
			break;
		}

		// The profile stores a list index, which the dialog converts to seconds; the distance
		// index below is converted to meters.
		xRangeTime = DiagramSettingsDialog.TranslateXRangeTimeIndex(up.GetExtendedParameterAsInt(
		        "diagramXRangeTimeInt", 0));

		xRangeDistance = DiagramSettingsDialog.TranslateXRangeDistanceIndex(up
		        .GetExtendedParameterAsInt("diagramXRangeDistanceInt", 0));

		follow = up.GetExtendedParameterAsBool("diagramFollowBool", true);

		autoscale = up.GetExtendedParameterAsBool("diagramAutoscaleBool",
		        false);

	}

	int mapConfigButtonSize;

	/**
	 * Action 21 moves the window back and 22 forward by half its width, e.g. 250 m for a 500 m
	 * range; posX is not clamped.
	 */
	@Override
    public boolean OnKeyDown(char keyCode, int action, boolean visible)
	{
		// scroll left
		if (action == 21)
		{
			if (xType == DiagramDataProvider.DiagramXType.distance) posX -= xRangeDistance / 2;
			else
				posX -= xRangeTime / 2;
			invalidate();
			return true;
		}

		// scroll right
		if (action == 22)
		{
			if (xType == DiagramDataProvider.DiagramXType.distance) posX += xRangeDistance / 2;
			else
				posX += xRangeTime / 2;
			invalidate();
			return true;
		}
		return false;
	}

	/**
	 * Action 15 opens the same settings dialog as the config button.
	 */
	@Override
    public boolean OnKeyUp(char keyCode, int action, boolean visible)
	{
		if (action == 15)
		{
			UVGui.GetInstance().DisplayDialog(new DiagramSettingsDialog(this));
			return true;
		}
		return false;
	}

	/**
	 * The right edge is taken as ax1 + ax2, so the button sits flush with the top-right corner.
	 */
	@Override
    public void SetDimension(int ax1, int ay1, int ax2, int ay2)
	{
		super.SetDimension(ax1, ay1, ax2, ay2);

		configButton.SetDimension(ax1 + ax2 - mapConfigButtonSize, ay1,
		        mapConfigButtonSize, mapConfigButtonSize);
	}

	/**
	 * Children such as the config button get the press first; only a press inside the panel starts
	 * a drag.
	 */
	@Override
    public boolean OnMouseDown(int ax, int ay)
	{
		if (ThisApplication.isLocked) return false;
		if (super.OnMouseDown(ax, ay)) return true;
		if (!IsWithin(ax, ay)) return false;

		mousePressed = true;
		lastMouseX = ax;
		lastMouseY = ay;
		return true;
	}

	@Override
    public boolean OnMouseMove(int ax, int ay)
	{
		if (ThisApplication.isLocked) return false;
		if (super.OnMouseMove(ax, ay)) return true;

		// Converts the pixel delta to axis units, e.g. factor 2 and a 40 px drag to the right
		// lower posX by 20; the cast truncates fractions.
		if (mousePressed && !follow)
		{
			int dx = ax - lastMouseX;
			posX -= (int) (dx / diagramPainter.getFactorX());
			lastMouseX = ax;
			lastMouseY = ay;
		}
		// Repaints on every move, even when no drag is active.
		invalidate();
		return true;
	}

	@Override
    public boolean OnMouseUp(int ax, int ay)
	{
		if (ThisApplication.isLocked) return false;

		// Cleared before delegating, so the drag ends even when a child consumes the release.
		mousePressed = false;

		return super.OnMouseUp(ax, ay);
	}

	@Override
	public void Paint(Canvas canvas)
	{
		Clear(canvas, backgroundColor);
		PaintDiagramsAndButtons(canvas);
	}

	/**
	 * A new training provider is built on every paint, so the diagram always reflects the current
	 * training profile.
	 */
	public void PaintDiagramsAndButtons(Canvas canvas)
	{
		// main yType
		DiagramDataProvider ddp = new TrainingDiagramDataProvider(RunGPSBase.getInstance().getTrainingProfile());
		int widthX = xType == DiagramDataProvider.DiagramXType.distance ? xRangeDistance : xRangeTime;
		Vector<Point> elevationGraph = null;
		// Starts empty rather than null, so the painter gets an empty route graph for every type
		// except altitude.
		Vector<Point> riverElevationGraph = new Vector<>();
		// if elevation use route graph as well (if available)
		RouteDiagramDataProvider rddp = null;

		elevationGraph = ddp.Compute(xType, yType, follow ? -1 : posX, widthX,
		        autoscale);
		int maxY = ddp.GetMaxY();
		int minY = ddp.GetMinY();
		int minX = ddp.GetMinX();
		int maxX = ddp.GetMaxX();
		// For altitude the route profile is computed over the same window and merged into the axis
		// extents.
		if (yType == DiagramDataProvider.DiagramYType.altitude)
		{
			rddp = new RouteDiagramDataProvider(
			        RunGPSBase.getInstance().getNavigator().getRoute(),
			        RunGPSBase.getInstance().getTrainingProfile());
			riverElevationGraph = rddp.Compute(xType, yType,
			        follow ? -1 : posX, widthX, autoscale);
			if (riverElevationGraph != null && riverElevationGraph.size() > 0)
			{
				// The training has no x extent yet (both ends 0), so the route extent is used.
				if (minX == 0 && maxX == 0)
				{
					minX = rddp.GetMinX();
					maxX = rddp.GetMaxX();
				}
				// An Integer.MAX_VALUE width widens x to the union of both extents.
				if (widthX == Integer.MAX_VALUE)
				{
					minX = Math.min(minX, rddp.GetMinX());
					maxX = Math.max(maxX, rddp.GetMaxX());
				}
				// extend Y
				if (elevationGraph == null || elevationGraph.size() == 0)
				{
					// Without training points, these bounds let the route values below replace
					// both, e.g. a route from 200 to 450 gives minY 200 and maxY 450.
					maxY = -100;
					minY = 8000;
				}
				if (maxY < rddp.GetMaxY()) maxY = rddp.GetMaxY();
				if (minY > rddp.GetMinY()) minY = rddp.GetMinY();
			}
		}

		// Translated label plus the unit for the chosen value; cadence and dilution get no unit.
		String ytitle = "";
		switch (yType)
		{
		case speed:
			ytitle = Trans.t(63) + " " + FormatUtils.SpeedUnit();
			break;
		case pace:
			ytitle = Trans.t(330) + " " + FormatUtils.PaceUnit();
			break;
		case altitude:
			ytitle = Trans.t(25) + " " + FormatUtils.AltitudeUnit();
			break;
		case heartRate:
			ytitle = Trans.t(641) + " " + FormatUtils.HeartRateUnit();
			break;
		case temperature:
			ytitle = Trans.t(642) + " " + FormatUtils.TemperatureUnit();
			break;
		case cadence:
			ytitle = Trans.t(652);
			break;
		case dilution:
			ytitle = Trans.t(386);
			break;
		}

		// Format and scale go to the painter as a pair: four types use "0.0" with scale 10, pace
		// "0:00" with scale 100, the rest "0" with scale 1.
		String yformat = "0";
		int yscale = 1;
		if (yType == DiagramDataProvider.DiagramYType.speed
		        || yType == DiagramDataProvider.DiagramYType.dilution
		        || yType == DiagramDataProvider.DiagramYType.temperature
		        || yType == DiagramDataProvider.DiagramYType.cadence)
		{
			yformat = "0.0";
			yscale = 10;
		}
		if (yType == DiagramDataProvider.DiagramYType.pace)
		{
			yformat = "0:00";
			yscale = 100;
		}

		// Current position on the x axis: training distance, or lap stopwatch ticks divided by
		// 1000, e.g. 95000 ticks gives 95.
		int centerPosX = (xType == DiagramDataProvider.DiagramXType.distance) ? (int) RunGPSBase.getInstance()
		        .getTrainingProfile().trainingDistance
		        : (int) (RunGPSBase.getInstance().getTrainingProfile().getLapStopWatch().Ticks() / 1000L);

		// background and clipping to the panel area
		canvas.drawRect(Rectangle.toRect(x, y, width, height), backgroundPaint);
		// The clip keeps the diagram and button inside the panel; restore must follow every save.
		canvas.save();
		canvas.clipRect(x, y, x + width, y + height);

		diagramPainter.SetDiagramBrushAndPen(yType);
		diagramPainter.SetScreenOffset(x, y);
		// Limits and average come only from the training provider, never from the route.
		diagramPainter.SetLimitsAndAverage(ddp.GetYLowerLimit(),
		        ddp.GetYUpperLimit(), ddp.GetAvgY());

        diagramPainter.Paint(canvas, minX, maxX, minY, maxY, centerPosX,
		        elevationGraph, riverElevationGraph, ytitle, width, height, textSize,
		        xType, yformat, yscale);
		// Drawn after the diagram so it stays on top.
		configButton.Paint(canvas);
		canvas.restore();
	}

	/**
	 * Each call repaints, which recomputes the whole diagram.
	 */
	public void IntervalBasedRefresh()
	{
		invalidate();
	}

	@Override
	public void UVAction(UVGuiObject btn)
	{
		if (btn == configButton)
		{
			UVGui.GetInstance().DisplayDialog(new DiagramSettingsDialog(this));
		}
	}

}

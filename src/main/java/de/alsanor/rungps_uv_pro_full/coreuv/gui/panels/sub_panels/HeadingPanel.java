/*
 * Draws a navigation dial in a square sized to the panel's shorter side, inside a panel-wide
 * background. On the dial it draws a north arrow and, when the navigator has one, a
 * recommended-heading arrow, both rotated against the profile's safeHeading. On top of the dial it
 * can show the next turn's icon and distance, a smaller icon for the turn after that, the distance
 * from the route and the position within the track. Paint also decides whether the backlight
 * should stay on, from the off-route state and nearness to a turn. Tapping the panel opens
 * NavigateDialog unless the application is locked.
 */
package de.alsanor.rungps_uv_pro_full.coreuv.gui.panels.sub_panels;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;

import de.alsanor.framework.rungps.coreuv.components.navigator.Navigator;
import de.alsanor.framework.rungps.coreuv.components.navigator.Route;
import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;
import de.alsanor.framework.rungps.coreuv.data.training.TrainingEntry;
import de.alsanor.framework.rungps.coreuv.data.training.TrainingProfile;
import de.alsanor.framework.rungps.coreuv.utils.FormatUtils;
import de.alsanor.framework.rungps.frameworks.application.ThisApplication;
import de.alsanor.framework.rungps.frameworks.gps.Coord2;
import de.alsanor.framework.rungps.frameworks.gps.impl.gps_tools.GPSMath;
import de.alsanor.framework.rungps.guiuv.UVGui;
import de.alsanor.framework.rungps.guiuv.graphics.UVGraphics;
import de.alsanor.framework.rungps.guiuv.images.UVImage;
import de.alsanor.framework.rungps.guiuv.panels.UVPanel;
import de.alsanor.framework.rungps.guiuv.resources.UVResourceManager;
import de.alsanor.framework.rungps.guiuv.skins.UVSkin;
import de.alsanor.framework.rungps.guiuv.utils.Rectangle;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.controller.RunGPSController;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.dialogs.NavigateDialog;

public class HeadingPanel extends UVPanel
{
	/**
	 * Distance below which an approaching turn keeps the backlight on; it is compared with the
	 * same value that is shown next to the turn icon.
	 */
	final static int TURN_ON_BACKLIGHT_DIST_FROM_TURNING_POINT = 250;
	Coord2 m;

	Paint infoPaint = new Paint();
	Paint drawPaint = new Paint();
	Paint bigPaint = new Paint();
	Paint darkBluePaint = new Paint();
	Paint whiteGrayPaint = new Paint();
	Paint whitePaint = new Paint();
	Paint orangePaint = new Paint();
	Paint brighterOrangePaint = new Paint();
	Paint redPaint = new Paint();
	Paint brighterRedPaint = new Paint();

	UVImage headingBgImage = UVResourceManager.getInstance().GetUVImage("headingbg", true);
	UVImage turnLeftImage = UVResourceManager.getInstance().GetUVImage("turnLeft", true);
	UVImage turnRightImage = UVResourceManager.getInstance().GetUVImage("turnRight", true);
	UVImage turnSlightLeftImage = UVResourceManager.getInstance().GetUVImage("turnSlightLeft", true);
	UVImage turnSlightRightImage = UVResourceManager.getInstance().GetUVImage("turnSlightRight", true);
	UVImage turnSharpLeftImage = UVResourceManager.getInstance().GetUVImage("turnSharpLeft", true);
	UVImage turnSharpRightImage = UVResourceManager.getInstance().GetUVImage("turnSharpRight", true);

	public HeadingPanel()
	{
		infoPaint.setTextSize(UVGui.ScaleFont(11));
		infoPaint.setTypeface(Typeface.DEFAULT_BOLD);
		infoPaint.setColor(Color.WHITE);
		drawPaint.setTextSize(UVGui.ScaleFont(8));
		drawPaint.setColor(Color.WHITE);
		bigPaint.setTextSize(UVGui.ScaleFont(14));
		bigPaint.setTypeface(Typeface.DEFAULT_BOLD);
		bigPaint.setColor(Color.WHITE);
		darkBluePaint.setStyle(Paint.Style.FILL);
		darkBluePaint.setColor(UVSkin.color("headingPanelBG"));
		whitePaint.setStyle(Paint.Style.FILL);
		whitePaint.setColor(Color.WHITE);
		whiteGrayPaint.setStyle(Paint.Style.FILL);
		whiteGrayPaint.setColor(Color.rgb(230, 230, 230));
		orangePaint.setStyle(Paint.Style.FILL);
		orangePaint.setColor(Color.rgb(255, 142, 0));
		brighterOrangePaint.setStyle(Paint.Style.FILL);
		brighterOrangePaint.setColor(Color.rgb(255, 166, 51));
		redPaint.setStyle(Paint.Style.FILL);
		redPaint.setColor(Color.rgb(234, 42, 22));
		brighterRedPaint.setStyle(Paint.Style.FILL);
		brighterRedPaint.setColor(Color.rgb(238, 82, 66));
	}

	@Override
	public void Paint(Canvas g)
	{
		// A zero-sized panel draws nothing, not even the background.
		if (width == 0 | height == 0) return;

		RunGPSBase base = RunGPSBase.getInstance();
		if (base == null) return;

		// no configuration or too small? => clear and out
		if (base.getConfiguration() == null || width < 50 || height < 50)
		{
			Clear(g);
			return;
		}

		TrainingProfile profile = base.getTrainingProfile();
		if (profile == null) return;
		TrainingEntry e = profile.getCurrentTrainingEntry();
		if (e == null) return;

		Navigator n = base.getNavigator();
		if (n == null) return;

		Route route = n.getRoute();
		double dist = 0;
		boolean isOffRoute = false;
		boolean showNavigationArrow = false;
		if (route != null)
		{
			dist = route.getDistanceFromRoute();
			isOffRoute = route.IsOffRoute();
			showNavigationArrow = isOffRoute;
		}
		// All arrows are drawn relative to this heading, so the dial turns with the runner instead
		// of always pointing north up.
		double winkelS = profile.safeHeading;

		g.drawRect(Rectangle.toRect(x, y, width, height), darkBluePaint);
		// The dial is a square of side i, centred in the panel; with a 200x120 panel, i is 120, x1
		// is x + 40 and y1 is y.
		int i = Math.min(width, height);
		int x1 = x + ((width - i) >> 1);
		int y1 = y + ((height - i) >> 1);
		headingBgImage.DrawImage(g, new Rectangle(x1, y1, i, i));

		Coord2 p1, p2, p3, p4;
		// Outer and inner radii of the arrows; for i = 120 they are r1 = 34 and r2 = 54.
		double r1 = i / 3 - 6;
		double r2 = i / 2 - 6;
		m = new Coord2(i / 2.0, i / 2.0);

		// Norden
		double nordwinkel = 360 - winkelS;
		// North arrow: the tip lies near the rim, the two base corners lie 20 degrees either side
		// of the opposite direction, and p4 is the notch between them; p5, further in, is where
		// the label goes.
		p1 = GPSMath.GetVector(nordwinkel, r2 - 5, m);
		p2 = GPSMath.GetVector(nordwinkel + 200, r1, m);
		p3 = GPSMath.GetVector(nordwinkel + 160, r1, m);
		p4 = GPSMath.GetVector(nordwinkel + 180, r1 - 4, m);
		Coord2 p5 = GPSMath.GetVector(nordwinkel + 180, r1 - 4 - 16, m);
		// Two triangles in different shades share the tip and the notch, which gives the arrow a
		// two-tone look; y is flipped (y1 + i - p.y) because the vector points count upward while
		// the canvas counts downward.
		UVGraphics.drawTriangle(g, new Point(x1 + (int) p1.x, y1 + i - (int) p1.y), new Point(x1 + (int) p2.x, y1 + i
				- (int) p2.y), new Point(x1 + (int) p4.x, y1 + i - (int) p4.y), whiteGrayPaint);
		UVGraphics.drawTriangle(g, new Point(x1 + (int) p1.x, y1 + i - (int) p1.y), new Point(x1 + (int) p3.x, y1 + i
				- (int) p3.y), new Point(x1 + (int) p4.x, y1 + i - (int) p4.y), whitePaint);

		Rect r = new Rect();
		drawPaint.getTextBounds("N", 0, 1, r);
		// The text is centred on p5 using its measured bounds.
		g.drawText("N", x1 + (int) (p5.x - r.width() / 2), y1 + i - (int) (p5.y - r.height() / 2), drawPaint);

		// Empfohlene Richtung
		double empfRichtung = n.GetRecommendedHeading();
		// NEGATIVE_INFINITY means no recommended heading, so no arrow is drawn.
		if (empfRichtung != Double.NEGATIVE_INFINITY)
		{
			double richtung = empfRichtung - winkelS;
			p1 = GPSMath.GetVector(richtung, r2, m);
			p2 = GPSMath.GetVector(richtung + 200, r2 - 10, m);
			p3 = GPSMath.GetVector(richtung + 160, r2 - 10, m);
			p4 = GPSMath.GetVector(richtung + 180, r1 - 10, m);
			p5 = GPSMath.GetVector(richtung + 180, r1 - 18, m);
			// Red marks the arrow while off route; otherwise it is orange.
			UVGraphics.drawTriangle(g, new Point(x1 + (int) p1.x, y1 + i - (int) p1.y), new Point(x1 + (int) p2.x, y1
					+ i - (int) p2.y), new Point(x1 + (int) p4.x, y1 + i - (int) p4.y),
					showNavigationArrow ? redPaint : orangePaint);
			UVGraphics.drawTriangle(g, new Point(x1 + (int) p1.x, y1 + i - (int) p1.y), new Point(x1 + (int) p3.x, y1
					+ i - (int) p3.y), new Point(x1 + (int) p4.x, y1 + i - (int) p4.y),
					showNavigationArrow ? brighterRedPaint : brighterOrangePaint);
			drawPaint.getTextBounds("go", 0, 2, r);
			g.drawText("go", x1 + (int) (p5.x - r.width() / 2), y1 + i - (int) (p5.y - r.height() / 2), drawPaint);
		}

		// Figure out if a turn is approaching

		boolean backlightIsTurnedOn = isOffRoute;

		// Turn hints are skipped entirely while the route is in its pause after going back from
		// off route to on route.
		if (route != null && !route.IsInPauseModeAfterChangingFromOffRouteToOnRoute())
		{
			int nextTurningPointAngle = route.GetNextTurningPointAngle(e.position, e.heading);
			double distanceToNextTurningPoint = route.GetDistanceToNextTurningPoint(e.position, e.heading);
			// A turning-point distance of 0 is replaced by the distance to the next track point.
			if (distanceToNextTurningPoint == 0) distanceToNextTurningPoint = route.getDistanceToNextTrackPoint();

			if (Route.IsTurn(nextTurningPointAngle, route.getTurnThreshold()))
			{
				// Only distances below 9999 are shown; larger values produce neither the icon nor
				// the text.
				if (distanceToNextTurningPoint < 9999)
				{
					UVImage turnImage = GetImageForAngle(nextTurningPointAngle);
					int ImageWidthAndHeight = UVGui.Scale(40);
					turnImage.DrawImage(g, new Rectangle(x + UVGui.Scale(2), y + height - ImageWidthAndHeight
							- UVGui.Scale(1), ImageWidthAndHeight, ImageWidthAndHeight));
					String distString = FormatUtils.FormatAltitude(distanceToNextTurningPoint) + " "
							+ FormatUtils.AltitudeUnit();
					bigPaint.getTextBounds(distString, 0, distString.length(), r);
					g.drawText(distString, x + UVGui.Scale(2 + 42), y + height - UVGui.Scale(4), bigPaint);

					// While the application is locked, a nearby turn does not turn the backlight
					// on; being off route still does.
					if (distanceToNextTurningPoint < TURN_ON_BACKLIGHT_DIST_FROM_TURNING_POINT && !ThisApplication.isLocked)
					{
						backlightIsTurnedOn = true;
					}

					int anglePlus1 = route.GetNextPlusOneTurningPointAngle();
					double distPlus1 = route.GetDistanceFromNextToNextPlusOneTurningPoint();
					// The follow-up turn is shown only if its angle is non-zero and it lies more
					// than 5 and less than 9999 beyond the next turn; its icon is half-size and
					// stacked just above the main icon.
					if (anglePlus1 != 0 && distPlus1 > 5 && distPlus1 < 9999)
					{
						UVImage turnPlus1Image = GetImageForAngle(anglePlus1);
						int smallImageSize = ImageWidthAndHeight >> 1;
						turnPlus1Image.DrawImage(g, new Rectangle(x + UVGui.Scale(2), y + height - ImageWidthAndHeight
								- smallImageSize - UVGui.Scale(3), smallImageSize, smallImageSize));
					}
				}
			}
		}

		// Position im Track
		if(route != null) {
			// The index is shown one-based, so the first track point reads as 1/N.
			String positionText = (route.getCurrentPositionIndex() + 1) + "/" + route.getNumberOfTrackPoints();
			infoPaint.getTextBounds(positionText, 0, positionText.length(), r);
			int margin = UVGui.Scale(2);
			// The distance from the route is drawn top-left only below this bound; the position
			// text is drawn top-right in every case.
			if (dist < 10000000) {
				String distanceString = FormatUtils.FormatAltitude(dist) + " " +
						FormatUtils.AltitudeUnit();
				g.drawText(distanceString, x + margin,
						y + margin + r.height(), infoPaint);
			}
			g.drawText(positionText, x + width - margin - r.width(),
					y + margin + r.height(), infoPaint);
		}

		// Keep light on?
		boolean trainingIsRunning = profile.getLapStopWatch().IsRunning()
				&& !profile.getLapStopWatch().IsPaused();
		// The backlight request needs the lap stopwatch to be running and not paused; with a
		// paused training nothing is activated.
		if (backlightIsTurnedOn && trainingIsRunning)
		{
			RunGPSController.getInstance().ActivateBacklightForNSeconds(20);
		}
	}

	/**
	 * Negative angles get left-turn images and zero or positive angles get right-turn images; the
	 * sharp check comes before the slight check, so an angle that matched both would get the sharp
	 * image.
	 */
	UVImage GetImageForAngle(int angle)
	{
		if (angle < 0)
		{
			if (Route.IsSharpTurn(angle)) return turnSharpLeftImage;
			else
			if (Route.IsSlightTurn(angle)) return turnSlightLeftImage;
			else
				return turnLeftImage;
		}
		else
		{
			if (Route.IsSharpTurn(angle)) return turnSharpRightImage;
			else
			if (Route.IsSlightTurn(angle)) return turnSlightRightImage;
			else
				return turnRightImage;
		}
	}

	@Override
	public boolean OnMouseUp(int mouseX, int mouseY)
	{
		// While locked, taps are not consumed, so they pass on to other handlers.
		if (ThisApplication.isLocked) return false;
		if (!IsWithin(mouseX, mouseY)) return false;
		UVGui.GetInstance().DisplayDialog(new NavigateDialog());
		return true;
	}
}

/*
 * Draws a filled line diagram onto an Android Canvas. Paint maps the given x and y data ranges
 * into a plot area inset by top and bottom margins, then draws a gray grid, a zero line, a light
 * background series and a main series as filled polygons with outlines, a selected-x marker,
 * optional limit and average lines, and axis labels. The setters configure the screen offset,
 * limit lines, the second distance-label row and the active colors, and Paint reads those fields
 * when it runs. Paint leaves factorX and factorY holding the scale it used.
 */
package de.alsanor.framework.rungps.coreuv.components.diagram;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Point;

import de.alsanor.framework.rungps.coreuv.utils.DistanceFormat;
import de.alsanor.framework.rungps.coreuv.utils.FormatUtils;
import de.alsanor.framework.rungps.guiuv.UVGui;
import de.alsanor.framework.rungps.guiuv.graphics.UVGraphics;

import java.text.DecimalFormat;
import java.util.Vector;

public class DiagramPainter {

	// set by constructor
	Paint blackPen = new Paint();
	Paint grayPen = new Paint();
	Paint bluePen = new Paint();
	Paint redPen = new Paint();
	Paint darkBluePen = new Paint();
	Paint darkRedPen = new Paint();
	Paint darkLightBluePen = new Paint();
	Paint thickBluePen = new Paint();
	Paint thickRedPen = new Paint();
	Paint thickOrangePen = new Paint();

	Paint blackBrush = new Paint();
	Paint darkBlueBrush = new Paint();
	Paint lightBlueBrush = new Paint();
	Paint lightRedBrush = new Paint();
	Paint lightLightBlueBrush = new Paint();
	Paint lightYellowBrush = new Paint();
	Paint darkYellowPen = new Paint();
	Paint lightOrangeBrush = new Paint();
	Paint darkOrangePen = new Paint();
    Paint lightGreenBrush = new Paint();
    Paint darkGreenPen = new Paint();
	Paint lightGrayBrush = new Paint();
	Paint darkGrayPen = new Paint();
	
		
	// set by program
	float factorX = 1;
	/**
	 * Pixels per y unit (factorX likewise per x unit) from the latest Paint call; 1 before Paint
	 * has run or when the range is empty.
	 */
	float factorY = 1;
	int offsetX = 0;
	int offsetY = 0;
	int numberOfVLines = 5;
	/**
	 * Integer.MIN_VALUE keeps a line hidden, because Paint draws it only when it lies within
	 * minY..maxY, unless minY itself is Integer.MIN_VALUE.
	 */
	int yLowerLimit = Integer.MIN_VALUE;
	int yUpperLimit = Integer.MIN_VALUE;
	int avgY = Integer.MIN_VALUE;
	String rightHeadline; // on right side of y=0 line
	double secondYMultiplier;
	/**
	 * When true, Paint prints a second row of x labels in the other distance format.
	 */
	boolean drawSecondXLineWithAlternativeDistanceUnit = false;
	boolean drawSecondYLineWithAlternativeUnit = false;

	// active
	Paint diagramPaintingPen;
	/**
	 * Fill and outline for the main (imposed) series; SetDiagramBrushAndPen sets them.
	 */
	Paint diagramPaintingBrush;

	public DiagramPainter() {
		super();

		darkGrayPen.setColor(Color.rgb(146, 146, 146));
		darkGrayPen.setStrokeWidth(2);

		lightGrayBrush.setColor(Color.rgb(202, 202, 202));
		lightGrayBrush.setStyle(Style.FILL);
		
		darkGreenPen.setColor(Color.rgb(116, 198, 94));
		darkGreenPen.setStrokeWidth(2);

		lightGreenBrush.setColor(Color.rgb(176, 247, 157));
		lightGreenBrush.setStyle(Style.FILL);
		
		darkOrangePen.setColor(Color.rgb(159, 124, 57));
		darkOrangePen.setStrokeWidth(2);

		lightOrangeBrush.setColor(Color.rgb(255, 196, 72));
		lightOrangeBrush.setStyle(Style.FILL);
		
		darkYellowPen.setColor(Color.rgb(115, 109, 61));
		darkYellowPen.setStrokeWidth(2);

		lightYellowBrush.setColor(Color.rgb(186, 180, 125));
		lightYellowBrush.setStyle(Style.FILL);

		lightLightBlueBrush.setColor(Color.rgb(217, 223, 223));
		lightLightBlueBrush.setStyle(Style.FILL);

		blackBrush.setColor(Color.BLACK);
		blackBrush.setStyle(Style.FILL);

		darkBlueBrush.setColor(Color.rgb(0, 0, 139));
		darkBlueBrush.setStyle(Style.FILL);

		lightBlueBrush.setColor(Color.rgb(95, 158, 160));
		lightBlueBrush.setStyle(Style.FILL);

		lightRedBrush.setColor(Color.rgb(186, 134, 126));
		lightRedBrush.setStyle(Style.FILL);

		thickBluePen.setColor(Color.BLUE);
		thickBluePen.setStrokeWidth(2);

		thickRedPen.setColor(Color.RED);
		thickRedPen.setStrokeWidth(2);

		thickOrangePen.setColor(Color.rgb(255, 140, 0));
		thickOrangePen.setStrokeWidth(2);

		blackPen.setColor(Color.BLACK);
		grayPen.setColor(Color.GRAY);
		bluePen.setColor(Color.BLUE);
		bluePen.setStrokeWidth(2);
		redPen.setColor(Color.RED);

		darkBluePen.setColor(Color.rgb(48, 85, 88));
		darkBluePen.setStrokeWidth(2);

		darkRedPen.setColor(Color.rgb(99, 58, 53));
		darkRedPen.setStrokeWidth(2);

		darkLightBluePen.setColor(Color.rgb(153, 167, 167));
		darkLightBluePen.setStrokeWidth(2);

		// Start with the altitude pair so Paint has colors even if SetDiagramBrushAndPen is never
		// called.
		diagramPaintingPen = darkBluePen;
		diagramPaintingBrush = lightBlueBrush;
	}
	
	/**
	 * Both return the values computed by the last Paint call, so they only mean something after
	 * painting.
	 */
	public float getFactorX() {return factorX;}
	public float getFactorY() {return factorY;}
	
	/**
	 * Added to every coordinate Paint draws, so the diagram can sit anywhere on the canvas.
	 */
	public void SetScreenOffset(int offsetX, int offsetY) {
		this.offsetX = offsetX;
		this.offsetY = offsetY;
	}
	
	public void SetLimitsAndAverage(int yLowerLimit, int yUpperLimit, int avgY) {
		this.yLowerLimit = yLowerLimit;
		this.yUpperLimit = yUpperLimit;
		this.avgY = avgY;
	}

	public void SetDrawSecondXLineWithAlternativeDistanceUnit(boolean value) {
		drawSecondXLineWithAlternativeDistanceUnit = value;
	}

	public void SetDrawSecondYLineWithAlternativeUnit(boolean value,
			String rightHeadline, double secondYMultiplier) {
		drawSecondYLineWithAlternativeUnit = value;
		this.rightHeadline = rightHeadline;
		this.secondYMultiplier = secondYMultiplier;
	}

	/**
	 * Every DiagramYType value has a case, and speed and pace share the red pair; a null yType
	 * throws NullPointerException from the switch.
	 */
	public void SetDiagramBrushAndPen(DiagramDataProvider.DiagramYType yType) {
		switch (yType) {
		case speed: diagramPaintingBrush = lightRedBrush; diagramPaintingPen = darkRedPen; break;
        case pace: diagramPaintingBrush = lightRedBrush; diagramPaintingPen = darkRedPen; break;
		case altitude: diagramPaintingBrush = lightBlueBrush; diagramPaintingPen = darkBluePen; break;
		case heartRate: diagramPaintingBrush = lightYellowBrush; diagramPaintingPen = darkYellowPen; break;
		case temperature: diagramPaintingBrush = lightOrangeBrush; diagramPaintingPen = darkOrangePen; break;
		case cadence: diagramPaintingBrush = lightGreenBrush; diagramPaintingPen = darkGreenPen; break;
        case dilution: diagramPaintingBrush = lightGrayBrush; diagramPaintingPen = darkGrayPen; break;
		}
	}
	
	/**
	 * Layers go in a fixed order so later ones sit on top: grid, zero line, background fill, main
	 * fill and outline, background outline, selection marker, limit lines, labels. minX..maxX and
	 * minY..maxY set the visible window in data units, and height includes the margins.
	 */
	public void Paint(Canvas canvas, int minX, int maxX, int minY, int maxY, int selectedX, Vector<Point> imposePoints,
			Vector<Point> lightBluePoints,
			String yLeftHeadline, int width, int height, int textSize,
			DiagramDataProvider.DiagramXType xType, String yPattern, int yDivisor) {
		
		// A zero size draws nothing and leaves factorX and factorY from the previous call.
		if (width == 0 || height == 0)
			return;
		
		// settings

		numberOfVLines = Math.max(1, width / UVGui.Scale(48));
		// The plot area is the height minus a 1/21 top margin and a 1/5 bottom margin for the x
		// labels; e.g. height 420 gives margins 20 and 84 and a plot 316 px tall.
		int topMargin = (int) (height / 21);
		int bottomMargin = (int) (height / 5);
		int numberOfHLines = (int) ((height - topMargin - bottomMargin) / UVGui
				.Scale(32));
		// Very small views get no horizontal grid lines and no intermediate y labels.
		if (height <= 50)
			numberOfHLines = 0; // prevent display of nonsense

		// fullHeight keeps the whole view height for clamping and the selection marker; from here
		// on height means the plot height only.
		int fullHeight = height;
		height -= bottomMargin;
		height -= topMargin;

		// how many pixels do we need for 1 unit in x / y axes

		if (maxX == minX)
			factorX = 1;
		else
			factorX = (float) width / (maxX - minX);
		// An empty range would divide by zero, so the factor falls back to 1 pixel per unit; e.g.
		// a plot 316 px tall over y 0..158 gives factorY 2.
		if (maxY == minY)
			factorY = 1;
		else
			factorY = (float) height / (maxY - minY);

		if (Double.isInfinite(factorX))
			factorX = 1;
		if (Double.isInfinite(factorY))
			factorY = 1;

		// compute the x-values of the vertical lines

		int vLineDiff = (int) ((float) (maxX - minX) / (numberOfVLines - 0.5f));
		if (vLineDiff == 0)
			vLineDiff = 100;
		Vector<Float> linePosX = new Vector<Float>();

		// add lines from right to left
		int lineX = maxX - minX - (int) ((float) (maxX % vLineDiff));
		linePosX.add((float) lineX);
		for (int i = 1; i < numberOfVLines; i++) {
			lineX -= vLineDiff;
			linePosX.add((float) lineX);
		}

		// Each line position is turned once into pixels for drawing and once back into data units
		// (offset plus minX) for its label.
		Vector<Integer> linePosXPixels = new Vector<Integer>(); // px
		for (int i = 0; i < numberOfVLines; i++) {
			linePosXPixels.add((int) (linePosX.elementAt(i) * factorX));
		}

		Vector<Integer> linePosXUnits = new Vector<Integer>(); // units
		for (int i = 0; i < numberOfVLines; i++) {
			linePosXUnits.add((int) linePosX.elementAt(i).floatValue() + minX);

		}

		// draw vertical grid lines
		for (int i = 0; i < numberOfVLines; i++) {
			canvas.drawLine(offsetX + linePosXPixels.elementAt(i), offsetY
					+ topMargin, offsetX + linePosXPixels.elementAt(i), offsetY
					+ height + topMargin, grayPen);
		}

		// draw top limit
		canvas.drawLine(offsetX, offsetY + topMargin, offsetX + width - 1,
				offsetY + topMargin, grayPen);

		// draw horizontal grid lines
		for (int i = 1; i < numberOfHLines; i++) {
			// The lines split the plot height evenly; i starts at 1 because the top border is
			// drawn above and the bottom line later.
			int y = offsetY + topMargin + (i * height / (numberOfHLines));
			canvas.drawLine(offsetX, y, offsetX + width - 1, y, grayPen);
		}

		// draw y=0 line
		int zeroY = (int) (minY * factorY) + height + topMargin;
		if (zeroY >= 0 && zeroY <= height + topMargin)
			canvas.drawLine(offsetX, offsetY + zeroY, offsetX + width - 1,
					offsetY + zeroY, blackPen);

		if (zeroY < 0)
			zeroY = 0;
		if (zeroY > fullHeight)
			zeroY = fullHeight;
		
		// draw light blue background graph
		
		Vector<Point> dotsLightBlue = new Vector<Point>();
		// The series needs more than two points. The polygon opens and closes on the baseline at
		// zeroY, so the fill reaches to the zero row.
		if (lightBluePoints != null && lightBluePoints.size() > 2) {			
			boolean firstPoint = true;
			int lastPX = 0, lastPY = 0;
			long sum = 0;
			int acount = 0;
			for (Point DPoint : lightBluePoints) {
				int px = (int) ((DPoint.x - minX) * factorX);
				int py = (int) ((DPoint.y - minY) * factorY);
				if (firstPoint) // set first point
				{
					if (px < width) {
						dotsLightBlue.add(new Point(
								offsetX + px, offsetY + zeroY));
						dotsLightBlue.add(new Point(offsetX +px,
								offsetY + height + topMargin - py));
					} else {
						dotsLightBlue.add(new Point(offsetX + px, offsetY + zeroY));
						dotsLightBlue.add(new Point(offsetX + px, offsetY + height + topMargin - py));
					}
					firstPoint = false;
				} else {
					// Samples that map to one pixel column are merged: the previous point is
					// dropped and replaced by the running average of their py values, and a new
					// column resets the sum.
					if (px == lastPX) {
						// combine y-values of points with same x to average
						dotsLightBlue.remove(dotsLightBlue.size() - 1);
					} else {
						sum = 0;
						acount = 0;
					}

					sum += py;
					acount++;

					// The plotted offset averages this column's mean with the previous sample's
					// raw py, smoothing the curve; e.g. previous py 30 and py 10 in a new column
					// give (10+30)/2 = 20, then py 20 in the same column gives mean 15 and, with
					// lastPY now 10, offset 12.
					long asum = sum / acount;
					 
					// add averaged point
					Point PP = new Point(offsetX + px, offsetY + height + topMargin
							- ((int) asum + lastPY) / 2);
					// Clamp into the view so values outside minY..maxY stay on screen.
					if (PP.y > offsetY + fullHeight)
						PP.y = offsetY + fullHeight - 1;
					if (PP.y < offsetY)
						PP.y = offsetY;
					dotsLightBlue.add(PP);
				}

				lastPX = px;
				lastPY = py;
			}

			// The closing point returns to the baseline under the last column.
			if (lastPX < width)
				dotsLightBlue
						.add(new Point(offsetX + lastPX, offsetY + zeroY));
			else
				dotsLightBlue.add(new Point(offsetX + lastPX, offsetY + zeroY));

			// Filled first so everything after it draws over this background area.
			UVGraphics.drawPolygon(canvas, dotsLightBlue, lightLightBlueBrush);

			// remove y==0 - elements to prevent drawLines()
			// drawing a polygon line
			if (dotsLightBlue.size() > 3) {
				// The two baseline points are dropped after filling, so the outline drawn later
				// traces only the data curve.
				dotsLightBlue.remove(0);
				dotsLightBlue.remove(dotsLightBlue.size() - 1);
			}
		}

		// draw imposed graph

		if (imposePoints != null && imposePoints.size() > 2) {

			// Same column merging and smoothing as the background series, filled with the pair
			// chosen by SetDiagramBrushAndPen.
			Vector<Point> dots = new Vector<Point>();
			boolean firstPoint = true;
			int lastPX = 0, lastPY = 0;
			long sum = 0;
			int acount = 0;
			for (Point DPoint : imposePoints) {
				int px = (int) ((DPoint.x - minX) * factorX);
				int py = (int) ((DPoint.y - minY) * factorY);
				if (firstPoint) // set first point
				{
					if (px < width) {
						dots.add(new Point(offsetX + px, offsetY + zeroY));
						dots.add(new Point(offsetX + px, offsetY + height + topMargin - py));
					} else {
						dots.add(new Point(offsetX + px, offsetY + zeroY));
						dots.add(new Point(offsetX + px, offsetY + height + topMargin - py));
					}
					firstPoint = false;
				} else {
					if (px == lastPX) {
						// combine y-values of points with same x to average
						dots.remove(dots.size() - 1);
					} else {
						sum = 0;
						acount = 0;
					}

					sum += py;
					acount++;

					long asum = sum / acount;

					// add averaged point
					Point PP = new Point(offsetX + px, offsetY + height + topMargin
							- ((int) asum + lastPY) / 2);
					if (PP.y > offsetY + fullHeight)
						PP.y = offsetY + fullHeight - 1;
					if (PP.y < offsetY)
						PP.y = offsetY;
					dots.add(PP);
				}

				lastPX = px;
				lastPY = py;
			}

			if (lastPX < width)
				dots.add(new Point(offsetX + lastPX, offsetY + zeroY));
			else
				dots.add(new Point(offsetX + lastPX, offsetY + zeroY));

			UVGraphics.drawPolygon(canvas, dots, diagramPaintingBrush);

			// remove y==0 - elements to prevent drawLines()
			// drawing a polygon line
			if (dots.size() > 3) {
				dots.remove(0);
				dots.remove(dots.size() - 1);
			}

			// draw line
            float[] p = UVGraphics.pointVector2LinesFloatArray(dots);
            // The outline follows the fill, with the point list turned into the float array form
            // that drawLines takes.
            canvas.drawLines(p, diagramPaintingPen);
		}

		// draw second graph - always blue color

		if (dotsLightBlue.size() > 2) {

			// draw line
            float[] p = UVGraphics.pointVector2LinesFloatArray(dotsLightBlue);
            // The background outline is drawn after the main fill so it stays visible where the
            // two series overlap.
            canvas.drawLines(p, darkLightBluePen);
		}
				
		// draw selected position
		
		int selectedPX = (int) ((selectedX - minX) * factorX);
		// A selection at maxX maps to exactly width, one pixel past the last column the grid uses,
		// so it is pulled back to width-1.
		if (selectedPX == width) selectedPX = width-1;
		canvas.drawLine(offsetX + selectedPX, offsetY, offsetX + selectedPX,
				offsetY + fullHeight - 1, redPen);
		
		// draw lower value limit
		if (yLowerLimit <= maxY && yLowerLimit >= minY) {
			// Limit and average lines use the same y mapping as the zero line and are skipped when
			// outside minY..maxY.
			int ypos = offsetY + height + topMargin
					- (int) ((yLowerLimit - minY) * factorY);
			canvas
					.drawLine(offsetX, ypos, offsetX + width - 1, ypos,
							thickBluePen);
		}

		// draw upper value limit
		if (yUpperLimit <= maxY && yUpperLimit >= minY) {
			int ypos = offsetY + height + topMargin
					- (int) ((yUpperLimit - minY) * factorY);
			canvas
					.drawLine(offsetX, ypos, offsetX + width - 1, ypos,
							thickRedPen);
		}

		// draw avg value limit
		if (avgY <= maxY && avgY >= minY) {
			int ypos = offsetY + height + topMargin - (int) ((avgY - minY) * factorY);
			canvas.drawLine(offsetX, ypos, offsetX + width - 1, ypos,
					thickOrangePen);
		}

		// draw x axis numbers
		blackBrush.setTextSize(textSize);

		// The first label belongs to the rightmost grid line; the others follow leftward.
		canvas.drawText(FormatX(linePosXUnits.elementAt(0), xType), offsetX
				+ linePosXPixels.elementAt(0), offsetY + height + topMargin
				+ textSize, blackBrush);
		if (!Float.isInfinite(factorX))
			for (int i = 1; i < numberOfVLines; i++) {
				canvas.drawText(FormatX(linePosXUnits.elementAt(i), xType),
						offsetX + linePosXPixels.elementAt(i), offsetY + height
								+ topMargin + textSize, blackBrush);
			}
		if (drawSecondXLineWithAlternativeDistanceUnit) {
			// The shared FormatUtils.distanceFormat is flipped between METERS and MILES so FormatX
			// prints the other unit one text row lower, then flipped back below; the two flips
			// must stay paired or the global setting stays switched.
			FormatUtils.distanceFormat = FormatUtils.distanceFormat == DistanceFormat.METERS ? DistanceFormat.MILES : DistanceFormat.METERS;
			canvas.drawText(FormatX(linePosXUnits.elementAt(0), xType), offsetX
					+ linePosXPixels.elementAt(0), offsetY + height + topMargin
					+ textSize * 2, blackBrush);
			if (!Float.isInfinite(factorX))
				for (int i = 1; i < numberOfVLines; i++) {
					canvas.drawText(FormatX(linePosXUnits.elementAt(i), xType),
							offsetX + linePosXPixels.elementAt(i), offsetY
									+ height + topMargin + textSize * 2,
							blackBrush);
				}
			FormatUtils.distanceFormat = FormatUtils.distanceFormat == DistanceFormat.METERS ? DistanceFormat.MILES : DistanceFormat.METERS;
		}

		// draw bottom line
		canvas.drawLine(offsetX, offsetY + height + topMargin, offsetX + width - 1, offsetY
				+ height + topMargin, grayPen);


		// draw y axis numbers for min y.. max y

		if (minY < Integer.MAX_VALUE) {
			// Integer.MAX_VALUE for minY and Integer.MIN_VALUE for maxY count as no value and get
			// no label.
			canvas.drawText(FormatY(minY, yPattern, yDivisor), offsetX + 2,
					offsetY + height + topMargin - UVGui.Scale(15) + textSize,
					blackBrush);
		}
		if (maxY > Integer.MIN_VALUE)
			canvas.drawText(FormatY(maxY, yPattern, yDivisor), offsetX + 2,
					offsetY + textSize + topMargin, blackBrush);

		// draw equally spaced the numbers

		if (maxY > Integer.MIN_VALUE && minY < Integer.MAX_VALUE) {
			for (int i = 1; i < numberOfHLines; i++) {
				int y = offsetY + topMargin + (i * height / (numberOfHLines));
				// The step is divided before it is multiplied by i; e.g. maxY 100, minY 0 and 3
				// lines give step 33 and labels 67 and 34.
				int actYVal = maxY
						- ((maxY - minY) / (numberOfHLines) * i);

				// zero is not drawn
				if (actYVal != 0)
					canvas.drawText(FormatY(actYVal, yPattern, yDivisor),
							offsetX + 2 + textSize, y, blackBrush);
			}
		}

		// Drawn last, two text rows below the top margin, over the grid and curves.
		canvas.drawText(yLeftHeadline, offsetX + 2, offsetY + topMargin
				+ 2 * textSize, darkBlueBrush);
	}

	/**
	 * Time values go to FormatTimeShort unchanged; distances are divided by 1000 before
	 * FormatDistance and get the current unit appended, e.g. 2500 becomes 2.5.
	 */
	String FormatX(int value, DiagramDataProvider.DiagramXType xType) {
		if (xType == DiagramDataProvider.DiagramXType.time)
			return FormatUtils.FormatTimeShort(value);
		else
			return FormatUtils.FormatDistance((double) value / 1000) + " "
					+ FormatUtils.DistanceUnit();
	}
	
	String FormatY(int value, String pattern, int mult) {
		// Pattern "0:00" reads value as minutes times 100 plus hundredths of a minute; e.g. 525
		// gives min 5 and sec 25*6/10 = 15, so "5:15". A null pattern throws here.
		if (pattern.equals("0:00")) {
			int min = value / 100;
			int sec = (value - (min*100))*6/10;
			return String.format("%d:%02d", min, sec);
		}
		else {
		    // Other patterns format value / mult; float division means a mult of 0 yields infinity
		    // or NaN instead of an exception. A new formatter is built on each call.
		    DecimalFormat myFormatter = new DecimalFormat(pattern);
		    return myFormatter.format((float) value / (float) mult);
		}
	}
	
}

/*
 * Static helpers that turn Android Point data into drawing calls. Triangles and polygons become
 * closed Path outlines drawn with the caller's Paint. A point list becomes the flat x0,y0,x1,y1
 * float array that Canvas.drawLines uses.
 */
package de.alsanor.framework.rungps.guiuv.graphics;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;

import java.util.List;
import java.util.Vector;

public class UVGraphics {

	public static void drawTriangle(Canvas canvas, Point p1, Point p2, Point p3,
			Paint paint) {

		Path path = new Path();

		path.moveTo(p1.x, p1.y);
		path.lineTo(p2.x, p2.y);
		path.lineTo(p3.x, p3.y);
		// Returning to p1 closes the outline, so a stroked paint draws all three edges.
		path.lineTo(p1.x, p1.y);

		canvas.drawPath(path, paint);
	}

	public static void drawPolygon(Canvas canvas, Vector<Point> polygon,
			Paint paint) {

		if (polygon.size() < 3)
			return;

		// Starting at the last point makes the loop's first lineTo draw the closing edge to the
		// first point, so every edge is drawn; lists of fewer than three points draw nothing.
		Point startPoint = polygon.elementAt(polygon.size() - 1);

		Path path = new Path();

		path.moveTo(startPoint.x, startPoint.y);
		for (Point p1 : polygon) {
			path.lineTo(p1.x, p1.y);
		}

		canvas.drawPath(path, paint);
	}

	public static float[] pointVector2LinesFloatArray(
			List<Point> pointVector) {

		// Each consecutive pair of points gives one segment of four floats, so three points yield
		// 2 segments and 8 floats.
		float[] f = new float[(pointVector.size() - 1) * 4];

		int i = 0;
		Point startPoint = null;
		for (Point endPoint : pointVector) {
			if (startPoint != null) {
				f[i++] = startPoint.x;
				f[i++] = startPoint.y;
				f[i++] = endPoint.x;
				f[i++] = endPoint.y;
			}
			startPoint = endPoint;
		}

		return f;
	}
}

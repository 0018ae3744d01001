/*
 * Turns a planned route into altitude-over-distance diagram points on the same distance axis as
 * the running training, so the route ahead lines up with the distance already covered. Compute
 * stores the x and y bounds in fields as it runs, and the Get methods only report them, so they
 * hold meaningful values only after a Compute call.
 */
package de.alsanor.framework.rungps.coreuv.components.diagram;

import android.graphics.Point;

import de.alsanor.framework.rungps.coreuv.components.navigator.Route;
import de.alsanor.framework.rungps.coreuv.data.training.TrainingProfile;
import de.alsanor.framework.rungps.coreuv.utils.FormatUtils;

import java.util.Vector;

public class RouteDiagramDataProvider implements DiagramDataProvider
{
  final int MAX_VALUE = 100000;
  final int MIN_VALUE = -100000;

  Route route;
  TrainingProfile trainingProfile;
  int minX, maxX;
  int minY, maxY;
  int index;

  public RouteDiagramDataProvider(Route r, TrainingProfile trainingProfile)
  {
    this.route = r;
    this.trainingProfile = trainingProfile;
  }

  public Vector<Point> Compute(DiagramXType xType, DiagramYType yType, int minX, int maxXDiff, boolean bAutoScale)
  {
    // Returns null rather than an empty list; the bounds fields then keep their earlier values.
    if (route == null || route.getNumberOfTrackPoints() == 0) return null;
    Vector<Point> pointList = new Vector<Point>();

    this.minX = minX;
    this.maxX = minX + maxXDiff;
    minY = Integer.MAX_VALUE;
    maxY = Integer.MIN_VALUE;

    if (xType == DiagramXType.time) {
      // TODO: implementation
      return null;
    }

    if (xType == DiagramXType.distance && yType == DiagramYType.altitude)
    {
      double d1 = trainingProfile.trainingDistance;
      double d2 = route.getRemainingDistance();
      if (d2 > route.getTotalLength()) d2 = route.getTotalLength();

      // maxX2 is the training distance at which the route ends, meaning distance covered plus the
      // capped remaining distance, and each point's x is maxX2 minus its inverse distance.
      int maxX2 = (int) (d1 + d2);
      int dx, minY;

      // A minX of -1 or a width of Integer.MAX_VALUE makes the window follow the runner: the whole
      // route from 0, or the given width with a quarter of it ahead; for example, width 2000 at
      // 5000 covered gives 3500 to 5500.
      if ((minX == -1) || (maxXDiff == Integer.MAX_VALUE))
      {
        dx = (int) d1;
        this.maxX = dx;
        if (maxXDiff == Integer.MAX_VALUE)
        {
          // 100% zoom: whole route
          this.minX = 0;
          this.maxX = dx + (int) d2;
        }
        else
        {
          int preZoom = maxXDiff >> 2;      // 1/4 of what is shown before
          this.maxX = dx + preZoom;
          this.minX = this.maxX - maxXDiff;
        }
      }

      // Skips points at or right of maxX from the end, then returns to the nearest of them so the
      // curve reaches the right edge; if all lie beyond, index ends at -1 and no points are added.
      index = route.getNumberOfTrackPoints() - 1;
      int lastIndex = -1;
      do
      {
        int distance = maxX2 - (int) route.getInverseDistanceAtIndex(index);
        if (distance >= this.maxX)
        {
          lastIndex = index; index--; continue;
        }

        if (lastIndex != -1) index = lastIndex;
        break;
      }
      while (index >= 0);

      while (index >= 0)
      {
        int distance = maxX2 - (int) route.getInverseDistanceAtIndex(index);

        switch (yType)
        {
        case altitude:
          minY = (int) (route.GetTrackPoint(index).altitude * FormatUtils.AltitudeConversionFactor());
          break;
        default:
          minY = 0;
        }
        if (minY < MIN_VALUE || minY > MAX_VALUE) minY = 0;

        this.minY = Math.min(this.minY, minY);
        this.maxY = Math.max(this.maxY, minY);

        pointList.add(new Point(distance, minY));
        // The first point left of minX is kept before stopping, so the curve, built right to left,
        // reaches the left edge.
        if (distance < this.minX) break;
        index--;
      }
    }

    return pointList;
  }

  public int GetMaxX() { return maxX; }
  public int GetMinX() { return minX; }
  public int GetMaxY() { return maxY; }
  public int GetMinY() { return minY; }
  public int GetAvgY() { return Integer.MIN_VALUE; }
  public int GetYUpperLimit() { return Integer.MIN_VALUE; }
  public int GetYLowerLimit() { return Integer.MIN_VALUE; }
}

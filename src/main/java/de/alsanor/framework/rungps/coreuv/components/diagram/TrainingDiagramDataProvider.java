/*
 * Builds diagram points from the recorded training protocol, plotting speed, pace, altitude, heart
 * rate, cadence, temperature or GPS dilution against elapsed seconds or training distance. Compute
 * walks the protocol backwards from the newest entry, using GetNextPositionEntry to skip entries
 * of unsuitable type and the shared index field as its cursor, and adds points from right to left
 * until one falls left of the window. It then fixes the y range, either from the data or from the
 * profile's extremes, and calls ComputeLimitAndAverage, which takes the current interval's limits
 * and the training averages for the Get methods to report.
 */
package de.alsanor.framework.rungps.coreuv.components.diagram;

import android.graphics.Point;

import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;
import de.alsanor.framework.rungps.coreuv.data.interval.Interval;
import de.alsanor.framework.rungps.coreuv.data.interval.IntervalTraining;
import de.alsanor.framework.rungps.coreuv.data.training.TrainingEntry;
import de.alsanor.framework.rungps.coreuv.data.training.TrainingEntryType;
import de.alsanor.framework.rungps.coreuv.data.training.TrainingProfile;
import de.alsanor.framework.rungps.coreuv.utils.DistanceFormat;
import de.alsanor.framework.rungps.coreuv.utils.FormatUtils;

import java.util.Vector;

public class TrainingDiagramDataProvider implements DiagramDataProvider
{
  final int MAX_VALUE = 100000;
  final int MIN_VALUE = -100000;
  final int MAX_YVALUE_PACE = 1500;

  TrainingProfile trainingProfile;

  Vector<TrainingEntry> trainingProtocol;
  int minX, maxX;
  int minY, maxY;
  boolean noPositionAllowed;
  int index;

  /**
   * Integer.MIN_VALUE is kept until ComputeLimitAndAverage assigns a value for the chosen y type.
   */
  int yLowerLimit = Integer.MIN_VALUE, yUpperLimit = Integer.MIN_VALUE;
  int avgY = Integer.MIN_VALUE;

  public TrainingDiagramDataProvider(TrainingProfile t)
  {
    this.trainingProfile = t;
  }

  public Vector<Point> Compute(DiagramXType xType, DiagramYType yType, int minX, int maxXDiff, boolean bAutoScale)
  {
    // An empty protocol returns null before any bound is reset, so the getters still report the
    // previous call.
    if (trainingProfile.getTrainingProtocol().size() == 0) return null;
    trainingProtocol = trainingProfile.getTrainingProtocol();

    Vector<Point> pointList = new Vector<Point>();

    this.minX = minX;
    this.maxX = minX + maxXDiff;
    this.minY = Integer.MAX_VALUE;
    this.maxY = Integer.MIN_VALUE;

    // Speed, pace and altitude use only Position entries, while these four y types also accept
    // NoPosition entries.
    this.noPositionAllowed =
        (yType == DiagramYType.cadence)
        || (yType == DiagramYType.dilution)
        || (yType == DiagramYType.heartRate)
        || (yType == DiagramYType.temperature)
      ;

    if (xType == DiagramXType.time)
    {
      // The protocol's monitor is held for the whole walk, so the index stays consistent with
      // other code that locks the same vector.
      synchronized (trainingProtocol)
      {
        index = trainingProtocol.size() - 1;

        // In follow or 100% mode, the right edge is the lap stopwatch in seconds, and the left
        // edge is either 0 or that value minus the width.
        if ((minX == -1) || (maxXDiff == Integer.MAX_VALUE))
        {
          this.maxX = (int) (trainingProfile.getLapStopWatch().Ticks() / 1000);
          if (maxXDiff == Integer.MAX_VALUE) this.minX = 0;        // 100% zoom
          else this.minX = this.maxX - maxXDiff;
        }

        int lastIndex = -1;
        // This test uses the parameter minX, so with an explicit window, entries at or right of
        // maxX are skipped and the cursor steps back to the nearest of them; if none remains, it
        // returns null without limits or averages.
        if ((minX != -1) && (maxXDiff != Integer.MAX_VALUE))      // not in 100% zoom mode
        {
          do
          {
            TrainingEntry te = GetNextPositionEntry();
            if (te == null) return null;
            int currentX = (int) (te.elapsedTime / 1000);
            if (currentX < this.maxX)
            {
              if (lastIndex != -1) index = lastIndex;
              break;
            }
            lastIndex = index; index--;
          }
          while (true);
        }

        // This local running average uses 100000 to mean "not set yet" and is separate from the
        // avgY field.
        int avgY = 100000;
        do
        {
          TrainingEntry te = GetNextPositionEntry();
          // GetNextPositionEntry leaves index on the returned entry, so the decrement moves the
          // cursor past it for the next round.
          index--;
          if (te == null) break;
          int currentX = (int) (te.elapsedTime / 1000);
          int currentY;
          switch (yType)
          {
          case speed:
            currentY = (int) (10 * te.speed * FormatUtils.SpeedConversionFactor());
            break;
          case pace:
            double speed = te.speed * FormatUtils.SpeedConversionFactor();
            if (speed == 0) currentY = 0;
            else
              currentY = (int) (6000 / speed);
            break;
          case altitude:
            currentY = (int) (te.position.altitude * FormatUtils.AltitudeConversionFactor());
            break;
          case heartRate:
            currentY = te.heartRate;
            break;
          case cadence:
            currentY = te.cadence;
            break;
          case temperature:
            currentY = te.temperature;
            break;
          case dilution:
            currentY = te.gpsDilution;
            break;
          default:
            currentY = 0;
          }
          if (currentY < MIN_VALUE || currentY > MAX_VALUE) currentY = 0;
          // Each plotted value is halved together with the previous one, e.g. 100 then 120 plots
          // 110, which smooths the time series; min and max follow the smoothed values.
          if (avgY != 100000) avgY = (currentY + avgY) >> 1;
          else avgY = currentY;

          this.minY = Math.min(this.minY, avgY);
          this.maxY = Math.max(this.maxY, avgY);

          // after the calculation of the avg value !
          pointList.add(new Point(currentX, avgY));
          if (currentX < this.minX) break;
        }
        while (index >= 0);
      }
    }

    if (xType == DiagramXType.distance)
    {
      synchronized (trainingProtocol)
      {
        index = trainingProtocol.size() - 1;

        // 0x7FFFFFFF equals Integer.MAX_VALUE; in 100% mode the window spans 0 to the distance
        // covered, otherwise a quarter of the width lies ahead, as in the route provider.
        if ((minX == -1) || (maxXDiff == 0x7FFFFFFF))
        {
          if (maxXDiff == Integer.MAX_VALUE)
          {
            int dx = (int) trainingProfile.trainingDistance;
            this.maxX = dx;
            this.minX = 0;
          }
          else
          {
            int dx = (int) trainingProfile.trainingDistance;
            int preZoom = maxXDiff >> 2;      // 1/4 of what is shown before
            this.maxX = dx + preZoom;
            this.minX = this.maxX - maxXDiff;
          }
        }

        int lastIndex = -1;
        if ((minX != -1) && (maxXDiff != Integer.MAX_VALUE))
        {
          do
          {
            TrainingEntry te = GetNextPositionEntry();
            if (te == null) return null;
            int currentX = (int) te.trainingDistance;
            if (currentX < this.maxX)
            {
              if (lastIndex != -1) index = lastIndex;
              break;
            }
            lastIndex = index; index--;
          }
          while (true);
        }

        // Unlike the time axis, distance points are plotted without averaging.
        do
        {
          TrainingEntry te = GetNextPositionEntry();
          index--;
          if (te == null) break;

          int currentX = (int) te.trainingDistance;
          int currentY;
          switch (yType)
          {
          case speed:
            currentY = (int) (10 * te.speed * FormatUtils.SpeedConversionFactor());
            break;
          case pace:
            double speed = te.speed * FormatUtils.SpeedConversionFactor();
            if (speed == 0) currentY = 0;
            else
              currentY = (int) (6000 / speed);
            break;
          case altitude:
            currentY = (int) (te.position.altitude * FormatUtils.AltitudeConversionFactor());
            break;
          case heartRate:
            currentY = te.heartRate;
            break;
          case cadence:
            currentY = te.cadence;
            break;
          case temperature:
            currentY = te.temperature;
            break;
          case dilution:
            currentY = te.gpsDilution;
            break;
          default:
            currentY = 0;
          }
          if (currentY < MIN_VALUE || currentY > MAX_VALUE) currentY = 0;

          this.minY = Math.min(this.minY, currentY);
          this.maxY = Math.max(this.maxY, currentY);

          pointList.add(new Point(currentX, currentY));
          if (currentX < this.minX) break;
        }
        while (index >= 0);
      }
    }

    // Pace caps its top at 1500, so a very slow speed of 2, which gives pace 3000, does not
    // stretch the scale.
    if ((yType == DiagramYType.pace) && (maxY > MAX_YVALUE_PACE)) maxY = MAX_YVALUE_PACE;

    // Fixed scaling replaces the data range with profile extremes: pace keeps its computed top,
    // and dilution and other types keep the data range.
    if (!bAutoScale)
    {
      // fixed scaling also for 100% zoom mode
      switch (yType)
      {
      case speed:
        maxY = (int) (10 * trainingProfile.maxSpeed * FormatUtils.SpeedConversionFactor());
        minY = 0;
        break;
      case pace:
        minY = 0;
        break;
      case altitude:
        maxY = (int) (trainingProfile.maxAltitude * FormatUtils.AltitudeConversionFactor());
        minY = (int) (trainingProfile.minAltitude * FormatUtils.AltitudeConversionFactor());
        break;
      case heartRate:
        maxY = trainingProfile.maxHeartRate;
        minY = trainingProfile.minHeartRate;
        break;
      case cadence:
        maxY = trainingProfile.maxCadence * 10;
        minY = trainingProfile.minCadence * 10;
        break;
      case temperature:
        maxY = (int) (trainingProfile.maxTemperature * 10);
        minY = (int) (trainingProfile.minTemperature * 10);
        break;
      }
      // Out-of-range fixed bounds fall back to 0, like out-of-range samples.
      if (minY < MIN_VALUE || minY > MAX_VALUE) minY = 0;
      if (maxY < MIN_VALUE || maxY > MAX_VALUE) maxY = 0;
    }

    ComputeLimitAndAverage(yType);

    return pointList;
  }

  public int GetMaxX() { return maxX; }
  public int GetMinX() { return minX; }
  public int GetMaxY() { return maxY; }
  public int GetMinY() { return minY; }

  /**
   * Returns the entry at or before index that has an allowed type, leaving index on it, or null
   * once index drops below 0.
   */
  TrainingEntry GetNextPositionEntry()
  {
    while (true)
    {
      if (index < 0) return null;
      TrainingEntry te = trainingProtocol.elementAt(index);
      TrainingEntryType t = te.type;
      if (t == TrainingEntryType.Position ||
          (noPositionAllowed && t == TrainingEntryType.NoPosition))
        return trainingProtocol.elementAt(index);
      index--;
    }
  }

  void ComputeLimitAndAverage(DiagramYType yType)
  {
    // Limits come from the global profile and the interval matching the current elapsed seconds
    // and distance, while the speed average uses this provider's profile.
    TrainingProfile tp = RunGPSBase.getInstance().getTrainingProfile();
    IntervalTraining intv = RunGPSBase.getInstance().GetIntervalTraining();
    long currentTimeMillis = tp.getLapStopWatch().Ticks();
    int intervalIndex = intv.GetIntervalIndex((int) (currentTimeMillis / 1000), tp.trainingDistance);
    Interval interval = intv.GetInterval(intervalIndex);
    switch (yType)
    {
    case speed:
      double speed = interval.maxSpeed;
      // 0.621371 converts kilometres to miles; the speed limits apply it directly instead of
      // SpeedConversionFactor.
      if (FormatUtils.distanceFormat == DistanceFormat.MILES) speed *= 0.621371;
      yUpperLimit = (int) (10 * speed);
      speed = interval.minSpeed;
      if (FormatUtils.distanceFormat == DistanceFormat.MILES) speed *= 0.621371;
      yLowerLimit = (int) (10 * speed);
      avgY = (int) (10 * trainingProfile.avgSpeedTotal * FormatUtils.SpeedConversionFactor());
      break;
    case pace:
      speed = interval.maxSpeed;
      if (FormatUtils.distanceFormat == DistanceFormat.MILES) speed *= 0.621371;
      // The upper pace limit comes from the maximum speed, so it is the smaller number: max 12
      // gives 500 and min 10 gives 600.
      yUpperLimit = (int) (6000 / speed);
      speed = interval.minSpeed;
      if (FormatUtils.distanceFormat == DistanceFormat.MILES) speed *= 0.621371;
      yLowerLimit = (int) (6000 / speed);
      avgY = (int) (6000 / (trainingProfile.avgSpeedTotal * FormatUtils.SpeedConversionFactor()));
      break;
    case heartRate:
      yLowerLimit = interval.minHeartRate;
      yUpperLimit = interval.maxHeartRate;
      avgY = (int) tp.avgHeartRate;
      break;
    // Cadence and temperature set only an average, and altitude and dilution set nothing, so the
    // limit fields keep earlier values or Integer.MIN_VALUE.
    case cadence:
      avgY = (int) (tp.avgCadence * 10);
      break;
    case temperature:
      avgY = (int) (tp.avgTemperature * 10);
      break;
    }
  }

  public int GetYUpperLimit() { return yUpperLimit; }
  public int GetYLowerLimit() { return yLowerLimit; }
  public int GetAvgY() { return avgY; }
}

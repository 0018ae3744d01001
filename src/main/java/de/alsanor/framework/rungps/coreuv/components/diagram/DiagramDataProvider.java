/*
 * Declares the source a diagram reads: Compute turns a choice of x and y measure plus pixel sizes
 * into a list of points, and the getters report the x and y ranges, limit values and an average.
 */
package de.alsanor.framework.rungps.coreuv.components.diagram;

import android.graphics.Point;

import java.util.Vector;

public interface DiagramDataProvider {

	public static enum DiagramXType {distance, time}
	public static enum DiagramYType {speed, altitude, heartRate, dilution, cadence, temperature, pace}

	public abstract Vector<Point> Compute(DiagramXType xType,
                                          DiagramYType yType, int height, int topPx, boolean withLower);

	public abstract int GetMinX();

	public abstract int GetMaxX();

	public abstract int GetMinY();

	public abstract int GetMaxY();

	public abstract int GetYLowerLimit();

	public abstract int GetYUpperLimit();

	public abstract int GetAvgY();

}

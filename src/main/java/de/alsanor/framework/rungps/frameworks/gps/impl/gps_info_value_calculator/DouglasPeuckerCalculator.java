/*
 * Keeps a buffer of track points, each projected to planar x/y, and marks with isUsed the points
 * that survive Douglas-Peucker simplification. Subclasses append entries, set lastLat, lastLng and
 * posRef, and trim the buffer with stripBufferByBufferSize before calling douglasPeucker(). That
 * call resets every flag and then recursively marks chord endpoints. It splits at the interior
 * point farthest from the chord whenever that distance exceeds MAX_DISTANCE in projected units.
 */
package de.alsanor.framework.rungps.frameworks.gps.impl.gps_info_value_calculator;

import de.alsanor.framework.rungps.frameworks.gps.Position;

import java.util.Iterator;
import java.util.Vector;

/* 
 * Smoothes a GPS track by the Douglas-Peucker algorithm
 */
public abstract class DouglasPeuckerCalculator
{
	class Entry
	{
		public double lat;
		public double lng;
		public double x;
		public double y;
		public double distance;
		public double speed;
		public long timestamp;
		public boolean isUsed = false;
	}

	static final double MAX_DISTANCE = 15d;

	protected Vector<Entry> buffer = new Vector<Entry>();
	
	protected double lastLat;
	protected double lastLng;
	protected Position posRef;

	protected void stripBufferByBufferSize(int maxBufferSize)
	{
		// Removes the oldest entries from the front until at most maxBufferSize remain.
		if(buffer.size() > maxBufferSize)
			while(buffer.size() > maxBufferSize)
				buffer.remove(0);
	}
	
	protected void douglasPeucker()
	{
		// With fewer than three entries there is no interior point to test, and the flags keep
		// their earlier values.
		if(buffer.size() < 3) return;
		
		Iterator<Entry> iterator = buffer.iterator();
		while(iterator.hasNext()) iterator.next().isUsed = false;
		douglasPeucker(0, buffer.size() - 1);
	}
	
	private void douglasPeucker(int i, int j)
	{
		Entry s = buffer.elementAt(i);
		Entry f = buffer.elementAt(j);
		
		s.isUsed = true;
		f.isUsed = true;

		int split = 0;

		// Both ends are marked before this check, so a two-point span still keeps its endpoints.
		if(j - i < 2) return;

		double dmax = 0d;
		for(int k = i + 1; k < j; k++)
		{
			Entry m = buffer.elementAt(k);
			double d = calculateDistanceToLine2D(
					s.x, s.y, f.x, f.y, m.x, m.y);
			if(d > dmax)
			{
				split = k;
				dmax = d;
			}
		}

		// For example, if the farthest point lies 20 off the chord, both halves recurse and share
		// the split point; at 10 the interior stays unmarked.
		if(dmax > MAX_DISTANCE)
		{
			douglasPeucker(i, split);
			douglasPeucker(split, j);
		}
	}
	
	/**
	 * Measures distance to the segment, not the infinite line. The horizontal and vertical cases
	 * avoid dividing by a zero slope. Example: s(0,0), f(10,10), m(0,10) gives a foot at (5,5) and
	 * a result of √50≈7.07.
	 */
	double calculateDistanceToLine2D(
			double sx, double sy, double fx, double fy,
			double mx, double my)
	{
		if(sx > fx)
		{
			double h = sx;
			sx = fx;
			fx = h;
			h = sy;
			sy = fy;
			fy = h;
		}
		double dx = fx - sx;
		double dy = fy - sy;
		if(dx == 0)
		{
			if(sy > fy)
			{
				double h = sy;
				sy = fy;
				fy = h;
			}
   			if(my < sy) return calculateDistance2D(mx, my, sx, sy);
   			if(my > fy) return calculateDistance2D(mx, my, fx, fy);
   			return Math.abs(mx - sx);
   		}
   		if(dy == 0)
   		{
   			if(mx < sx) return calculateDistance2D(mx, my, sx, sy);
   			if(mx > fx) return calculateDistance2D(mx, my, fx, fy);
   			return Math.abs(my - sy);
   		}
   		double m = dy / dx;
   		double b = sy - m * sx;
   		double m2 = -1d / m;
   		double b2 = my - m2 * mx;
   		double x = (b2 - b) / (m - m2);
   		double y = m * x + b;
   		// If the foot falls outside the segment's x range, the distance to the nearer endpoint is
   		// used.
   		if(x < sx) return calculateDistance2D(mx, my, sx, sy);
   		if(x > fx) return calculateDistance2D(mx, my, fx, fy);
   		return calculateDistance2D(mx, my, x, y);
	}
	
	double calculateDistance2D(
			double sx, double sy, double fx, double fy)
	{
		double dx = fx - sx;
		double dy = fy - sy;
		return Math.sqrt(dx * dx + dy * dy);
	}
	

}

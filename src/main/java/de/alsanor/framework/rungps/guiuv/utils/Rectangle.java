/*
 * A mutable integer rectangle used for hit tests and clipping, with conversions to an Android
 * Rect. The edge rules differ between methods. toRect subtracts one, so right and bottom are the
 * last covered pixel. Contains counts both far edges, so width + 1 columns hit. The intersection
 * methods need a positive overlap.
 */
package de.alsanor.framework.rungps.guiuv.utils;

import android.graphics.Rect;

public class Rectangle {

	public int x, y, width, height;

	public Rectangle() {
	}

	public Rectangle(int x, int y, int width, int height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	public Rect toRect() {
		// Example: x 10, width 5 gives left 10 and right 14, which are the five pixels 10 to 14.
		return new Rect(x, y, width + x - 1, height + y - 1);
	}

	public static Rect toRect(int x, int y, int width, int height) {
		return new Rect(x, y, width + x - 1, height + y - 1);
	}

	public boolean Contains(int gx, int gy) {
		// A point on x + width or y + height still counts as inside, so this is one pixel wider
		// and taller than toRect.
		return (gx >= x && gx <= x + width && gy >= y && gy <= y + height);
	}

	public boolean IntersectsWith(Rectangle b) {
		int aRight = this.x + this.width;
		int aTop = this.y + this.height;
		int bRight = b.x + b.width;
		int bTop = b.y + b.height;
		int x1 = Math.max(x, b.x);
		int y1 = Math.max(y, b.y);
		int x2 = Math.min(aRight, bRight);
		int y2 = Math.min(aTop, bTop);
		// Strict comparisons mean rectangles that only share an edge or corner do not intersect.
		return (x2 > x1 && y2 > y1);
	}

	public void Intersect(Rectangle b) {
		int aRight = this.x + this.width;
		int aTop = this.y + this.height;
		int bRight = b.x + b.width;
		int bTop = b.y + b.height;
		int x1 = Math.max(x, b.x);
		int y1 = Math.max(y, b.y);
		int x2 = Math.min(aRight, bRight);
		int y2 = Math.min(aTop, bTop);
		// With no positive overlap the fields stay as they were, so the caller cannot tell from
		// this object that the overlap was empty.
		if (x2 > x1 && y2 > y1) {
			x = x1;
			y = y1;
			width = x2 - x1;
			height = y2 - y1;
		}
	}
}

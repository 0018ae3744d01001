package de.alsanor.framework.rungps.guiuv;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * Base of every panel, button and dialog. Holds the area on screen, the id and the background
 * colour. The event methods do nothing here and return false (not handled).
 */
public abstract class UVGuiObject
{
	protected int x, y, width, height;
	protected String id;
	// the skin writes UVGui.stdBGColor, objects start with it
	protected int backgroundColor = UVGui.stdBGColor;

	private Object attachedObject = null;

	public void SetDimension(int x, int y, int width, int height)
	{
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	public void SetDimension(double x, double y, int width, int height)
	{
		SetDimension((int) x, (int) y, width, height);
	}

	public int getX() { return x; }
	public int getY() { return y; }
	public int getWidth() { return width; }
	public int getHeight() { return height; }

	/**
	 * Asks for a repaint. May be called from any thread.
	 */
	public void invalidate()
	{
		UVGui.GetInstance().Refresh();
	}

	/**
	 * The far edges are outside, so an object of zero size (hidden) contains no point.
	 */
	public boolean IsWithin(int px, int py)
	{
		return px >= x && px < x + width && py >= y && py < y + height;
	}

	/**
	 * Fills the area with the background colour.
	 */
	public void Clear(Canvas canvas)
	{
		Clear(canvas, backgroundColor);
	}

	public void Clear(Canvas canvas, int color)
	{
		Paint paint = new Paint();
		paint.setColor(color);
		paint.setStyle(Paint.Style.FILL);
		canvas.drawRect(x, y, x + width, y + height, paint);
	}

	public void SetBackgroundColor(int color)
	{
		backgroundColor = color;
	}

	public int GetBackgroundColor()
	{
		return backgroundColor;
	}

	public String getID()
	{
		return id;
	}

	public void setID(String id)
	{
		this.id = id;
	}

	public void attachObject(Object o)
	{
		attachedObject = o;
	}

	public Object getAttachedObject()
	{
		return attachedObject;
	}

	/**
	 * Called when a dialog is removed. Dialogs may be shown again later, so nothing is destroyed here.
	 */
	public void Dispose()
	{
	}

	public abstract void Paint(Canvas canvas);

	public boolean OnMouseDown(int x, int y) { return false; }
	public boolean OnMouseUp(int x, int y) { return false; }
	public boolean OnMouseMove(int x, int y) { return false; }
	public boolean OnScale(float factor) { return false; }
	public boolean OnDoubleClick() { return false; }
	public boolean OnKeyDown(char key, int keyCode, boolean isRepeat) { return false; }
	public boolean OnKeyUp(char key, int keyCode, boolean isRepeat) { return false; }
}

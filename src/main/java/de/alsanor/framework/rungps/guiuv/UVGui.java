/*
 * Central singleton that sends touch, key, scale and paint calls to the dialog on screen or, when
 * none is shown, to the main panel, so only one of them gets each event. Static fields hold the
 * screen geometry and scale factors set by SetDimension and GuessScale, which Layout, Paint and
 * the Scale helpers read. Showing a dialog disposes the previous one, registers this object as its
 * exit listener and sizes it, and its exit is forwarded to an optional action listener. It also
 * wraps text into lines that fit a width, in both writing directions, and hands work to the main
 * looper thread.
 */
package de.alsanor.framework.rungps.guiuv;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import de.alsanor.framework.rungps.guiuv.dialogs.UVDialog;
import de.alsanor.framework.rungps.guiuv.dialogs.UVMessageBox;
import de.alsanor.framework.rungps.guiuv.listeners.UVDialogExitActionListener;
import de.alsanor.framework.rungps.guiuv.listeners.UVDialogListener;
import de.alsanor.framework.rungps.guiuv.panels.UVPanel;
import de.alsanor.framework.rungps.guiuv.skins.UVDefaultSkin;

import java.util.Date;
import java.util.Vector;

public class UVGui  implements UVDialogListener
{
	/**
	 * Recomputed by SetDimension from the frame size: a frame 480 wide and 320 high gives
	 * isHorizontal true and isSquare false.
	 */
	public static boolean isHorizontal = false;
	public static boolean isSquare = false;
	public static int stdBGColor = Color.rgb(173, 216, 230);

	public static int systemBarsBgColor = Color.rgb(39, 71, 98);
	/**
	 * The paint is static, but its color is only set in the constructor, so the bar bands drawn by
	 * Paint rely on GetInstance having run.
	 */
	public static Paint systemBarsBgPaint = new Paint();
	
	// standard text size assuming a 320x240 screen
	public static float stdTextSize = 12f; 

	// scale (screen pixels against "real world" pixels)
	public static double scale = 1.0d;
	
	// font scale can be different from scale in case of changed default font size of the device
	public static double invFontScale = 1.0d;

	/**
	 * When true, wrapping walks from the end of the text toward its start.
	 */
	public static boolean isRightToLeftText = false;
	
	// screen width, height
	static int screenWidth, screenHeight;
	/**
	 * Content areas start at this y offset.
	 */
	static int statusBarHeight = 0; // space for system icons like clock, wifi signal, etc
	static int actionBarHeight = 0; // space for back
	
	private Thread mUiThread;

	Canvas graphics;

	private final Paint stdPaint;

	public UVPanel mainPanel = new UVPanel();
	
	public UVDialog currentlyDisplayedDialog = null;
	public UVDialogExitActionListener dialogExitActionListener = null;

	/**
	 * Milliseconds of the last accepted press; set back to 0 whenever a dialog is shown or
	 * removed.
	 */
	long mouseDownTimestamp = 0;
	int mouseDownX = 0, mouseDownY = 0;

	Paint mouseDownRedDotPaint = new Paint();
	
	/**
	 * Private, so the only instance comes from GetInstance; creating it also applies the default
	 * skin.
	 */
	private UVGui()
	{
		stdPaint = new Paint();
		stdPaint.setAntiAlias(true);
		stdPaint.setDither(false);
		
		mouseDownRedDotPaint.setStyle(Paint.Style.FILL);
		mouseDownRedDotPaint.setColor(Color.RED);

		systemBarsBgPaint.setColor(systemBarsBgColor);
		
		UVDefaultSkin skin = new UVDefaultSkin();
		skin.set();
	}

	/**
	 * While false, every input handler returns at once (the key handlers return false), so events
	 * are dropped, not queued.
	 */
	boolean focussed = true;
	
	public void setFocussed(boolean focussed) { this.focussed = focussed; }
	public boolean isFocussed() { return focussed; }

	public Paint getStdPaint() { return stdPaint; }

	public boolean IsCurrentlyShowingADialog()
	{
		return currentlyDisplayedDialog != null;
	}

	public void SetDialogExitActionListener(UVDialogExitActionListener dialogExitActionListener)
	{
		this.dialogExitActionListener = dialogExitActionListener;
	}

	public void SetMainPanel(UVPanel m)
	{
		mainPanel = m;
	}

	public void DisplayDialog(UVDialog dialog)
	{
		DisplayDialog(dialog, true);
	}

	/**
	 * Runs under the instance lock, as DialogExited does. currentlyDisplayedDialog is assigned
	 * before Layout so that the new dialog, not the panel, gets sized, and Show runs last, after
	 * the optional repaint request.
	 */
	public void DisplayDialog(UVDialog dialog, boolean callRefresh)
	{
		synchronized(this)
		{
			dialog.ResetFirstPaint();
			
			if (currentlyDisplayedDialog != null)
				currentlyDisplayedDialog.Dispose();
			currentlyDisplayedDialog = dialog;
			currentlyDisplayedDialog.SetListener(this);
			Layout();
			mouseDownTimestamp = 0;
			if (callRefresh)
				this.Refresh();
			
			dialog.Show();
		}
	}

	View parentView;

	public void setParentView(View parentView)
	{
		this.parentView = parentView;
	}

	/**
	 * postInvalidate only schedules a redraw and may be called from any thread; before
	 * setParentView this does nothing.
	 */
	public void Refresh()
	{
		if(parentView != null) 
			parentView.postInvalidate();
		
	}

	/**
	 * Afterwards Layout, Paint and every input handler go back to the main panel.
	 */
	public void RemoveDialog()
	{
		if(currentlyDisplayedDialog != null) currentlyDisplayedDialog.Dispose();
		currentlyDisplayedDialog = null;
		mouseDownTimestamp = 0;
	}
	
	public UVDialog getCurrentlyDisplayedDialog()
	{
		return currentlyDisplayedDialog;
	}

	/**
	 * Disposes the dialog but leaves currentlyDisplayedDialog set, so it remains the event and
	 * paint target until it is removed or replaced; the action listener receives this disposed
	 * dialog.
	 */
	@Override
	public void DialogExited(String actionName, boolean ok)
	{
		synchronized(this)
		{
			if (currentlyDisplayedDialog == null)
				return;

			currentlyDisplayedDialog.Dispose();
			if(dialogExitActionListener != null) 
				dialogExitActionListener.DialogExitAction(actionName, ok, currentlyDisplayedDialog);
		}
	}

	/**
	 * Sizes only the active target, below the status bar: with a 24 pixel status bar and a 320x480
	 * frame it gets SetDimension(0, 24, 320, 480).
	 */
	public void Layout()
	{
		if(currentlyDisplayedDialog != null)
		{
			currentlyDisplayedDialog.SetDimension(0, statusBarHeight, screenWidth, screenHeight);
		}
		else
		{
			mainPanel.SetDimension(0, statusBarHeight, screenWidth, screenHeight);
		}
	}

	public void OnMouseDown(int x, int y)
	{
		if(!focussed) return;
		
		// dialog/widget events are exclusive - only one can get the event
		if(currentlyDisplayedDialog != null) currentlyDisplayedDialog.OnMouseDown(x, y);
		else mainPanel.OnMouseDown(x, y);
		// Position and time are recorded after the dispatch, whatever the target did with the
		// event.
		mouseDownX = x;
		mouseDownY = y;
		mouseDownTimestamp = new Date().getTime();
	}
	
	public void OnMouseUp(int x, int y)
	{
		if(!focussed) return;
		
		// dialog/widget events are exclusive - only one can get the event
		if(currentlyDisplayedDialog != null) currentlyDisplayedDialog.OnMouseUp(x, y);
		else mainPanel.OnMouseUp(x, y);
		// Overwrites the stored position with the release point but keeps the press timestamp.
		mouseDownX = x;
		mouseDownY = y;
	}
	
	public void OnDoubleClick()
	{
		if(!focussed) return;
		if(currentlyDisplayedDialog != null) currentlyDisplayedDialog.OnDoubleClick();
		else mainPanel.OnDoubleClick();
	}

	public void OnMouseMove(int x, int y)
	{
		if(!focussed) return;
		if(currentlyDisplayedDialog != null) currentlyDisplayedDialog.OnMouseMove(x, y);
		else mainPanel.OnMouseMove(x, y);
	}
	
	public void OnScale (float scaleFactor)
	{
		if(!focussed) return;
		if(currentlyDisplayedDialog != null) currentlyDisplayedDialog.OnScale(scaleFactor);
		else mainPanel.OnScale(scaleFactor);
	}
	
	public boolean OnKeyUp(char unicodeChar, int keyCode, boolean isPhysicalKey)
	{
		if(!focussed) return false;
		if(currentlyDisplayedDialog != null) return currentlyDisplayedDialog.OnKeyUp(unicodeChar, keyCode, isPhysicalKey);
		else return mainPanel.OnKeyUp(unicodeChar, keyCode, isPhysicalKey);
	}
	
	public boolean OnKeyDown(char unicodeChar, int keyCode, boolean isPhysicalKey)
	{
		if(!focussed) return false;
		if(currentlyDisplayedDialog != null) return currentlyDisplayedDialog.OnKeyDown(unicodeChar, keyCode, isPhysicalKey);
		else return mainPanel.OnKeyDown(unicodeChar, keyCode, isPhysicalKey);
	}
	
	/**
	 * Locks the canvas object, not this instance. It draws the top band from y 0 to
	 * statusBarHeight and the bottom band from statusBarHeight+screenHeight down by
	 * actionBarHeight, then the content.
	 */
	public void Paint(Canvas g)
	{
		synchronized(g)
		{
			g.drawRect(0, 0, screenWidth, statusBarHeight, systemBarsBgPaint);
			g.drawRect(0, screenHeight + statusBarHeight, screenWidth, screenHeight + statusBarHeight + actionBarHeight, systemBarsBgPaint);
			if (IsCurrentlyShowingADialog())
				currentlyDisplayedDialog.Paint(g);
			else
				mainPanel.Paint(g);
		}
	}
	
	/**
	 * Stores the geometry in the statics read by Layout and Paint; calling it creates the
	 * singleton if needed. Only the main panel is resized here, and a visible dialog gets new
	 * bounds on the next Layout.
	 */
	public static void SetDimension (int statusBarHeight, int actionBarHeight, int frameWidth, int frameHeight)
	{
		UVGui.screenWidth = frameWidth;
		UVGui.screenHeight = frameHeight;
		UVGui.statusBarHeight = statusBarHeight;
		UVGui.actionBarHeight = actionBarHeight;
		isHorizontal = frameWidth > frameHeight;
		isSquare = frameWidth == frameHeight;
		
		UVPanel mainPanel = UVGui.GetInstance().mainPanel;
		if (mainPanel != null)
			mainPanel.SetDimension(0, UVGui.statusBarHeight, frameWidth, frameHeight);
	}
	
	public static int GetScreenWidth()
	{
		return screenWidth;
	}
	
	public static int GetScreenHeight()
	{
		return screenHeight;
	}

	public static int Scale(int val)
	{
		// Truncates toward zero: with scale 1.5, Scale(7) gives 10 (10.5 cut).
		return (int)(((double)val) * scale);
	}

	public static double Scale(double val)
	{
		return val * scale;
	}

	public static float Scale(float val)
	{
		return val * (float)scale;
	}
	
	/**
	 * Uses the same scale as Scale, not invFontScale.
	 */
	public static float ScaleFont(float val)
	{
		return val * (float)scale;
	}

	/**
	 * scale is the short side over 240, or the width over 320 when square; invFontScale averages
	 * it with the long side over 320. Example: 1080x1920 gives scale 4.5, long side 6.0,
	 * invFontScale 5.25.
	 */
	public static void GuessScale(int width, int height)
	{
		if(width == height) 
		{
			// square layout -> assume basic resolution is more than 320 x 240			
			scale = (width) / 320d;
			// Averaging scale with itself leaves it unchanged.
			invFontScale = (scale + scale) / 2.0d;
		}
		else if(width > height) 
		{
			scale = (height) / 240d;
			invFontScale = (scale + (width) / 320d) / 2.0d;
		}
		else 
		{
			scale = (width) / 240d;
			invFontScale = (scale + (height) / 320d) / 2.0d;
		}
		
		// Never below 1: 200x200 gives scale 0.625 but invFontScale 1.
		if(invFontScale < 1.0d) invFontScale = 1.0d;
	}

	static UVGui instance = null;
	/**
	 * Lazily created without synchronization; the static SetDimension reaches it too.
	 */
	public static UVGui GetInstance()
	{
		if(instance == null) instance = new UVGui();
		return instance;
	}

	public void SetGraphics(Canvas canvas)
	{
		graphics = canvas;
	}
	
	private Canvas GetGraphics()
	{
		return graphics;
	}

	/**
	 * Trims the text, cuts it at each newline and wraps every nonempty piece; empty pieces are
	 * kept so blank lines show. Example: "a\n\nb" gives "a", "", "b" when each fits.
	 */
	public static Vector<String> SplitLinesByWidth(int screenWidth, Paint p, String txt)
	{
		Vector<String> lines = new Vector<String>();
		txt = txt.trim();
		
		for(;;)
		{
			int idx = txt.indexOf('\n');
			
			if(idx == -1) break;
			
			String l = txt.substring(0, idx).trim();
			if(l.length() == 0) lines.add(l); // line break should show
			else SplitLinesByWidth(lines, screenWidth, p, l);
			txt = txt.substring(idx+1);
		}
		
		return SplitLinesByWidth(lines, screenWidth, p, txt);
	}
	
	
	private static Vector<String> SplitLinesByWidth(Vector<String> lines, int screenWidth, Paint p, String txt)
	{
		if(isRightToLeftText)
			return SplitLinesByWidthRightToLeft(lines, screenWidth, p, txt);
			
		// Reserves one text size as margin: at size 12 and width 240, lines break at 228 pixels.
		screenWidth -= p.getTextSize();
		txt = txt.trim();
		
		while(txt.length() > 0)
		{
			// Counts how many leading characters fit within the width.
			int cnt = p.breakText(txt, true, screenWidth, null /*float[] measuredWidth*/);
			if(cnt >= txt.length())
			{
				lines.add(txt.trim());
				txt = "";
				break;
			}
			
			// Runs once: moves the break back to the last space at or before cnt if one lies past
			// index 0. Example: "hello world" with 8 fitting gives space 5, emitting "hello" and
			// keeping "world".
			for(;;)
			{
				int idx = txt.lastIndexOf(' ', cnt);
				if(idx > 0) { cnt = idx; break; }
				break;
			}
			
			lines.add(txt.substring(0, cnt+1).trim());
			txt = txt.substring(cnt+1);
		}
		
		return lines;
	}
	

	/**
	 * Mirrors the left-to-right helper: breakText measures from the end, so cnt is where the
	 * fitting tail starts. The break moves forward to the next space, the tail becomes a line and
	 * the head is wrapped next, so lines go in from the end of the text toward its start.
	 */
	private static Vector<String> SplitLinesByWidthRightToLeft(Vector<String> lines, int screenWidth, Paint p, String txt)
	{
		screenWidth -= p.getTextSize();
		txt = txt.trim();
		
		while(txt.length() > 0)
		{
			int len = txt.length();
			int cnt = len - p.breakText(txt, false, screenWidth, null /*float[] measuredWidth*/);
			if(cnt >= len)
			{
				lines.add(txt.trim());
				txt = "";
				break;
			}
			
			for(;;)
			{
				int idx = txt.indexOf(' ', cnt);
				if(idx > 0) { cnt = idx; break; }
				break;
			}
			
			lines.add(txt.substring(cnt).trim());
			txt = txt.substring(0, cnt);
		}
		
		return lines;
	}

	public void ShowMessageBox(String text, String buttons)
	{
		// 1: OK button
		UVMessageBox m = new UVMessageBox(1, null, text, buttons);
		// DisplayDialog disposes any dialog already shown and requests a repaint.
		DisplayDialog(m);
	}

	public void ShowMessageBox(String title, String text, String buttons)
	{
		// 1: OK button
		UVMessageBox m = new UVMessageBox(1, title, text, buttons);
		DisplayDialog(m);
	}
	
	public void ShowYesNoMessageBox(String title, String text, String buttons)
	{
		// 2: yes/no buttons
		UVMessageBox m = new UVMessageBox(2, title, text, buttons);
		DisplayDialog(m);
	}

	
	/**
	 * Caches the main looper's thread on first use. The task runs at once when called on that
	 * thread, and otherwise is posted, so the caller does not wait for it.
	 */
	public void runOnUiThread(Runnable runnable)
	{
		if(mUiThread == null) mUiThread = Looper.getMainLooper().getThread();

		if (Thread.currentThread() != mUiThread)
		{ 
			// not on ui thread: post to the main looper
			new Handler(Looper.getMainLooper()).post(runnable);
		}
		else
		{
			runnable.run();
		}
	}
	
	/**
	 * Does no scaling, only clamps to at least 1: 0.4 becomes 1 and 18 stays 18.
	 */
	public static float ScaleFontAvailHeight(float maxTextSize)
	{
		if(maxTextSize < 1f) maxTextSize = 1f;
		return maxTextSize;
	}
	
}

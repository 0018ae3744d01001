/*
 * Shows one user-defined screen by stacking a UserScreenPanel above a ControlBarPanel and
 * forwarding layout and refresh calls to them. It also builds a small framed thumbnail of the
 * screen and keeps it in previewBitmap. makePreviewPicture looks for the thumbnail first in
 * memory, then in a PNG file under the configuration root, and renders it fresh only when neither
 * exists or when forced. A fresh render is written back to disk by savePreview.
 */
package de.alsanor.rungps_uv_pro_full.coreuv.gui.panels;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.Log;

import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;
import de.alsanor.framework.rungps.frameworks.application.ThisApplication;
import de.alsanor.framework.rungps.guiuv.UVGui;
import de.alsanor.framework.rungps.guiuv.panels.UVPanel;
import de.alsanor.framework.rungps.guiuv.skins.UVSkin;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.screens.UserScreenInfo;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.screens.UserScreens;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class UserScreenMainPanel extends UVPanel implements MainPanelRefreshListener
{
	String screenID;
	UserScreenPanel userScreenPanel;
	ControlBarPanel controlBarPanel;
	
	/**
	 * DIR and FILE_PREFIX build each preview path as <configuration
	 * root>/.screens/screen_<screenID>.png.
	 */
	public static final String DIR = ".screens";
	public static final String FILE_PREFIX = "screen_";
	public static final String DB_FILENAME = "screens.csv";

	public UserScreenMainPanel(ControlBarPanel controlBarPanel, String screenID)
	{
		this.screenID = screenID;
		this.controlBarPanel = controlBarPanel;
		userScreenPanel  = new UserScreenPanel(screenID);
		userScreenPanel.SetBackgroundColor(UVSkin.BG_COLOR);
		AddChild(userScreenPanel);
		AddChild(controlBarPanel);
		RefreshNameAndLayout();
	}
	
	/**
	 * An unknown screen ID leaves the current layout unchanged.
	 */
	public void RefreshNameAndLayout()
	{
		UserScreenInfo si =
			UserScreens.getInstance().getByID(screenID);
		if(si != null) userScreenPanel.SetLayout(si.getLayout());
	}
	
	
	public void SetDimension(int x, int y, int width, int height)
	{
		super.SetDimension(x, y, width, height);
		int controlBarHeight = controlBarPanel.getBarHeight();
		// The control bar is pinned to the bottom and the screen panel gets the rest. With height
		// 800 and a 100 px bar, the bar starts at y+700 and the screen panel is 700 tall. Both
		// children are placed at the passed x.
		controlBarPanel.SetDimension(x, y + height - controlBarHeight, width, controlBarHeight);
		int controlPanelHeight = height - controlBarHeight;
		userScreenPanel.SetDimension(x, y, width, controlPanelHeight);
	}
	
	public void IntervalBasedRefresh()
	{
		userScreenPanel.IntervalBasedRefresh();
	}
	
	/**
	 * Cache of the last framed thumbnail. It is filled by loadPreview or by a render, and
	 * savePreview writes it out.
	 */
	Bitmap previewBitmap;
	
	public Bitmap makePreviewPicture(boolean forceNewPreviewImageGeneration)
	{
		// Without forcing, a render happens only when neither memory nor disk holds a preview.
		if (!forceNewPreviewImageGeneration) {
			if (previewBitmap != null) return previewBitmap;
			loadPreview();
			if (previewBitmap != null) return previewBitmap;
		}
		// A panel that was never laid out would give a zero-sized bitmap, so it is first sized to
		// the full screen. This also lays out both children.
		if (width == 0 || height == 0)
			this.SetDimension(0, 0,
					UVGui.GetScreenWidth(), UVGui.GetScreenHeight());
		try {
			// The screen is painted at full size, shrunk so its longest side is 200 px, and the
			// full-size bitmap is recycled at once to free its memory.
			Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			Canvas cv = new Canvas(bitmap);
			Paint(cv);
			Bitmap resizedBitmap = resizeBitmap(bitmap, 200);
			bitmap.recycle();
			int previewWidth = resizedBitmap.getWidth();
			int previewHeight = resizedBitmap.getHeight();
			// The overlay adds a 20 px margin on every side for the frame and shadow. For a
			// 200x120 thumbnail the overlay is 240x160, and the frame spans 20..220 by 20..140.
			Bitmap overlayBitmap = Bitmap.createBitmap(
					previewWidth + 40, previewHeight + 40, Bitmap.Config.ARGB_8888);
			// draw shadow frame outside
			Canvas canvas = new Canvas(overlayBitmap);
			Paint paint = new Paint();
			paint.setAntiAlias(true);
			paint.setColor(0xFFFFFFFF); // white frame
			paint.setStrokeWidth(2);
			paint.setStyle(Paint.Style.STROKE);
			// The shadow is offset 10 px right and down, so it stays inside the 20 px margin.
			paint.setShadowLayer( 5,10,10,0xFF000000);  // Shadow Layer with blur
			Rect rect = new Rect(20, 20, previewWidth + 20, previewHeight + 20);
			canvas.drawRect(rect, paint);
			// draw resized bitmap into the middle
			canvas.drawBitmap(resizedBitmap, 20, 20, null);
			resizedBitmap.recycle();
			this.previewBitmap = overlayBitmap;
		} catch (Throwable t) {
			return previewBitmap;
		}
		savePreview();
		return previewBitmap;
	}
	
	/**
	 * Creates the preview directory as a side effect, so savePreview can open its output file.
	 */
	String getPreviewPath() {
		String path = RunGPSBase.getInstance().getConfigurationRootPath()
				+ File.separatorChar + DIR;
		File dir = new File(path);
		if (!dir.exists()) dir.mkdirs();
		path = path
				+ File.separatorChar + FILE_PREFIX
				+ screenID + ".png";
		return path;
	}
	
	void loadPreview() {		
		String path = getPreviewPath();
    	File f = new File(path);
		// If decoding fails, previewBitmap stays null and makePreviewPicture falls through to a
		// fresh render.
		if (f.exists()) previewBitmap = BitmapFactory.decodeFile(path);
    }

    void savePreview()
    {
        FileOutputStream out = null;
        
        try {
        	String path = getPreviewPath();
            out = new FileOutputStream(path);
            // PNG is lossless, so Android ignores the quality value 80 here.
            previewBitmap.compress(Bitmap.CompressFormat.PNG, 80, out);
        } catch (FileNotFoundException e) {                     
            // If the file cannot be opened, the preview is still kept in memory.
            Log.e(ThisApplication.appName, "savePreview", e);
        } finally {
        	if(out != null) {
        		try {
	        		out.close();
	            } catch (IOException e) {
	            }
        	}
        }
    }
	
	
	/**
	 * Scales the longest side down to maxLength and keeps the aspect ratio. For example, 800x480
	 * with maxLength 200 gives 200 by 480*200/800 = 120.
	 */
	static Bitmap resizeBitmap(Bitmap source, int maxLength) {
		// both target sizes stay 0 if the source already fits into maxLength
		int targetWidth = 0;
		int targetHeight = 0;
		if (source.getWidth() > source.getHeight()) {
			if (source.getWidth() > maxLength) {
				targetWidth = maxLength;
				targetHeight = source.getHeight() * maxLength / source.getWidth();
			}
		} else if (source.getHeight() > maxLength) {
			targetHeight = maxLength;
			targetWidth = source.getWidth() * maxLength / source.getHeight();
		}
		return Bitmap.createScaledBitmap(source, targetWidth, targetHeight, true);
	}
	
	/**
	 * Fits the bitmap inside newWidth by newHeight using the smaller of the two scale factors. For
	 * example, 400x200 into 100x100 uses min(0.25, 0.5) = 0.25 and gives 100x50.
	 */
	@SuppressWarnings("unused")
	static Bitmap resizeBitmap(Bitmap bm, int newWidth, int newHeight) 
	{
		int width = bm.getWidth();
		int height = bm.getHeight();
		 
		// CALCULATE THE SCALE
		float scaleWidth = ((float) newWidth) / width;
		float scaleHeight = ((float) newHeight) / height;
 
		// CALCULATE THE BEST SCALE
		float scaleBest = Math.min(scaleWidth, scaleHeight);
		 
		// "RECREATE THE NEW BITMAP"
		return Bitmap.createScaledBitmap(bm, (int) (width * scaleBest), (int) (height * scaleBest), true);
	 }
	
	public String GetScreenID()
	{
		return screenID;
	}
}

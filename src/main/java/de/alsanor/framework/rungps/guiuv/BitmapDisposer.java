/*
 * Recycles a bitmap on its own thread, which the constructor starts, after a delay of about one
 * second.
 */
package de.alsanor.framework.rungps.guiuv;

import android.graphics.Bitmap;

public class BitmapDisposer extends Thread
{
	Bitmap bitmap;

	public BitmapDisposer(Bitmap bitmap)
	{
		this.bitmap = bitmap;
		start();
	}
	
	public void run()
	{
		try
		{
			Thread.sleep(1000);
		}
		catch(InterruptedException ie)
		{
			// never mind
		}
		
		bitmap.recycle();
	}
}

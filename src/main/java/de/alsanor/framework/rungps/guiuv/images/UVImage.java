/*
 * Wraps an Android Bitmap so it can be drawn onto a Canvas, either stretched into a destination
 * rectangle or unscaled at a point with the GUI's standard paint. A null bitmap reports zero width
 * and height and draws nothing.
 */
package de.alsanor.framework.rungps.guiuv.images;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

import de.alsanor.framework.rungps.guiuv.UVGui;
import de.alsanor.framework.rungps.guiuv.utils.Rectangle;

public class UVImage
{
    Bitmap image;

    public UVImage(Bitmap image, boolean immutable)
    {
        this.image = image;
    }

    public Bitmap getBitmap()
    { return image; }

    public int GetWidth()
    { return (image != null)?image.getWidth():0; }
    public int GetHeight()
    { return (image != null)?image.getHeight():0; }

    public void DrawImage(Canvas g, Rectangle dest)
    { if((image == null) || (dest.height <= 0) || (dest.width <= 0)) return;
       Rect dr = new Rect(dest.x, dest.y, dest.x + dest.width, dest.y + dest.height);
       // The source rectangle covers the whole bitmap, so the image is stretched to fill dest
       // without keeping its aspect ratio.
       g.drawBitmap(image, new Rect(0,0,image.getWidth(), image.getHeight()), dr, null);
    }

    public void DrawImage(Canvas g, int x, int y)
    {
        if(image != null)
            g.drawBitmap(image, x, y, UVGui.GetInstance().getStdPaint());
    }
}

/*
 * Draws a single line of text with an optional trailing "|" cursor. The font is sized from the
 * field height and shrunk to fit the width. If the text still overflows, it is shifted left so
 * that its end stays visible inside the clip area.
 */
package de.alsanor.framework.rungps.guiuv.input;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import de.alsanor.framework.rungps.guiuv.UVGui;
import de.alsanor.framework.rungps.guiuv.UVGuiObject;
import de.alsanor.framework.rungps.guiuv.skins.UVSkin;

// text input field

public class UVTextField extends UVGuiObject
{ String text;
  Paint paint = new Paint();

  float MIN_FONTSIZE = UVGui.ScaleFont(9);
  boolean showCursor = true;

  public UVTextField(String initialText)
  { text = initialText;
    SetBackgroundColor(UVSkin.color("textFieldBG"));
    paint.setAntiAlias(true);
  }

  public void SetShowCursor(boolean c)
  { showCursor = c; }

  public void SetText(String s)
  { text = s;
    invalidate();
  }

  public void Paint(Canvas g)
  { if((width == 0) || (height == 0))
      return;
    Clear(g);

    int PAD = UVGui.Scale(1);
    final int maxWidth = width - 2 * PAD;
    int xOffset = 0;

    g.save();
    g.clipRect(this.x + PAD, y + PAD, this.x + PAD + maxWidth, y + height - PAD);

    // The starting font size is 80% of the field height.
    float fontSize = height * 0.8f;
    paint.setTextSize(UVGui.ScaleFontAvailHeight(fontSize));
    Rect rt = new Rect();
    // The measurement always includes "|", so the size and position stay the same whether or not
    // the cursor is shown.
    paint.getTextBounds(text + "|", 0, text.length() + 1, rt);
    int txtWidth = rt.width();
    if(txtWidth > maxWidth)
    { fontSize = fontSize * ((float) maxWidth / txtWidth) - 1;
      if(fontSize < MIN_FONTSIZE) fontSize = MIN_FONTSIZE;
      paint.setTextSize(UVGui.ScaleFontAvailHeight(fontSize));
      paint.getTextBounds(text + "|", 0, text.length() + 1, rt);
      txtWidth = rt.width();
      if(txtWidth > maxWidth)
      { xOffset = maxWidth - txtWidth;
      }
    }

    String t = text;
    if(this.showCursor) t += "|";

    paint.setColor(0xFF000000);
    // The space left over inside the padding is split evenly above and below the text, which
    // centres it vertically.
    int verticalSpace = (height - PAD - PAD) - rt.height();

    g.drawText(t, x + PAD + xOffset, y + height
       - PAD
       - verticalSpace / 2
       - rt.bottom,
       paint);

    g.restore();
  }

  public void SetDimension(int x, int y, int width, int height)
  { super.SetDimension(x,y,width,height);
  }
}

/*
 * A label-less ruler button is a non-interactive divider row. It keeps the base button's painting
 * but ignores clicks, key releases and mouse presses. When it has no text, it draws one dark blue
 * line across its vertical middle.
 */
package de.alsanor.framework.rungps.guiuv.horiz_buttons;

import android.graphics.Canvas;

import de.alsanor.framework.rungps.guiuv.skins.UVSkin;

public class UVHorizRuler extends UVHorizImageTextButton 
{
  public UVHorizRuler(String anID, String anImageID, String sText)
  {
    super(anID, anImageID, sText);
    
    foreColor = UVSkin.color("horizButtonRuler");
  } // public UVHorizRuler
  
  @Override
  public void Click() {
    // nothing
  }
  
  @Override
  public boolean OnKeyUp(char c, int input, boolean showAdditional)
  {
    return false;
  }
  
  @Override
  public boolean OnMouseDown(int anX, int anY)
  {
    return false;
  }
  
  @Override
  public boolean OnMouseUp(int anX, int anY)
  {
    return false;
  }
  
  @Override
  public void Paint(Canvas canvas)
  {
    super.Paint(canvas);
    
    if(width == 0 || height == 0) return;
    
    // A non-empty label takes the place of the line, so only blank rulers draw it.
    if(text != null && text.length() > 0) return;
    
    // For example, y=100 and height=30 put the line at 115.
    int middleY = y + height / 2;
    textPaint.setColor(darkBlueColor);
    canvas.drawLine(x, middleY, x + width, middleY, textPaint);
  } // void Paint
} // public class UVHorizRuler

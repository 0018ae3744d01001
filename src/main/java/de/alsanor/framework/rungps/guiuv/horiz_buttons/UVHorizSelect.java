/*
 * A cycling selector button shows "title: item" between a left and a right arrow image and steps
 * through a fixed item array. The right and left keys (codes 22 and 21), a tap on either side of
 * the text midpoint, or a horizontal drag all move selectedItemIndex through Click(steps) or
 * ClickLeft(steps). Both of these wrap the index, rebuild the label, repaint and notify through
 * the base Click. Paint stores middleX, which OnMouseUp uses to pick a direction, so the side of a
 * tap depends on the last paint. mouseDownX and mouseDownStartX track a drag and also place the
 * red insertion marker.
 */
package de.alsanor.framework.rungps.guiuv.horiz_buttons;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import de.alsanor.framework.rungps.guiuv.UVGui;
import de.alsanor.framework.rungps.guiuv.images.UVImage;
import de.alsanor.framework.rungps.guiuv.resources.UVResourceManager;
import de.alsanor.framework.rungps.guiuv.skins.UVSkin;
import de.alsanor.framework.rungps.guiuv.utils.Rectangle;

public class UVHorizSelect extends UVHorizImageTextButton 
{	
  String[] items;
  int selectedItemIndex = 0;
  String title;
  UVImage rightImage = UVResourceManager.getInstance().GetUVImage("selectRight", true);
  
  public UVHorizSelect(String anID, String aTitle, String[] theItems, 
      int aSelectedItem)
  { 
    super(anID, "selectLeft", "");
    items = theItems;
    title = aTitle;
    // An out-of-range start index is ignored, and the first item stays selected.
    if(aSelectedItem >= 0 && aSelectedItem < items.length) selectedItemIndex = aSelectedItem;
    
    SetText();
  } // public UVHorizSelect
  
  @Override
  public void Paint(Canvas canvas)
  {
    if(width == 0 || height == 0) return;
    
    canvas.save();
    
    Clear(canvas, isPressed ? darkBlueColor : backgroundColor);
   
    int h = height - UVGui.Scale(2);
    // The arrow width keeps the image's aspect ratio at the row height less 2 scaled pixels.
    int w = h * image.GetWidth() / image.GetHeight();
    int left = indentPixels;
    
    image.DrawImage(canvas, new Rectangle(x + left, y, w, h));
    left += w + UVGui.Scale(3);
    
    // The text is fitted into the width minus the left margin on both sides. middleX is kept
    // relative to x, as OnMouseUp expects.
    int textWidth = computeFont(canvas, width - left - left).width();
    middleX = left + textWidth / 2;
    
    int foregroundcolor = isPressed ? backgroundColor : UVSkin.color("horizButtonFG");
    textPaint.setColor(foregroundcolor);
      
    Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
    int dy = (int) (fontMetrics.bottom - fontMetrics.top);
    
    canvas.drawText(text, x + left, y + dy, textPaint);
    
    left += textWidth + UVGui.Scale(3);
    
    // This clamps the right arrow so it never runs past the row's right edge.
    if(left + w > width) left = width - w;
    rightImage.DrawImage(canvas, new Rectangle(x + left, y, w, h));
    
    // draw mouse down insertion marker
    
    if(mouseDownX != -1 || isPressed)
    {
      int mdx = mouseDownX;
      // When the button is pressed without a drag, the marker sits at the text middle.
      if(mdx == -1) mdx = x + middleX;

      textPaint.setColor(Color.RED);
      canvas.drawLine(mdx, y + height - UVGui.Scale(5), mdx, y + height, textPaint);
      
      textPaint.setColor(Color.rgb(196, 196, 196));
      canvas.drawLine(x, y + height - 2, x + width, y + height - 2, textPaint);
      
      textPaint.setColor(Color.rgb(64, 64, 64));
      canvas.drawLine(x, y + height - 1, x + width, y + height - 1, textPaint); 
    }
    
    canvas.restore();
  } // void paint
  
  @Override
  public void Click()
  {    
    Click(1);
  }
  
  public void Click(int steps)
  {
    selectedItemIndex += steps;
    // The index wraps to 0, not by modulo. For example, from index 3 of 5 a step of 4 gives 7,
    // which resets to 0 rather than 2.
    if(selectedItemIndex >= items.length) selectedItemIndex = 0;
    
    SetText();
    
    invalidate();  
    
    super.Click();
  }
  
  void SetText()
  {   
    // An empty title drops the ": " separator.
    SetText(title + (title.length() > 0 ? ": " : "") + 
        items[selectedItemIndex]);
  }
  
  public String GetSelectedItem()
  {
    return items[selectedItemIndex];
  }
  
  public int GetSelectedIndex()
  {
    return selectedItemIndex;
  }
  
  public void Select(String itemStr)
  {
    int i = 0;
    for(i = 0; i < items.length; i++)
      if(items[i].equals(itemStr)) break;
    
    // A string with no match falls back to the first item.
    selectedItemIndex = i < items.length ? i : 0;
    SetText();    
  } // void Select
  
  public void Select(int i)
  {
    // The caller must pass an index inside items, because SetText indexes the array with it.
    selectedItemIndex = i;
    SetText();
  } // void Select
  
  @Override
  public boolean OnKeyUp(char c, int input, boolean showAdditional)
  {
    if(input == 22) { Click(); return true; }
    if(input == 21) { ClickLeft(); return true; }
    return false;
  }
  
  int middleX = 0;
  int mouseDownX = -1;
  int mouseDownStartX = -1;
  
  @Override
  public boolean OnMouseDown(int anX, int anY) 
  { 
    if(!IsWithin(anX, anY)) return false;
    mouseDownX = anX;
    mouseDownStartX = anX;
    return true; 
  }
  
  @Override
  public boolean OnMouseMove(int anX, int anY)
  {
    if(mouseDownX != -1)
    {
      // Movement within 2 pixels of the press point counts as a tap, not a drag.
      if(Math.abs(anX - mouseDownStartX) > 2)
      {
        int diff = anX - mouseDownX;
        // Each 2 scaled pixels since the last step is one item. For example, with Scale(2)=4 a
        // 10-pixel move gives 2 steps, and resetting mouseDownX drops the leftover 2 pixels.
        int steps = diff / UVGui.Scale(2);
        if(steps != 0) 
        {
          if(steps > 0) 
            Click(steps); 
          else ClickLeft(- steps);
          
          mouseDownX = anX;
          return true;
        }
      }
    }
    
    return false;
  }
  
  @Override
  public boolean OnMouseUp(int anX, int anY)
  {
    // The drag state is cleared before the check, so a release inside the button clicks once more
    // even after a drag.
    mouseDownX = -1;
    mouseDownStartX = -1;
    
    boolean ok = IsWithin(anX, anY);
    if(ok)
    {
      // A release right of the text midpoint goes forward, and a release left of it goes backward.
      if(anX > x + middleX)
        Click();  
      else ClickLeft();
    }
    return ok;    
  }
  
  void ClickLeft()
  {
    ClickLeft(1);
  } // void ClickLeft
  
  void ClickLeft(int steps)
  {
    selectedItemIndex -= steps;
    // This mirrors Click: going below zero jumps to the last item, not by modulo.
    if(selectedItemIndex < 0) selectedItemIndex = items.length - 1;
    
    SetText();
    
    invalidate();  
    
    super.Click();
  } // void ClickLeft
  
  @Override
  public void SetPressed(boolean aPressed)
  {
    // Leaving the pressed state ends any drag, which hides the insertion marker.
    if(!aPressed) mouseDownX = -1;
    super.SetPressed(aPressed);        
  }
}

/*
 * Shows a popup panel with a title button (picture plus text), a close button and a multi-line
 * description, plus an arrow pointing at a given spot. SetDimension must run before Paint, because
 * it sizes the popup, lays out the children and builds the arrow and border paths that Paint
 * draws. Clicks on the two buttons come back through UVAction, which records the action and passes
 * the popup itself to the registered listener.
 */
package de.alsanor.framework.rungps.guiuv.info_popup;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;

import de.alsanor.framework.rungps.guiuv.UVGui;
import de.alsanor.framework.rungps.guiuv.UVGuiObject;
import de.alsanor.framework.rungps.guiuv.buttons.UVImageButton;
import de.alsanor.framework.rungps.guiuv.horiz_buttons.UVHorizImageTextButton;
import de.alsanor.framework.rungps.guiuv.labels.UVMultilineLabel;
import de.alsanor.framework.rungps.guiuv.listeners.UVActionListener;
import de.alsanor.framework.rungps.guiuv.panels.UVPanel;
import de.alsanor.framework.rungps.guiuv.skins.UVSkin;

public class UVInfoPopup extends UVPanel
implements UVActionListener
{  UVImageButton closeButton = new UVImageButton();
   UVMultilineLabel descriptionLabel = new UVMultilineLabel("");
   UVHorizImageTextButton titleLabelButton;
   boolean isClosed = false;
   Paint descriptionPaint = new Paint();
   /**
    * Tip of the arrow followed by the two ends of its base on the popup edge.
    */
   Point[] arrow = new Point[3];
   /**
    * Outline from the arrow tip around the rectangle and back to the arrow base, so one path draws
    * the frame with its pointer.
    */
   Point[] border = new Point[7];
   Path arrowPolygon;
   Path borderPolygon;
   int borderColor = UVSkin.color("infoPopupBorder");

   public static final int ACTION_NONE = 0;
   public static final int ACTION_CLOSE = 1;
   public static final int ACTION_OPEN_LINK = 2;

   int action = ACTION_NONE;

   UVActionListener actionListener;

   public UVInfoPopup(String picName, String title, String description)
   { super();

     SetBackgroundColor(UVSkin.color("infoPopupBG"));

     titleLabelButton = new UVHorizImageTextButton(picName, null, "");
     SetText(picName, title, description);

     titleLabelButton.SetForeColor(UVSkin.color("infoPopupFG"));
     titleLabelButton.SetActionListener(this);
     titleLabelButton.SetBackgroundColor(backgroundColor);

     AddChild(titleLabelButton);

     closeButton.SetBackgroundColor(backgroundColor);
     closeButton.SetPicture("clos");
     closeButton.SetActionListener(this);
     AddChild(closeButton);

     float fontSize = UVGui.ScaleFont(10);
     descriptionPaint.setTextSize(fontSize);
     descriptionLabel.SetFontSize(fontSize);
     descriptionLabel.SetBackgroundColor(backgroundColor);
     descriptionLabel.SetBackgroundColor(backgroundColor);
     descriptionLabel.SetTopMargin(0);
     AddChild(descriptionLabel);
   }

   public boolean IsClosed()
   { return isClosed; }

   public void SetClosed(boolean isClosed)
   { this.isClosed = isClosed; }

   /**
    * Titles longer than 22 characters are cut to 22 and get "..." appended, so a 30-character
    * title becomes 25 characters; a null picName keeps the current picture.
    */
   public void SetText(String picName, String title, String description)
   { if(title.length() > 22)
     { title = title.substring(0, 22) + "..."; }

     if(picName != null) titleLabelButton.SetPicture(picName);
     titleLabelButton.SetText(title);
     descriptionLabel.SetText(description);
   }

   public int GetAction()
   { return action; }

   public void SetActionListener(UVActionListener actionListener)
   { this.actionListener = actionListener; }

   public void SetDimension(int centerX, int centerY, int parentX, int parentY, int parentWidth, int parentHeight)
   { final int PADDING = UVGui.Scale(4);

      int smallPicSize = UVGui.Scale(24);
      int arrowWidth = UVGui.Scale(20);
      int arrowHeight = UVGui.Scale(20);

      width = UVGui.Scale(180);
      if(width > parentWidth) width = parentWidth;

      // The base height holds only the title row plus padding above and below it.
      height = 2 * PADDING + smallPicSize;
      String description = descriptionLabel.GetText();
      if(description.length() != 0)
      { // compute lines required for description
         int numLinesRequired = UVGui.SplitLinesByWidth(width - 2 * PADDING, descriptionPaint, description).size();
      
         // The description may use at most half the parent height minus the arrow, the title row
         // and three paddings; extra lines are dropped from the height.
         int descrHeight = parentHeight / 2 - arrowHeight - smallPicSize - PADDING * 3;
         if(descrHeight < 0) descrHeight = 0;
         Paint.FontMetrics fm = descriptionPaint.getFontMetrics();
         int lineHeight = (int) (fm.bottom - fm.top);
         int maxNumLines = descrHeight / lineHeight;
         if(numLinesRequired > maxNumLines) numLinesRequired = maxNumLines;

         height += lineHeight * numLinesRequired;
      }

      // The popup plus its arrow never takes more than half the parent height.
      if(height + arrowHeight > parentHeight / 2)
      { height = parentHeight / 2 - arrowHeight; }

      x = parentX + (parentWidth - width) / 2;
      // If the target point is in the lower half, the popup sits above it with the arrow pointing
      // down; otherwise it sits below, with the tip Scale(20) under the point.
      if(centerY > parentY +  parentHeight / 2)
      { y = centerY - arrowHeight - height;

        int arrowX = centerX;
        // Keeps the arrow base inside the popup width; for example, with x = 100 and arrowWidth =
        // 20, a centerX of 105 becomes arrowX = 120.
        if(arrowX - arrowWidth < x) arrowX = x + arrowWidth;
        if(arrowX + arrowWidth > x + width) arrowX = x + width - arrowWidth;

        arrow[0] = new Point(centerX + PADDING, centerY);
        arrow[1] = new Point(arrowX - arrowWidth, y + height - 1);
        arrow[2] = new Point(arrowX + arrowWidth, y + height - 1);

        border[0] = arrow[0];
        border[1] = arrow[2];
        border[2] = new Point(x + width, y + height);
        border[3] = new Point(x + width, y);
        border[4] = new Point(x, y);
        border[5] = new Point(x, y + height);
        border[6] = arrow[1];
      }
      else 
      { y = centerY + UVGui.Scale(20) + arrowHeight;

        int arrowX = centerX;
        if(arrowX - arrowWidth < x) arrowX = x + arrowWidth;
        if(arrowX + arrowWidth > x + width) arrowX = x + width - arrowWidth;

        arrow[0] = new Point(centerX + PADDING, centerY + UVGui.Scale(20));
        arrow[1] = new Point(arrowX - arrowWidth, y);
        arrow[2] = new Point(arrowX + arrowWidth, y);

        border[0] = arrow[0];
        border[1] = arrow[2];
        border[2] = new Point(x + width, y);
        border[3] = new Point(x + width, y + height);
        border[4] = new Point(x, y + height);
        border[5] = new Point(x, y);
        border[6] = arrow[1];
      }

      arrowPolygon = makePolygon(arrow);
      borderPolygon = makePolygon(border);

      // The close button sits in the top-right corner, the title fills the rest of the top row,
      // and the description takes the remaining area.
      closeButton.SetDimension(x + width - smallPicSize - PADDING, y + PADDING, smallPicSize, smallPicSize);
      titleLabelButton.SetDimension(x + PADDING, y + PADDING, width - smallPicSize - 2 * PADDING, smallPicSize);
      descriptionLabel.SetDimension(x + PADDING, y + smallPicSize + PADDING, width - 2 * PADDING, height - smallPicSize - 2 * PADDING); // starts right below the title button
   }

   /**
    * Starts at the last point and draws a line to every point in order, so the shape closes back
    * on its starting point.
    */
   Path makePolygon(Point[] arrow)
   { Path poly = new Path();
      if(arrow.length < 3) return poly;
      Point firstArrow = arrow[arrow.length - 1];
      poly.moveTo(firstArrow.x, firstArrow.y);
      for(int i = 0; i < arrow.length; i++)
      {  Point a = arrow[i];
         poly.lineTo(a.x, a.y);
      }
      return poly;
   }

   public void Paint(Canvas g)
   {  super.Paint(g);

      // Fills the arrow with the background colour and then strokes the border outline, reusing
      // descriptionPaint, so its colour and style change on every paint.
      descriptionPaint.setColor(backgroundColor);
      descriptionPaint.setStyle(Paint.Style.FILL);
      g.drawPath(arrowPolygon, descriptionPaint);
      descriptionPaint.setStyle(Paint.Style.STROKE);
      descriptionPaint.setColor(borderColor);
      g.drawPath(borderPolygon, descriptionPaint);
   }

   @Override
   public void UVAction(UVGuiObject source)
   {
     // The close flags are set before the listener runs, so the listener already sees IsClosed()
     // and ACTION_CLOSE.
     if(source == closeButton)
     { isClosed = true;
       action = ACTION_CLOSE;
       if(actionListener != null)
         actionListener.UVAction(this);
     }
     else if(source == titleLabelButton)
     { if(actionListener != null)
       { action = ACTION_OPEN_LINK;
         actionListener.UVAction(this);
         titleLabelButton.SetPressed(false);
       }
     }
   }
}

/*
 * A button that holds value, title and unit texts and sets up its paints, skin colours and a black
 * gradient picture when it is built. Colours come from the skin lookup when each instance is
 * created. The background brush copies the inherited backgroundColor at that moment. The pressed
 * state is tracked here, and a redraw is requested only when that state really changes.
 */
package de.alsanor.rungps.wear_core.rungps.buttons;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

import de.alsanor.framework.rungps.guiuv.buttons.UVButton;
import de.alsanor.framework.rungps.guiuv.dialogs.UVDialog;
import de.alsanor.framework.rungps.guiuv.graphics.UVPictureBox;
import de.alsanor.framework.rungps.guiuv.skins.UVSkin;

public class InfoButton extends UVButton
{

    String value, title, unit;

    Paint paint = new Paint();
    /**
     * Skin colours are looked up once per instance, so a skin change after construction does not
     * reach these fields.
     */
    int darkBlue = UVSkin.color("infoButtonMarker");
    int white = UVSkin.color("infoButtonFGInv");
    int blue = UVSkin.color("infoButtonFG");

    Paint littleTextPaint = new Paint();
    Paint textPaint1 = new Paint();
    Paint textPaint3 = new Paint();
    Paint textPaint4 = new Paint();
    Paint textPaint5 = new Paint();
    Paint textPaint6 = new Paint();
    Paint textPaint7 = new Paint();
    Paint blackBrush = new Paint();
    Paint backgroundBrush = new Paint();

    InfoButtonRegistry buttonRegistry = InfoButtonRegistry.GetInstance();
    UVPictureBox gradientButton;
    UVPictureBox gradientButtonBlack;

    int currentSkin = InfoButtonSkin.undefined;

    int mouseDownX = Integer.MIN_VALUE, mouseDownY = Integer.MIN_VALUE;
    boolean isPressed = false;

    UVDialog parent;

    public InfoButton(String id)
    {
        super();

        this.id = id;

        gradientButtonBlack = new UVPictureBox("grb3black", true);

        littleTextPaint.setAntiAlias(true);

        textPaint1.setAntiAlias(true);
        textPaint3.setAntiAlias(true);
        textPaint4.setAntiAlias(true);
        textPaint5.setAntiAlias(true);
        textPaint6.setAntiAlias(true);
        textPaint7.setAntiAlias(true);

        textPaint1.setTypeface(Typeface.DEFAULT_BOLD);
        textPaint3.setTypeface(Typeface.DEFAULT_BOLD);
        textPaint4.setTypeface(Typeface.DEFAULT_BOLD);
        textPaint5.setTypeface(Typeface.DEFAULT_BOLD);
        textPaint6.setTypeface(Typeface.DEFAULT_BOLD);
        textPaint7.setTypeface(Typeface.DEFAULT_BOLD);

        blackBrush.setColor(Color.BLACK);
        blackBrush.setStyle(Paint.Style.FILL);

        // backgroundColor is read from the superclass here, so a later change to it does not
        // update this brush.
        backgroundBrush.setColor(backgroundColor);
        backgroundBrush.setStyle(Paint.Style.FILL);
    }

    public void SetParent(UVDialog parent)
    {
        this.parent = parent;
    }


    @Override
    public void Paint(Canvas graphics) {

    }

    @Override
    public void SetPressed(boolean pressed) {
        // The state is compared before it is assigned so repeated calls with the same value skip
        // invalidate; for example, SetPressed(true) twice in a row redraws once.
        boolean modified = isPressed != pressed;
        isPressed = pressed;
        if (modified) invalidate();
    }


}

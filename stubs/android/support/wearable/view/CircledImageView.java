package android.support.wearable.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Stand-in for android.support.wearable.view.CircledImageView of the Wear support library
 * (com.google.android.support:wearable), which is not served. An image drawn on a filled circle
 * whose colour is the app:circle_color attribute (res/values/wear_attrs.xml).
 */
public class CircledImageView extends ImageView {

    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CircledImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        int color = Color.GRAY;
        // The attribute belongs to the app's package, so it is looked up by name.
        int attr = context.getResources().getIdentifier("circle_color", "attr", context.getPackageName());
        if (attr != 0) {
            TypedArray a = context.obtainStyledAttributes(attrs, new int[] { attr });
            color = a.getColor(0, color);
            a.recycle();
        }
        circlePaint.setColor(color);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, circlePaint);
        super.onDraw(canvas);
    }
}

/*
 * The dot radius, spacing and the white and half-white colours are fixed here, while the library
 * indicator reads them from styleable attributes; the dots are counted again for the current row
 * on every draw.
 */
package android.support.wearable.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for android.support.wearable.view.DotsPageIndicator of the Wear support library
 * (com.google.android.support:wearable), which is not served. A row of dots, one for each column of
 * the pager's current row; the dot of the current column is drawn brighter.
 */
public class DotsPageIndicator extends View implements GridViewPager.OnPageChangeListener {

    private GridViewPager pager;
    private int row = 0;
    private int column = 0;
    private final float dotRadius;
    private final float dotSpacing;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public DotsPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        dotRadius = 2.5f * density;
        dotSpacing = 10f * density;
    }

    public void setPager(GridViewPager pager) {
        this.pager = pager;
        pager.setOnPageChangeListener(this);
        row = pager.getCurrentItem().y;
        column = pager.getCurrentItem().x;
        invalidate();
    }

    @Override
    public void onPageSelected(int row, int column) {
        this.row = row;
        this.column = column;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) Math.ceil(dotRadius * 4);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (pager == null || pager.getAdapter() == null) return;
        if (row >= pager.getAdapter().getRowCount()) return;
        int count = pager.getAdapter().getColumnCount(row);
        float x = (getWidth() - (count - 1) * dotSpacing) / 2f;
        float y = getHeight() / 2f;
        for (int i = 0; i < count; i++) {
            paint.setColor(i == column ? Color.WHITE : Color.argb(128, 255, 255, 255));
            canvas.drawCircle(x + i * dotSpacing, y, dotRadius, paint);
        }
    }
}

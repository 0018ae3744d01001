/*
 * Lays every page out in its own full-size cell, offset by the view size plus the margins, and
 * moves between pages by scrolling to the current cell. Unlike the library pager, which keeps only
 * the pages near the current one, this one instantiates every page once in setAdapter.
 */
package android.support.wearable.view;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Stand-in for android.support.wearable.view.GridViewPager of the Wear support library
 * (com.google.android.support:wearable), which is not served. Shows one page of a grid at a time;
 * a horizontal swipe moves to the next or previous column, a vertical one to the next or previous
 * row. Every page gets its own cell, filled by the adapter when the adapter is set.
 */
public class GridViewPager extends ViewGroup {

    /**
     * Told when another page becomes the current one (DotsPageIndicator).
     */
    interface OnPageChangeListener {
        /**
         * The library listener also has onPageScrolled and onPageScrollStateChanged; this one is
         * told only which page is selected.
         */
        void onPageSelected(int row, int column);
    }

    private GridPagerAdapter adapter;
    private OnPageChangeListener pageChangeListener;
    private int currentRow = 0;
    private int currentColumn = 0;
    private int rowMargin = 0;
    private int columnMargin = 0;

    private final int touchSlop;
    private float downX, downY;
    private boolean dragging = false;
    private boolean horizontalDrag = false;

    public GridViewPager(Context context) {
        this(context, null);
    }

    public GridViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setAdapter(GridPagerAdapter adapter) {
        this.adapter = adapter;
        removeAllViews();
        currentRow = 0;
        currentColumn = 0;
        for (int row = 0; row < adapter.getRowCount(); row++) {
            for (int col = 0; col < adapter.getColumnCount(row); col++) {
                FrameLayout cell = new FrameLayout(getContext());
                cell.setId(View.generateViewId());
                cell.setTag(new Point(col, row));
                addView(cell);
                adapter.instantiateItem(cell, row, col);
            }
        }
        if (pageChangeListener != null) pageChangeListener.onPageSelected(currentRow, currentColumn);
        requestLayout();
    }

    GridPagerAdapter getAdapter() {
        return adapter;
    }

    void setOnPageChangeListener(OnPageChangeListener listener) {
        pageChangeListener = listener;
    }

    public void setPageMargins(int rowMargin, int columnMargin) {
        this.rowMargin = rowMargin;
        this.columnMargin = columnMargin;
        requestLayout();
    }

    /**
     * x is the column, y the row.
     */
    public Point getCurrentItem() {
        return new Point(currentColumn, currentRow);
    }

    /**
     * Package-private here, while the library's setCurrentItem is public and can also scroll
     * smoothly.
     */
    void setCurrentItem(int row, int column) {
        if (adapter == null) return;
        row = Math.max(0, Math.min(row, adapter.getRowCount() - 1));
        column = Math.max(0, Math.min(column, adapter.getColumnCount(row) - 1));
        boolean changed = (row != currentRow) || (column != currentColumn);
        currentRow = row;
        currentColumn = column;
        scrollToCurrent();
        if (changed && pageChangeListener != null) pageChangeListener.onPageSelected(row, column);
    }

    private void scrollToCurrent() {
        scrollTo(currentColumn * (getWidth() + columnMargin), currentRow * (getHeight() + rowMargin));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        setMeasuredDimension(width, height);
        int childWidth = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        int childHeight = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++)
            getChildAt(i).measure(childWidth, childHeight);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        for (int i = 0; i < getChildCount(); i++) {
            View cell = getChildAt(i);
            Point p = (Point) cell.getTag();
            int left = p.x * (width + columnMargin);
            int top = p.y * (height + rowMargin);
            cell.layout(left, top, left + width, top + height);
        }
        scrollToCurrent();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                startDragIfMoved(ev);
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging) startDragIfMoved(ev);
                if (dragging) {
                    // The page follows the finger along the axis of the swipe.
                    int baseX = currentColumn * (getWidth() + columnMargin);
                    int baseY = currentRow * (getHeight() + rowMargin);
                    if (horizontalDrag) scrollTo(baseX + (int) (downX - ev.getX()), baseY);
                    else scrollTo(baseX, baseY + (int) (downY - ev.getY()));
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    // A swipe over a quarter of the page moves one page on, anything less snaps back.
                    if (horizontalDrag) {
                        float dx = downX - ev.getX();
                        // Settling ignores fling velocity and jumps to the page with scrollTo,
                        // where the library pager animates the move.
                        int step = (Math.abs(dx) > getWidth() / 4f) ? (int) Math.signum(dx) : 0;
                        setCurrentItem(currentRow, currentColumn + step);
                    } else {
                        float dy = downY - ev.getY();
                        int step = (Math.abs(dy) > getHeight() / 4f) ? (int) Math.signum(dy) : 0;
                        setCurrentItem(currentRow + step, currentColumn);
                    }
                }
                return true;
        }
        return super.onTouchEvent(ev);
    }

    private void startDragIfMoved(MotionEvent ev) {
        float dx = Math.abs(ev.getX() - downX);
        float dy = Math.abs(ev.getY() - downY);
        if (dx > touchSlop || dy > touchSlop) {
            dragging = true;
            horizontalDrag = dx >= dy;
            getParent().requestDisallowInterceptTouchEvent(true);
        }
    }
}

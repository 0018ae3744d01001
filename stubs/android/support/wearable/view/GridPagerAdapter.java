package android.support.wearable.view;

import android.view.ViewGroup;

/**
 * Stand-in for android.support.wearable.view.GridPagerAdapter of the Wear support library
 * (com.google.android.support:wearable), which is not served. Supplies the pages of a
 * GridViewPager, row by row.
 */
public abstract class GridPagerAdapter {

    public abstract int getRowCount();

    public abstract int getColumnCount(int row);

    /**
     * Puts the page at row, col into container (a cell of the pager) and returns what stands for it.
     */
    public abstract Object instantiateItem(ViewGroup container, int row, int col);
}

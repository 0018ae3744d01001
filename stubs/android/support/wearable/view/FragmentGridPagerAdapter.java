package android.support.wearable.view;

import android.app.Fragment;
import android.app.FragmentManager;
import android.view.ViewGroup;

/**
 * Stand-in for android.support.wearable.view.FragmentGridPagerAdapter of the Wear support library
 * (com.google.android.support:wearable), which is not served. Each page is a Fragment, added through
 * the FragmentManager into the pager's cell for its row and column.
 */
public abstract class FragmentGridPagerAdapter extends GridPagerAdapter {

    private final FragmentManager fragmentManager;

    public FragmentGridPagerAdapter(FragmentManager fm) {
        fragmentManager = fm;
    }

    public abstract Fragment getFragment(int row, int col);

    @Override
    public Object instantiateItem(ViewGroup container, int row, int col) {
        Fragment fragment = getFragment(row, col);
        if (!fragment.isAdded())
            fragmentManager.beginTransaction().add(container.getId(), fragment).commitNowAllowingStateLoss();
        return fragment;
    }
}

/*
 * Builds a one-row wearable grid of ten fragment pages: a start page, seven info pages numbered 0
 * to 6, a navigation page and a closing about card. All pages except the card share the same
 * RunGPSData instance and are created once here, so the framework always gets the same fragment
 * objects back from getFragment. Callers pass the screen shape through setRoundLayout, switch
 * ambient mode through enterAmbient and leaveAmbient (only the start page reacts), and call
 * update(row, col) to refresh whichever page sits at that position.
 */
package de.alsanor.rungps.wear_core.ui;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.res.Resources;
import android.support.wearable.view.CardFragment;
import android.support.wearable.view.FragmentGridPagerAdapter;
import android.view.View;

import de.alsanor.common_rungps.wear.RunGPSData;
import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;
import de.alsanor.rungps.wear_core.R;

import java.util.ArrayList;
import java.util.List;

public class TheGridPagerAdapter extends FragmentGridPagerAdapter {

    /**
     * Sizes both the info page array and the loops over it; the row gets this many info pages plus
     * three other pages.
     */
    public final int NUMBER_OF_PAGES = 7;

    private StartPageFragment startPageFragment;
    private NavigationPageFragment npf;
    InfoPageFragment[] infoPageFragments;

    private static final int TRANSITION_DURATION_MILLIS = 100;

    private final Context mContext;
    private List<Row> mRows;

    public TheGridPagerAdapter(Context ctx, FragmentManager fm,
                               View.OnClickListener onClickListener,
                               RunGPSData runGPSData) {
        super(fm);
        mContext = ctx;
        mRows = new ArrayList<Row>();

        startPageFragment = new StartPageFragment();
        startPageFragment.setOnClickListener(onClickListener);
        startPageFragment.setRunGPSData(runGPSData);

        npf = new NavigationPageFragment();
        npf.setRunGPSData(runGPSData);

        // Each info page gets its index as page number, so one fragment class can show seven
        // different pages.
        infoPageFragments = new InfoPageFragment[NUMBER_OF_PAGES];
        for(int i=0; i<NUMBER_OF_PAGES; i++) {
            infoPageFragments[i] = new InfoPageFragment();
            infoPageFragments[i].setPageNumber(i);
            infoPageFragments[i].setRunGPSData(runGPSData);
        }

        // Column order is 0 start page, 1 to 7 info pages 0 to 6, 8 navigation page, 9 about card,
        // so the row has NUMBER_OF_PAGES + 3 = 10 columns.
        mRows.add(new Row(startPageFragment,
                infoPageFragments[0],
                infoPageFragments[1],
                infoPageFragments[2],
                infoPageFragments[3],
                infoPageFragments[4],
                infoPageFragments[5],
                infoPageFragments[6],
                npf,
                cardFragment(R.string.about_title,
                        R.string.about_text)));
    }

    /**
     * The about card has no round layout setting, so it is skipped.
     */
    public void setRoundLayout(boolean isRound, boolean hasChin) {
        startPageFragment.setRoundLayout(isRound, hasChin);
        for(int i=0; i<NUMBER_OF_PAGES; i++)
            infoPageFragments[i].setRoundLayout(isRound, hasChin);
        npf.setRoundLayout(isRound, hasChin);
    }

    /**
     * The card text is the about text, a blank line, then the version string and build number that
     * MainService reads from the package info.
     */
    private Fragment cardFragment(int titleRes, int textRes) {
        Resources res = mContext.getResources();
        CardFragment fragment =
                CardFragment.create(res.getText(titleRes),
                        res.getText(textRes)
                                + "\n\nRun.GPS Wear " + RunGPSBase.version + " "
                                + RunGPSBase.build);
        fragment.setCardMarginBottom(res.getDimensionPixelSize(R.dimen.card_margin_bottom));
        return fragment;
    }

    /**
     * Only row 0 exists, so other rows are ignored; for example col 3 holds info page 2 and gets
     * updateTexts, while col 9, the about card, matches no branch and is left as is.
     */
    public void update(int row, int col) {
        if (row == 0) {
            Fragment currentFragment = getFragment(row, col);

            if (currentFragment != null) {
                if (currentFragment instanceof InfoPageFragment)
                    ((InfoPageFragment) currentFragment).updateTexts();
                else
                if (currentFragment instanceof StartPageFragment)
                    ((StartPageFragment) currentFragment).update();
                else
                if (currentFragment instanceof NavigationPageFragment)
                    ((NavigationPageFragment) currentFragment).update();
            }
        }
    }
    /**
     * List.get throws IndexOutOfBoundsException for a row or column outside the grid.
     */
    @Override
    public Fragment getFragment(int row, int col) {
        Row adapterRow = mRows.get(row);
        return adapterRow.getColumn(col);
    }

    @Override
    public int getRowCount() {
        return mRows.size();
    }

    @Override
    public int getColumnCount(int rowNum) {
        return mRows.get(rowNum).getColumnCount();
    }

    /**
     * Keeps the row's fragments in insertion order, so list index equals column index.
     */
    private class Row {
        final List<Fragment> columns = new ArrayList<Fragment>();

        public Row(Fragment... fragments) {
            for (Fragment f : fragments) {
                add(f);
            }
        }

        public void add(Fragment f) {
            columns.add(f);
        }

        Fragment getColumn(int i) {
            return columns.get(i);
                }

        public int getColumnCount() {
            return columns.size();
        }
    }

    /**
     * Ambient mode is forwarded to the start page only; the other pages keep their normal display.
     */
    public void enterAmbient() {
        startPageFragment.enterAmbient();
    }

    public void leaveAmbient() {
        startPageFragment.leaveAmbient();
    }
}

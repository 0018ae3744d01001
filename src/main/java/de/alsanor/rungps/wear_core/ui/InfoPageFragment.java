/*
 * Shows one page of three labelled values taken from the shared RunGPSData map, looked up by page
 * number and slot. The caller sets the data, the page number and the round flag before the view
 * exists. onCreateView inflates the round or rectangular layout, caches the text views and fills
 * them through updateTexts. The caller can then call updateTexts again to refresh. Until the view
 * is inflated, updateTexts does nothing, and with no data it shows a "Screen N" placeholder.
 */
package de.alsanor.rungps.wear_core.ui;

import android.app.Fragment;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.wearable.DataMap;

import de.alsanor.common_rungps.wear.RunGPSData;
import de.alsanor.rungps.wear_core.R;

public class InfoPageFragment extends Fragment {

    private RunGPSData runGPSData;
    /**
     * -1 means no page was assigned; with data present, updateTexts then leaves the texts
     * unchanged.
     */
    private int pageNumber = -1;

    private TextView infoValue1TextView;
    private TextView infoValue2TextView;
    private TextView infoDescr2TextView;
    private TextView infoValue3TextView;

    /**
     * Read only when the view is inflated, so setRoundLayout has to be called before onCreateView
     * to pick the layout.
     */
    boolean isRoundLayout = false;

    public void setRunGPSData(RunGPSData runGPSData)
    {
        this.runGPSData = runGPSData;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(isRoundLayout ? R.layout.round_fragment_info_page : R.layout.rect_fragment_info_page, container, false);

        infoValue1TextView = (TextView) v.findViewById(R.id.infoValue1TextView);
        infoValue2TextView = (TextView) v.findViewById(R.id.infoValue2TextView);
        infoDescr2TextView = (TextView) v.findViewById(R.id.infoDescr2TextView);
        infoValue3TextView = (TextView) v.findViewById(R.id.infoValue3TextView);

        updateTexts();
        return v;
    }

    public void setPageNumber(int pageNumber)
    {
        this.pageNumber = pageNumber;
    }

    public void updateTexts()
    {
        // The view has not been inflated yet, so there is nothing to write to.
        if (infoValue1TextView == null) return;

        if (runGPSData == null || !runGPSData.hasData()) {
            // pageNumber is zero-based but shown one-based, so page 0 reads "Screen 1".
            infoValue1TextView.setText("Screen " + (pageNumber + 1));
            infoValue3TextView.setText("no data");
            return;
        }

        if (pageNumber != -1) {
            DataMap dataMap = runGPSData.dataMap;

            // Keys are built as prefix_page_slot, for example page 2 slot 0 reads
            // "infoPageValue_2_0". notNull turns a missing key into an empty string, so a missing
            // value and unit shows a single space.
            infoValue1TextView.setText(notNull(dataMap.getString("infoPageValue_" + pageNumber + "_0")) + " "
                    + notNull(dataMap.getString("infoPageUnit_" + pageNumber + "_0")));

            String value = notNull(dataMap.getString("infoPageValue_" + pageNumber + "_1"));
            infoValue2TextView.setText(value);
            // shrink the font for longer values
            int textSize = 76;
            // Each threshold takes off 15 sp: up to 3 chars gives 76, 4 to 6 gives 61, 7 or 8
            // gives 46, and 9 or more gives 31 on two lines. For example "12:34:56" (8 chars) is
            // drawn at 46 sp.
            if (value.length() > 3) textSize -= 15;
            if (value.length() > 6) textSize -= 15;
            if (value.length() >= 9) textSize -= 15;
            infoValue2TextView.setMaxLines(value.length() >= 9 ? 2 : 1);
            infoValue2TextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);

            String descr = notNull(dataMap.getString("infoPageDescr_" + pageNumber + "_1"));
            String unit = notNull(dataMap.getString("infoPageUnit_" + pageNumber + "_1"));
            // The unit goes in brackets only when it is non-empty, so "Pace" with "min/km" becomes
            // "Pace (min/km)".
            if (unit.length() > 0) descr += " (" + unit + ")";
            infoDescr2TextView.setText(descr);

            infoValue3TextView.setText(notNull(dataMap.getString("infoPageValue_" + pageNumber + "_2")) + " "
                    + notNull(dataMap.getString("infoPageUnit_" + pageNumber + "_2")));
        }
    }

    private String notNull(String s) { return (s == null) ? "" : s; }

    /**
     * Only isRound is stored here, and it takes effect at the next inflation.
     */
    public void setRoundLayout(boolean isRound, boolean hasChin) {
        this.isRoundLayout = isRound;
    }
    public boolean isRoundLayout() {
        return isRoundLayout;
    }
}

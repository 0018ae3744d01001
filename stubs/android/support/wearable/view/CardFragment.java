/*
 * Builds a plain white rectangle with fixed padding and text sizes around the title and text. The
 * library card has rounded corners, and the library also offers a create variant with an icon,
 * which is absent here.
 */
package android.support.wearable.view;

import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * Stand-in for android.support.wearable.view.CardFragment of the Wear support library
 * (com.google.android.support:wearable), which is not served. A page showing a title and a text on
 * a light card that scrolls when the text is long.
 */
public class CardFragment extends Fragment {

    private static final String KEY_TITLE = "CardFragment_title";
    private static final String KEY_TEXT = "CardFragment_text";
    private static final String KEY_MARGIN_BOTTOM = "CardFragment_marginBottom";

    public static CardFragment create(CharSequence title, CharSequence text) {
        CardFragment fragment = new CardFragment();
        Bundle args = new Bundle();
        args.putCharSequence(KEY_TITLE, title);
        args.putCharSequence(KEY_TEXT, text);
        fragment.setArguments(args);
        return fragment;
    }

    public void setCardMarginBottom(int bottom) {
        getArguments().putInt(KEY_MARGIN_BOTTOM, bottom);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        float density = getResources().getDisplayMetrics().density;
        int padding = (int) (12 * density);

        LinearLayout card = new LinearLayout(inflater.getContext());
        card.setOrientation(LinearLayout.VERTICAL);
        card.setBackgroundColor(Color.WHITE);
        card.setPadding(padding, padding, padding, padding);

        TextView title = new TextView(inflater.getContext());
        title.setText(args.getCharSequence(KEY_TITLE));
        title.setTextColor(Color.BLACK);
        title.setTextSize(18);
        card.addView(title);

        TextView text = new TextView(inflater.getContext());
        text.setText(args.getCharSequence(KEY_TEXT));
        text.setTextColor(Color.DKGRAY);
        text.setTextSize(14);
        card.addView(text);

        ScrollView scroll = new ScrollView(inflater.getContext());
        scroll.addView(card);
        scroll.setPadding(padding, padding, padding, padding + args.getInt(KEY_MARGIN_BOTTOM, 0));
        scroll.setClipToPadding(false);
        return scroll;
    }
}

package android.support.wearable.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.WindowInsets;
import android.widget.FrameLayout;

/**
 * Stand-in for android.support.wearable.view.WatchViewStub of the Wear support library
 * (com.google.android.support:wearable), which is not served. A frame that inflates into itself
 * the layout named by its app:rectLayout or app:roundLayout attribute (res/values/wear_attrs.xml),
 * chosen by the window insets' roundness (or, without insets, the screen's), and then tells its
 * OnLayoutInflatedListener.
 */
public class WatchViewStub extends FrameLayout {

    public interface OnLayoutInflatedListener {
        void onLayoutInflated(WatchViewStub stub);
    }

    private final int rectLayout;
    private final int roundLayout;
    private boolean inflated = false;
    private OnLayoutInflatedListener listener;

    public WatchViewStub(Context context, AttributeSet attrs) {
        super(context, attrs);
        rectLayout = layoutAttribute(context, attrs, "rectLayout");
        roundLayout = layoutAttribute(context, attrs, "roundLayout");
    }

    /**
     * The attributes belong to the app's package, so they are looked up by name.
     */
    private static int layoutAttribute(Context context, AttributeSet attrs, String name) {
        int attr = context.getResources().getIdentifier(name, "attr", context.getPackageName());
        if (attr == 0) return 0;
        TypedArray a = context.obtainStyledAttributes(attrs, new int[] { attr });
        int layout = a.getResourceId(0, 0);
        a.recycle();
        return layout;
    }

    public void setOnLayoutInflatedListener(OnLayoutInflatedListener listener) {
        this.listener = listener;
        // Set after the layout was already inflated: tell at once.
        if (inflated && listener != null) listener.onLayoutInflated(this);
    }

    @Override
    public WindowInsets onApplyWindowInsets(WindowInsets insets) {
        if (!inflated) inflate(insets.isRound());
        return super.onApplyWindowInsets(insets);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (!inflated) inflate(getResources().getConfiguration().isScreenRound());
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private void inflate(boolean round) {
        inflated = true;
        int layout = (round && roundLayout != 0) ? roundLayout : rectLayout;
        if (layout == 0) layout = roundLayout;
        removeAllViews();
        LayoutInflater.from(getContext()).inflate(layout, this, true);
        if (listener != null) listener.onLayoutInflated(this);
    }
}

/*
 * Runs the watch start page: start/stop, split, menu and sport buttons, plus indicators for mode,
 * phone connection or GPS signal, and heart-rate zone. onCreateView inflates the layout, attaches
 * the shared click listener and adds a press highlight to the start and split buttons. update is
 * meant to be called repeatedly. It works out the current running state, heart-rate level,
 * connection, GPS quality, mode and sport, and changes an image only when the value differs from
 * the one cached in the last/was fields. enterAmbient removes the page background and leaveAmbient
 * puts it back.
 */
package de.alsanor.rungps.wear_core.ui;

import android.app.Fragment;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import de.alsanor.common_rungps.wear.RunGPSData;
import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;
import de.alsanor.framework.rungps.coreuv.data.heart_rate.HeartRateZones;
import de.alsanor.framework.rungps.frameworks.gps.GPS;
import de.alsanor.framework.rungps.frameworks.gps.GPSQuality;
import de.alsanor.framework.rungps.frameworks.heart_rate.HeartRateProvider;
import de.alsanor.rungps.wear_core.R;
import de.alsanor.rungps.wear_core.rungps.SportsHelper;
import de.alsanor.rungps.wear_core.trackingMode.TrackingModeWear;

public class StartPageFragment extends Fragment {

    private RunGPSData runGPSData;

    public void setRunGPSData(RunGPSData runGPSData)
    {
        this.runGPSData = runGPSData;
    }

    ImageButton menuButtonView;
    ImageButton sportButtonView;
    ImageButton splitButtonView;
    ImageButton startButtonView;
    ImageView modeExtraButtonView;
    ImageView modeButtonView;
    ImageView heartRateButtonView;
    ImageView sportImageView;

    View mainView;
    Drawable backgroundDrawable;

    /**
     * The last state that was drawn. Because these start as not running, disconnected, remote
     * mode, no sport and level 0, a first update that finds the same values leaves the layout's
     * default images in place.
     */
    private boolean wasRunning = false;
    private boolean wasConnected = false;
    private boolean wasGPSGood = false;
    private TrackingModeWear.Mode lastMode = TrackingModeWear.Mode.remoteControl;
    private String lastSport = "";
    private int lastHRLevel = 0;

    /**
     * Attached only in onCreateView, so it must be set before the view is inflated or the buttons
     * stay without it.
     */
    private View.OnClickListener mOnClickListener;

    boolean isRoundLayout = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(isRoundLayout ? R.layout.round_fragment_start_page : R.layout.rect_fragment_start_page, container, false);
        mainView = v;

        startButtonView = (ImageButton) v.findViewById(R.id.startButton);
        // Each button is wired only when both the view and the listener exist.
        if (startButtonView != null && mOnClickListener != null) startButtonView.setOnClickListener(mOnClickListener);

        splitButtonView = (ImageButton) v.findViewById(R.id.splitButton);
        if (splitButtonView != null && mOnClickListener != null) splitButtonView.setOnClickListener(mOnClickListener);

        menuButtonView = (ImageButton) v.findViewById(R.id.menuButton);
        if (menuButtonView != null && mOnClickListener != null) menuButtonView.setOnClickListener(mOnClickListener);

        modeButtonView = (ImageView) v.findViewById(R.id.modeButton);
        modeExtraButtonView = (ImageView) v.findViewById(R.id.modeExtraButton);
        heartRateButtonView = (ImageView) v.findViewById(R.id.hrButton);

        sportButtonView = (ImageButton) v.findViewById(R.id.sportButton);
        if (sportButtonView != null && mOnClickListener != null) sportButtonView.setOnClickListener(mOnClickListener);

        sportImageView = (ImageView) v.findViewById(R.id.sportImageView);

        // Dims the start button with a 50/255 black filter on press. It clears the filter on
        // release, or when the finger moves outside the bounds captured at press. Returning false
        // lets the event go on to the click listener.
        View.OnTouchListener onTouchListener = new View.OnTouchListener() {

            private Rect rect;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN){
                    startButtonView.setColorFilter(Color.argb(50, 0, 0, 0));
                    rect = new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
                }
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    startButtonView.setColorFilter(Color.argb(000, 0, 0, 0));
                }
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    // rect is in the parent's coordinates while the event is relative to the view,
                    // so the event point is shifted by the view's left and top.
                    if (!rect.contains(v.getLeft() + (int) event.getX(), v.getTop() + (int) event.getY())) {
                        startButtonView.setColorFilter(Color.argb(000, 0, 0, 0));
                    }
                }
                return false;
            }
        };
        startButtonView.setOnTouchListener(onTouchListener);


        // The same press highlight as above, applied to the split button.
        View.OnTouchListener onTouchListener1 = new View.OnTouchListener() {

            private Rect rect;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN){
                    splitButtonView.setColorFilter(Color.argb(50, 0, 0, 0));
                    rect = new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
                }
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    splitButtonView.setColorFilter(Color.argb(000, 0, 0, 0));
                }
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    if (!rect.contains(v.getLeft() + (int) event.getX(), v.getTop() + (int) event.getY())) {
                        splitButtonView.setColorFilter(Color.argb(000, 0, 0, 0));
                    }
                }
                return false;
            }
        };
        splitButtonView.setOnTouchListener(onTouchListener1);

        return v;
    }

    public void setOnClickListener(View.OnClickListener mOnClickListener) { this.mOnClickListener = mOnClickListener; }

    public void update()
    {
        if (runGPSData == null || !runGPSData.hasData()) return;
        if (menuButtonView == null) return;
        // Every view used below must exist, otherwise the whole refresh is skipped.
        if (modeButtonView == null || startButtonView == null || splitButtonView == null || sportImageView == null) return;

        boolean running;
        // In remote mode the phone's reported state decides; otherwise the local lap stopwatch
        // does.
        if (TrackingModeWear.getInstance().get() == TrackingModeWear.Mode.remoteControl)
            running = runGPSData.isRunning;
        else
            running = RunGPSBase.getInstance().getTrainingProfile().getLapStopWatch().IsRunning();
        if (running != wasRunning) {
            wasRunning = running;
            startButtonView.setImageResource(wasRunning ? R.drawable.stop_button : R.drawable.start_button);
        }

        HeartRateProvider hrm = RunGPSBase.getInstance().GetHeartRateProvider();
        int hrLevel = 0; // 0=unknown
        // hrLevel is 0 when no monitor is connected and no valid rate exists. It is 1 when a rate
        // source exists but its value is not valid, and 10 plus the zone otherwise, for example
        // zone 3 gives 13 and modern_ht13.
        if (hrm.IsConnected() || hrm.HeartRateIsValid())
        {
            hrLevel = 1; // 1=no hr
            if (hrm.HeartRateIsValid() || !hrm.HasHeartRate())
            {
                // A new HeartRateZones is fed a single sample stamped now, so the zone reflects
                // only the current reading.
                HeartRateZones zones = new HeartRateZones();
                zones.addHeartRateEvent(System.currentTimeMillis(), hrm.GetCurrentHeartRate(), false);
                hrLevel = zones.getHeartRateZone() + 10; // +10: reserve 0 & 1 for special cases
            }
        }
        if (hrLevel != lastHRLevel) {
            // Any level without a case, such as a zone above 5, falls back to modern_ht0.
            int imageResource = R.drawable.modern_ht0;
            switch (hrLevel)
            {
                case 1: imageResource = R.drawable.modern_ht1; break;
                case 10: imageResource = R.drawable.modern_ht10; break;
                case 11: imageResource = R.drawable.modern_ht11; break;
                case 12: imageResource = R.drawable.modern_ht12; break;
                case 13: imageResource = R.drawable.modern_ht13; break;
                case 14: imageResource = R.drawable.modern_ht14; break;
                case 15: imageResource = R.drawable.modern_ht15; break;
            }
            heartRateButtonView.setImageResource(imageResource);
            lastHRLevel = hrLevel;
        }

        GPS gps = RunGPSBase.getInstance().getGPS();
        // A weak fix counts as good for the signal icon.
        boolean gpsGood = (gps.GetQuality() == GPSQuality.good || gps.GetQuality() == GPSQuality.weak);

        // The block below redraws when connection freshness, tracking mode or GPS quality changes.
        // It also sets the start and split images, because their gray variants depend on
        // connection, and uses wasRunning as updated above.
        if (runGPSData.isUpToDate() != wasConnected || lastMode != TrackingModeWear.getInstance().get()
         || wasGPSGood != gpsGood) {

            wasConnected = runGPSData.isUpToDate();
            wasGPSGood = gpsGood;
            lastMode = TrackingModeWear.getInstance().get();

            if (lastMode == TrackingModeWear.Mode.remoteControl) {
                modeButtonView.setImageResource(R.drawable.mode_remote);
                modeExtraButtonView.setImageResource(wasConnected ? R.drawable.remote_connected : R.drawable.remote_disconnected);
            } else if (lastMode == TrackingModeWear.Mode.indoorSwimming) {
                modeButtonView.setImageResource(R.drawable.mode_indoor_swimming);
                // Resource 0 clears the extra indicator, since indoor modes show neither a
                // connection nor a GPS state.
                modeExtraButtonView.setImageResource(0);
            } else if (lastMode == TrackingModeWear.Mode.indoorPedometer) {
                modeButtonView.setImageResource(R.drawable.mode_indoor_pedometer);
                modeExtraButtonView.setImageResource(0);
            } else {
                // Every mode other than the three above is treated as outdoor and shows the GPS
                // signal strength.
                modeButtonView.setImageResource(R.drawable.mode_outdoor);
                modeExtraButtonView.setImageResource(wasGPSGood ? R.drawable.signal_4 : R.drawable.signal_1);
            }
            startButtonView.setImageResource(wasConnected ? (wasRunning ? R.drawable.stop_button : R.drawable.start_button) : R.drawable.start_button_gray);
            splitButtonView.setImageResource(wasConnected ? R.drawable.split_button : R.drawable.split_button_gray);
        }

        String newSport = RunGPSBase.getInstance().getTrainingProfile().sport;
        // lastSport starts empty, so the first non-empty sport always sets the button image.
        if (!lastSport.equals(newSport)) {
            lastSport = newSport;
            SportsHelper sh = new SportsHelper();
            sportButtonView.setImageResource(sh.getSportResourceID(lastSport));
        }
    }

    /**
     * Call this before leaveAmbient: the background is saved here and restored there, and
     * leaveAmbient restores only a non-null saved drawable.
     */
    public void enterAmbient() {
        if (mainView != null) {
            backgroundDrawable = mainView.getBackground();
            mainView.setBackground(null);
        }
    }

    public void leaveAmbient() {
        if (mainView != null) {
            if (backgroundDrawable != null) mainView.setBackground(backgroundDrawable);
        }
    }

    /**
     * Only isRound is kept, and it picks the layout at the next inflation.
     */
    public void setRoundLayout(boolean isRound, boolean hasChin) {
        this.isRoundLayout = isRound;
    }
    public boolean isRoundLayout() {
        return isRoundLayout;
    }
}

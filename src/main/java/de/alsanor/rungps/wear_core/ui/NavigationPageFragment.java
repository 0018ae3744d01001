/*
 * Draws navigation state on the watch from RunGPSData: a compass arrow, an arrow toward the
 * recommended heading, a turn indicator and three distances. onCreateView inflates one of three
 * layouts chosen by the round and chin flags and caches the views. update refreshes them from the
 * current data. Outside remote-control mode, update first overwrites runGPSData.heading with the
 * watch's own magnetic heading, so the data object is both read and written here. The route arrow
 * and the turn indicator appear only in remote-control mode.
 */
package de.alsanor.rungps.wear_core.ui;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import de.alsanor.common_rungps.wear.RunGPSData;
import de.alsanor.framework.rungps.coreuv.components.navigator.Route;
import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;
import de.alsanor.framework.rungps.coreuv.utils.FormatUtils;
import de.alsanor.rungps.wear_core.R;
import de.alsanor.rungps.wear_core.trackingMode.TrackingModeWear;

public class NavigationPageFragment  extends Fragment {

    /**
     * Held by reference from the caller; update writes the heading back into this object.
     */
    private RunGPSData runGPSData;

    public void setRunGPSData(RunGPSData runGPSData)
    {
        this.runGPSData = runGPSData;
    }

    ImageView directionArrowImageView;
    ImageView compassArrowImageView;
    ImageView turnPointDirectionImageView;
    TextView distanceToNextTurningPointTextView;
    TextView distanceFromRouteTextView;
    TextView remainingDistanceTextView;

    private View.OnClickListener mOnClickListener;

    /**
     * Both flags are read only in onCreateView, so setRoundLayout must come before inflation.
     */
    boolean isRoundLayout = false;
    boolean hasChin = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The chin variant is chosen only for round screens; non-round screens always get the
        // rectangular layout.
        View v = inflater.inflate(
                isRoundLayout ? (hasChin ? R.layout.round_chin_fragment_navigation_page : R.layout.round_fragment_navigation_page) : R.layout.rect_fragment_navigation_page,
                container, false);

        directionArrowImageView = (ImageView) v.findViewById(R.id.directionArrowImageView);
        compassArrowImageView = (ImageView) v.findViewById(R.id.compassArrowImageView);
        turnPointDirectionImageView = (ImageView) v.findViewById(R.id.turnPointDirectionImageView);
        distanceToNextTurningPointTextView = (TextView) v.findViewById(R.id.distanceToNextTurningPointTextView);
        distanceFromRouteTextView = (TextView) v.findViewById(R.id.distanceFromRouteTextView);
        remainingDistanceTextView = (TextView) v.findViewById(R.id.remainingDistanceTextView);

        return v;
    }

    public void setOnClickListener(View.OnClickListener mOnClickListener) { this.mOnClickListener = mOnClickListener; }

    public void update()
    {
        // With no data the views keep whatever they last showed.
        if (runGPSData == null || !runGPSData.hasData()) return;

        boolean isRemoteMode = (TrackingModeWear.getInstance().get() == TrackingModeWear.Mode.remoteControl) ? true : false;
        if (!isRemoteMode) {
            // When the watch tracks by itself, its own compass supplies the heading that both
            // arrows below are drawn against.
            runGPSData.heading = RunGPSBase.getInstance().getCompassAndPedometer().getMagneticHeading();
        }

        // This view is null before onCreateView, so until inflation only the heading update above
        // takes place.
        if(distanceFromRouteTextView != null) {
            // A recommended heading outside (-720, 720) counts as no recommendation. The arrow
            // turns by recommended minus current heading, for example 90 minus 30 rotates it 60
            // degrees. It is hidden with alpha 0 so the layout does not shift.
            if (isRemoteMode && runGPSData.recommendedHeading > -720 && runGPSData.recommendedHeading < 720) {
                directionArrowImageView.setRotation((float) (runGPSData.recommendedHeading - runGPSData.heading));
                directionArrowImageView.setImageAlpha(255);
            }
            else {
                directionArrowImageView.setImageAlpha(0);
            }

            // The compass is turned against the heading so it keeps pointing the same way: a
            // heading of 30 gives a rotation of 330.
            compassArrowImageView.setRotation(360 - (int)Math.round(runGPSData.heading));

            distanceFromRouteTextView.setText(FormatUtils.FormatAltitude(runGPSData.distanceFromRoute) + " " + FormatUtils.AltitudeUnit());
            // remainingDistance is divided by 1000 before formatting, so 2500 is passed as 2.5.
            remainingDistanceTextView.setText(FormatUtils.FormatDistance(runGPSData.remainingDistance / 1000.0) + " " + FormatUtils.DistanceUnit());

            // A turn is shown only in remote mode when the distance is strictly between 5 and
            // 9999, the angle is not the -Double.MAX_VALUE marker, and Route.IsTurn accepts the
            // angle with 30 as the second argument. The angle is truncated for this test but
            // rounded when the image is picked.
            if (isRemoteMode && runGPSData.distanceToNextTurningPoint > 5d &&
                runGPSData.distanceToNextTurningPoint < 9999d
                && runGPSData.nextTurningPointAngle != -Double.MAX_VALUE
                && Route.IsTurn((int) runGPSData.nextTurningPointAngle, 30)) {
                turnPointDirectionImageView.setImageAlpha(255);
                distanceToNextTurningPointTextView.setText(FormatUtils.FormatAltitude(runGPSData.distanceToNextTurningPoint) + " " + FormatUtils.AltitudeUnit());
                int dirImage = GetImageForAngle((int) Math.round(runGPSData.nextTurningPointAngle));
                if (dirImage > 0) {
                    turnPointDirectionImageView.setImageResource(dirImage);
                }
            } else {
                distanceToNextTurningPointTextView.setText("");
                turnPointDirectionImageView.setImageAlpha(0);
            }
        }
    }

    /**
     * Negative angles pick left-hand images, and zero or positive angles pick right-hand ones. On
     * each side the sharp test runs before the slight test, and anything else is a plain turn;
     * Route decides which angles are sharp or slight.
     */
    int GetImageForAngle(int angle)
    {
        int dirImage;
        if (angle < 0) {
            if (Route.IsSharpTurn(angle))
                dirImage = R.drawable.modern_turnsharpleft;
            else if (Route.IsSlightTurn(angle))
                dirImage = R.drawable.modern_turnslightleft;
            else
                dirImage = R.drawable.modern_turnleft;
        } else {
            if (Route.IsSharpTurn(angle))
                dirImage = R.drawable.modern_turnsharpright;
            else if (Route.IsSlightTurn(angle))
                dirImage = R.drawable.modern_turnslightright;
            else
                dirImage = R.drawable.modern_turnright;
        }
        return dirImage;
    }

    /**
     * Stored for the next onCreateView; both flags together choose among the three layouts.
     */
    public void setRoundLayout(boolean isRound, boolean hasChin) {
        this.isRoundLayout = isRound;
        this.hasChin = hasChin;
    }
    public boolean isRoundLayout() {
        return isRoundLayout;
    }
}

/*
 * Shows one lap of the current training profile: its number out of the total, the distance range
 * it covered and its start and end times, all centred over a gradient with a start flag. The arrow
 * buttons and the D-pad left and right keys go through UVAction, which moves the selected lap with
 * wrap-around, passes it to InfoButtonData and refreshes the controller so that other views
 * follow. Because the selected index is static, every instance shares it and it keeps its value
 * when the panel is rebuilt.
 */
package de.alsanor.rungps_uv_pro_full.coreuv.gui.panels.sub_panels;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.KeyEvent;

import de.alsanor.framework.rungps.coreuv.components.translation.Trans;
import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;
import de.alsanor.framework.rungps.coreuv.data.training.Lap;
import de.alsanor.framework.rungps.coreuv.data.training.TrainingProfile;
import de.alsanor.framework.rungps.coreuv.utils.FormatUtils;
import de.alsanor.framework.rungps.guiuv.UVGui;
import de.alsanor.framework.rungps.guiuv.UVGuiObject;
import de.alsanor.framework.rungps.guiuv.buttons.UVImageButton;
import de.alsanor.framework.rungps.guiuv.graphics.UVPictureBox;
import de.alsanor.framework.rungps.guiuv.listeners.UVActionListener;
import de.alsanor.framework.rungps.guiuv.panels.UVPanel;
import de.alsanor.framework.rungps.guiuv.utils.Rectangle;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.InfoButtonData;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.controller.RunGPSController;

public class LapSelectPanel extends UVPanel implements UVActionListener {
    static int selectedLap;  // static => value is stored for later use

    UVImageButton leftButton = new UVImageButton();
    UVImageButton rightButton = new UVImageButton();
    UVPictureBox flag = new UVPictureBox("startflag", true);
    Paint font1Paint = new Paint();
    Paint font2Paint = new Paint();
    Paint backgroundPaint = new Paint();
    UVPictureBox gradient;

    public LapSelectPanel() {
        SetBackgroundColor(Color.rgb(226, 237, 244));

        // The paint takes the colour set just above, so backgroundColor must be set before this
        // line.
        backgroundPaint.setColor(backgroundColor);
        backgroundPaint.setStyle(Paint.Style.FILL);

        font1Paint.setTextSize(UVGui.ScaleFont(11));
        font1Paint.setTypeface(Typeface.DEFAULT_BOLD);
        font1Paint.setColor(Color.WHITE);
        font1Paint.setAntiAlias(true);

        font2Paint.setTextSize(UVGui.ScaleFont(10));
        font2Paint.setColor(Color.WHITE);
        font2Paint.setAntiAlias(true);

        gradient = new UVPictureBox("bhf", true);

        leftButton.SetPicture("left");
        leftButton.SetActionListener(this);
        AddChild(leftButton);

        rightButton.SetPicture("right");
        rightButton.SetActionListener(this);
        AddChild(rightButton);
    }

    @Override
    public void Paint(Canvas g) {
        g.drawRect(Rectangle.toRect(x, y, width, height), backgroundPaint);

        // draw background gradient
        gradient.Paint(g);

        //draw flag
        flag.Paint(g);

        TrainingProfile profile = RunGPSBase.getInstance().getTrainingProfile();
        Lap lap = profile.GetLap(selectedLap);
        // If no lap exists at the selected index, painting stops after the flag, so the lap text
        // is not drawn.
        if (lap == null) return;

        String text = Trans.t(61) + " " + (selectedLap + 1) + " / " +
                (profile.getLaps().size() + 1);
        int width1 = (int) font1Paint.measureText(text);
        // Splits the space left over by three text-heights between top and bottom; for example,
        // height 90 and text size 20 give (90 - 60) / 2 = 15.
        int extraHeight = (height - (int) (font1Paint.getTextSize() * 3))/2;
        g.drawText(text, x + (width - width1) / 2,
                y + extraHeight  + UVGui.Scale(8), font1Paint);

        // The lap's start is the running total minus this lap's own distance; for example, total
        // 5000 and lap 1000 give 4.0 to 5.0 after dividing by 1000.
        double startDistanceInKm = (lap.totalDistance - lap.lapDistance) / 1000.0;
        double endDistanceInKm = lap.totalDistance / 1000.0;

        text = FormatUtils.FormatDistance(startDistanceInKm) + " " + FormatUtils.DistanceUnit()
                + " - "
                + FormatUtils.FormatDistance(endDistanceInKm) + " " + FormatUtils.DistanceUnit();
        width1 = (int) font2Paint.measureText(text);
        g.drawText(text, x + (width - width1) / 2,
                y + extraHeight  + UVGui.Scale(22), font2Paint);

        String startTime = FormatUtils.FormatTimeStopWatch(lap.lapStartTime);
        // The end time is the lap's start plus its duration, both formatted as stopwatch times.
        String endTime = FormatUtils.FormatTimeStopWatch(lap.lapStartTime + lap.lapTime);
        text = startTime + " - " + endTime;
        width1 = (int) font2Paint.measureText(text);
        g.drawText(text, x + (width - width1) / 2,
                y  + extraHeight + UVGui.Scale(35), font2Paint);

        leftButton.Paint(g);
        rightButton.Paint(g);
    }

    @Override
    public void SetDimension(int x, int y, int w, int h) {
        super.SetDimension(x, y , w, h);

        int border = UVGui.Scale(2);
        // The buttons are half the panel's height and three quarters of that wide; for h = 80 they
        // are 40 high and 30 wide, one at each side edge, shifted down by Scale(20).
        int innerHeight = h / 2;
        int innerWidth = innerHeight * 3 / 4;
        int y0 = UVGui.Scale(20);
        leftButton.SetDimension(x, y + y0, innerWidth, innerHeight);
        rightButton.SetDimension(x + w - innerWidth, y + y0, innerWidth, innerHeight);

        gradient.SetDimension(x, y , w, h);

        int fw = UVGui.Scale(36);
        // The flag is a Scale(36) square, placed one flag width plus two borders from the left and
        // two borders below the gradient's top.
        flag.SetDimension(x + fw + border*2, gradient.getY() + border*2, fw, fw);
    }

    @Override
    public boolean OnKeyDown(char keyChar, int keyCode, boolean hardwareKey) {
        // Arrow keys reuse the button handler, so key and touch input change the lap in the same
        // way.
        if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
            UVAction(leftButton);
            return true;
        }

        if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            UVAction(rightButton);
            return true;
        }

        return false;
    }

    @Override
    public void UVAction(UVGuiObject sender) {
        TrainingProfile profile = RunGPSBase.getInstance().getTrainingProfile();
        // For example, with 3 stored laps lapCount is 4: right from index 3 goes to 0, and left
        // from 0 goes to 3.
        int lapCount = profile.getLaps().size() + 1;

        if (sender == rightButton) {
            if (++selectedLap >= lapCount) selectedLap = 0;
            // The new index is passed on before the refresh, so redrawn views read the updated
            // lap.
            InfoButtonData.SetSelectedLap(selectedLap);
            RunGPSController.getInstance().Refresh();
        }

        if (sender == leftButton) {
            if (--selectedLap < 0) selectedLap = lapCount - 1;
            InfoButtonData.SetSelectedLap(selectedLap);
            RunGPSController.getInstance().Refresh();
        }
    }

}

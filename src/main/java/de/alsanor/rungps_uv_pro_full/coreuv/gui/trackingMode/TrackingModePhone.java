/*
 * Switches phone-based tracking between outdoor GPS, indoor pedometer and indoor swimming, and
 * turns sensor readings into training distance. init loads step and lane lengths from
 * configuration and restores the mode stored in the user profile. switchMode stores the choice,
 * connects GPS only outdoors and connects compass and pedometer in all three modes. Each update
 * call does nothing extra unless the lap stopwatch runs: while it runs, swimming credits one lane
 * per detected turn and pedometer mode credits the steps taken since the previous call. Otherwise
 * update resets the step baseline and adds a no-position entry when GPS is disconnected.
 */
package de.alsanor.rungps_uv_pro_full.coreuv.gui.trackingMode;

import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;
import de.alsanor.framework.rungps.coreuv.data.training.TrainingEntryType;
import de.alsanor.framework.rungps.coreuv.data.training.TrainingProfile;
import de.alsanor.framework.rungps.coreuv.data.user.UserProfile;
import de.alsanor.framework.rungps.frameworks.compass.CompassAndPedometer;
import de.alsanor.framework.rungps.frameworks.gps.GPS;
import de.alsanor.framework.rungps.frameworks.swim_lane_detection.SwimLaneDetector;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.controller.RunGPSController;

/**
 * Modes for phone based tracking.
 */
public class TrackingModePhone {
    public enum Mode {
        outdoor,
        indoorPedometer,
        indoorSwimming
    }

    private static final String TRACKING_MODE_KEY = "trackingModePhone";

    private static TrackingModePhone instance = new TrackingModePhone();

    Mode mode = Mode.outdoor;
    /**
     * Step count seen at the previous update, so each entry credits only the steps taken since
     * then.
     */
    int lastNumberOfSteps = 0;
    double stepLengthRunning = 1.0;
    double stepLengthWalking = 0.75;

    public static TrackingModePhone getInstance() {
        return instance;
    }

    private TrackingModePhone() {
    }

    public void init() {

        reloadSwimLaneLength();
        reloadStepLength();

        String s = RunGPSBase.getInstance().getUserProfile()
                .GetExtendedParameter(TRACKING_MODE_KEY,
                        Mode.outdoor.toString());

        // Passes save as false so the value just read is not written back; a stored string that is
        // not a Mode name makes valueOf throw IllegalArgumentException.
        switchMode( Mode.valueOf( s ), false );
    }

    public void switchMode(Mode mode) {
        switchMode(mode, true);
    }

    private void switchMode(Mode mode, boolean save) {
        if(save) {
            UserProfile userProfile = RunGPSBase.getInstance()
                .getUserProfile();
            userProfile.SetExtendedParameter(TRACKING_MODE_KEY, mode.toString());
            userProfile.save();
        }

        boolean connectGPS = mode == Mode.outdoor;
        connectGPS(connectGPS);

        boolean connectPedometerAndCompass = mode == Mode.indoorPedometer
                || mode == Mode.indoorSwimming
                || mode == Mode.outdoor
                ;
        CompassAndPedometer sensors = RunGPSBase.getInstance()
                .getCompassAndPedometer();
        if(connectPedometerAndCompass) sensors.connect();
        else sensors.disconnect();

        // Only swimming changes the sport; the other modes leave the current sport unchanged.
        if(mode == Mode.indoorSwimming)
            RunGPSBase.getInstance().getTrainingProfile().sport = "swimming";

        this.mode = mode;
    }

    private void connectGPS(boolean connectGPS) {
        GPS gps = RunGPSBase.getInstance().getGPS();
        // Checks the current state so that Connect or Disconnect is called only when the
        // connection actually has to change.
        if ( gps.IsConnected() && !connectGPS ) {
            gps.Disconnect();           // switch from outdoor to indoor
        }
        if ( ! gps.IsConnected() && connectGPS) {
            gps.Connect();              // switch from indoor to outdoor
        }
    }

    public Mode get() {
        return mode;
    }

    public void update() {
        RunGPSBase runGPSBase = RunGPSBase.getInstance();
        TrainingProfile trainingProfile = runGPSBase.getTrainingProfile();

        boolean training = trainingProfile.getLapStopWatch().IsRunning();

        // Both branches return, so while swimming in training the step-baseline reset and the
        // no-position entry below are skipped.
        if(mode == Mode.indoorSwimming && training) {
            double heading = RunGPSBase.getInstance().getCompassAndPedometer()
                    .getMagneticHeading();
            boolean newLane =
                    SwimLaneDetector.getInstance()
                            .addHeadingAndDetectNewLane(heading);
            // Each detected turn adds one configured lane length with speed 0 and then splits the
            // training.
            if(newLane) {
                double laneLength = runGPSBase.getConfiguration()
                        .getSwimLaneLength();
                trainingProfile.addDistanceProtocolEntry(
                        TrainingEntryType.NoPosition,
                        laneLength,
                        0.0
                );
                RunGPSController.getInstance().SplitTraining();
                return;
            }
            return;
        }

        if(mode == Mode.indoorPedometer && training) {
            CompassAndPedometer pedometer = RunGPSBase.getInstance()
                    .getCompassAndPedometer();
            int numberOfSteps = pedometer.getNumberOfSteps();
            int diffSteps = numberOfSteps
                    - lastNumberOfSteps;
            // Example: 20 new steps while the sport is "running", with a step length of 1.0,
            // credit 20.0 distance; at cadence 160 the speed is 160 * 60 * 1.0 / 1000 = 9.6.
            double stepLength = "running".equals( trainingProfile.sport )
                    ? stepLengthRunning : stepLengthWalking;
            double speed = pedometer.getCadence() * 60.0 * stepLength / 1000.0;
            trainingProfile.addDistanceProtocolEntry(
                    TrainingEntryType.NoPosition,
                    diffSteps * stepLength,
                    speed
            );
            lastNumberOfSteps = numberOfSteps;
            return;
        }

        // Keep the baseline current so steps taken while not crediting are never counted.
        lastNumberOfSteps = RunGPSBase.getInstance().getCompassAndPedometer()
                .getNumberOfSteps();

        if( !RunGPSBase.getInstance().getGPS().IsConnected() ) {
            trainingProfile.AddNoPositionTrainingEntryIfGPSNotConnected();
        }

    }

    /**
     * Only init calls the two reload methods, so changed lane or step lengths reach the detector
     * and this object only when init runs again.
     */
    private void reloadSwimLaneLength() {
        double laneLength = RunGPSBase.getInstance().getConfiguration()
                .getSwimLaneLength();
        SwimLaneDetector.getInstance().setLaneLength(laneLength);
    }

    private void reloadStepLength() {
        stepLengthRunning = RunGPSBase.getInstance().getConfiguration()
                .getStepLengthRunning();
        stepLengthWalking = RunGPSBase.getInstance().getConfiguration()
                .getStepLengthWalking();
    }
}

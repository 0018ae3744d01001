/*
 * Process-wide singleton that decides how the watch gathers training data: GPS outdoors, pedometer
 * steps or compass-based swim lane detection indoors, or remote control of the phone app. init
 * restores the persisted mode and should run before the rest, since it also loads lane and step
 * lengths from configuration. switchMode then reconfigures the sensors and notifies the phone on
 * entering or leaving remote control. onTrainingStart sets the step baseline, and each update call
 * turns sensor readings into distance entries on the shared training profile and fills the
 * outgoing data map.
 */
package de.alsanor.rungps.wear_core.trackingMode;

import com.google.android.gms.wearable.DataMap;

import de.alsanor.common_rungps.wear.RunGPSData;
import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;
import de.alsanor.framework.rungps.coreuv.data.training.TrainingEntryType;
import de.alsanor.framework.rungps.coreuv.data.training.TrainingProfile;
import de.alsanor.framework.rungps.coreuv.data.user.UserProfile;
import de.alsanor.framework.rungps.frameworks.compass.CompassAndPedometer;
import de.alsanor.framework.rungps.frameworks.gps.GPS;
import de.alsanor.framework.rungps.frameworks.swim_lane_detection.SwimLaneDetector;
import de.alsanor.rungps.wear_core.data_exchange.DataExchangeHandler;
import de.alsanor.rungps.wear_core.rungps.RunGPSController;
import de.alsanor.rungps.wear_core.rungps.WearInfoPages;

public class TrackingModeWear {
    public enum Mode {
        outdoor,
        indoorPedometer,
        indoorSwimming,
        remoteControl
    }

    private static final String TRACKING_MODE_KEY = "trackingModeWear";

    /**
     * Created eagerly when the class loads, and the private constructor keeps it the only
     * instance.
     */
    private static TrackingModeWear instance = new TrackingModeWear();

    public static TrackingModeWear getInstance() {
        return instance;
    }

    private TrackingModeWear() {
    }

    /**
     * Stays remoteControl until init restores the saved mode; switchMode compares against it
     * before overwriting it, to detect transitions.
     */
    Mode mode = Mode.remoteControl;
    /**
     * Pedometer step count at the previous update or at training start; update adds only the
     * difference as distance.
     */
    int lastNumberOfSteps = 0;
    /**
     * Defaults used until reloadStepLength replaces them with configured values; the running value
     * is chosen only when the sport is exactly "running".
     */
    double stepLengthRunning = 1.0;
    double stepLengthWalking = 0.75;

    public void init() {
        reloadSwimLaneLength();
        reloadStepLength();
        // The stored value must be an exact Mode constant name, otherwise valueOf throws
        // IllegalArgumentException; a missing entry falls back to remoteControl.
        Mode newMode = Mode.valueOf(RunGPSBase.getInstance().getUserProfile().GetExtendedParameter(
                TRACKING_MODE_KEY, Mode.remoteControl.toString()));
        // Passes false because the mode was just read from the profile and needs no saving again.
        switchMode(newMode, false);
    }

    public void switchMode(Mode newMode) {
        switchMode(newMode, true);
    }

    private void switchMode(Mode newMode, boolean save) {

        // Persisting here lets init restore the chosen mode on the next start.
        if (save) {
            UserProfile up = RunGPSBase.getInstance().getUserProfile();
            up.SetExtendedParameter(TRACKING_MODE_KEY, newMode.toString());
            up.save();
        }

        boolean connectGPS;
        // GPS runs only outdoors; every other mode disconnects it.
        connectGPS = newMode == Mode.outdoor;
        connectGPS(connectGPS);

        boolean connectCompass;
        // Compass and pedometer serve all three tracking modes and are released only for
        // remoteControl.
        connectCompass = ((newMode == Mode.indoorPedometer)
                || (newMode == Mode.indoorSwimming) || (newMode == Mode.outdoor));

        CompassAndPedometer compassAndPedometer =
                RunGPSBase.getInstance().getCompassAndPedometer();
        if (connectCompass)
            compassAndPedometer.connect();
        else
            compassAndPedometer.disconnect();


        // The handler may be null, so each command send below is guarded.
        DataExchangeHandler deh = RunGPSController.getInstance().getDataExchangeHandler();

        // Commands are sent only when crossing the remoteControl boundary; switching between two
        // local modes, or to the same mode, sends nothing. Entering remote control first ends a
        // running local training, then asks the phone app to start and connect.
        if (mode != Mode.remoteControl && newMode == Mode.remoteControl) {
            stopTraining();
            if (deh != null) {
                deh.sendCommandToRunGPS("startApp");
                deh.sendCommandToRunGPS("connectApp");
            }

        } else if (mode == Mode.remoteControl && newMode != Mode.remoteControl) {
            if (deh != null) deh.sendCommandToRunGPS("disconnectApp");

        }

        // Only swimming forces the sport; other modes keep the profile's sport, which still
        // decides the step length used by pedometer tracking.
        if (newMode == Mode.indoorSwimming) {
            RunGPSBase.getInstance().getTrainingProfile().sport = "swimming";
        }

        // Assigned last because the transition checks above need the previous mode.
        mode = newMode;
    }

    private void connectGPS(boolean connect) {
        RunGPSBase rgc = RunGPSBase.getInstance();
        GPS gps = rgc.getGPS();
        // Acts only when the current state differs from the request, so repeated calls with the
        // same flag do nothing.
        if ((gps.IsConnected()) && (!connect)) {
            gps.Disconnect();
        }
        if ((!gps.IsConnected()) && (connect)) {
            gps.Connect();
        }
    }

    private void stopTraining() {
        RunGPSBase rgc = RunGPSBase.getInstance();
        TrainingProfile tp = rgc.getTrainingProfile();
        // StartStopTraining is called only while the lap stopwatch runs, so it is never invoked on
        // a training that is already stopped.
        if (tp.getLapStopWatch().IsRunning())
            RunGPSController.getInstance().StartStopTraining();
    }

    public Mode get() {
        return mode;
    }

    public void onTrainingStart() {
        SwimLaneDetector.getInstance().reset();
        CompassAndPedometer compassAndPedometer =
                RunGPSBase.getInstance().getCompassAndPedometer();
        // Baseline so the first pedometer update counts only steps taken after the start, not the
        // sensor's earlier total.
        lastNumberOfSteps = compassAndPedometer.getNumberOfSteps();
    }

    public void update(RunGPSData rungpsData) {
        DataMap rcdm = null;
        // In remoteControl nothing is computed and rungpsData is left untouched.
        if (mode != Mode.remoteControl) {
            RunGPSBase rgc = RunGPSBase.getInstance();
            TrainingProfile tp = rgc.getTrainingProfile();
            rungpsData.isRunning = tp.getLapStopWatch().IsRunning();
            if ((mode == Mode.indoorSwimming) && rungpsData.isRunning) {
                CompassAndPedometer compassAndPedometer =
                        RunGPSBase.getInstance().getCompassAndPedometer();
                double magHeading = compassAndPedometer.getMagneticHeading();
                // The detector, reset at training start, receives every heading sample and reports
                // when a lane is finished.
                boolean newLaneDetected = SwimLaneDetector.getInstance().addHeadingAndDetectNewLane(
                        magHeading);
                if (newLaneDetected) {
                    double swimLaneLengthInMeters = rgc.getConfiguration().getSwimLaneLength();
                    // Each detected lane adds one full configured lane length with speed 0.0, and
                    // the training is then split.
                    tp.addDistanceProtocolEntry(TrainingEntryType.NoPosition,
                            swimLaneLengthInMeters, 0.0);
                    RunGPSController.getInstance().SplitTraining();
                }
            } else if ((mode == Mode.indoorPedometer) && rungpsData.isRunning) {
                CompassAndPedometer compassAndPedometer =
                        RunGPSBase.getInstance().getCompassAndPedometer();

                int numberOfSteps = compassAndPedometer.getNumberOfSteps();
                double slKm;
                if ("running".equals(tp.sport))
                    slKm = stepLengthRunning;
                else
                    slKm = stepLengthWalking;
                // Example: a cadence of 160 with step length 1.0 gives 60*160*1.0/1000 = 9.6 as
                // speed.
                double speed = 60.0 * compassAndPedometer.getCadence() * slKm / 1000.0;
                // Distance is the step delta times the step length; going from 1000 to 1012 steps
                // at 0.75 adds 9.0.
                tp.addDistanceProtocolEntry(TrainingEntryType.NoPosition,
                        (numberOfSteps - lastNumberOfSteps) * slKm, speed);
                lastNumberOfSteps = numberOfSteps;
            } else {
                // Reached in outdoor mode and also in either indoor mode while the stopwatch is
                // stopped.
                if (!RunGPSBase.getInstance().getGPS().IsConnected())
                    tp.AddNoPositionTrainingEntryIfGPSNotConnected();
            }
            rungpsData.setUpdated();
            rungpsData.count++;
            // Created lazily on the first update and reused afterwards, so WearInfoPages adds its
            // values to the same map each time.
            if (rungpsData.dataMap == null)
                rungpsData.dataMap = new DataMap();
            rcdm = rungpsData.dataMap;
            WearInfoPages.getInstance().addToDataMap(
                    rcdm);
        }
    }

    /**
     * Called by init; later configuration changes reach the detector only after this is called
     * again.
     */
    public void reloadSwimLaneLength() {
        double swimLaneLengthInMeters = RunGPSBase.getInstance().getConfiguration().getSwimLaneLength();
        SwimLaneDetector.getInstance().setLaneLength(swimLaneLengthInMeters);

    }

    /**
     * update reads these cached fields, not the configuration, so edited step lengths apply only
     * after this runs.
     */
    public void reloadStepLength() {
        stepLengthRunning = RunGPSBase.getInstance().getConfiguration().getStepLengthRunning();
        stepLengthWalking = RunGPSBase.getInstance().getConfiguration().getStepLengthWalking();
    }
}

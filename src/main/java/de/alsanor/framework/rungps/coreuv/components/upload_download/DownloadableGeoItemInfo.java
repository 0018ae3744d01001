/*
 * Holds one downloadable geo item's text fields, starting point and distances, and turns the
 * bearing from the current GPS position to that starting point into an hour on a clock face,
 * measured against the training profile's heading.
 */
package de.alsanor.framework.rungps.coreuv.components.upload_download;

import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;
import de.alsanor.framework.rungps.coreuv.data.training.TrainingProfile;
import de.alsanor.framework.rungps.frameworks.gps.Position;
import de.alsanor.framework.rungps.frameworks.gps.impl.gps_tools.GPSMath;

public class DownloadableGeoItemInfo {
    public String title, description, url, type;
    public Position startingPoint;
    public double distance, distanceFromPos;

    public DownloadableGeoItemInfo() {
        startingPoint = new Position();
    }

    /**
     * Subtracts the map heading from the bearing, folds the result into 0..360 and rounds to the
     * nearest 30-degree sector. For example, bearing 100 with heading 40 gives a = 60, and
     * (60+15)/30 = 2, so 2 o'clock. a = 350 gives 365/30 = 12, and a = 10 gives 25/30 = 0, which
     * is reported as 12. Returns 0 when there is no base, no profile or no bearing.
     */
    public int getDirectionHour() {
        // get map direction
        RunGPSBase runGPSBase = RunGPSBase.getInstance();
        if (runGPSBase == null) return 0;
        TrainingProfile trainingProfile = runGPSBase.getTrainingProfile();
        if (trainingProfile == null) return 0;
        double mapDirection = trainingProfile.safeHeading;

        // get direction to start
        double startingPointDirection = GPSMath.ComputeHeadingAngle(RunGPSBase.getInstance().getGPS().GetCurrentPosition(), startingPoint);
        // This value is treated as meaning no bearing could be computed.
        if (startingPointDirection == Double.NEGATIVE_INFINITY) return 0;

        // calculate clock hour
        double a = startingPointDirection - mapDirection;
        while (a < 0) a += 360;
        while (a >= 360) a -= 360;
        int b = (int)((a+15)/30);
        if (b == 0) return 12;
        return b;
    }
}

/*
 * Describes one planned training session: its sport, time of day, duration, heart-rate and
 * intensity targets, and the days of the plan on which it repeats. Matches decides from
 * trainingStart, trainingEnd and trainingFrequency whether the session falls on a given day
 * offset. The ToString methods render the session as text at different levels of detail, using
 * translated sport names and labels and the formatted distance and speed.
 */
package de.alsanor.framework.rungps.coreuv.data.training_plan;

import de.alsanor.framework.rungps.coreuv.components.translation.Trans;
import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;
import de.alsanor.framework.rungps.coreuv.utils.FormatUtils;

import java.util.Date;

public class TrainingPlanItem {
    /**
     * The constant names double as their XML text when the plan is saved and loaded.
     */
    public enum TrainingFrequency { once, everyDay, everyWeek }

    public String sport;
    public short timeOfDay = 12; // time of day counted in minutes
    public short duration;
    public String description;
    public TrainingFrequency trainingFrequency;
    /**
     * trainingStart and trainingEnd are both inclusive bounds in Matches.
     */
    public short trainingStart; // counted in days since start of training plan, i.e. 0..X
    public short trainingEnd; // see comment for trainingStart
    public short minHeartRate;
    public short maxHeartRate;
    public short intensity; // percent
    public boolean isCompetition;
    public double avgSpeed;
    public int distance;  // m
    public int outlookItemID;
    public String routeFilename = "";

    /**
     * The start day always matches, whatever the frequency or end. For example, an everyWeek item
     * with start 3 and end 20 matches days 3, 10 and 17; day 24 falls past the end. everyDay
     * matches each day from 3 to 20.
     */
    public boolean Matches(int dayNumberSinceTrainingPlanStart) {
        if (trainingStart == dayNumberSinceTrainingPlanStart) return true;

        if (trainingFrequency == TrainingFrequency.everyDay)
            if (dayNumberSinceTrainingPlanStart >= trainingStart &&
                    dayNumberSinceTrainingPlanStart <= trainingEnd) return true;

        if (trainingFrequency == TrainingFrequency.everyWeek)
            if (dayNumberSinceTrainingPlanStart >= trainingStart &&
                    dayNumberSinceTrainingPlanStart <= trainingEnd &&
                    ((dayNumberSinceTrainingPlanStart - trainingStart) % 7) == 0) return true;

        return false;
    }

    public String ToString() {
        return ToStringShort() + " " + description;
    }

    public String ToStringShort() {
        StringBuilder sb = new StringBuilder();
        // Formats timeOfDay, counted in minutes, as hours:minutes in any time zone. For example,
        // 90 becomes 01:30.
        sb.append(String.format("%02d:%02d", timeOfDay / 60, timeOfDay % 60) + " ");
        sb.append("(" + FormatUtils.FormatTimeShort(duration) + ") ");
        sb.append(RunGPSBase.getInstance().getSports().Translate(sport) + " ");
        if (intensity != 0) sb.append(intensity + "% ");
        if (distance != 0) {
            // Distance is stored in metres, so 5500 is passed to FormatDistance as 5.5.
            sb.append(FormatUtils.FormatDistance(((double) distance) / 1000.0) +
                    FormatUtils.DistanceUnit() + " ");
        }
        if (avgSpeed != 0) {
            sb.append(FormatUtils.FormatSpeed(avgSpeed) + FormatUtils.SpeedUnit() + " ");
        }
        if (minHeartRate != 0) sb.append("minHR:" + minHeartRate + " ");
        if (maxHeartRate != 0) sb.append("maxHR:" + maxHeartRate + " ");

        return sb.toString();
    }

    /**
     * One-line summary: a competition prefix, the sport, a shortened description and only the
     * nonzero targets.
     */
    public String ToStringBasic() {
        StringBuilder sb = new StringBuilder();
        if (isCompetition) sb.append(Trans.t(132).toUpperCase()
                + ": ");
        sb.append(RunGPSBase.getInstance().getSports().Translate(sport));
        if (description != null && description.length() > 0) {
            String descr_string = description;
            int nl = description.indexOf('\n');
            // nl > 0 means a description that starts with a newline is not cut at that newline.
            if (nl > 0) descr_string = description.substring(0, nl);
            // A first line of 40 characters becomes its first 30 characters followed by "...".
            if (descr_string.length() > 30) {
                descr_string = descr_string.substring(0, 30) + "...";
            }
            sb.append(' ');
            sb.append(descr_string);
        }
        sb.append(' ');
        if (intensity != 0) sb.append(intensity + "% ");
        if (distance != 0) {
            sb.append(FormatUtils.FormatDistance(((double) distance) / 1000.0) +
                    FormatUtils.DistanceUnit() + " ");
        }
        if (avgSpeed != 0) {
            sb.append(FormatUtils.FormatSpeed(avgSpeed) + FormatUtils.SpeedUnit() + " ");
        }
        if (minHeartRate != 0) sb.append("minHR:" + minHeartRate + " ");
        if (maxHeartRate != 0) sb.append("maxHR:" + maxHeartRate + " ");

        return sb.toString();
    }

    /**
     * Multi-line version in which each field gets a translated label and each line ends with
     * "\n\r".
     */
    public String ToStringLong() {
        StringBuilder sb = new StringBuilder();
        if (isCompetition) sb.append(Trans.t(132).toUpperCase()
                + "!\n\r");
        sb.append(Trans.t(125) + ": ");
        sb.append(RunGPSBase.getInstance().getSports().Translate(sport) + "\n\r");
        sb.append(Trans.t(126) +
                ": " + description + "\n\r");
        if (intensity != 0)
            sb.append(Trans.t(128) + ": " + intensity + "%\n\r");
        if (distance != 0) {
            sb.append(Trans.t(22) + ": " +
                    FormatUtils.FormatDistance(((double) distance) / 1000.0) + " " +
                    FormatUtils.DistanceUnit() + "\n\r");
        }
        if (avgSpeed != 0) {
            sb.append(Trans.t(230) + ": " +
                    FormatUtils.FormatSpeed(avgSpeed) + " " +
                    FormatUtils.SpeedUnit() + "\n\r");
        }
        if (minHeartRate != 0) sb.append(Trans.t(66) + " " +
                Trans.t(131) + ": " + minHeartRate + " bpm\n\r");
        if (maxHeartRate != 0) sb.append(Trans.t(130) + " " +
                Trans.t(131) + ": " + maxHeartRate + " bpm\n\r");
        // The route line is added only when a file name is set; Load stores an empty string when
        // none is given.
        if (routeFilename != null && routeFilename.length() > 0)
            sb.append(Trans.t(595) + ": " + routeFilename + "\n\r");

        return sb.toString();
    }

}

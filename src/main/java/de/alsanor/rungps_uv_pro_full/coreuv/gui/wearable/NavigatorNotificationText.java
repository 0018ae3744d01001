/*
 * Fills the navigation display from the navigator's active route. When the next turning point
 * counts as a turn, a turn instruction with the distance to it comes first, followed by the
 * remaining distance and remaining time. Without a route the body holds only a placeholder line.
 * The title stays as just the name and space that prepare wrote.
 */
package de.alsanor.rungps_uv_pro_full.coreuv.gui.wearable;

import de.alsanor.framework.rungps.coreuv.components.navigator.Navigator;
import de.alsanor.framework.rungps.coreuv.components.navigator.Route;
import de.alsanor.framework.rungps.coreuv.components.translation.Trans;
import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;
import de.alsanor.framework.rungps.coreuv.utils.FormatUtils;
import de.alsanor.framework.rungps.frameworks.gps.Position;

public class NavigatorNotificationText extends NotificationText
{
	public NavigatorNotificationText()
	{
		name = "NAV";
	}

    @Override
    public void makeTexts() {
        Navigator navigator = RunGPSBase.getInstance().getNavigator();
        Route route = navigator.getRoute();

        if (route != null) {
            Position position = currentTrainingEntry.position;
            double heading = currentTrainingEntry.heading;
            // Angle and distance are both measured from the current entry's position and heading;
            // the sign of the angle picks the direction text below.
            int turnAlpha = route.GetNextTurningPointAngle(position, heading);
            int distanceToNextTurn = (int) route.GetDistanceToNextTurningPoint(position, heading);

            if (Route.IsTurn(turnAlpha, route.getTurnThreshold())) {
                String dir = "";
                // Positive angles take one translated direction word; zero or negative angles take
                // the other.
                if (turnAlpha > 0) dir = Trans.t(759);
                else
                    dir = Trans.t(760);

                String turn = "";
                // When both checks hold, the sharp-turn word wins because it is assigned last;
                // when neither holds, the turn word stays empty and the instruction gets an extra
                // space.
                if (Route.IsSlightTurn(turnAlpha)) turn = Trans.t(761);
                if (Route.IsSharpTurn(turnAlpha)) turn = Trans.t(762);

                // The distance to the turn is formatted with the altitude formatter and altitude
                // unit, not the distance ones.
                String instruction = Trans.t(765) + " " + FormatUtils.FormatAltitude(distanceToNextTurn) + " " + altitudeUnit + " " + Trans.t(763) + " " + turn + " " + dir;

                bigText.append(instruction).append('\n');
            }

            // The remaining distance is divided by 1000 before formatting, e.g. 2500 becomes 2.5.
            bigText.append("RDST ").append(FormatUtils.FormatDistance(navigator.GetRemainingDistance() / 1000.0) + " " + distanceUnit).append('\n');
            int remainingSec = RunGPSBase.getInstance().getNavigator().GetRemainingTimeSec();
            bigText.append("RTIME ").append(FormatUtils.FormatTimeShort(remainingSec));
        } else {
            bigText.append("-- " + Trans.t(238) + " --\n");
        }

        smallText = new StringBuilder(bigText.toString());
    }
}

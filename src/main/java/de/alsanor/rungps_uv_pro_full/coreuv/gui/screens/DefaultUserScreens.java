/*
 * Defines the built-in screen set as UserScreenInfo objects and installs it into a UserScreens
 * collection. getScreens builds a new list of new objects on every call, so callers can change
 * what they receive without affecting later calls. getScreen searches that list by id, and
 * makeDefaultUserScreens merges it into the user's screens. Each entry gives an id, a display
 * name, a layout string, an empty description, the ordered display ids for its slots and a
 * favourite flag. No id here starts with "#", so UserScreenInfo treats every one of them as a
 * default screen; the ids starting with "$" are the ones it reports as special.
 */
package de.alsanor.rungps_uv_pro_full.coreuv.gui.screens;

import de.alsanor.framework.rungps.coreuv.components.translation.Trans;

import java.util.LinkedList;
import java.util.List;

/** This class generates the initial DefaultUserScreens
 * (like main-screen, map-screen, navigator-screen etc.)
 * for (new) users.
 */
public class DefaultUserScreens {

	/**
	 * Matching uses the exact, case-sensitive id. A null id throws a NullPointerException from
	 * id.equals, and an unknown id returns null. Each lookup rebuilds the whole list.
	 */
	public static UserScreenInfo getScreen(String id) {
        for(UserScreenInfo usc : getScreens())
        	if(id.equals(usc.getID())) return usc;
        return null;
	}
	
	public static List<UserScreenInfo> getScreens() {
        // Screens are added here in the order that makeDefaultUserScreens later offers them to
        // addScreen.
        List<UserScreenInfo> l = new LinkedList<UserScreenInfo>();
        
        // Display ids fill the slots in array order, and UserScreenInfo pads the rest of its 18
        // slots with "empty"; this entry fills 13 of them.
        l.add(new UserScreenInfo(
        		"recorder",
        		Trans.t(410),
        		"1h+2x5",
        		"",
        		new String[] {
        		    "trainingStartStop",
        			"speed",
        			"avgSpeedTotal",
                    "pace",
                    "avgPaceTotal",
                    "distance",
        			"trainingTime",
        			"altitude",
        			"calories",
        			"heartRate",
        			"cadence",
        			"totalAscent",
        			"totalDescent"
        		},
        		true));

        // This screen has a single display, so the other 17 slots become "empty".
        l.add(new UserScreenInfo(
        		"map",
        		Trans.t(237),
        		"1x1",
        		"",
        		new String[] {
        			"map"
        		},
        		true));

        l.add(new UserScreenInfo(
        		"navigator",
        		Trans.t(172),
        		"1+1x3+1h",
        		"",
        		new String[] {
        			"heading",
        			"remainingDistance",
        			"remainingTime",
        			"arrivalTime",
        			"map"
        		},
        		true));

        l.add(new UserScreenInfo(
        		"laps",
        		Trans.t(58),
        		"1h2+2x5",
        		"",
        		new String[] {
        			"lapSelect",
        			"lapTime",
        			"lapDistance",
        			"lapActiveTime",
        			"lapAvgSpeedTotal",
        			"lapAvgSpeedActive",
        			"lapMaxSpeed",
        			"lapAscent",
        			"lapDescent",
        			"lapAvgHeartRate",
        			"lapAvgCadence",
        			"lapMinAltitude",
        			"lapMaxAltitude"
        		},
        		true));

        // The trailing comma after the last display id is legal Java and adds no element, so this
        // list has five entries.
        l.add(new UserScreenInfo(
        		"diagram",
        		Trans.t(415),
        		"1h+2x1",
        		"",
        		new String[] {
        			"diagram",
        			"speed",
        			"altitude",
        			"distance",
        			"trainingTime",
        		},
        		true));

        // This is the first screen that is not marked as a favourite.
        l.add(new UserScreenInfo(
                "wikipedia-guide",
                Trans.t(607),
                "2/3+1/3",
                "",
                new String[] {
                    "map",
                    "nearestWikipediaArticle",
                    },
                false));

        // These are eighteen ids, exactly MAX_NUMBER_DISPLAYS, so no slot is padded; any id past
        // the eighteenth would be dropped when copied.
        l.add(new UserScreenInfo(
        		"training-data",
        		Trans.t(413),
        		"2x8",
        		"",
        		new String[] {
        			"speed",
        			"gpsSpeed",
        			"maxSpeed",
        			"avgSpeedTotal",
        			"avgSpeedActive",
        			"calories",
        			"distance",
        			"odoDistance",
        			"lapDistance",
        			"trainingTime",
        			"lapTime",
                    "activeTime",
        			"altitude",
        			"totalAscent",
        			"totalDescent",
        			"pace",
        			"avgPaceTotal",
        			"avgPaceActive",
        		},
        		false));

        l.add(new UserScreenInfo(
        		"power",
        		Trans.t(384),
        		"1h+2x6",
        		"",
        		new String[] {
        		    "heartRateFollowDiagram",
        			"speed",
        			"avgSpeedTotal",
        			"distance",
        			"calories",
        			"calConsumption",
        			"avgCalConsumption",
        			"power",
        			"avgPower",
        			"heartRate",
        			"cadence",
                    "heartEfficiency",
        			"avgHeartEfficiency",
        		},
        		false));

        l.add(new UserScreenInfo(
                "navigator-plus",
                Trans.t(606),
                "2x1+2x4",
                "",
                new String[] {
                    "heading",
                    "map",
                    "timeOfDay",
                    "arrivalTime",
                    "trainingTime",
                    "estimatedDuration",
                    "distance",
                    "remainingDistance",
                    "virtualLead",
                    "avgSpeedTotal"
                },
                false));

        l.add(new UserScreenInfo(
                "overview",
                Trans.t(240),
                "2x2+2x4",
                "",
                new String[] {
        			"speed",
        			"mediumMap",
                    "timeOfDay",
                    "trainingTime",
        			"speedFollowDiagram",
        			"altitudeFollowDiagram",
        			"maxSpeed",
        			"avgSpeedTotal",
        			"avgSpeedActive",
                    "pace",
                    "altitude",
                    "distance"
                },
                false));
        
        l.add(new UserScreenInfo(
        		"$hrm",
        		Trans.t(834),
        		"2x2b+2x4",
        		"",
        		new String[] {
        			"heartRate",
        			"cadence",
        			"heartRateFollowDiagram",
        			"cadenceFollowDiagram",
        			"avgHeartRate",
        			"avgCadence",
        			"hrmState",
        			"cscState",
        			"hrmBatteryLife",
        			"cscBatteryLife",
        			"heartRateZone",
        			"hrZoneStats"
        		},
        		false));

        l.add(new UserScreenInfo(
        		"$gps",
        		"GPS",
        		"1x7+1b+1x3",
        		"",
        		new String[] {
        			"signalQuality",
        			"satPanel",
        			"dilution",
        			"numberOfSatellites",
        			"gpsSpeed",
        			"latitude",
        			"dilutionFullDiagram",
        			"altitude",
        			"longitude",
        			"dilutionFollowDiagram",
        			"batteryLife"
        		},
        		false));

        // This screen shares its name, layout and slots with "$gps" except for the fifth slot,
        // which holds avgStrideLength here instead of gpsSpeed.
        l.add(new UserScreenInfo(
        		"$gps2",
        		"GPS",
        		"1x7+1b+1x3",
        		"",
        		new String[] {
        			"signalQuality",
        			"satPanel",
        			"dilution",
        			"numberOfSatellites",
        			"avgStrideLength",
        			"latitude",
        			"dilutionFullDiagram",
        			"altitude",
        			"longitude",
        			"dilutionFollowDiagram",
        			"batteryLife"
        		},
        		false));

        // This is a one-slot screen holding only "empty", and its name is literal text rather than
        // a Trans lookup.
        l.add(new UserScreenInfo(
        		"$layoutPreview",
        		"Preview",
        		"1x1",
        		"",
        		new String[] {
        			"empty"
        		},
        		false));

        // From here on the displays arrive as one '$'-joined string, which the other constructor
        // splits into the same slot order as the array form; this one yields 11 ids.
        l.add(new UserScreenInfo(
        		"heartRateZones",
        		Trans.t(836),
        		"1x7+1b+1x3",
        		"",
        		"heartRate$hrZoneStats$avgHeartRate$heartEfficiency$avgHeartEfficiency$trainingTime$distance$heartRateFullDiagram$heartRateZone$percHRMax$heartRateFollowDiagram",
        		true));

        l.add(new UserScreenInfo(
        		"diagramsFollow",
        		Trans.t(852),
        		"1x6",
        		"",
        		"paceFollowDiagram$speedFollowDiagram$heartRateFollowDiagram$cadenceFollowDiagram$dilutionFollowDiagram$altitudeFollowDiagram",
        		false));

        l.add(new UserScreenInfo(
        		"intervals",
        		Trans.t(567),
        		"3h+2x3",
        		"",
        		"intervalData$intervalHeartRate$intervalRemainingDistance$intervalDistance$intervalNumber$intervalDuration$intervalRemainingTime$speed$distance",
        		false));

        l.add(new UserScreenInfo(
        		"sensors",
        		Trans.t(845),
        		"2x2b+2x4",
        		"",
        		"heartRate$cadence$gSensorSpeed$gSensorDistance$hrmState$cscState$hrmBatteryLife$cscBatteryLife$dilution$temperature$barometricAltitude$airPressure",
        		false));

        // The name of this screen is literal text and is not translated.
        l.add(new UserScreenInfo(
                "$lite",
                "Lite Version Screen",
                "1h+2x3",
                "",
                new String[] {
                	"fullMap",
                    "speed",
        			"avgSpeedTotal",
                    "pace",
                    "avgPaceTotal",
                    "distance",
                    "trainingTime",
                    "altitude",
                    "calories",
                    },
                false));

		return l;
	}
	
	/**
	 * With override set, the collection is emptied first and every default is added. Without it,
	 * only defaults whose id is missing are added, and existing screens that carry a default id
	 * keep any changes made to them. For example, if "map" already exists, the other 18 defaults
	 * are added.
	 */
	public static void makeDefaultUserScreens(UserScreens userScreens, boolean override) {
		if(override)
			userScreens.clear();
		for(UserScreenInfo usc : getScreens()) {
			if(userScreens.containsScreenWithID(usc.id)) continue;			
			userScreens.addScreen(usc);
		}
	}

}

/*
 * Builds a TCX XML tree from a `TrainingProfile` with nanoxml elements, returned either as a
 * string (`makeTCX`) or saved to a file (`saveTCX`). `CreateXmlDocument` writes the root and one
 * Activity, then calls `addLap` for each finished lap and finally for the current lap. All these
 * calls share one index into the training protocol, so each lap consumes entries up to the next
 * Lap marker. Laps without position entries are dropped, and the instance-wide trackpoint counter
 * lets callers detect an empty track. The counter is only ever incremented, so use a new instance
 * per document.
 */
package de.alsanor.framework.rungps.coreuv.components.upload_download.smashrun;

import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;
import de.alsanor.framework.rungps.coreuv.data.training.Lap;
import de.alsanor.framework.rungps.coreuv.data.training.TrainingEntry;
import de.alsanor.framework.rungps.coreuv.data.training.TrainingEntryType;
import de.alsanor.framework.rungps.coreuv.data.training.TrainingProfile;
import de.alsanor.framework.rungps.coreuv.utils.XmlUtils;
import de.alsanor.framework.rungps.frameworks.application.ThisApplication;
import de.alsanor.framework.rungps.frameworks.nanoxml.XMLElement;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Vector;

public class TCXFromTraining {
	
	public static final String SUFFIX = ".tcx";
	
	final String NS = "http://www.garmin.com/xmlschemas/TrainingCenterDatabase/v2";
	final String XSINS = "http://www.w3.org/2001/XMLSchema-instance";
	final String XSISCHEMA = "http://www.garmin.com/xmlschemas/TrainingCenterDatabase/v2 " + 
		"http://www.garmin.com/xmlschemas/TrainingCenterDatabasev2.xsd";
	
	/**
	 * Timestamps and lap times are divided by this to get seconds, e.g. a lapTime of 90500 becomes
	 * "90.500000000".
	 */
	public final long SEC2TICKS = 1000L;
	TimeZone timezone = TimeZone.getDefault();

	/**
	 * Accumulates over every lap of every document this instance builds; only `addLap` changes it.
	 */
	private int totalNrOfTrkPtsAdded = 0;		
	
	public void setTimeZone(TimeZone timeZone) {
		timezone = timeZone;
	}

	public int getTotalNrOfTrkPtsAdded() {
		return totalNrOfTrkPtsAdded;
	}
	
	/**
	 * Returns null on success, otherwise an error message.
	 */
	public String saveTCX(String dateiname, TrainingProfile trainingProfile) {
		try {
			XMLElement xml = CreateXmlDocument(trainingProfile);
			if(xml == null) return "Cannot create XML";
			XmlUtils.save(xml, dateiname);
			return null;
		} catch (Exception e) {
			e.printStackTrace();
			return e.getMessage();
		}
	}

	/**
	 * Returns the XML text, or text beginning with "ERROR: " when building fails.
	 */
	public String makeTCX(TrainingProfile trainingProfile) {
		try {
			XMLElement xml = CreateXmlDocument(trainingProfile);
			if(xml == null) return "ERROR: Cannot create XML";
			return xml.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return "ERROR: " + e.getMessage();
		}
	}

	/**
	 * The 'Z' is a literal, so this formatter must run in UTC for the text to be correct;
	 * `CreateXmlDocument` sets that zone before any formatting.
	 */
	final SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
	final SimpleDateFormat dfNoPoint = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
	
	/**
	 * Maps the profile's sport to the Activity's Sport: "running" becomes Running; cycling,
	 * mountainbiking and race-biking become Biking; anything else becomes Other. The mapped value
	 * is also passed to each lap for its calorie figure. The Id is the start time in UTC with
	 * milliseconds. Author is attached to the root element, not to the Activity.
	 */
	public XMLElement CreateXmlDocument(TrainingProfile trainingProfile) {
		TimeZone tzUTC = TimeZone.getTimeZone("UTC");
		df.setTimeZone(tzUTC);
		
		// create document
		XMLElement xmlDoc = new XMLElement();
		xmlDoc.setName("TrainingCenterDatabase");
		xmlDoc.setAttribute("xmlns", NS);
		xmlDoc.setAttribute("xmlns:xsi", XSINS);
		xmlDoc.setAttribute("xsi:schemaLocation", XSISCHEMA);
		
		XMLElement activities = new XMLElement();
		activities.setName("Activities");
		xmlDoc.addChild(activities);
		
		XMLElement activity = new XMLElement();
		activity.setName("Activity");
		String sport = trainingProfile.sport;
		String tcxSport;
		if("running".equals(sport)) tcxSport = "Running";
		else if("cycling".equals(sport) || "mountainbiking".equals(sport) || "race-biking".equals(sport)) tcxSport = "Biking";
		else tcxSport = "Other"; 
		activity.setAttribute("Sport", tcxSport);
		activities.addChild(activity);
		
		XMLElement IdNode = new XMLElement();
		IdNode.setName("Id");
		IdNode.setContent(df.format(new Date(trainingProfile.startDateTicks)));
		activity.addChild(IdNode);
		
		// Carries where the previous lap stopped reading the protocol, so laps must be visited in
		// recorded order with the current lap last.
		int entryPos = 0;
		for(Lap lap : trainingProfile.getLaps()) {
			entryPos = addLap(lap, activity, trainingProfile.getTrainingProtocol(), entryPos, tcxSport);			
		}
		// add current lap
		entryPos = addLap(trainingProfile.getCurrentLap(), activity, trainingProfile.getTrainingProtocol(), entryPos, tcxSport);
		
		// Name and description are joined with ". " only when both are non-empty. getName must not
		// return null. Notes follow Id and the laps, as the schema orders them.
		String notes = trainingProfile.getName();
		if(notes.length() > 0 && trainingProfile.description != null && trainingProfile.description.length() > 0) 
			notes += ". ";
		if(trainingProfile.description != null)
			notes += trainingProfile.description; 
		
		if(notes.isEmpty() == false) {
			XMLElement notesxml = new XMLElement();
			notesxml.setName("Notes");
			notesxml.setContent(notes);
			activity.addChild(notesxml);
		}
		
		XMLElement creatorNode = new XMLElement();
		creatorNode.setName("Creator");
		creatorNode.setAttribute("xsi:type", "Device_t");
		activity.addChild(creatorNode);
		XMLElement nameNode = new XMLElement();
		nameNode.setName("Name");
		nameNode.setContent("GPS-Sport.net Server");
		creatorNode.addChild(nameNode);
		XMLElement unitIdNode = new XMLElement();
		unitIdNode.setName("UnitId");
		unitIdNode.setContent("8762387466");
		creatorNode.addChild(unitIdNode);
		XMLElement productIdNode = new XMLElement();
		productIdNode.setName("ProductID");
		productIdNode.setContent("897287");
		creatorNode.addChild(productIdNode);
		
		// The `productIdNode` variable is reused for the Version element, so the four version
		// values added below go under Version, not under ProductID.
		XMLElement versionNode = new XMLElement();
		versionNode.setName("Version");
		productIdNode = versionNode;
		creatorNode.addChild(productIdNode);
		
		versionNode = new XMLElement();
		versionNode.setName("VersionMajor");
		versionNode.setContent("2");
		productIdNode.addChild(versionNode);
		versionNode = new XMLElement();
		versionNode.setName("VersionMinor");
		versionNode.setContent("60");
		productIdNode.addChild(versionNode);
		versionNode = new XMLElement();
		versionNode.setName("BuildMajor");
		versionNode.setContent("0");
		productIdNode.addChild(versionNode);
		versionNode = new XMLElement();
		versionNode.setName("BuildMinor");
		versionNode.setContent("0");
		productIdNode.addChild(versionNode);

		XMLElement authorNode = new XMLElement();
		authorNode.setName("Author");
		authorNode.setAttribute("xsi:type", "Application_t");
		xmlDoc.addChild(authorNode);
		nameNode = new XMLElement();
		nameNode.setName("Name");
		nameNode.setContent(ThisApplication.appName);
		authorNode.addChild(nameNode);
		
		XMLElement buildNode = new XMLElement();
		buildNode.setName("Build");
		authorNode.addChild(buildNode);
		versionNode = new XMLElement();
		versionNode.setName("Version");
		buildNode.addChild(versionNode);
		XMLElement versionNode1 = new XMLElement();
		versionNode1.setName("VersionMajor");
		versionNode1.setContent("3");
		versionNode.addChild(versionNode1);
		versionNode1 = new XMLElement();
		versionNode1.setName("VersionMinor");
		versionNode1.setContent("0");
		versionNode.addChild(versionNode1);
		versionNode1 = new XMLElement();
		versionNode1.setName("BuildMajor");
		versionNode1.setContent(String.valueOf(RunGPSBase.build));
		versionNode.addChild(versionNode1);
		versionNode1 = new XMLElement();
		versionNode1.setName("BuildMinor");
		versionNode1.setContent("0");
		versionNode.addChild(versionNode1);
		XMLElement langIDNode = new XMLElement();
		langIDNode.setName("LangID");
		langIDNode.setContent("EN");
		authorNode.addChild(langIDNode);
		XMLElement partNumberNode = new XMLElement();
		partNumberNode.setName("PartNumber");
		partNumberNode.setContent("001-B8584-00");
		authorNode.addChild(partNumberNode);

		return xmlDoc;
	}
	
	/**
	 * Uses an English locale so the decimal separator is always '.', whatever the device locale;
	 * 1.5 gives "1.500000000".
	 */
	public static String Double2StringEN(double d) {
		return String.format(Locale.ENGLISH, "%.9f", d);
	}
	
	/**
	 * Rounds to the nearest integer with halves going up: 72.5 gives "73", and 72.4 gives "72".
	 */
	public static String Double2IntStringEN(double d) {
		return String.valueOf((int)Math.round(d));
	}
	
	/**
	 * Any parse failure, including a null argument, yields 0.0.
	 */
	public static double String2DoubleEN(String sDouble) {
		try {
			return Double.parseDouble(sDouble);
		}
		catch(Exception e) {
			return 0.0;
		}
	}

	/**
	 * Returns the protocol index just after the Lap marker that ended this lap, or the protocol
	 * size. For entries [Position, Position, Lap, Position] starting at 0, this lap reads indexes
	 * 0 and 1, stops at the Lap at 2 and returns 3; the next lap starts at index 3.
	 */
	private int addLap(Lap lap, XMLElement parentNode, 
			Vector<TrainingEntry> trainingProtocol, 
			int trainingEntryNumber, String sport) {
		
		XMLElement lapNode = new XMLElement();
		lapNode.setName("Lap");
	
		XMLElement lapNodeChild = new XMLElement();
		lapNodeChild.setName("TotalTimeSeconds");
		lapNodeChild.setContent(Double2StringEN(
				((double)(lap.lapTime)) / (double)SEC2TICKS));
		lapNode.addChild(lapNodeChild);
			
		lapNodeChild = new XMLElement();
		lapNodeChild.setName("DistanceMeters");
		lapNodeChild.setContent(Double2StringEN(lap.lapDistance));
		lapNode.addChild(lapNodeChild);
		
		lapNodeChild = new XMLElement();
		lapNodeChild.setName("MaximumSpeed");
		lapNodeChild.setContent(Double2StringEN(lap.maxSpeed));
		lapNode.addChild(lapNodeChild);
					
		lapNodeChild = new XMLElement();
		lapNodeChild.setName("Calories");
		lapNodeChild.setContent(Double2IntStringEN(lap.getCalories(sport) / 1000.0)); // kcal aus cal machen;
		lapNode.addChild(lapNodeChild);
		
		// A heart rate of 30 or less counts as no reading, and the element is left out.
		if(lap.avgHeartRate > 30) {
			lapNodeChild = new XMLElement();
			lapNodeChild.setName("AverageHeartRateBpm");
			lapNode.addChild(lapNodeChild);
			XMLElement hbNode = new XMLElement();
			hbNode.setName("Value");
			hbNode.setContent(Double2IntStringEN(lap.avgHeartRate));
			lapNodeChild.addChild(hbNode);
		}

		if(lap.maxHeartRate > 30) {
			lapNodeChild = new XMLElement();
			lapNodeChild.setName("MaximumHeartRateBpm");
			lapNode.addChild(lapNodeChild);
			XMLElement hbNode = new XMLElement();
			hbNode.setName("Value");
			hbNode.setContent(Double2IntStringEN(lap.maxHeartRate));
			lapNodeChild.addChild(hbNode);
		}
		
		lapNodeChild = new XMLElement();
		lapNodeChild.setName("Intensity");
		lapNodeChild.setContent("Active");
		lapNode.addChild(lapNodeChild);

		lapNodeChild = new XMLElement();
		lapNodeChild.setName("TriggerMethod");
		lapNodeChild.setContent("Location");
		lapNode.addChild(lapNodeChild);

		XMLElement trackNode = new XMLElement();
		trackNode.setName("Track");
		
		int nrOfTrkPtsAdded = 0;
		boolean firstTrkPtAdded = true;
		
		// Entries that are neither Lap nor Position are skipped but still consumed, so they
		// advance the returned index.
		while(trainingEntryNumber < trainingProtocol.size()) {
			TrainingEntry trainingEntry = trainingProtocol.get(trainingEntryNumber++);
			if(trainingEntry.type == TrainingEntryType.Lap) {
				break;
			}
			if(trainingEntry.type != TrainingEntryType.Position) continue;
			// The lap's StartTime is the timestamp of its first position entry; a lap with no
			// positions never gets one.
			if(firstTrkPtAdded) {
				lapNode.setAttribute("StartTime", df.format(new Date(trainingEntry.timestamp)));
				firstTrkPtAdded = false;
			}
			nrOfTrkPtsAdded++;
			totalNrOfTrkPtsAdded++;
			XMLElement trkptNode = new XMLElement();
			trkptNode.setName("Trackpoint");
			XMLElement trkptChild = new XMLElement();
			trkptChild.setName("Time");
			trkptChild.setContent(df.format(new Date(trainingEntry.timestamp)));
			trkptNode.addChild(trkptChild);
			trkptChild = new XMLElement();
			trkptChild.setName("Position");
			XMLElement trkptChild2 = new XMLElement();
			trkptChild2.setName("LatitudeDegrees");
			trkptChild2.setContent(Double2StringEN(trainingEntry.position.latitude));
			trkptChild.addChild(trkptChild2);
			trkptChild2 = new XMLElement();
			trkptChild2.setName("LongitudeDegrees");
			trkptChild2.setContent(Double2StringEN(trainingEntry.position.longitude));
			trkptChild.addChild(trkptChild2);
			trkptNode.addChild(trkptChild);
			trkptChild = new XMLElement();
			trkptChild.setName("AltitudeMeters");
			trkptChild.setContent(Double2StringEN(trainingEntry.position.altitude));
			trkptNode.addChild(trkptChild);		
			trkptChild = new XMLElement();
			trkptChild.setName("DistanceMeters");
			trkptChild.setContent(Double2StringEN(trainingEntry.trainingDistance));
			trkptNode.addChild(trkptChild);
			
			if(trainingEntry.heartRate > 30) {
				trkptChild = new XMLElement();
				trkptChild.setName("HeartRateBpm");
				trkptNode.addChild(trkptChild);
				trkptChild2 = new XMLElement();
				trkptChild2.setName("Value");
				trkptChild2.setContent(String.valueOf(trainingEntry.heartRate));
				trkptChild.addChild(trkptChild2);
			}
			
			if(trainingEntry.cadence > 0) {
				trkptChild = new XMLElement();
				trkptChild.setName("Cadence");
				trkptNode.addChild(trkptChild);
				trkptChild2 = new XMLElement();
				trkptChild2.setName("Value");
				// Integer division by 20, so 1700 gives "85" and 19 gives "0".
				trkptChild2.setContent(String.valueOf(trainingEntry.cadence/20));
				trkptChild.addChild(trkptChild2);
			}
				
			trackNode.addChild(trkptNode);
		}
		
		lapNode.addChild(trackNode);

		// The lap, with its Track, is attached only when at least one trackpoint was added. A
		// segment without positions therefore vanishes from the output, although its entries are
		// still consumed.
		if(nrOfTrkPtsAdded > 0) parentNode.addChild(lapNode);
		
		return trainingEntryNumber;
	}
	
}

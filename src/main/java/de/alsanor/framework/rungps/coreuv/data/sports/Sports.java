/*
 * Keeps the user's list of sport keys as a Vector, loaded from and saved to the configuration, and
 * maps those keys to display names and to the activity names of two external services. Load
 * rebuilds the translations: it reads the stored list, merges in the defaults when the stored
 * string lacks the "v5;" prefix and saves it back, then parses the translation table and the
 * indoor and outdoor sets. Save writes "v5;" followed by each key and a semicolon, so a later Load
 * skips the merge. Unmapped lookups return the input for display translations and null for the
 * service names.
 */
package de.alsanor.framework.rungps.coreuv.data.sports;

import de.alsanor.framework.rungps.coreuv.components.translation.Trans;
import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;
import de.alsanor.framework.rungps.coreuv.data.configuration.Configuration;
import de.alsanor.framework.rungps.coreuv.utils.FormatUtils;
import de.alsanor.framework.rungps.guiuv.images.UVImage;
import de.alsanor.framework.rungps.guiuv.resources.UVResourceManager;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

public class Sports extends Vector<String> {

	/**
	 * Used as the list when the configuration holds none, and appended where missing to any stored
	 * list without the version prefix.
	 */
	public static final String DEFAULT_SPORTS =
			"ball-playing;canoeing;climbing;cross-country-skiing;cycling;driving;drone-flying;ebike;fitness-training;geocaching;golfing;hiking;ice-skating;motorcycling;mountainbiking;mushing;nordic-walking;promenading;race-biking;resting;riding;rollerblading;rowing;running;sailing;sightseeing;skiing;ski-touring;sledding;snowboarding;snowshoeing;soaring;spinning;stand-up-paddling;stretching;swimming;walking;weightlifting;windsurfing";
	
	public static final String DEFAULT_SPORT = "running";
	
	///////////////////////////////////////////
	
	HashMap<String, String> translations = new HashMap<>();
	/**
	 * Display name back to key, kept one-to-one with translations by the checks in Load.
	 */
	HashMap<String, String> backTranslations = new HashMap<>();
	
	///////////////////////////////////////////
	
	static final String GPSIES_SPORTS = 
		"canoeing=canoeing;" +
        "climbing=climbing;" +
        "cycling=biking;" +
        "driving=car;" +
        "ebike=motorbiking;" +
        "geocaching=geocaching;" +
        "hiking=trekking;" +
        "motorcycling=motorbiking;" +
        "mountainbiking=mountainbiking;" +
        "nordic-walking=walking;" +
        "promenading=walking;" +
        "race-biking=racingbike;" +
        "riding=riding;" +
        "rollerblading=skating;" +
        "rowing=boating;" +
        "running=jogging;" +
        "sailing=boating;" +
        "skiing=skiingAlpine;" +
        "soaring=flying;" +
        "ski-touring=skiAlpine;" +
        "walking=walking;" +
		"cross-country-skiing=skiingNordic;" +
        "snowshoeing=snowshoe;" +
        "";
	
	/**
	 * Several keys share a value, for example nordic-walking, promenading and walking all map to
	 * walking, so this map cannot be reversed.
	 */
	HashMap<String, String> gpsiesTranslations = new HashMap<>();
	
	///////////////////////////////////////////
	
	static final String OUTDOORACTIVE_SPORTS =
	"canoeing=waterHiking;" +
    "cycling=cycling;" +
    "geocaching=geocachingTour;" +
    "hiking=mountaineering;" +
    "mountainbiking=mountainbiking;" +
    "nordic-walking=nordicwalkingTrail;" +
    "race-biking=racingBike;" +
    "riding=horsebackRidingTour;" +
    "rollerblading=inlineSkating;" +
    "rowing=kayak;" + 
    "running=running;" +
    "walking=walking;" +
    "ice-skating=skating;" +
    "ski-touring=skitour;" +
    "snowshoeing=snowshoehiking;" +
    "mushing=dogSleigh;" +
    "sledding=sledging;" +
    "cross-country-skiing=skitrailCrosscountry";
	
	HashMap<String, String> outdooractiveTranslations = new HashMap<>();
	
	///////////////////////////////////////////
	
	Set<String> outdoorOnlySports = new HashSet<>();
	static final String OUTDOOR_ONLY_SPORTS = 
		"canoeing;" +
      	"cross-country-skiing;" +
		"hiking;" +
		"mountainbiking;" +
		"mushing;" +
		"nordic-walking;" +
		"race-biking;" + 
		"ski-touring;" +
		"snowshoeing;" +
		"stand-up-paddling;" +
		"windsurfing" +
		"";

	///////////////////////////////////////////

	Set<String> indoorOnlySports = new HashSet<>();
	static final String INDOOR_ONLY_SPORTS = 
		"fitness-training;" +
		"resting;" +
		"spinning;" +
		"stretching;" +
		"weightlifting" +
		"";
	
	///////////////////////////////////////////

	static final char SEPARATOR = ';'; 

	/**
	 * Icons are named "sp_" plus the key, and a key without its own image gets "sp_default".
	 */
	public UVImage GetIIcon(String sport) {
		UVResourceManager rm = UVResourceManager.getInstance();
		if (rm.ImageExists("sp_" + sport, false)) return rm.GetUVImage("sp_" + sport, true);
		return rm.GetUVImage("sp_default", true);
	}

	/**
	 * A sport counts as standard only when an icon resource exists for it.
	 */
	public boolean IsStdSport(String sport) {
		UVResourceManager rm = UVResourceManager.getInstance();
		return rm.ImageExists("sp_" + sport, false);
	}

	////////////////////////////////////////

	public Sports()
	{
		Load();
	}
	
	////////////////////////////////////
	
	public static boolean isBikeSport(String sport) {
		return "cycling".equals(sport) || "race-biking".equals(sport) || "mountainbiking".equals(sport);
	}

	///////////////////////////////////

	public void Load()
	{
		// Load runs while holding this object's lock, so the list and maps are rebuilt by one
		// caller at a time.
		synchronized(this)
		{
			translations.clear();
			backTranslations.clear();
			gpsiesTranslations.clear();
			outdooractiveTranslations.clear();
			
			Configuration configuration = RunGPSBase.getInstance().getConfiguration();
			// Without a configuration the maps stay cleared and the list keeps its previous
			// entries.
			if(configuration == null) return;
	
			String sportsStr = configuration.getSports();
			boolean newVersion = true;
			
			// An empty stored value falls back to the defaults without saving, so the
			// configuration stays empty until something calls Save.
			if((sportsStr == null) || (sportsStr.length() == 0))
			{
				sportsStr = DEFAULT_SPORTS;
				newVersion = false;
			}
			else
				newVersion = !sportsStr.startsWith("v5;");

			// strip a version prefix such as "v5;"
			if((sportsStr.charAt(0) == 'v') && (sportsStr.charAt(2) == SEPARATOR))
				sportsStr = sportsStr.substring(3);
			// Replaces the whole list with the parsed keys.
			FromCSVVector(sportsStr);
		
			// For example, a stored "running;golf;" lacks the prefix, so every missing default is
			// appended after golf and the result is saved as "v5;running;golf;ball-playing;...".
			if(newVersion)
			{
				String [] sp = FormatUtils.split(DEFAULT_SPORTS, SEPARATOR);
				for(String s : sp)
				{
					if(contains(s)) continue;
					add(s);
				}
				Save();
			}

			String [] lines = FormatUtils.split(Trans.t(519), SEPARATOR);
			for(String line : lines) {
				String [] parts = FormatUtils.split(line, '=');
				// The first pair wins, and a pair whose key or display name is already taken is
				// skipped, which keeps both directions unambiguous.
				if(parts.length == 2 && !translations.containsKey(parts[0]) && !backTranslations.containsKey(parts[1])) {
					translations.put(parts[0], parts[1]);
					backTranslations.put(parts[1], parts[0]);
				}
			}
			
			lines = FormatUtils.split(GPSIES_SPORTS, SEPARATOR);
			for(String line : lines) {
				String [] parts = FormatUtils.split(line, '=');
				if(parts.length == 2)
					gpsiesTranslations.put(parts[0], parts[1]);
			}
			
			lines = FormatUtils.split(OUTDOORACTIVE_SPORTS, SEPARATOR);
			for(String line : lines) {
				String [] parts = FormatUtils.split(line, '=');
				if(parts.length == 2)
					outdooractiveTranslations.put(parts[0], parts[1]);
			}
			
			// These sets are not cleared above, but adding the same names again leaves them
			// unchanged.
			lines = FormatUtils.split(OUTDOOR_ONLY_SPORTS, SEPARATOR);
			for(String line : lines)
				outdoorOnlySports.add(line);
			
			lines = FormatUtils.split(INDOOR_ONLY_SPORTS, SEPARATOR);
			for(String line : lines)
				indoorOnlySports.add(line);
		}
	}
	
	public boolean isIndoorOnly(String sport) {
		return indoorOnlySports.contains(sport);
	}

	public boolean isOutdoorOnly(String sport) {
		return outdoorOnlySports.contains(sport);
	}
	
	/**
	 * Keys without a translation are shown as the key itself.
	 */
	public String Translate(String s) {
		if(translations.containsKey(s))
			return translations.get(s);
		return s;
	}	
	
	/**
	 * Null tells the caller the sport has no counterpart on that service.
	 */
	public String TranslateGPSies(String s) {
		if(gpsiesTranslations.containsKey(s))
			return gpsiesTranslations.get(s);
		return null;
	}
	
	public String TranslateOutdooractive(String s) {
		if(outdooractiveTranslations.containsKey(s))
			return outdooractiveTranslations.get(s);
		return null;
	}
	
	public String TranslateBack(String s) {
		if(backTranslations.containsKey(s))
			return backTranslations.get(s);
		return s;
	}	
	
	public void Save()
	{
		Configuration configuration = RunGPSBase.getInstance().getConfiguration();
		if(configuration == null) return;

		// The "v5;" prefix marks the list as already merged with the defaults.
		configuration.setSports("v5;" + ToCSVVector());
	}

	void FromCSVVector(String str)
	{
		// Empty entries are skipped so stray separators add no blank sports.
		clear();
		String [] strs = FormatUtils.split(str, SEPARATOR);
		for(String s : strs)
			if(s.length() > 0)
				add(s);
	}
	
	String ToCSVVector()
	{
		StringBuilder sb = new StringBuilder();
		// Each key is followed by a semicolon, giving a trailing separator that FromCSVVector
		// ignores.
		for(String s : this)
			sb.append(s + ";");
		return sb.toString();
	}

	/**
	 * The result is sorted by display name, so its positions do not match this list; map a chosen
	 * name back with TranslateBack.
	 */
	public Vector<String> GetTranslatedSports()
	{
		Vector<String> result = new Vector<>();
		for(String s : this)
			result.add(Translate(s));
		Collections.sort(result);
		return result;
	}
	
	public void Sort()
	{
		// Sorts the keys in place; Save must follow for the new order to persist.
		Collections.sort(this);
	}
	
	public String [] ToTranslatedArray()
	{
		return GetTranslatedSports().toArray(new String [0]);
	}

}

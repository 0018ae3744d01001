/*
 * Builds one lookup table of every info button the app can show, and groups each button type under
 * a named category that has a translated title. The constructor registers each category with
 * AddCategory and then that category's buttons with Add. This fills maps keyed by the button's
 * type string, plus a vector that keeps the registration order. When all registrations are done,
 * the category list is sorted by translated title, while button order inside a category follows
 * the constructor's call order. Callers reach the shared registry through GetInstance, and
 * shutdown drops it so that the next GetInstance rebuilds it from scratch.
 */
package de.alsanor.rungps.wear_core.rungps.buttons;

import de.alsanor.framework.rungps.coreuv.components.translation.Trans;
import de.alsanor.rungps.wear_core.rungps.buttons.impl.IBActiveTime;
import de.alsanor.rungps.wear_core.rungps.buttons.impl.IBAirPressure;
import de.alsanor.rungps.wear_core.rungps.buttons.impl.IBAltitude;
import de.alsanor.rungps.wear_core.rungps.buttons.impl.IBAltitudeGain;
import de.alsanor.rungps.wear_core.rungps.buttons.impl.IBArrivalTime;
import de.alsanor.rungps.wear_core.rungps.buttons.impl.IBAscentRate;
import de.alsanor.rungps.wear_core.rungps.buttons.impl.IBAveragePower;
import de.alsanor.rungps.wear_core.rungps.buttons.impl.IBAvgCadence;
import de.alsanor.rungps.wear_core.rungps.buttons.impl.IBAvgCalConsumption;
import de.alsanor.rungps.wear_core.rungps.buttons.impl.IBAvgHeartEfficiency;
import de.alsanor.rungps.wear_core.rungps.buttons.impl.IBAvgHeartRate;
import de.alsanor.rungps.wear_core.rungps.buttons.impl.IBAvgPaceActive;
import de.alsanor.rungps.wear_core.rungps.buttons.impl.IBAvgPaceTotal;
import de.alsanor.rungps.wear_core.rungps.buttons.impl.IBAvgSpeedActive;
import de.alsanor.rungps.wear_core.rungps.buttons.impl.IBAvgSpeedTotal;
import de.alsanor.rungps.wear_core.rungps.buttons.impl.IBAvgStrideLength;
import de.alsanor.rungps.wear_core.rungps.buttons.impl.IBAvgTemperature;
import de.alsanor.rungps.wear_core.rungps.buttons.impl.IBBarometricAltitude;
import de.alsanor.rungps.wear_core.rungps.buttons.impl.IBBatteryLife;
import de.alsanor.rungps.wear_core.rungps.buttons.impl.IBCSCBatteryLife;
import de.alsanor.rungps.wear_core.rungps.buttons.impl.IBCSCState;
import de.alsanor.rungps.wear_core.rungps.buttons.impl.IBCadence;
import de.alsanor.rungps.wear_core.rungps.buttons.impl.IBCalConsumption;
import de.alsanor.rungps.wear_core.rungps.buttons.impl.IBCalories;
import de.alsanor.rungps.wear_core.rungps.buttons.impl.IBDilution;
import de.alsanor.rungps.wear_core.rungps.buttons.impl.IBDistFromCompetitor;
import de.alsanor.rungps.wear_core.rungps.buttons.impl.IBDistance;
import de.alsanor.rungps.wear_core.rungps.buttons.impl.IBDistanceFromRoute;
import de.alsanor.rungps.wear_core.rungps.buttons.impl.IBDistanceToTrackpoint;
import de.alsanor.rungps.wear_core.rungps.buttons.impl.IBEmpty;
import de.alsanor.rungps.wear_core.rungps.buttons.impl.IBEstimatedDuration;
import de.alsanor.rungps.wear_core.rungps.buttons.impl.IBGSensorDistance;
import de.alsanor.rungps.wear_core.rungps.buttons.impl.IBGSensorSpeed;
import de.alsanor.rungps.wear_core.rungps.buttons.impl.IBGpsSpeed;
import de.alsanor.rungps.wear_core.rungps.buttons.impl.IBHRMBatteryLife;
import de.alsanor.rungps.wear_core.rungps.buttons.impl.IBHRMState;
import de.alsanor.rungps.wear_core.rungps.buttons.impl.IBHeartEfficiency;
import de.alsanor.rungps.wear_core.rungps.buttons.impl.IBHeartRate;
import de.alsanor.rungps.wear_core.rungps.buttons.impl.IBHeartRateZone;
import de.alsanor.rungps.wear_core.rungps.buttons.impl.IBHeartRateZone1Perc;
import de.alsanor.rungps.wear_core.rungps.buttons.impl.IBHeartRateZone2Perc;
import de.alsanor.rungps.wear_core.rungps.buttons.impl.IBHeartRateZone3Perc;
import de.alsanor.rungps.wear_core.rungps.buttons.impl.IBHeartRateZone4Perc;
import de.alsanor.rungps.wear_core.rungps.buttons.impl.IBHeartRateZone5Perc;
import de.alsanor.rungps.wear_core.rungps.buttons.impl.IBIntervalData;
import de.alsanor.rungps.wear_core.rungps.buttons.impl.IBIntervalDistance;
import de.alsanor.rungps.wear_core.rungps.buttons.impl.IBIntervalDuration;
import de.alsanor.rungps.wear_core.rungps.buttons.impl.IBIntervalHeartRate;
import de.alsanor.rungps.wear_core.rungps.buttons.impl.IBIntervalNumber;
import de.alsanor.rungps.wear_core.rungps.buttons.impl.IBIntervalRemainingDistance;
import de.alsanor.rungps.wear_core.rungps.buttons.impl.IBIntervalRemainingTime;
import de.alsanor.rungps.wear_core.rungps.buttons.impl.IBLapActiveTime;
import de.alsanor.rungps.wear_core.rungps.buttons.impl.IBLapAscent;
import de.alsanor.rungps.wear_core.rungps.buttons.impl.IBLapAvgCadence;
import de.alsanor.rungps.wear_core.rungps.buttons.impl.IBLapAvgHeartRate;
import de.alsanor.rungps.wear_core.rungps.buttons.impl.IBLapAvgPaceActive;
import de.alsanor.rungps.wear_core.rungps.buttons.impl.IBLapAvgPaceTotal;
import de.alsanor.rungps.wear_core.rungps.buttons.impl.IBLapAvgSpeedActive;
import de.alsanor.rungps.wear_core.rungps.buttons.impl.IBLapAvgSpeedTotal;
import de.alsanor.rungps.wear_core.rungps.buttons.impl.IBLapDescent;
import de.alsanor.rungps.wear_core.rungps.buttons.impl.IBLapDistance;
import de.alsanor.rungps.wear_core.rungps.buttons.impl.IBLapMaxAltitude;
import de.alsanor.rungps.wear_core.rungps.buttons.impl.IBLapMaxCadence;
import de.alsanor.rungps.wear_core.rungps.buttons.impl.IBLapMaxHeartRate;
import de.alsanor.rungps.wear_core.rungps.buttons.impl.IBLapMaxPace;
import de.alsanor.rungps.wear_core.rungps.buttons.impl.IBLapMaxSpeed;
import de.alsanor.rungps.wear_core.rungps.buttons.impl.IBLapMinAltitude;
import de.alsanor.rungps.wear_core.rungps.buttons.impl.IBLapMinCadence;
import de.alsanor.rungps.wear_core.rungps.buttons.impl.IBLapMinHeartRate;
import de.alsanor.rungps.wear_core.rungps.buttons.impl.IBLapTime;
import de.alsanor.rungps.wear_core.rungps.buttons.impl.IBLatitude;
import de.alsanor.rungps.wear_core.rungps.buttons.impl.IBLongitude;
import de.alsanor.rungps.wear_core.rungps.buttons.impl.IBMaxAltitude;
import de.alsanor.rungps.wear_core.rungps.buttons.impl.IBMaxAscentRate;
import de.alsanor.rungps.wear_core.rungps.buttons.impl.IBMaxCadence;
import de.alsanor.rungps.wear_core.rungps.buttons.impl.IBMaxHeartRate;
import de.alsanor.rungps.wear_core.rungps.buttons.impl.IBMaxPace;
import de.alsanor.rungps.wear_core.rungps.buttons.impl.IBMaxSlope;
import de.alsanor.rungps.wear_core.rungps.buttons.impl.IBMaxSpeed;
import de.alsanor.rungps.wear_core.rungps.buttons.impl.IBMaxTemperature;
import de.alsanor.rungps.wear_core.rungps.buttons.impl.IBMinAltitude;
import de.alsanor.rungps.wear_core.rungps.buttons.impl.IBMinAscentRate;
import de.alsanor.rungps.wear_core.rungps.buttons.impl.IBMinCadence;
import de.alsanor.rungps.wear_core.rungps.buttons.impl.IBMinHeartRate;
import de.alsanor.rungps.wear_core.rungps.buttons.impl.IBMinSlope;
import de.alsanor.rungps.wear_core.rungps.buttons.impl.IBMinTemperature;
import de.alsanor.rungps.wear_core.rungps.buttons.impl.IBNumberOfHeartBeats;
import de.alsanor.rungps.wear_core.rungps.buttons.impl.IBNumberOfSatellites;
import de.alsanor.rungps.wear_core.rungps.buttons.impl.IBOdoDistance;
import de.alsanor.rungps.wear_core.rungps.buttons.impl.IBOximeterBatteryLife;
import de.alsanor.rungps.wear_core.rungps.buttons.impl.IBOximeterState;
import de.alsanor.rungps.wear_core.rungps.buttons.impl.IBPace;
import de.alsanor.rungps.wear_core.rungps.buttons.impl.IBPercHRMax;
import de.alsanor.rungps.wear_core.rungps.buttons.impl.IBPower;
import de.alsanor.rungps.wear_core.rungps.buttons.impl.IBRemainingDistance;
import de.alsanor.rungps.wear_core.rungps.buttons.impl.IBRemainingTime;
import de.alsanor.rungps.wear_core.rungps.buttons.impl.IBSDNNInterval;
import de.alsanor.rungps.wear_core.rungps.buttons.impl.IBSignalQuality;
import de.alsanor.rungps.wear_core.rungps.buttons.impl.IBSlope;
import de.alsanor.rungps.wear_core.rungps.buttons.impl.IBSmoothingBufferSize;
import de.alsanor.rungps.wear_core.rungps.buttons.impl.IBSpO2;
import de.alsanor.rungps.wear_core.rungps.buttons.impl.IBSpeed;
import de.alsanor.rungps.wear_core.rungps.buttons.impl.IBTemperature;
import de.alsanor.rungps.wear_core.rungps.buttons.impl.IBTimeOfDay;
import de.alsanor.rungps.wear_core.rungps.buttons.impl.IBTotalAscent;
import de.alsanor.rungps.wear_core.rungps.buttons.impl.IBTotalDescent;
import de.alsanor.rungps.wear_core.rungps.buttons.impl.IBTrainingTime;
import de.alsanor.rungps.wear_core.rungps.buttons.impl.IBVirtualLead;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

/**
 * All registry state lives in instance fields that the constructor fills; the package-private Add
 * and AddCategory are the only methods here that write to them.
 */
public class InfoButtonRegistry 
{

	/**
	 * Shared instance; null until the first GetInstance call, and null again after shutdown.
	 */
	static InfoButtonRegistry instance;
	/**
	 * Maps a button type to the ID of the category it was added under; GetTypes(categoryID) relies
	 * on every type in types having an entry here.
	 */
	HashMap<String,String> categoryRegistry = new HashMap<String,String>();
	/**
	 * Category descriptors in the order they were added, re-sorted by translated title at the end
	 * of the constructor.
	 */
	List<CategoryDescriptor> categories = new LinkedList<CategoryDescriptor>();
	/**
	 * Maps a category ID to the translation index of its title, as passed to AddCategory.
	 */
	HashMap<String,Integer> categoryTitles = new HashMap<String,Integer>();
	/**
	 * Maps a button type to the InfoButtonData object registered for it; Get and
	 * GetButtonInfoDataByType hand out this one shared object per type.
	 */
	HashMap<String,InfoButtonData> typeRegistry = new HashMap<String,InfoButtonData>();
	/**
	 * Every registered type in Add call order; a type added twice appears twice here, while the
	 * maps keep only the later entry.
	 */
	Vector<String> types = new Vector<String>();
	
	/**
	 * Synchronized so that two threads calling at once cannot each build a registry; the null
	 * check and the creation must happen under one lock.
	 */
	public static synchronized InfoButtonRegistry GetInstance() 
	{
		if(instance == null) instance = new InfoButtonRegistry();
		return instance;
	}
	
	/**
	 * Only clears the static reference; registries and buttons already obtained stay usable, and
	 * the next GetInstance constructs a new registry with fresh button objects.
	 */
	public void shutdown()
	{
		instance = null;
	}
	
	/**
	 * Each category must be added before its buttons, because Add takes the ID that AddCategory
	 * returns; being public, this constructor also lets code build separate registries that
	 * GetInstance does not track.
	 */
	public InfoButtonRegistry()
	{
		// second argument is the translation index of the category title
		String categoryID;
		// AddCategory returns its ID, which the following Add calls reuse until the next category
		// starts; the order of Add calls here is the order GetTypes reports.
		categoryID = AddCategory("speed", 63);
		Add(categoryID, new IBSpeed());
		Add(categoryID, new IBGpsSpeed());
		Add(categoryID, new IBGSensorSpeed());
		Add(categoryID, new IBAvgSpeedTotal());
		Add(categoryID, new IBAvgSpeedActive());
		Add(categoryID, new IBLapAvgSpeedTotal());
		Add(categoryID, new IBLapAvgSpeedActive());
		Add(categoryID, new IBMaxSpeed());
		Add(categoryID, new IBLapMaxSpeed());

		categoryID = AddCategory("pace", 330);
		Add(categoryID, new IBPace());
		Add(categoryID, new IBMaxPace());
		Add(categoryID, new IBAvgPaceActive());
		Add(categoryID, new IBAvgPaceTotal());
		Add(categoryID, new IBLapMaxPace());
		Add(categoryID, new IBLapAvgPaceActive());
		Add(categoryID, new IBLapAvgPaceTotal());
		
		categoryID = AddCategory("distance", 22);
		Add(categoryID, new IBDistance());
		Add(categoryID, new IBOdoDistance());
		Add(categoryID, new IBGSensorDistance());
		Add(categoryID, new IBLapDistance());
		Add(categoryID, new IBRemainingDistance());
		Add(categoryID, new IBDistanceFromRoute());
		Add(categoryID, new IBDistanceToTrackpoint());
		Add(categoryID, new IBDistFromCompetitor());
		
		categoryID = AddCategory("time", 86);
		Add(categoryID, new IBTrainingTime());
		Add(categoryID, new IBLapTime());
		Add(categoryID, new IBActiveTime());
		Add(categoryID, new IBLapActiveTime());
		Add(categoryID, new IBRemainingTime());
		Add(categoryID, new IBArrivalTime());
		Add(categoryID, new IBEstimatedDuration());
		Add(categoryID, new IBVirtualLead());
		Add(categoryID, new IBTimeOfDay());
		
		categoryID = AddCategory("altitude", 25);
		Add(categoryID, new IBAltitude());
		Add(categoryID, new IBBarometricAltitude());
		Add(categoryID, new IBMinAltitude());
		Add(categoryID, new IBMaxAltitude());
		Add(categoryID, new IBTotalAscent());
		Add(categoryID, new IBTotalDescent());
		Add(categoryID, new IBLapMinAltitude());
		Add(categoryID, new IBLapMaxAltitude());
		Add(categoryID, new IBLapAscent());
		Add(categoryID, new IBLapDescent());
		Add(categoryID, new IBAltitudeGain());
		Add(categoryID, new IBSlope());
		Add(categoryID, new IBMinSlope());
		Add(categoryID, new IBMaxSlope());
		Add(categoryID, new IBAscentRate());
		Add(categoryID, new IBMinAscentRate());
		Add(categoryID, new IBMaxAscentRate());
		
		categoryID = AddCategory("heartRate", 641);
		Add(categoryID, new IBHeartRate());
		Add(categoryID, new IBAvgHeartRate());
		Add(categoryID, new IBMinHeartRate());
		Add(categoryID, new IBMaxHeartRate());
		Add(categoryID, new IBNumberOfHeartBeats());
		Add(categoryID, new IBHeartEfficiency());
		Add(categoryID, new IBAvgHeartEfficiency());
		Add(categoryID, new IBSDNNInterval());
		Add(categoryID, new IBLapAvgHeartRate());
		Add(categoryID, new IBLapMinHeartRate());
		Add(categoryID, new IBLapMaxHeartRate());
		Add(categoryID, new IBHeartRateZone());
		Add(categoryID, new IBPercHRMax());
		Add(categoryID, new IBHeartRateZone1Perc());
		Add(categoryID, new IBHeartRateZone2Perc());
		Add(categoryID, new IBHeartRateZone3Perc());
		Add(categoryID, new IBHeartRateZone4Perc());
		Add(categoryID, new IBHeartRateZone5Perc());
		Add(categoryID, new IBHRMState());
		Add(categoryID, new IBHRMBatteryLife());

		categoryID = AddCategory("calories", 196);
		Add(categoryID, new IBCalories());
		Add(categoryID, new IBCalConsumption());
		Add(categoryID, new IBAvgCalConsumption());
		Add(categoryID, new IBPower());
		Add(categoryID, new IBAveragePower());
		
		categoryID = AddCategory("cadence", 652);
		Add(categoryID, new IBCadence());
		Add(categoryID, new IBAvgCadence());
		Add(categoryID, new IBAvgStrideLength());
		Add(categoryID, new IBMinCadence());
		Add(categoryID, new IBMaxCadence());
		Add(categoryID, new IBLapAvgCadence());
		Add(categoryID, new IBLapMinCadence());
		Add(categoryID, new IBLapMaxCadence());
		Add(categoryID, new IBCSCState());
		Add(categoryID, new IBCSCBatteryLife());

		categoryID = AddCategory("gps", 661);
		Add(categoryID, new IBDilution());
		Add(categoryID, new IBNumberOfSatellites());
		Add(categoryID, new IBSignalQuality());
		Add(categoryID, new IBLatitude());
		Add(categoryID, new IBLongitude());
		Add(categoryID, new IBSmoothingBufferSize());

		categoryID = AddCategory("interval", 565);
		Add(categoryID, new IBIntervalNumber());
		Add(categoryID, new IBIntervalData());
		Add(categoryID, new IBIntervalHeartRate());
		Add(categoryID, new IBIntervalDistance());
		Add(categoryID, new IBIntervalRemainingDistance());
		Add(categoryID, new IBIntervalDuration());
		Add(categoryID, new IBIntervalRemainingTime());
		
		categoryID = AddCategory("temperature", 642);
		Add(categoryID, new IBTemperature());
		Add(categoryID, new IBAvgTemperature());
		Add(categoryID, new IBMinTemperature());
		Add(categoryID, new IBMaxTemperature());
		
		categoryID = AddCategory("oximeter", 865);
		Add(categoryID, new IBSpO2());
		Add(categoryID, new IBOximeterState());
		Add(categoryID, new IBOximeterBatteryLife());
		
		categoryID = AddCategory("misc", 476);
		Add(categoryID, new IBAirPressure());
		Add(categoryID, new IBBatteryLife());
		Add(categoryID, new IBEmpty());
		
		// Sorting happens only here, using the titles Trans.t returns at construction time; the
		// order stays fixed until the registry is rebuilt through shutdown and GetInstance.
		Collections.sort(categories);
	}
	
	/**
	 * Registers one button under a category, keyed by ibd.GetType(); GetType is called three
	 * times, so it must return the same string each time. The category ID is not checked against
	 * AddCategory, so a button can point to a category that has no descriptor.
	 */
	void Add(String categoryID, InfoButtonData ibd)
	{
		categoryRegistry.put(ibd.GetType(), categoryID);
		typeRegistry.put(ibd.GetType(), ibd);
		types.add(ibd.GetType());
	}
	
	/**
	 * Records both the title index and a descriptor for the ID; adding the same ID twice
	 * overwrites the title map entry but leaves two descriptors in categories.
	 */
	String AddCategory(String categoryID, int categoryTitleTransIndex)
	{
		categoryTitles.put(categoryID, categoryTitleTransIndex);
		CategoryDescriptor cd = new CategoryDescriptor(categoryID, categoryTitleTransIndex);
		categories.add(cd);
		return categoryID;
	}
	
	/**
	 * Returns null for a type that was never added.
	 */
	public String GetCategoryForButton(String buttonID)
	{
		return (categoryRegistry.get(buttonID));
	}
	
	/**
	 * Returns the registry's own map rather than a copy, so a change made by one caller is seen by
	 * every other user of the registry.
	 */
	public HashMap<String,Integer> GetCategoryTitles()
	{
		return categoryTitles;
	}
	
	/**
	 * Returns the same live list that the constructor sorted, so callers get it already in title
	 * order.
	 */
	public List<CategoryDescriptor> getCategories()
	{
		return categories;
	}
	
	/**
	 * Returns null for an unknown type; Add never stores a null value, because a null ibd would
	 * fail on GetType first, so this behaves like a plain get.
	 */
	public InfoButtonData Get(String type)
	{
		return ((!typeRegistry.containsKey(type)) ? 
				null : typeRegistry.get(type));
	}
	
	public Vector<String> GetTypes()
	{
		return types;
	}
	
	/**
	 * Walks types in registration order and keeps those whose category equals categoryID. For
	 * example, "pace" yields IBPace's type first and IBLapAvgPaceTotal's type last. An unknown or
	 * null categoryID gives an empty vector.
	 */
	public Vector<String> GetTypes(String categoryID)
	{
		Vector<String> list = new Vector<String>();
		for(String type : types)
			if(categoryRegistry.get(type).equals(categoryID))
				list.add(type);
		return list;
	}
	
	/**
	 * Works like Get, but an unknown type returns whatever is registered under the key "empty"
	 * instead of null; if nothing is registered under that key, the result is still null.
	 */
	public InfoButtonData GetButtonInfoDataByType(String buttonType)
	{
		return ((!typeRegistry.containsKey(buttonType)) ? 
				typeRegistry.get("empty") : typeRegistry.get(buttonType));
	}
	
	/**
	 * Inner, non-static class, so each descriptor keeps a reference to the registry that created
	 * it; ordering uses the translated title, not the ID.
	 */
	public class CategoryDescriptor implements Comparable<CategoryDescriptor>
	{
		private String categoryID;
		private int categoryTitleTransIndex;
		
		public CategoryDescriptor(String categoryID, int categoryTitleTransIndex)
		{
			this.categoryID = categoryID;
			this.categoryTitleTransIndex = categoryTitleTransIndex;
		}

		/**
		 * Looks up the title on each call, so it reflects whatever Trans.t currently returns for
		 * the stored index.
		 */
		public String getTitle()
		{
			return (Trans.t(categoryTitleTransIndex));
		}
		
		/**
		 * Compares translated titles with String.compareTo, which is case-sensitive and goes by
		 * character code. A title "Pace" sorts before "distance" because 'P' (80) is less than 'd'
		 * (100). Two categories whose titles translate to the same text compare as equal.
		 */
		@Override
		public int compareTo(CategoryDescriptor another) 
		{
			String title = Trans.t(categoryTitleTransIndex);
			String otherTitle = Trans.t(another.categoryTitleTransIndex);
			return title.compareTo(otherTitle);
		}
		
		public String getCategoryID() 
		{
			return categoryID;
		}

		public int getCategoryTitleTransIndex() 
		{
			return categoryTitleTransIndex;
		}
	}

}

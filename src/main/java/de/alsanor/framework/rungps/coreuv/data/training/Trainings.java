package de.alsanor.framework.rungps.coreuv.data.training;

import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;
import de.alsanor.framework.rungps.coreuv.data.user.UserProfile;
import de.alsanor.framework.rungps.coreuv.utils.FileUtils;

import java.io.File;
import java.util.Calendar;
import java.util.Collections;
import java.util.Vector;

/**
 * Finds and deletes stored trainings of the current user in the per-month "trainings" folders.
 */
public class Trainings
{

	/** retrieves all trainings of the active user in a month or a day
	 * 
	 * @param arbitraryDayOfTheMonth
	 *            Calendar object
	 * @param selectEntireMonth
	 *            true if you want to make a selection of the entire month
	 * @return a list of training profiles (only quick info) that match the
	 *         date criterion */
	public static Vector<TrainingProfile> Find(
			Calendar arbitraryDayOfTheMonth, boolean selectEntireMonth)
	{
		String s = de.alsanor.framework.rungps.coreuv.data.user.UserProfile
				.GetDir();
		// The month folder is "trainings" followed by a four-digit year and a two-digit month
		// (trainingsYYYYMM).
		String decadeDir = s + File.separatorChar + "trainings"
				+ String.format("%tY%tm", arbitraryDayOfTheMonth,
						arbitraryDayOfTheMonth);
		String filterString;

		// Training folders start with a two-digit year and month. For a single day the two-digit
		// day and an underscore are added (YYMMDD_).
		if (selectEntireMonth) filterString = String.format("%ty%tm",
				arbitraryDayOfTheMonth, arbitraryDayOfTheMonth);
		else filterString = String.format("%ty%tm%td_", arbitraryDayOfTheMonth,
				arbitraryDayOfTheMonth, arbitraryDayOfTheMonth);

		Vector<String> files = new Vector<String>();

		File folder = new File(decadeDir);
		if (folder.exists())
		{
			File[] fileArray = folder.listFiles();
			for (File file : fileArray)
			{
				if (file.isDirectory())
				{
					if (file.getName().startsWith(filterString)) files.add(file
							.getPath());
				}
			}
		}

		// The folder names start with the date, so sorting the paths orders them by date.
		Collections.sort(files);

		String activeTrainingDirFilePath = RunGPSBase.getInstance().getTrainingProfile().getTrainingDirFilePath();
		Vector<TrainingProfile> trainingProfiles = new Vector<TrainingProfile>();
		
		for (String trainingDirFilePath : files)
		{
			// The running training is taken from memory instead of being reloaded from disk.
			if (trainingDirFilePath.equals(activeTrainingDirFilePath))
			{
				// the active training is taken as it is in memory
				trainingProfiles.add(RunGPSBase.getInstance().getTrainingProfile());
			}
			else
			{
				TrainingProfile quickInfo = new TrainingProfile();
				// Folders whose quick info does not load are skipped.
				if (quickInfo.LoadQuickInfo(trainingDirFilePath)) 
					trainingProfiles.add(quickInfo);
			}
		}

		return trainingProfiles;

	}

	/** retrieves all trainings of the active user between a start and end date
	 * 
	 * @param start
	 *            Calendar, null if there is no restriction for the start date
	 * @param stop
	 *            Calendar, null if there is no restriction for the end date
	 * @return all found training profiles between the two date ranges */
	public static Vector<TrainingProfile> Find(Calendar start, Calendar stop)
	{

		long startTicks, stopTicks;
		// A null bound leaves that side open. Both bounds are inclusive.
		if (start != null)
			startTicks = start.getTimeInMillis();
		else
			startTicks = 0;

		if (stop != null)
			stopTicks = stop.getTimeInMillis();
		else
			stopTicks = Long.MAX_VALUE;

		Vector<TrainingProfile> resultList = new Vector<TrainingProfile>();

		String uDir = UserProfile.GetDir();

		File folder = new File(uDir);
		String[] folderList = folder.list();

		if (folderList == null) // directory does not exist => no trainings
			return resultList;

		for (String subFolder : folderList)
		{
			// "trainings" followed by year and month
			if (subFolder.startsWith("trainings")
					&& subFolder.length() >= 15)
			{
				folder = new File(uDir + File.separatorChar + subFolder);
				String[] fileList = folder.list();

				if (fileList == null) continue;

				// Every entry is tried, files included; LoadQuickInfo rejects those it cannot
				// read. The active training is read from disk here, not from memory.
				for (String file : fileList)
				{
					TrainingProfile quickInfo = new TrainingProfile();
					if (quickInfo.LoadQuickInfo(uDir + File.separatorChar + subFolder
							+ File.separatorChar + file))
					{
						if (quickInfo.startDateTicks >= startTicks
								&& quickInfo.startDateTicks <= stopTicks)
						{
							resultList.add(quickInfo);
						}
					}
				}
			}
		}

		// Results from all month folders are ordered by start date, oldest first.
		Collections.sort(resultList, new TrainingProfileStartDateComparator());

		return resultList;
	}

	/**
	 * Returns null on success, otherwise the exception message, or the exception's description if it has no message.
	 */
	public static String DeleteTraining(String trainingDirFilePath)
	{
		try
		{
			FileUtils.DeleteRecursively(trainingDirFilePath);
			return null;
		} catch (Exception e)
		{
			return e.getMessage() != null ? e.getMessage() : e.toString();
		}
	}

}

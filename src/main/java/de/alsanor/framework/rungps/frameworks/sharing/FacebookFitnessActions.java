/*
 * Maps a sport identifier to the name of a Facebook fitness action, as a string or as an enum.
 * Both methods test the same sport groups in the same order, so a new sport has to be added to
 * both to keep them in step. An unknown or null sport gives null from the string form and none
 * from the enum form.
 */
package de.alsanor.framework.rungps.frameworks.sharing;

public class FacebookFitnessActions {
	
	static public enum FacebookFitnessActionType { none, runs, bikes, walks };
	
	static public String getFacebookActionSport(String sport)
	{
		if ("running".equals(sport))
		{
			return "runs";
		}
		if ("cycling".equals(sport) ||
				"race-biking".equals(sport) ||
				"mountainbiking".equals(sport))
		{
			return "bikes";
		}
		if ("promenading".equals(sport) ||
				"hiking".equals(sport) ||
				"walking".equals(sport) ||
				"snowshoeing".equals(sport))
		{
			return "walks";
		}
		return null;
	}

	static public FacebookFitnessActionType getFacebookFitnessActionType(String sport)
	{
		if ("running".equals(sport))
		{
			return FacebookFitnessActionType.runs;
		}
		if ("cycling".equals(sport) ||
				"race-biking".equals(sport) ||
				"mountainbiking".equals(sport))
		{
			return FacebookFitnessActionType.bikes;
		}
		if ("promenading".equals(sport) ||
				"hiking".equals(sport) ||
				"walking".equals(sport) ||
				"snowshoeing".equals(sport))
		{
			return FacebookFitnessActionType.walks;
		}
		return FacebookFitnessActionType.none;
	}

}

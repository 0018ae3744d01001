/*
 * Maps language codes to display names taken from two translated strings rather than a fixed
 * table. During class initialization init fetches one semicolon-separated list of codes and one of
 * names through Trans.t and pairs them by position. Lookups are exact and case-sensitive, because
 * codes are stored as they appear in the string. getLanguageNames works like the one in
 * LanguageCodes but uses this smaller set.
 */
package de.alsanor.framework.rungps.coreuv.utils;

import android.util.Log;

import de.alsanor.framework.rungps.coreuv.components.translation.Trans;
import de.alsanor.framework.rungps.frameworks.application.ThisApplication;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class ProgramLanguageCodes {

	static Map<String, String> twoLetter2Name = new HashMap<String, String>();
	static Map<String, String> name2twoLetter = new HashMap<String, String>();
	static boolean isLoaded = init();
	
	static boolean init() {
		if(isLoaded) return true;
		// Trans.t is called while the class initializes, so the first touch of any member here
		// depends on the translation lookup already working.
		String codes = Trans.t(727);
		String names = Trans.t(728);
		String[] codesList = FormatUtils.split(codes, ';');
		String[] namesList = FormatUtils.split(names, ';');
		// Pairs by index, so the names list needs at least as many entries as the codes list or
		// namesList[i] throws ArrayIndexOutOfBoundsException; extra names are ignored.
		for(int i=0; i< codesList.length; ++i) {
			String code = codesList[i];
			String name = namesList[i];
			twoLetter2Name.put(code, name);
			name2twoLetter.put(name, code);
		}
		return true;
	}

	public static String getLanguageName(String twoLetterCode) {
		return twoLetter2Name.get(twoLetterCode);
	}

	public static String getLanguageCode(String longName) {
		return name2twoLetter.get(longName);
	}

	public static String[] getLanguageNames(String[] twoLetterCodes) {
		List<String> list = new LinkedList<String>();
		for (int i = 0; i < twoLetterCodes.length; ++i) {
			String name = getLanguageName(twoLetterCodes[i]);
			if (name != null) {
				if (!list.contains(name))
					list.add(name);
			}
			else
				Log.d(ThisApplication.appName, "language code " + twoLetterCodes[i] + " not found");
		}
		Collections.sort(list);
		return list.toArray(new String[0]);
	}
}

/*
 * Maps two-letter language codes to English language names and back, using a fixed table loaded
 * into two hash maps during class initialization. The table is a flat array of alternating code
 * and name entries, which init walks in steps of two. Lookups are exact, case-sensitive map gets
 * against the upper-case codes or the names as written. getLanguageNames turns a list of codes
 * into a sorted list of distinct names and skips unknown codes.
 */
package de.alsanor.framework.rungps.coreuv.utils;

import android.util.Log;

import de.alsanor.framework.rungps.frameworks.application.ThisApplication;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class LanguageCodes {

	/**
	 * Pairs sit at even and odd indexes: codes[2k] is a code and codes[2k+1] its name, so the
	 * array length must stay even or init reads past the end.
	 */
	final static String[] codes = {
		"AB", "Abkhazian", 
		"AA", "Afar", 
		"AF", "Afrikaans", 
		"SQ", "Albanian", 
		"AM", "Amharic", 
		"AR", "Arabic", 
		"AN", "Aragonese", 
		"HY", "Armenian", 
		"AS", "Assamese", 
		"AE", "Avestan", 
		"AY", "Aymara", 
		"AZ", "Azerbaijani", 
		"BA", "Bashkir", 
		"EU", "Basque", 
		"BE", "Belarusian", 
		"BN", "Bengali", 
		"BH", "Bihari", 
		"BI", "Bislama", 
		"BS", "Bosnian", 
		"BR", "Breton", 
		"BG", "Bulgarian", 
		"MY", "Burmese", 
		"CA", "Catalan", 
		"CH", "Chamorro", 
		"CE", "Chechen", 
		"ZH", "Chinese", 
		"CU", "Church Slavic, Slavonic, Old Bulgarian", 
		"CV", "Chuvash", 
		"KW", "Cornish", 
		"CO", "Corsican", 
		"HR", "Croatian", 
		"CS", "Czech", 
		"DA", "Danish", 
		"DV", "Divehi, Dhivehi, Maldivian", 
		"NL", "Dutch", 
		"DZ", "Dzongkha", 
		"EN", "English", 
		"EO", "Esperanto", 
		"ET", "Estonian", 
		"FO", "Faroese", 
		"FJ", "Fijian", 
		"FI", "Finnish", 
		"FR", "French", 
		"GD", "Gaelic", 
		"GL", "Galician", 
		"KA", "Georgian", 
		"DE", "German", 
		"EL", "Greek", 
		"GN", "Guarani", 
		"GU", "Gujarati", 
		"HT", "Haitian, Haitian Creole", 
		"HA", "Hausa", 
		"HE", "Hebrew", 
		"HZ", "Herero", 
		"HI", "Hindi", 
		"HO", "Hiri Motu", 
		"HU", "Hungarian", 
		"IS", "Icelandic", 
		"IO", "Ido", 
		"ID", "Indonesian", 
		"IA", "Interlingua", 
		"IE", "Interlingue", 
		"IU", "Inuktitut", 
		"IK", "Inupiaq", 
		"GA", "Irish", 
		"IT", "Italian", 
		"JA", "Japanese", 
		"JV", "Javanese", 
		"KL", "Kalaallisut", 
		"KN", "Kannada", 
		"KS", "Kashmiri", 
		"KK", "Kazakh", 
		"KM", "Khmer", 
		"KI", "Kikuyu, Gikuyu", 
		"RW", "Kinyarwanda", 
		"KY", "Kirghiz", 
		"KV", "Komi", 
		"KO", "Korean", 
		"KJ", "Kuanyama, Kwanyama", 
		"KU", "Kurdish", 
		"LO", "Lao", 
		"LA", "Latin", 
		"LV", "Latvian", 
		"LI", "Limburgan", 
		"LN", "Lingala", 
		"LT", "Lithuanian", 
		"LB", "Luxembourgish", 
		"MK", "Macedonian", 
		"MG", "Malagasy", 
		"MS", "Malay", 
		"ML", "Malayalam", 
		"MT", "Maltese", 
		"GV", "Manx", 
		"MI", "Maori", 
		"MR", "Marathi", 
		"MH", "Marshallese", 
		"MO", "Moldavian", 
		"MN", "Mongolian", 
		"NA", "Nauru", 
		"NV", "Navaho, Navajo", 
		"ND", "Ndebele, North", 
		"NR", "Ndebele, South", 
		"NG", "Ndonga", 
		"NE", "Nepali", 
		"SE", "Northern Sami", 
		"NO", "Norwegian", 
		"NB", "Norwegian Bokmal", 
		"NN", "Norwegian Nynorsk", 
		"NY", "Nyanja, Chichewa, Chewa", 
		"OC", "Occitan, Provencal", 
		"OR", "Oriya", 
		"OM", "Oromo", 
		"OS", "Ossetian, Ossetic", 
		"PI", "Pali", 
		"PA", "Panjabi", 
		"FA", "Persian", 
		"PL", "Polish", 
		"PT", "Portuguese", 
		"PS", "Pushto", 
		"QU", "Quechua", 
		"RM", "Raeto-Romance", 
		"RO", "Romanian", 
		"RN", "Rundi", 
		"RU", "Russian", 
		"SM", "Samoan", 
		"SG", "Sango", 
		"SA", "Sanskrit", 
		"SC", "Sardinian", 
		"SR", "Serbian", 
		"SN", "Shona", 
		"II", "Sichuan Yi", 
		"SD", "Sindhi", 
		"SI", "Sinhala, Sinhalese",
		"SK", "Slovak", 
		"SL", "Slovenian", 
		"SO", "Somali", 
		"ST", "Sotho, Southern", 
		"ES", "Spanish", 
		"SU", "Sundanese", 
		"SW", "Swahili", 
		"SS", "Swati", 
		"SV", "Swedish", 
		"TL", "Tagalog", 
		"TY", "Tahitian", 
		"TG", "Tajik", 
		"TA", "Tamil", 
		"TT", "Tatar", 
		"TE", "Telugu", 
		"TH", "Thai", 
		"BO", "Tibetan",
		"TI", "Tigrinya", 
		"TO", "Tonga", 
		"TS", "Tsonga", 
		"TN", "Tswana", 
		"TR", "Turkish", 
		"TK", "Turkmen", 
		"TW", "Twi", 
		"UG", "Uighur", 
		"UK", "Ukrainian", 
		"UR", "Urdu", 
		"UZ", "Uzbek", 
		"VI", "Vietnamese", 
		"VO", "Volapuk", 
		"WA", "Walloon", 
		"CY", "Welsh", 
		"FY", "Western Frisian", 
		"WO", "Wolof", 
		"XH", "Xhosa", 
		"YI", "Yiddish", 
		"YO", "Yoruba", 
		"ZA", "Zhuang, Chuang", 
		"ZU", "Zulu",
	};
		
	/**
	 * Keys are stored upper-case, so getLanguageName("de") returns null while
	 * getLanguageName("DE") returns "German".
	 */
	static Map<String, String> twoLetter2Name = new HashMap<String, String>();
	static Map<String, String> name2twoLetter = new HashMap<String, String>();
	/**
	 * Static fields initialize in source order, so both maps already exist when init runs here;
	 * declaring this field above them would leave them null and make init throw.
	 */
	static boolean isLoaded = init();
	
	static boolean init() {
		// During the first call isLoaded still holds its default false, so the table is loaded; a
		// later explicit call returns at once and leaves the maps as they are.
		if(isLoaded) return true;
		for(int i=0; i< codes.length; i += 2) {
			// Upper-casing makes the stored keys consistent even if a table entry were written in
			// lower case.
			String code = codes[i].toUpperCase();
			String name = codes[i + 1];
			// Entries whose code is not exactly two characters are skipped in both maps.
			if(code.length() == 2) {
				twoLetter2Name.put(code, name);
				// If two codes shared one name, the later code would win in this reverse map.
				name2twoLetter.put(name, code);
			}
		}
		return true;
	}

	public static String getLanguageName(String twoLetterCode) {
		return twoLetter2Name.get(twoLetterCode);
	}

	public static String getLanguageCode(String longName) {
		return name2twoLetter.get(longName);
	}

	/**
	 * For a null array the length check throws NullPointerException; null elements simply yield no
	 * name and are logged.
	 */
	public static String[] getLanguageNames(String[] twoLetterCodes) {
		List<String> list = new LinkedList<String>();
		for (int i = 0; i < twoLetterCodes.length; ++i) {
			String name = getLanguageName(twoLetterCodes[i]);
			if (name != null) {
				// Deduplicates by name; the contains check on a linked list is linear, so the loop
				// is quadratic in the input size.
				if (!list.contains(name))
					list.add(name);
			}
			else
				Log.d(ThisApplication.appName, "language code " + twoLetterCodes[i] + " not found");
		}
		// Example: {"EN", "DE", "EN", "XX"} gives ["English", "German"] after sorting, with one
		// log line for "XX".
		Collections.sort(list);
		return list.toArray(new String[0]);
	}
}

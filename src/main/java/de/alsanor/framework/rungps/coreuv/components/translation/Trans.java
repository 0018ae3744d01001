/*
 * Keeps the UI texts in a static array loaded from a raw resource chosen by the configured text
 * language, and serves them by number through t. setResources must run before load; until then
 * load returns at once, and t returns an empty string while nothing is loaded. isLoaded reports
 * whether an array has been allocated.
 */
package de.alsanor.framework.rungps.coreuv.components.translation;

import android.content.res.Resources;
import android.util.Log;

import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;
import de.alsanor.framework.rungps.frameworks.application.ThisApplication;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;

public class Trans
{
	static Resources resources;
	/**
	 * Entry k holds line k+2 of the resource file (1-based), because the first line is skipped on
	 * load; stays null until load runs.
	 */
	static String[] indexedTexts;

	public static void setResources(Resources resources) {
        Trans.resources = resources;
    }

    public static boolean isLoaded() { return indexedTexts != null; }
	
	/**
	 * Get the Text by #nr
	 * @param nr the index number
	 * @return the translated text
	 */
	public static String t(int nr)
	{
        if (indexedTexts == null)
            return "";
        // Shifts the text number to an array index, so t(2) reads index 0, the first line after
        // the skipped header.
        nr -= 2;
        // A number past the loaded count yields the shifted index in brackets: with 5 texts, t(12)
        // gives "[10]".
        if (nr < indexedTexts.length)
            return indexedTexts[nr];
        else
            return '[' + String.valueOf(nr) + ']';
	}
	
	public static synchronized void load(int numberOfTexts)
	{
        if (resources == null) return; // still not set via setResources(...)

        try {
            String textLanguage = RunGPSBase.getInstance().getConfiguration().getTextLanguage();
            textLanguage = textLanguage.toLowerCase();
            // Any language code that is not exactly two characters falls back to English.
            if (textLanguage == null || textLanguage.length() != 2) {
                textLanguage = "en";
            }

            // Resolves the raw resource named traineruv_ plus the code, for example traineruv_de,
            // in the application package.
            int textId = resources.getIdentifier("traineruv_" + textLanguage,
                    "raw", ThisApplication.packageName);
            InputStream inputStream = resources.openRawResource(textId);
            LineNumberReader lnr = new LineNumberReader(new InputStreamReader(inputStream));

            lnr.readLine(); // skip the first line

            // Exactly numberOfTexts lines are read; if the file ends sooner, readLine returns null
            // and the remaining entries stay null.
            indexedTexts = new String[numberOfTexts];
            for (int i = 0; i < numberOfTexts; ++i)
                indexedTexts[i] = lnr.readLine();

            lnr.close();
            inputStream.close();
        } catch (Exception ex) {
		    // Failures are only logged; if they happen after the array is allocated, it stays
		    // partly filled.
		    Log.e(ThisApplication.appName, "Trans.load", ex);
        }
	}
}

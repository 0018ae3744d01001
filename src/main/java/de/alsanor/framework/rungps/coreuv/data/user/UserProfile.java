/*
 * Holds the active user's profile fields and a free-form string map, persisting both as one XML
 * file in a per-user directory. The constructor loads at once; load and save lock the instance,
 * and load copies file values into the fields, falling back to defaults or to the main credentials
 * where entries are empty. Extended parameters are kept as strings and parsed only when a typed
 * getter asks for them. Changes stay in memory until save rewrites the whole file.
 */
package de.alsanor.framework.rungps.coreuv.data.user;

import android.util.Log;

import de.alsanor.framework.rungps.coreuv.components.licence.LicenceManager;
import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;
import de.alsanor.framework.rungps.coreuv.gui.android.MessageBox;
import de.alsanor.framework.rungps.coreuv.utils.Base64;
import de.alsanor.framework.rungps.coreuv.utils.FileUtils;
import de.alsanor.framework.rungps.coreuv.utils.FormatUtils;
import de.alsanor.framework.rungps.coreuv.utils.XmlUtils;
import de.alsanor.framework.rungps.frameworks.application.ThisApplication;
import de.alsanor.framework.rungps.frameworks.nanoxml.XMLElement;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * This represents the user data of the active user: name, password etc. All
 * data is split into 1. Hardcoded standard parameters. 2. A map of extended
 * parameters.
 */
public class UserProfile {

	public String userName = DEFAULT_USERNAME;
	public String password = "";
	public String email = "";

	/**
	 * When the file leaves this empty, load copies userName into it; the same holds for the other
	 * service names and, with password, for their passwords.
	 */
	public String gpsiesUserName = DEFAULT_USERNAME;
	public String gpsiesPassword = "";

	public String osmUserName = DEFAULT_USERNAME;
	public String osmPassword = "";

	public String crossingwaysUserName = DEFAULT_USERNAME;
	public String crossingwaysPassword = "";

	public int age = 30;

	public double weight = 80.0;

	public int size = 180;

	/**
	 * true=female false=male
	 */
	public boolean isFemale = false;

	public double odoDistance = 0.0d;

	/**
	 * use like a generic application properties file
	 */
	HashMap<String, String> extendedParameters = new HashMap<String, String>();

	/**
	 * This directory lacks the "_lite" suffix GetDir can add, and its modification time is passed
	 * on as the first installation timestamp only if it exists.
	 */
	public UserProfile() {
		load();
		String dirName = RunGPSBase.getInstance().getConfigurationRootPath() + File.separatorChar + USERS_DIR;
		File usersDir = new File(dirName);
		if (usersDir.exists()) {
			LicenceManager.setFirstInstallationTimestampByUsersDirDate(usersDir.lastModified());
		}
	}

	/**
	 * A missing file keeps the current values; an empty file is copied to ".bak" and deleted only
	 * if the copy returns 0; a parse failure shows a message and leaves every field unchanged.
	 */
	public void load() {
		synchronized (this) {
			XMLElement doc = new XMLElement();
			String fileName = GetDir() + File.separatorChar + FILE_NAME;
			File f = new File(fileName);
			if (!f.exists())
				return;
			if (f.length() == 0) {
				if (FileUtils.copyFile(f.getPath(), f.getPath() + ".bak") == 0)
					f.delete();
				return;
			}
			Reader r = null;
			try {
				r = new InputStreamReader(new FileInputStream(fileName));
				LineNumberReader reader = new LineNumberReader(r);
				doc.parseFromReader(reader);
				reader.close();
			} catch (Exception e) {
				Log.e(ThisApplication.appName, "load user profile", e);
				MessageBox.show("Error reading in user profile file '" + fileName + "', message: " + e.getMessage());
				return;
			} finally {
				if (r != null) {
					try {
						r.close();
					} catch (Exception ignored) {
					}
				}
			}

			// Credentials, body data and extended parameters are read in separate try blocks, so a
			// failure in one group does not stop the others, though fields set before the failure
			// keep their new values.
			Map<String, XMLElement> kidsMap = doc.getChildMap();
			try {
				userName = XmlUtils.getString(kidsMap, "userName");
				if (userName == null || userName.length() == 0)
					userName = DEFAULT_USERNAME;
				password = XmlUtils.getString(kidsMap, "password");

				gpsiesUserName = XmlUtils.getString(kidsMap, "gpsiesUserName");
				if (gpsiesUserName == null || gpsiesUserName.length() == 0)
					gpsiesUserName = userName;
				gpsiesPassword = XmlUtils.getString(kidsMap, "gpsiesPassword");
				if (gpsiesPassword == null || gpsiesPassword.length() == 0)
					gpsiesPassword = password;

				osmUserName = XmlUtils.getString(kidsMap, "osmUserName");
				if (osmUserName == null || osmUserName.length() == 0)
					osmUserName = userName;
				osmPassword = XmlUtils.getString(kidsMap, "osmPassword");
				if (osmPassword == null || osmPassword.length() == 0)
					osmPassword = password;

				crossingwaysUserName = XmlUtils.getString(kidsMap, "crossingwaysUserName");
				if (crossingwaysUserName == null || crossingwaysUserName.length() == 0)
					crossingwaysUserName = userName;
				crossingwaysPassword = XmlUtils.getString(kidsMap, "crossingwaysPassword");
				if (crossingwaysPassword == null || crossingwaysPassword.length() == 0)
					crossingwaysPassword = password;
			} catch (Exception e) {
				e.printStackTrace();
				MessageBox.show("Error reading user profile file '" + fileName + "', message: " + e.getMessage());
			}

			try {
				age = XmlUtils.getInt(kidsMap, "age");
				weight = XmlUtils.getDouble(kidsMap, "weight");
				size = XmlUtils.getInt(kidsMap, "size");
				isFemale = XmlUtils.getBool(kidsMap, "isFemale");
				odoDistance = XmlUtils.getDouble(kidsMap, "odoDistance");
			} catch (Exception e) {
				MessageBox.show("Error reading user profile file '" + fileName + "', message: " + e.getMessage());
			}

			try {
				XMLElement extendedParametersElement = kidsMap.get(EXTENDED_PARAMETERS_ELEMENT_NAME);
				// Cleared before the loop, so on a read error the map stays empty or partly filled
				// rather than holding old entries.
				extendedParameters.clear();
				for (XMLElement kid : extendedParametersElement.getChildren()) {
					String key = kid.getName();
					String value = kid.getContent();
					extendedParameters.put(key, value);
				}
			} catch (Exception e) {
				MessageBox.show("Error reading user profile file '" + fileName + "', message: " + e.getMessage());
			}

		}
	}

	/**
	 * Builds a fresh document from every field and writes it over the file; errors are shown in a
	 * message box, not thrown.
	 */
	public synchronized void save() {
		String fileName = GetDir() + File.separatorChar + FILE_NAME;
		try {
			XMLElement doc = new XMLElement();
			doc.setName(ROOT_ELEMENT_NAME);

			// The "" + prefix writes a null field as the text "null".
			XmlUtils.append(doc, doc, "userName", "" + userName);
			XmlUtils.append(doc, doc, "password", "" + password);

			XmlUtils.append(doc, doc, "gpsiesUserName", "" + gpsiesUserName);
			XmlUtils.append(doc, doc, "gpsiesPassword", "" + gpsiesPassword);

			XmlUtils.append(doc, doc, "osmUserName", "" + osmUserName);
			XmlUtils.append(doc, doc, "osmPassword", "" + osmPassword);

			XmlUtils.append(doc, doc, "crossingwaysUserName", "" + crossingwaysUserName);
			XmlUtils.append(doc, doc, "crossingwaysPassword", "" + crossingwaysPassword);

			XmlUtils.append(doc, doc, "age", "" + age);
			// English formatting keeps a dot as decimal separator whatever the device locale.
			XmlUtils.append(doc, doc, "weight", FormatUtils.Double2StringEN(weight));
			XmlUtils.append(doc, doc, "size", "" + size);
			XmlUtils.append(doc, doc, "isFemale", "" + isFemale);
			// Four decimals, e.g. 12.34567 is stored as "12.3457".
			XmlUtils.append(doc, doc, "odoDistance", String.format(Locale.ENGLISH, "%.4f", odoDistance));

			XMLElement extendedParametersElement = new XMLElement();
			extendedParametersElement.setName(EXTENDED_PARAMETERS_ELEMENT_NAME);
			doc.addChild(extendedParametersElement);
			// Each key becomes an element name, which load reads back with getName().
			for (String key : extendedParameters.keySet()) {
				String value = extendedParameters.get(key);
				XmlUtils.append(doc, extendedParametersElement, key, value);
			}
			XmlUtils.save(doc, fileName);
		} catch (Exception e) {
			e.printStackTrace();
			MessageBox.show("Error writing to user profile file '" + fileName + "')");
		}
	}

	final static String USERS_DIR = "users";
	final static String BASE_USER_NAME = "user";
	/**
	 * Resolves to "uv-user", also used as the directory name in GetDir.
	 */
	public final static String DEFAULT_USERNAME = "uv-" + BASE_USER_NAME;
	public final static String FILE_NAME = BASE_USER_NAME + ".xml";
	final static String ROOT_ELEMENT_NAME = BASE_USER_NAME;
	final static String EXTENDED_PARAMETERS_ELEMENT_NAME = "extendedParameters";

	/**
	 * @return the user's directory inside the users directory
	 */
	public static String GetDir() {
		String s = RunGPSBase.getInstance().getConfigurationRootPath() + File.separatorChar + USERS_DIR;
		if (ThisApplication.applicationMode == 4)
			s += "_lite";
		s += File.separatorChar + DEFAULT_USERNAME;
		File f = new File(s); // create dir automatically
		f.mkdirs();
		return s;
	}

	/**
	 * Either branch puts the value, so the key is added or replaced; nothing is written until
	 * save.
	 */
	public void SetExtendedParameter(String key, String value) {
		if (extendedParameters.containsKey(key)) {
			extendedParameters.put(key, value);
		} else {
			extendedParameters.put(key, value);
		}
	}

	public void RemoveExtendedParameter(String key) {
		if (extendedParameters.containsKey(key)) {
			extendedParameters.remove(key);
		}
	}

	public String GetExtendedParameter(String key, String defaultValue) {
		if (!extendedParameters.containsKey(key))
			return defaultValue;
		// A stored null comes back as the text "null", not as defaultValue.
		return "" + extendedParameters.get(key);
	}

	/**
	 * A non-numeric value throws NumberFormatException from parseInt instead of returning
	 * defaultValue; only a missing key or null value gives the default.
	 */
	public int GetExtendedParameterAsInt(String key, int defaultValue) {
		if (extendedParameters.containsKey(key)) {
			String value = extendedParameters.get(key);
			if (value != null)
				return Integer.parseInt(value);
		}
		return defaultValue;
	}

	public long GetExtendedParameterAsLong(String key, long defaultValue) {
		if (extendedParameters.containsKey(key)) {
			String value = extendedParameters.get(key);
			if (value != null)
				return Long.parseLong(value);
		}
		return defaultValue;
	}

	public double GetExtendedParameterAsDouble(String key, double defaultValue) {
		if (extendedParameters.containsKey(key)) {
			String value = extendedParameters.get(key);
			if (value != null)
				return FormatUtils.String2DoubleEN(value);
		}
		return defaultValue;
	}

	/**
	 * Matches ignoring case, so "TRUE" gives true, while "yes" or "1" fall back to defaultValue.
	 */
	public boolean GetExtendedParameterAsBool(String key, boolean defaultValue) {
		if (extendedParameters.containsKey(key)) {
			String value = extendedParameters.get(key);
			if (value != null) {
				value = value.toLowerCase();
				if (value.equals("true"))
					return true;
				if (value.equals("false"))
					return false;
			}
		}
		return defaultValue;
	}

	/**
	 * Encodes UTF-8 bytes and returns null only if that charset is unsupported.
	 */
	public String getUserNameBase64() {
		try {
			return Base64.toBase64String(userName.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return null;
	}

	public String getPasswordBase64() {
		try {
			return Base64.toBase64String(password.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return null;
	}

}

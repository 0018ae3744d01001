/*
 * Derives a device ID and checksum strings with base-32 arithmetic, checks licence keys against
 * them, and tracks a trial period. Levels 0 to 4 are checked by recomputing checksums of the ID
 * joined with a per-level code, while levels 5 and 6 are passed to Validator. The licence is kept
 * in a file under the configuration root, whose name MakeString builds from int tables;
 * GetLicenceLevel() reads it back and returns the highest level it matches. Trial days combine a
 * checksummed timestamp in the user profile with three first-installation timestamps, which
 * callers must set through the static setters before asking.
 */
package de.alsanor.framework.rungps.coreuv.components.licence;

import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;
import de.alsanor.framework.rungps.coreuv.data.user.UserProfile;
import de.alsanor.framework.rungps.frameworks.application.ThisApplication;
import de.alsanor.framework.rungps.frameworks.exact_time.Ticker;
import de.alsanor.framework.rungps.frameworks.utils.Base32;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.LineNumberReader;
import java.io.OutputStreamWriter;
import java.util.Calendar;

public class LicenceManager {

	static final int ID_LENGTH = 15;
	static final String DEFAULT_DEVICE_ID = "UIB6XZ8T";
	static final String DEFAULT_ID_CONTENT = "65GV-OCE3";
	static final int DAYS_FOR_TESTING = 14;
	static final int DAYS_OFFSET = 0;

	/**
	 * Code tables read by MakeString: an entry below the base-32 table length picks that symbol in
	 * lower case, and any larger entry is taken as a character code.
	 */
	int[] licenceGen = { 24, 'i', 31, 10, 20, 31, 10, 15, 25 };
	int[] datGen = { 46, 12, 1, 't' };
	int[] hintGen = { 66, 15, 30, 'b', 'l', 10, 66, 16, 10, 1, 21, 10, 16, 46, 7, 13, 22 };

	/**
	 * One suffix per licence level; the index is the level (0 to 6), and GetLicence returns null
	 * outside this range.
	 */
	String[] levelCodes = { "gth347hfs", "54zh734hd", "8sdh2hdjd", "jhksi8372",
			"j85fj578h", "njwsjiej2", "itebnxkeh" };

	/**
	 * Millisecond timestamps, where zero means unknown and getDaysLeftForTesting skips that
	 * source.
	 */
	static long firstInstallationTimestampFromPreferences;
	static long firstInstallationTimestampByPackageDate ;
	static long firstInstallationTimestampByUsersDirDate;

	// ##########################################################################

	public static void setFirstInstallationTimestampFromPreferences(
			long firstInstallationTimestampFromPreferences) {
		LicenceManager.firstInstallationTimestampFromPreferences = firstInstallationTimestampFromPreferences;
	}

	public static void setFirstInstallationTimestampByPackageDate(
			long firstInstallationTimestampByDate) {
		LicenceManager.firstInstallationTimestampByPackageDate = firstInstallationTimestampByDate;
	}

	public static void setFirstInstallationTimestampByUsersDirDate(
			long firstInstallationTimestampByUsersDirDate) {
		LicenceManager.firstInstallationTimestampByUsersDirDate = firstInstallationTimestampByUsersDirDate;
	}
	
	// ##########################################################################

	private static String GetDeviceID()
	{
		// GetID hashes this value; a null here makes ComputeChecksum return "ERROR".
		return ThisApplication.androidDeviceID;
	}
	
	// ##########################################################################

	int GetDaysFromHintFile(String path, String hintFile) {

		// Creates the folder and a 92-byte marker file (23 writes of 4 bytes) when missing; only
		// the file's modification time matters. Returns whole days since then, 0 once past
		// DAYS_FOR_TESTING + 1 (e.g. 20 days gives 0), or -1 if the file still does not exist.
		if (new File(path).exists() == false)
			new File(path).mkdirs();

		path = path + File.separatorChar + hintFile;

		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.DAY_OF_YEAR, DAYS_OFFSET);

		if (new File(path).exists() == false) {
			try {
				FileOutputStream fos = new FileOutputStream(path);
				byte[] buffer = { 12, 13, 14, 15 };
				for (int i = 0; i < 23; i++)
					fos.write(buffer, 0, 4);
				fos.close();
			} catch (Exception e) {
			}
		}

		File f = new File(path);
		if (f.exists()) {
			// Integer division truncates, so 36 hours gives 1 day.
			int days = (int) ((Ticker.getTicks() - f.lastModified()) / 1000L / 60L / 60L / 24L);
			if(days > DAYS_FOR_TESTING + 1) return 0;
			return days;
		}

		return -1;
	}

	// ##########################################################################

	String MakeNewID() {
		// Seconds since the epoch become 8 base-32 digits, prefixed by their 8-character checksum
		// and a dash, giving 17 characters.
		long seconds = Calendar.getInstance().getTimeInMillis() / 1000L;
		String id = MakeNormalString(seconds, 8);
		return ComputeChecksum(id, 8, 33) + "-" + id;
	}

	// ##########################################################################

	String GetLicence(String lic, int level) {
		// Builds an 8-character checksum of ID plus level code with subValue 53, then a
		// 4-character checksum of that, and returns the 12 characters with the short part first.
		if (level < 0 || level >= levelCodes.length)
			return null;
		String id = lic + levelCodes[level];

		String lic1 = ComputeChecksum(id, 8, 53);
		String lic2 = ComputeChecksum(lic1, 4, 13);
		return lic2 + lic1;
	}

	// ##########################################################################

	public String GetLicence(String id, int level, String dynamicHint,
			String dynamicLic) {
		// The level-3 licence of dynamicHint must equal dynamicLic before the real licence is
		// produced.
		if (!GetLicence(dynamicHint, 3).equals(dynamicLic))
			return null;
		return GetLicence(id, level);
	}

	// ##########################################################################

	boolean CheckLicence(String lic, int level) {
		// Levels 5 and up go through the DES check in Validator; lower levels compare with the
		// recomputed key, and their level range is assured by the caller's loop.
		if (level >= 5)
			return Validator.Validate(lic, level, GetID());
		else
			return GetLicence(GetID(), level).equals(lic);
	}

	// ##########################################################################

	public int getDaysLeftForTesting() {
		// On first use, with both profile values still at their defaults and mode not 4, stores
		// the current tick and its checksum and grants the full trial. Later a mismatching
		// checksum gives -1. Example: stored 3 days ago and package date 5 days ago gives min(11,
		// 9) = 9.
		UserProfile up = RunGPSBase.getInstance().getUserProfile();
		long storedTimestamp = up.GetExtendedParameterAsLong("coeffAKCal", 865778L);
		String verificator = up.GetExtendedParameter("coeffBScheme", "JHFJHRNZ");
		long currentTimestamp = Ticker.getTicks();
		if ((storedTimestamp == 865778L) &&
			(verificator.equals("JHFJHRNZ")) &&
			(ThisApplication.applicationMode != 4)) {
			String currentStamp = String.valueOf(currentTimestamp);
			String verifiedHash = ComputeChecksum(currentStamp, 8, 33);
			up.SetExtendedParameter("coeffAKCal", currentStamp);
			up.SetExtendedParameter("coeffBScheme", verifiedHash);
			return DAYS_FOR_TESTING;
		}
		String calculatedHash = ComputeChecksum(String.valueOf(storedTimestamp), 8, 33);
		if (!(verificator.equals(calculatedHash))) return -1;
		int daysLeft = DAYS_FOR_TESTING; 
		int diff = (int) ((currentTimestamp - storedTimestamp) / 60L / 1000L / 60L / 24L);
		// Holds only while the clock is at most 4 days behind the stored tick (diff >= -4);
		// otherwise -1.
		if (DAYS_FOR_TESTING - diff <= DAYS_FOR_TESTING + 4) daysLeft = DAYS_FOR_TESTING - diff;
		else daysLeft = -1;
		diff = (int) ((currentTimestamp - firstInstallationTimestampFromPreferences) / 60L / 1000L / 60L / 24L);
		if (firstInstallationTimestampFromPreferences != 0) daysLeft = Math.min(daysLeft, DAYS_FOR_TESTING - diff);
		diff = (int) ((currentTimestamp - firstInstallationTimestampByPackageDate) / 60L / 1000L / 60L / 24L);
		if (firstInstallationTimestampByPackageDate != 0) daysLeft = Math.min(daysLeft, DAYS_FOR_TESTING - diff);
		diff = (int) ((currentTimestamp - firstInstallationTimestampByUsersDirDate) / 60L / 1000L / 60L / 24L);
		if (firstInstallationTimestampByUsersDirDate != 0) daysLeft = Math.min(daysLeft, DAYS_FOR_TESTING - diff);
		return daysLeft;
	}

	// ##########################################################################

	boolean CheckChecksum(String id) {
		if (id.length() != ID_LENGTH)
			return false;
		// Splits off four leading characters, skips the separator at index 4 and checks the rest
		// against them.
		String s = id.substring(5);
		String e = id.substring(0, 4);
		return e.equals(ComputeChecksum(s, 8, 33));
	}

	// ##########################################################################

	public int GetLicenceLevel(String lic) {
		if(lic == null) return -1;
		// Searches from the highest level down, so a key matching several levels yields the
		// highest; with no match, application modes 4 to 6 act as the level.
		for (int i = levelCodes.length - 1; i >= 0; i--)
			if (CheckLicence(lic, i))
				return i;
		if (ThisApplication.applicationMode >= 4 && ThisApplication.applicationMode <= 6)
			return ThisApplication.applicationMode;
		return -1;
	}

	// ##########################################################################

	public String ComputeChecksum(String id, int chkSize, int subValue) {
		// Adds each character code minus subValue, taken mod 63, weighted by powers of two that
		// grow 5 bits per character and restart after ten characters, so the largest weight is
		// 2^45. Example: "A" with subValue 33 gives 65 - 33 = 32.
		if (id == null)
			return "ERROR";

		final long maxValue = (long) Math.pow(Base32.base32CharTable.length,
				chkSize);
		long value = 0;
		long multiplier = 1;
		int j = 0;

		for (int i = 0; i < id.length(); i++) {
			// Java's % keeps the sign, so characters below subValue add negative terms; Math.abs
			// below makes the result non-negative.
			value += ((int) id.charAt(i) - subValue) % 63 * multiplier;
			multiplier <<= 5;
			if (++j > 9) {
				multiplier = 1;
				j = 0;
			}
		}
		return MakeNormalString(Math.abs(value % maxValue), chkSize);
	}

	// ##########################################################################

	String MakeNormalString(long value, int chkSize) {
		// Writes exactly chkSize digits, least significant first, padding with the table's first
		// symbol. For a table of n symbols, n + 1 gives symbol 1, symbol 1, then symbol 0.
		String result = "";
		for (int i = 0; i < chkSize; i++) {
			result += Base32.base32CharTable[(int) (value % Base32.base32CharTable.length)];
			value /= Base32.base32CharTable.length;
		}
		return result;
	}

	// ##########################################################################

	public void SaveLicence(String lic) {
		// Same file that GetLicenceLevel() reads its first line from; write errors are swallowed,
		// so callers get no signal.
		String path = RunGPSBase.getInstance().getConfigurationRootPath() + File.separatorChar
				+ MakeString(licenceGen) + MakeString(datGen);
		try {
			FileOutputStream fos = new FileOutputStream(path);
			OutputStreamWriter w = new OutputStreamWriter(fos);
			w.write(lic + "\n");
			w.close();
			fos.close();
		} catch (Exception e) {
		}
	}

	// ##########################################################################

	public String GetID() {
		// An exception from the device lookup leaves null, giving "ERROR" instead of a
		// 12-character ID.
		String deviceID = null;
		try {
			deviceID = GetDeviceID();
		} catch (Exception e) {
		}
		return ComputeChecksum(deviceID,
				12, 33);
	}

	// ##########################################################################

	public int GetLicenceLevel() {

		String path = RunGPSBase.getInstance().getConfigurationRootPath() + File.separatorChar
				+ MakeString(licenceGen) + MakeString(datGen);

		// With no saved licence, only application modes 4 to 6 give a level.
		if (new File(path).exists() == false) {
			if(ThisApplication.applicationMode >= 4 && ThisApplication.applicationMode <= 6)
				return ThisApplication.applicationMode;
			return -1;
		}
		
		String licence;
		try {
			FileReader fr = new FileReader(path);
			LineNumberReader r = new LineNumberReader(fr);
			licence = r.readLine();
			r.close();
			fr.close();
		} catch (Exception e) {
			// A read failure or an empty file counts as no licence.
			return -1;
		}
		if (licence == null)
			return -1;
		licence = licence.trim();
		// The trimmed key is stored in the configuration before it is checked, whatever its level.
		RunGPSBase.getInstance().getConfiguration().setLicence(licence);
		return GetLicenceLevel(licence);
	}

	// ##########################################################################

	public boolean IsInvalidLicence() {
		// Level 0 counts as invalid, like -1.
		return GetLicenceLevel() <= 0;
	}

	// ##########################################################################

	String MakeString(int[] genFunc) {
		String result = "";
		for (int i : genFunc) {
			if (i < Base32.base32CharTable.length)
				result += Character.toLowerCase(Base32.base32CharTable[i]);
			else
				result += (char) i;
		}
		return result;
	}

	// ##########################################################################

	public static String FormatLicence(String licence) {
		// Splits into groups of four joined by dashes: "ABCDEFGHIJ" gives "ABCD-EFGH-IJ", and
		// exactly eight characters give "ABCD-EFGH". A null argument throws.
		String result = "";
		while (licence.length() > 4) {
			result += licence.substring(0, 4) + "-";
			licence = licence.substring(4);
		}
		result += licence;
		return result;
	}

	// ##########################################################################
	
	String defaultID = ComputeChecksum(DEFAULT_ID_CONTENT, 8, 33)
	+ "-" + DEFAULT_ID_CONTENT;
	
	/**
	 * Instance initialisers run in textual order at each construction, so this and defaultID above
	 * are rebuilt for every LicenceManager.
	 */
	String REG_KEY = "Software\\" + ThisApplication.company + "\\"
			+ ThisApplication.appName + "\\";

}

/*
 * Converts positions, times, distances, speeds and altitudes between numbers and display strings,
 * and holds the unit choices that drive them. The static fields lonLatFormat, distanceFormat and
 * altitudeFormat are shared settings. Every overload without a format argument reads them, so
 * changing one switches all later output and the scaling in the Parse methods together. Times are
 * Java milliseconds, called ticks here, and the .NET helpers convert them to 100-nanosecond ticks.
 * It also has text helpers for HTML stripping, splitting, joining, URL encoding and file names.
 */
package de.alsanor.framework.rungps.coreuv.utils;

import de.alsanor.framework.rungps.coreuv.components.translation.Trans;

import java.nio.charset.Charset;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Vector;

public class FormatUtils {
	/**
	 * Ticks are milliseconds, so one day is 24 × 3600 × 1000 = 86,400,000.
	 */
	public static final long DAYS2TICKS = 24 * 3600L * 1000L;
	public static final long HOURS2TICKS = 3600L * 1000L;
	public static final long MIN2TICKS = 60L * 1000L;
	public static final long SEC2TICKS = 1000L;
	public static final double KM2MILES = 0.621371;
	public static final double M2FEET = 3.280948;
	/**
	 * Multiplying m/s by 3.6 gives km/h, e.g. 5 m/s is 18 km/h.
	 */
	public static final double METERSPERSEC2KMPERHOUR = (3600.0 / 1000.0);
	/**
	 * java2DotNetTicks multiplies milliseconds by JAVA_DOTNET_TICKS_MULTIPLIER and then adds this
	 * offset; dotNet2JavaTicks undoes both steps in reverse order.
	 */
	public static final long JAVA_DOTNET_TICKS_OFFSET = 621355968000000000L;
	public static final long JAVA_DOTNET_TICKS_MULTIPLIER = 10000L;

	/**
	 * Mutable display settings read by the parameterless overloads below; they start as decimal
	 * degrees, metric distance and metres.
	 */
	public static LonLatFormat lonLatFormat = LonLatFormat.DECIMAL;
	public static DistanceFormat distanceFormat = DistanceFormat.METERS;
	public static AltitudeFormat altitudeFormat = AltitudeFormat.METERS;

	public static byte[] desKeyLevel5 = { 0, 0, 0, 0, 0, 0, 0, 0 };

	public static byte[] desKeyLevel6 = { 0, 0, 0, 0, 0, 0, 0, 0 };

	public static String FormatLat(double adeg) {
		return FormatLonLat(adeg, lonLatFormat, false);
	}

	public static String FormatLon(double adeg) {
		return FormatLonLat(adeg, lonLatFormat, true);
	}

	public static String FormatLonLat(double adeg, LonLatFormat llf,
			boolean isLongitude) {
		double deg;
		int dir, min;
		String htm = null;
		switch (llf) {
		case DECIMAL:
			// DECIMAL keeps the sign and adds no hemisphere letter; the other styles format the
			// absolute value and express the sign as E/W or N/S.
			return format0_000000(adeg) + '\u00B0';
		case DEGMINSEC:
			deg = Math.abs(adeg);
			dir = (int) deg;
			// Example 51.4338: dir = 51, the fraction 0.4338 × 60 = 26.028 gives min = 26, and
			// 0.028 × 60 = 1.68 seconds, printed as "51°26'1.68''N" for a latitude.
			deg = (deg - dir) * 60.0;
			min = (int) deg;
			deg = (deg - min) * 60;
			if (isLongitude) {
				if (adeg >= 0)
					htm = String.format("%d\u00B0%2d'%2.2f''", dir, min, deg)
							+ 'E';
				else
					htm = String.format("%d\u00B0%2d'%2.2f''", dir, min, deg)
							+ 'W';
			} else {
				if (adeg >= 0)
					htm = String.format("%d\u00B0%2d'%2.2f''", dir, min, deg)
							+ 'N';
				else
					htm = String.format("%d\u00B0%2d'%2.2f''", dir, min, deg)
							+ 'S';
			}
			return htm;
		case DEGMIN:
			deg = Math.abs(adeg);
			dir = (int) deg;
			// Example 51.4338 gives 51 degrees and 26.0280 minutes, printed as "51°26.0280N" for a
			// latitude.
			deg = (deg - dir) * 60.0;
			if (isLongitude) {
				if (adeg >= 0)
					htm = String.format("%d\u00B0%2.4f", dir, deg) + 'E';
				else
					htm = String.format("%d\u00B0%2.4f", dir, deg) + 'W';
			} else {
				if (adeg >= 0)
					htm = String.format("%d\u00B0%2.4f", dir, deg) + 'N';
				else
					htm = String.format("%d\u00B0%2.4f", dir, deg) + 'S';
			}
			return htm;
		}
		// Reached only for a format value that has no case above.
		return null;
	}

	public static String GetLonLatFormatString() {
		if (lonLatFormat == LonLatFormat.DECIMAL)
			return Trans.t(20);
		else if (lonLatFormat == LonLatFormat.DEGMINSEC)
			return Trans.t(21);
		else if (lonLatFormat == LonLatFormat.DEGMIN)
			return Trans.t(540);
		return "";
	}

	// accepting:
	// 51°26'01.9"N 6°43'28.2"E
	// 51°26'01.9" 6°43'28.2"
	// 51°26'01.9 6°43'28.2
	// 51°26.1234 6°43.2343
	// 51.01234 6.43321
	// returning position as double, factor is +/-1
	public static double ParseLonLat(String aLonLat) {
		return ParseLonLat(aLonLat, 'E', 'W', 'S', 'N');
	}

	public static double ParseLonLat(String aLonLat, char positive1,
			char negative1, char negative2, char positive2) {
		// The sign is decided before the hemisphere letters are stripped: any occurrence of either
		// negative letter, or a leading minus, makes the result negative.
		boolean isNeg = aLonLat.indexOf(negative1) >= 0
				|| aLonLat.indexOf(negative2) >= 0
				|| aLonLat.startsWith("-");
		aLonLat = aLonLat.replace("" + positive1, "");
		aLonLat = aLonLat.replace("" + positive2, "");
		aLonLat = aLonLat.replace("" + negative1, "");
		aLonLat = aLonLat.replace("" + negative2, "");
		aLonLat = aLonLat.replace("-", "");
		// Commas become decimal points and spaces are dropped, so "6,5" parses as 6.5 and the
		// space-padded minutes that FormatLonLat writes still split correctly.
		aLonLat = aLonLat.replace(',', '.').replace(" ", "");
		String degStr = aLonLat, minStr = null, secStr = null;

		// Without a degree sign the whole remaining string is read as decimal degrees, e.g.
		// "51.01234".
		int ndx = aLonLat.indexOf('°');
		if (ndx >= 0) {
			degStr = aLonLat.substring(0, ndx);
			aLonLat = aLonLat.substring(ndx + 1);
			ndx = aLonLat.indexOf('\'');
			if (ndx < 0)
				minStr = aLonLat;
			else {
				minStr = aLonLat.substring(0, ndx);
				aLonLat = aLonLat.substring(ndx + 1);
				if (aLonLat.length() > 0) {
					secStr = aLonLat;
				}
				if (secStr != null) {
					// cut tailing '"', as in 51°26'01.9"
					ndx = secStr.indexOf('\"');
					if (ndx >= 0)
						secStr = secStr.substring(0, ndx);
					// This second cut handles the two-apostrophe seconds mark that FormatLonLat
					// writes, so "1.68''" becomes "1.68".
					ndx = secStr.indexOf('\'');
					if (ndx >= 0)
						secStr = secStr.substring(0, ndx);
				}
			}
		}

		double deg = 0, min = 0, sec = 0;

		try {
			if (degStr != null && degStr.length() > 0)
				deg = Double.parseDouble(degStr);
			if (minStr != null && minStr.length() > 0)
				min = Double.parseDouble(minStr);
			if (secStr != null && secStr.length() > 0)
				sec = Double.parseDouble(secStr);
		} catch (Exception ex) {
			// Any unparseable part returns positive infinity instead of a coordinate; the clamping
			// below never produces that value.
			return Double.POSITIVE_INFINITY;
		}

		// combine degrees, minutes and seconds
		deg = deg + min / 60.0 + sec / 3600.0;
		// Example "51°26'01.9\"N": 51 + 26/60 + 1.9/3600 ≈ 51.43386, and with 'S' it would be
		// -51.43386. The result is clamped to ±180 for latitude and longitude alike.
		if (isNeg) {
			deg = -deg;
			if (deg < -180)
				deg = -180;
		} else {
			if (deg > 180)
				deg = 180;
		}
		return deg;
	}

	public static String D02(int value) {
		// Pads 0–9 to two digits for clock fields, e.g. 5 gives "05"; the callers here pass
		// non-negative values.
		if (value < 10)
			return "0" + String.valueOf(value);
		else
			return String.valueOf(value);
	}

	public static String FormatDateTime(long javaTicks, boolean doIncludeSeconds) {
		Date date = new Date(javaTicks);
		// Day, abbreviated month and year in the default locale and time zone; %tT adds
		// hours:minutes:seconds and %tR only hours:minutes.
		if (doIncludeSeconds)
			return String.format("%1$td-%1$tb-%1$tY %1$tT", date);
		else
			return String.format("%1$td-%1$tb-%1$tY %1$tR", date);
	}

	public static String FormatDate(long javaTicks) {
		Date date = new Date(javaTicks);
		return String.format("%1$td-%1$tb-%1$tY", date);
	}

	public static String FormatTimeShort(int seconds) {
		int hours = 0, minutes = 0;
		String prefix = "";
		// The sign is split off so the arithmetic below works on a positive count, e.g. -65 gives
		// "-1:05".
		if (seconds < 0) {
			prefix = "-";
			seconds = -seconds;
		}
		// Example 3725 s: 1 hour, 125 s left, 2 minutes and 5 seconds give "1:02:05"; under an
		// hour the hours field is omitted, so 125 gives "2:05".
		hours = seconds / 3600;
		seconds = seconds - hours * 3600;
		minutes = seconds / 60;
		seconds = seconds - minutes * 60;
		if (hours > 0)
			return prefix + hours + ":" + D02(Math.abs(minutes)) + ":"
					+ D02(Math.abs(seconds));
		else
			return prefix + minutes + ":" + D02(Math.abs(seconds));
	}

	public static String FormatTimeStopWatch(long javaTicks) {
		int seconds, hours = 0, minutes = 0, days = 0;
		// Sub-second milliseconds are truncated. Example 90,061,000 ms = 90,061 s = 1 day, 1 h, 1
		// min, 1 s, giving "1.1:01:01"; the day prefix appears only when days > 0.
		seconds = (int) (javaTicks / 1000L);
		days = seconds / (3600 * 24);
		seconds = seconds - days * (3600 * 24);
		hours = seconds / 3600;
		seconds = seconds - hours * 3600;
		minutes = seconds / 60;
		seconds = seconds - minutes * 60;
		return ((days > 0) ? days + "." : "") + hours + ":"
				+ D02(Math.abs(minutes)) + ":" + D02(Math.abs(seconds));
	}

	public static String FormatPace(double decimalMinutes) {
		// An infinite pace prints as a placeholder instead of a time.
		if (Double.isInfinite(decimalMinutes))
			return "--:--";
		// The input is minutes per kilometre; for miles it is divided by 0.621371 to give minutes
		// per mile. Example 5.5 gives 330 s, "5:30", or 531 s, "8:51", per mile.
		int seconds = (int) Math.round(distanceFormat == DistanceFormat.METERS
				? decimalMinutes * 60 : decimalMinutes * 60 / KM2MILES);
		return FormatTimeShort(seconds);
	}

	public static String FormatPaceFromSpeed(double decimalHours) {
		if (decimalHours == 0)
			return "--:--";
		// Treats the argument as distance per hour and returns the time per unit of distance: 12
		// gives 3600 / 12 = 300 s, "5:00". No unit conversion is applied.
		int seconds = (int) Math.round(60.0 / decimalHours * 60.0);
		return FormatTimeShort(seconds);
	}

	public static long java2DotNetTicks(long java) {
		// Adds the default time zone offset at that instant before scaling, so the .NET value
		// carries local wall-clock time.
		return (java + TimeZone.getDefault().getOffset(java))
				* JAVA_DOTNET_TICKS_MULTIPLIER + JAVA_DOTNET_TICKS_OFFSET;
	}

	public static long dotNet2JavaTicks(long dotNet) {
		dotNet = (dotNet - JAVA_DOTNET_TICKS_OFFSET)
				/ JAVA_DOTNET_TICKS_MULTIPLIER;
		// Reverses the scaling first, then subtracts the zone offset looked up at the shifted
		// value.
		return dotNet - TimeZone.getDefault().getOffset(dotNet);
	}

	public static String FormatDistance(double meters) {
		return FormatDistance(meters, distanceFormat);
	}

	/**
	 * The value is only multiplied by KM2MILES for MILES and printed with two decimals in the
	 * default locale, so it must already be in the unit that DistanceUnit reports for METERS
	 * ("km").
	 */
	public static String FormatDistance(double meters, DistanceFormat distF) {
		switch (distF) {
		case METERS:
			return format0_00(meters);
		case MILES:
			return format0_00(meters * KM2MILES);
		default:
			return "";
		}
	}

	public static String DistanceUnit() {
		return DistanceUnit(distanceFormat);
	}

	public static String DistanceUnit(DistanceFormat distF) {
		switch (distF) {
		case METERS:
			return "km";
		case MILES:
			return "mi";
		default:
			return "";
		}
	}

	/**
	 * Factor from the internal distance value to the display unit; ParseDistance and ParseSpeed
	 * divide by it to convert back.
	 */
	public static double DistanceConversionFactor() {
		switch (distanceFormat) {
		case METERS:
			return 1.0;
		case MILES:
			return KM2MILES;
		default:
			return 0.0;
		}
	}

	/*
	 * converts a distance in the display unit back to the internal unit
	 */
	public static double ParseDistance(String distance) {
		try {
			// Accepts a comma as decimal separator: "3,1" in MILES gives 3.1 / 0.621371 ≈ 4.99.
			// Unparseable or null input returns 0.
			double d = Double.parseDouble(distance.replace(',', '.'));
			return d / DistanceConversionFactor();
		} catch (Exception e) {
			// do nothing
		}
		return 0;
	}

	public static String FormatSpeed(double speed) {
		return FormatSpeed(speed, distanceFormat);
	}

	/**
	 * Same scaling as FormatDistance, but with one decimal.
	 */
	public static String FormatSpeed(double speed, DistanceFormat distF) {
		switch (distF) {
		case METERS:
			return format0_0(speed);
		case MILES:
			return format0_0(speed * KM2MILES);
		default:
			return "";
		}
	}

	public static String SpeedUnit() {
		return SpeedUnit(distanceFormat);
	}

	public static String PaceUnit() {
		return "min/" + DistanceUnit();
	}

	public static String PaceUnit(DistanceFormat distF) {
		return "min/" + DistanceUnit(distF);
	}

	public static String SpeedUnit(DistanceFormat distF) {
		switch (distF) {
		case METERS:
			return "km/h";
		case MILES:
			return "mph";
		default:
			return "";
		}
	}

	/**
	 * Speed shares the distance unit per hour, so it uses the same factor.
	 */
	public static double SpeedConversionFactor() {
		return DistanceConversionFactor();
	}

	public static double ParseSpeed(String speed) {
		try {
			double d = Double.parseDouble(speed.replace(',', '.'));
			return d / SpeedConversionFactor();
		} catch (Exception e) {
			// do nothing
		}
		return 0;
	}

	public static String FormatAltitude(double meter) {
		return FormatAltitude(meter, altitudeFormat);
	}

	/**
	 * The cast truncates toward zero: 100.9 m gives "100", and in FEET 100 × 3.280948 = 328.09
	 * gives "328".
	 */
	public static String FormatAltitude(double meter, AltitudeFormat altF) {
		switch (altF) {
		case METERS:
			return String.valueOf((int) meter);
		case FEET:
			return String.valueOf((int) (meter * M2FEET));
		default:
			return "";
		}
	}

	public static String AltitudeUnit() {
		return AltitudeUnit(altitudeFormat);
	}

	public static String AltitudeUnit(AltitudeFormat distF) {
		switch (distF) {
		case METERS:
			return "m";
		case FEET:
			return "ft";
		default:
			return "";
		}
	}

	public static double AltitudeConversionFactor() {
		switch (altitudeFormat) {
		case METERS:
			return 1.0;
		case FEET:
			return M2FEET;
		default:
			return 0.0;
		}
	}

	public static String HeartRateUnit() {
		return "bpm";
	}

	public static String TemperatureUnit() {
		return "°C";
	}

	/**
	 * Turns HTML-like text into plain text: it decodes four entities, strips tags, removes any
	 * other entities and finally turns &amp; into &. Example "a &lt;b&gt;x&nbsp;y &amp;" becomes
	 * "a xy &". Null gives "".
	 */
	public static String deHtml(String orig) {
		if (orig == null)
			return "";
		int i;
		// Entities are decoded before tags are stripped, so an encoded "&lt;b&gt;" is removed as a
		// tag as well.
		orig = orig.replace("&lt;", "<");
		orig = orig.replace("&gt;", ">");
		orig = orig.replace("&#39;", "'");
		orig = orig.replace("&quot;", "\"");
		// remove everything like <...>
		while (true) {
			// An unclosed '<' stops tag stripping, and the rest of the text is kept.
			i = orig.indexOf('<');
			if (i < 0)
				break;
			int end = orig.indexOf('>', i);
			if (end < 0)
				break;
			orig = orig.substring(0, i) + orig.substring(end + 1);
		}
		// remove everything like &...;
		int from = 0;
		while (true) {
			i = orig.indexOf('&', from);
			if (i < 0)
				break;
			// &amp; is skipped here and only decoded at the end, so an escaped entity such as
			// "&amp;lt;" survives as the literal text "&lt;".
			if (orig.startsWith("&amp;", i)) {
				from = i + 5;
				continue;
			}
			int end = orig.indexOf(';', i);
			if (end < 0)
				break;
			orig = orig.substring(0, i) + orig.substring(end + 1);
		}
		orig = orig.replace("&amp;", "&");
		return orig;
	}

	/**
	 * English symbols make the separator always '.', with nine fixed decimals; the df0_ formats
	 * below use the separator of the default locale.
	 */
	static final DecimalFormat double2StringENDecFormat = new DecimalFormat(
			"0.000000000", new DecimalFormatSymbols(Locale.ENGLISH));

	static final DecimalFormat df0_0 = new DecimalFormat("0.0");
	static final DecimalFormat df0_00 = new DecimalFormat("0.00");
	static final DecimalFormat df0_000000 = new DecimalFormat("0.000000");

	/*
	 * does always convert locales to en (with "." as decimal separator)
	 */
	public static String Double2StringEN(double d) {
		return double2StringENDecFormat.format(d);
	}

	/**
	 * Double.parseDouble ignores the locale; any failure, including null, yields 0.
	 */
	public static double String2DoubleEN(String s) {
		try {
			return Double.parseDouble(s);
		} catch (Exception ex) {
			return 0;
		}
	}

	/**
	 * Keeps empty fields: "a,,b" gives ["a", "", "b"], "a," gives ["a", ""], and "" gives [""].
	 */
	public static String[] split(String orig, char delim) {
		Vector<String> v = new Vector<String>();
		int i;
		while (true) {
			i = orig.indexOf(delim);
			if (i < 0) {
				v.add(orig);
				break;
			} else {
				v.add(orig.substring(0, i));
				orig = orig.substring(i + 1);
			}
		}

		String[] registers = new String[v.size()];
		v.copyInto(registers);
		return registers;
	}

	/**
	 * Joins with the delimiter and drops the trailing one, so ["a","b"] gives "a,b". Fields are
	 * not quoted or escaped, and an empty list gives "".
	 */
	public static String toCSV(List<String> strings, char delim) {
		if (strings.isEmpty())
			return "";

		StringBuilder sb = new StringBuilder();
		for (String str : strings)
			sb.append(str).append(delim);
		return sb.toString().substring(0, sb.length() - 1);
	}

	public static String toCSV(String[] strings, char delim) {
		if (strings.length == 0)
			return "";
		StringBuilder sb = new StringBuilder();
		for (String str : strings)
			sb.append(str).append(delim);
		return sb.toString().substring(0, sb.length() - 1);
	}

	/*
	 * simplistic URL encoding: letters, digits and spaces are kept, every
	 * other character becomes %xx
	 */
	public static String URLEncode(String str) {
		if (str == null)
			return "";
		String output = "";
		for (int i = 0; i < str.length(); i++) {
			char ch = str.charAt(i);
			if (ch == ' ')
				output += " ";
			else if ((ch >= 'a') && (ch <= 'z'))
				output += ch;
			else if ((ch >= 'A') && (ch <= 'Z'))
				output += ch;
			else if ((ch >= '0') && (ch <= '9'))
				output += ch;
			else if (ch > 255) {
				// A high surrogate is encoded together with the following char as one code point;
				// setting i to end - 1 lets the loop go on after both.
				int end = Character.isHighSurrogate(ch) && i + 1 < str.length() ? i + 2 : i + 1;
				for (byte b : str.substring(i, end).getBytes(Charset.forName("UTF-8")))
					output += "%" + String.format("%02x", b & 0xff);
				i = end - 1;
			} else
				output += "%" + String.format("%02x", (int) ch);
		}
		return output;
	}

	public static String format0_0(double val) {
		return df0_0.format(val);
	}

	public static String format0_00(double val) {
		return df0_00.format(val);
	}

	public static String format0_000000(double val) {
		return df0_000000.format(val);
	}

	// replace characters that are difficult or impossible to store in some
	// file systems, like ":", "/", "<" etc.
	public static String CleanName(String filename) {
		String fileout = "";
		char c;
		for (int i = 0; i < filename.length(); i++) {
			c = filename.charAt(i);
			// Only letters of any script, digits and '-' are kept, so "run 1.gpx" becomes
			// "run_1_gpx", dot included.
			if (Character.isLetterOrDigit(c) || c == '-')
				fileout += c;
			else
				fileout += "_"; // replace "difficult" characters with "_"
		}
		return fileout;
	}

}

package de.alsanor.framework.rungps.coreuv.utils;

/**
 * Base64 in the standard alphabet, handed on to the JDK's java.util.Base64.
 */
public class Base64 {

	public static String toBase64String(byte[] data)
	{
		return java.util.Base64.getEncoder().encodeToString(data);
	}

	/**
	 * Padding is optional, and extra '=' at the end are ignored.
	 */
	public static byte[] fromBase64String(String s)
	{
		int end = s.length();
		while (end > 0 && s.charAt(end - 1) == '=')
			end--;
		return java.util.Base64.getDecoder().decode(s.substring(0, end));
	}
}

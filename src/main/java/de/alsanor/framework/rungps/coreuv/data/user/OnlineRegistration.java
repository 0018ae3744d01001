/*
 * Registers a new account with the online service and checks registration input locally. register
 * Base64-encodes username, password and email, adds the newsletter flag and a checksum computed
 * from username plus password, posts them as one form string to a fixed URL, and turns the
 * bracketed reply into an integer code. The three check methods are independent validators that
 * register never calls, so callers must run them first.
 */
package de.alsanor.framework.rungps.coreuv.data.user;

import de.alsanor.framework.rungps.coreuv.components.licence.LicenceManager;
import de.alsanor.framework.rungps.coreuv.components.upload_download.Poster;
import de.alsanor.framework.rungps.coreuv.utils.Base64;
import de.alsanor.framework.rungps.frameworks.application.ThisApplication;
import de.alsanor.framework.rungps.guiuv.graphics.UVStdProgressBar;

import java.util.regex.Pattern;

public class OnlineRegistration {
	static final String URL = ThisApplication.gpsSportBaseUrl + "services/registerV1.jsp";

	/**
	 * Returns the numeric code sent by the server, or 0 on a failed request or
	 * an unreadable answer.
	 */
	public int register(String username, String password, String email) {
		return register(username, password, email, true);
	}

	/**
	 * Returns the numeric code sent by the server, or 0 on a failed request or
	 * an unreadable answer.
	 */
	public int register(String username, String password, String email, boolean newsLetterSubscription) {
		Poster poster = new Poster(new UVStdProgressBar());
		// getBytes() here uses the platform default charset.
		String parameters = "usr=" + Base64.toBase64String(username.getBytes()) + "&";
		parameters += "pwd=" + Base64.toBase64String(password.getBytes()) + "&";
		parameters += "email=" + Base64.toBase64String(email.getBytes()) + "&";
		parameters += "newsletter=" + newsLetterSubscription + "&";
		parameters += "m=" + Base64
				.toBase64String(new LicenceManager().ComputeChecksum(username + password, 8, 33).getBytes());
		String result = poster.post(URL, parameters);
		if (result == null)
			return 0;
		// the code is enclosed in square brackets
		int index = result.indexOf('[');
		if (index >= 0)
			result = result.substring(index + 1);
		index = result.indexOf(']');
		if (index >= 0)
			result = result.substring(0, index);
		try {
			int resultCode = Integer.parseInt(result);
			return resultCode;
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * Accepts at least three letters, digits, '-', '_' or '.', with a letter or digit first and no
	 * trailing dot; "ab" and "_ab" fail, "ab.c" passes.
	 */
	public boolean checkUsername(String userName) {
		if (userName.length() < 3)
			return false;
		if (!Pattern.matches("^[a-zA-Z0-9\\-_\\.]*$", userName))
			return false;
		if (userName.startsWith(".") || userName.endsWith("."))
			return false;
		if (!Character.isLetterOrDigit(userName.charAt(0)))
			return false;
		return true;
	}

	public boolean checkPassword(String password) {
		if (password.length() < 6)
			return false;
		if (!Pattern.matches("^[a-zA-Z0-9\\-_\\.\\$\\#\\%\\~:\\*]*$", password))
			return false;
		return true;
	}

	public boolean checkEmail(String email) {
		if (email == null)
			return false;
		if (email.equals(""))
			return false;
		if (email.indexOf("@") < 0)
			return false;
		int index = email.indexOf("@", email.indexOf("@") + 1);
		if (index >= 0)
			return false;
		int index2 = email.lastIndexOf(".");
		if (email.length() - index2 > 5)
			return false;
		return true;
	}
}

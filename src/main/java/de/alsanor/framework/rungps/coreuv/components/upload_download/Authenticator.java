/*
 * Checks user credentials against a remote login service picked by the upload destination,
 * returning null on success or a translated error text. SMASHRUN, GOOGLEFIT and DROPBOX return
 * success without a request. GPSSPORT posts Base64 user name and password to its authenticate
 * page, and every other destination posts to the GPSies login URL. Success is recognized only by
 * an AUTHENTICATED tag in the reply.
 */
package de.alsanor.framework.rungps.coreuv.components.upload_download;

import de.alsanor.framework.rungps.coreuv.components.translation.Trans;
import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;
import de.alsanor.framework.rungps.coreuv.data.user.UserProfile;
import de.alsanor.framework.rungps.coreuv.utils.Base64;
import de.alsanor.framework.rungps.frameworks.application.ThisApplication;
import de.alsanor.framework.rungps.guiuv.graphics.UVStdProgressBar;
import java.net.URLEncoder;

public class Authenticator
{
	final String AUTENTICATE_URL_GPSSPORT =
		ThisApplication.gpsSportBaseUrl + "authenticate.jsp";
	final String AUTENTICATE_URL_GPSIES = ThisApplication.gpsiesServicesUrl + "validateLogin.do";
	final static String encoding = "UTF-8";
			
	/**
	 * Uses the credentials stored in the current user profile.
	 */
	public String Authenticate(UploadDownloadDestination destination)
	{
        // get actual credentials
        UserProfile profile = RunGPSBase.getInstance().getUserProfile();
        return Authenticate(profile.userName, profile.password, destination);
	}
	
    public String Authenticate(String userName, String password,
                               UploadDownloadDestination destination)
    {
		// These destinations need no login check here, so they report success as null right away.
		if (destination == UploadDownloadDestination.SMASHRUN) return null;
		if (destination == UploadDownloadDestination.GOOGLEFIT) return null;
		if (destination == UploadDownloadDestination.DROPBOX) return null;
		// A missing user name or password fails before any network call.
		if (userName == null || password == null)
			return Trans.t(455);
		try {
			String userNameEncoded, passwordEncoded;
			// Both values are Base64 encodings of their UTF-8 bytes.
			userNameEncoded = Base64.toBase64String(userName.getBytes(encoding));
			passwordEncoded = Base64.toBase64String(password.getBytes(encoding));
			UVStdProgressBar progressBar = new UVStdProgressBar();
			Poster poster = new Poster(progressBar);
			String url;
			
			if (destination == UploadDownloadDestination.GPSSPORT)
				url = AUTENTICATE_URL_GPSSPORT;
			else
				url = AUTENTICATE_URL_GPSIES;

			String postData = "";
			if (destination == UploadDownloadDestination.GPSSPORT)
			{
				postData = "usr=" + userNameEncoded + "&pwd=" + passwordEncoded;
			}				
			else
			{
				// The user name is URL-encoded with spaces as %20 instead of +, while the password
				// goes Base64-encoded.
				postData = "key=YOUR_GPSIES_API_KEY" + "&user=" + URLEncoder.encode(userName, encoding).replace("+", "%20") + "&password=" + passwordEncoded;
			}

			String res = poster.post(url, postData);
			
			// A null reply, or one containing neither the empty nor the opening AUTHENTICATED tag,
			// counts as rejected credentials.
			if (res == null
					|| (res.indexOf("<AUTHENTICATED/>") < 0 && res.indexOf("<AUTHENTICATED>") < 0))
				return Trans.t(206);
				
            return null;
		} catch (Exception e) {
            // Any exception becomes a translated prefix plus the exception message instead of
            // propagating.
            return (Trans.t(210)) + ": " + e.getMessage();
		}
	}
}

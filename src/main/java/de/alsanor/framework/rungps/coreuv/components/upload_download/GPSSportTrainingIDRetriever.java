/*
 * Asks the sport portal for the numeric ID of an existing training. It posts the Base64-encoded
 * user name and password together with the URL-encoded month directory and training directory. The
 * ID is then read from a "trainingID={...}" marker in the reply.
 */
package de.alsanor.framework.rungps.coreuv.components.upload_download;

import de.alsanor.framework.rungps.coreuv.utils.Base64;
import de.alsanor.framework.rungps.frameworks.application.ThisApplication;
import de.alsanor.framework.rungps.guiuv.graphics.UVStdProgressBar;

import java.net.URLEncoder;

/**
 * Class for retrieving a unique training number from the server for an existing training
 */
public class GPSSportTrainingIDRetriever {

    final String GETTRAININGID_URL_GPSSPORT = ThisApplication.sportPortalUrl + "services/getTrainingIDV1.jsp";
    static final String encoding = "UTF-8";

    public GPSSportTrainingIDRetriever() {
    }

    /**
     * Returns -1 when either credential is null, when the post throws, when there is no response
     * or when the marker is missing.
     */
    public int getTrainingID(String serverUserName, String serverPassword, String markblock, String markerblock_month) {
        if (serverUserName == null || serverPassword == null) return -1;
        String responseString;
        try {
            // account credentials are used here for authentication at the server
            String userCredits = Base64.toBase64String(serverUserName.getBytes(encoding));
            String dataCredits = Base64.toBase64String(serverPassword.getBytes(encoding));

            Poster poster = new Poster(new UVStdProgressBar());
            responseString = poster.post(GETTRAININGID_URL_GPSSPORT, "usr=" + userCredits + "&pwd=" + dataCredits +
                    "&trainingMonthDir=" + URLEncoder.encode(markerblock_month, encoding) +
                    "&trainingDir=" + URLEncoder.encode(markblock, encoding));

            if (responseString == null) return -1; // no response

        } catch (Exception ete) {
            return -1; // error
        }

        int posStart = responseString.indexOf("trainingID={");
        // The search for the closing brace starts after the 12-character prefix. When the marker
        // is absent, posStart is -1, so the check below is needed.
        int posEnd = responseString.indexOf('}', posStart + 12);
        if (posStart < 0 || posEnd <= posStart) {
            return -1; // error
        }

        // The text between the braces is parsed as the ID.
        return Integer.parseInt(responseString.substring(posStart + 12, posEnd));
    }
}

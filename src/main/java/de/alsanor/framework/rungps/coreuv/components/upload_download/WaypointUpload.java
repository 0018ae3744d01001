/*
 * Posts one waypoint to the service's placemark endpoint as a form body. The body carries the
 * user's Base64 credentials, the title, description, link, subtype and coordinates, and always
 * marks the waypoint as non-public. Success is reported only when the reply contains "<SUCCESS/>".
 */
package de.alsanor.framework.rungps.coreuv.components.upload_download;

import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;
import de.alsanor.framework.rungps.coreuv.data.waypoints.Waypoint;
import de.alsanor.framework.rungps.coreuv.utils.FormatUtils;
import de.alsanor.framework.rungps.frameworks.application.ThisApplication;
import de.alsanor.framework.rungps.guiuv.graphics.UVStdProgressBar;

public class WaypointUpload {

    static final String URL =
            ThisApplication.gpsSportBaseUrl
                    + "services/uploadPlacemarkFromAppV1.jsp";
    Poster poster = new Poster(new UVStdProgressBar());

    public boolean upload(Waypoint waypoint) {

        String rq =
                "usr=" + RunGPSBase.getInstance().getUserProfile().getUserNameBase64();
        rq += "&pwd=" + RunGPSBase.getInstance().getUserProfile().getPasswordBase64();
        rq += "&title=" + FormatUtils.URLEncode(waypoint.name);
        rq += "&description=" + FormatUtils.URLEncode(waypoint.description);
        rq += "&url=" + FormatUtils.URLEncode(waypoint.url);
        // kind and the coordinates are appended without URL encoding.
        rq += "&placemarkSubType=" + waypoint.kind;
        rq += "&lat=" + FormatUtils.Double2StringEN(waypoint.position.latitude);
        rq += "&lng=" + FormatUtils.Double2StringEN(waypoint.position.longitude);
        rq += "&isPublic=false";

        String retval = poster.post(URL, rq);
        // A failed request comes back from Poster as an "ERROR:" string, which lacks the marker
        // and so also gives false.
        if (retval == null || retval.indexOf("<SUCCESS/>") < 0)
            return false;

        return true;
    }

}

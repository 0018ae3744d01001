/*
 * Lists nearby articles as one button each, showing the title and a distance line. Tapping an
 * article asks whether to open it in a browser, and pressing button1 routes to the selected
 * article's starting point. Button IDs are the article URLs, and articleHash maps those IDs back
 * to the article objects. Clicks on the dialog's own controls and anything unhandled go to the
 * base dialog.
 */
package de.alsanor.rungps_uv_pro_full.coreuv.gui.dialogs.online;

import de.alsanor.framework.rungps.coreuv.components.translation.Trans;
import de.alsanor.framework.rungps.coreuv.components.upload_download.DownloadableGeoItemInfo;
import de.alsanor.framework.rungps.coreuv.data.waypoints.Waypoint;
import de.alsanor.framework.rungps.coreuv.data.waypoints.WaypointType;
import de.alsanor.framework.rungps.coreuv.utils.FormatUtils;
import de.alsanor.framework.rungps.guiuv.UVGui;
import de.alsanor.framework.rungps.guiuv.UVGuiObject;
import de.alsanor.framework.rungps.guiuv.buttons.UVButton;
import de.alsanor.framework.rungps.guiuv.dialogs.UVMessageBox;
import de.alsanor.framework.rungps.guiuv.dialogs.UVScrollablePaneDialog;
import de.alsanor.framework.rungps.guiuv.horiz_buttons.UVHorizImageTextButton;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.dialogs.routing.RoutingDialog;

import java.util.HashMap;
import java.util.Vector;

public class WikipediaArticlesDialog extends UVScrollablePaneDialog {

	/**
	 * Filled only in the constructor with accepted articles, keyed by URL; the first article seen
	 * for a URL wins.
	 */
	HashMap<String, DownloadableGeoItemInfo> articleHash = new HashMap<String, DownloadableGeoItemInfo>();
	/**
	 * Holds the list exactly as passed in, including entries the constructor skipped.
	 */
	Vector<DownloadableGeoItemInfo> articles;
	
	public WikipediaArticlesDialog(Vector<DownloadableGeoItemInfo> articles) {
		super("wikipediaArticleSelect", Trans.t(547),
				"-", Trans.t(164), Trans.t(73));
		this.articles = articles;
		SetButtonHeight(28);
		// Articles with a null or empty URL or title get no button, and repeated URLs are dropped;
		// for example, two entries sharing one URL yield a single button built from the first.
		for(DownloadableGeoItemInfo article : articles) {
			if (article.url == null) continue;
			if (article.url.length() == 0) continue;
			if (article.title == null) continue;
			if (article.title.length() == 0) continue;
			if (articleHash.containsKey(article.url)) continue;
			articleHash.put(article.url, article);
			UVHorizImageTextButton b = new UVHorizImageTextButton(article.url,
					"wikipedia", article.title);
			b.SetFontMultiplier(0.4f);
			// The stored distance is divided by 1000 before formatting, so 2500 is formatted as
			// 2.5, followed by the unit and a translated suffix.
			b.SetExtraLine(FormatUtils.FormatDistance(
					article.distanceFromPos/1000.0) + " " +
						FormatUtils.DistanceUnit() + " " + Trans.t(512));
			AddButton(b);
		}
	}

	/**
	 * Set just before the message box is shown; nothing in this dialog reads it.
	 */
	String selectedArticleURL; 
	
	@Override
	public void UVAction(UVGuiObject obj) {
		// A negative selectedButtonIndex means nothing is selected, so button1 does nothing then
		// and falls through to the base class.
		if (obj == button1 && selectedButtonIndex >= 0 && 
				selectedButtonIndex < buttons.size()) {
			String articleUrl = buttons.get(selectedButtonIndex).getID();
			if (articleHash.containsKey(articleUrl)) {
				DownloadableGeoItemInfo article = articleHash.get(articleUrl);
				// Copies the article's starting point into a temporary waypoint; returning here
				// keeps this list open underneath the routing dialog.
				Waypoint w = new Waypoint();
				w.position.latitude = article.startingPoint.latitude;
				w.position.longitude = article.startingPoint.longitude;
				w.type = WaypointType.temp;
				UVGui.GetInstance().DisplayDialog(
						new RoutingDialog(w, false));
				return; // no close
			}
		}
		
		// Any other button is treated as an article entry; the return below keeps it from the base
		// class even when its ID is not in the map.
		if (obj != button1 && obj != button2
				&& obj != upButton && obj != downButton 
				&& obj instanceof UVButton) {
			String articleUrl = obj.getID();
			if (articleHash.containsKey(articleUrl)) {
				DownloadableGeoItemInfo article = articleHash.get(articleUrl);
				
				// Produces "[<distance> <unit> <suffix>] <description>", using a translated
				// fallback text when the description is null or empty.
				String message = "[" + 
						FormatUtils.FormatDistance(
								article.distanceFromPos/1000.0) + " " +
								FormatUtils.DistanceUnit() + " " + 
								Trans.t(512) + "] " +
								((article.description == null || 
									article.description.length() == 0) ? 
										Trans.t(75) : article.description);
				
				selectedArticleURL = articleUrl;
				// Colons in the URL become "&colon;", so the ID keeps only the single colon after
				// its prefix.
				UVMessageBox b = new UVMessageBox(2,
						"openWikipediaArticleInBrowser:" + 
										articleUrl.replace(":", "&colon;"), 
						article.title, 
								message + " - " +
								Trans.t(548) + "?");
				b.SetParent(this);
				UVGui.GetInstance().DisplayDialog(b);
			}
			return;
		}
		// Reached by button2, the up and down buttons, non-button objects, and button1 without a
		// valid selection.
		super.UVAction(obj);
	}

	@Override
	public boolean OnKeyUp(char unicodeChar, int keyasci, boolean hardKey) {
		// back key
		if (keyasci == 4 && button2 != null) {
			button2.Click(); 
			return true;
		}
		return super.OnKeyUp(unicodeChar, keyasci, hardKey);
	}
	
}

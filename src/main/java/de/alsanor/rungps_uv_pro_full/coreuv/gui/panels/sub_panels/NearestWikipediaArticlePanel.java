/*
 * Looks up the nearest article to the current GPS position on every paint and shows its title on a
 * button and a description with distance and clock direction in a scrolling label below it. A
 * change of article URL resets the label's scroll and, if spoken information is on, triggers an
 * announcement. Tapping the title builds a temporary waypoint from the article and opens it in
 * CursorPositionDialog. Touches on the panel force a repaint so that scrolling shows at once.
 */
package de.alsanor.rungps_uv_pro_full.coreuv.gui.panels.sub_panels;

import android.graphics.Canvas;
import android.graphics.Typeface;

import de.alsanor.framework.rungps.coreuv.components.talking.TalkingInformationEngine;
import de.alsanor.framework.rungps.coreuv.components.translation.Trans;
import de.alsanor.framework.rungps.coreuv.components.upload_download.DownloadableGeoItemInfo;
import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;
import de.alsanor.framework.rungps.coreuv.data.waypoints.OnlinePlacemarksDownloadWorker;
import de.alsanor.framework.rungps.coreuv.data.waypoints.Waypoint;
import de.alsanor.framework.rungps.coreuv.data.waypoints.WaypointType;
import de.alsanor.framework.rungps.coreuv.utils.FormatUtils;
import de.alsanor.framework.rungps.guiuv.UVGui;
import de.alsanor.framework.rungps.guiuv.UVGuiObject;
import de.alsanor.framework.rungps.guiuv.horiz_buttons.UVHorizImageTextButton;
import de.alsanor.framework.rungps.guiuv.labels.UVMultilineScrollLabel;
import de.alsanor.framework.rungps.guiuv.listeners.UVActionListener;
import de.alsanor.framework.rungps.guiuv.panels.UVPanel;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.dialogs.CursorPositionDialog;

public class NearestWikipediaArticlePanel extends UVPanel implements UVActionListener
{
	UVHorizImageTextButton titleLabelButton = new UVHorizImageTextButton("", "wikipedia", "<>");
	UVMultilineScrollLabel descriptionLabel = new UVMultilineScrollLabel("");
	/**
	 * Remembers the last shown article's URL so that scrolling and announcing happen only when the
	 * article changes.
	 */
	String lastURL;

	public NearestWikipediaArticlePanel()
	{
		titleLabelButton.SetFontStyle(Typeface.ITALIC);
		titleLabelButton.SetActionListener(this);
		AddChild(titleLabelButton);

		descriptionLabel.SetFontSize(UVGui.ScaleFont(9));
		descriptionLabel.SetBackgroundColor(backgroundColor);
		AddChild(descriptionLabel);
	}

	@Override
	public void SetDimension(int x, int y, int w, int h)
	{
		super.SetDimension(x, y, w, h);
		// The title takes a fixed Scale(20) strip at the top and the description gets all the
		// remaining height.
		int titleHeight = UVGui.Scale(20);
		titleLabelButton.SetDimension(x, y, w, titleHeight);
		descriptionLabel.SetDimension(x, y + titleHeight, w, h - titleHeight);
		descriptionLabel.SetBackgroundColor(backgroundColor);
	}

	@Override
	public void Paint(Canvas g)
	{
		DownloadableGeoItemInfo nearestArticle =
				OnlinePlacemarksDownloadWorker.GetNearestWikipediaArticle(
						RunGPSBase.getInstance().getGPS().GetCurrentPosition());

		if (nearestArticle == null)
		{
			// With no article nearby, both labels show translated placeholder texts.
			titleLabelButton.SetText(Trans.t(604));
			descriptionLabel.SetText(Trans.t(605));
		}
		else
		{
			int hour = nearestArticle.getDirectionHour();

			// This is a reference comparison of the strings, not an equals check.
			if (nearestArticle.url != lastURL)
			{
				lastURL = nearestArticle.url;
				descriptionLabel.SetOffsetY(0);
				if (TalkingInformationEngine.getInstance().getEnabled())
					TalkingInformationEngine.getInstance().Say("[message]",
							false);
			}

			titleLabelButton.SetText(nearestArticle.title);

			// The distance is passed in thousands, for example 1500 as 1.5; the result reads
			// "[distance unit text, text hour] description".
			String d = "[" + FormatUtils.FormatDistance(nearestArticle.distanceFromPos / 1000.0) + " "
					+ FormatUtils.DistanceUnit() + " " + Trans.t(512);
			// Hour 0 leaves out the direction part.
			if (hour != 0) d += ", " + Trans.t(758) + " " + hour;
			d += "] ";
			// A null or empty description is replaced by a translated fallback.
			d += (nearestArticle.description == null || nearestArticle.description.length() == 0) ? Trans.t(75)
					: nearestArticle.description;
			descriptionLabel.SetText(d);
		}

		titleLabelButton.Paint(g);
		descriptionLabel.Paint(g);
	}

	@Override
	public void UVAction(UVGuiObject sender)
	{
		if (sender == titleLabelButton)
		{
			// The nearest article is looked up again at tap time, not taken from the last paint.
			DownloadableGeoItemInfo nearestArticle = OnlinePlacemarksDownloadWorker.GetNearestWikipediaArticle();
			if (nearestArticle != null)
			{
				CursorPositionDialog dialog = new CursorPositionDialog();
				Waypoint w = new Waypoint();
				w.name = nearestArticle.title;
				w.description = nearestArticle.description;
				w.type = WaypointType.temp;
				w.position = nearestArticle.startingPoint;
				w.kind = "WIK";
				w.url = nearestArticle.url;
				dialog.SetWaypoint(w);
				dialog.initButtons();
				// The button's pressed state is cleared before the dialog opens on top of the
				// panel.
				titleLabelButton.SetPressed(false);
				UVGui.GetInstance().DisplayDialog(dialog);
			}
		}
		if (sender == descriptionLabel)
		{
			invalidate();
		}
	}

	@Override
	public boolean OnMouseDown(int x, int y)
	{
		boolean result = super.OnMouseDown(x, y);
		// The base handler may start a scroll in the description, and the repaint makes it show.
		invalidate(); // repaint to make scrolling visible
		return result;
	}
}

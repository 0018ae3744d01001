/*
 * Lists the map images held by RunGPSBase, optionally loading them first and showing how many were
 * found. Rows are grouped under two rulers: loaded images first, then images not loaded, with rows
 * for images that failed loading marked red. Clicking a row looks the image up by filename and
 * opens a message box with its state, corners, diameter, pixel size and resolution. button1 and
 * the back key return to the parent.
 */
package de.alsanor.rungps_uv_pro_full.coreuv.gui.dialogs;

import de.alsanor.framework.rungps.coreuv.components.translation.Trans;
import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;
import de.alsanor.framework.rungps.coreuv.data.map_images.MapImage;
import de.alsanor.framework.rungps.coreuv.data.map_images.MapImages;
import de.alsanor.framework.rungps.coreuv.utils.FormatUtils;
import de.alsanor.framework.rungps.guiuv.UVGui;
import de.alsanor.framework.rungps.guiuv.UVGuiObject;
import de.alsanor.framework.rungps.guiuv.dialogs.UVMessageBox;
import de.alsanor.framework.rungps.guiuv.dialogs.UVScrollablePaneDialog;
import de.alsanor.framework.rungps.guiuv.horiz_buttons.UVHorizImageTextButton;
import de.alsanor.framework.rungps.guiuv.horiz_buttons.UVHorizRuler;

public class MapsListDialog extends UVScrollablePaneDialog
{
	MapImages mapImages;

	public MapsListDialog(boolean load)
	{
		super("", Trans.t(33), "-", Trans.t(148), null);

		mapImages = RunGPSBase.getInstance().getMapImages();

		if(load) 
		{
			// Load returns the count shown in the header ruler; without load the list shows the
			// images already held.
			int nMaps = mapImages.Load();

			UVHorizRuler horizRuler = new UVHorizRuler
					("", null, "" + nMaps + " " + Trans.t(467));
			horizRuler.SetFontStyle(1);
			AddButton(horizRuler);
		}
		
		// Added empty before the loop so it sits above the loaded rows; its text is filled in once
		// the count is known. A colon is appended only when at least one row follows, as for
		// failedRuler below.
		UVHorizRuler successRuler = new UVHorizRuler
				("", null, "");
		AddButton(successRuler);

		int nSuccess = 0;
		for(MapImage mapImage : mapImages) if(mapImage.ImageIsLoaded())
		{
			nSuccess++;
			UVHorizImageTextButton button = new UVHorizImageTextButton
					(mapImage.getFilename(), null, mapImage.getFilename());
			AddButton(button);
		}
		
		successRuler.SetText("" + nSuccess + " " + Trans.t(38) 
				+ (nSuccess > 0 ? ":" : ""));
		
		UVHorizRuler failedRuler = new UVHorizRuler
				("", null, "");
		AddButton(failedRuler);

		int nFailed = 0;
		for(MapImage mapImage : mapImages) if(!mapImage.ImageIsLoaded())
		{
			nFailed++;
			UVHorizImageTextButton button = new UVHorizImageTextButton
					(mapImage.getFilename(), null, mapImage.getFilename());
			AddButton(button);
			// Images that are not loaded but did not fail are listed without the colour.
			if(mapImage.FailedLoading()) button.SetBackgroundColor(-65536); // red
		}

		failedRuler.SetText("" + nFailed + " " + Trans.t(39) 
				+ (nFailed > 0 ? ":" : ""));
		
		// The value equals the number of rulers added before the first map row: one for
		// successRuler, one more for the header when load is true, and one more for failedRuler
		// when no loaded row sits between the two rulers. For example, load true with 3 loaded
		// maps gives 1 + 1 = 2, and load false with none loaded gives 2 + 0 = 2.
		selectedButtonIndex = (nSuccess <= 0 ? 2 : 1) + (load ? 1 : 0);
	}

	public void UVAction(UVGuiObject object)
	{
		if ((object == upButton) || (object == downButton))
		{
			super.UVAction(object);
			return;
		}
		else if (object == button1)
		{
			if (parent != null) UVGui.GetInstance().DisplayDialog(parent);
		}
		else if (object instanceof UVHorizImageTextButton)
		{
			// Row IDs are image filenames, so Get finds the image; when it returns null nothing is
			// shown.
			String id = object.getID();
			MapImage mapImage = mapImages.Get(id);
			if(mapImage != null)
			{
				StringBuffer dialogText = new StringBuffer();
				dialogText.append("'").append(id).append("' ").
					append(Trans.t(453)).append(": ");
				// A failed image shows its error message in quotes after the failure text.
				dialogText.append(Trans.t(455)).append(": ").
				append(mapImage.FailedLoading() ? Trans.t(80) + " ('" + mapImage.getErrorMsg() + "')" : Trans.t(148)).
				append(", ");
				dialogText.append(Trans.t(457)).append(": ").
					append(FormatUtils.FormatLat(mapImage.upperLeftCorner.latitude)).append("/").
					append(FormatUtils.FormatLon(mapImage.upperLeftCorner.longitude)).append(", ");
				dialogText.append(Trans.t(458)).append(": ").
					append(FormatUtils.FormatLat(mapImage.lowerRightCorner.latitude)).append("/").
					append(FormatUtils.FormatLon(mapImage.lowerRightCorner.longitude)).append(", ");
				dialogText.append(Trans.t(459)).append(": ").
					append(mapImage.getDiameterOfMap()).append(" m, ").
					append(Trans.t(454)).append(": ").
					append(mapImage.getPixelWidth()).append("x").append(mapImage.getPixelHeight()).append(", ").
					append(Trans.t(460)).append(": ").
					append(mapImage.getResolution()).append(" dpk");
				
				UVMessageBox infoMessageBox = new UVMessageBox		
					(1, "returnToParent", Trans.t(452), dialogText.toString());
				infoMessageBox.SetParent(this);
				UVGui.GetInstance().DisplayDialog(infoMessageBox);
			}
		}
	}

	/**
	 * Clicking button1 reuses its branch in UVAction, which returns to the parent if one is set.
	 */
	public boolean OnKeyUp(char key, int keyCode, boolean sym)
	// Drück-Taste
	{
		// 4 is the back key
		if (keyCode == 4 && button1 != null)
		{
			button1.Click();
			return true;
		}

		return super.OnKeyUp(key, keyCode, sym);
	}

}

/*
 * Shows the user screens in a scrollable dialog, each as a row with a preview picture, in one of
 * two modes chosen at construction. Selection mode lists only favourite screens and a tap shows
 * that screen; edit mode lists every screen and gives each row favourite, up, down and edit extra
 * buttons. The constructor builds the rows through AddIcon, which renders each screen's panel at
 * full screen size to get its picture. UVAction reads clicks according to the mode. Reordering
 * saves the list and replaces the dialog with a freshly built one, so the order shown always comes
 * from UserScreens.
 */
package de.alsanor.rungps_uv_pro_full.coreuv.gui.dialogs;

import android.graphics.Bitmap;

import de.alsanor.framework.rungps.coreuv.components.translation.Trans;
import de.alsanor.framework.rungps.guiuv.UVGui;
import de.alsanor.framework.rungps.guiuv.UVGuiObject;
import de.alsanor.framework.rungps.guiuv.buttons.UVImageButton;
import de.alsanor.framework.rungps.guiuv.dialogs.UVScrollablePaneDialog;
import de.alsanor.framework.rungps.guiuv.horiz_buttons.UVHorizImageTextButton;
import de.alsanor.framework.rungps.guiuv.images.UVImage;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.controller.RunGPSController;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.dialogs.config.ScreenInfoDialog;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.panels.UserScreenMainPanel;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.screens.UserScreenInfo;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.screens.UserScreens;

/**
 * shows UserScreens.getInstance().getScreens() in a scrollable list with preview pictures
 */
public class ScreensDialogV2 extends UVScrollablePaneDialog
{
	/**
	 * Set once in the constructor. It decides which screens are listed, whether rows get extra
	 * buttons and a font style, and which branch of UVAction handles a click.
	 */
	boolean editMode;
	
	/**
	 * @param mode false = screen selection, true = screen edit mode
	 */
	public ScreensDialogV2(boolean mode) 
	{
		super("screensDialogV2", Trans.t(535),
				"", 
				mode ? Trans.t(89) : Trans.t(534),
				Trans.t(73));
		
		editMode = mode;
		SetButtonHeight(70);
		
		RunGPSController.getInstance().getCurrentScreen().makePreviewPicture(true); // refresh current screen
		
		for (UserScreenInfo usi : UserScreens.getInstance().getScreens())
		{
			// Special screens are left out in both modes.
			if(usi.isSpecialScreen())
				continue;
			// Edit mode lists non-favourites too, so that their star can be switched on.
			if(editMode || usi.isFavourite())
				AddIcon(usi.getID(), "none", usi.getName(), usi);
		}
	}

	/**
	 * The row id is "userScreen_" plus the screen ID, which getScreenID cuts back off later. A
	 * name starting with "<" loses its first and last character, and '|' becomes a space, so
	 * "<Run|Bike>" is shown as "Run Bike".
	 */
	void AddIcon(String userScreenID, String icon, String name, UserScreenInfo usi)
	{
		if (name.startsWith("<"))
			name = name.substring(1, name.length() - 1);
		name = name.replace('|', ' ');
		UVHorizImageTextButton iconButton = new UVHorizImageTextButton("userScreen_" + userScreenID, "atr", name);
		iconButton.SetIndentPixels(2);
		if (!editMode) iconButton.SetFontStyle(1);
		iconButton.SetFontMultiplier(0.22f);
		if(editMode)
		{
			// The star is added first, and UVAction relies on it being extra button 0 when it
			// swaps the picture.
			iconButton.addExtraButton(new UVImageButton("fav", usi.isFavourite() ? "ex_star_filled" : "ex_star" , null));
			iconButton.addExtraButton(new UVImageButton("up", "ex_up", null));
			iconButton.addExtraButton(new UVImageButton("down", "ex_down", null));
			iconButton.addExtraButton(new UVImageButton("edit", "ex_edit", null));
		}
		
		// The panel is sized to the whole screen before rendering, so the preview shows the
		// full-screen layout. This resizes the panel object held by the controller.
		UserScreenMainPanel p = RunGPSController.getInstance().GetUserScreen(userScreenID);
		p.SetDimension(0, 0, UVGui.GetScreenWidth(), UVGui.GetScreenHeight());
		Bitmap bmp = p.makePreviewPicture(false);
		UVImage image = new UVImage(bmp, true);
		iconButton.SetPicture(image);
		AddButton(iconButton);
	}
	
	@Override
	public void UVAction(UVGuiObject go)
	{
		String id = go.getID();
		String screenID = getScreenID(id);
		if(editMode)
		{
			// In edit mode button1 adds a new screen with fixed defaults, creates its panel, and
			// opens its info dialog. The free version stops at the pro dialog.
			if (go == button1)
			{
				if(BuyProVersionDialog.showProVersionDialogIfIsFreeVersion()) return;
				UserScreenInfo userScreenInfo = new UserScreenInfo(null, "Screen", "3h+2x3", "", new String[] {"empty"}, true);
				UserScreens.getInstance().addScreen(userScreenInfo);
				RunGPSController.getInstance().createScreenPanel(userScreenInfo);
				ScreenInfoDialog siDlg = new ScreenInfoDialog(userScreenInfo.getID(), true, true);
				UVGui.GetInstance().DisplayDialog(siDlg);				
				return;
			}
			if (go == button2)
			{
				ScreensDialogV2 dlg = new ScreensDialogV2(false);
				UVGui.GetInstance().DisplayDialog(dlg);
				return;
			}
			if(id != null)
			{
				if(id.startsWith("userScreen"))
				{
					// Ids with this prefix come only from AddIcon rows, which are
					// UVHorizImageTextButton instances.
					UVHorizImageTextButton iconButton = (UVHorizImageTextButton)go;
					// Null means the row itself was tapped rather than one of its extra buttons,
					// and the screen is then shown.
					String buttonID = iconButton.getClickedExtraButtonID();
					if(buttonID != null)
					{
						if("fav".equals(buttonID))
						{
							if(BuyProVersionDialog.showProVersionDialogIfIsFreeVersion()) return;
							UserScreenInfo usi = UserScreens.getInstance().getByID(screenID);
							if(usi != null)
							{
								// Inverts the flag, but the last favourite cannot be cleared. With
								// one favourite left, tapping its star gives fav=false, the count
								// of 1 is at most 1, and fav is forced back to true, so the star
								// stays filled.
								boolean fav = false;
								if(usi.isFavourite())
									fav = false;
								else
									fav = true;
								// there must always be a screen in the favourite list
								if(!fav && UserScreens.getInstance().countFavourits() <= 1)
									fav = true; 
								usi.setFavourite(fav);
								UserScreens.getInstance().save();
								iconButton.getExtraButton(0).SetPicture(fav ? "ex_star_filled" : "ex_star");
							}
							return;
						}
						if("up".equals(buttonID))
						{
							if(BuyProVersionDialog.showProVersionDialogIfIsFreeVersion()) return;
							if(screenID == null) return;
							// The moved row's position changes, so a new edit-mode dialog is built
							// from the saved order and the same row id is selected again.
							UserScreens.getInstance().moveScreenUp(screenID);
							UserScreens.getInstance().save();
							ScreensDialogV2 dlg = new ScreensDialogV2(true);
							UVGui.GetInstance().DisplayDialog(dlg);
							dlg.SelectByID(id);
							return;
						}
						if("down".equals(buttonID))
						{
							if(BuyProVersionDialog.showProVersionDialogIfIsFreeVersion()) return;
							if(screenID == null) return;
							UserScreens.getInstance().moveScreenDown(screenID);
							UserScreens.getInstance().save();
							ScreensDialogV2 dlg = new ScreensDialogV2(true);
							UVGui.GetInstance().DisplayDialog(dlg);
							dlg.SelectByID(id);
							return;
						}
						if("edit".equals(buttonID))
						{
							if(screenID != null)
							{
								ScreenInfoDialog siDlg = new ScreenInfoDialog(screenID, false, true);
								siDlg.SetParent(this);
								UVGui.GetInstance().DisplayDialog(siDlg);
							}
							return;
						}
						// Any other extra button id is ignored.
						return;
					}
					else
					{
						if(screenID != null)
							RunGPSController.getInstance().ShowScreen(screenID);
						return;
					}
				}
			}
		}
		else // not edit mode
		{
			if(go == button1)
			{
				ScreensDialogV2 dlg = new ScreensDialogV2(true);
				UVGui.GetInstance().DisplayDialog(dlg);
				return;
			}
			if(id != null)
			{
				// The screen is shown, and the click then still falls through to the base class
				// because there is no return here.
				if(screenID != null)
					RunGPSController.getInstance().ShowScreen(screenID);
			}
		}
		// Reached by clicks not consumed above, such as button2 in selection mode.
		super.UVAction(go);
	}

	/**
	 * "userScreen_" is 11 characters long, so substring(11) drops the prefix and the underscore:
	 * "userScreen_42" gives "42". Any other id gives null.
	 */
	private String getScreenID(String id)
	{
		if(id == null) return null; 
		if(id.startsWith("userScreen"))
		{
			return id.substring(11);
		}
		return null;
	}
}

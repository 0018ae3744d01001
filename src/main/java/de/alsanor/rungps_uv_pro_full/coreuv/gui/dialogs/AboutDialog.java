/*
 * Full-screen about dialog showing the device licence ID, the licence state, version and build,
 * and attribution text. The constructor composes the text once from LicenceManager and
 * translations, and wires both buttons to UVAction. SetDimension computes all layout from the
 * given size, so it comes before Paint. button1 opens a yes/no box with id "enterLicenceNow".
 * button2, also reached by the back key, closes the dialog through its listener unless the trial
 * has run out.
 */
package de.alsanor.rungps_uv_pro_full.coreuv.gui.dialogs;

import android.graphics.Canvas;

import de.alsanor.framework.rungps.coreuv.components.licence.LicenceManager;
import de.alsanor.framework.rungps.coreuv.components.translation.Trans;
import de.alsanor.framework.rungps.guiuv.UVGui;
import de.alsanor.framework.rungps.guiuv.UVGuiObject;
import de.alsanor.framework.rungps.guiuv.buttons.UVTextButton;
import de.alsanor.framework.rungps.guiuv.dialogs.UVDialog;
import de.alsanor.framework.rungps.guiuv.graphics.UVPictureBox;
import de.alsanor.framework.rungps.guiuv.input.UVTextField;
import de.alsanor.framework.rungps.guiuv.labels.UVMultilineLabel;
import de.alsanor.framework.rungps.guiuv.labels.UVMultilineScrollLabel;
import de.alsanor.framework.rungps.guiuv.listeners.UVActionListener;
import de.alsanor.framework.rungps.guiuv.panels.UVPanel;

public class AboutDialog extends UVDialog implements UVActionListener
{
	UVPanel innerPanel = new UVPanel();
	UVPictureBox logoPictureBox = new UVPictureBox("default_skin_rungps_logo", true);
	UVPictureBox halfTransparentBox = new UVPictureBox("default_skin_half_transparent", true);

	/**
	 * Disabled for licence levels 4, 5 and 6 by the constructor.
	 */
	protected UVTextButton button1 = new UVTextButton(Trans.t(278));
	protected UVTextButton button2 = new UVTextButton(Trans.t(73));
	protected UVPictureBox background = new UVPictureBox("default_skin_abg", false);

	UVMultilineLabel infoLabel = new UVMultilineLabel(Trans.t(730));
	UVMultilineLabel licenceTitleLabel = new UVMultilineLabel(Trans.t(280));
	/**
	 * Formatted licence ID, read once at construction; its cursor is hidden in the constructor.
	 */
	UVTextField idField = new UVTextField(LicenceManager.FormatLicence(new LicenceManager().GetID()));
	UVMultilineScrollLabel copyrightLabel = new UVMultilineScrollLabel("");

	public AboutDialog()
	{
		button1.SetActionListener(this);
		button2.SetActionListener(this);

		infoLabel.SetForeColor(0xff000000);
		infoLabel.SetFontSize(UVGui.ScaleFont(9));

		licenceTitleLabel.SetForeColor(0xff000000);
		licenceTitleLabel.SetFontSize(UVGui.ScaleFont(9));

		String licenceInfo = Trans.t(282) + " ";

		LicenceManager lm = new LicenceManager();
		int lic = lm.GetLicenceLevel();

		// Levels 4, 5 and 6 each add their own text and disable button1. Any other level gets the
		// trial text, with the days left put in for "$d", plus one more line.
		if(lic == 4)
		{
			licenceInfo += Trans.t(734);
			button1.SetEnabled(false);
		}
		else if(lic == 5)
		{
			licenceInfo += Trans.t(283);
			button1.SetEnabled(false);
		}
		else if(lic == 6)
		{
			licenceInfo += Trans.t(284);
			button1.SetEnabled(false);
		}
		else
		{
			licenceInfo +=
				Trans.t(285)
				+ " " +
				 	Trans.t(286).replace("$d", 
							String.valueOf(lm.getDaysLeftForTesting()));
			licenceInfo += "\n" + Trans.t(289);
		}
		licenceInfo += "\n";

		licenceInfo +=
					Trans.t(287)
					+ " " +
					de.alsanor.framework.rungps.coreuv.data.RunGPSBase.version
					+ " buil"
					+ "d" + " " + de.alsanor.framework.rungps.coreuv.data.RunGPSBase.build + ", " +
						Trans.t(288)
					+ "\n";

		 // IMPORTANT: Show all relevant osm licencing infos here.

		String additionalLicInfo = Trans.t(698);
		// The attribution translation may be empty; then nothing is added, not even its newline.
		if(additionalLicInfo.length() > 0) licenceInfo += additionalLicInfo + "\n";

    licenceInfo += "\nOpenStreetMap map tiles: © OpenStreetMap contributors, www.openstreetmap.org\n";
    licenceInfo += "Placemark icons: © Maps Icons Collection, mapicons.example\n";

		copyrightLabel.SetText(licenceInfo);
		copyrightLabel.SetBackgroundColor(0xffffffff);
		copyrightLabel.SetFontSize(UVGui.ScaleFont(9));
		idField.SetShowCursor(false);

		// innerPanel paints children in this order, so halfTransparentBox lies beneath the labels
		// and the ID field.
		innerPanel.AddChild(halfTransparentBox);
		innerPanel.AddChild(infoLabel);
		innerPanel.AddChild(licenceTitleLabel);
		innerPanel.AddChild(idField);
		innerPanel.AddChild(copyrightLabel);
	}

	@Override
	public void SetDimension(int x, int y, int w, int h)
	{
		super.SetDimension(x, y, w, h);

		background.SetDimension(x, y, w, h);
		int spc = UVGui.Scale(2);
		logoPictureBox.SetDimension(x + spc, y + spc, UVGui.Scale(143), UVGui.Scale(35));

		int pw = Math.min(w, h);
		int px = (w - pw) / 2;
		int py = (h - pw) / 2;
		innerPanel.SetDimension(px, py, pw, pw);

		int y1 = py + UVGui.Scale(35); 
		int labelsTop = y1;
		infoLabel.SetDimension(x + spc, y1, w - spc * 2, UVGui.Scale(32));

		y1 += spc + infoLabel.getHeight();
		licenceTitleLabel.SetDimension(px+spc, y1, pw - spc * 2, UVGui.Scale(22));
		
		y1 += spc + licenceTitleLabel.getHeight();
		idField.SetDimension(px + spc * 15, y1, pw - spc * 30, UVGui.Scale(26));

		y1 += spc + idField.getHeight();

    int buttonWidth = (int) (UVGui.scale * 110);
    int buttonHeight = (int) (UVGui.scale * 30);
		// Simplifies to h - 2*spc - buttonHeight; at scale 1 with h = 480, that gives 480 - 4 - 30
		// = 446.
		int y2 = y1 + h - y1 - spc * 2 - buttonHeight;

		copyrightLabel.SetDimension(x + spc, y1, w - spc * 2, y2 -  y1);

    if(button2 != null) {
      // Buttons sit 2 px above the bottom edge: button1 at the left, button2 at the right.
      button1.SetDimension(2, h-buttonHeight-2, buttonWidth, buttonHeight);
      button2.SetDimension(w-buttonWidth-2, h-buttonHeight-2, buttonWidth, buttonHeight);
    } else {
      button1.SetDimension((w-buttonWidth)/2, h-buttonHeight-2, buttonWidth, buttonHeight);
    }

    halfTransparentBox.SetDimension(0,  labelsTop-spc,  w,  y2+spc*2-labelsTop);
	}
	
	@Override
	public void Paint(Canvas c)
	{
		// Background goes first and buttons last, so the buttons draw over the panel.
		background.Paint(c);
		logoPictureBox.Paint(c);
		innerPanel.Paint(c);
		button1.Paint(c);
		button2.Paint(c);
	}

	@Override
	public boolean OnMouseDown(int x, int y)
	{
		button1.OnMouseDown(x, y);
		if(button2 != null) button2.OnMouseDown(x, y);
		if(innerPanel != null) innerPanel.OnMouseDown(x, y);
		// Always true, so touches never reach anything behind the dialog.
		return true;
	}
	
	@Override
	public boolean OnMouseUp(int x, int y)
	{
		button1.OnMouseUp(x, y);
		if(button2 != null) button2.OnMouseUp(x, y);
		if(innerPanel != null) innerPanel.OnMouseUp(x, y);
		return true;
	}

	@Override
	public boolean OnKeyUp(char c, int keyCode, boolean longClick)
	{
		if(keyCode == 4)
		{
			// pressed android <back> key

			if(button2 != null)
			{
				button2.Click();
				return true; // event consumed
			}
		}

		if(innerPanel != null) innerPanel.OnKeyUp(c, keyCode, longClick);
		// Keys other than back are passed on, but reported as not consumed.
		return false;
	}

	@Override
	public void UVAction(UVGuiObject sender)
	{
		if(sender == button1)
		{
			UVGui.GetInstance().ShowYesNoMessageBox("enterLicenceNow",
					Trans.t(291),
					Trans.t(731));
			return;
		}

		if(sender == button2)
		{
			LicenceManager lm = new LicenceManager();
			int diff = lm.getDaysLeftForTesting();
	
			// If days left is negative and the licence level is below 4, a message shows and the
			// dialog stays open. Otherwise the listener is told the dialog exited with true.
			if(diff < 0 && lm.GetLicenceLevel() < 4)
			{
				UVGui.GetInstance().ShowMessageBox(Trans.t(285),
					Trans.t(732));
				return;
			}
			if(listener != null) listener.DialogExited(id, true);
			return;
		}
	}
}

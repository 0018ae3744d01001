/*
 * Full-screen list of the info button types in one category, used to assign a type to the slot
 * buttonID. Types whose key starts with '-' become bold ruler headings, and the rest become
 * selectable buttons keyed by type. When showOnlyButtonsWithoutPanels is set, types that are not
 * wear compatible are left out. Its button1 reopens InfoButtonCategorySelectDialog with the same
 * slot, flag and parent.
 */
package de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.dialogs;

import de.alsanor.framework.rungps.coreuv.components.translation.Trans;
import de.alsanor.framework.rungps.guiuv.UVGui;
import de.alsanor.framework.rungps.guiuv.UVGuiObject;
import de.alsanor.framework.rungps.guiuv.dialogs.UVScrollablePaneDialog;
import de.alsanor.framework.rungps.guiuv.horiz_buttons.UVHorizImageTextButton;
import de.alsanor.framework.rungps.guiuv.horiz_buttons.UVHorizRuler;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.InfoButtonData;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.InfoButtonRegistry;

public class InfoButtonSelectDialog extends UVScrollablePaneDialog
{
	String buttonID;
	boolean showOnlyButtonsWithoutPanels;

	public InfoButtonSelectDialog(String buttonID, String categoryID, boolean showOnlyButtonsWithoutPanels)
	{
		super("selectIB:" + buttonID,
				Trans.t(397),
				InfoButtonRegistry.GetInstance().GetButtonInfoData(buttonID).GetType(),
				Trans.t(634),
				Trans.t(88));

		this.buttonID = buttonID;
		this.showOnlyButtonsWithoutPanels = showOnlyButtonsWithoutPanels;

		super.SetDimension(0, 0, UVGui.GetScreenWidth(), UVGui.GetScreenHeight());

		InfoButtonRegistry infoButtonRegistry = InfoButtonRegistry.GetInstance();

		for(String type : infoButtonRegistry.GetTypes(categoryID))
		{
			InfoButtonData ibd = infoButtonRegistry.Get(type);

			// Runs before the heading test, so a heading whose data is not wear compatible is
			// skipped as well.
			if(showOnlyButtonsWithoutPanels && !ibd.isWearCompatible()) continue;

			// group title ?
			if(type.charAt(0) == '-')
			{
				UVHorizRuler hr = new UVHorizRuler(type, null, "--- " + ibd.GetOrigTitle() + " ---");
				hr.SetFontStyle(1); // bold
				AddButton(hr);
				continue;
			}

			// add button
			UVHorizImageTextButton hitb = new UVHorizImageTextButton(type, null, ibd.GetOrigTitle());
			AddButton(hitb);
		}

	}

	public void UVAction(UVGuiObject object)
	{
		// button1 comes from the superclass, and here it returns to category choice instead of the
		// default handling.
		if(object == button1)
		{
			// open category select dialog
			InfoButtonCategorySelectDialog dialog = new InfoButtonCategorySelectDialog(buttonID, this.showOnlyButtonsWithoutPanels);
			dialog.SetParent(parent);
			UVGui.GetInstance().DisplayDialog(dialog);
			return;
		}

		super.UVAction(object);
	}
}

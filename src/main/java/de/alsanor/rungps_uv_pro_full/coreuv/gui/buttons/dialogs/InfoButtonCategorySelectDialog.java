/*
 * Lists one button per registry category so the user can pick where to look for an info button
 * type for the slot buttonID. It opens with the category of that slot's current type selected.
 * Choosing a category hands buttonID, the filter flag and this dialog's parent to
 * InfoButtonSelectDialog, whose button1 leads back here, so the two dialogs swap in turn while
 * keeping the same parent.
 */
package de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.dialogs;

import de.alsanor.framework.rungps.coreuv.components.translation.Trans;
import de.alsanor.framework.rungps.guiuv.UVGui;
import de.alsanor.framework.rungps.guiuv.UVGuiObject;
import de.alsanor.framework.rungps.guiuv.dialogs.UVScrollablePaneDialog;
import de.alsanor.framework.rungps.guiuv.horiz_buttons.UVHorizImageTextButton;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.InfoButtonRegistry;

public class InfoButtonCategorySelectDialog extends UVScrollablePaneDialog
{
	String buttonID;
	boolean showOnlyButtonsWithoutPanels;
	String buttonType;
	String selCategoryID;

	public InfoButtonCategorySelectDialog(String buttonID, boolean showOnlyButtonsWithoutPanels)
	{
		super("returnToParent",
				Trans.t(662),
				InfoButtonRegistry.GetInstance().GetButtonInfoData(buttonID).GetType(),
				Trans.t(634),
				Trans.t(88));

		this.buttonID = buttonID;
		this.showOnlyButtonsWithoutPanels = showOnlyButtonsWithoutPanels;
		InfoButtonRegistry infoButtonRegistry = InfoButtonRegistry.GetInstance();
		this.buttonType = infoButtonRegistry.GetButtonInfoData(buttonID).GetType();
		// Looked up here and applied by SelectByID only after every category button has been
		// added.
		this.selCategoryID = infoButtonRegistry.GetCategoryForButton(this.buttonType);

		for(InfoButtonRegistry.CategoryDescriptor cd : infoButtonRegistry.getCategories())
		{
			// add button
			UVHorizImageTextButton hitb = new UVHorizImageTextButton(cd.getCategoryID(), "trdl", cd.getTitle());
			AddButton(hitb);
		}

		SelectByID(selCategoryID);
	}

	public void UVAction(UVGuiObject object)
	{
		if(object instanceof UVHorizImageTextButton)
		{
			// open button select dialog for the chosen category
			InfoButtonSelectDialog dialog = new InfoButtonSelectDialog(buttonID, object.getID(), this.showOnlyButtonsWithoutPanels);
			dialog.SetParent(parent);
			UVGui.GetInstance().DisplayDialog(dialog);
			return;
		}

		super.UVAction(object);
	}

}

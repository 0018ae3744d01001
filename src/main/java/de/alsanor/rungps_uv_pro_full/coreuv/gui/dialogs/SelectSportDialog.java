/*
 * Lists the sports from Sports, sorted by translated name, each with its own icon for standard
 * sports or a default icon. In select mode the training profile's sport is highlighted and
 * scrolled near the top. A ruler and a "<remove>" row follow the sports. Switching between select
 * and remove mode builds a new dialog with the same parent. In select mode, button1 asks for the
 * name of a new sport.
 */
package de.alsanor.rungps_uv_pro_full.coreuv.gui.dialogs;

import de.alsanor.framework.rungps.coreuv.components.translation.Trans;
import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;
import de.alsanor.framework.rungps.coreuv.data.sports.Sports;
import de.alsanor.framework.rungps.coreuv.gui.android.AndroidInputDialog;
import de.alsanor.framework.rungps.guiuv.UVGui;
import de.alsanor.framework.rungps.guiuv.UVGuiObject;
import de.alsanor.framework.rungps.guiuv.buttons.UVButton;
import de.alsanor.framework.rungps.guiuv.dialogs.UVScrollablePaneDialog;
import de.alsanor.framework.rungps.guiuv.horiz_buttons.UVHorizImageTextButton;
import de.alsanor.framework.rungps.guiuv.horiz_buttons.UVHorizRuler;

import java.util.Collections;
import java.util.Comparator;

public class SelectSportDialog extends UVScrollablePaneDialog
{
	/**
	 * Set once from the constructor argument. It also controls the title, the button labels and
	 * what UVAction does.
	 */
	boolean removeMode;

	/**
	 * Orders image-text buttons by their shown text and treats any other pair as equal.
	 * String.compareTo is case-sensitive, so "Zumba" sorts before "aerobics".
	 */
	public class CompareButtonsByTitle implements Comparator<UVButton>
	{
		@Override
		public int compare(UVButton a, UVButton b)
		{
			if(a instanceof UVHorizImageTextButton
					&& b instanceof UVHorizImageTextButton)
			return	((UVHorizImageTextButton)a).GetText().compareTo(
						((UVHorizImageTextButton)b).GetText());
			return 0;
		}
	};
	
	public SelectSportDialog(boolean removeSportMode)
	{
		// In remove mode the button2 text is null, so button1 (text 88) is the way back to select
		// mode.
		super("sport" + (removeSportMode ? "Remove" : "Select"),
				removeSportMode ? Trans.t(90) : Trans.t(87),
				"-",
				removeSportMode ? Trans.t(88) : Trans.t(89),
				removeSportMode ? null : Trans.t(88));
		
		removeMode = removeSportMode;
		
		Sports as = RunGPSBase.getInstance().getSports();
		

		for (String s : as)
		{		
			String iconname = "sp_" + s;
			if(!(as.IsStdSport(s)))
				iconname = "sp_default";
		
			AddButton(new UVHorizImageTextButton(s, iconname, as.Translate(s)));
		}
		// Sorting happens before the selection loop, so index i matches the shown order. The ruler
		// and remove row are added afterwards and stay at the end.
		Collections.sort(buttons, new CompareButtonsByTitle());

		if(!removeMode)
		{
			String currentTrainingProfileSport = RunGPSBase.getInstance().getTrainingProfile().sport;
			int i = 0;
			for(UVButton uvButton : buttons)
			{
				if(uvButton instanceof UVHorizImageTextButton)
					if(((UVHorizImageTextButton) uvButton).getID().equals(currentTrainingProfileSport))
					{
						// Aims to put the match two rows below the top. For example, index 5 gives
						// a top index of 3 when the first call keeps 5.
						SelectButton(i);
						SetTopButtonIndex(i);
						if(topButtonIndex >= 2)
							SetTopButtonIndex(topButtonIndex - 2);
					}
				i++;
			}
			AddButton(new UVHorizRuler("", null, ""));
			AddButton(new UVHorizImageTextButton("_remove_", "del", "<" + Trans.t(90) + ">")); 
		}
	}

	@Override
	public void UVAction(UVGuiObject go)
	{
		if(removeMode)
		{
			if(go == button1)
			{
				SelectSportDialog nextDlg = 
					new SelectSportDialog(false);
				nextDlg.SetParent(parent);
				UVGui.GetInstance().DisplayDialog(nextDlg);
				return;
			}
		}
		else
		{
			// Opens remove mode, passing this dialog's parent on.
			if("_remove_".equals(go.getID()))
			{
				SelectSportDialog nextDlg = 
					new SelectSportDialog(true);
				nextDlg.SetParent(parent);
				UVGui.GetInstance().DisplayDialog(nextDlg);
				return;
			}
			if(go == button1) // New
			{
				if(BuyProVersionDialog.showProVersionDialogIfIsFreeVersion()) return;
				UVGui.GetInstance().DisplayDialog(
						new AndroidInputDialog("newSport", Trans.t(91),
								"", Trans.t(148)));
				return;
			}
			// Without a parent, button2 falls through to the base class.
			if(go == button2)
			{
				if (parent != null)
				{					
					UVGui.GetInstance().DisplayDialog(parent);
					return;
				}				
			}
		}
		super.UVAction(go);
	}

	@Override
	public boolean OnKeyUp(char character, int keyCode, boolean shiftPressed)
	{
		// Back clicks button2, or button1 in remove mode, where button2 is null.
		if(keyCode == android.view.KeyEvent.KEYCODE_BACK)
    	{
			if(button2 != null)
				button2.Click();
			else
				button1.Click();
    		return true;
    	}

		return super.OnKeyUp(character, keyCode, shiftPressed);
	}
}

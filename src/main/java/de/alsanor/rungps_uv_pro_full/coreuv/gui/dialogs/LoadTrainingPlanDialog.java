/*
 * Lists training plan files from the plan directory as buttons, sorted by name, leaving out
 * "_current_.tml" and anything not ending in ".tml". Clicking a file button, or the first dialog
 * button with the highlighted file, loads that plan. It then saves the plan and makes it the
 * active one. The training log dialog is always marked for update, and the superclass then handles
 * the click. The back key clicks the second dialog button when there is one.
 */
package de.alsanor.rungps_uv_pro_full.coreuv.gui.dialogs;

import de.alsanor.framework.rungps.coreuv.components.translation.Trans;
import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;
import de.alsanor.framework.rungps.coreuv.data.training_plan.TrainingPlan;
import de.alsanor.framework.rungps.guiuv.UVGuiObject;
import de.alsanor.framework.rungps.guiuv.dialogs.UVScrollablePaneDialog;
import de.alsanor.framework.rungps.guiuv.horiz_buttons.UVHorizImageTextButton;

import java.io.File;
import java.util.Collections;
import java.util.Vector;

public class LoadTrainingPlanDialog extends UVScrollablePaneDialog {
	
	public LoadTrainingPlanDialog() {
		super("trainingLogDialog", Trans.t(146), "-", Trans.t(148), Trans.t(88));
		// file list
		String dir = de.alsanor.framework.rungps.coreuv.data.training_plan.TrainingPlan.GetDir();
		// File.list returns null when the directory is missing or unreadable, hence the
		// empty-array fallback.
		String list[] = new File(dir).list();
		if(list == null) list = new String[0];
		Vector<String> filtered = new Vector<String>();
		for(String file : list) if(file.endsWith(".tml") && !file.equals("_current_.tml")) 
			filtered.add(file);
		// Sorting is by natural String order, which is case-sensitive, so "B.tml" comes before
		// "a.tml".
		Collections.sort(filtered);

		// buttons
		for(String file : filtered)
		{
			// The file name alone serves as both the button ID and its text, and that ID is what
			// Load later receives.
			UVHorizImageTextButton button = new UVHorizImageTextButton(file, null, file);
			this.AddButton(button);
		}
		
		// without files, the second button takes the place of the first
		if(filtered.size() == 0) 
		{
			button1 = button2;
			button2 = null;
		}
	}
	
	@Override
	public void UVAction(UVGuiObject o)
	{
		// The size check keeps the first button from indexing an empty list after the swap done in
		// the constructor.
		if(buttons.size() > 0 && (o == button1 || o instanceof UVHorizImageTextButton)) 
		{
			String filePath = 
				o instanceof UVHorizImageTextButton ? 
						o.getID() : buttons.elementAt(selectedButtonIndex).getID();
			
			// set training plan; a file that cannot be read leaves the current plan as it is
			TrainingPlan plan = new TrainingPlan(false);
			try
			{
				if(plan.Load(filePath))
				{
					// The loaded plan is saved and installed only when Load reports success; any
					// exception is swallowed.
					plan.Save();
					RunGPSBase.getInstance().setTrainingPlan(plan);
				}
			}
			catch(Exception x) {}
			// Runs even when loading failed.
			TrainingLogDialog.GetInstance().NeedsUpdate();
		}
		
		// close dialog
		super.UVAction(o);
	}
	
	@Override
	public boolean OnKeyUp(char c, int keyCode, boolean input) 
	{
		if(keyCode == 4)
		{
			// After the constructor's swap for an empty list, button2 is null and the back key
			// goes to the superclass.
			if(this.button2 != null)
			{
				button2.Click();
				return true; // consume key action 
			}
		}
		
		return super.OnKeyUp(c, keyCode, input);
	}	
	
}

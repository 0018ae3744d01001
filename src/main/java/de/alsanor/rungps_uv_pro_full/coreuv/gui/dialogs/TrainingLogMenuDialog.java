/*
 * Menu for the training log: it always offers adding a manual entry, and it adds a training plan
 * section (title, manage, add activity) when licenceLevel is at least 6. Each of those entries
 * opens its dialog only when BuyProVersionDialog.showProVersionDialogIfIsFreeVersion returns
 * false. button1 and the Back key return to the shared TrainingLogDialog, which is shown at once
 * and then rebuilt on a background thread and displayed again.
 */
package de.alsanor.rungps_uv_pro_full.coreuv.gui.dialogs;

import android.graphics.Typeface;
import android.view.KeyEvent;

import de.alsanor.framework.rungps.coreuv.components.translation.Trans;
import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;
import de.alsanor.framework.rungps.coreuv.gui.android.HourGlass;
import de.alsanor.framework.rungps.frameworks.application.ThisApplication;
import de.alsanor.framework.rungps.guiuv.UVGui;
import de.alsanor.framework.rungps.guiuv.UVGuiObject;
import de.alsanor.framework.rungps.guiuv.dialogs.UVScrollablePaneDialog;
import de.alsanor.framework.rungps.guiuv.horiz_buttons.UVHorizImageTextButton;
import de.alsanor.framework.rungps.guiuv.horiz_buttons.UVHorizRuler;
import de.alsanor.framework.rungps.guiuv.listeners.UVActionListener;

public class TrainingLogMenuDialog extends UVScrollablePaneDialog implements UVActionListener 
{
	/**
	 * Buttons are held as fields so UVAction can identify them by reference.
	 */
	UVHorizImageTextButton addManualItemButton = 
		new UVHorizImageTextButton("", "add", "<" + Trans.t(96) + ">");
	UVHorizRuler trainingPlanTitleRuler = new UVHorizRuler("", null, "");
	UVHorizImageTextButton trainingPlanManageButton = 
		new UVHorizImageTextButton("", "manage", "<" + Trans.t(138) + ">");
	UVHorizImageTextButton addActivityButton = 
		new UVHorizImageTextButton("", "atpi", "<" + Trans.t(105) + ">");

	public TrainingLogMenuDialog()
	{
		super("", Trans.t(439) + " " + Trans.t(592), "-", Trans.t(73), null); 
		
		AddButton(new UVHorizRuler("", null, Trans.t(137) + ":"));
		AddButton(addManualItemButton);

		// The plan section is built only once, in the constructor, from the plan title at that
		// moment.
		if(ThisApplication.licenceLevel >= 6)
		{
			AddButton(new UVHorizRuler("", null, ""));
			AddButton(new UVHorizRuler("", null, Trans.t(98) + ":"));
			
			String title = RunGPSBase.getInstance().getTrainingPlan().title;
			// A null or empty plan title falls back to a translated default.
			if(title == null || title.length() == 0) title = Trans.t(74);
			trainingPlanTitleRuler.SetText(title);
			trainingPlanTitleRuler.SetFontStyle(Typeface.ITALIC);
			AddButton(trainingPlanTitleRuler);
			
			AddButton(trainingPlanManageButton);	
			AddButton(addActivityButton);	
		}
	}

	@Override
	public void UVAction(UVGuiObject  _object) 
	{
		if(_object == addManualItemButton)
		{
			if(!BuyProVersionDialog.showProVersionDialogIfIsFreeVersion())
				UVGui.GetInstance().DisplayDialog(new ManualTrainingProfileDialog(null));
		}
		else if(_object == trainingPlanManageButton)
		{
			if(!BuyProVersionDialog.showProVersionDialogIfIsFreeVersion())
				UVGui.GetInstance().DisplayDialog(
						new TrainingPlanDialog());
		}
		else if(_object == button1)					// Anzeigebutton
		{
            // The log is shown immediately with its previous contents. Init then runs off the UI
            // thread, and the log is displayed again once Init finishes.
            TrainingLogDialog dialog = TrainingLogDialog.GetInstance();
    		UVGui.GetInstance().DisplayDialog(dialog);
    		
            HourGlass.show();
            Thread thread = new Thread()
            {  
                  public void run()
                  {
            		TrainingLogDialog.GetInstance().Init();
        			UVGui.GetInstance().DisplayDialog(TrainingLogDialog.GetInstance());
                	HourGlass.hide();
                  }
             };
             thread.start();
		}
		else if(_object == addActivityButton)
		{
			if(!BuyProVersionDialog.showProVersionDialogIfIsFreeVersion())
				UVGui.GetInstance().DisplayDialog(new TrainingPlanItemDialog(null));
		}
		else super.UVAction(_object);
	}

	@Override
	public boolean OnKeyUp(char unicodeChar, int keyCode, boolean altDown)
	{
		// Back behaves like button1 and returns to the log.
		if (keyCode ==  KeyEvent.KEYCODE_BACK && button1 != null) 
		{
			button1.Click();
			return true;
		}
		
		return super.OnKeyUp(unicodeChar, keyCode, altDown); 
	}
}

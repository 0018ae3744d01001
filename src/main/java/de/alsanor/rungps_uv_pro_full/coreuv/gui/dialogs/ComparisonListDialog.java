/*
 * Scrollable list of the trainings queued in the shared ComparisonList. From it the user can
 * remove the highlighted one, make a comparison report, or open the training log. Rows are added
 * once per construction, so any change to the list is shown by building and displaying a new
 * dialog. UVAction dispatches by sender and passes senders it does not handle to the base class.
 */
package de.alsanor.rungps_uv_pro_full.coreuv.gui.dialogs;

import de.alsanor.framework.rungps.coreuv.components.translation.Trans;
import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;
import de.alsanor.framework.rungps.coreuv.data.training.TrainingProfile;
import de.alsanor.framework.rungps.coreuv.gui.android.HourGlass;
import de.alsanor.framework.rungps.guiuv.UVGui;
import de.alsanor.framework.rungps.guiuv.UVGuiObject;
import de.alsanor.framework.rungps.guiuv.dialogs.UVMessageBox;
import de.alsanor.framework.rungps.guiuv.dialogs.UVScrollablePaneDialog;
import de.alsanor.framework.rungps.guiuv.horiz_buttons.UVHorizImageTextButton;
import de.alsanor.framework.rungps.guiuv.horiz_buttons.UVHorizRuler;
import de.alsanor.framework.rungps.guiuv.horiz_buttons.UVHorizSelect2;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.analyzer.ComparisonList;

public class ComparisonListDialog extends UVScrollablePaneDialog
{
	ComparisonList cl = ComparisonList.GetInstance();
	
	UVHorizImageTextButton comparisonReportButton = new UVHorizImageTextButton("", "redl", 
		"<" + Trans.t(341) + ">");
		
	UVHorizImageTextButton goToTrainingLogButton = new UVHorizImageTextButton("goToTrainingLog", "tldl", 
		"<" + Trans.t(347) + ">");
		
	UVHorizSelect2 reportSizeSelect = new UVHorizSelect2("", Trans.t(251),
			new String[] {  Trans.t(252), Trans.t(253) }, 0);

	public ComparisonListDialog()
	{
		super("", Trans.t(340), "-", Trans.t(133), Trans.t(73));		

		Init();
	}
	
	/**
	 * Row 0 is always the heading ruler, so training i sits at row i + 1. Report controls appear
	 * only when the list has entries; otherwise a placeholder row shows.
	 */
	void Init()
	{
		AddButton(new UVHorizRuler("", null, Trans.t(345) + ":"));
	
		for(TrainingProfile tp : cl)
			AddButton(new UVHorizImageTextButton("", null, tp.ToString()));

		if(cl.size() > 0)
		{
			AddButton(new UVHorizRuler("", null, ""));
			AddButton(new UVHorizRuler("", null, Trans.t(346) + ":"));
			AddButton(reportSizeSelect);	
			AddButton(comparisonReportButton);
		}
		else
		{
			AddButton(new UVHorizImageTextButton("", null, Trans.t(342)));
		}

		AddButton(new UVHorizRuler("", null, ""));
		AddButton(goToTrainingLogButton);
	}
	
	@Override
	public void UVAction(UVGuiObject sender)
	{
		if(sender == button1) // remove highlighted training from comparison pack
		{ 
			// Valid rows are 1 to size because of the heading; with 3 trainings, row 2 removes
			// elementAt(1).
			if(selectedButtonIndex > 0 && selectedButtonIndex <= cl.size())
			{
				if(cl.size() > 0)
				{
					cl.Remove(cl.elementAt(selectedButtonIndex-1).getTrainingDirFilePath());
					// The rows of this dialog are fixed, so a fresh dialog under the same parent
					// shows the shortened list.
					ComparisonListDialog cd = new ComparisonListDialog();
					cd.SetParent(GetParent());
					UVGui.GetInstance().DisplayDialog(cd);
				}
			}
			return;
		}

		if(sender == goToTrainingLogButton)
		{
			HourGlass.show();

			// Runs off the calling thread while the hourglass shows; the log dialog is displayed
			// both before and after its Init.
			new Thread()
			{
				public void run()
				{	
					UVGui.GetInstance().DisplayDialog(TrainingLogDialog.GetInstance());
					TrainingLogDialog.GetInstance().Init();
					UVGui.GetInstance().DisplayDialog(TrainingLogDialog.GetInstance());
									
					HourGlass.hide();
				}
			}.start();

			return;
		}


		if(sender == comparisonReportButton)
		{
			if(cl.size() == 0) return;

			TrainingProfile savedTrainingProfile = RunGPSBase.getInstance().getTrainingProfile();
			
			// disallow active training
			
			if(savedTrainingProfile.getLapStopWatch().IsRunning())
			{
				UVMessageBox msgBox = new UVMessageBox(1, "returnToParent", 
							Trans.t(195), Trans.t(639));

				msgBox.SetParent(this);
				UVGui.GetInstance().DisplayDialog(msgBox);
				return;
			}
						
			ReportMakerDialog reportMakerDialog = new ReportMakerDialog();
			UVGui.GetInstance().DisplayDialog(reportMakerDialog);
			// The global profile is switched to the first queued training only for MakeReport,
			// then set back. Selected size index 1 passes true.
			RunGPSBase.getInstance().setTrainingProfile(cl.elementAt(0));
			reportMakerDialog.MakeReport("trainingComparison", (reportSizeSelect.GetSelectedIndex() == 1));
			RunGPSBase.getInstance().setTrainingProfile(savedTrainingProfile);
			
			return;
		}

		if(sender == button2) // back
		{
			if(GetParent() != null)
			{
				UVGui.GetInstance().DisplayDialog(GetParent());
				return;
			}
		}

		// Training rows, and other image-text buttons not handled above, do nothing.
		if(sender instanceof UVHorizImageTextButton) // TP button
		{
			return;
		}

		super.UVAction(sender);
	}
	
	@Override
	public boolean OnKeyUp(char c, int keyCode, boolean longClick)
	{
		// The back key clicks button2, so it takes the same path as the on-screen back button.
		if(keyCode == 4)
		{
			if(button2 != null)
			{
				button2.Click();
				return true; // event consumed
			}
		}

		return super.OnKeyUp(c, keyCode, longClick);
	}
}

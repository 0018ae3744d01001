/*
 * Edits the shared training plan's title, start date and length in days, and offers new, load and
 * save actions. The constructor copies the plan's values into the selectors. UVAction then
 * dispatches on the control that fired: the day, month and year selectors run ReadDate and then
 * UpdateDate, which write the date into the plan and refresh the shown date. button1 runs SaveData
 * and opens TrainingLogMenuDialog. The title, new and load buttons only open an input dialog or a
 * yes/no box tagged with an id string, then return.
 */
package de.alsanor.rungps_uv_pro_full.coreuv.gui.dialogs;

import de.alsanor.framework.rungps.coreuv.components.translation.Trans;
import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;
import de.alsanor.framework.rungps.coreuv.data.training_plan.TrainingPlan;
import de.alsanor.framework.rungps.coreuv.gui.android.AndroidInputDialog;
import de.alsanor.framework.rungps.coreuv.utils.FormatUtils;
import de.alsanor.framework.rungps.guiuv.UVGui;
import de.alsanor.framework.rungps.guiuv.UVGuiObject;
import de.alsanor.framework.rungps.guiuv.dialogs.UVScrollablePaneDialog;
import de.alsanor.framework.rungps.guiuv.horiz_buttons.UVHorizImageTextButton;
import de.alsanor.framework.rungps.guiuv.horiz_buttons.UVHorizNumberSelect;
import de.alsanor.framework.rungps.guiuv.horiz_buttons.UVHorizRuler;
import de.alsanor.framework.rungps.guiuv.horiz_buttons.UVHorizSelect;

import java.io.File;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class TrainingPlanDialog extends UVScrollablePaneDialog
{
	/**
	 * The plan instance fetched at construction; every edit below writes into it, and Save
	 * persists it.
	 */
	TrainingPlan tp = RunGPSBase.getInstance().getTrainingPlan();
	
	UVHorizImageTextButton titleButton = new UVHorizImageTextButton("",null, "");
	UVHorizRuler startDateRuler = new UVHorizRuler("", "dt", "");
	UVHorizNumberSelect daySelect = new UVHorizNumberSelect("", Trans.t(100),  "", 1, 1, 31);
	/**
	 * The year range is 2000 to 2100; the initial 2000 is overwritten in the constructor with the
	 * plan's start year.
	 */
	UVHorizNumberSelect yearSelect = new UVHorizNumberSelect("", Trans.t(102),  "", 2000, 2000, 2100);
	UVHorizNumberSelect durationSelect = new UVHorizNumberSelect("",
			Trans.t(103),
			" "+Trans.t(104), 1, 1, 365);
	UVHorizImageTextButton newTrainingPlanButton = new UVHorizImageTextButton("", "newDoc",  "<"+Trans.t(109)+">");
	UVHorizImageTextButton loadTrainingPlanButton = new UVHorizImageTextButton("", "TML",  "<"+Trans.t(111)+">");
	UVHorizImageTextButton saveTrainingPlanButton = new UVHorizImageTextButton("", "TML",  "<"+Trans.t(110)+">");
	UVHorizSelect monthSelect;
	
	public TrainingPlanDialog() 
	{
		super("trainingLogDialog", Trans.t(98), "-", Trans.t(148), null);
		
		AddButton(new UVHorizRuler("",null,  Trans.t(106)+":"));
		titleButton.SetText(" "+(tp.title == null || tp.title.length() == 0 ? Trans.t(74) : tp.title));
		AddButton(titleButton);
		AddButton(new UVHorizRuler("", null, " "+tp.items.size()
				+ " " + Trans.t(114)));

		AddButton(new UVHorizRuler("", null,  ""));
		
		AddButton(new UVHorizRuler("", null, Trans.t(99)+":"));
		// Works on a copy, so reading the fields leaves the plan's own start date untouched.
		Calendar cal = (Calendar) tp.startDate.clone();
		yearSelect.SetValue(cal.get(Calendar.YEAR));
		// Month labels are built so that array index i equals the zero-based Calendar.MONTH value,
		// and ReadDate can pass GetSelectedIndex straight to GregorianCalendar. %tb gives the
		// abbreviated month name in the default locale.
		String[] monthLabels = new String[12];
		for (int i = 0; i < 12; i++)
			 monthLabels[i] = String.format("%tb", new GregorianCalendar(2000, i, 1));
		monthSelect = new UVHorizSelect("", Trans.t(101), monthLabels, cal.get(Calendar.MONTH));
		daySelect.SetValue(cal.get(Calendar.DAY_OF_MONTH));
		// Fills startDateRuler's text before the ruler is added, so the current start date shows
		// from the first display.
		UpdateDate();
		AddButton(startDateRuler);
		AddButton(daySelect);		
		AddButton(monthSelect);		
		AddButton(yearSelect);
		
		AddButton(new UVHorizRuler("", null,  ""));
		AddButton(new UVHorizRuler("", null, Trans.t(107)+":"));
		
		durationSelect.SetValue(tp.duration);
		AddButton(durationSelect);	
		
		AddButton(new UVHorizRuler("", null,  ""));
		AddButton(new UVHorizRuler("", null, Trans.t(108)+":"));
		AddButton(newTrainingPlanButton);	
		AddButton(loadTrainingPlanButton);	
		AddButton(saveTrainingPlanButton);	
	}
		
	/**
	 * ReadDate runs first so the saved start date matches the selectors even if the last date
	 * change was not processed. The duration is narrowed to short; its range of 1 to 365 fits.
	 */
	void SaveData()
	{
		ReadDate();
		tp.duration = (short) (int) durationSelect.GetValue();	

		tp.Save();
	}

	/**
	 * Narrows the day selector to the real length of the chosen month before reading the day. For
	 * example, year 2024 with month index 1 gives getActualMaximum 29, so the range becomes 1 to
	 * 29.
	 */
	void ReadDate() 
	{
		int selectedMonthIndex = monthSelect.GetSelectedIndex();
		int year = (int) yearSelect.GetValue();
		GregorianCalendar cal = new GregorianCalendar(year, selectedMonthIndex, 1);
		int maxDays = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
		daySelect.SetMinMax(1, maxDays);
		invalidate();
		int day = (int) daySelect.GetValue();
		tp.startDate = new GregorianCalendar(year, selectedMonthIndex, day);
	}

	void UpdateDate() 
	{
		startDateRuler.SetText("  "+FormatUtils.FormatDate(tp.startDate.getTimeInMillis()));
		invalidate();
	}
	
	@Override
	public void UVAction(UVGuiObject sender)
	{
		if(sender == titleButton)
		{
			UVGui.GetInstance().DisplayDialog(new AndroidInputDialog("trainingPlanDialog", 
					Trans.t(106), tp.title, Trans.t(148)));
			return;
		}
		
		if(sender == daySelect 
		|| sender == monthSelect
		|| sender == yearSelect
		) 
		{ 
			ReadDate(); 
			UpdateDate(); 
			return; 
		}

		// The duration is only read when saving, so a change here needs no immediate work.
		if(sender == durationSelect)
		{
			return;
		}

		// button1 is inherited from the base dialog; it commits the changes and leaves for the
		// training log menu.
		if(sender == button1)
		{
			SaveData();
			TrainingLogDialog.GetInstance().NeedsUpdate();
			UVGui.GetInstance().DisplayDialog(new TrainingLogMenuDialog());
			return;
		}

		if(sender == newTrainingPlanButton)
		{
			UVGui.GetInstance().ShowYesNoMessageBox("newTrainingPlan", Trans.t(98), 
					Trans.t(144));
			return;
		}

		if(sender == loadTrainingPlanButton)
		{
			UVGui.GetInstance().ShowYesNoMessageBox("loadTrainingPlan", Trans.t(98), 
					Trans.t(145));
			return;
		}

		if(sender == saveTrainingPlanButton)
		{
			// The title becomes the file name, so saving without one only shows a message.
			if(tp.title == null || tp.title.length() == 0) 
			{
				UVGui.GetInstance().ShowMessageBox("trainingPlanDialog", Trans.t(98), 
						Trans.t(142));
				return;
			}

			String filename = tp.title;
			// Long titles are cut to 80 characters before the extension is added. A 100-character
			// title gives an 80-character name plus ".tml", 84 characters in all.
			if(filename.length() > 80) filename = filename.substring(0, 80);
			filename = filename + ".tml";
			
			tp.Save(filename);
			
			// The shown path replaces each file separator with a slash followed by a space.
			UVGui.GetInstance().ShowMessageBox("trainingPlanDialog", Trans.t(98), 
					Trans.t(143)+": "+
						(TrainingPlan.GetDir() + File.separatorChar + filename).replace(File.separator, "/ "));
			return;
		}
		
		super.UVAction(sender);
	}
	
	@Override
	public boolean OnKeyUp(char keyCode, int Code, boolean shift) 
	{
		// Key code 4 acts like a click on button1, saving and leaving; other keys go to the base
		// dialog.
		if(Code == 4 && button1 != null) 
		{
			button1.Click();
			return true;
		}
		return super.OnKeyUp(keyCode, Code, shift);	// rufe parent auf
	}
}

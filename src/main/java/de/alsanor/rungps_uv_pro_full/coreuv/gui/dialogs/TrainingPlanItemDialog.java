/*
 * Edits one item of the shared training plan. Passing null creates a new item; passing an existing
 * item edits it in place and enables a start-now action. The constructor copies the item into the
 * controls. Almost any control action then runs Update, which writes every control value back into
 * the item and recomputes the start and end dates from the plan's start date. button1 adds a new
 * item, saves the plan, and rebuilds the training log on a background thread.
 * StartTrainingFromPlan turns the item into a new training with an optional speed interval and
 * route, then starts it.
 */
package de.alsanor.rungps_uv_pro_full.coreuv.gui.dialogs;

import de.alsanor.framework.rungps.coreuv.components.navigator.Route;
import de.alsanor.framework.rungps.coreuv.components.translation.Trans;
import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;
import de.alsanor.framework.rungps.coreuv.data.interval.Interval;
import de.alsanor.framework.rungps.coreuv.data.interval.IntervalTraining;
import de.alsanor.framework.rungps.coreuv.data.sports.Sports;
import de.alsanor.framework.rungps.coreuv.data.training.TrainingProfile;
import de.alsanor.framework.rungps.coreuv.data.training_plan.TrainingPlan;
import de.alsanor.framework.rungps.coreuv.data.training_plan.TrainingPlanItem;
import de.alsanor.framework.rungps.coreuv.gui.android.AndroidInputDialog;
import de.alsanor.framework.rungps.coreuv.gui.android.HourGlass;
import de.alsanor.framework.rungps.coreuv.utils.DistanceFormat;
import de.alsanor.framework.rungps.coreuv.utils.FormatUtils;
import de.alsanor.framework.rungps.guiuv.UVGui;
import de.alsanor.framework.rungps.guiuv.UVGuiObject;
import de.alsanor.framework.rungps.guiuv.dialogs.UVMessageBox;
import de.alsanor.framework.rungps.guiuv.dialogs.UVScrollablePaneDialog;
import de.alsanor.framework.rungps.guiuv.horiz_buttons.UVHorizCheckbox;
import de.alsanor.framework.rungps.guiuv.horiz_buttons.UVHorizImageTextButton;
import de.alsanor.framework.rungps.guiuv.horiz_buttons.UVHorizNumberSelect;
import de.alsanor.framework.rungps.guiuv.horiz_buttons.UVHorizRuler;
import de.alsanor.framework.rungps.guiuv.horiz_buttons.UVHorizSelect;
import de.alsanor.framework.rungps.guiuv.horiz_buttons.UVHorizSelect2;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.controller.RunGPSController;

import java.io.File;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class TrainingPlanItemDialog extends UVScrollablePaneDialog
{
	/**
	 * The plan that new items are added to and that is saved after each commit.
	 */
	TrainingPlan tpl = RunGPSBase.getInstance().getTrainingPlan();
	/**
	 * A blank item for the new-item case; the constructor replaces it with the passed item when
	 * editing.
	 */
	TrainingPlanItem tpi = new TrainingPlanItem();
	boolean editMode = false;
	
	UVHorizImageTextButton descriptionButton = new UVHorizImageTextButton("",null, "");
	UVHorizImageTextButton startNowButton = new UVHorizImageTextButton("", "right",  "<"+Trans.t(602)+">");
	UVHorizRuler trainingStartRuler = new UVHorizRuler("", "dt", "");
	UVHorizNumberSelect trainingStart = new UVHorizNumberSelect("", Trans.t(117),  "", 1, 1, 1000);
	UVHorizRuler trainingEndRuler = new UVHorizRuler("", "dt", "");
	UVHorizNumberSelect trainingEnd = new UVHorizNumberSelect("", Trans.t(117),  "", 1, 1, 1000);
	UVHorizNumberSelect intensitySelect = new UVHorizNumberSelect("", Trans.t(128), " %", 0, 0, 100);
	UVHorizNumberSelect minHeartRateSelect = new UVHorizNumberSelect("", Trans.t(66)+" "+Trans.t(131), "", 0, 0, 200);
	UVHorizNumberSelect maxHeartRateSelect = new UVHorizNumberSelect("", Trans.t(130)+" "+Trans.t(131), "", 0, 0, 200);
	UVHorizCheckbox competitionCheckbox = new UVHorizCheckbox("", Trans.t(132));
	UVHorizImageTextButton routeButton = new UVHorizImageTextButton("",null,  "< ---->");
	UVHorizSelect2 sportsSelect;
	UVHorizSelect timeOfDaySelect;
	UVHorizSelect2 frequencySelect;
	UVHorizSelect durationSelect;
	UVHorizNumberSelect distanceSelect;
	UVHorizNumberSelect avgSpeedSelect;
	
	public TrainingPlanItemDialog(TrainingPlanItem tpi0) 
	{
		// The last button label depends on whether an item was passed; in UVAction, button2
		// deletes in edit mode and cancels otherwise.
		super("", Trans.t(115),  "-", Trans.t(148), 
				Trans.t( tpi0 == null ? 88 : 133));
		
		if(tpi0 != null)
		{
			tpi = tpi0;
			editMode = true;
		}
		else
			tpi.trainingEnd = tpl.duration;
		
		AddButton(new UVHorizRuler("",null,  Trans.t(126) + ":"));
		descriptionButton.SetText(tpi.description == null ? Trans.t(75) : tpi.description);
		AddButton(descriptionButton);

		Sports sport = RunGPSBase.getInstance().getSports();
		String[] s = sport.ToTranslatedArray();
		sportsSelect = new UVHorizSelect2("", Trans.t(125), 
				s, 0);
		// A missing sport defaults to "running"; the selector is matched by the translated name,
		// not the internal one.
		if(tpi.sport == null) tpi.sport = "running";
		sportsSelect.Select(sport.Translate(tpi.sport));
		AddButton(sportsSelect);

		AddButton(new UVHorizRuler("", null,  ""));
		AddButton(new UVHorizRuler("", null, Trans.t(116)+":"));
		trainingStart.SetValue(tpi.trainingStart);
		AddButton(trainingStartRuler);
		AddButton(trainingStart);

		// Holds 48 labels in half-hour steps from 00:00 to 23:30. timeOfDay and duration are
		// minutes, and index = minutes / 30. For example, 450 minutes is index 15, "07:30", and 90
		// minutes is index 3, "01:30". Integer division drops a remainder, so 45 minutes shows as
		// index 1.
		String[] filterString = new String[48];
		for(int i = 0; i < 24; i++) 
		{
			filterString[i*2] = FormatUtils.D02(i)+":00";
			filterString[i*2+1] = FormatUtils.D02(i)+":30";
		}

		timeOfDaySelect = new UVHorizSelect("", Trans.t(123), filterString, tpi.timeOfDay / 30);
		AddButton(timeOfDaySelect);

		AddButton(new UVHorizRuler("", null,  ""));
		AddButton(new UVHorizRuler("", null, Trans.t(118)+":"));
		trainingEnd.SetValue(tpi.trainingEnd);
		AddButton(trainingEndRuler);	
		AddButton(trainingEnd);	

		
		AddButton(new UVHorizRuler("", null,  ""));
		s = new String[] { Trans.t(119), Trans.t(120), Trans.t(121) };
		// Index 0 means once, which stays selected unless the item is daily (1) or weekly (2);
		// Update uses the same mapping in reverse.
		frequencySelect = new UVHorizSelect2("", Trans.t(122), s, 0);
		if(tpi.trainingFrequency == TrainingPlanItem.TrainingFrequency.everyDay) frequencySelect.Select(1);
		if(tpi.trainingFrequency == TrainingPlanItem.TrainingFrequency.everyWeek) frequencySelect.Select(2);
		AddButton(frequencySelect);

		AddButton(new UVHorizRuler("", null,  Trans.t(124)));
		durationSelect = new UVHorizSelect("", Trans.t(103), filterString, (int) (tpi.duration / 30));
		AddButton(durationSelect);	

		// Distance is stored in metres and shown in whole km or miles. For example, 10000 m in
		// miles is 10 × 0.621371 = 6.21, which rounds to 6.
		int d = (int) (Math.round(tpi.distance / 1000.0	// m -> km
				* (FormatUtils.distanceFormat == DistanceFormat.MILES ? 0.621371 : 1)));
		distanceSelect = new UVHorizNumberSelect("", Trans.t(22), FormatUtils.DistanceUnit(), (int) d, 0, 1000);
		AddButton(distanceSelect);	

		// Speed is stored in km/h and shown rounded in the current speed unit.
		d = (int) (Math.round(tpi.avgSpeed	// km/h -> mph/kmh
				* (FormatUtils.distanceFormat == DistanceFormat.MILES ? 0.621371 : 1)));
		avgSpeedSelect = new UVHorizNumberSelect("", Trans.t(127), 
				FormatUtils.SpeedUnit(), (int) d, 0, 500);
		AddButton(avgSpeedSelect);	

		intensitySelect.SetValue(tpi.intensity);
		AddButton(intensitySelect);

		minHeartRateSelect.SetValue(tpi.minHeartRate);
		AddButton(minHeartRateSelect);

		maxHeartRateSelect.SetValue(tpi.maxHeartRate);
		AddButton(maxHeartRateSelect);

		competitionCheckbox.SetChecked(tpi.isCompetition);	
		
		AddButton(new UVHorizRuler("", null,  ""));
		AddButton(new UVHorizRuler("",null,  Trans.t(595) + ":"));
		SetRouteFilename(tpi.routeFilename);
		AddButton(routeButton);
		
		if(editMode) 
		{
			AddButton(new UVHorizRuler("", null,  ""));
			AddButton(startNowButton);
		}
		
		// Sets the date labels and selector ranges, and writes the control values back into the
		// item.
		Update();
	}
	
	/**
	 * Reads every control into tpi and refreshes the date labels; the plan itself is only saved by
	 * button1 or StartTrainingFromPlan.
	 */
	void Update() 
	{
		tpi.trainingStart = (short) (int) trainingStart.GetValue();
		Calendar cal = new GregorianCalendar();
		cal.setTime(tpl.startDate.getTime());
		// Plan day N is the start date plus N−1 days, so day 1 is the start date and day 8 is one
		// week later.
		cal.add(Calendar.DAY_OF_YEAR, tpi.trainingStart - 1);
		trainingStartRuler.SetText(" "+FormatUtils.FormatDate(cal.getTimeInMillis()));
		
		tpi.trainingEnd = (short) (int) trainingEnd.GetValue();
		cal.setTime(tpl.startDate.getTime());
		cal.add(Calendar.DAY_OF_YEAR, tpi.trainingEnd - 1);
		trainingEndRuler.SetText(" "+FormatUtils.FormatDate(cal.getTimeInMillis()));
		
		// The ranges are set after the values are read, so they take effect from the next change.
		// The end's minimum equals the start day, so the end cannot be chosen before the start.
		trainingStart.SetMinMax(1, tpl.duration);
		trainingEnd.SetMinMax(tpi.trainingStart, tpl.duration);
		
		tpi.timeOfDay = (short) (timeOfDaySelect.GetSelectedIndex() * 30);
		
		int n = frequencySelect.GetSelectedIndex();
		if(n == 0) tpi.trainingFrequency = TrainingPlanItem.TrainingFrequency.once;
		if(n == 1) tpi.trainingFrequency = TrainingPlanItem.TrainingFrequency.everyDay;
		if(n == 2) tpi.trainingFrequency = TrainingPlanItem.TrainingFrequency.everyWeek;

		Sports sport = RunGPSBase.getInstance().getSports();
		String s = sportsSelect.GetSelectedItem();
		tpi.sport = sport.TranslateBack(s);
		
		tpi.duration = (short) (durationSelect.GetSelectedIndex() * 30);

		// Converts back to metres. A shown 6 miles gives 6 / 0.621371 = 9.656 km, which is 9656 m
		// after truncation.
		tpi.distance = (int) (1000 * (distanceSelect.GetValue() // km -> m
				/ (FormatUtils.distanceFormat == DistanceFormat.MILES ? 0.621371 : 1)));

		tpi.avgSpeed = avgSpeedSelect.GetValue() // mph/kmh -> km/h
				/ (FormatUtils.distanceFormat == DistanceFormat.MILES ? 0.621371 : 1); 

		tpi.intensity = (short) (int) intensitySelect.GetValue();

		tpi.minHeartRate = (short) (int) minHeartRateSelect.GetValue();
		
		tpi.maxHeartRate = (short) (int) maxHeartRateSelect.GetValue();
	
		tpi.isCompetition = competitionCheckbox.IsChecked();
		
		invalidate();
	}
		
	public void SetDescription(String t)
	{
		tpi.description = t;
		descriptionButton.SetText(t);
		invalidate();
	}
	
	@Override
	public void UVAction(UVGuiObject sender)
	{
		if(sender == descriptionButton)
		{
			AndroidInputDialog inputDlg =
				new AndroidInputDialog("trainingPlanItemDialog", Trans.t(126), 
			tpi.description, Trans.t(148));
			inputDlg.SetParent(this);
			UVGui.GetInstance().DisplayDialog(inputDlg);
			return;
		}

		// In edit mode the item is already in the plan's list, so it is only added when new. The
		// log rebuild in Init runs on its own thread while the hourglass is shown, and that thread
		// then opens the next dialog for the mode.
		if(sender == button1)
		{
			if(!editMode) tpl.items.add(tpi);
			tpl.Save();
			
			TrainingLogDialog.GetInstance().NeedsUpdate();
			HourGlass.show();
			new Thread() 
			{
				@Override
				public void run() {
					TrainingLogDialog.GetInstance().Init();
					if(editMode)
					  UVGui.GetInstance().DisplayDialog(TrainingLogDialog.GetInstance());
					else	
					  UVGui.GetInstance().DisplayDialog(new TrainingLogMenuDialog());
					HourGlass.hide();
				}
			}.start();
			
			return;
		}

		// Edit mode asks for confirmation, with the item's index carried in the message box id. A
		// new item simply returns to the log without being added.
		if(sender == button2)
		{
			if(editMode)
				UVGui.GetInstance().ShowYesNoMessageBox("deleteTrainingPlanItem:"
					+tpl.GetItemIndex(tpi), Trans.t(133), 
						Trans.t(134));
			else
				UVGui.GetInstance().DisplayDialog(TrainingLogDialog.GetInstance());

			return;
		}
		
		if(sender == routeButton)
		{
			SelectRouteDialog srd = new SelectRouteDialog();
			srd.SetParent(this);	
			if(tpi.routeFilename != null && tpi.routeFilename.length() > 0) 
				srd.SelectByID(tpi.routeFilename);
			UVGui.GetInstance().DisplayDialog(srd);
			return;
		}
		
		if(sender == startNowButton)
		{
			UVMessageBox m = new UVMessageBox(2,
					"startTrainingFromPlan", Trans.t(602), 
					Trans.t(603)); 
			m.SetParent(this);
			UVGui.GetInstance().DisplayDialog(m);
			return;
		}
		
		// Any other control first syncs the item; only the up and down buttons are then passed to
		// the base dialog.
		Update();
		
		if(sender == upButton || sender == downButton)
			super.UVAction(sender);
	}
	
	/**
	 * An empty name shows the "< ---->" placeholder; any other value is shown in angle brackets.
	 */
	public void SetRouteFilename(String t)
	{
		tpi.routeFilename = t;
		routeButton.SetText( "".equals(tpi.routeFilename) ? "< ---->" : "<"+tpi.routeFilename+">");
		invalidate();
	}
	

	/**
	 * Waits, polling every 50 ms, until NewTraining has replaced the current profile, then fills
	 * the new profile from the item.
	 */
	public void StartTrainingFromPlan() {
		TrainingProfile old = RunGPSBase.getInstance().getTrainingProfile();
		RunGPSController.getInstance().NewTraining();
		// NewTraining installs the new profile on its own thread; the item's values belong to that one
		while(RunGPSBase.getInstance().getTrainingProfile() == old)
			try { Thread.sleep(50); } catch (InterruptedException e) {}
		TrainingProfile p = RunGPSBase.getInstance().getTrainingProfile();
		p.setName(tpi.description);
		p.sport = tpi.sport;
		p.description = tpi.ToStringLong();
		// A nonzero speed creates a one-interval training with a window of 1 km/h on each side;
		// for example, 10 gives 9 to 11. Heart rates are copied only inside 30 to 250. If the
		// minimum is not below the maximum, the maximum becomes minimum + 1, so 160 and 150 give
		// 161.
		if(tpi.avgSpeed != 0)
		{
			// Create interval training
			IntervalTraining it = new IntervalTraining();
			Interval interval = it.GetInterval(0);
			interval.minSpeed = tpi.avgSpeed - 1;
			interval.maxSpeed = tpi.avgSpeed + 1;
			if(tpi.maxHeartRate >= 30 && tpi.maxHeartRate <= 250)
				interval.maxHeartRate = tpi.maxHeartRate;
			if(tpi.minHeartRate >= 30 && tpi.minHeartRate <= 250)
				interval.minHeartRate = tpi.minHeartRate;
			if(interval.minHeartRate >= interval.maxHeartRate)
				interval.maxHeartRate = interval.minHeartRate + 1;
			RunGPSBase.getInstance().SetIntervalTraining(it);
		}
		
		// Assign route, if any
		if(tpi.routeFilename != null && tpi.routeFilename.length() > 0)
		{
			// The route is set only if its file exists in the routes directory.
			String filename = RunGPSBase.getInstance().getNavigator().
			getRoutes().getDirPath() + File.separatorChar + tpi.routeFilename;
			if(new File(filename).exists())
			{
				RunGPSBase.getInstance().getNavigator().setRoute(new Route(tpi.routeFilename, true, false));
			}
		}
		
		TrainingLogDialog.GetInstance().NeedsUpdate();
		// A new item is added to the plan and the plan is saved before the training starts.
		if(!editMode) tpl.items.add(tpi);
		tpl.Save();

		RunGPSController.getInstance().StartStopTraining();
	}
}

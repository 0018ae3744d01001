/*
 * Lets the user enter or edit one training by hand in a scrollable dialog, backed by a single
 * TrainingProfile that is either loaded from a directory or newly created. Title, description,
 * sport, start date, time of day, duration, distance and calories are shown as rows. Tapping a row
 * opens an input dialog prefilled with the current value; the Set methods write the result into
 * the profile, refresh the row text and recompute the calorie row. The start time is rebuilt from
 * the picked day plus the selected half-hour slot. OK saves the profile as XML, flags the training
 * log for refresh and shows the training log menu.
 */
package de.alsanor.rungps_uv_pro_full.coreuv.gui.dialogs;

import de.alsanor.framework.rungps.coreuv.components.translation.Trans;
import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;
import de.alsanor.framework.rungps.coreuv.data.sports.Sports;
import de.alsanor.framework.rungps.coreuv.data.training.TrainingProfile;
import de.alsanor.framework.rungps.coreuv.gui.android.AndroidInputDialog;
import de.alsanor.framework.rungps.coreuv.utils.DistanceFormat;
import de.alsanor.framework.rungps.coreuv.utils.FormatUtils;
import de.alsanor.framework.rungps.guiuv.UVGui;
import de.alsanor.framework.rungps.guiuv.UVGuiObject;
import de.alsanor.framework.rungps.guiuv.dialogs.UVDateListener;
import de.alsanor.framework.rungps.guiuv.dialogs.UVDateSelectionDialog;
import de.alsanor.framework.rungps.guiuv.dialogs.UVScrollablePaneDialog;
import de.alsanor.framework.rungps.guiuv.horiz_buttons.UVHorizImageTextButton;
import de.alsanor.framework.rungps.guiuv.horiz_buttons.UVHorizRuler;
import de.alsanor.framework.rungps.guiuv.horiz_buttons.UVHorizSelect;
import de.alsanor.framework.rungps.guiuv.horiz_buttons.UVHorizSelect2;

import java.io.File;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class ManualTrainingProfileDialog extends UVScrollablePaneDialog
	implements UVDateListener {

	/**
	 * Profile being edited; every setter writes into it and OK saves it.
	 */
	TrainingProfile tp = new TrainingProfile();
	UVHorizImageTextButton titleButton = new UVHorizImageTextButton("", null, "< >");
	UVHorizImageTextButton descriptionButton = new UVHorizImageTextButton("", null, "< >");
	UVHorizImageTextButton startDateButton = new UVHorizImageTextButton("startDate", "dt", "< >");
	UVHorizImageTextButton durationButton = new UVHorizImageTextButton("", "time", "< >");
	UVHorizImageTextButton distanceButton = new UVHorizImageTextButton("", null, "< >");
	UVHorizImageTextButton caloriesButton = new UVHorizImageTextButton("", "food", "< >");
	/**
	 * Created once with the current time and reused on every tap of the date row; its result comes
	 * back through setDate.
	 */
	UVDateSelectionDialog dateSelectionDialog =
		new UVDateSelectionDialog("returnToParent", Trans.t(99), Trans.t(224),
				Calendar.getInstance(), Trans.t(148), null);
	/**
	 * Only year, month and day are read from this; ReadDate takes the time of day from the slot
	 * selector instead.
	 */
	Calendar dateOnly = new GregorianCalendar();
	UVHorizSelect2 sportsSelect;
	UVHorizSelect timeOfDaySelect;

	public ManualTrainingProfileDialog(String directoryName) {
		super("trainingLogDialog", Trans.t(147), "-", Trans.t(148),
				Trans.t(88));

		// Makes the date dialog report back to this dialog, whose setDate then receives the chosen
		// day.
		dateSelectionDialog.SetParent(this);

		// A null directory starts a new profile with a default duration of one hour. A loaded
		// profile keeps its directory, so saving writes the same training again.
		if (directoryName != null) {
			tp.LoadQuickInfo(directoryName);
			tp.LoadXml(directoryName + File.separatorChar + "training.xml");
		} else
			tp.manualDuration = 3600;

		AddButton(new UVHorizRuler("", "edti", Trans.t(106) + ":"));
		titleButton
				.SetText(" " + ((tp.getName() == null) || (tp.getName().length() == 0) ? Trans
						.t(74) : tp.getName()));
		AddButton(titleButton);
		AddButton(new UVHorizRuler("", "edde", Trans.t(126) + ":"));
		descriptionButton.SetText(" " + (tp.description == null || tp.description.length() == 0 ? Trans
				.t(75) : tp.description));
		AddButton(descriptionButton);
		Sports sports = RunGPSBase.getInstance().getSports();
		String[] sportsArray = sports.ToTranslatedArray();
		sportsSelect = new UVHorizSelect2("", Trans.t(125), sportsArray, 0);
		sportsSelect.Select(sports.Translate(tp.sport));
		AddButton(sportsSelect);
		AddButton(new UVHorizRuler("", null, "")); // Space between title and time
		AddButton(new UVHorizRuler("", null, Trans.t(99) + ":"));

		// A start time of zero counts as unset, so such a profile starts at the current moment.
		if (tp.startDateTicks == 0)
			tp.startDateTicks = Calendar.getInstance().getTimeInMillis();

		final Calendar now = Calendar.getInstance();
		now.setTimeInMillis(tp.startDateTicks);
		// Seeds the day so that ReadDate keeps the profile's own date until the user picks
		// another.
		dateOnly.setTimeInMillis(tp.startDateTicks);
		AddButton(startDateButton);

		// time of day choices in half-hour steps
		String times[] = new String[48];
		for (int h = 0; h < 24; h++) {
			times[h * 2] = FormatUtils.D02(h) + ":00";
			times[h * 2 + 1] = FormatUtils.D02(h) + ":30";
		}
		// The preselected slot comes from the start time, rounded down: 14:47 is 887 minutes,
		// giving index 29.
		int minutes = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
		timeOfDaySelect = new UVHorizSelect("", Trans.t(123), times, minutes / 30);
		AddButton(timeOfDaySelect);

		UpdateDate();

		AddButton(new UVHorizRuler("", null, "")); // Space between time and
													// duration
		durationButton.SetText(Trans.t(103) + ": "
				+ FormatUtils.FormatTimeShort(tp.manualDuration));
		AddButton(durationButton);
		distanceButton.SetText(Trans.t(22) + ": "
				+ FormatUtils.FormatDistance(tp.manualDistance / 1000.0) + " "
				+ FormatUtils.DistanceUnit());
		AddButton(distanceButton);
		// Also copies the selected sport into the profile before the first calorie figure is
		// shown.
		UpdateCalories();
		AddButton(caloriesButton);

	}

	/**
	 * Rounds the start time to the chosen slot, so a stored 14:47 becomes 14:30 once this runs.
	 */
	void ReadDate() {
		final int t = timeOfDaySelect.GetSelectedIndex();
		// Each slot index is a half-hour step, so index 29 gives 14:30. The time is combined with
		// the day from dateOnly, which stays the start day until a date is picked.
		final int hours = t * 30 / 60;
		final int minutes = t * 30 % 60;

		Calendar readTime = new GregorianCalendar(dateOnly.get(Calendar.YEAR),
				dateOnly.get(Calendar.MONTH),
				dateOnly.get(Calendar.DAY_OF_MONTH), hours, minutes, 0);
		tp.startDateTicks = readTime.getTimeInMillis();
	}

	/**
	 * Calories are stored as thousandths of a kcal and shown truncated: a stored 452700 displays
	 * as 452 kcal. The sport is read from the selector first so the figure matches the current
	 * choice.
	 */
	void UpdateCalories() {
		tp.sport = RunGPSBase.getInstance().getSports()
				.TranslateBack(sportsSelect.GetSelectedItem());
		caloriesButton.SetText(Trans.t(196) + ": "
				+ (int) ((double) tp.getTrainingCalories() / 1000.0) + " kcal");
		invalidate();
	}

	void UpdateDate() {
		String date = "<" + FormatUtils.FormatDate(tp.startDateTicks) + ">";
		startDateButton.SetText(date);
		invalidate();
	}

	public void SetTrainingProfileTitle(String value) {
		tp.setName(value);
		titleButton.SetText(value.length() == 0 ? Trans.t(74) : value);
		invalidate();
	}

	public void SetTrainingProfileDescription(String value) {
		tp.description = value;
		descriptionButton.SetText(value.length() == 0 ? Trans.t(75) : value);
		invalidate();
	}

	/**
	 * Two parts are hours and minutes, three are hours, minutes and seconds: "1:30" gives 5400
	 * seconds, "1:30:15" gives 5415. Any other part count, a number that fails to parse, or a zero
	 * or negative total falls back to one hour.
	 */
	public void SetManualDuration(String value) {
		String[] time = FormatUtils.split(value, ':');
		int seconds = 0;
		if (time.length == 2) {
			try {
				int min = Integer.parseInt(time[0]) * 60 + Integer.parseInt(time[1]);
				min *= 60;
				seconds = min;
			}
			catch (Exception ex) {
				seconds = 0;
			}
		}
		else if (time.length == 3) {
			try {
				int min = Integer.parseInt(time[0]) * 60 + Integer.parseInt(time[1]);
				min *= 60;
				min += Integer.parseInt(time[2]);
				seconds = min;
			}
			catch (Exception ex) {
				seconds = 0;
			}
		}
		if (seconds <= 0)
			seconds = 3600;
		tp.manualDuration = seconds;
		durationButton.SetText(Trans.t(103) + ": "
				+ FormatUtils.FormatTimeShort(tp.manualDuration));
		UpdateCalories();
		invalidate();
	}

	/**
	 * Accepts a comma as the decimal point and reads the value in the display unit, storing
	 * meters: "5" gives 5000 m; with a non-meter format 5 gives about 8046.7 m. Unparseable text
	 * stores 0.
	 */
	public void SetManualDistance(String value) {
		value = value.replace(',', '.');
		double dist = 0.0;
		try {
			dist = Double.parseDouble(value);
		}
		catch (Exception ex) {
			dist = 0.0;
		}
		dist *= 1000.0;
		dist /= (FormatUtils.distanceFormat == DistanceFormat.METERS ? 1.0 : 0.621371);
		tp.manualDistance = dist;
		distanceButton.SetText(Trans.t(22) + ": "
				+ FormatUtils.FormatDistance(tp.manualDistance / 1000.0) + " "
				+ FormatUtils.DistanceUnit());
		UpdateCalories();
		invalidate();
	}

	/**
	 * Entered kcal are scaled by 1000 to match the stored unit, so 450 becomes 450000; unparseable
	 * text stores 0.
	 */
	public void SetManualCalories(String value) {
		int calories = 0;
		try {
			calories = Integer.parseInt(value);
		}
		catch (Exception ex) {
			calories = 0;
		}
		tp.setTrainingCalories(calories * 1000);
		UpdateCalories();
	}

	/**
	 * Each input dialog gets this dialog as parent and a tag naming the field it edits.
	 */
	@Override
	public void UVAction(UVGuiObject sender) {
		if (sender == titleButton) {
			AndroidInputDialog d = new AndroidInputDialog("manualTrainingProfileDialog:title",
								  Trans.t(106), tp.getName(),
								  Trans.t(148));
			d.SetParent(this);
			UVGui.GetInstance().DisplayDialog(d);
		}
		else if (sender == descriptionButton) {
			AndroidInputDialog d = new AndroidInputDialog("manualTrainingProfileDialog:description",
								  Trans.t(126), tp.description,
								  Trans.t(148));
			d.SetParent(this);
			UVGui.GetInstance().DisplayDialog(d);
		}
		else if (sender == durationButton) {
			AndroidInputDialog d = new AndroidInputDialog("manualTrainingProfileDialog:duration",
								  Trans.t(107) + " " + Trans.t(150),
								  tp.manualDuration == 0 ? "00:00"
										: FormatUtils.FormatTimeShort(tp.manualDuration),
								  Trans.t(148));
			d.SetParent(this);
			UVGui.GetInstance().DisplayDialog(d);
		}
		else if (sender == distanceButton) {
			AndroidInputDialog d = new AndroidInputDialog("manualTrainingProfileDialog:distance",
								  Trans.t(22) + " (" + FormatUtils.DistanceUnit() + ")",
								  FormatUtils.FormatDistance(tp.manualDistance / 1000.0),
								  Trans.t(148));
			d.SetParent(this);
			UVGui.GetInstance().DisplayDialog(d);
		}
		else if (sender == caloriesButton) {
			AndroidInputDialog d = new AndroidInputDialog("manualTrainingProfileDialog:calories",
								  Trans.t(196) + " (kcal)",
								  "" + (int) ((double) tp.getTrainingCalories() / 1000.0),
								  Trans.t(148));
			d.SetParent(this);
			UVGui.GetInstance().DisplayDialog(d);
		}
		else if (sender == startDateButton)
			UVGui.GetInstance().DisplayDialog(dateSelectionDialog);
		else if (sender == button1) { // OK
			// The slot and sport are read here because selector changes are not copied into the
			// profile as they happen.
			ReadDate();
			tp.sport = RunGPSBase.getInstance().getSports()
					.TranslateBack(sportsSelect.GetSelectedItem());
			tp.SaveXml();
			TrainingLogDialog.GetInstance().NeedsUpdate();
			UVGui.GetInstance().DisplayDialog(new TrainingLogMenuDialog());
		}
		else if (sender instanceof UVHorizImageTextButton) {
			ReadDate();
			UpdateDate();
			UpdateCalories();
		}
		else
			super.UVAction(sender);
	}

	/**
	 * The back key acts as a click on button2 and is consumed; without button2 the default
	 * handling runs.
	 */
	@Override
	public boolean OnKeyUp(char key, int keyCode, boolean longPressed) {
		// 4 is the back key
		if (keyCode == 4 && button2 != null)
			{
			button2.Click();
			return true; }
		return super.OnKeyUp(key, keyCode, longPressed);
	}

	@Override
	public void setDate(Calendar date) {
		// The picker's calendar replaces the stored day and is combined at once with the current
		// slot, so the shown date updates immediately.
		dateOnly = date;
		ReadDate();
		UpdateDate();
	}

}

/*
 * Builds a month-by-month training log as a scrollable list of buttons. For each day of the
 * selected month it merges planned items from the training plan with recorded training profiles
 * and sorts them by time of day. Week, today and day header rulers go above each day's entries.
 * Init rebuilds the list only when the month, the year or the needsUpdate flag has changed, and it
 * fills two maps that UVAction later uses to find the item or profile a tapped button stands for.
 * The arrow buttons step the month and rerun Init on a background thread behind an hourglass
 * before the dialog is displayed again.
 */
package de.alsanor.rungps_uv_pro_full.coreuv.gui.dialogs;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.view.KeyEvent;

import de.alsanor.framework.rungps.coreuv.components.translation.Trans;
import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;
import de.alsanor.framework.rungps.coreuv.data.sports.Sports;
import de.alsanor.framework.rungps.coreuv.data.training.TrainingProfile;
import de.alsanor.framework.rungps.coreuv.data.training.Trainings;
import de.alsanor.framework.rungps.coreuv.data.training_plan.TrainingPlan;
import de.alsanor.framework.rungps.coreuv.data.training_plan.TrainingPlanItem;
import de.alsanor.framework.rungps.coreuv.gui.android.HourGlass;
import de.alsanor.framework.rungps.guiuv.UVGui;
import de.alsanor.framework.rungps.guiuv.UVGuiObject;
import de.alsanor.framework.rungps.guiuv.buttons.UVButton;
import de.alsanor.framework.rungps.guiuv.buttons.UVImageButton;
import de.alsanor.framework.rungps.guiuv.dialogs.UVScrollablePaneDialog;
import de.alsanor.framework.rungps.guiuv.horiz_buttons.UVHorizImageTextButton;
import de.alsanor.framework.rungps.guiuv.horiz_buttons.UVHorizRuler;
import de.alsanor.framework.rungps.guiuv.listeners.UVActionListener;
import de.alsanor.framework.rungps.guiuv.skins.UVSkin;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.gui_threads.TrainingProfileWorkerGuiThread;

import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Vector;

public class TrainingLogDialog extends UVScrollablePaneDialog implements UVActionListener
{
	/**
	 * Colours are read from the skin once, when the instance is built.
	 */
	final int C_TODAY_HEADLINE_FG = UVSkin.color("trainingLogTodayHeadlineFG");
	final int C_TODAY_HEADLINE_BG = UVSkin.color("trainingLogTodayHeadlineBG");
	final int C_DAY_HEADLINE_FG = UVSkin.color("trainingLogDayHeadlineFG");
	final int C_DAY_HEADLINE_BG = UVSkin.color("trainingLogDayHeadlineBG");
	final int C_WEEK_HEADLINE_FG = UVSkin.color("trainingLogWeekHeadlineFG");
	final int C_WEEK_HEADLINE_BG = UVSkin.color("trainingLogWeekHeadlineBG");
	final int C_ELEMENT_FG = UVSkin.color("trainingLogElementFG");
	final int C_ELEMENT_BG = UVSkin.color("trainingLogElementBG");

	/**
	 * Both maps are keyed by button ID. Profiles are keyed by their training dir file path. Plan
	 * items are keyed by the decimal counter that follows "trainingPlanItem:" in the ID.
	 */
	HashMap<String, TrainingProfile> trainingProfileDic = new HashMap<String, TrainingProfile>();
	HashMap<String, TrainingPlanItem> trainingPlanItemDic = new HashMap<String, TrainingPlanItem>();
	
	UVImageButton leftButton = new UVImageButton();
	UVImageButton rightButton = new UVImageButton();
	
	/**
	 * The month is zero-based like Calendar.MONTH (0–11). The -1 values never match a real month
	 * or year, so the first comparison in Init always fails.
	 */
	int selectedMonth = 0;
	int lastSelectedMonth = -1;
	int selectedYear = 0;
	int lastSelectedYear = -1;
	Paint textPaint = new Paint();
	Sports sports = RunGPSBase.getInstance().getSports();
	
	/**
	 * Orders plan items and profiles together by seconds since midnight. A plan item's timeOfDay
	 * is in minutes, so 90 becomes 5400. Any object that is not a TrainingPlanItem is cast to
	 * TrainingProfile. Equal times return 0, and because Collections.sort is stable, plan items
	 * stay ahead of profiles at the same time, since they are added first.
	 */
	public class CompareByTimeComparator implements Comparator<Object>
	{
		public int compare(Object o1, Object o2) 
		{
			int ti1;
			int ti2;
			
			if(o1 instanceof TrainingPlanItem) ti1 = ((TrainingPlanItem)o1).timeOfDay * 60;
			else ti1 = TrainingProfileTimeOfDaySecs((TrainingProfile) o1);
				
			if(o2 instanceof TrainingPlanItem) ti2 = ((TrainingPlanItem)o2).timeOfDay * 60;
			else ti2 = TrainingProfileTimeOfDaySecs((TrainingProfile) o2);

			if(ti1 > ti2) return 1;
			if(ti1 == ti2) return 0;
			return -1;
		}
	}
	
	// -----------------------------------------------------------------
	
	private TrainingLogDialog()
	{
		// Reached only through GetInstance.
		super("", "", "-", Trans.t(592), Trans.t(73));

		SetButtonHeight(30);
		SetHeadlineHeight(UVGui.Scale(44));
		
		leftButton.SetPicture("left");
		leftButton.SetActionListener(this);
		rightButton.SetPicture("right");
		rightButton.SetActionListener(this);
		
		// The log opens on the current month.
		Calendar cal = Calendar.getInstance();
		selectedMonth = cal.get(Calendar.MONTH);
		selectedYear = cal.get(Calendar.YEAR);
	}
	
	// -----------------------------------------------------------------
	
	static TrainingLogDialog instance;
	
	/**
	 * Created on the first call and reused afterwards, so the selected month survives closing and
	 * reopening the dialog.
	 */
	static public TrainingLogDialog GetInstance()
	{
		if(instance == null)
		{
			instance = new TrainingLogDialog();
		}
		return instance;
	}
	
	// -----------------------------------------------------------------
	
	boolean needsUpdate = true;
	
	/**
	 * Forces the next Init to rebuild even when the month and year are unchanged.
	 */
	public void NeedsUpdate()
	{
		needsUpdate = true;
	}
	
	// -----------------------------------------------------------------
	
	int TrainingProfileTimeOfDaySecs(TrainingProfile tp)
	{
		// Uses the device's local clock time of the profile's start. For example, 07:30:15 gives
		// 7*3600 + 30*60 + 15 = 27015.
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(tp.startDateTicks);
		return cal.get(Calendar.HOUR_OF_DAY) * 3600 + cal.get(Calendar.MINUTE) * 60 
				+ cal.get(Calendar.SECOND);
	}
	
	// -----------------------------------------------------------------
	
	public void Init()
	{
		// Skips the costly rebuild when nothing has changed since the last build.
		if(selectedMonth == lastSelectedMonth && selectedYear == lastSelectedYear
				&& needsUpdate == false)
			return;
		lastSelectedMonth = selectedMonth;	
		lastSelectedYear = selectedYear;	
		needsUpdate = false;
		
		// Resets scroll and selection and empties the list and both maps. The button list is
		// cleared under its lock because Init runs on a worker thread.
		SetTopButtonIndex(0);
		selectedButtonIndex = 0;
		synchronized (buttons) { buttons.clear(); }
		numberOfRealButtons = 0;
		trainingProfileDic.clear();
		trainingPlanItemDic.clear();
		
		// The first day of the month anchors the lookups. getActualMaximum gives the real month
		// length, for example 29 for February 2024.
		Calendar cal = new GregorianCalendar(selectedYear, selectedMonth, 1);
		int maxDays = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
		
		// Profiles are fetched once for the month and filtered per day below.
		Vector<TrainingProfile> profiles = Trainings.Find(cal, true);
		TrainingPlan trainingPlan = RunGPSBase.getInstance().getTrainingPlan();
		int activityCounter = 0;
		
		// The loop always counts to 31 and stops once day passes maxDays. A lenient
		// GregorianCalendar would otherwise roll day 31 of a 30-day month into the next month.
		for(int day = 1; day < 32; day++)
		{
			Calendar thisDate = null;
			
			try 
			{
				thisDate = Calendar.getInstance();
				thisDate = new GregorianCalendar(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), day);
			
				if(day > maxDays) break;
			}
			catch(Exception exc)
			{
				exc.printStackTrace();
				break;
			}
		
			// A week ruler appears only on plan days 0, 7, 14 and so on that fall inside the
			// plan's duration. It is labelled with a one-based week number, so plan day 14 shows
			// week 3.
			int trainingDay = trainingPlan.GetTrainingDay(thisDate);
			if(trainingDay >= 0 && trainingDay < trainingPlan.duration
					&& trainingDay % 7 == 0)
			{
				int week = trainingDay / 7;
			 	UVHorizImageTextButton btn = new UVHorizRuler("", 
			 			"wcal", Trans.t(136) + " " + (week + 1));
			 	AddButton(btn);
			 	btn.SetBackgroundColor(C_WEEK_HEADLINE_BG);
			 	btn.SetForeColor(C_WEEK_HEADLINE_FG);
			}
			
			Calendar now = Calendar.getInstance();
			// The today ruler's index becomes the top and selected row, so the list opens scrolled
			// to today.
			if(isSameDay(now, thisDate))
			{
				SetTopButtonIndex(buttons.size());
				selectedButtonIndex = topButtonIndex;
				
				UVHorizImageTextButton btn = new UVHorizRuler("", null, Trans.t(135));
				AddButton(btn);
				btn.SetFontStyle(Typeface.BOLD);
				btn.SetForeColor(C_TODAY_HEADLINE_FG);
				btn.SetBackgroundColor(C_TODAY_HEADLINE_BG);
			}
			
			// Plan items are matched by the one-based plan day number. Profiles are matched by the
			// calendar day of their start.
			Vector<TrainingPlanItem> items = trainingPlan.FindMatching(trainingDay + 1);
			Vector<Object> matchingItems = new Vector<Object>();
			for(TrainingPlanItem tpi : items) matchingItems.add(tpi);
			for(TrainingProfile tp : profiles)
			{
				Calendar date = Calendar.getInstance();
				date.setTimeInMillis(tp.startDateTicks);
				if(isSameDay(date, thisDate)) matchingItems.add(tp);
			}
			
			// A day header is added only when the day has entries. "%ta" gives the abbreviated
			// weekday, and the plan day number is appended when the day lies inside the plan.
			if(matchingItems.size() > 0)
			{
				String dateText = String.format("%ta", thisDate) + " " + day;
				if(trainingDay >= 0 && trainingDay < trainingPlan.duration)
					dateText += ", " + Trans.t(95) + " " + (trainingDay + 1);
			 	UVHorizImageTextButton btn = new UVHorizRuler("", null, dateText);
				AddButton(btn);
				if(isSameDay(Calendar.getInstance(), thisDate)) btn.SetForeColor(C_TODAY_HEADLINE_FG);
				else btn.SetForeColor(C_DAY_HEADLINE_FG);
				btn.SetBackgroundColor(C_DAY_HEADLINE_BG);
				
				// Sorting happens after the header is added, so only the entries under it are
				// ordered.
				Collections.sort(matchingItems, new CompareByTimeComparator());
					
				for(Object o : matchingItems)
				{
					if(o instanceof TrainingPlanItem )
					{
						TrainingPlanItem tpi = (TrainingPlanItem) o;

			        	// Plan items use "spr_" icons and profiles use "sp_" icons, with a default
			        	// icon for sports that are not standard. For known sports the sport name
			        	// is stripped from the text, since the icon shows it.
			        	boolean sportKnown = sports.IsStdSport(tpi.sport);
			        	String sportIcon = sportKnown ? "spr_" + tpi.sport
			        			: "spr_default";
			        	String activityString = tpi.ToString();
			        	if(sportKnown)
			        		activityString = activityString.replace(sports.Translate(tpi.sport) + " ", "");
			        	// activityCounter runs across the whole month, so each plan item ID stays
			        	// unique even when several days share the same item.
			        	btn = new UVHorizImageTextButton("trainingPlanItem:" + activityCounter, sportIcon, activityString);
			        	btn.SetNumberOfLines(2);
			        	AddButton(btn);
			        	btn.SetBackgroundColor(C_ELEMENT_BG);
			        	btn.SetForeColor(C_ELEMENT_FG);
			        	trainingPlanItemDic.put("" + activityCounter, tpi);
			        	activityCounter++;
					}
					
					if(o instanceof TrainingProfile)
					{
						TrainingProfile tp = (TrainingProfile) o;

			        	boolean sportKnown = sports.IsStdSport(tp.sport);
			        	String sportIcon = sportKnown ? "sp_" + tp.sport
			        			: "sp_default";
			        	String activityString;
			        	// The profile currently being recorded shows a fixed text instead of its
			        	// summary.
			        	if(checkIfTrainingRecordingRunning(tp))
			        		activityString = Trans.t(339);
			        	else activityString = tp.ToString();
			        	if(sportKnown)
			        		activityString = activityString.replace(sports.Translate(tp.sport) + " ", "");
			        	// The file path serves as both the button ID and the map key, which is how
			        	// UVAction finds the profile again.
			        	btn = new UVHorizImageTextButton(tp.getTrainingDirFilePath(), sportIcon, activityString);
			        	btn.SetNumberOfLines(2);
			        	AddButton(btn);
			        	btn.SetBackgroundColor(C_ELEMENT_BG);
			        	btn.SetForeColor(C_ELEMENT_FG);
			        	trainingProfileDic.put(tp.getTrainingDirFilePath(), tp);
					}
				}
			}
		}
				
		// An empty month still shows a single placeholder ruler.
		if(buttons.size() == 0)
		{
		 	UVHorizImageTextButton btn = new UVHorizRuler("", null, Trans.t(342));
		 	AddButton(btn);
		}
		
		JumpOverRulers();
		
		// Reapplying the current bounds lays out the new buttons and repositions the arrows.
		SetDimension(x, y, width, height);
		this.invalidate();
	}
	
	// -----------------------------------------------------------------
	
	boolean checkIfTrainingRecordingRunning(TrainingProfile tp)
	{
		// A profile counts as recording when it is the app's current training profile (same dir
		// file path) and that profile's lap stopwatch is running.
		if(tp == null) return false;
	
			return (tp.getTrainingDirFilePath().equals(RunGPSBase.getInstance().getTrainingProfile().getTrainingDirFilePath())
					&& RunGPSBase.getInstance().getTrainingProfile().getLapStopWatch().IsRunning());
	}

	// -----------------------------------------------------------------
	
	@Override
	public void SetDimension(int x, int y, int w, int h)
	{
		super.SetDimension(x, y, w, h);
	
		int topLineHeight = UVGui.Scale(40);
		leftButton.SetDimension(x, y + UVGui.Scale(2), topLineHeight * 3 / 4, topLineHeight);
		rightButton.SetDimension(x + w - topLineHeight * 3 / 4, y + UVGui.Scale(2), topLineHeight * 3 / 4, topLineHeight);
	}

	// -----------------------------------------------------------------
	
	@Override
    public void Dispose() 
	{
	}

	// -----------------------------------------------------------------
	
	@Override
	public void Paint(Canvas canvas)
	{
		// Draws the title and then the month name and year (e.g. "March 2024"), each centred
		// horizontally in the headline.
		super.Paint(canvas);
		leftButton.Paint(canvas);
		rightButton.Paint(canvas);
		
		String title = Trans.t(439);
		
		Rect bounds = new Rect();
		paint.getTextBounds(title, 0, title.length(), bounds);
		int textWidth = bounds.width();
		paint.setColor(Color.WHITE);
		canvas.drawText(title, x + (width - textWidth) / 2, 
				y + UVGui.Scale(20), paint);
		
		Calendar calendar = new GregorianCalendar(selectedYear, selectedMonth, 1);
		String monthText = String.format("%tB %tY", calendar, calendar);
		paint.getTextBounds(monthText, 0, monthText.length(), bounds);
		textWidth = bounds.width();
		canvas.drawText(monthText, x + (width - textWidth) / 2, 
				y + UVGui.Scale(40), paint);
	}
	
	// -----------------------------------------------------------------
	
	@Override
	public boolean OnMouseDown(int _x, int _y)
	{
		// Each touch goes to both arrows first and then to the scrolling list.
		leftButton.OnMouseDown(_x, _y);
		rightButton.OnMouseDown(_x, _y);

		return super.OnMouseDown(_x, _y);
	}

	@Override
	public boolean OnMouseUp(int _x, int _y)
	{
		leftButton.OnMouseUp(_x, _y);
		rightButton.OnMouseUp(_x, _y);

		return super.OnMouseUp(_x, _y);
	}
	
	// -----------------------------------------------------------------

	@Override
	public boolean OnKeyUp(char unicodeChar, int keyCode, boolean altDown)
	{
		// Back triggers button2, which is the exit path. The left and right D-pad keys step the
		// month like the arrows do.
		if (keyCode ==  KeyEvent.KEYCODE_BACK && button2 != null) 
		{
			button2.Click();
			return true;
		}
		
		if (keyCode ==  KeyEvent.KEYCODE_DPAD_LEFT) 
		{
			leftButton.Click();
			return true;
		}

		if (keyCode ==  KeyEvent.KEYCODE_DPAD_RIGHT) 
		{
			rightButton.Click();
			return true;
		}
		
		return super.OnKeyUp(unicodeChar, keyCode, altDown); 
	}

	@Override
	public void UVAction(UVGuiObject object) 
	{
		// Stepping back from month 0 wraps to month 11 of the previous year.
		if(object == leftButton)			// previous  
		{
		    selectedMonth--;
            if(selectedMonth < 0)
            {
                selectedMonth = 11;
                selectedYear--;
            }
            
            HourGlass.show();
            // Init changes selectedMonth/lastSelectedMonth, so it rebuilds. It runs off the UI
            // thread, and the dialog is displayed again afterwards to show the new list.
            Thread thread = new Thread()
            {  
                  public void run()
                  {
            		TrainingLogDialog.this.Init();
        			UVGui.GetInstance().DisplayDialog(TrainingLogDialog.this);
                	HourGlass.hide();
                  }
             };
             thread.start();
		}
		
		else if(object == rightButton)		// next
		{
		    // Stepping forward from month 11 wraps to month 0 of the next year.
		    selectedMonth++;
            if(selectedMonth > 11)
            {
                selectedYear++;
                selectedMonth = 0;
            }
            
            HourGlass.show();
            Thread thread = new Thread()
            {  
                  public void run()
                  {
            		TrainingLogDialog.this.Init();
        			UVGui.GetInstance().DisplayDialog(TrainingLogDialog.this);
                	HourGlass.hide();

                  }
             };
             thread.start();
		}
		
		else if(object instanceof UVHorizImageTextButton)
		{
			// The entry is found through selectedButtonIndex rather than through the object passed
			// in. An index out of range falls back to 0.
			if(buttons.isEmpty()) return;
			if(selectedButtonIndex < 0 || selectedButtonIndex >= buttons.size()) selectedButtonIndex = 0;
			UVButton button = buttons.get(selectedButtonIndex);
			String id = button.getID();
			if(button instanceof UVHorizImageTextButton && id != null && id.length() > 0)
			{
				// Stripping the prefix leaves the counter string used as the plan item map key.
				if(id.startsWith("trainingPlanItem:"))
				{
					id = id.replace("trainingPlanItem:", "");
					TrainingPlanItem tpi = trainingPlanItemDic.get(id);
					UVGui.GetInstance().DisplayDialog(new TrainingPlanItemDialog(tpi));
				}
				else
				{
					TrainingProfile tp = trainingProfileDic.get(id);
					// The profile being recorded is not opened. Any other profile's info dialog is
					// shown from a worker thread behind the hourglass.
					if(!checkIfTrainingRecordingRunning(tp))
					{
						HourGlass.show();
						new TrainingProfileWorkerGuiThread(tp)
		                {  
		                      @Override
		                      public void run()
		                      {
									UVGui.GetInstance().DisplayDialog(new TrainingInfoDialog(tp));
				                	HourGlass.hide();
		                      }
		                }.start();
					}
						
				}
			}
			else if(button instanceof UVHorizImageTextButton) button.Click();
		}

		else if(object == button1)		// Aktionen (add)
		{
			// button1 opens the log's action menu.
			UVGui.GetInstance().DisplayDialog(new TrainingLogMenuDialog());
		}
		
		else if(object == button2)		// zurück (back)
		{
			// button2 reports to the listener that the dialog was exited, passing true.
			if(this.listener != null) this.listener.DialogExited(this.id, true);
		}

		else super.UVAction(object);
	}

	/**
	 * Compares only day, month and year, so times within the same local day match.
	 */
	boolean isSameDay(Calendar c1, Calendar c2)
	{
		return c1.get(Calendar.DAY_OF_MONTH) == c2.get(Calendar.DAY_OF_MONTH)
				&& c1.get(Calendar.MONTH) == c2.get(Calendar.MONTH)
				&& c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR);
	}
}

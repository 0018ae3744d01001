/*
 * Lets the user pick a day, month and year in a scrollable pane and shows the resulting date as
 * formatted text. Every action from a row rebuilds the date from the selectors and limits the day
 * range to that month's length. The date is then passed to the parent if the parent implements
 * UVDateListener.
 */
package de.alsanor.framework.rungps.guiuv.dialogs;

import de.alsanor.framework.rungps.coreuv.utils.FormatUtils;
import de.alsanor.framework.rungps.guiuv.UVGuiObject;
import de.alsanor.framework.rungps.guiuv.horiz_buttons.UVHorizImageTextButton;
import de.alsanor.framework.rungps.guiuv.horiz_buttons.UVHorizNumberSelect;
import de.alsanor.framework.rungps.guiuv.horiz_buttons.UVHorizRuler;
import de.alsanor.framework.rungps.guiuv.horiz_buttons.UVHorizSelect;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class UVDateSelectionDialog extends UVScrollablePaneDialog {

	/**
	 * These are read by field initializers and by the constructor, so SetTitles must run before a
	 * dialog is built if its rows are to have titles.
	 */
	static String dayTitle, monthTitle, yearTitle;
	UVHorizRuler dateRuler = new UVHorizRuler("", "dt", "");
	UVHorizNumberSelect daySelect = new UVHorizNumberSelect("", dayTitle, "", 1.0f, 1.0f, 31.0f);
	UVHorizSelect monthSelect;
	UVHorizNumberSelect yearSelect = new UVHorizNumberSelect("", yearTitle, "", 2000, 2000, 2100);
 	Calendar date;
	
	public static void SetTitles(String dayTitle1, String monthTitle1, String yearTitle1) {
		dayTitle = dayTitle1;
		monthTitle = monthTitle1;
		yearTitle = yearTitle1;
	}
	
	public UVDateSelectionDialog(String id, String title, String captionText,
			Calendar date, String buttonText1, String buttonText2) {
		super(id, title, "-", buttonText1, buttonText2);
		this.date = date;
		
        UVHorizRuler caption = new UVHorizRuler("", null, captionText + ":");
		AddButton(caption);
		yearSelect.SetValue(date.get(Calendar.YEAR));
		daySelect.SetValue(date.get(Calendar.DAY_OF_MONTH));
		AddButton(dateRuler);
		AddButton(daySelect);
		// Month names come from %tb, the locale's short name for the first day of each month.
		// Index i matches the zero-based Calendar.MONTH used for the initial selection.
		String[] monthNames = new String[12];
		for (int i=0; i<12; i++) {
 			Calendar c = new GregorianCalendar(2000, i, 1);
 			monthNames[i] = String.format("%tb", c);
		}
		monthSelect = new UVHorizSelect("", monthTitle, monthNames, date.get(Calendar.MONTH));
		AddButton(monthSelect);
		AddButton(yearSelect);
		UpdateDate();
	}
	
	void ReadDate() {
		int month = monthSelect.GetSelectedIndex();
		int year = (int) yearSelect.GetValue();
		// For example, month 1 of 2001 gives 28, so the day row then ranges from 1 to 28.
		int maxDaysOfMonth = new GregorianCalendar(year, month, 1).getActualMaximum(Calendar.DAY_OF_MONTH);
		daySelect.SetMinMax(1, maxDaysOfMonth);
		invalidate();
		int day = (int) daySelect.GetValue();
		date = new GregorianCalendar(year, month, day);
	}
	
	void UpdateDate() {
        dateRuler.SetText(FormatUtils.FormatDate(date.getTimeInMillis()));
        invalidate();
        if (parent != null && parent instanceof UVDateListener)
        	((UVDateListener) parent).setDate(date);
	}
	
	public Calendar GetDate() {
		return date;
	}
	
    public void UVAction(UVGuiObject button) {
    	ReadDate();
    	UpdateDate();
    	// Actions from UVHorizImageTextButton rows end here. Any other action also goes on to the
    	// superclass handler.
    	if (button instanceof UVHorizImageTextButton)
    		return;
		super.UVAction(button);
	}

}

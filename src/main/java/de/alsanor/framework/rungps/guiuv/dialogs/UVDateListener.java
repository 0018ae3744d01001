/*
 * Callback that receives the date a date dialog currently shows.
 */
package de.alsanor.framework.rungps.guiuv.dialogs;

import java.util.Calendar;

public interface UVDateListener {

	void setDate(Calendar date);
	
}

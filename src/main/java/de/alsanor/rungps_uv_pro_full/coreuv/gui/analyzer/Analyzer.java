/*
 * Builds HTML training reports. Each public report method collects training profiles and writes
 * wiki markup into a string. It saves diagrams, maps and icons as PNG attachments under the
 * reports directory, then hands the markup to WikiCompiler and returns what the compiler produces.
 * The methods share state in fields: pageName and suggestedNameForSaving are set when each report
 * starts and are later read by CopyImageResource, GetAttachmentFilePath and ExportReportAsZIP, so
 * an export always packages the most recent report. StopReportGeneration sets a flag that the list
 * reports poll and answer by returning null, and progress forwards percentages to the optional
 * progress bar.
 */
package de.alsanor.rungps_uv_pro_full.coreuv.gui.analyzer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;

import de.alsanor.framework.rungps.coreuv.components.diagram.DiagramDataProvider;
import de.alsanor.framework.rungps.coreuv.components.diagram.DiagramDataProvider.DiagramXType;
import de.alsanor.framework.rungps.coreuv.components.diagram.DiagramDataProvider.DiagramYType;
import de.alsanor.framework.rungps.coreuv.components.diagram.DiagramPainter;
import de.alsanor.framework.rungps.coreuv.components.diagram.TrainingDiagramDataProvider;
import de.alsanor.framework.rungps.coreuv.components.map.MapMode;
import de.alsanor.framework.rungps.coreuv.components.map.MapPainter;
import de.alsanor.framework.rungps.coreuv.components.reference_position.ReferencePosition;
import de.alsanor.framework.rungps.coreuv.components.translation.Trans;
import de.alsanor.framework.rungps.coreuv.components.upload_download.EasyZip;
import de.alsanor.framework.rungps.coreuv.components.wiki.WikiCompiler;
import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;
import de.alsanor.framework.rungps.coreuv.data.sports.Sports;
import de.alsanor.framework.rungps.coreuv.data.training.Lap;
import de.alsanor.framework.rungps.coreuv.data.training.MapIndexDrawableObject;
import de.alsanor.framework.rungps.coreuv.data.training.Pause;
import de.alsanor.framework.rungps.coreuv.data.training.TrainingEntry;
import de.alsanor.framework.rungps.coreuv.data.training.TrainingEntryType;
import de.alsanor.framework.rungps.coreuv.data.training.TrainingProfile;
import de.alsanor.framework.rungps.coreuv.data.training.Trainings;
import de.alsanor.framework.rungps.coreuv.utils.FileUtils;
import de.alsanor.framework.rungps.coreuv.utils.FormatUtils;
import de.alsanor.framework.rungps.frameworks.gps.Coord2;
import de.alsanor.framework.rungps.frameworks.gps.Position;
import de.alsanor.framework.rungps.guiuv.UVGui;
import de.alsanor.framework.rungps.guiuv.graphics.UVStdProgressBar;
import de.alsanor.framework.rungps.guiuv.resources.UVResourceManager;
import de.alsanor.framework.rungps.guiuv.utils.Rectangle;
import de.alsanor.rungps_uv_pro_full.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Vector;

public class Analyzer
{
	/**
	 * Prefix that ExportReportAsZIP puts before an error message, so a caller can tell a failure
	 * text from the zip path returned on success.
	 */
	public static final String ERROR_TAG = "ERROR_";
	/**
	 * Sentinel dates. A from or to date equal to one of these marks an open range, and the report
	 * headers print the range only when neither sentinel is given. GregorianCalendar counts months
	 * from zero, so month 1 here is February. MIN_CALENDAR also seeds the grouping in MonthsReport
	 * and WeeksReport as "no group open yet".
	 */
	public static final Calendar MIN_CALENDAR = new GregorianCalendar (2007, 1, 1);
	public static final Calendar MAX_CALENDAR = new GregorianCalendar (2107, 1, 1);
	/**
	 * Stylesheet that the compiled pages use. The constructor copies it into the reports directory
	 * once, and ExportReportAsZIP adds it to every zip.
	 */
	final static String CSS_FILENAME = "rungps_v5.css";
	final static String TRAINING_COMPARISON_MAPNAME = "map.png"; 
	/**
	 * Pixel height of every diagram bitmap; the width comes from getMapAndDiagramWidth.
	 */
	final static int DIAGRAM_HEIGHT = 140;
	/**
	 * Length of one row of the interval table in TrainingAnalysisReport: 2 * 60 * 1000 = 120000 ms
	 * of elapsed time per row.
	 */
	final static int INTERVAL_LENGTH_MINUTES = 2;
	/**
	 * Stroke paint for the frame drawn around each diagram and map image; the constructor sets its
	 * colour and style.
	 */
	Paint blackPaint = new Paint ();
	
	/**
	 * Set by StopReportGeneration and cleared at the start of each report; the report methods
	 * check it between steps and return null once it is true.
	 */
	boolean stopReportGeneration = false;
	/**
	 * Name of the report page being built. It decides the attachment folder and the HTML name that
	 * ExportReportAsZIP packs, and it stays set after the report ends.
	 */
	String pageName; 
	/**
	 * Base name for the exported zip. Each report sets it, and ExportReportAsZIP removes separator
	 * and special characters from it before use.
	 */
	String suggestedNameForSaving; 
	UVStdProgressBar progressBar;
	WikiCompiler wikiCompiler; 
	String reportsDir;
    
    /**
     * Resolves the reports directory from RunGPSBase and prepares a WikiCompiler that writes there
     * with the stylesheet name. It copies the bundled stylesheet from the raw resources only when
     * the file is missing. progressBar may be null, in which case progress does nothing.
     */
    public Analyzer (UVStdProgressBar progressBar)
    {
    	this.progressBar = progressBar;
        reportsDir = RunGPSBase.getInstance().GetReportsDir (); 
        String cssFile = reportsDir + File.separatorChar + CSS_FILENAME;
        wikiCompiler = new WikiCompiler (reportsDir, CSS_FILENAME);
        
		// The copy happens only once per reports directory; an existing stylesheet is left as it
		// is.
		if (! new File (cssFile).exists ())
		{
			UVResourceManager.getInstance ().copyRawResourceToFile (R.raw.rungps_v5, cssFile);
		}
		blackPaint.setColor(Color.BLACK);
		blackPaint.setStyle(Paint.Style.STROKE);
    }
    
    
    /**
     * Requests that the running report stop. The flag is only read at check points inside the
     * report methods, which then return null. The bar passed to the constructor is swapped for a
     * new detached one, so later progress calls no longer reach it, and the swap lasts for the
     * life of this object.
     */
    public void StopReportGeneration ()
    {
    	stopReportGeneration = true;
		progressBar = new UVStdProgressBar(); // avoid NPE
    }
    
    void progress (int percent)
    {
    	// Without a progress bar, progress updates are simply dropped.
    	if (progressBar == null) return;
    	progressBar.SetProgress(percent);
    }
            
    /**
     * Builds the path under which WikiCompiler looks for an attachment:
     * reportsDir/pageName-att/fileName-dir/1, followed by the suffix that WikiCompiler derives
     * from the file name. For pageName "TrainingReport" and "speedDiagram.png" the folder is
     * reportsDir/TrainingReport-att/speedDiagram.png-dir/. ExportReportAsZIP walks exactly this
     * two-level layout.
     */
    String GetAttachmentFilePath (String pageName, String fileName)
    {
    	return reportsDir + File.separatorChar + pageName + "-att" + File.separatorChar + fileName + "-dir" + File.separatorChar + "1" +
    		wikiCompiler.GetSuffix (fileName);
    }
    
    /**
     * Copies the named image resource as a PNG attachment of the current pageName, so it must run
     * after the report has set pageName. It returns whether the copy worked; callers insert the
     * image link only on true and otherwise fall back to text or to nothing.
     */
    boolean CopyImageResource (String resourceName)
    {
    	String fileName = resourceName + ".png";
    	String filePath = GetAttachmentFilePath (pageName, fileName);
		// The nested attachment folder does not exist yet for a fresh page, so it is created
		// before the copy writes into it.
		new File (filePath).getParentFile().mkdirs();
    	return UVResourceManager.getInstance ().CopyImageTo (resourceName, filePath, false);
    }
	
    /**
     * Packs the last generated report into a zip in the exports directory and returns the zip
     * path, or ERROR_TAG followed by a message. A report must have run first, because only the
     * report methods set pageName and suggestedNameForSaving.
     */
    public String ExportReportAsZIP ()
    {
    	// Without a generated report there is nothing to pack, so the error text is returned right
    	// away.
    	if (pageName == null) return ERROR_TAG + "data missing";
    	
    	// source files
    	Vector<String> filesToZip = new Vector<String> (); 
    	
    	// Entries are paths relative to reportsDir, which is handed to EasyZip as the base
    	// directory below.
    	filesToZip.add (pageName + ".html"); 
    	filesToZip.add (CSS_FILENAME); 
    	
    	String attachmentsDir = reportsDir + File.separatorChar + pageName + "-att";
    	if (new File (attachmentsDir).exists ())
    	{
    		for (File subDir : new File (attachmentsDir).listFiles ())
    			if (subDir.isDirectory ())
    			{
    				for (File file : subDir.listFiles ())
    					if (file.isFile ())
    					{
    						// The relative path is rebuilt from the two parent folder names, so
    						// only files exactly two levels below reportsDir/pageName-att are
    						// found.
    						filesToZip.add (file.getParentFile ().getParentFile ().getName () + File.separatorChar + 
    								file.getParentFile ().getName () + File.separatorChar + file.getName ());
    					}
    			}
    	}    	
        // cleanUp filename
        suggestedNameForSaving = suggestedNameForSaving.replace("\\", "");  
        // Together with the backslash removal before it, this chain deletes path separators,
        // colons, dollar signs, brackets, braces and equals signs one by one. For example, "Run
        // (a/b)" becomes "Run ab" before it is used as the zip name.
        suggestedNameForSaving = suggestedNameForSaving.replace("/", "");  
        suggestedNameForSaving = suggestedNameForSaving.replace(":", "");  
        suggestedNameForSaving = suggestedNameForSaving.replace("$", "");  
        suggestedNameForSaving = suggestedNameForSaving.replace("(", "");  
        suggestedNameForSaving = suggestedNameForSaving.replace(")", "");  
        suggestedNameForSaving = suggestedNameForSaving.replace("[", "");  
        suggestedNameForSaving = suggestedNameForSaving.replace("]", "");  
        suggestedNameForSaving = suggestedNameForSaving.replace("{", "");  
        suggestedNameForSaving = suggestedNameForSaving.replace("}", "");  
        suggestedNameForSaving = suggestedNameForSaving.replace("=", "");  

        // generate zip file name
        String fileName = RunGPSBase.getInstance().GetExportsDir() + File.separatorChar + suggestedNameForSaving + ".zip";

        // EasyZip reports failure through its return value; the message from getError is then
        // returned with ERROR_TAG in front.
        EasyZip zipper = new EasyZip (fileName);
        if (zipper.Create (reportsDir, filesToZip))
        	return fileName; 
        return ERROR_TAG + zipper.getError (); 
    }
    
    /**
     * Returns one apple image link per whole unit of kcal; the int cast drops the fraction.
     * Callers pass calories already scaled to apple units. For example, 1,250,000 stored units /
     * 500 / 1000 = 2.5, which gives two links. Zero or negative input gives an empty string.
     */
    String GetApples (double kcal)
    {
    	String s = ""; 
    	for (int i = 0; i < (int) kcal; i++) s += "[miniApple.png]"; 
    	return s; 	
    }
	
    /**
     * Calorie report for the trainings between the two dates: a table of each training's calories,
     * plus month and week summaries with apple icons. Stored calories are in thousandths of a
     * kilocalorie, as every division by 1000 before a kcal label shows. The header and the summary
     * tables are only known after the loop, so the markup holds $totalCalories, $monthReport and
     * $weekReport, which are replaced once at the end.
     */
    public String UserCaloriesReport (
    		Calendar fromDate, Calendar toDate)
    {
    	pageName = "CaloriesReport";
    	stopReportGeneration = false;
    	String userName = RunGPSBase.getInstance().getUserProfile().userName;
    	StringBuilder s = new StringBuilder ("!!!" + userName + "'s " + 
    			Trans.t(275) + "\n"); 
    	suggestedNameForSaving = pageName;
    	 
    	s.append("|__" + Trans.t(223) + "__|" + userName + "\n");
    	// The total is not known yet; $totalCalories is filled in after all trainings have been
    	// summed.
    	s.append("|__" + Trans.t(196) + "__|" + "$totalCalories kcal" + "\n");
        // The date range appears only when both dates are given and neither is a sentinel; an open
        // range prints no dates.
        if (fromDate != null && toDate != null && 
        		(! fromDate.equals(MIN_CALENDAR)) &&
        		(! toDate.equals (MAX_CALENDAR)))
        {
	        s.append("|__" + Trans.t(99) + "__|" +
	        		FormatUtils.FormatDate(fromDate.getTimeInMillis()) + "\n");
	        s.append("|__" + Trans.t(272) + "__|" +
	        		FormatUtils.FormatDate(toDate.getTimeInMillis()) + "\n");
        }
        
        // The apple image has to be attached before the compiled page refers to [miniApple.png].
        CopyImageResource ("miniApple");
        
        // placeholders for monthReport and weekReport
	    s.append("\\\\\n");
        s.append("!!" + Trans.t(348) + "\n$monthReport\n\\\\\n");
	    s.append("\\\\\n");
	    s.append("!!" + Trans.t(350) + "\n$weekReport\n\\\\\n");
        
	    // calories per training
        s.append("!!" + Trans.t(349) + "\n");
        // One apple stands for 500 kcal in this table, matching GetApples(calories / 500 / 1000.0)
        // below.
        s.append("\\\\\n||" + Trans.t(276) + "||" + Trans.t(196) + "\\\\(1 [miniApple.png] = 500 kcal)\n");
        
        progress (10);
        // Loading the profiles is the slow step, so the stop flag is checked right after it.
        Vector<TrainingProfile> trainings = Trainings.Find(fromDate, toDate);
        
	    if (stopReportGeneration) return null;
        progress (30);
  
        // Header rows of the two summary tables. A monthly apple stands for 3000 kcal and a weekly
        // one for 1000 kcal, matching the divisors used when a row is flushed.
        String monthReport = "||" + Trans.t(101) + "||" + Trans.t(196) + "\\\\(1 [miniApple.png] = 3000 kcal)\n";
        String weekReport = "||" + Trans.t(315) + "||" + Trans.t(196) + "\\\\(1 [miniApple.png] = 1000 kcal)\n";
        // These hold the label of the group being summed; null means no training has been seen
        // yet, so the first training always starts the sum.
        String lastWeek = null;        
        String lastMonth = null;
        double totalCalories = 0;
        double monthCalories = 0;
        double weekCalories = 0;
        int count = 0;
        
	    Sports sports = RunGPSBase.getInstance().getSports();
        for (TrainingProfile p : trainings)
        {
    	    // Stopping mid-loop discards the partial page and returns null.
    	    if (stopReportGeneration) return null;
            // Spreads the loop over 30 to 100 percent. With 7 trainings, the first step reports 30
            // and the last reports 6 * 70 / 7 + 30 = 90.
            progress ((count++) * 70 / trainings.size() + 30);
            
	        Calendar date = new GregorianCalendar ();
	        date.setTimeInMillis(p.startDateTicks);
	        
    		// Distance in metres, combining the recorded part and the manually entered part; it is
    		// shown in km through the division by 1000.
    		double distance = p.trainingDistanceLoadedFromXml + p.manualDistance;
    		s.append ("|");
    		
    		// icon if available
    		if (CopyImageResource ("sp_" + p.sport))  s.append ("[sp_" + p.sport + ".png] ");
    		
	        s.append (sports.Translate(p.sport) + " " +
	    	  		FormatUtils.FormatDistance(distance / 1000.0) + " " + FormatUtils.DistanceUnit ());
	        
    		s.append("\\\\" + FormatUtils.FormatDateTime(date.getTimeInMillis (), true));
    		if (p.getName() != null && p.getName().length() > 0) 
    			s.append("\\\\\"" + p.getName () + "\"");

			double calories = p.caloriesLoadedFromXml;
    		totalCalories += calories;
	        // Calories are shown truncated to whole kcal. For example, 749,999 stored units prints
	        // 749 kcal, and GetApples(1.49...) adds one apple.
	        s.append("|" + ((int) (calories / 1000.0)) + " kcal\\\\" + GetApples (calories / 500 / 1000.0) + "\n");
	        
	        // month report
            String nextMonth = String.format("%1$tb %1$tY", date);
            if (lastMonth == null || nextMonth.equals (lastMonth))
            {
            	monthCalories += calories;
            }
            else
            {
                // The int cast comes before the division by 1000, so the kcal value truncates:
                // 3,499,999 units prints 3499 kcal.
                monthReport += "|" + lastMonth + "|" + ((int) monthCalories)/1000 + " kcal\\\\" + GetApples (monthCalories / 3000 / 1000.0) + "\n";                
                monthCalories = calories;
            }
            lastMonth = nextMonth;
            
	        // week report
            String nextWeek = String.format("%tY ", date) + Trans.t(315) + " " + GetCalendarWeek(date);
            if (lastWeek == null || nextWeek.equals (lastWeek))
            {
            	weekCalories += calories;
            }
            else
            {
                weekReport += "|" + lastWeek + "|" + ((int) weekCalories)/1000 + " kcal\\\\" + GetApples (weekCalories / 1000 / 1000.0) + "\n";                
    	    	weekCalories = calories;
            }
            lastWeek = nextWeek;
        }
        // The last month and the last week are never closed inside the loop, so they are flushed
        // here. A trailing group whose total is zero gets no row.
        if (monthCalories != 0)
        {
            monthReport += "|" + lastMonth + "|" + ((int) monthCalories)/1000 + " kcal\\\\" + GetApples (monthCalories / 3000 / 1000.0) + "\n";                
        }
        if (weekCalories != 0)
        {
            weekReport += "|" + lastWeek + "|" + ((int) weekCalories)/1000 + " kcal\\\\" + GetApples (weekCalories / 1000 / 1000.0) + "\n";                
        }
        s.append("||" + Trans.t(277) + "||" + ((int) (totalCalories / 1000.0)) + " kcal" + "\n");
	    if (stopReportGeneration) return null;
        
	    s.append ("\n\\\\\n");
		if (CopyImageResource ("logo")) s.append ("[logo.png]\n");
        // Footer text with $v replaced by the version and build and $d by the current date and
        // time.
        s.append(Trans.t(306).replace("$v", RunGPSBase.version + " build " + RunGPSBase.build).
        		replace("$d", FormatUtils.FormatDateTime(Calendar.getInstance().getTimeInMillis(), false)) + "\n");
        
        // Careful: do not replace other words  beginning with $  ...
        String result = s.toString()
        .replace("$totalCalories", "" + ((int) (totalCalories / 1000.0)))
        .replace("$monthReport", monthReport)
        .replace("$weekReport", weekReport);

	    // WikiCompiler turns the markup into the page named pageName, using the attachments copied
	    // above; its return value is the result of the report.
	    result = wikiCompiler.Compile(pageName, result);
        progress (100);
        return result;
    }

    /**
     * One table per calendar month, with a row per training and a totals row closing each month.
     * Rows are written as the loop goes, and a month is closed when the next training falls in a
     * different year or month. Distances are in metres and durations in whole seconds. Speed is
     * metres * 3.6 / seconds, which is km/h, before it is passed to FormatSpeed.
     */
    public String MonthsReport (
    		Calendar fromDate, Calendar toDate)
    {
    	pageName = "MonthsReport";
    	stopReportGeneration = false;
    	String userName = RunGPSBase.getInstance().getUserProfile().userName;
    	StringBuilder s = new StringBuilder ("!!!" + userName + "'s " + 
    			Trans.t(313) + "\n"); 
    	suggestedNameForSaving = pageName;
    	 
    	s.append("|__" + Trans.t(223) + "__|" + userName + "\n");
        if (fromDate != null && toDate != null && 
        		(! fromDate.equals(MIN_CALENDAR)) &&
        		(! toDate.equals (MAX_CALENDAR)))
        {
	        s.append("|__" + Trans.t(99) + "__|" +
	        		FormatUtils.FormatDate(fromDate.getTimeInMillis()) + "\n");
	        s.append("|__" + Trans.t(272) + "__|" +
	        		FormatUtils.FormatDate(toDate.getTimeInMillis()) + "\n");
        }
        s.append("\n");
        
        progress (10);
        Vector<TrainingProfile> trainings = Trainings.Find(fromDate, toDate);
        
	    if (stopReportGeneration) return null;
        progress (40);
  
	    // monthStart begins as a copy of MIN_CALENDAR, which means "no month open".
	    Calendar monthStart = (Calendar) MIN_CALENDAR.clone();
        double totalDistance = 0; 
        double totalCalories = 0; 
        // Durations are summed in whole seconds as int.
        int totalDuration = 0; 
        int count = 0;
        
	    Sports sports = RunGPSBase.getInstance().getSports();
	    
        for (TrainingProfile p : trainings)
        {
	        Calendar date = new GregorianCalendar ();
	        date.setTimeInMillis(p.startDateTicks);
        	
        	// A new month section starts whenever the year or month differs from the open one. For
        	// the first training this is always true, because monthStart still holds the sentinel.
        	if ((monthStart.get (Calendar.YEAR) != date.get(Calendar.YEAR)) ||
        			(monthStart.get(Calendar.MONTH) != date.get (Calendar.MONTH)))
        	{
            	// The previous month's totals row and a reset of the sums come before the new
            	// heading. This step is skipped for the very first month, because nothing has been
            	// summed yet.
            	if (! monthStart.equals (MIN_CALENDAR))
            	{
    	    		s.append("|__" + Trans.t(311) + "__| | ");
    	            
    	    		s.append("|__" + 
    	    				FormatUtils.FormatDistance(totalDistance / 1000.0) + "__");
    	            s.append("|__" +
    	            		FormatUtils.FormatTimeStopWatch(totalDuration * 1000l) + "__");
    	            // For example, 10,000 m in 3,000 s gives 10000 * 3.6 / 3000 = 12 km/h. A zero
    	            // duration yields 0 instead of dividing by zero.
    	            s.append("|__" +
    	            		FormatUtils.FormatSpeed(totalDuration == 0 ? 
    	            				0 : totalDistance * 3.6 / totalDuration) + "__");
	                s.append("|__" + ((int) (totalCalories / 1000.0)) + "__\n\\\\\n");
            		totalDistance = 0; 
            		totalCalories = 0; 
            		totalDuration = 0; 
            	}
	    		s.append("\n\n!!" + String.format("%1$tb %1$tY", date) + "\n");

	    	    // Header row of the month table; the row after it puts the units under the
	    	    // matching columns.
	    	    s.append("||" + Trans.t(310) + "||" + Trans.t(125) + "||" + 
	        		Trans.t(106) + "||" + Trans.t(22) + "||" + Trans.t(103) + "||" + 
	        		Trans.t(127) + "||" + Trans.t(196) + "\n");
	    	    
	    		s.append("|| || || ||" + FormatUtils.DistanceUnit() + 
	    			"|| ||" + FormatUtils.SpeedUnit() + "||kcal" + "\n");
	    		// date becomes the open month; only its year and month are compared afterwards.
	    		monthStart = date;
        	}        	        	
        	
    		// 						date
            s.append("|" + String.format("%1$ta %1$td, %1$tR", date));
  
			// 	icon or name of sport
    		if (CopyImageResource ("sp_" + p.sport))  s.append ("|[sp_" + p.sport + ".png]");
    		else s.append ("|" + sports.Translate(p.sport));
	        
	        // training name (training anchor)
            if (p.getName() == null || p.getName().length() == 0)
                s.append("|" + Trans.t(74));
            else
                s.append("|" + p.getName());
            
    		// 	distance
    		double distance = p.trainingDistanceLoadedFromXml + p.manualDistance;
            // Distance in metres, recorded plus manual, shown in km.
            s.append("|" +
    	  		FormatUtils.FormatDistance(distance / 1000.0));
            
           	//  duration
            int duration = (int) (p.trainingTimeLoadedFromXmlTicks / 1000l + p.manualDuration);
            // Duration is the recorded milliseconds turned into whole seconds plus the manual
            // seconds; it is multiplied back to milliseconds for display.
            s.append("|" +
            		FormatUtils.FormatTimeStopWatch(duration * 1000l));
    		
            //  speed
            s.append("|" +
            		FormatUtils.FormatSpeed(duration == 0 ? 0 : distance * 3.6 / duration));

            //  calories
            double calories = p.caloriesLoadedFromXml;
            s.append("|" + ((int) (calories / 1000.0)) + "\n");

            totalDistance += distance;
            totalDuration += duration; 
            totalCalories += calories;
            
	        // Progress runs from 40 toward 100 as rows are written. count is incremented after
	        // use, so the first row reports 40.
	        progress (40 + count * 60 / trainings.size());
	        count ++;
        }
        
    	// Closes the last month, which the loop never closes. With no trainings, monthStart is
    	// still the sentinel and no totals row appears.
    	if (! monthStart.equals (MIN_CALENDAR))
    	{
    		s.append("|__" + Trans.t(311) + "__| | ");
            
    		s.append("|__" + 
    				FormatUtils.FormatDistance(totalDistance / 1000.0) + "__");
            s.append("|__" +
            		FormatUtils.FormatTimeStopWatch(totalDuration * 1000l) + "__");
            s.append("|__" +
            		FormatUtils.FormatSpeed(totalDuration == 0 ? 
            				0 : totalDistance * 3.6 / totalDuration) + "__");
            s.append("|__" + ((int) (totalCalories / 1000.0)) + "__\n");
    	}
    	
	    if (stopReportGeneration) return null;
        
	    s.append ("\n\\\\\n");
		if (CopyImageResource ("logo")) s.append ("[logo.png]\n");
        s.append(Trans.t(306).replace("$v", RunGPSBase.version + " build " + RunGPSBase.build).
        		replace("$d", FormatUtils.FormatDate(Calendar.getInstance().getTimeInMillis())) + "\n");
        
	    String result = wikiCompiler.Compile(pageName, s.toString());
        progress (100);
        return result;
    }

    /**
     * Groups the trainings by sport key in a HashMap, summing count, distance, duration and
     * calories per sport and keeping each sport's trainings in their loaded order. It then writes
     * an overview table with one row per sport and a grand total. After that comes one detail
     * table per sport, listing its trainings and ending with that sport's totals. HashMap
     * iteration gives no particular order of sports.
     */
    public String SportsReport (
    		Calendar fromDate, Calendar toDate)
    {
    	pageName = "SportsReport";
    	stopReportGeneration = false;
    	
    	Sports sports = RunGPSBase.getInstance().getSports ();
    	String userName = RunGPSBase.getInstance().getUserProfile().userName;
    	
    	StringBuilder s = new StringBuilder("!!!" + userName + "'s " + 
    			Trans.t(307) + "\n"); 
    	suggestedNameForSaving = pageName;
    	
    	s.append("|__" + Trans.t(223) + "__|" + userName + "\n");
        if (fromDate != null && toDate != null && 
        		(! fromDate.equals(MIN_CALENDAR)) &&
        		(! toDate.equals (MAX_CALENDAR)))
        {
	        s.append("|__" + Trans.t(99) + "__|" +
	        		FormatUtils.FormatDate(fromDate.getTimeInMillis()) + "\n");
	        s.append("|__" + Trans.t(272) + "__|" +
	        		FormatUtils.FormatDate(toDate.getTimeInMillis()) + "\n");
        }
        s.append("\n");
        
        HashMap<String,SportsInfo> info = new HashMap<String,SportsInfo> ();
        progress (10);
       	Vector<TrainingProfile> trainings = Trainings.Find(fromDate, toDate);
   	    // The stop flag is checked after the slow load and again after each phase below.
   	    if (stopReportGeneration) return null;
        progress (40);

        // Collect Data
        for (TrainingProfile p2 : trainings)
        {
        	SportsInfo s2;
        	// The first training of a sport creates its SportsInfo, and later ones add to it.
        	if (info.containsKey(p2.sport)) s2 = info.get(p2.sport);
        	else
        	{
        		s2 = new SportsInfo ();
        		info.put(p2.sport, s2);
        	}
        	s2.count ++;
        	s2.distance += p2.trainingDistanceLoadedFromXml + p2.manualDistance;
        	// Duration in whole seconds: recorded milliseconds / 1000 plus the manual seconds,
        	// cast to int.
        	s2.durationSec += (int) (p2.trainingTimeLoadedFromXmlTicks / 1000l + p2.manualDuration);
        	s2.calories += p2.caloriesLoadedFromXml;
        	
        	// The training is kept so that the detail table of its sport can list it.
        	s2.trainings.add (p2);
        }
        progress (60);
	    if (stopReportGeneration) return null;

        // Compute Values
        double sumDistance = 0;
        int sumDuration = 0; 
        double sumCalories = 0;
        
    	// Overview
        s.append("!" + Trans.t(308) + "\n");
        
        s.append("||" + Trans.t(125) + "||" + Trans.t(22) + "||" + Trans.t(103) + "||" + 
        		Trans.t(196) + "\n");
        
        s.append("|| ||" + FormatUtils.DistanceUnit() + 
        		"|| ||kcal\n");

        // Grand totals are summed while the overview rows are written, so they cover exactly the
        // sports listed.
        for (String sport : info.keySet ())
        {
    	    if (stopReportGeneration) return null;
        	SportsInfo s3 = info.get(sport);
        	
    		s.append("|");
    		
    		if (CopyImageResource ("sp_" + sport))  s.append ("[sp_" + sport + ".png] ");

    		s.append(sports.Translate(sport) + 
    				" (" + s3.count + ")");
    		s.append("|" + FormatUtils.FormatDistance(s3.distance / 1000.0));
            s.append("|" +
            		FormatUtils.FormatTimeStopWatch(s3.durationSec * 1000l));
            // Calories are truncated to whole kcal, as in the other reports.
            s.append("|" + ((int) (s3.calories / 1000.0)));
            s.append("\n");

            sumDistance += s3.distance; 
	        sumDuration += s3.durationSec; 
	        sumCalories += s3.calories;
       }
        
        // total
		s.append("|__" + Trans.t(311) + "__");
		s.append("|__" + 
				FormatUtils.FormatDistance(sumDistance / 1000.0) + "__");
        s.append("|__" +
        		FormatUtils.FormatTimeStopWatch(sumDuration * 1000l) + "__");
        s.append("|__" +
        		((int) (sumCalories / 1000.0)) + "__");
        s.append("\n");
        progress (80);
	    if (stopReportGeneration) return null;
	    
	    // Details for each sports
        for (String sport : info.keySet ())
        {
    	    if (stopReportGeneration) return null;
        	SportsInfo s3 = info.get(sport);
        	
            s.append("!" + Trans.t(309) + " ");
            // The icon appears again in the heading of the detail section; CopyImageResource
            // copies it again, which just overwrites the same attachment.
            if (CopyImageResource ("sp_" + sport))  s.append ("[sp_" + sport + ".png] ");
            
            s.append("\"" + sports.Translate(sport) + "\"" + "\n");
            
            s.append("||" + Trans.t(310) + 
                    "||" + Trans.t(106) + 
                    "||" + Trans.t(22) + "||" + Trans.t(103) + "||" + 
            		Trans.t(127) + "||" + Trans.t(196) + "\n");
            
            s.append("|| || ||" + FormatUtils.DistanceUnit() + 
            		"|| ||" + FormatUtils.SpeedUnit() + "||kcal\n");
            
            // add trainings for this sport
            for (TrainingProfile p3 : s3.trainings)
            {
            	// 						date
		        Calendar date = new GregorianCalendar ();
		        date.setTimeInMillis(p3.startDateTicks);
                // Weekday abbreviation followed by the formatted date and time.
                s.append("|" + String.format("%1$ta ", date) + 
                		FormatUtils.FormatDateTime(p3.startDateTicks, false));

  			// 	icon was drawn before Details !
    		
		        // training name (training anchor)
	            if (p3.getName() == null || p3.getName().length() == 0)
	                s.append("|" + Trans.t(74));
	            else
	                s.append("|" + p3.getName());
	            
	    		// 	distance
	    		double distance = p3.trainingDistanceLoadedFromXml + p3.manualDistance;
	            s.append("|" +FormatUtils.FormatDistance(distance / 1000.0));
	            
	           	//  duration
	            int duration = (int) (p3.trainingTimeLoadedFromXmlTicks / 1000l + p3.manualDuration);
	            s.append("|" +
	            		FormatUtils.FormatTimeStopWatch(duration * 1000l));
	    		
	            //  speed
	            s.append("|" + FormatUtils.FormatSpeed(duration == 0 ? 0 : distance * 3.6 / duration));
	
	            //  calories
	            double calories = p3.caloriesLoadedFromXml;
	            s.append("|" + ((int) (calories / 1000.0)) + "\n");
            }
            // total
        	s.append("|__" + Trans.t(311) + "__| ");
        	// Sport totals come from SportsInfo rather than a second sum over the rows; the speed
        	// uses the same zero-duration guard.
        	double distance = s3.distance;
            s.append("|__" + FormatUtils.FormatDistance(distance / 1000.0) + "__");
            int duration = s3.durationSec;
            s.append("|__" + FormatUtils.FormatTimeStopWatch(duration * 1000l) + "__");
            s.append("|__" + FormatUtils.FormatSpeed(duration == 0 ? 0 : distance * 3.6 / duration) + "__");
            s.append("|__" + ((int) (s3.calories / 1000.0)) + "__\n");
        }
	    if (stopReportGeneration) return null;
        
	    s.append ("\n\\\\\n");
		if (CopyImageResource ("logo")) s.append ("[logo.png]\n");
        s.append(Trans.t(306).replace("$v", RunGPSBase.version + " build " + RunGPSBase.build).
        		replace("$d", FormatUtils.FormatDate(Calendar.getInstance().getTimeInMillis())) + "\n");
        
	    String result = wikiCompiler.Compile(pageName, s.toString());
        progress (100);
	    return result;
    }

    /**
     * Detailed page for one training. It contains a summary, diagrams for speed, altitude, heart
     * rate, cadence, temperature and dilution, a two-minute interval table, maps of the track,
     * laps, pauses and image positions, and copies of the images themselves. One diagram bitmap
     * and one map bitmap with a shared MapPainter are reused for all pictures. Each diagram is
     * cleared, painted and saved before the next, and the painter's show flags are switched before
     * each MakeMap call, so the order of the sections matters. wide selects 800 instead of 350
     * pixels.
     */
    public String TrainingAnalysisReport (TrainingProfile p, boolean wide)
    {
    	pageName = "TrainingReport";
    	stopReportGeneration = false;
		final int MAP_AND_DIAGRAM_WIDTH = getMapAndDiagramWidth (wide);

    	// The page text is built by string concatenation in s and compiled at the end.
    	String s = "!!!" + Trans.t(222) + "\n";
        progress (5);
        // The protocol is loaded only when it is still empty, under the profile's lock, as in
        // TrainingComparisonReport.
        synchronized (p)
        {
        	if (p.getTrainingProtocol().size() == 0) p.Load ();
        }
        Calendar date = new GregorianCalendar ();
        date.setTimeInMillis(p.startDateTicks);
        DiagramPainter diagramPainter = new DiagramPainter ();
        // One data provider serves every diagram; each Compute call below picks the axes, and the
        // min, max and average getters then describe that series.
        DiagramDataProvider diagramDataProvider = new TrainingDiagramDataProvider (p); 
        
        // One bitmap and canvas are shared by all diagrams. RGB_565 has no alpha, and each diagram
        // starts by filling the bitmap white.
        final Bitmap diagramImage = Bitmap.createBitmap(MAP_AND_DIAGRAM_WIDTH, DIAGRAM_HEIGHT, Bitmap.Config.RGB_565);
        final Canvas diagramCanvas = new Canvas (diagramImage);
        
        progress (10);
        
     	// offscreen buffer for the maps
      	int buffer = MAP_AND_DIAGRAM_WIDTH; 
      	Bitmap bmp = Bitmap.createBitmap(buffer, buffer, Bitmap.Config.RGB_565);
      	bmp.eraseColor(Color.WHITE);
      	// The global UI scale is held at 1.0 while the painter is created and set up, then
      	// restored. MakeMap repeats this around the actual drawing, so maps come out at plain
      	// pixel size whatever the device scale.
      	double oldSizeFactor = UVGui.scale;
      	UVGui.scale = 1.0;
      	MapPainter mapPainter = new MapPainter ();
      	mapPainter.setAutoRotateMap (false);
      	mapPainter.showGrid = true;
      	mapPainter.showInstantTrailMap = true;
      	mapPainter.showOpenStreetMap = true;
      	mapPainter.osmAutomaticDownload = false;
      	mapPainter.showNavigationInfo = false;
      	mapPainter.showPauses = true;
      	mapPainter.showLaps = true;
      	mapPainter.showMapImage = true;
      	mapPainter.showRunner = false; // do not show arrow - not very useful in offline Report
      	mapPainter.setMapMode(MapMode.Full);
      	mapPainter.setScreenWidth(MAP_AND_DIAGRAM_WIDTH);
      	mapPainter.setScreenHeight(MAP_AND_DIAGRAM_WIDTH);
  		ReferencePosition.GetReferencePosition(true);
      	// cantemp draws onto the same bitmap that the map painter fills, so overlay objects and
      	// frames end up in the saved map image.
      	Canvas cantemp = new Canvas(bmp);
      	UVGui.scale = oldSizeFactor;

        progress (15); 
        
        // The zip name is "TA-" plus the training name, or a translated default when the name is
        // empty.
        suggestedNameForSaving = "TA-" + 
            (p.getName() == null || p.getName().length() == 0 ?  Trans.t(219) : p.getName ());
        
        s += "|__" + Trans.t(106) + "__|" + p.getName() + "\n";
        s += "|__" + Trans.t(224) + "__|" +
    			FormatUtils.FormatDateTime(date.getTimeInMillis(), false) + "\n";

        s += "|__" + Trans.t(223) + "__|" + RunGPSBase.getInstance().getUserProfile().userName + "\n"; 

	    s += "|__" + Trans.t(125) + "__|"; 
		if (CopyImageResource ("sp_" + p.sport))  s += "[sp_" + p.sport + ".png]";
		s += RunGPSBase.getInstance().getSports().Translate(p.sport) + "\n";
		
        s += "|__" + Trans.t(126) + "__|" + p.description + "\n";
        
        // Total distance in km, computed from trainingDistance rather than the XML-loaded value
        // used by the list reports.
        double kmTotal = (p.manualDistance + p.trainingDistance) / 1000.0;
        s += "|__" + Trans.t(22) + "__|" +
        		FormatUtils.FormatDistance(kmTotal) + " " + FormatUtils.DistanceUnit() + "\n";
        
        // Total time in ms: the lap stop watch ticks plus the manual seconds * 1000.
        long ticks = p.getLapStopWatch().Ticks() + p.manualDuration * 1000l;
        s += "|__" + Trans.t(225) + "__|" +
				FormatUtils.FormatTimeStopWatch(ticks) + "\n";
        s += "|__" + Trans.t(226) + "__|" +
				FormatUtils.FormatTimeStopWatch(p.activeTime) + "\n";

        // Calories section; the stored value is divided by 1000 and truncated to whole kcal.
        s += "!!" + Trans.t(196) + "\n";

        s += Trans.t(196) + " " +
    			((int) (p.getTrainingCalories() / 1000.0)) + " " + Trans.t(228) + "\n";
        progress (20);
            
        // Average speed in km/h is kmTotal divided by hours. ticks / 1000 is integer division, so
        // fractions of a second are dropped. For example, 10 km in 3,600,000 ms gives 10 / 1.0 =
        // 10. The value is zero when no distance was covered, and then the speed and interval
        // sections show the translated "no data" text.
        double avgSpeedTotal = kmTotal / (ticks / 1000 / 60.0 / 60.0);
        
        s += "!!" + Trans.t(63) + "\n";
        if (avgSpeedTotal == 0)
        {
        	s += "''" + Trans.t(238) + "''\n"; 
        }
		else
		{
			// Maximum, overall average and active average speed, each followed by the user's speed
			// unit.
			s += "|__" + Trans.t(229) + "__|" + FormatUtils.FormatSpeed(p.maxSpeed) + " " + FormatUtils.SpeedUnit() + "\n";
            
            s += "|__" + Trans.t(230) + "__|" + 
					FormatUtils.FormatSpeed(avgSpeedTotal) + " " + FormatUtils.SpeedUnit() + "\n";
	
            s += "|__" + Trans.t(231) + "__|" +
	    			FormatUtils.FormatSpeed(p.avgSpeedActive) + " " + FormatUtils.SpeedUnit() + "\n";
            
            progress (25);
	        // Diagrams built from recorded positions are drawn only when the training has a
	        // recorded position entry.
	        if (p.getFirstRecordedPositionTrainingEntry() != null) 
	        {    
	        	// Speed over time for the whole range, from 0 to Integer.MAX_VALUE.
	        	Vector<Point> pointsVector = diagramDataProvider.Compute(
	    				DiagramXType.time,
	    				DiagramYType.speed,
	    				0, Integer.MAX_VALUE, false);
	    		diagramCanvas.drawColor (Color.WHITE);
	    		int yMax = diagramDataProvider.GetMaxY ();
	    		int yMin = diagramDataProvider.GetMinY ();
	    		int xMin = diagramDataProvider.GetMinX ();
	    		int xMax = diagramDataProvider.GetMaxX ();
	    		
	    		String title = Trans.t(63) + " " + FormatUtils.SpeedUnit();
	    		diagramPainter.SetDiagramBrushAndPen (DiagramYType.speed);
	    		diagramPainter.SetLimitsAndAverage (0, 0, diagramDataProvider.GetAvgY ());
	    		diagramPainter.Paint(diagramCanvas, xMin, xMax, yMin, yMax, 0, pointsVector,  
	    				null, title, MAP_AND_DIAGRAM_WIDTH, DIAGRAM_HEIGHT, 8, 
	    				DiagramXType.time, "0.0", 10);
	            // Frames the diagram in black before it is saved.
	            diagramCanvas.drawRect(Rectangle.toRect(0, 0, MAP_AND_DIAGRAM_WIDTH, DIAGRAM_HEIGHT), 
	            		blackPaint);	        
	            
	            // The diagram is written as a PNG attachment of this page; the quality argument 80
	            // has no effect on the lossless PNG encoder. The wiki link is appended after the
	            // write.
	            String fileName = GetAttachmentFilePath (pageName, "speedDiagram.png");
	            // create directories where needed
	            new File (fileName).getParentFile().mkdirs();	        
	    		try 
	    		{
	    			FileOutputStream out = new FileOutputStream(fileName);
	    			diagramImage.compress(Bitmap.CompressFormat.PNG, 80, out);
	    			out.close ();
	    		} 
	    		catch (Exception e1) 
	    		{
	    		}
	            s += "[speedDiagram.png]\n"; 
	        }
        }
        
        progress (30);
        
        s += "!" + Trans.t(232) + "\n";
        if (avgSpeedTotal == 0)
        {
        	s += "''" + Trans.t(238) + "''\n"; 
        }
        else
        {
	        // Table has 6 Columns, if modified the code below needs to be modified too!
	        // The first line (with the column headers) tells the number of columns 
	        s += "||" + Trans.t(86) + 
	                "||" + Trans.t(22) +
	                "||" + Trans.t(63) + 
	                "||" + Trans.t(25) +
	                "||" + Trans.t(641) +
	                "||" + Trans.t(652) + "\n";
    		
	        // The interval table rows need the recorded protocol; without a recorded position,
	        // only the header row is written.
	        if (p.getFirstRecordedPositionTrainingEntry() != null)
	        { 
		        Vector<TrainingEntry> protocol = p.getTrainingProtocol();
		        double v = 0, alt = 0, hr = 0, ca = 0;
		        int rCount = 0, si = 0;
		        int i = 0;
		        long intervalStartTime = 0; 
		        // Entries are summed until one has an elapsed time at or beyond intervalStartTime
		        // + 120000 ms, or is the last entry; then the row for the finished interval is
		        // written. The check runs before the current entry is added, so the entry crossing
		        // the boundary counts toward the next interval.
		        for (TrainingEntry e : protocol)
		        {
		        	i++;
		        	boolean lastWayPoint = i == protocol.size();
		        	// For example, with entries at 0, 60 and 121 s, the 121 s entry closes the row
		        	// labelled 0:00 holding the first two entries, and intervalStartTime becomes
		        	// 120000. The start moves by exactly one interval per row, even after a long
		        	// gap.
		        	if (e.elapsedTime >= intervalStartTime + INTERVAL_LENGTH_MINUTES * 60 * 1000l ||
		        			lastWayPoint)
		        	{
		        		// Speed and altitude are averaged over position entries only (rCount).
		        		// Heart rate and cadence are averaged over position and no-position
		        		// entries together (si + rCount). Each division is guarded against an
		        		// empty interval.
		        		if (rCount > 0)
		        		{
		        			v /= rCount;
		        			alt /=rCount;
		        		}
		        		if (si > 0 || rCount > 0)
		        		{
		        			hr /= (si + rCount);
		        			ca /= (si + rCount);
		        		}
			        	s += "|" + FormatUtils.FormatTimeStopWatch(intervalStartTime); 
			    		// The distance column is the cumulative training distance at the entry
			    		// that closed the interval, not the distance covered within it.
			    		s += "|" + FormatUtils.FormatDistance(e.trainingDistance / 1000.0) + " " +
	    		    		 	FormatUtils.DistanceUnit ();
			    		s += "|" + FormatUtils.FormatSpeed(v) + " " + FormatUtils.SpeedUnit ();
			    		s += "|" + FormatUtils.FormatAltitude(alt) + " " + FormatUtils.AltitudeUnit (); 
			    		s += "|" + (int) hr + " " + FormatUtils.HeartRateUnit ();
			    		s += "|" + (int) ca;
			    		s += "\n";
			    		intervalStartTime += INTERVAL_LENGTH_MINUTES * 60 * 1000l;
			    		// All sums and counters restart for the next interval.
			    		ca = hr = v = alt = 0;
			    		rCount = si = 0;
		        	}
	        		// Only position entries carry speed and altitude, so only they feed those two
	        		// averages.
	        		if (e.type == TrainingEntryType.Position)
	        		{
	        			rCount ++;
	        			v += e.speed;
	        			alt += e.position.altitude;
	        			hr += e.heartRate; 
	        			// Cadence values are scaled by 1/10 as they are summed, here and for
	        			// no-position entries.
	        			ca += (e.cadence / 10.0);
	        		}
	        		if (e.type == TrainingEntryType.NoPosition)
	        		{
	        			si ++;
	        			hr += e.heartRate; 
	        			ca += (e.cadence / 10.0);
	        		}
		        }
	        }
        }
        
        progress (35);
        
        s += "!!" + Trans.t(25) + "\n";
        // The minimum altitude decides plausibility: a value below -1000 or above 15000 replaces
        // the whole altitude section with the "no data" text.
        if (p.minAltitude < -1000.0 ||
        		p.minAltitude > 15000.0) // implausible altitude values
        {
        	s += "''" + Trans.t(238) + "''\n"; 
        }
        else
        {
    		s += "|__" + Trans.t(233) + "__|" + 
            		FormatUtils.FormatAltitude(p.minAltitude) + " " + FormatUtils.AltitudeUnit() + "\n";
    	    s += "|__" + Trans.t(234) + "__|" + 
    	    		FormatUtils.FormatAltitude(p.maxAltitude) + " " + FormatUtils.AltitudeUnit() + "\n";
    	    s += "|__" + Trans.t(235) + "__|" + 
    	    		FormatUtils.FormatAltitude(p.getElevationComputer ().elevationUp) + " " + FormatUtils.AltitudeUnit() + "\n";
    	    s += "|__" + Trans.t(236) + "__|" + 
    	    		FormatUtils.FormatAltitude(p.getElevationComputer ().elevationDown) + " " + FormatUtils.AltitudeUnit() + "\n";
    	    
	        // Altitude is plotted over distance rather than over time, and it reuses the same
	        // bitmap after clearing it to white.
	        if (p.getFirstRecordedPositionTrainingEntry() != null) 
	        {
	        	Vector<Point> pointsVector = diagramDataProvider.Compute(
	    				DiagramXType.distance,
	    				DiagramYType.altitude,
	    				0, Integer.MAX_VALUE, false);
	    		diagramCanvas.drawColor (Color.WHITE);
	    		int yMax = diagramDataProvider.GetMaxY ();
	    		int yMin = diagramDataProvider.GetMinY ();
	    		int xMin = diagramDataProvider.GetMinX ();
	    		int xMax = diagramDataProvider.GetMaxX ();			    		
	    		String title = Trans.t(25) + " " + FormatUtils.AltitudeUnit(); 
	    		diagramPainter.SetDiagramBrushAndPen (DiagramYType.altitude);
	    		diagramPainter.SetLimitsAndAverage (Integer.MIN_VALUE,
	    				Integer.MIN_VALUE, diagramDataProvider.GetAvgY ());
	    		diagramPainter.Paint(diagramCanvas, xMin, xMax, yMin, yMax, 0, pointsVector,  
	    				null, title, MAP_AND_DIAGRAM_WIDTH, DIAGRAM_HEIGHT, 8, 
	    				DiagramXType.distance, "0", 1);
	
	            diagramCanvas.drawRect(Rectangle.toRect(0, 0, MAP_AND_DIAGRAM_WIDTH-1, DIAGRAM_HEIGHT-1), 
	            		blackPaint);	        
	            
	            String fileName = GetAttachmentFilePath (pageName, "altitudeDiagram.png");
	            // create directories where needed
	            new File (fileName).getParentFile().mkdirs();	        
	    		try 
	    		{
	    			FileOutputStream out = new FileOutputStream(fileName);
	    			diagramImage.compress(Bitmap.CompressFormat.PNG, 80, out);
	    			out.close ();
	    		} 
	    		catch (Exception e1) 
	    		{
	    		}
	            s += "[altitudeDiagram.png]\n"; 
	        }
        }

        progress (40);
        
        s += "!!" + Trans.t(237) + "\n";
        if (p.getFirstRecordedPositionTrainingEntry() != null)
        { 
			 // The overview map uses the painter as configured at the start (map image,
			 // OpenStreetMap, trail, laps, pauses, grid) with no extra objects.
			 MakeMap (TRAINING_COMPARISON_MAPNAME, MAP_AND_DIAGRAM_WIDTH, pageName, p, bmp, cantemp, mapPainter, null);
			 s += "[" + TRAINING_COMPARISON_MAPNAME + "]\n";
	    }
        else
        {
        	s += "''" + Trans.t(238) + "''\n"; 
        }

        progress (50);
        
        s += "!!" + Trans.t(58) + "\n";
        // The lap section needs both recorded positions and at least one finished lap.
        if (p.getFirstRecordedPositionTrainingEntry() != null
                 && p.getLaps().size() != 0)
        { 
            // lapsPreTable collects the lap map and a summary table with one row per lap, and
            // lapsPostTable collects one detail block per lap. pre is appended before post, so the
            // summary table comes before the details.
            StringBuilder lapsPreTable = new StringBuilder ();
    	    StringBuilder lapsPostTable = new StringBuilder ();
            lapsPreTable.append ("!" + Trans.t(240) + "\n");
            
		    // These flag changes stay on the shared painter, so they also apply to the pause and
		    // image maps unless those sections change them again.
		    mapPainter.showMapImage = false;
		    mapPainter.showLaps = true; 
		    mapPainter.showInstantTrailMap = false;
		    mapPainter.showOpenStreetMap = false;
            final String LAP_IMAGE_FILENAME = "laps.png";
            MakeMap (LAP_IMAGE_FILENAME, MAP_AND_DIAGRAM_WIDTH, pageName, p, bmp, cantemp, mapPainter, null);
            lapsPreTable.append("[" + LAP_IMAGE_FILENAME + "]\n");

            lapsPreTable.append("||" + Trans.t(61) + "||" + Trans.t(239) + "||" +
                    Trans.t(22) + "||" + Trans.t(127) + "\n");
            lapsPreTable.append("|| ||" + Trans.t(241) + 
	        		"||" + FormatUtils.DistanceUnit() + 
                    "||" + FormatUtils.SpeedUnit() + "\n");
                         
            progress (60);
            // count numbers the laps from 1, and lastCount keeps the last number so the current
            // lap can follow it.
            int count = 0; 
            int lastCount = 0; 
            for (Lap lap : p.getLaps())
            {
            	count ++;
            	lastCount = count; 
	            DescribeLap (count, p, lap, lapsPreTable, lapsPostTable);
	            // Lap progress runs from 60 to 70.
	            progress (count * 10 / p.getLaps().size() + 60);
            }
            
            // write data for current lap
        	lastCount ++; 
            // The lap still running is described after the finished ones with the next number;
            // with three finished laps, it becomes lap 4.
            DescribeLap (lastCount, p, p.getCurrentLap(), lapsPreTable, lapsPostTable);
            
            s += lapsPreTable.toString(); 
    	    s += lapsPostTable.toString(); 
        }
        else
        {
        	s += "''" + Trans.t(238) + "''\n"; 
        }
            	
    	progress (70);
        
        s += "!!" + Trans.t(56) + "\n";
        Vector<Pause> pauses = p.getPauses();
        // An empty pause list writes the "no data" text; pauses without recorded positions get
        // only the heading.
        if (pauses.size() == 0)
        {
         	s += "''" + Trans.t(238) + "''\n"; 
        }
        else
        {
	        if (p.getFirstRecordedPositionTrainingEntry() != null)
	        { 
	            StringBuilder s4 = new StringBuilder () ;
			    mapPainter.showMapImage = false;
			    mapPainter.showLaps = false; 
			    mapPainter.showInstantTrailMap = true;
			    mapPainter.showOpenStreetMap = false;
	            final String PAUSES_IMAGE_FILENAME = "pauses.png";
	            Vector<MapIndexDrawableObject> pausesExtended = new Vector <MapIndexDrawableObject> ();
	            // The pauses are copied into a vector of their base type MapIndexDrawableObject,
	            // so MakeMap can draw them as overlays.
	            for (Pause pause : pauses) pausesExtended.add(pause); 
	            MakeMap (PAUSES_IMAGE_FILENAME, MAP_AND_DIAGRAM_WIDTH, pageName, p, bmp, cantemp, mapPainter, pausesExtended);
	            s4.append("[" + PAUSES_IMAGE_FILENAME + "]\n");
	            
	            s4.append("|| ||" + Trans.t(239) + "||" +
	                    Trans.t(103) + "||" + Trans.t(22) + "\n");
	            s4.append("|| ||" + Trans.t(241) + 
		        		"|| ||" + FormatUtils.DistanceUnit() + "\n");
	            progress (75);
	            
	            long sumTicks = 0; 
	        	int count = 0; 
	            for (Pause pause : pauses)
	            {
	            	count ++;
        			// Each pause row shows its number, its start relative to the training start,
        			// its duration and its distance in km. A pause starting 600,000 ms after the
        			// start shows ten minutes.
        			s4.append("|" + count + 
			        		"|" + FormatUtils.FormatTimeStopWatch(pause.startTicks - p.startDateTicks) + 
                			"|" + FormatUtils.FormatTimeStopWatch(pause.getDuration()) +
			                "|" +
			        		FormatUtils.FormatDistance(pause.distance / 1000.0) + "\n");
        			// Pause durations are summed in ms for the total row.
        			sumTicks += pause.getDuration();
	            }
	            s4.append("| |__Total__|" + 
                		FormatUtils.FormatTimeStopWatch(sumTicks) + "|\n");
	            
	            s += s4.toString(); 
	        }
        }
        
        // HEART RATE INFO
        s += "!!" + Trans.t(641) + "\n";
        // An average heart rate of 0 is read as "no heart-rate data"; cadence and temperature
        // below follow the same rule. These diagrams are drawn without the recorded-position check
        // used for speed and altitude.
        if (p.avgHeartRate == 0)
        {
         	s += "''" + Trans.t(238) + "''\n"; 
        }
        else
        {
	        s += "|__" + Trans.t(645) + "__|" +  
	                (int) p.avgHeartRate + " " + FormatUtils.HeartRateUnit() + "\n";
	                
	        s += "|__" + Trans.t(648) + "__|" +  
		                 p.minHeartRate + " " + FormatUtils.HeartRateUnit() + "\n";
	                
	        s += "|__" + Trans.t(649) + "__|" +  
		                p.maxHeartRate + " " + FormatUtils.HeartRateUnit() + "\n";
	        
        	Vector<Point> pointsVector = diagramDataProvider.Compute(
    				DiagramXType.time,
    				DiagramYType.heartRate,
    				0, Integer.MAX_VALUE, false);
    		diagramCanvas.drawColor (Color.WHITE);
    		int yMax = diagramDataProvider.GetMaxY ();
    		int yMin = diagramDataProvider.GetMinY ();
    		int xMin = diagramDataProvider.GetMinX ();
    		int xMax = diagramDataProvider.GetMaxX ();		    		
    		
    		String title = Trans.t(641) + " " + FormatUtils.HeartRateUnit ();
    		diagramPainter.SetDiagramBrushAndPen (DiagramYType.heartRate);
    		diagramPainter.SetLimitsAndAverage (Integer.MIN_VALUE,
    				Integer.MIN_VALUE, diagramDataProvider.GetAvgY ());
    		diagramPainter.Paint(diagramCanvas, xMin, xMax, yMin, yMax, 0, pointsVector,  
    				null, title, MAP_AND_DIAGRAM_WIDTH, DIAGRAM_HEIGHT, 8, 
    				DiagramXType.time, "0", 1);

            diagramCanvas.drawRect(Rectangle.toRect(0, 0, MAP_AND_DIAGRAM_WIDTH, DIAGRAM_HEIGHT), 
            		blackPaint);
            
            String fileName = GetAttachmentFilePath (pageName, "heartRateDiagram.png");
            // create directories where needed
            new File (fileName).getParentFile().mkdirs();	        
    		try  
    		{
    			FileOutputStream out = new FileOutputStream(fileName);
    			diagramImage.compress(Bitmap.CompressFormat.PNG, 80, out);
    			out.close ();
    		} 
    		catch (Exception e1) 
    		{
    		}
            s += "[heartRateDiagram.png]\n"; 
        }

        // CADENCE INFO
        s += "!!" + Trans.t(652) + "\n";
        // A zero average cadence means no cadence data; otherwise the average, minimum and maximum
        // are listed without a unit.
        if (p.avgCadence == 0)
        {
         	s += "''" + Trans.t(238) + "''\n"; 
        }
        else
        {
	        s += "|__" + Trans.t(653) + "__|" +  
	                (int) p.avgCadence + "\n";
	                
	        s += "|__" + Trans.t(678) + "__|" +  
		                 p.minCadence + "\n";
	                
	        s += "|__" + Trans.t(679) + "__|" +  
		                p.maxCadence + "\n";
	        
        	Vector<Point> pointsVector = diagramDataProvider.Compute(
    				DiagramXType.time,
    				DiagramYType.cadence,
    				0, Integer.MAX_VALUE, false);
    		diagramCanvas.drawColor (Color.WHITE);
    		int yMax = diagramDataProvider.GetMaxY ();
    		int yMin = diagramDataProvider.GetMinY ();
    		int xMin = diagramDataProvider.GetMinX ();
    		int xMax = diagramDataProvider.GetMaxX ();		    		
    		
    		final String title = Trans.t(652); 
    		diagramPainter.SetDiagramBrushAndPen (DiagramYType.cadence);
    		diagramPainter.SetLimitsAndAverage (Integer.MIN_VALUE,
    				Integer.MIN_VALUE, diagramDataProvider.GetAvgY ());
    		diagramPainter.Paint(diagramCanvas, xMin, xMax, yMin, yMax, 0, pointsVector,  
    				null, title, MAP_AND_DIAGRAM_WIDTH, DIAGRAM_HEIGHT, 8, 
    				DiagramXType.time, "0.0", 10);

            diagramCanvas.drawRect(Rectangle.toRect(0, 0, MAP_AND_DIAGRAM_WIDTH, DIAGRAM_HEIGHT), 
            		blackPaint);
            
            String fileName = GetAttachmentFilePath (pageName, "cadenceDiagram.png");
            // create directories where needed
            new File (fileName).getParentFile().mkdirs();	        
    		try  
    		{
    			FileOutputStream out = new FileOutputStream(fileName);
    			diagramImage.compress(Bitmap.CompressFormat.PNG, 80, out);
    			out.close ();
    		} 
    		catch (Exception e1) 
    		{
    		}
            s += "[cadenceDiagram.png]\n"; 
        }
        
     // TEMPERATURE INFO
        s += "!!" + Trans.t(642) + "\n";
        // Temperatures are printed with one decimal through "%.1f".
        if (p.avgTemperature == 0)
        {
         	s += "''" + Trans.t(238) + "''\n"; 
        }
        else
        {
	        s += "|__" + Trans.t(663) + "__|" +  
	                String.format ("%.1f", p.avgTemperature) + " " + FormatUtils.TemperatureUnit() + "\n";
	                
	        s += "|__" + Trans.t(664) + "__|" +  
	                String.format ("%.1f", p.minTemperature) + " " + FormatUtils.TemperatureUnit() + "\n";
	                
	        s += "|__" + Trans.t(665) + "__|" +  
	                String.format ("%.1f", p.maxTemperature) + " " + FormatUtils.TemperatureUnit() + "\n";
	        
        	Vector<Point> pointsVector = diagramDataProvider.Compute(
    				DiagramXType.time,
    				DiagramYType.temperature,
    				0, Integer.MAX_VALUE, false);
    		diagramCanvas.drawColor (Color.WHITE);
    		int yMax = diagramDataProvider.GetMaxY ();
    		int yMin = diagramDataProvider.GetMinY ();
    		int xMin = diagramDataProvider.GetMinX ();
    		int xMax = diagramDataProvider.GetMaxX ();		    		
    		
    		final String title = Trans.t(642) + " " + FormatUtils.TemperatureUnit(); 
    		diagramPainter.SetDiagramBrushAndPen (DiagramYType.temperature);
    		diagramPainter.SetLimitsAndAverage (Integer.MIN_VALUE,
    				Integer.MIN_VALUE, diagramDataProvider.GetAvgY ());
    		diagramPainter.Paint(diagramCanvas, xMin, xMax, yMin, yMax, 0, pointsVector,  
    				null, title, MAP_AND_DIAGRAM_WIDTH, DIAGRAM_HEIGHT, 8, 
    				DiagramXType.time, "0.0", 10);

            diagramCanvas.drawRect(Rectangle.toRect(0, 0, MAP_AND_DIAGRAM_WIDTH, DIAGRAM_HEIGHT), 
            		blackPaint);
            
            String fileName = GetAttachmentFilePath (pageName, "temperatureDiagram.png");
            // create directories where needed
            new File (fileName).getParentFile().mkdirs();	        
    		try  
    		{
    			FileOutputStream out = new FileOutputStream(fileName);
    			diagramImage.compress(Bitmap.CompressFormat.PNG, 80, out);
    			out.close ();
    		} 
    		catch (Exception e1) 
    		{
    		}
            s += "[temperatureDiagram.png]\n"; 
        }

        // DOP info
        s += "!!" + Trans.t(386) + "\n";
        // The dilution section depends on HasDilutionData rather than on an average value.
        if (! p.HasDilutionData ())
        {
         	s += "''" + Trans.t(238) + "''\n"; 
        }
        else
        {
        	Vector<Point> pointsVector = diagramDataProvider.Compute(
    				DiagramXType.time,
    				DiagramYType.dilution,
    				0, Integer.MAX_VALUE, false);
    		diagramCanvas.drawColor (Color.WHITE);
    		int yMax = diagramDataProvider.GetMaxY ();
    		int yMin = diagramDataProvider.GetMinY ();
    		int xMin = diagramDataProvider.GetMinX ();
    		int xMax = diagramDataProvider.GetMaxX ();		    		
    		
    		final String title = Trans.t(386); 
    		diagramPainter.SetDiagramBrushAndPen (DiagramYType.dilution);
    		diagramPainter.SetLimitsAndAverage (Integer.MIN_VALUE,
    				Integer.MIN_VALUE, diagramDataProvider.GetAvgY ());
    		diagramPainter.Paint(diagramCanvas, xMin, xMax, yMin, yMax, 0, pointsVector,  
    				null, title, MAP_AND_DIAGRAM_WIDTH, DIAGRAM_HEIGHT, 8, 
    				DiagramXType.time, "0.0", 10);

            diagramCanvas.drawRect(Rectangle.toRect(0, 0, MAP_AND_DIAGRAM_WIDTH, DIAGRAM_HEIGHT), 
            		blackPaint);
            
            String fileName = GetAttachmentFilePath (pageName, "dopDiagram.png");
            // create directories where needed
            new File (fileName).getParentFile().mkdirs();	        
    		try  
    		{
    			FileOutputStream out = new FileOutputStream(fileName);
    			diagramImage.compress(Bitmap.CompressFormat.PNG, 80, out);
    			out.close ();
    		} 
    		catch (Exception e1) 
    		{
    		}
            s += "[dopDiagram.png]\n"; 
        }
        progress (80);
        
        // IMAGES 
        s += "!!" + Trans.t(243) + "\n";
        // Image headings are numbered from 1 in the order returned by File.list.
        int imageCount =1;
        final String path = p.getTrainingDirFilePath ();
        // File.list returns null when the directory cannot be read, which leaves the image list
        // empty.
        String [] fileNames = new File(path).list (); 
        Vector<String> imageFilePaths = new Vector<String> (); 
        if (fileNames != null)
	        for (String f : fileNames)
	        {
	        	// Only names ending in ".jpg" or ".png" count, and the match is case sensitive.
	        	if (! (f.endsWith (".jpg") || f.endsWith (".png"))) continue;
	        	imageFilePaths.add(path + File.separatorChar + f);
	        }
        
        if (imageFilePaths.size () == 0)
        {
        	s += "''" + Trans.t (244) + "''\n";
        }
        else
        {
            s += "!" + Trans.t(240) + "\n";
        	final String IMAGE_MAP_FILENAME = "trainingImages.png"; 
        	s += "[" + IMAGE_MAP_FILENAME + "]\n";
        	Vector<MapIndexDrawableObject> imageObjects = new Vector<MapIndexDrawableObject> (); 
        	Vector<Coord2> coords2d = p.getCoords2d();
	        for (String imageFilePath : imageFilePaths)
	        {
	        	// for each image file display the image, name, size in KB (rounded), date, time, 
	        	//  elapsed time, distance, lat, lng and alt
	        	File file = new File (imageFilePath); 
		        String fileName = file.getName();
		
		        // The file's last-modified time in milliseconds is used as the image time. The
		        // ticks variable is reused here and no longer holds the training duration.
		        ticks = file.lastModified (); // time in milliseconds
		        
		        s += "!" + Trans.t (245) + " " + imageCount + " '" + fileName + "'\n";
		        
		        // copy image into the attachment directory
		        String outName = GetAttachmentFilePath (pageName, fileName);
		        new File (outName).getParentFile().mkdirs();	        
		        try  
		        {
		        	FileUtils.copyFile(imageFilePath, outName);
		        	
		        } 
		        catch (Exception e) 
		        {
		        	s += "\n\n" + Trans.t(80) + ": " + e.getMessage() + "\n\n";
		        }
		        s += "[" + fileName + "]\n";
	        
		        // image file name
		        s += "|__" + Trans.t(246) + "__|" + fileName + "\n";
		        
				// image size
	            s += "|__" + Trans.t(247) + "__|" + (int) (file.length () / 1024) + " KB" + "\n";
	            
				// image timestamp
	            s += "|__" + Trans.t(86) + "__|" + 
	            		FormatUtils.FormatDateTime(ticks, true) + "\n"; 
	            
	            // Finds the first position entry at or after the image time, with the list locked
	            // while it is walked. The index counts the entries before it and is used as an
	            // index into coords2d. If every entry is earlier, lastEntry is the final entry and
	            // the index equals the list size.
	            TrainingEntry lastEntry = null;
	            int lastTrainingEntryIndexOfPositionCoordinate = 0;
				synchronized (p.getCoords2dTrainingEntries()) {
					for (TrainingEntry tp : p.getCoords2dTrainingEntries ())
					{
		            	lastEntry = tp;
		            	if (tp.timestamp >= ticks) break;
		            	lastTrainingEntryIndexOfPositionCoordinate ++;
		            }
				}
	        	// An empty entry list leaves lastEntry null, so the image gets no position details
	        	// and no map marker.
	        	if (lastEntry != null)
	        	{
					// elapsed time
	        		s += "|__" + Trans.t (248) + "__|" + 
	        			FormatUtils.FormatTimeStopWatch(lastEntry.timestamp - p.startDateTicks) + "\n"; 
	
					// distance
					s += "|__" + Trans.t (22) + "__|" + 
						FormatUtils.FormatDistance(lastEntry.distance / 1000.0)
						+ " " + FormatUtils.DistanceUnit() + "\n";
	
					// lat
					s += "|__" + Trans.t (392) + "__|" + 
						FormatUtils.FormatLat(lastEntry.position.latitude) + "\n"; 
					
					// lng
					s += "|__" + Trans.t (393) + "__|" + 
						FormatUtils.FormatLon(lastEntry.position.longitude) + "\n"; 
					
					// alt
					s += "|__" + Trans.t (25) + "__|" + 
						FormatUtils.FormatAltitude(lastEntry.position.altitude) + " " + FormatUtils.AltitudeUnit() + "\n"; 
					
	        		MapIndexDrawableObject obj = new MapIndexDrawableObject ();
	        		// The marker takes the heading of the matched entry.
	        		obj.heading = lastEntry.heading; 
	        		
	        		synchronized (coords2d)
		            {
						// An index past the end, as when the image is newer than every entry, is
						// clamped to the last coordinate.
						if (lastTrainingEntryIndexOfPositionCoordinate >= coords2d.size())
		                {
		                    lastTrainingEntryIndexOfPositionCoordinate = coords2d.size() - 1;
		                }
						Coord2 coord = coords2d.elementAt(lastTrainingEntryIndexOfPositionCoordinate);
						// Coordinates whose x is Double.MAX_VALUE are skipped by stepping back, at
						// most twice and never below index 0.
						if (coord.x == Double.MAX_VALUE && lastTrainingEntryIndexOfPositionCoordinate > 0)
							coord = coords2d.elementAt(--lastTrainingEntryIndexOfPositionCoordinate);
						if (coord.x == Double.MAX_VALUE && lastTrainingEntryIndexOfPositionCoordinate > 0)
							coord = coords2d.elementAt(--lastTrainingEntryIndexOfPositionCoordinate);
						// The marker position comes from the projected coordinate and the current
						// reference position.
						obj.SetPosition(new Position(), coord, 
			            		ReferencePosition.GetReferencePosition(false)); 
		            	imageObjects.add (obj);
		            }
	        		
	        	}
	        	++imageCount;
	        }
	        // All markers are drawn on one map after the loop, using whatever show flags the lap
	        // or pause sections left on the painter.
	        MakeMap (IMAGE_MAP_FILENAME, MAP_AND_DIAGRAM_WIDTH, pageName, p, bmp, cantemp, mapPainter, imageObjects);
        }  
    
        s += "\n\\\\\n";
		if (CopyImageResource ("logo")) s += "[logo.png]\n";
        s += Trans.t(306).replace("$v", RunGPSBase.version + " build " + RunGPSBase.build).
        		replace("$d", FormatUtils.FormatDate(Calendar.getInstance().getTimeInMillis())) + "\n";
    
        String result = wikiCompiler.Compile(pageName, s);
        progress (100);
        return result;
    }
    
	/**
	 * Appends a summary row for one lap to the first builder and a detail block to the second.
	 * Elapsed time is the lap start relative to the lap stop watch start, clamped to 0 for a lap
	 * that appears to start earlier. Minimum and maximum heart rate and cadence still at
	 * Integer.MAX_VALUE or Integer.MIN_VALUE mean that no sample was recorded, and they print as
	 * "--".
	 */
	void DescribeLap (int currentLapNumber, TrainingProfile p, Lap lap, 
			StringBuilder lapsTextPartOne, StringBuilder lapsTextPartTwo)
	{
		long elapsedTime = lap.startTimestamp - p.getLapStopWatch().getStartTime();
		if (elapsedTime < 0) elapsedTime = 0;
		// The summary row has four cells, matching the four header columns built in
		// TrainingAnalysisReport; elapsed time is passed in whole seconds.
		lapsTextPartOne.append("|" + currentLapNumber + 
				"|" + FormatUtils.FormatTimeShort((int) (elapsedTime / 1000l)) +
				"|" + FormatUtils.FormatDistance(lap.lapDistance / 1000.0)+
				"|" + FormatUtils.FormatSpeed(lap.getAvgSpeedTotal()) +
                "\n");
		
		lapsTextPartTwo.append("!" + Trans.t(61) + " " + currentLapNumber + "\n");// heading3
	        
		lapsTextPartTwo.append("|__" + Trans.t(22) + "__|" + 
			FormatUtils.FormatDistance(lap.lapDistance / 1000.0) + " " + 
			FormatUtils.DistanceUnit() + "\n");
        
        // Total distance at the lap, as opposed to the lap's own distance above.
        lapsTextPartTwo.append("|__" + Trans.t(249) + "__|" +
                FormatUtils.FormatDistance(lap.totalDistance / 1000.0) + " " + 
                FormatUtils.DistanceUnit() + "\n");
                         
        lapsTextPartTwo.append("|__" + Trans.t(250) + "__|" + 
                FormatUtils.FormatTimeStopWatch(elapsedTime) + "\n");
                         
        lapsTextPartTwo.append("|__" + Trans.t(103) + "__|" + 
                FormatUtils.FormatTimeStopWatch(lap.lapTime) + "\n");
                         
        lapsTextPartTwo.append("|__" + Trans.t(233) + "__|" + 
                FormatUtils.FormatAltitude(lap.minAltitude) + 
                " " + FormatUtils.AltitudeUnit() + "\n");
                         
        lapsTextPartTwo.append("|__" + Trans.t(234) + "__|" + 
                FormatUtils.FormatAltitude(lap.maxAltitude) + 
                " " + FormatUtils.AltitudeUnit() + "\n");
                         
        lapsTextPartTwo.append("|__" + Trans.t(235) + "__|" + 
                FormatUtils.FormatAltitude(lap.elevationUp) + 
                " " + FormatUtils.AltitudeUnit() + "\n");

        lapsTextPartTwo.append("|__" + Trans.t(236) + "__|" + 
                FormatUtils.FormatAltitude(lap.elevationDown) + 
                " " + FormatUtils.AltitudeUnit() + "\n");

        lapsTextPartTwo.append("|__" + Trans.t(229) + "__|" + 
                FormatUtils.FormatSpeed(lap.maxSpeed) + 
                " " + FormatUtils.SpeedUnit() + "\n");

        lapsTextPartTwo.append("|__" + Trans.t(230) + "__|" + 
                FormatUtils.FormatSpeed(lap.getAvgSpeedTotal()) + 
                " " + FormatUtils.SpeedUnit() + "\n");

        lapsTextPartTwo.append("|__" + Trans.t(231) + "__|" + 
                FormatUtils.FormatSpeed(lap.getAvgSpeedActive()) + 
                " " + FormatUtils.SpeedUnit() + "\n");
                
        lapsTextPartTwo.append("|__" + Trans.t(645) + "__|" +  
                (int) lap.avgHeartRate + " " + FormatUtils.HeartRateUnit() + "\n");
                
        lapsTextPartTwo.append("|__" + Trans.t(648) + "__|" +  
	                (lap.minHeartRate == Integer.MAX_VALUE ? "--" : lap.minHeartRate) + " " + FormatUtils.HeartRateUnit() + "\n");
                
        lapsTextPartTwo.append("|__" + Trans.t(649) + "__|" +  
                (lap.maxHeartRate == Integer.MIN_VALUE ? "--" : lap.maxHeartRate) + " " + FormatUtils.HeartRateUnit() + "\n");
        
        lapsTextPartTwo.append("|__" + Trans.t(653) + "__|" +  
	                (int) lap.avgCadence + "\n"); 
        
        lapsTextPartTwo.append("|__" + Trans.t(678) + "__|" +  
	                (lap.minCadence == Integer.MAX_VALUE ? "--" : lap.minCadence) + "\n");
                
        lapsTextPartTwo.append("|__" + Trans.t(679) + "__|" +  
                (lap.maxCadence == Integer.MIN_VALUE ? "--" : lap.maxCadence) + "\n");        
	}
	
	/**
	 * Draws training p onto bmp with the given painter, adds optional overlay objects through
	 * cantemp, frames the image and saves it as a PNG attachment of pageName. cantemp must be a
	 * canvas on bmp, or the overlays and frame would not reach the saved file. The projection is
	 * recomputed from p on every call.
	 */
	void MakeMap (String imageFileName, final int MAP_AND_DIAGRAM_WIDTH, String pageName, final TrainingProfile p,
			final Bitmap bmp, Canvas cantemp, MapPainter mapPainter, Vector<MapIndexDrawableObject> objectsToDraw)
	{
        // PNG image of the training map
    	double oldSizeFactor = UVGui.scale;
    	// The scale is held at 1.0 during drawing and restored right after, before the frame is
    	// drawn.
    	UVGui.scale = 1.0;
    	
		mapPainter.ComputeTranslationAndProjection (p, null);
		RunGPSBase runGPSCore = RunGPSBase.getInstance();
		mapPainter.DrawMap (p,  
		        runGPSCore.getWaypoints (),
		        runGPSCore.getNavigator (),
		        runGPSCore.getTheEarth (),
		        bmp);
		
		// A null object list means a plain map; the pause and image maps pass their markers here.
		if (objectsToDraw != null)
		{
			mapPainter.DrawMapIndexDrawableObjects (cantemp, objectsToDraw, 0,
					ReferencePosition.GetReferencePosition(false));
		}
		
        UVGui.scale = oldSizeFactor;
        
		// Frames the finished map in black.
		cantemp.drawRect(Rectangle.toRect(0, 0, MAP_AND_DIAGRAM_WIDTH, MAP_AND_DIAGRAM_WIDTH), blackPaint);
		
		String fileName = GetAttachmentFilePath (pageName, imageFileName);
        // create directories where needed
        new File (fileName).getParentFile().mkdirs();	        
		try 
		{
			// The PNG is written to the page's attachment folder, which is created first.
			FileOutputStream out = new FileOutputStream(fileName);
			bmp.compress(Bitmap.CompressFormat.PNG, 80, out);
			out.close ();
		} 
		catch (Exception e1) 
		{
		} 
	}
	
	
	
	/**
	 * Compares all trainings in the ComparisonList. An index table numbers them in list order, and
	 * a combined map draws every track in its own colour. Four tables then rank the trainings by
	 * average speed, active speed, distance and duration, highest first. The list numbers are kept
	 * in pathToIndex, so the ranked tables can show each training's original number.
	 */
	public String TrainingComparisonReport (boolean wide)
	{
    	pageName = "TrainingComparison";
    	suggestedNameForSaving = "TrainingComparison";
    	stopReportGeneration = false;
		final int MAP_AND_DIAGRAM_WIDTH = getMapAndDiagramWidth (wide);

        ComparisonList comparisonList = ComparisonList.GetInstance();
        StringBuilder s = new StringBuilder ("!!!" + Trans.t(343) + "\n"); // heading1
        progress (20);
        
        s.append ("||#||" + Trans.t(106) + 
    		"||" + Trans.t(224) + "||" + Trans.t(125) + "\n");
                
        int i = 0; 
	    Sports sports = RunGPSBase.getInstance().getSports();
        for (TrainingProfile p : comparisonList)
        {
        	// Numbers start at 1 and follow the list order; the map legend and the ranked tables
        	// reuse these numbers.
        	s.append ("|" + (++i));
        	if (p.getName() == null || p.getName().length() == 0)
        		s.append ("|" + Trans.t(74));
        	else
        		s.append ("|" + p.getName());
	        
	        Calendar date = new GregorianCalendar ();
	        date.setTimeInMillis(p.startDateTicks);
        	
        	s.append ("|" + FormatUtils.FormatDateTime(date.getTimeInMillis (), true));

			if (CopyImageResource ("sp_" + p.sport)) s.append ("|[sp_" + p.sport + ".png]");
			else s.append ("|" + sports.Translate(p.sport));
			
			s.append("\n");
        }
        progress (10);
        Vector<TrainingProfile> profiles = new Vector<TrainingProfile> ();
        i = 0;
        // Maps each training directory path to its 1-based list number; two entries with the same
        // path would both show the later number.
        HashMap<String, Integer> pathToIndex = new HashMap<String, Integer> ();
        for (TrainingProfile p : comparisonList)
        {
            i ++;
            // Loading runs from 10 to 40 percent.
            progress( i * 30 / comparisonList.size() + 10);
            if (stopReportGeneration) return null;
        	
        	// Loads the protocol only when empty, under the profile's lock, as
        	// TrainingAnalysisReport does.
        	synchronized (p)
            {
        		if (p.getTrainingProtocol().size() == 0) p.Load ();
            }
        	profiles.add (p);
        	pathToIndex.put(p.getTrainingDirFilePath (), i);
        }
        progress (40);
        if (stopReportGeneration) return null;
                
        // map
        final String MAP_IMAGE_FILENAME = "map.png";
		// The map is drawn before any sort, so profiles is still in list order and the legend
		// numbers on the map match the index table.
		MakeMap (MAP_IMAGE_FILENAME, MAP_AND_DIAGRAM_WIDTH, pageName, profiles);
		
		s.append ("!" + Trans.t(237) + "\n");
		s.append("[" + MAP_IMAGE_FILENAME + "]\n");
        progress (70);
        if (stopReportGeneration) return null;

		// Average Speed		
		s.append ("!" + Trans.t(230) + "\n");
		// Table has 2 Columns, if modified the code below needs to be modified too!
        // The first line (with the column headers) tells the number of columns 
        s.append ("||" + Trans.t(106) + 
                "||" + Trans.t(230) + "\n"); 

        // The comparators order descending by comparing p2 to p1, so speeds 12.0, 9.5 and 14.1 are
        // listed as 14.1, 12.0, 9.5. Each sort reorders the same vector in place for the next
        // table.
        Collections.sort(profiles, new compareAvgSpeed());
        for (TrainingProfile p : profiles)
        {
        	s.append ("|" + getNameWithIndex (p, pathToIndex));
        	s.append ("|" + FormatUtils.FormatSpeed(p.avgSpeedTotal) + FormatUtils.SpeedUnit() + "\n");
        }
        progress (75);
        if (stopReportGeneration) return null;
		
		// Average Speed Excl Pauses
		s.append ("!" + Trans.t(231) + "\n");
		// Table has 2 Columns, if modified the code below needs to be modified too!
        // The first line (with the column headers) tells the number of columns 
        s.append ("||" + Trans.t(106) + 
                "||" + Trans.t(231) + "\n"); 

        Collections.sort(profiles, new compareAvgSpeedActive());
        for (TrainingProfile p : profiles)
        {
        	s.append ("|" + getNameWithIndex (p, pathToIndex));
        	s.append ("|" + FormatUtils.FormatSpeed(p.avgSpeedActive) + FormatUtils.SpeedUnit() + "\n");
        }
        progress (80);
        if (stopReportGeneration) return null;
        
		// Length
		s.append ("!" + Trans.t(22) + "\n");
		// Table has 2 Columns, if modified the code below needs to be modified too!
        // The first line (with the column headers) tells the number of columns 
        s.append ("||" + Trans.t(106) + 
                "||" + Trans.t(22) + "\n"); 

        Collections.sort(profiles, new compareDistance());
        for (TrainingProfile p : profiles)
        {
        	s.append ("|" + getNameWithIndex (p, pathToIndex));
        	// Uses trainingDistance + manualDistance like compareDistance, so the order and the
        	// shown values agree.
        	s.append ("|" + FormatUtils.FormatDistance((p.trainingDistance + p.manualDistance) / 1000.0) + 
        			FormatUtils.DistanceUnit() + "\n");
        }
        progress (85);
        if (stopReportGeneration) return null;
        
        // Duration
        s.append ("!" + Trans.t(103) + "\n");
        // Table has 2 Columns, if modified the code below needs to be modified too!
        // The first line (with the column headers) tells the number of columns 
        s.append ("||" + Trans.t(106) + 
                "||" + Trans.t(103) + "\n"); 

        Collections.sort(profiles, new compareDuration());
        for (TrainingProfile p : profiles)
        {
        	s.append ("|" + getNameWithIndex (p, pathToIndex));
        	// Duration uses the same ticks-plus-manual-seconds sum as compareDuration.
        	s.append ("|" + FormatUtils.FormatTimeStopWatch(p.getLapStopWatch().Ticks() + p.manualDuration * 1000l) + "\n");
        }
        
	    if (stopReportGeneration) return null;
        
	    s.append ("\n\\\\\n");
		if (CopyImageResource ("logo")) s.append ("[logo.png]\n");
        s.append(Trans.t(306).replace("$v", RunGPSBase.version + " build " + RunGPSBase.build).
        		replace("$d", FormatUtils.FormatDate(Calendar.getInstance().getTimeInMillis())) + "\n");
        
	    String result = wikiCompiler.Compile(pageName, s.toString());
        progress (100);
        return result;
	}

	/**
	 * Returns the training's name, or a translated default when it is empty, followed by its list
	 * number in brackets, for example "Evening run (3)". If the path is missing from the map, the
	 * bracket shows "null".
	 */
	String getNameWithIndex (TrainingProfile p, HashMap<String, Integer> index)
	{
		String name = p.getName();
		if (name == null || name.length() == 0) name = Trans.t(74);
		name += " (" + index.get (p.getTrainingDirFilePath ()) + ")";
		return name; 
	}
	
	/**
	 * Orders by avgSpeedTotal, highest first, because the arguments are compared in reverse order.
	 */
	class compareAvgSpeed implements Comparator<TrainingProfile> 
	{ 
		public int compare(TrainingProfile p1, TrainingProfile p2) 
		{ 
			return new Double(p2.avgSpeedTotal).compareTo(p1.avgSpeedTotal); 
		} 
	} 

	/**
	 * Orders by avgSpeedActive, highest first, using the same reversed comparison.
	 */
	class compareAvgSpeedActive implements Comparator<TrainingProfile> 
	{ 
		public int compare(TrainingProfile p1, TrainingProfile p2) 
		{ 
			return new Double(p2.avgSpeedActive).compareTo(p1.avgSpeedActive); 
		} 
	} 

	/**
	 * Orders by recorded plus manual distance, largest first.
	 */
	class compareDistance implements Comparator<TrainingProfile> 
	{ 
		public int compare(TrainingProfile p1, TrainingProfile p2) 
		{ 
			return new Double(p2.trainingDistance + p2.manualDistance).compareTo(p1.trainingDistance + p1.manualDistance); 
		} 
	} 

	/**
	 * Total duration in ms, from stop watch ticks plus manual seconds, longest first.
	 * Long.compareTo is used instead of subtracting the values, which cannot overflow an int
	 * result.
	 */
	class compareDuration implements Comparator<TrainingProfile> 
	{ 
		public int compare(TrainingProfile p1, TrainingProfile p2) 
		{ 
			long ticks1 = p1.getLapStopWatch().Ticks() + p1.manualDuration * 1000l;
			long ticks2 = p2.getLapStopWatch().Ticks() + p2.manualDuration * 1000l;
			return new Long (ticks2).compareTo (ticks1); 
		} 
	} 

	/**
	 * Running totals for one sport in SportsReport: number of trainings, metres, whole seconds,
	 * calories in stored units, and the trainings themselves for the detail table.
	 */
	class SportsInfo 
	{ 
    	public Vector<TrainingProfile> trainings = new Vector<TrainingProfile> ();
    	public int count; 
    	public double distance;
    	public int durationSec; 
    	public double calories;
	}
	
	/**
	 * Draws several trainings into one map with a shared projection. The bounding box is the union
	 * of all profiles' map bounds, carried by a fresh TrainingProfile into
	 * ComputeTranslationAndProjection. Each track gets a colour from trackColors, and a numbered
	 * colour legend is drawn at the top left before the image is saved as a PNG attachment.
	 */
	void MakeMap (String imageFileName, final int MAP_AND_DIAGRAM_WIDTH, String pageName, 
			final Vector<TrainingProfile> profiles)
	{
        // Starting values that any real bound replaces; with no profiles, the box keeps these
        // extremes.
        double minX = Double.MAX_VALUE;
        double maxX = -Double.MAX_VALUE;
        double maxY = -Double.MAX_VALUE;
        double minY = Double.MAX_VALUE;
        for (TrainingProfile p : profiles)
        {
        	if (p.mapMinX < minX) minX = p.mapMinX; 
        	if (p.mapMinY < minY) minY = p.mapMinY;
            if (p.mapMaxX > maxX) maxX = p.mapMaxX;
            if (p.mapMaxY > maxY) maxY = p.mapMaxY;
        }   
        // This profile only carries the combined bounds for the projection; no track data is drawn
        // from it.
        TrainingProfile boundingBoxTP = new TrainingProfile ();
        boundingBoxTP.mapMinX = minX;
        boundingBoxTP.mapMinY = minY;
        boundingBoxTP.mapMaxX = maxX;
        boundingBoxTP.mapMaxY = maxY;
	    
     	// offscreen buffer for the map
      	int buffer = MAP_AND_DIAGRAM_WIDTH; 
      	Bitmap bmp = Bitmap.createBitmap(buffer, buffer, Bitmap.Config.RGB_565);
      	bmp.eraseColor(Color.WHITE);
	    	 
	   	double oldSizeFactor = UVGui.scale;
	   	// The scale is held at 1.0 while the painter is set up and the tracks are drawn, and
	   	// restored before the legend.
	   	UVGui.scale = 1.0;
	   	
        MapPainter mapPainter = new MapPainter ();
        mapPainter.showGrid = true;
        mapPainter.showInstantTrailMap = true;
        mapPainter.showNavigationInfo = false;
        mapPainter.showPauses = false;
        mapPainter.showLaps = true;
        mapPainter.setAutoRotateMap (false);

        mapPainter.showMapImage = true;
        mapPainter.showOpenStreetMap = true;
        mapPainter.showWaypoints = false;
        mapPainter.osmAutomaticDownload = false;
	    mapPainter.showRunner = false; // do not show arrow - not very useful in offline Report
        mapPainter.setMapMode(MapMode.Full);
        mapPainter.setScreenWidth(MAP_AND_DIAGRAM_WIDTH);
        mapPainter.setScreenHeight(MAP_AND_DIAGRAM_WIDTH);
	    
		RunGPSBase runGPSCore = RunGPSBase.getInstance();
		mapPainter.ComputeTranslationAndProjection (boundingBoxTP, null);
		int i = 0; 
		for (TrainingProfile p : profiles)
		{
			// Map drawing runs from 40 to 70 percent.
			progress (i * 30 / profiles.size() + 40);
			
	        Paint trackPen = new Paint ();
	        // Colour i modulo the ten entries, so the eleventh training reuses the first colour.
	        trackPen.setColor(trackColors[i % trackColors.length]);
	        trackPen.setStrokeWidth(2.5f);
	        mapPainter.setTrackPen (trackPen);

			// The last argument is true only for the first track. After that track, the map image,
			// OpenStreetMap, trail and waypoints are switched off, so later calls draw only the
			// tracks over the first image.
			mapPainter.DrawMap(p,  
			        runGPSCore.getWaypoints (),
			        runGPSCore.getNavigator (),
			        runGPSCore.getTheEarth (),
			        bmp, ReferencePosition.GetReferencePosition(true),
			        (i == 0));
			
			if (i == 0)
			{
			        mapPainter.showMapImage = false;
			        mapPainter.showOpenStreetMap = false;
			        mapPainter.showInstantTrailMap = false;
			        mapPainter.showWaypoints = false;
			}
			
			i++;
		}
        UVGui.scale = oldSizeFactor;
		
        // The canvas is made after all tracks are drawn, so the legend lies on top of them.
        Canvas cantemp = new Canvas(bmp);
        Paint text = new Paint ();
        text.setStyle(Paint.Style.FILL);
        text.setColor(Color.BLACK);
        text.setTextSize(8.0f);
        
        // Add small, colored rectangles at the top to denote which track from which training is colored which way
        // (denoted by the small numbers). 
        int xpos = 5; 
        // Each legend entry is a coloured rectangle with its 1-based number in the same colour,
        // placed 15 px apart. When x reaches the image width, a new row starts 14 px lower. With a
        // width of 350, the 24th entry is the first of the second row, since 5 + 15 * 23 = 350.
        int ypos = 5;
        i = 0;
		for (TrainingProfile p : profiles)
		{
		    text.setColor(trackColors[i % trackColors.length]);
        	cantemp.drawRect(Rectangle.toRect(xpos - 2, ypos + 1, 13, 12), text);
        	
        	i++;
	        // i is incremented before drawing, so the numbers start at 1 and match the index table
	        // of the comparison report.
	        cantemp.drawText("" + i, xpos, ypos + text.getTextSize(), text);
	        
        	xpos += 15;
        	if (xpos >= MAP_AND_DIAGRAM_WIDTH)
            {
        		ypos += 14;
        		xpos = 5;
            }
		}
        
		text.setColor(Color.BLACK);
		// Frames the whole map in black before it is saved.
		cantemp.drawRect(Rectangle.toRect(0, 0, MAP_AND_DIAGRAM_WIDTH - 1, MAP_AND_DIAGRAM_WIDTH - 1), blackPaint);
		String fileName = GetAttachmentFilePath (pageName, imageFileName);
        // create directories where needed
        new File (fileName).getParentFile().mkdirs();	        
		try 
		{
			FileOutputStream out = new FileOutputStream(fileName);
			bmp.compress(Bitmap.CompressFormat.PNG, 80, out);
			out.close ();
		} 
		catch (Exception e1) 
		{
		} 
	}
	
	/**
	 * Ten track colours, cycled by modulo in MakeMap for the comparison map and its legend.
	 */
	int [] trackColors = {
			Color.rgb(255, 140,   0),
			Color.rgb ( 34, 139,  34), 
			Color.rgb ( 32, 178, 170),
			Color.rgb (238, 130, 238),
			Color.rgb (255,   0,   0), // red
			Color.rgb (  0,   0, 255), // blue
			Color.rgb (205, 133,  63), // peru
			Color.rgb (189, 183, 107), // dark khaki
			Color.rgb ( 95, 158, 160), // cadet blue
			Color.rgb (255, 182, 193), // light pink
		};
	
    /**
     * Same layout as MonthsReport, but grouped by calendar week. A new week opens when the year or
     * WEEK_OF_YEAR differs from the open one, so trainings on either side of the year change land
     * in separate sections even when they share a week number. Every week's totals row, including
     * the last, ends with a line break mark.
     */
    public String WeeksReport (
    		Calendar fromDate, Calendar toDate)
    {
    	pageName = "WeeksReport";
    	stopReportGeneration = false;
    	String userName = RunGPSBase.getInstance().getUserProfile().userName;
    	StringBuilder s = new StringBuilder ("!!!" + userName + "'s " + 
    			Trans.t(314) + "\n"); 
    	suggestedNameForSaving = pageName;
    	 
    	s.append("|__" + Trans.t(223) + "__|" + userName + "\n");
        if (fromDate != null && toDate != null && 
        		(! fromDate.equals(MIN_CALENDAR)) &&
        		(! toDate.equals (MAX_CALENDAR)))
        {
	        s.append("|__" + Trans.t(99) + "__|" +
	        		FormatUtils.FormatDate(fromDate.getTimeInMillis()) + "\n");
	        s.append("|__" + Trans.t(272) + "__|" +
	        		FormatUtils.FormatDate(toDate.getTimeInMillis()) + "\n");
        }
        s.append("\n");
        
        progress (10);
        Vector<TrainingProfile> trainings = Trainings.Find(fromDate, toDate);
        
	    if (stopReportGeneration) return null;
        progress (40);
  
	    // A copy of MIN_CALENDAR marks that no week is open yet.
	    Calendar week = (Calendar) MIN_CALENDAR.clone();
        double totalDistance = 0; 
        double totalCalories = 0; 
        int totalDuration = 0; 
        int count = 0;
        for (TrainingProfile p : trainings)
        {
	        Calendar date = new GregorianCalendar ();
	        date.setTimeInMillis(p.startDateTicks);
        	
        	// Only the year and week number are compared; a training in the same week of another
        	// year starts a new section.
        	if ((week.get (Calendar.YEAR) != date.get(Calendar.YEAR)) ||
        			(GetCalendarWeek(week) != GetCalendarWeek(date)))
        	{
            	// The previous week's totals and a reset of the sums come before each new heading,
            	// except for the first week.
            	if (! week.equals (MIN_CALENDAR))
            	{
    	    		s.append("|__" + Trans.t(311) + "__| | ");
    	            
    	    		s.append("|__" + 
    	    				FormatUtils.FormatDistance(totalDistance / 1000.0) + "__");
    	            s.append("|__" +
    	            		FormatUtils.FormatTimeStopWatch(totalDuration * 1000l) + "__");
    	            s.append("|__" +
    	            		FormatUtils.FormatSpeed(totalDuration == 0 ? 
    	            				0 : totalDistance * 3.6 / totalDuration) + "__");
	                s.append("|__" + ((int) (totalCalories / 1000.0)) + "__\n\\\\\n");
            		totalDistance = 0; 
            		totalCalories = 0; 
            		totalDuration = 0; 
            	}
	    		// The heading shows the month and year of the first training in the week, followed
	    		// by the translated week word and the week number.
	    		s.append("\n\n!!" + String.format("%1$tb %1$tY", date) + " - " +
	    				Trans.t(315) + " " + GetCalendarWeek(date) + "\n");

	    	    s.append("||" + Trans.t(310) + "||" + Trans.t(125) + "||" + 
	        		Trans.t(106) + "||" + Trans.t(22) + "||" + Trans.t(103) + "||" + 
	        		Trans.t(127) + "||" + Trans.t(196) + "\n");
	    	    
	    		s.append("|| || || ||" + FormatUtils.DistanceUnit() + 
	    			"|| ||" + FormatUtils.SpeedUnit() + "||kcal" + "\n");
	    		week = date;
        	}        	        	
        	
    		// 						date
    	    Sports sports = RunGPSBase.getInstance().getSports();
            // The weekday abbreviation is followed by the date without a time.
            s.append("|" + String.format("%1$ta ", date));
            s.append(FormatUtils.FormatDate(date.getTimeInMillis ()));
  
			// 	icon or name of sport
    		if (CopyImageResource ("sp_" + p.sport))  s.append ("|[sp_" + p.sport + ".png]");
    		else s.append ("|" + sports.Translate(p.sport));
	        
	        // training name (training anchor)
            if (p.getName() == null || p.getName().length() == 0)
                s.append("|" + Trans.t(74));
            else
                s.append("|" + p.getName());
            
    		// 	distance
    		double distance = p.trainingDistanceLoadedFromXml + p.manualDistance;
            s.append("|" +
    	  		FormatUtils.FormatDistance(distance / 1000.0));
            
           	//  duration
            int duration = (int) (p.trainingTimeLoadedFromXmlTicks / 1000l + p.manualDuration);
            s.append("|" +
            		FormatUtils.FormatTimeStopWatch(duration * 1000l));
    		
            //  speed
            s.append("|" +
            		FormatUtils.FormatSpeed(duration == 0 ? 0 : distance * 3.6 / duration));

            //  calories
            double calories = p.caloriesLoadedFromXml;
            s.append("|" + ((int) (calories / 1000.0)) + "\n");

            totalDistance += distance;
            totalDuration += duration; 
            totalCalories += calories;
            
	        progress (40 + count * 60 / trainings.size());
	        count ++;
        }
        
    	// Closes the last week, which the loop never closes; with no trainings, week is still the
    	// sentinel and no totals row appears.
    	if (! week.equals (MIN_CALENDAR))
    	{
    		s.append("|__" + Trans.t(311) + "__| | ");
            
    		s.append("|__" + 
    				FormatUtils.FormatDistance(totalDistance / 1000.0) + "__");
            s.append("|__" +
            		FormatUtils.FormatTimeStopWatch(totalDuration * 1000l) + "__");
            s.append("|__" +
            		FormatUtils.FormatSpeed(totalDuration == 0 ? 
            				0 : totalDistance * 3.6 / totalDuration) + "__");
            s.append("|__" + ((int) (totalCalories / 1000.0)) + "__\n\\\\\n");
    	}
    	
	    if (stopReportGeneration) return null;
        
	    s.append ("\n\\\\\n");
		if (CopyImageResource ("logo")) s.append ("[logo.png]\n");
        s.append(Trans.t(306).replace("$v", RunGPSBase.version + " build " + RunGPSBase.build).
        		replace("$d", FormatUtils.FormatDate(Calendar.getInstance().getTimeInMillis())) + "\n");
        
	    String result = wikiCompiler.Compile(pageName, s.toString());
        progress (100);
        return result;
    }

	/**
	 * Calendar.WEEK_OF_YEAR numbering depends on the calendar's first day of the week and minimal
	 * days settings. For a calendar made with new GregorianCalendar(), these come from the default
	 * locale.
	 */
	int GetCalendarWeek (Calendar c)
	{
		return c.get(Calendar.WEEK_OF_YEAR);
	}

    /**
     * Pixel width for maps and diagrams: 800 when wide, otherwise 350. Maps are square at this
     * size.
     */
    private int getMapAndDiagramWidth(boolean wide) {
		if (wide) return 800;
		else return 350;
	}


	/**
	 * Returns its argument unchanged.
	 */
	String CleanPageName (String s)
	{
		return s;
	}
}

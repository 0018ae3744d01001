/*
 * Builds a plain-text crash report for a thrown or explicitly reported throwable, stores it in
 * shared preferences, writes it to a log file under localPath and posts it to url. After that it
 * forwards real uncaught exceptions to the handler that was the default at construction. The
 * report stays in preferences until the file write succeeds, and the constructor replays any
 * report still stored there. The fields filename, title and report carry one report from
 * uncaughtException through saveAndSend into writeToFile and sendToServer, so all of that runs
 * under lock.
 */
package de.alsanor.framework.rungps.frameworks.application.exceptions;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import de.alsanor.framework.rungps.coreuv.components.upload_download.Poster;
import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;
import de.alsanor.framework.rungps.coreuv.data.user.UserProfile;
import de.alsanor.framework.rungps.frameworks.application.ThisApplication;
import de.alsanor.framework.rungps.guiuv.graphics.UVStdProgressBar;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CustomExceptionHandler implements Thread.UncaughtExceptionHandler {
	/**
	 * Taken from Thread.getDefaultUncaughtExceptionHandler at construction, so it is whatever was
	 * installed before this instance; it gets the exception only after reporting finishes.
	 */
	private Thread.UncaughtExceptionHandler defaultUEH;

	private String localPath;
	private String url;
	private Context context;
	private String filename;
	private String title;
	private String report;
	
	/**
	 * Serializes reporting, because two concurrent calls would otherwise overwrite each other's
	 * filename, title and report fields.
	 */
	private Object lock = new Object();

	public CustomExceptionHandler(String localPath, String url, Context context) {
		this.localPath = localPath;
		this.url = url;
		this.defaultUEH = Thread.getDefaultUncaughtExceptionHandler();
		this.context = context;

		if (exceptionIsSavedInPrefs()) {
			loadExceptionFromPrefs();
			// Gives the replayed log a separate name, e.g. error-<minute>.log becomes
			// error-<minute>_2.log; replace changes every dot, and generated names contain only
			// one.
			filename = filename.replace(".", "_2.");
			saveAndSend();
			// Cleared whatever the replay returned, so a stored report is retried at most once.
			clearExceptionInPrefs();
		}
	}

	@Override
	public void uncaughtException(Thread t, Throwable e) {
		uncaughtException(t, e, null);
	}

	/**
	 * With no thread, the default handler is not called afterwards, so reporting a caught
	 * throwable this way does not pass it on.
	 */
	public void uncaughtException(Throwable e, String description) {
		uncaughtException(null, e, description);
	}
	
	public void uncaughtException(Thread t, Throwable e, String description) {
		synchronized (lock)
		{
			String stacktrace = "no stacktrace"; 
			if (e != null)
			{
				try
				{
					final StringWriter result = new StringWriter();
					final PrintWriter printWriter = new PrintWriter(result);
					e.printStackTrace(printWriter);
					stacktrace = result.toString();
					printWriter.close();
					// Only the first 2000 characters of the trace reach the file and the posted
					// body.
					if (stacktrace.length() > 2000)
						stacktrace = stacktrace.substring(0, 2000);
				}
				catch (Exception e2) { }
			}
			
			// Minute resolution: two reports in the same minute get the same name, and FileWriter
			// then replaces the earlier file.
			filename = "error-" + new SimpleDateFormat("yyyyMMddHHmm").format(new Date()) + ".log";
			
			String appName;
			// Any mode other than the three listed falls back to "Trial" unless licenceLevel is 5
			// or 6.
			switch (ThisApplication.applicationMode)
			{
			case 6: appName = "Full Pro"; break;
			case 4: appName = "Light"; break;
			case 5: appName = "Full"; break;
			default: appName = "Trial";
				if (ThisApplication.licenceLevel == 5) appName = "Full";
				else if (ThisApplication.licenceLevel == 6) appName = "Full Pro";
			}

			StringBuilder errorReport = new StringBuilder();
			// An exception while gathering details is swallowed, and whatever was appended up to
			// that point becomes the report.
			try
			{
				errorReport.append("Run.GPS/Android ERROR LOG\n");
				if (description != null)
				{
					errorReport.append('\n');
					errorReport.append(description);
					errorReport.append('\n');
					errorReport.append('\n');
				}
				errorReport.append("filename: ");
				errorReport.append(filename);
				errorReport.append('\n');
				errorReport.append("app name: ");
				errorReport.append(appName);
				errorReport.append('\n');
				errorReport.append("path: ");
				errorReport.append(RunGPSBase.getInstance().getConfigurationRootPath());
				errorReport.append('\n');
				errorReport.append("package name: ");
				errorReport.append(ThisApplication.packageName);
				errorReport.append('\n');
				errorReport.append("license level: ");
				errorReport.append(ThisApplication.licenceLevel);
				errorReport.append('\n');
				errorReport.append("release: ");
				errorReport.append(RunGPSBase.version);
				errorReport.append(' ');
				errorReport.append(RunGPSBase.build);
				errorReport.append('\n');
				errorReport.append("device: ");
				errorReport.append(Build.MODEL + " " + Build.DEVICE);
				errorReport.append('\n');
				errorReport.append("sdk level: ");
				errorReport.append(Build.VERSION.CODENAME + " " + Build.VERSION.SDK_INT);
				errorReport.append('\n');
				UserProfile userProfile = RunGPSBase.getInstance().getUserProfile();
				if (userProfile != null)
				{
					errorReport.append("user: ");
					errorReport.append(userProfile.userName);
					errorReport.append('\n');
				}
				errorReport.append(stacktrace);
			}
			catch (Exception e2) { }
			
			// A null getMessage becomes the text "null" through concatenation.
			title = appName + "/Android: " + (e == null ? "<none>" : e.getMessage());
			report = errorReport.toString();

			// Stored before writing, so a crash inside saveAndSend leaves the report for the next
			// constructor to replay.
			saveExceptionToPrefs();
			boolean end = saveAndSend();
			if (end) clearExceptionInPrefs();
		}
		if (t != null && e != null)
			defaultUEH.uncaughtException(t, e);
	}

	// return: false: retry later
	private boolean saveAndSend()
	{
		// Without localPath there is nothing to write, so the report counts as delivered; the
		// server post never affects the result.
		boolean ok = (localPath == null); 
		if (localPath != null) 
		{
			try {
				ok = writeToFile();
			} catch (Exception e) { }
		}
		if (url != null) sendToServer();
		return ok;
	}

	private void saveExceptionToPrefs() {
		final SharedPreferences.Editor prefsEditor = getSettings(context).edit();
		prefsEditor.putString("filename", filename);
		prefsEditor.putString("title", title);
		prefsEditor.putString("report", report);
		prefsEditor.commit();
	}

	private void clearExceptionInPrefs() {
		final SharedPreferences.Editor prefsEditor = getSettings(context).edit();
		prefsEditor.remove("filename");
		prefsEditor.remove("title");
		prefsEditor.remove("report");
		prefsEditor.commit();
	}

	private boolean exceptionIsSavedInPrefs() {
		final SharedPreferences settings = getSettings(context);
		final String value = settings.getString("filename", null);
		return (value != null);
	}

	private void loadExceptionFromPrefs() {
		final SharedPreferences settings = getSettings(context);
		filename = settings.getString("filename", null);
		title = settings.getString("title", null);
		report = settings.getString("report", null);
	}

	public static final SharedPreferences getSettings(Context context) {
		// Android uses the same file name for an app's default shared preferences, so these keys
		// sit beside the app's other settings.
		return context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
	}

	// return: false: retry later
	private boolean writeToFile() {
		File file = new File(localPath + File.separatorChar + filename);
		if (report == null) report = "NULL report";
		FileWriter fw = null;
		BufferedWriter bw = null;
		try {
			fw = new FileWriter(file);
			bw = new BufferedWriter(fw);
			bw.write("Run.GPS Error Report\n");
			bw.write(title + "\n");
			bw.write(report);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (bw != null) {
					bw.flush();
					bw.close();
				}
				if (fw != null) {
					fw.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// A complete write is longer than the report alone because the header and title lines come
		// first; a missing or truncated file fails, and the caller keeps the stored report.
		return (file.length() > report.length());
	}

	private void sendToServer() {
		String params = null;
		try {
			params = "title=" + URLEncoder.encode(title, "UTF-8") + "&text=" + URLEncoder.encode(report, "UTF-8");
		} catch (UnsupportedEncodingException e) { }
		
		final String finalParams = params;
		Thread thread = new Thread() {
			@Override
			public void run() {
				new Poster(new UVStdProgressBar()).post(url, finalParams);
			}
		};
		// The monitor is held before start so the notification sent when the thread ends cannot be
		// missed; wait returns when the post finishes or after 5 seconds, whichever is first.
		synchronized (thread) {
			thread.start();
			try {
				thread.wait(5000);
			} catch (InterruptedException e) { 
				// ignore
			}
		}
	}
}

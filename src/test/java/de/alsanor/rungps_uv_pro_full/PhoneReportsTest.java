package de.alsanor.rungps_uv_pro_full;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.zip.ZipFile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;
import de.alsanor.framework.rungps.guiuv.UVGuiObject;
import de.alsanor.framework.rungps.guiuv.dialogs.UVDateSelectionDialog;

/**
 * Reports from the main menu: a week report for a period picked with the date dialogs lists the
 * trainings of that period only; a month report over all trainings lists each in its month. Each
 * page is written with its ZIP.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PhoneReportsTest {

	@Test
	public void weekReportOfAPeriodAndMonthReportOfAll() throws Exception {
		PhoneRecording r = new PhoneRecording();
		Calendar today = Calendar.getInstance();
		Calendar lastMonth = (Calendar) today.clone();
		lastMonth.add(Calendar.MONTH, -1);
		lastMonth.set(Calendar.DAY_OF_MONTH, 10);
		Calendar before = (Calendar) today.clone();
		before.add(Calendar.MONTH, -2);
		before.set(Calendar.DAY_OF_MONTH, 5);
		PhoneHost.storeTraining(today, 10, 0, "Morning run");
		PhoneHost.storeTraining(lastMonth, 20, 0, "Hill run");
		PhoneHost.storeTraining(before, 10, 0, "Old run");

		r.host.tapMenuButton();
		r.host.tap("reportsDialog");
		r.host.tap("weeksReport");
		assertTrue(r.host.texts.toString(), r.host.texts.contains("Report period"));
		r.host.tapField("button1");
		// from the first of last month to the first of this month
		pickFirstOfMonth(r, lastMonth);
		r.host.tapField("button1");
		pickFirstOfMonth(r, today);
		r.host.tapField("button1");
		r.host.await(() -> r.host.texts.contains("Export the report as a ZIP file?"));
		String weeks = page("WeeksReport");
		assertTrue(weeks, weeks.contains("Hill run"));
		assertFalse(weeks, weeks.contains("Morning run") || weeks.contains("Old run"));
		r.host.tapField("button1");
		assertTrue(new File(RunGPSBase.getInstance().GetExportsDir(), "WeeksReport.zip").exists());
		r.host.tapField("button1");
		assertEquals("ReportsDialog", r.host.dialog().getClass().getSimpleName());

		r.host.tap("monthsReport");
		r.host.tapField("button2");
		r.host.await(() -> r.host.texts.contains("Export the report as a ZIP file?"));
		String months = page("MonthsReport");
		int old = months.indexOf(String.format("%tb %<tY", before)), hill = months.indexOf(String.format("%tb %<tY", lastMonth)),
				morning = months.indexOf(String.format("%tb %<tY", today));
		assertTrue(months, 0 < old && old < months.indexOf("Old run") && months.indexOf("Old run") < hill
				&& hill < months.indexOf("Hill run") && months.indexOf("Hill run") < morning
				&& morning < months.indexOf("Morning run"));
		r.host.tapField("button1");
		try (ZipFile zip = new ZipFile(new File(RunGPSBase.getInstance().GetExportsDir(), "MonthsReport.zip"))) {
			assertTrue(zip.getEntry("MonthsReport.html") != null);
		}
	}

	/** Turns the shown date dialog to the first day of the month of the date. */
	static void pickFirstOfMonth(PhoneRecording r, Calendar month) {
		UVDateSelectionDialog d = (UVDateSelectionDialog) r.host.dialog();
		while (d.GetDate().get(Calendar.DAY_OF_MONTH) > 1)
			left(r, r.host.field("daySelect"));
		// the month list turns from January to December, the year stays
		while (d.GetDate().get(Calendar.MONTH) != month.get(Calendar.MONTH))
			left(r, r.host.field("monthSelect"));
		while (d.GetDate().get(Calendar.YEAR) > month.get(Calendar.YEAR))
			left(r, r.host.field("yearSelect"));
	}

	static void left(PhoneRecording r, UVGuiObject select) {
		r.host.tapAt(select.getX() + select.getWidth() / 4, select.getY() + select.getHeight() / 2);
	}

	static String page(String name) throws Exception {
		return new String(Files.readAllBytes(new File(RunGPSBase.getInstance().GetReportsDir(), name + ".html").toPath()),
				StandardCharsets.UTF_8);
	}
}

/*
 * Runs one report on a worker thread and shows its progress in a label and progress bar inside a
 * two-button dialog. MakeReport stores the report name and size flag, then starts run. When no
 * name was given, run reads the name and period from the parent ReportsDialog. An Analyzer built
 * on the progress bar then writes the report. Afterwards run opens the resulting file in a browser
 * and raises a message box about a ZIP export. UVAction on button1 stops a running generation
 * through the analyzer and the thread. ExportReportAsZip needs run to have created the analyzer
 * first.
 */
package de.alsanor.rungps_uv_pro_full.coreuv.gui.dialogs;

import de.alsanor.framework.rungps.coreuv.components.help.HelpHelper;
import de.alsanor.framework.rungps.coreuv.components.translation.Trans;
import de.alsanor.framework.rungps.guiuv.UVGui;
import de.alsanor.framework.rungps.guiuv.UVGuiObject;
import de.alsanor.framework.rungps.guiuv.dialogs.UV2ButtonDialog;
import de.alsanor.framework.rungps.guiuv.dialogs.UVMessageBox;
import de.alsanor.framework.rungps.guiuv.graphics.UVStdProgressBar;
import de.alsanor.framework.rungps.guiuv.labels.UVMultilineLabel;
import de.alsanor.framework.rungps.guiuv.panels.UVPanel;
import de.alsanor.framework.rungps.guiuv.skins.UVSkin;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.analyzer.Analyzer;

import java.util.Calendar;

public class ReportMakerDialog extends UV2ButtonDialog implements Runnable {
    boolean useIndividualPeriod = false;
    Calendar startDate, endDate;
    UVStdProgressBar progressBar = new UVStdProgressBar();
    UVMultilineLabel label = new UVMultilineLabel(Trans.t(274));
    Analyzer analyzer;

    Thread thread;
    String reportName;
    boolean bigSize;

    /**
     * Set by the worker thread in run and read by UVAction to decide whether button1 has anything
     * to stop.
     */
    boolean reportGenerationRunning = false;
    /**
     * Set from UVAction so that run skips opening the browser and the export prompt for a report
     * cancelled mid-way.
     */
    boolean stopActionRequested = false;

    public ReportMakerDialog() {
        super("returnToParent", Trans.t(273), Trans.t(88), null,
                new UVPanel());
        SetBackgroundColor(UVSkin.BG_COLOR);
        innerPanel.SetBackgroundColor(UVSkin.BG_COLOR);
        innerPanel.AddChild(label);
        innerPanel.AddChild(progressBar);
    }

    /**
     * A null rep_name makes run read the name and period from the parent, which must then be a
     * ReportsDialog. big_size is used only by the training comparison report.
     */
    public void MakeReport(String rep_name, boolean big_size) {
        reportName = rep_name;
        bigSize = big_size;
        thread = new Thread(this);
        thread.start();
    }

    public void run() {
        reportGenerationRunning = true;
        if (reportName == null) {
            ReportsDialog rd = (ReportsDialog) parent;
            reportName = rd.GetReportName();
            useIndividualPeriod = rd.GetUseIndividualPeriod();
            startDate = rd.GetIndividualPeriodStartDate();
            endDate = rd.GetIndividualPeriodEndDate();
        }
        analyzer = new Analyzer(progressBar);
        String filename = null;
        // Without an individual period the report covers the analyzer's full calendar range, so
        // any dates already in the fields are overwritten here.
        if (!useIndividualPeriod) {
            startDate = Analyzer.MIN_CALENDAR;
            endDate = Analyzer.MAX_CALENDAR;
        }

        try {
            // valueOf throws IllegalArgumentException for a name outside ReportType. The catch
            // below turns that into a quiet end of the thread with no file opened.
            switch (ReportType.valueOf(reportName)) {
                case caloriesReport:
                    filename = analyzer.UserCaloriesReport(startDate, endDate);
                    break;

                case sportsReport:
                    filename = analyzer.SportsReport(startDate, endDate);
                    break;

                case monthsReport:
                    filename = analyzer.MonthsReport(startDate, endDate);
                    break;

                case weeksReport:
                    filename = analyzer.WeeksReport(startDate, endDate);
                    break;

                // This report ignores the period and takes only the size flag.
                case trainingComparison:
                    filename = analyzer.TrainingComparisonReport(bigSize);
                    break;
            }
        } catch (IllegalArgumentException x) {
            return;
        }

        if (stopActionRequested) return;
        if (filename == null) return;

        HelpHelper.OpenBrowser("file://" + filename, true);

        UVMessageBox dlg = new UVMessageBox(
                2,
                "exportGeneralReportAsZip",
                Trans.t(222),
                Trans.t(255)
        );
        dlg.SetParent(this);
        UVGui.GetInstance().DisplayDialog(dlg);
    }

    /**
     * Returns an error text instead of throwing when called before run has created the analyzer.
     */
    public String ExportReportAsZip() {
        if (analyzer == null) {
            return "ERROR_analyzer null";
        }
        return analyzer.ExportReportAsZIP();
    }

    @Override
    public void SetDimension(int x, int y, int width, int height) {
        super.SetDimension(x, y, width, height);
        // If Scale(3) yields 3, a 300-wide dialog gets a label 294 wide and 40 high just under the
        // top gradient. The progress bar then sits 3 below the label with the same width and a
        // height of 30.
        int border = UVGui.Scale(3);
        label.SetDimension(x + border, y + topGradient.getHeight() + border,
                width - 2 * border, UVGui.Scale(40));
        progressBar.SetDimension(x + border,
                label.getY() + label.getHeight() + border,
                label.getWidth(), UVGui.Scale(30));
    }

    @Override
    public void UVAction(UVGuiObject uvo) {
        if (uvo == button1) {
            // Only acts while the running flag is set. That flag is set before the analyzer
            // exists, hence the null check below.
            if (reportGenerationRunning) {
                stopActionRequested = true;
                if (analyzer != null) {
                    analyzer.StopReportGeneration();
                    if (thread != null) {
                        try {
                            thread.interrupt();
                            // Waits at most five seconds for the worker to end. Any exception from
                            // interrupt or join is swallowed, so the parent dialog is still shown.
                            thread.join(5000);
                        } catch (Exception x) {
                        }
                    }
                }
                if (parent != null) UVGui.GetInstance().DisplayDialog(parent);
            }
        }
    }

    @Override
    public boolean OnKeyUp(char c, int keySymbol, boolean isArrowKey) {
        // Key symbol 4 is treated as a click on button1, so it goes through the same stop logic as
        // the button.
        if (keySymbol == 4) {
            if (button1 != null) {
                button1.Click();
                return true;
            }
        }
        return super.OnKeyUp(c, keySymbol, isArrowKey);
    }

    /**
     * The constant names must match the icon IDs that ReportsDialog hands over, because run
     * converts the stored name with valueOf.
     */
    public enum ReportType {caloriesReport, sportsReport,
        monthsReport, weeksReport, trainingComparison}
}

/*
 * Offers report types as icons and remembers which one was picked, plus an optional individual
 * period, for ReportMakerDialog to read back through the getters. Clicking a report icon stores
 * its ID. The comparison entry then opens ComparisonListDialog; every other report asks, through a
 * two-button message box, whether to use an individual period. The period setters also write the
 * chosen times as millisecond text into the user profile.
 */
package de.alsanor.rungps_uv_pro_full.coreuv.gui.dialogs;

import de.alsanor.framework.rungps.coreuv.components.translation.Trans;
import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;
import de.alsanor.framework.rungps.guiuv.UVGui;
import de.alsanor.framework.rungps.guiuv.UVGuiObject;
import de.alsanor.framework.rungps.guiuv.dialogs.UVIconSelector;
import de.alsanor.framework.rungps.guiuv.dialogs.UVMessageBox;

import java.util.Calendar;

public class ReportsDialog extends UVIconSelector {

    /**
     * Holds the ID of the last clicked icon. ReportMakerDialog passes it to ReportType.valueOf,
     * where "comparisonVectorDialog" is not one of the constants.
     */
    String reportName;
    boolean useIndividualPeriod;
    Calendar individualPeriodStartDate, individualPeriodEndDate;

    public ReportsDialog() {
        super(Trans.t(195));
        AddIcon("caloriesReport", "crp", Trans.t(196));
        AddIcon("sportsReport", "sportsReport", Trans.t(197));
        AddIcon("monthsReport", "atr", Trans.t(198));
        AddIcon("weeksReport", "atr", Trans.t(312));
        AddIcon("comparisonVectorDialog", "edde", Trans.t(344));
    }

    public String GetReportName() {
        return reportName;
    }

    public void SetUseIndividualPeriod(boolean value) {
        useIndividualPeriod = value;
    }

    public boolean GetUseIndividualPeriod() {
        return useIndividualPeriod;
    }

    /**
     * value must not be null, since its time in milliseconds is stored as a decimal string under
     * "reportStartDateMillis".
     */
    public void SetIndividualPeriodStartDate(Calendar value) {
        this.individualPeriodStartDate = value;
        RunGPSBase.getInstance().getUserProfile().SetExtendedParameter(
                "reportStartDateMillis", "" + value.getTimeInMillis());
    }

    public Calendar GetIndividualPeriodStartDate() {
        return individualPeriodStartDate;
    }

    public void SetIndividualPeriodEndDate(Calendar value) {
        this.individualPeriodEndDate = value;
        RunGPSBase.getInstance().getUserProfile().SetExtendedParameter(
                "reportEndDateMillis", "" + value.getTimeInMillis());
    }

    public Calendar GetIndividualPeriodEndDate() {
        return individualPeriodEndDate;
    }

    @Override
    public void UVAction(UVGuiObject uvo) {
        // Only icon clicks are handled here; button1 and the page button fall through to the base
        // selector.
        if ((uvo != button1) && (uvo != nextPageButton)) {
            this.reportName = uvo.getID();
            if ("comparisonVectorDialog".equals(this.reportName)) {
                ComparisonListDialog dlg = new ComparisonListDialog();
                dlg.SetParent(this);
                UVGui.GetInstance().DisplayDialog(dlg);
                return;
            }
            // The box is parented to this dialog, the same object that ReportMakerDialog later
            // casts its parent to when it reads the name and period.
            UVMessageBox dlg = new UVMessageBox(
                    2,
                    "setReportUseIndividualPeriod",
                    Trans.t(270),  // title
                    Trans.t(271));  // text
            dlg.SetParent(this);
            UVGui.GetInstance().DisplayDialog(dlg);
            return;
        }
        super.UVAction(uvo);
    }

}

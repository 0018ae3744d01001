/*
 * Shows the details of one training (name, description, sport, start time and totals) in a
 * scrollable dialog, along with action buttons. Which buttons appear depends on whether the
 * training is the active one, whether it is manual, and the licence level. UVAction handles
 * button1 first and then dispatches the other buttons by their ID string. Loading, exporting,
 * building reports and setting up navigation each run on a new thread between HourGlass.show and
 * HourGlass.hide. Most actions first call checkIfTrainingRecordingRunning, which blocks them while
 * this training is the active one and its lap stopwatch runs.
 */
package de.alsanor.rungps_uv_pro_full.coreuv.gui.dialogs;

import de.alsanor.framework.rungps.coreuv.components.help.HelpHelper;
import de.alsanor.framework.rungps.coreuv.components.navigator.Route;
import de.alsanor.framework.rungps.coreuv.components.reference_position.ReferencePosition;
import de.alsanor.framework.rungps.coreuv.components.translation.Trans;
import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;
import de.alsanor.framework.rungps.coreuv.data.training.TrainingEntryType;
import de.alsanor.framework.rungps.coreuv.data.training.TrainingProfile;
import de.alsanor.framework.rungps.coreuv.gui.android.HourGlass;
import de.alsanor.framework.rungps.coreuv.utils.FormatUtils;
import de.alsanor.framework.rungps.frameworks.application.ThisApplication;
import de.alsanor.framework.rungps.guiuv.UVGui;
import de.alsanor.framework.rungps.guiuv.UVGuiObject;
import de.alsanor.framework.rungps.guiuv.dialogs.UVMessageBox;
import de.alsanor.framework.rungps.guiuv.dialogs.UVScrollablePaneDialog;
import de.alsanor.framework.rungps.guiuv.graphics.UVStdProgressBar;
import de.alsanor.framework.rungps.guiuv.horiz_buttons.UVHorizImageTextButton;
import de.alsanor.framework.rungps.guiuv.horiz_buttons.UVHorizRuler;
import de.alsanor.framework.rungps.guiuv.horiz_buttons.UVHorizSelect2;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.analyzer.Analyzer;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.analyzer.ComparisonList;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.dialogs.online.ShareDialog;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.dialogs.online.UploadDialog;

import java.io.File;
import java.util.Date;

public class TrainingInfoDialog extends UVScrollablePaneDialog
{
	/**
	 * Stays null until the createReport thread builds a report; ExportReportAsZip reads it later
	 * to zip that report.
	 */
	Analyzer analyzer;
	/**
	 * Copied from Navigate's argument so the worker thread can read it after Navigate returns.
	 */
	boolean navigateReverse;
	/**
	 * The createReport thread may replace this with the active profile instance when both share a
	 * directory.
	 */
	TrainingProfile tp;
	/**
	 * Read from a separate profile loaded from training.xml, not from tp.
	 */
	boolean isManual;
	/**
	 * Created only when licenceLevel is at least 6, so it is null otherwise.
	 */
	UVHorizSelect2 reportSizeSelect;

	public TrainingInfoDialog(TrainingProfile tp)
	{
		super("", Trans.t(71), "-", Trans.t(73), null);
		this.tp = tp;

		// A second profile is loaded from training.xml to get the manual flag and the description
		// without changing tp.
		TrainingProfile tp2 = new TrainingProfile();
		tp2.LoadXml(tp.getTrainingDirFilePath() + File.separatorChar + "training.xml");
		isManual = tp2.IsManual();

		// *** Name ***
		AddButton(new UVHorizRuler("", "edti",
				tp.getName() != null && tp.getName().length() != 0 ? tp.getName() : Trans.t(74)));

		// *** Description ***
		AddButton(new UVHorizRuler("", "edde",
				tp2.description != null && tp2.description.length() != 0 ? tp2.description : Trans.t(75)));

		// *** Sport type ***
		AddButton(new UVHorizRuler("", "sp_" + tp.sport,
				RunGPSBase.getInstance().getSports().Translate(tp.sport)));

		// *** DateTime ***
		Date d = new Date(tp.startDateTicks);
		// All four conversions use the same argument d: abbreviated weekday, abbreviated month,
		// two-digit day, then 24-hour HH:MM.
		AddButton(new UVHorizRuler("", "dt", //
				String.format("%1$ta %1$tb %1$td %1$tR", d)));

		// Computed once, so the set of buttons stays fixed even if the active training changes
		// while the dialog is open.
		boolean currentTraining = isCurrentTraining();

		// The nested if/else is the only statement of this if, so the current training gets
		// neither load nor edit; a manual training gets edit instead of load.
		if(!currentTraining)
			// *** Load ***
			if(isManual == false)
				AddButton(new UVHorizImageTextButton("load", "disk", "<" + Trans.t(72) + ">"));
			else
				AddButton(new UVHorizImageTextButton("edit", "edde", "<" + Trans.t(534) + ">"));

		// *** Upload ***
		AddButton(new UVHorizImageTextButton("upload", "updl", "<" + Trans.t(77) + ">"));

		// *** Share ***
		if(ThisApplication.licenceLevel != 4)
			AddButton(
					new UVHorizImageTextButton("share", "share", "<" + Trans.t(895) + ">"));

		// Trim appears only for recorded trainings at licence level 6. Trim and delete are both
		// hidden for the current training.
		if(!currentTraining)
		{
			// *** Trim ****
			if(isManual == false && ThisApplication.licenceLevel == 6)
				AddButton(new UVHorizImageTextButton("trim", null
						, "<" + Trans.t(874) + ">"));

			// *** Delete ***
			AddButton(new UVHorizImageTextButton("delete", "del", "<" + Trans.t(81) + ">"));
		}

		// *** empty row ***
		AddButton(new UVHorizRuler("", null, ""));

		// *** distance ***
		AddButton(new UVHorizRuler(
				"", "dist", Trans.t(22) + ": "
						+ FormatUtils.FormatDistance((tp.trainingDistanceLoadedFromXml +
								tp.manualDistance) / 1000.0) + " "
						+ FormatUtils.DistanceUnit()));

		// *** time ***
		AddButton(new UVHorizRuler("", "time", Trans.t(86) + ": "
				+ FormatUtils.FormatTimeStopWatch(tp.trainingTimeLoadedFromXmlTicks +
						tp.manualDuration * 1000L)));

		// *** avg speed ***
		AddButton(new UVHorizRuler("", "spd", Trans.t(127) + ": "
				+ FormatUtils.FormatSpeed(tp.avgSpeedTotal)
				+ " " + FormatUtils.SpeedUnit()));

		// *** calories ***
		AddButton(new UVHorizRuler("", "food", Trans.t(196) + ": "
				+ (int) (tp.caloriesLoadedFromXml / 1000.0) + " kcal"));

		// Below this, distance adds the manual distance before dividing by 1000 (5000 + 500 shows
		// 5.5). Time adds manualDuration times 1000 (90 adds 90000). Calories are divided by 1000
		// and truncated (523900 shows 523 kcal).
		if(ThisApplication.licenceLevel >= 6)
		{
			AddButton(new UVHorizRuler("", null, ""));

			// *** Report ***
			AddButton(new UVHorizRuler("", null, Trans.t(195) + ":"));

			// *** HTML ***
			AddButton(new UVHorizImageTextButton("createReport", "HTML", "<"
					+ Trans.t(174) + ">"));

			// *** Create report options ***
			AddButton(reportSizeSelect = new UVHorizSelect2("", Trans.t(251),
					new String[] { Trans.t(252), Trans.t(253) }, 0));

			// *** Compare ***
			AddButton(new UVHorizImageTextButton("compare", null, "<"
					+ Trans.t(175) + ">"));
		}

		// Navigation rows appear only for recorded trainings that are not the active one, which
		// matches Navigate's own reference check.
		if(isManual == false && !currentTraining)
		{
			AddButton(new UVHorizRuler("", null, ""));
			AddButton(new UVHorizRuler("", null, Trans.t(182) + ":"));

			// *** Navigate ***
			AddButton(new UVHorizImageTextButton("navigate", "nadl", "<"
					+ Trans.t(442) + ">"));
			AddButton(new UVHorizImageTextButton("navigateReverse", "nadl", "<"
					+ Trans.t(443) + ">"));
		}

		// Export rows are hidden at licence level 5 and for manual trainings.
		if(ThisApplication.licenceLevel != 5 && isManual == false)
		{
			AddButton(new UVHorizRuler("", null, ""));
			AddButton(new UVHorizRuler("", null, Trans.t(218) + ":"));

			// *** CSV ***
			AddButton(new UVHorizImageTextButton("exportCSV", "CSV", "<"
					+ Trans.t(176) + ">"));

			// *** KML ***
			AddButton(new UVHorizImageTextButton("exportKML", "KML", "<"
					+ Trans.t(177) + ">"));

			// *** GPX ***
			AddButton(new UVHorizImageTextButton("exportGPX", "GPX", "<"
					+ Trans.t(178) + ">"));

			// *** TCX ***
			AddButton(new UVHorizImageTextButton("exportTCX", "TCX", "<"
					+ Trans.t(892) + ">"));
		}
	}

	public void UVAction(UVGuiObject senderObject)
	{
		RunGPSBase runGPSBase = RunGPSBase.getInstance();

		// The log dialog is shown right away, then re-initialised off the calling thread and
		// displayed again once Init finishes.
		if(senderObject == button1)
		{
			UVGui.GetInstance().DisplayDialog(TrainingLogDialog.GetInstance());
			HourGlass.show();
			new Thread()
			{
				public void run()
				{
					TrainingLogDialog.GetInstance().Init();
					UVGui.GetInstance().DisplayDialog(TrainingLogDialog.GetInstance());
					HourGlass.hide();
				}
			}.start();
			return;
		}

		// Changing the report size selector triggers nothing else; its index is read only when a
		// report is created.
		if(senderObject == reportSizeSelect) return;
		if(senderObject instanceof UVHorizImageTextButton)
		{
			String id = ((UVHorizImageTextButton) senderObject).getID();

			// *** load ***
			if(id.equals("load"))
			{
				if(checkIfTrainingRecordingRunning()) return;
				TrainingProfile old = runGPSBase.getTrainingProfile();
				if(old == tp) return; // should not happen since the "load" button
										// is hidden for the current training
				if(old.getLapStopWatch().IsRunning())
				{
					// The stop entry is added to the protocol before Close, so the closed training
					// records where it ended.
					old.addProtocolEntry(TrainingEntryType.TrainingStop, false);
					old.Close(); // close the running training
				}

				HourGlass.show();
				// A fresh profile loaded from tp's directory becomes the active training; the
				// dialog's own tp object is not the one installed.
				new Thread()
				{
					public void run()
					{
						TrainingProfile tp = new TrainingProfile();
						tp.Load(TrainingInfoDialog.this.tp.getTrainingDirFilePath());
						RunGPSBase.getInstance().setTrainingProfile(tp);
						UVGui.GetInstance().ShowMessageBox(Trans.t(71), Trans.t(76));
						HourGlass.hide();
					}
				}.start();
			}

			// *** navigate ***
			else if(id.equals("navigate"))
			{
				// Navigate changes the inherited id before super.UVAction runs, so the base
				// handler sees "navigatorScreen".
				Navigate(false);
				super.UVAction(senderObject);
				return;
			}

			else if(id.equals("navigateReverse"))
			{
				Navigate(true);
				super.UVAction(senderObject);
				return;
			}

			// *** upload ***
			else if(id.equals("upload"))
			{
				if(checkIfTrainingRecordingRunning()) return;

				// If the training cannot be uploaded, the message box uses this dialog as its
				// parent and returns here instead of opening the upload dialog.
				if(!tp.CanUpload())
				{
					UVMessageBox mb = new UVMessageBox(1,
							"returnToParent", Trans.t(423), Trans.t(433));
					mb.SetParent(this);
					UVGui.GetInstance().DisplayDialog(mb);
				}
				else UVGui.GetInstance().DisplayDialog(new UploadDialog(false, tp));
			}

			// *** share ***
			else if(id.equals("share"))
			{
				if(checkIfTrainingRecordingRunning()) return;

				if(!tp.CanUpload())
				{
					UVMessageBox mb = new UVMessageBox(1,
							"returnToParent", Trans.t(423), Trans.t(433));
					mb.SetParent(this);
					UVGui.GetInstance().DisplayDialog(mb);
				}
				else UVGui.GetInstance().DisplayDialog(new ShareDialog(tp));
			}

			// *** edit (manual training) ***
			else if(id.equals("edit"))
			{
				ManualTrainingProfileDialog edit = new ManualTrainingProfileDialog(
						this.tp.getTrainingDirFilePath());
				edit.SetParent(this);
				UVGui.GetInstance().DisplayDialog(edit);
			}

			// *** trim ***
			else if(id.equals("trim"))
			{
				// The pro-version check runs before the recording check, so free users see only
				// the purchase dialog.
				if(BuyProVersionDialog.showProVersionDialogIfIsFreeVersion()) return;
				if(checkIfTrainingRecordingRunning()) return;

				// Reference comparison with the active profile. Trimming the active training is
				// refused even when it is not recording.
				if(tp == runGPSBase.getTrainingProfile())
				{
					UVGui.GetInstance().ShowMessageBox(Trans.t(71), Trans.t(78));
					return;
				}

				UVGui.GetInstance().DisplayDialog(new TrainingTrimDialog(this.tp));
			}

			// *** delete ***
			else if(id.equals("delete"))
			{
				if(checkIfTrainingRecordingRunning()) return;

				if(tp == runGPSBase.getTrainingProfile())
				{
					UVGui.GetInstance().ShowMessageBox(Trans.t(71), Trans.t(78));
					return;
				}

				// The box ID carries the training's directory after "deleteTraining:", so whatever
				// handles the yes answer knows which training to delete. Nothing is deleted here.
				UVGui.GetInstance().ShowYesNoMessageBox("deleteTraining:"
						+ tp.getTrainingDirFilePath(), Trans.t(71), Trans.t(82));
			}

			// *** export KML ***
			else if(id.equals("exportKML"))
			{
				if(BuyProVersionDialog.showProVersionDialogIfIsFreeVersion()) return;
				if(checkIfTrainingRecordingRunning()) return;

				// Each export runs off the calling thread, and its result string goes to
				// EvalExportResult to be shown.
				HourGlass.show();
				new Thread()
				{
					public void run()
					{
						String result = tp.ExportKML();
						EvalExportResult(result);
						HourGlass.hide();
					}
				}.start();
			}

			// *** export TCX ***
			else if(id.equals("exportTCX"))
			{
				if(BuyProVersionDialog.showProVersionDialogIfIsFreeVersion()) return;
				if(checkIfTrainingRecordingRunning()) return;

				HourGlass.show();
				new Thread()
				{
					public void run()
					{
						String result = tp.ExportTCX();
						EvalExportResult(result);
						HourGlass.hide();
					}
				}.start();
			}

			// *** export GPX ***
			else if(id.equals("exportGPX"))
			{
				if(BuyProVersionDialog.showProVersionDialogIfIsFreeVersion()) return;
				if(checkIfTrainingRecordingRunning()) return;

				HourGlass.show();
				new Thread()
				{
					public void run()
					{
						String result = tp.ExportGPX();
						EvalExportResult(result);
						HourGlass.hide();
					}
				}.start();
			}

			// *** export CSV ***
			else if(id.equals("exportCSV"))
			{
				if(BuyProVersionDialog.showProVersionDialogIfIsFreeVersion()) return;
				if(checkIfTrainingRecordingRunning()) return;

				HourGlass.show();
				new Thread()
				{
					public void run()
					{
						String result = tp.ExportCSV();
						EvalExportResult(result);
						HourGlass.hide();
					}
				}.start();
			}

			// *** create report ***
			else if(id.equals("createReport"))
			{
				// Unlike checkIfTrainingRecordingRunning, this blocks whenever the active
				// training's stopwatch runs, even if the dialog shows a different training.
				if(RunGPSBase.getInstance().getTrainingProfile()
						.getLapStopWatch().IsRunning())
				{
					UVMessageBox mb = new UVMessageBox(1,
							"returnToParent", Trans.t(195), Trans.t(639));
					mb.SetParent(this);
					UVGui.GetInstance().DisplayDialog(mb);
					return;
				}

				HourGlass.show();
				new Thread()
				{
					public void run()
					{
						// Compares directory paths, not object references, because the active
						// profile may be a different instance of the same training.
						boolean currentTraining = TrainingInfoDialog.this.tp.getTrainingDirFilePath()
								.equals(RunGPSBase.getInstance().getTrainingProfile().getTrainingDirFilePath());

						analyzer = new Analyzer(new UVStdProgressBar());

						// Overwrites the field, so later actions in this dialog work on the active
						// profile instance.
						if(currentTraining) tp = RunGPSBase.getInstance().getTrainingProfile();
						else
						{
							// The position override holds only while the report is built; it is
							// reset and the loaded tp is closed after the report.
							ReferencePosition.SetTrainingProfileForPositionOverride(tp);
							synchronized(tp)
							{
								// The protocol is loaded only if it is empty, under a lock on tp
								// so that two report threads do not load it twice.
								if(tp.getTrainingProtocol().size() == 0) tp.Load();
							}
						}

						// The second selector option (index 1) is passed as true.
						String retVal = analyzer.TrainingAnalysisReport(tp,
								reportSizeSelect.GetSelectedIndex() == 1);

						if(!currentTraining)
						{
							ReferencePosition.SetTrainingProfileForPositionOverride(null);
							tp.Close();
						}
						// The random query value gives each opening a distinct URL for the same
						// report file.
						HelpHelper.OpenBrowser("file://" + retVal + "?rnd=" + Math.random(),
								true);

						// The zip export offered by this box reaches ExportReportAsZip, which uses
						// the analyzer stored above.
						UVMessageBox mb = new UVMessageBox(2,
								"exportTrainingReportAsZip", Trans.t(222), Trans.t(255));
						mb.SetParent(TrainingInfoDialog.this);
						UVGui.GetInstance().DisplayDialog(mb);
						HourGlass.hide();
					}
				}.start();
			}

			// *** comparison ***
			else if(id.equals("compare"))
			{
				ComparisonList cl = ComparisonList.GetInstance();
				// Checking by path stops repeated taps from adding the same training to the
				// comparison list again.
				if(!cl.Contains(tp.getTrainingDirFilePath())) cl.add(tp);
				ComparisonListDialog dlg = new ComparisonListDialog();
				dlg.SetParent(this);
				UVGui.GetInstance().DisplayDialog(dlg);
			}

			else super.UVAction(senderObject);
		}
		else super.UVAction(senderObject);
	}

	public String ExportReportAsZip()
	{
		// Returns an error string when no report has been created from this dialog.
		if(analyzer == null) return "ERROR_analyzer null";
		return analyzer.ExportReportAsZIP();
	}

	/**
	 * Matches by directory path, so a separately loaded copy of the active training also counts as
	 * current.
	 */
	boolean isCurrentTraining()
	{
		return this.tp.getTrainingDirFilePath().equals(
				RunGPSBase.getInstance().getTrainingProfile()
						.getTrainingDirFilePath());
	}

	/**
	 * Returns true only when this training is the active one and its stopwatch is running; callers
	 * then stop, and the message box is already shown.
	 */
	boolean checkIfTrainingRecordingRunning()
	{
		if(this.tp.getTrainingDirFilePath().equals(
				RunGPSBase.getInstance().getTrainingProfile()
						.getTrainingDirFilePath()))
			if(RunGPSBase.getInstance().getTrainingProfile()
					.getLapStopWatch().IsRunning())
			{
				UVMessageBox mb = new UVMessageBox(1,
						"returnToParent", Trans.t(222), Trans.t(254));
				mb.SetParent(this);
				UVGui.GetInstance().DisplayDialog(mb);
				return true;
			}

		return false;
	}

	void Navigate(boolean reverse)
	{
		// Returns before id is changed, so tapping navigate on the active training leaves the
		// dialog's id unchanged.
		if(RunGPSBase.getInstance().getTrainingProfile() == tp) return;
		navigateReverse = reverse;
		HourGlass.show();
		new Thread()
		{
			public void run()
			{
				// Track data is loaded into this dialog's tp itself, and the route is built from
				// it.
				tp.Load(tp.getTrainingDirFilePath());
				Route route = new Route(tp, navigateReverse, true);
				RunGPSBase.getInstance().getNavigator().setRoute(route);
				HourGlass.hide();
			}
		}.start();
		// Set immediately, before the worker thread has finished building the route.
		id = "navigatorScreen";
	}

	void EvalExportResult(String result)
	{
		String resultText;
		// An error result has its prefix replaced by a translated label. A success result gets a
		// space after each backslash, so "a\b" shows as "a\ b".
		if(result.startsWith("<ERROR>"))
			resultText = result
					.replace("<ERROR>", Trans.t(80) + ": ");
		else resultText = Trans.t(220) + " " +
				result.replace("\\", "\\ ");

		UVMessageBox mb = new UVMessageBox(1,
				"returnToParent", Trans.t(221), resultText);
		mb.SetParent(this);
		UVGui.GetInstance().DisplayDialog(mb);
	}

	public boolean OnKeyUp(char keyCode, int keyType, boolean isBackKey)
	{
		// The back key clicks button1, so it follows the same path through UVAction, and returns
		// true to consume the key.
		if(keyType == 4 && button1 != null) // back
		{
			button1.Click();
			return true;
		}

		return super.OnKeyUp(keyCode, keyType, isBackKey);
	}
}

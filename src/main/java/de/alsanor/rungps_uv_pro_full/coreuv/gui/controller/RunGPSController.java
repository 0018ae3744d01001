/*
 * Acts as the app's central UI controller, held as one shared instance. It turns each dialog's
 * exit action, a colon-separated command string, into the next dialog or a change to training,
 * profile, screen or device data. It also starts, stops, splits and replaces trainings and builds
 * the screen layouts and panels at startup. The periodic Update callback drives repainting and the
 * talking components, and QuitApplication tears the app down on a worker thread. All methods share
 * the RunGPSBase and UVGui singletons taken in the constructor, the per-screen panel map and the
 * current panel. CreateComponents must run before the screen, map and dialog routing methods are
 * used. Slow work runs on plain threads framed by HourGlass.show and hide.
 */
package de.alsanor.rungps_uv_pro_full.coreuv.gui.controller;

import android.app.Activity;
import android.os.Handler;
import android.os.PowerManager;
import android.util.Log;
import android.view.View;

import de.alsanor.framework.rungps.coreuv.components.help.HelpHelper;
import de.alsanor.framework.rungps.coreuv.components.licence.LicenceManager;
import de.alsanor.framework.rungps.coreuv.components.live_tracking.Pinger;
import de.alsanor.framework.rungps.coreuv.components.map.MapMode;
import de.alsanor.framework.rungps.coreuv.components.navigator.Route;
import de.alsanor.framework.rungps.coreuv.components.reference_position.MapDimensionProvider;
import de.alsanor.framework.rungps.coreuv.components.reference_position.ReferencePosition;
import de.alsanor.framework.rungps.coreuv.components.talking.TalkingGPSQualityReporter;
import de.alsanor.framework.rungps.coreuv.components.talking.TalkingInformationEngine;
import de.alsanor.framework.rungps.coreuv.components.talking.TalkingIntervalTrainer;
import de.alsanor.framework.rungps.coreuv.components.talking.TalkingNavigator;
import de.alsanor.framework.rungps.coreuv.components.talking.TalkingNearestPlacemarkAnnouncer;
import de.alsanor.framework.rungps.coreuv.components.talking.TalkingNearestWikipediaArticleReporter;
import de.alsanor.framework.rungps.coreuv.components.translation.Trans;
import de.alsanor.framework.rungps.coreuv.components.translation.VoiceTrans;
import de.alsanor.framework.rungps.coreuv.components.updating.AppUpdater;
import de.alsanor.framework.rungps.coreuv.components.updating.UpdateListener;
import de.alsanor.framework.rungps.coreuv.components.upload_download.TrainingUploader;
import de.alsanor.framework.rungps.coreuv.components.upload_download.UploadDownloadDestination;
import de.alsanor.framework.rungps.coreuv.components.upload_download.google_fit.GoogleFitUploader;
import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;
import de.alsanor.framework.rungps.coreuv.data.configuration.RootPathMigrator;
import de.alsanor.framework.rungps.coreuv.data.interval.IntervalTraining;
import de.alsanor.framework.rungps.coreuv.data.map_images.MapSourceRegistry;
import de.alsanor.framework.rungps.coreuv.data.sports.Sports;
import de.alsanor.framework.rungps.coreuv.data.training.TrainingEntry;
import de.alsanor.framework.rungps.coreuv.data.training.TrainingEntryType;
import de.alsanor.framework.rungps.coreuv.data.training.TrainingProfile;
import de.alsanor.framework.rungps.coreuv.data.training.Trainings;
import de.alsanor.framework.rungps.coreuv.data.training_plan.TrainingPlan;
import de.alsanor.framework.rungps.coreuv.data.user.UserProfile;
import de.alsanor.framework.rungps.coreuv.data.waypoints.Waypoint;
import de.alsanor.framework.rungps.coreuv.data.waypoints.WaypointType;
import de.alsanor.framework.rungps.coreuv.gui.android.AndroidInputDialog;
import de.alsanor.framework.rungps.coreuv.gui.android.HourGlass;
import de.alsanor.framework.rungps.coreuv.utils.FormatUtils;
import de.alsanor.framework.rungps.frameworks.application.ThisApplication;
import de.alsanor.framework.rungps.frameworks.exact_time.Ticker;
import de.alsanor.framework.rungps.frameworks.gps.GPS;
import de.alsanor.framework.rungps.frameworks.gps.GPSQuality;
import de.alsanor.framework.rungps.frameworks.gps.Position;
import de.alsanor.framework.rungps.frameworks.heart_rate.HeartRateProvider;
import de.alsanor.framework.rungps.frameworks.heart_rate.ant2.persistence.ANTDeviceDescriptor;
import de.alsanor.framework.rungps.frameworks.heart_rate.ble2.persistence.BLEDeviceDescriptor;
import de.alsanor.framework.rungps.frameworks.power.BacklightController;
import de.alsanor.framework.rungps.frameworks.sharing.PositionSharer;
import de.alsanor.framework.rungps.frameworks.sharing.TrainingSharer;
import de.alsanor.framework.rungps.frameworks.speaker.tts.NativeSpeechEngine;
import de.alsanor.framework.rungps.frameworks.speaker.tts.Speaker;
import de.alsanor.framework.rungps.frameworks.vibration.MyVibrator;
import de.alsanor.framework.rungps.guiuv.UVGui;
import de.alsanor.framework.rungps.guiuv.dialogs.UVDateSelectionDialog;
import de.alsanor.framework.rungps.guiuv.dialogs.UVDialog;
import de.alsanor.framework.rungps.guiuv.dialogs.UVIconSelector;
import de.alsanor.framework.rungps.guiuv.dialogs.UVMessageBox;
import de.alsanor.framework.rungps.guiuv.graphics.UVStdProgressBar;
import de.alsanor.framework.rungps.guiuv.keyboard.UVKeyboard;
import de.alsanor.framework.rungps.guiuv.listeners.UVDialogExitActionListener;
import de.alsanor.framework.rungps.guiuv.panels.UVPanelLayout;
import de.alsanor.framework.rungps.guiuv.panels.UVPanelLayoutRegistry;
import de.alsanor.framework.rungps.guiuv.skins.UVSkins;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.InfoButton;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.InfoButtonRegistry;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.dialogs.AboutDialog;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.dialogs.BuyProVersionDialog;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.dialogs.DelayedStartDialog;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.dialogs.GPSDialog2;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.dialogs.HRMDialog;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.dialogs.HeartRateZonesDialog;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.dialogs.IntervalTrainingDialog;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.dialogs.LoadTrainingPlanDialog;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.dialogs.MainMenu;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.dialogs.ManualTrainingProfileDialog;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.dialogs.MapLayersDialog;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.dialogs.NavigateDialog;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.dialogs.ReportMakerDialog;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.dialogs.ReportsDialog;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.dialogs.ScreensDialogV2;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.dialogs.SelectRouteDialog;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.dialogs.SelectSportDialog;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.dialogs.TrainingDialog;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.dialogs.TrainingInfoDialog;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.dialogs.TrainingLogDialog;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.dialogs.TrainingPlanDialog;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.dialogs.TrainingPlanItemDialog;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.dialogs.WaypointDialog;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.dialogs.WaypointsDialog;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.dialogs.config.ANTDeviceDialog;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.dialogs.config.AndroidWearConfigDialog;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.dialogs.config.BLEDeviceDialog;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.dialogs.config.ConfigurationDialog;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.dialogs.config.GPSConfigDialog;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.dialogs.config.HRMConfigDialog;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.dialogs.config.OnlineMapManagerDialog;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.dialogs.config.RatlasMapManagerDialog;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.dialogs.config.ScreenInfoDialog;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.dialogs.config.SettingsDialog;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.dialogs.config.UserConfigDialog;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.dialogs.config.VoiceDialog;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.dialogs.online.DownloadDialog;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.dialogs.online.FacebookUploadDialog;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.dialogs.online.FindRoutesDialog;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.dialogs.online.FindWikipediaDialog;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.dialogs.online.FriendsDialog;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.dialogs.online.LiveTrackingDialog;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.dialogs.online.OSMDownloadDialog;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.dialogs.online.OnlineServicesDialog;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.dialogs.online.SearchPlaceDialog;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.dialogs.online.SelectDownloadableRouteDialog;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.dialogs.online.ShareDialog;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.dialogs.online.SyncTrainingplanDialog;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.dialogs.online.UploadDialog;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.dialogs.routing.RoutingDialog;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.dialogs.routing.routeplanner.RoutePlannerDialog;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.dialogs.wizard.ConfigWizard;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.gui_threads.TrainingProfileWorkerGuiThread;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.notification.RunGPSNotification;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.panels.ControlBarPanel;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.panels.MainPanelRefreshListener;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.panels.MapPanel;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.panels.UserScreenMainPanel;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.screens.UserScreenInfo;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.screens.UserScreens;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.skins.ClassicSkin;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.skins.ModernSkin;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.skins.NightSkin;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.trackingMode.TrackingModePhone;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.wearable.WearableNotification;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.wearable2.app_connector.WearAppConnector;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

/**
 * Implements three callbacks: it is the dialog exit listener registered in the constructor, the
 * UpdateListener that AppUpdater drives, and the MapDimensionProvider handed to ReferencePosition
 * in CreateComponents.
 */
public class RunGPSController implements UVDialogExitActionListener,
		UpdateListener, MapDimensionProvider {

	/**
	 * Prefix for screen entries in the screens dialog; for example, the screen with ID "recorder"
	 * is selected there as "userScreen_recorder".
	 */
	public static final String USER_SCREEN_ID = "userScreen";
	/**
	 * Minimum gap in Ticker ticks between two auto-upload runs; doAutoUpload compares it against
	 * lastAutoUploadTimestamp.
	 */
	static final long autoUploadPauseTime = 10000;
	/**
	 * Zero means no upload has happened yet, so the first doAutoUpload passes the pause check as
	 * long as the ticker already exceeds the pause.
	 */
	private long lastAutoUploadTimestamp = 0;

	public static final int MAX_USER_SCREENS = 15;
	public final int NON_PRO_NR_OF_USER_SCREENS = 6;
	/**
	 * Filled by createScreenPanel and read by SetScreenPanel and GetUserScreen. A screen ID with
	 * no entry yields a null panel.
	 */
	Map<String, UserScreenMainPanel> screensPanelsByID = new HashMap<>();
	/**
	 * Stays null until the first SetScreenPanel call, which is what componentsAreCreated tests.
	 * The screensDialog and deleteScreen commands dereference it without a check.
	 */
	UserScreenMainPanel currentlyDisplayedPanel;
	/**
	 * Set true only at the end of CreateComponents and reset to false by the QuitApplication
	 * worker.
	 */
	private boolean isInited = false;
	/**
	 * One control bar is passed to every screen panel. It is null before CreateComponents, and the
	 * map corner getters use that as a signal to return empty positions.
	 */
	ControlBarPanel controlBarPanel;

	/**
	 * Used only by Refresh, so repaint requests are silently dropped until setParentView has run.
	 */
	View parentView;
	/**
	 * Needed for the permission check and for finishing the activity on quit; without it
	 * requestPermissions returns false.
	 */
	Activity parentActivity;
	/**
	 * Optional. Update and the quit worker both skip it when it is null.
	 */
	WearAppConnector wearAppConnector;

	/**
	 * Cleared by the QuitApplication worker, so the next getInstance builds a fresh controller and
	 * registers it with the GUI again.
	 */
	static RunGPSController instance = null;

	/**
	 * Both factory methods synchronize on the class, so two threads racing here cannot create two
	 * controllers.
	 */
	public static synchronized RunGPSController getInstance() {
		if (instance != null)
			return instance;
		return createInstance();
	}

	/**
	 * Always replaces the held instance. The new constructor registers the new object as the GUI's
	 * dialog exit listener.
	 */
	public static synchronized RunGPSController createInstance() {
		instance = new RunGPSController();
		return instance;
	}

	/**
	 * Also forwards the view to the GUI. This works because the constructor has already fetched
	 * gui.
	 */
	public void setParentView(View parentView) {
		this.parentView = parentView;
		gui.setParentView(parentView);
	}

	public void setParentActivity(Activity parentActivity) {
		this.parentActivity = parentActivity;
	}

	public void setWearAppConnector(WearAppConnector appConnector) {
		wearAppConnector = appConnector;
	}

	/**
	 * Uses postInvalidate, the Android call that may be made off the UI thread, because several
	 * worker threads in this class call Refresh.
	 */
	public void Refresh() {
		if (parentView != null) {
			parentView.postInvalidate();
		}
	}

	/**
	 * Passes force as false, so a configured start delay still shows the countdown dialog.
	 */
	public void StartStopTraining() {
		StartStopTraining(false);
	}

	/**
	 * Uploads a finished training to every destination the user enabled, as read from the extended
	 * user profile flags. The destinations are tried in a fixed order, each under its own flag, so
	 * any combination can run. The tick guard keeps a second caller from starting the same uploads
	 * twice.
	 */
	private void doAutoUpload(final TrainingProfile tp, final boolean doMessage) {
		// prevent accidental multi upload
		if (Ticker.getTicks() - lastAutoUploadTimestamp <= autoUploadPauseTime)
			return;
		// Pushes the timestamp 100000 ticks into the future while uploads run. A concurrent call
		// at tick 60000 after this was set at tick 50000 computes 60000 − 150000, which is
		// negative, and returns at once.
		lastAutoUploadTimestamp = Ticker.getTicks() + 100000;

		UserProfile up = srb.getUserProfile();
		// doMessage only controls the HourGlass text. The upload itself runs either way.
		if (up.GetExtendedParameterAsBool("gpsSportAutoUpload", false)) {
			if (doMessage)
				HourGlass.setMessage(Trans.t(77) + ": GPS-Sport.net");
			new TrainingUploader(tp, new UVStdProgressBar(), false, false,
					UploadDownloadDestination.GPSSPORT).Upload();
		}
		if (up.GetExtendedParameterAsBool("smashRunAutoUpload", false)) {
			// This destination only receives trainings whose sport key is exactly "running".
			if (tp.sport.equals("running")) {
				if (doMessage)
					HourGlass.setMessage(Trans.t(77) + ": Smashrun.com");
				new TrainingUploader(tp, new UVStdProgressBar(), false, false,
						UploadDownloadDestination.SMASHRUN).Upload();
			}
		}
		if (up.GetExtendedParameterAsBool("googleFitAutoUpload", false)) {
			if (doMessage)
				HourGlass.setMessage(Trans.t(77) + ": Google Fit");
			new TrainingUploader(tp, new UVStdProgressBar(), false, false,
					UploadDownloadDestination.GOOGLEFIT).Upload();
		}
		if (up.GetExtendedParameterAsBool("dropboxAutoUpload", false)) {
			if (doMessage)
				HourGlass.setMessage(Trans.t(77) + ": Dropbox");
			new TrainingUploader(tp, new UVStdProgressBar(), false, false,
					UploadDownloadDestination.DROPBOX).Upload();
		}

		// Stores the real end time, so the next 10000 ticks after the last upload are ignored
		// instead of the inflated future value.
		lastAutoUploadTimestamp = Ticker.getTicks();
	}

	/**
	 * Toggles the training based on the lap stopwatch. If it is running, the training is stopped
	 * on a worker thread. Otherwise it is started, either at once or through the start-delay
	 * dialog. force skips the delay.
	 */
	public void StartStopTraining(boolean force) {

		// Any licence level below 4 blocks both starting and stopping, and only shows a message.
		if (ThisApplication.licenceLevel < 4) {
			UVGui.GetInstance().ShowMessageBox(Trans.t(613), Trans.t(733));
			return;
		}

		final TrainingProfile tp = srb.getTrainingProfile();
		// Marks every upload flag before the branch, so both starting and stopping leave the
		// training marked as not uploaded.
		srb.getTrainingProfile().hasNotBeenUploadedYet = true;
		srb.getTrainingProfile().hasNotBeenUploadedYetGPSIES = true;
		srb.getTrainingProfile().hasNotBeenUploadedYetOSM = true;
		srb.getTrainingProfile().hasNotBeenUploadedYetSMASHRUN = true;

		// The stop path runs off the calling thread because closing the profile and speaking can
		// take time. HourGlass stays up until the profile is closed.
		if (tp.getLapStopWatch().IsRunning()) {
			HourGlass.show();
			new Thread() {
				public void run() {
					TrainingProfile trainingProfile = srb.getTrainingProfile();

					// The stop entry is added before Close, so the closed profile contains it.
					trainingProfile.addProtocolEntry(TrainingEntryType.TrainingStop, false);
					if (RunGPSBase.getInstance().getConfiguration()
							.GetVibrationEnabled())
						MyVibrator.Vibrate200MSNonBlocking();
					TalkingInformationEngine.getInstance().Say(
							VoiceTrans.t(137) + " "
									+ VoiceTrans.t(775), true,
							false);
					// The notification is updated only after Close, so it reflects the stopped
					// training.
					trainingProfile.Close();
					RunGPSNotification.getInstance().update();
					HourGlass.hide();
					// The spoken summary comes after the hour glass is hidden, so the user can use
					// the UI while it plays.
					if (TalkingInformationEngine.getInstance()
							.getSummaryOnStop()) {
						TalkingInformationEngine.getInstance().Speak(true,
								true);
					}

					// Runs without HourGlass messages because the hour glass is already hidden
					// here.
					doAutoUpload(trainingProfile, false);
				}
			}.start();

		} else {

			// The delay comes from the configuration in the units of getTrainingStartDelay. Zero
			// or less means an immediate start.
			int delay = RunGPSBase.getInstance().getConfiguration()
					.getTrainingStartDelay();
			if (force)
				delay = 0;
			boolean delayedStartDialogIsShown = false;

			// While the countdown dialog is showing, a second call counts as the real start
			// instead of reopening the dialog. For example, with a delay of 10, the first call
			// shows the dialog and a later call while it is still displayed starts the training.
			if (gui.currentlyDisplayedDialog instanceof DelayedStartDialog) {
				delayedStartDialogIsShown = true;
			}

			if (delay > 0 && (!delayedStartDialogIsShown)) {
				UVGui.GetInstance().DisplayDialog(new DelayedStartDialog());
			} else {

				// Resets the last-spoken timestamp so timed announcements are measured from this
				// start, not from an earlier training.
				TalkingInformationEngine.getInstance()
						.ResetLastSpokenTimestamp();

				// Adding the TrainingStart entry is what makes the lap stopwatch report running on
				// the next toggle, judging by the branch test above.
				tp.addProtocolEntry(TrainingEntryType.TrainingStart, false);
				if (RunGPSBase.getInstance().getConfiguration()
						.GetVibrationEnabled())
					MyVibrator.Vibrate200MSNonBlocking();

				RunGPSNotification.getInstance().update();

				TalkingInformationEngine.getInstance().Say(
						VoiceTrans.t(137) + " "
								+ VoiceTrans.t(774), true,
						false);
				// Interval training restarts from its first step on every start.
				TalkingIntervalTrainer.getInstance().Reset();

				// Saves at once, so the started training is on disk even if the app ends before it
				// is stopped.
				tp.SaveXml();
			}
		}

		// Runs for both branches. On stop, the worker may still be closing the profile when the
		// log is marked for update.
		TrainingLogDialog.GetInstance().NeedsUpdate();
	}

	/**
	 * Adds a lap entry and announces it with the same profile object, so the announcement sees the
	 * lap that was just added.
	 */
	public void SplitTraining() {
		TrainingProfile tp = srb.getTrainingProfile();
		tp.addProtocolEntry(TrainingEntryType.Lap, false);
		TalkingInformationEngine.getInstance().AnnounceLap(tp);
	}

	/**
	 * Replaces the current training with a fresh profile on a worker thread. The old profile is
	 * closed and added to the instant trail map before it is swapped out. The heart rate display
	 * is reset to 0, so no reading carries over.
	 */
	public void NewTraining() {
		HourGlass.show();

		new Thread() {
			public void run() {
				TrainingProfile existingTrainingProfile = srb
						.getTrainingProfile();
				existingTrainingProfile.Close();
				existingTrainingProfile.AddToInstantTrailMap();
				TrainingProfile newTrainingProfile = new TrainingProfile();
				srb.setTrainingProfile(newTrainingProfile);
				TrainingLogDialog.GetInstance().NeedsUpdate();
				HeartRateProvider.GetInstance().SetCurrentHeartRate(0);
				HourGlass.hide();
			}
		}.start();
	}

	/**
	 * Only adds the no-position entry while the GPS is disconnected. With a connection, nothing is
	 * recorded here.
	 */
	public void CreateTrainingEntryIfGPSNotConnected() {
		if (!srb.getGPS().IsConnected())
			srb.getTrainingProfile().AddNoPositionTrainingEntryIfGPSNotConnected();
	}

	/**
	 * Returns false without checking when no activity is set. Otherwise it returns the result of
	 * RunGpsPermissions.checkPermissions.
	 */
	public boolean requestPermissions() {
		if (parentActivity != null) {
			RunGpsPermissions rgp = new RunGpsPermissions(parentActivity);
			return rgp.checkPermissions();
		}
		return false;
	}

	/**
	 * Both fields are set once in the constructor. Every command handler and update step uses them
	 * without null checks.
	 */
	RunGPSBase srb;
	UVGui gui;

	/**
	 * Routes every dialog's exit action. The string is split into a command and up to three
	 * parameters, and then matched against a long chain of command names. Each matching block
	 * returns, usually after showing another dialog or the referring dialog's parent. Unmatched
	 * commands, and blocks that fall through, end at removeDialog at the bottom. confirm tells
	 * which button closed the dialog, and many handlers cast referringDialog.GetParent() to the
	 * dialog type that sent them.
	 */
	@Override
	public void DialogExitAction(String action, boolean confirm,
			UVDialog referringDialog) {

		// A null action only closes the current dialog, lays out again and repaints.
		if (action == null) {
			gui.RemoveDialog();
			gui.Layout();
			Refresh();
			return;
		}

		String command = action;
		String p1 = null;
		String p2 = null;
		String p3 = null;
		// Splits on at most three colons, and the last parameter keeps the rest. For example,
		// "a:b:c:d:e" gives command "a", p1 "b", p2 "c" and p3 "d:e".
		int pi = action.indexOf(':');
		// Requires pi > 0, so a colon at index 0 does not split. ":x" stays whole as the command
		// and matches nothing.
		if (pi > 0) {
			p1 = action.substring(pi + 1);
			command = action.substring(0, pi);
			pi = p1.indexOf(':');
			if (pi > 0) {
				p2 = p1.substring(pi + 1);
				p1 = p1.substring(0, pi);
				pi = p2.indexOf(':');
				if (pi > 0) {
					p3 = p2.substring(pi + 1);
					p2 = p2.substring(0, pi);
				}
			}
		}
		// "&colon;" is turned back into ':' only after splitting. A sender can therefore pass a
		// literal colon inside a parameter without starting a new field, e.g. "12&colon;30"
		// arrives as "12:30".
		if (p1 != null)
			p1 = p1.replace("&colon;", ":");
		if (p2 != null)
			p2 = p2.replace("&colon;", ":");
		if (p3 != null)
			p3 = p3.replace("&colon;", ":");

		// Passes the parameters and confirm back to the parent after showing it again. Without a
		// parent, this check falls through and the action usually ends at the final removeDialog.
		if ("returnToParent".equals(command)) {
			if (referringDialog.GetParent() != null) {
				gui.DisplayDialog(referringDialog.GetParent());
				referringDialog.GetParent().ResultReturned(p1, p2, p3, confirm);
				return;
			}
		}

		// Only a confirmed exit quits. A declined one just closes the box.
		if ("quitApplication".equals(command)) {
			if (confirm)
				QuitApplication();
			else
				removeDialog();
			return;
		}

		// Requires a displayed screen panel, because the dialog preselects the current screen's
		// entry.
		if ("screensDialog".equals(command)) {
			ScreensDialogV2 dialog = new ScreensDialogV2(false);
			gui.DisplayDialog(dialog, false);
			dialog.SelectByID(USER_SCREEN_ID + "_"
					+ currentlyDisplayedPanel.GetScreenID());
			return;
		}

		if ("onlineServicesDialog".equals(command)) {
			gui.DisplayDialog(new OnlineServicesDialog());
			return;
		}
		if ("uploadAllDialog".equals(command)) {
			gui.DisplayDialog(new UploadDialog(true, null));
			return;
		}

		// Two gates in order: the pro-version prompt first, then the licence check in its
		// non-ticket mode. Failing either closes the dialog.
		if ("findRoutesDialog".equals(command)) {

			if (BuyProVersionDialog.showProVersionDialogIfIsFreeVersion()) {
				removeDialog();
				return;
			}

			if (!CheckLicence(false)) {
				removeDialog();
				return;
			}
			gui.DisplayDialog(new FindRoutesDialog());
			return;
		}

		if ("findWikipediaDialog".equals(command)) {

			if (BuyProVersionDialog.showProVersionDialogIfIsFreeVersion()) {
				removeDialog();
				return;
			}

			if (!CheckLicence(false)) {
				removeDialog();
				return;
			}
			gui.DisplayDialog(new FindWikipediaDialog());
			return;
		}

		if ("showAndroidWearConfigurationDialog".equals(command)) {

			gui.DisplayDialog(new AndroidWearConfigDialog());
			return;
		}

		// Pings for friends on a worker thread. Ping fills friendshipInfos and returns a status
		// text. A reply without the fixed prefix is shown as a message. Otherwise the vector
		// decides between an empty-list message and the friends dialog.
		if ("findFriendsDialog".equals(command)) {

			if (BuyProVersionDialog.showProVersionDialogIfIsFreeVersion()) {
				removeDialog();
				return;
			}

			if (!CheckLicence(true)) {
				removeDialog();
				return;
			}
			HourGlass.show();
			new Thread() {
				public void run() {
					Vector<Pinger.FriendshipInfo> friendshipInfos = new Vector<Pinger.FriendshipInfo>();
					String result = Pinger.getInstance().Ping(friendshipInfos);
					if (!result.startsWith("You are near")) {
						result = result.replace("You are near", Trans.t(614));
						UVMessageBox msgBox = new UVMessageBox(
								1, "",
								Trans.t(515), result);
						gui.DisplayDialog(msgBox);
					} else {
						if (friendshipInfos.size() == 0)
							UVGui.GetInstance().ShowMessageBox(Trans.t(515),
									Trans.t(516));
						else {
							FriendsDialog dialog = new FriendsDialog(
									friendshipInfos);
							gui.DisplayDialog(dialog);
						}
					}
					HourGlass.hide();
				}
			}.start();
			return;
		}

		// The download dialog is constructed on a worker thread, so its constructor's work does
		// not block the caller while HourGlass shows.
		if ("osmDownloadDialog".equals(command)) {
			if (!CheckLicence(false)) {
				removeDialog();
				return;
			}
			HourGlass.show();
			Thread t = new Thread() {
				public void run() {
					gui.DisplayDialog(new OSMDownloadDialog());
					HourGlass.hide();
				}
			};
			t.start();
			return;
		}

		if ("syncTrainingplanDialog".equals(command)) {

			if (BuyProVersionDialog.showProVersionDialogIfIsFreeVersion()) {
				removeDialog();
				return;
			}

			if (!CheckLicence(true)) {
				removeDialog();
				return;
			}
			gui.DisplayDialog(new SyncTrainingplanDialog());
			return;
		}

		// If text-to-speech data is missing, a two-button box is shown whose action is
		// installTTSData instead of the voice settings.
		if ("voiceDialog".equals(command)) {

			if (!NativeSpeechEngine.getTTSDataInstalled()) {
				gui.DisplayDialog(new UVMessageBox(2,
						"installTTSData", Trans.t(321), Trans.t(782)));
				return;
			}

			gui.DisplayDialog(new VoiceDialog());
			return;
		}

		// This block has no return, so after the install prompt the action runs past the remaining
		// checks to the final removeDialog.
		if ("installTTSData".equals(command)) {
			if (confirm) {
				NativeSpeechEngine.showInstallTTSDataDialog();
			}
		}


		if ("trainingDialog".equals(command)) {
			gui.DisplayDialog(new TrainingDialog());
			return;
		}

		if ("downloadDialog".equals(command)) {
			gui.DisplayDialog(new DownloadDialog());
			return;
		}

		// p1 is passed to the wizard as a string step.
		if ("configWizardNextStep".equals(command)) {
			ConfigWizard.getInstance().NextStep(p1);
			return;
		}

		// A confirmed retry repeats the step named in p1. Declining passes the fixed numeric step
		// instead.
		if ("configWizardConnectionFailedTryAgain".equals(command)) {
			if (confirm)
				ConfigWizard.getInstance().NextStep(p1);
			else
				ConfigWizard.getInstance().NextStep(999);
			return;
		}

		if ("reportsDialog".equals(command)) {
			gui.DisplayDialog(new ReportsDialog());
			return;
		}

		if ("rungpsVersions".equals(command)) {
			HelpHelper.OpenBrowser("https://www.sports-app.example/content/versions.html", false);
			removeDialog();
			return;
		}

		// The version, build number and package name are added to the query, so the page matches
		// the running build.
		if ("openChangelog".equals(command)) {
			HelpHelper.OpenBrowser("https://www.sports-app.example/services/changelog.jsp?version="
							+  RunGPSBase.version + "&build=" + RunGPSBase.build
							+ "&package=" + ThisApplication.packageName,
					false);
			removeDialog();
			return;
		}

		if ("aboutDialog".equals(command)) {
			gui.DisplayDialog(new AboutDialog());
			return;

		}

		// When confirmed, the input dialog returns its text as "saveLicence:<text>". When
		// declined, the about dialog is shown again.
		if ("enterLicenceNow".equals(command)) {
			if (confirm) {
				gui.DisplayDialog(new AndroidInputDialog("saveLicence",
						Trans.t(281), "", Trans.t(148), false));
			} else {
				gui.DisplayDialog(new AboutDialog());
			}
			return;

		}

		// Checks and stores a licence key typed by the user. Only levels 5 and 6 are saved and
		// applied. Any other level leaves both the stored key and ThisApplication.licenceLevel as
		// they were, and shows the default text. The result box uses quitApplication as its
		// action, so confirming it quits the app.
		if ("saveLicence".equals(command)) {
			int level = 0;
			String resultMessage = Trans.t(292);
			if (p1 != null) {

				LicenceManager lm = new LicenceManager();
				// Normalizes the key before checking it. For example, " ab12-cd34 " becomes
				// "AB12CD34".
				p1 = p1.toUpperCase().trim().replace("-", "");
				level = lm.GetLicenceLevel(p1);

				if (level == 5 || level == 6) {
					lm.SaveLicence(p1);
					ThisApplication.licenceLevel = level;
					if (level == 5)
						resultMessage = Trans.t(293);
					else
						resultMessage = Trans.t(294);
				}

			}

			gui.DisplayDialog(new UVMessageBox(1,
					"quitApplication", Trans.t(278), resultMessage));

			return;
		}

		// The log is shown before Init and again after it on the worker thread, so it appears at
		// once and then redraws with the loaded data.
		if ("trainingLogDialog".equals(command)) {
			HourGlass.show();
			new Thread() {
				public void run() {
					TrainingLogDialog d = TrainingLogDialog.GetInstance();
					gui.DisplayDialog(d);
					d.Init();
					gui.DisplayDialog(d);
					HourGlass.hide();
				}
			}.start();
			return;
		}

		if ("gpsConfigDialog".equals(command)) {
			if (confirm)
				gui.DisplayDialog(new GPSConfigDialog());
			else
				removeDialog();
			return;
		}

		// A p1 sets the training plan title before the plan dialog opens. Without p1 the title is
		// unchanged.
		if ("trainingPlanDialog".equals(command)) {
			if (p1 != null)
				srb.getTrainingPlan().title = p1;
			gui.DisplayDialog(new TrainingPlanDialog());
			return;
		}

		// Only a confirmed action replaces the plan. The new plan is saved before it is installed,
		// and the plan dialog opens either way.
		if ("newTrainingPlan".equals(command)) {
			if (confirm) {
				TrainingPlan tp = new TrainingPlan(false);
				tp.Save();
				RunGPSBase.getInstance().setTrainingPlan(tp);
				TrainingLogDialog.GetInstance().NeedsUpdate();
			}
			gui.DisplayDialog(new TrainingPlanDialog());
			return;
		}

		if ("loadTrainingPlan".equals(command)) {
			if (confirm) {
				gui.DisplayDialog(new LoadTrainingPlanDialog());
			} else
				gui.DisplayDialog(new TrainingPlanDialog());
			return;
		}

		// Needs the higher licence tier. The parent must be a TrainingPlanItemDialog, because the
		// cast is unchecked.
		if ("startTrainingFromPlan".equals(command)) {
			if (!CheckLicence(true)) {
				removeDialog();
				return;
			}

			if (confirm) {
				TrainingPlanItemDialog dialog = (TrainingPlanItemDialog) referringDialog
						.GetParent();
				// removed first, so the start-delay countdown that the start may show stays
				removeDialog();
				dialog.StartTrainingFromPlan();
			} else {
				gui.DisplayDialog(referringDialog.GetParent());
			}
			return;
		}

		// p1 carries the edited description back to the plan item dialog. Without a parent, the
		// dialog just closes.
		if ("trainingPlanItemDialog".equals(command)) {
			if (referringDialog.GetParent() != null) {
				if (p1 != null)
					((TrainingPlanItemDialog) referringDialog.GetParent())
							.SetDescription(p1);
				gui.DisplayDialog(referringDialog.GetParent());
			} else {
				removeDialog();
			}
			return;
		}
		// The parent must be a WaypointDialog. Only a confirmed input changes the name, and the
		// parent is shown again either way.
		if ("setWaypointName".equals(command)) {

			if (!CheckLicence(true)) {
				removeDialog();
				return;
			}

			if (referringDialog.GetParent() != null) {
				if (confirm) {
					((WaypointDialog) referringDialog.GetParent())
							.SetName(p1);
				}
				gui.DisplayDialog(referringDialog.GetParent());
			} else {
				removeDialog();
			}
			return;
		}

		// Same pattern as the name: p1 is passed as text, and WaypointDialog.SetLatitude handles
		// parsing.
		if ("setWaypointLatitude".equals(command)) {

			if (!CheckLicence(true)) {
				removeDialog();
				return;
			}
			if (referringDialog.GetParent() != null) {
				if (confirm)
					((WaypointDialog) referringDialog.GetParent())
							.SetLatitude(p1);
				gui.DisplayDialog(referringDialog.GetParent());
			} else {
				removeDialog();
			}
			return;
		}

		if ("setWaypointLongitude".equals(command)) {
			if (referringDialog.GetParent() != null) {
				if (confirm)
					((WaypointDialog) referringDialog.GetParent())
							.SetLongitude(p1);
				gui.DisplayDialog(referringDialog.GetParent());
			} else {
				removeDialog();
			}
			return;

		}

		// Confirm copies the current position into the waypoint being edited. Cancel only returns
		// to the dialog.
		if ("setWaypointToCurrentPos".equals(command)) {
			if (!CheckLicence(true)) {
				removeDialog();
				return;
			}
			if (referringDialog.GetParent() != null) {
				WaypointDialog dialog = (WaypointDialog) referringDialog
						.GetParent();
				if (confirm)
					dialog.SetWaypointToCurrentPosition();
				gui.DisplayDialog(referringDialog.GetParent());
			} else
				removeDialog();
			return;
		}

		// Like the current-position case, but the waypoint takes the map cursor position.
		if ("setWaypointToCursorPos".equals(command)) {
			if (!CheckLicence(true)) {
				removeDialog();
				return;
			}
			if (referringDialog.GetParent() != null) {
				WaypointDialog dialog = (WaypointDialog) referringDialog
						.GetParent();
				if (confirm)
					dialog.SetWaypointToCursorPosition();
				gui.DisplayDialog(referringDialog.GetParent());
			} else
				removeDialog();
			return;
		}

		// Confirm deletes and shows a fresh waypoint list. Cancel returns to the same waypoint
		// dialog.
		if ("deleteWaypoint".equals(command)) {
			if (referringDialog.GetParent() != null) {
				WaypointDialog waypointDialog = (WaypointDialog) referringDialog
						.GetParent();
				if (confirm) {
					waypointDialog.DeleteWaypoint();
					gui.DisplayDialog(new WaypointsDialog(false));
				} else
					gui.DisplayDialog(waypointDialog);
			} else
				removeDialog();
			return;
		}

		// Starts a three-step chain: use a custom period, then a start date, then an end date, and
		// finally the report. Each date dialog gets the reports dialog as parent, so every step
		// can cast it back. The default date is read from the user profile and falls back to the
		// current Ticker value. Declining the custom period builds the report at once.
		if ("setReportUseIndividualPeriod".equals(command)) {
			if (referringDialog.GetParent() != null) {
				ReportsDialog reportsDialog = (ReportsDialog) referringDialog
						.GetParent();

				reportsDialog.SetUseIndividualPeriod(confirm);

				if (confirm) {
					long millis = srb.getUserProfile()
							.GetExtendedParameterAsLong("reportStartDateMillis",
									Ticker.getTicks());
					Calendar startDate = new GregorianCalendar();
					startDate.setTimeInMillis(millis);

					UVDateSelectionDialog dateSelectionDialog = new UVDateSelectionDialog(
							"setReportIndividualPeriodStartDate",
							Trans.t(270), Trans.t(99), startDate,
							Trans.t(148), Trans.t(88));

					dateSelectionDialog.SetParent(reportsDialog);
					gui.DisplayDialog(dateSelectionDialog);
				} else {
					ReportMakerDialog reportMakerDialog = new ReportMakerDialog();
					reportMakerDialog.SetParent(reportsDialog);
					gui.DisplayDialog(reportMakerDialog);
					reportMakerDialog.MakeReport(null, false);
				}

			} else {
				removeDialog();
			}
			return;
		}

		// The picked start date is stored even when the dialog is declined. Only confirm moves on
		// to the end-date step.
		if ("setReportIndividualPeriodStartDate".equals(command)) {
			if (referringDialog.GetParent() != null) {
				ReportsDialog reportsDialog = (ReportsDialog) referringDialog
						.GetParent();

				reportsDialog.SetIndividualPeriodStartDate(
						((UVDateSelectionDialog) referringDialog).GetDate());

				if (confirm) {
					long millis = srb.getUserProfile()
							.GetExtendedParameterAsLong("reportEndDateMillis",
									Ticker.getTicks());
					Calendar endDate = new GregorianCalendar();
					endDate.setTimeInMillis(millis);

					UVDateSelectionDialog dateSelectionDialog = new UVDateSelectionDialog(
							"setReportIndividualPeriodEndDate",
							Trans.t(270), Trans.t(272), endDate,
							Trans.t(148), Trans.t(88));

					dateSelectionDialog.SetParent(reportsDialog);
					gui.DisplayDialog(dateSelectionDialog);
				} else
					gui.DisplayDialog(reportsDialog);
			} else {
				removeDialog();
			}
			return;
		}

		// The end date is stored first. Confirm then builds the report with the reports dialog as
		// parent, and cancel returns to the reports dialog.
		if ("setReportIndividualPeriodEndDate".equals(command)) {
			if (referringDialog.GetParent() != null) {
				ReportsDialog reportsDialog = (ReportsDialog) referringDialog
						.GetParent();

				reportsDialog.SetIndividualPeriodEndDate(
						((UVDateSelectionDialog) referringDialog).GetDate());

				if (confirm) {
					ReportMakerDialog reportMakerDialog = new ReportMakerDialog();
					reportMakerDialog.SetParent(reportsDialog);
					gui.DisplayDialog(reportMakerDialog);
					reportMakerDialog.MakeReport(null, false);
				} else
					gui.DisplayDialog(reportsDialog);
			} else {
				removeDialog();
			}
			return;
		}

		// p1 names the field and p2 carries its value. For example,
		// "manualTrainingProfileDialog:distance:12,5" calls SetManualDistance("12,5") on the
		// parent. Missing parameters or a missing parent open a fresh dialog instead. An unknown
		// field name changes nothing, but the parent is still shown again.
		if ("manualTrainingProfileDialog".equals(command)) {
			if (!CheckLicence(true)) {
				removeDialog();
				return;
			}
			if (p1 == null || p2 == null) {
				gui.DisplayDialog(new ManualTrainingProfileDialog(null));
				return;
			}

			if (referringDialog.GetParent() == null) {
				gui.DisplayDialog(new ManualTrainingProfileDialog(null));
				return;
			}

			if (p1.equals("title"))
				((ManualTrainingProfileDialog) referringDialog.GetParent())
						.SetTrainingProfileTitle(p2);
			if (p1.equals("description"))
				((ManualTrainingProfileDialog) referringDialog.GetParent())
						.SetTrainingProfileDescription(p2);
			if (p1.equals("duration"))
				((ManualTrainingProfileDialog) referringDialog.GetParent())
						.SetManualDuration(p2);
			if (p1.equals("distance"))
				((ManualTrainingProfileDialog) referringDialog.GetParent())
						.SetManualDistance(p2);
			if (p1.equals("calories"))
				((ManualTrainingProfileDialog) referringDialog.GetParent())
						.SetManualCalories(p2);

			gui.DisplayDialog(referringDialog.GetParent());
			return;
		}

		// Only the lap-detection distance field is handled. Any other p1 just shows the parent
		// again.
		if ("settingsDialog".equals(command)) {
			if (p1 != null && p2 != null && referringDialog.GetParent() != null) {

				if (p1.equals("distanceLapDetectionDistance"))
					((SettingsDialog) referringDialog.GetParent())
							.SetDistanceLapDetectionDistance(p2);
			}
			gui.DisplayDialog(referringDialog.GetParent());
			return;
		}

		// p1 is the plan item index as decimal text. After the removal, the training log is
		// re-initialized on a worker thread and shown again.
		if ("deleteTrainingPlanItem".equals(command)) {

			if (p1 != null) {
				if (confirm) {
					int index = Integer.parseInt(p1);
					RunGPSBase.getInstance().getTrainingPlan()
							.RemoveItem(index);
					TrainingLogDialog.GetInstance().NeedsUpdate();
				}
			}
			gui.DisplayDialog(TrainingLogDialog.GetInstance());
			HourGlass.show();
			new Thread() {
				public void run() {
					TrainingLogDialog.GetInstance().Init();
					gui.DisplayDialog(TrainingLogDialog.GetInstance());
					HourGlass.hide();
				}
			}.start();
			return;
		}

		// p1 identifies the training for Trainings.DeleteTraining. A null return means success,
		// and any other text is shown as the error. The result box uses trainingLogDialog as its
		// action, so closing it reopens the log. Every non-deleting path rebuilds the log on a
		// worker thread.
		if ("deleteTraining".equals(command)) {

			if (p1 != null) {
				if (confirm) {
					String errorMessage = Trainings.DeleteTraining(p1);
					TrainingLogDialog.GetInstance().NeedsUpdate();
					if (errorMessage == null)
						UVGui.GetInstance().ShowMessageBox(
								"trainingLogDialog", Trans.t(71),
								Trans.t(79));
					else
						UVGui.GetInstance().ShowMessageBox(
								"trainingLogDialog", Trans.t(71),
								Trans.t(80) + ": " + errorMessage);

				} else {
					gui.DisplayDialog(TrainingLogDialog.GetInstance());
					HourGlass.show();
					new Thread() {
						public void run() {
							TrainingLogDialog.GetInstance().Init();
							gui.DisplayDialog(TrainingLogDialog.GetInstance());
							HourGlass.hide();
						}
					}.start();
				}
			} else {
				gui.DisplayDialog(TrainingLogDialog.GetInstance());
				HourGlass.show();
				new Thread() {
					public void run() {
						TrainingLogDialog.GetInstance().Init();
						gui.DisplayDialog(TrainingLogDialog.GetInstance());
						HourGlass.hide();
					}
				}.start();
			}
			return;
		}

		// ExportReportAsZip returns either a file name or an "ERROR_" prefixed text. For example,
		// "ERROR_disk full" is shown as the error text with "disk full". Each backslash in a file
		// name gets a space after it, so "a\b" shows as "a\ b". The box uses returnToParent with
		// the training info dialog as parent.
		if ("exportTrainingReportAsZip".equals(command)) {
			if (confirm) {
				TrainingInfoDialog reportDialog = (TrainingInfoDialog) referringDialog
						.GetParent();
				String fileName = reportDialog.ExportReportAsZip();
				String msg = null;
				if (fileName.startsWith("ERROR_")) {
					msg = Trans.t(80)
							+ ": "
							+ fileName.replace("ERROR_", "");
				} else
					msg = Trans.t(256) + " "
							+ fileName.replace("\\", "\\ ");
				UVMessageBox msgbox = new UVMessageBox(
						1, "returnToParent", Trans.t(222),
						msg);
				msgbox.SetParent(referringDialog.GetParent());
				gui.DisplayDialog(msgbox);
			} else {
				gui.DisplayDialog(referringDialog.GetParent());
			}
			return;
		}

		// Unlike the training export, the box's parent is a new ReportsDialog, so returnToParent
		// goes back to the reports list rather than to the report maker.
		if ("exportGeneralReportAsZip".equals(command)) {
			if (confirm) {
				ReportMakerDialog reportMakerDialog = (ReportMakerDialog) referringDialog
						.GetParent();
				String fileName = reportMakerDialog.ExportReportAsZip();
				String msg = null;
				if (fileName.startsWith("ERROR_")) {
					msg = Trans.t(80)
							+ ": "
							+ fileName.replace("ERROR_", "");
				} else
					msg = Trans.t(256) + " "
							+ fileName.replace("\\", "\\ ");
				UVMessageBox msgbox = new UVMessageBox(
						1, "returnToParent", Trans.t(222),
						msg);
				msgbox.SetParent(new ReportsDialog());
				gui.DisplayDialog(msgbox);
			} else {
				gui.DisplayDialog(new ReportsDialog());
			}
			return;
		}

		if ("navigateDialog".equals(command)) {
			gui.DisplayDialog(new NavigateDialog());
			return;
		}

		// Sent by the online routing dialog once its route is set, and by the training info
		// dialog's navigate rows.
		if ("navigatorScreen".equals(command)) {
			ShowScreen("navigator");
			return;
		}

		if ("waypointsDialog".equals(command)) {

			gui.DisplayDialog(new WaypointsDialog(false));
			return;
		}

		if ("configurationDialog".equals(command)) {
			gui.DisplayDialog(new ConfigurationDialog());
			return;
		}

		if ("gpsDialog".equals(command)) {
			gui.DisplayDialog(new GPSDialog2());
			return;
		}

		// The input is prefilled with the last search text and returns its result as
		// "searchPlaceDo:<text>".
		if ("searchPlace".equals(command)) {

			if (BuyProVersionDialog.showProVersionDialogIfIsFreeVersion()) {
				removeDialog();
				return;
			}

			AndroidInputDialog dialog = new AndroidInputDialog(
					"searchPlaceDo", Trans.t(632),
					SearchPlaceDialog.searchText, Trans.t(148), false);
			gui.DisplayDialog(dialog);
			return;
		}

		// An empty or missing term closes the dialog. The search runs inside the SearchPlaceDialog
		// constructor on a worker thread. A non-null error message shows a box instead of the
		// results.
		if ("searchPlaceDo".equals(command)) {

			if (p1 == null || p1.length() <= 0) {
				removeDialog();
				return;
			}

			HourGlass.show();
			final String searchTerm = p1;
			new Thread() {
				public void run() {
					setName("shutdownWorker");
					SearchPlaceDialog dialog = new SearchPlaceDialog(searchTerm);
					HourGlass.hide();
					String errorMsg = dialog.GetErrorMessage();
					if (errorMsg == null)
						gui.DisplayDialog(dialog);
					else
						UVGui.GetInstance().ShowMessageBox(
								Trans.t(633), errorMsg);
				}
			}.start();

			return;
		}

		// The sport list gets a new TrainingDialog as parent, so sportSelect returns to the
		// training dialog.
		if ("selectTrainingSport".equals(command)) {

			SelectSportDialog dialog = new SelectSportDialog(false);
			dialog.SetParent(new TrainingDialog());
			gui.DisplayDialog(dialog);
			return;
		}

		if ("editTrainingTitle".equals(command)) {

			gui.DisplayDialog(new AndroidInputDialog("setTrainingTitle",
					Trans.t(440), srb.getTrainingProfile()
							.getName(), Trans.t(148), false));
			return;
		}

		// A null p1 (no input) closes the dialog. Otherwise the title is saved at once, and the
		// training is marked as not uploaded.
		if ("setTrainingTitle".equals(command)) {

			if (p1 != null) {
				srb.getTrainingProfile().setName(p1);
				srb.getTrainingProfile().hasNotBeenUploadedYet = true;
				srb.getTrainingProfile().hasNotBeenUploadedYetGPSIES = true;
				srb.getTrainingProfile().hasNotBeenUploadedYetOSM = true;
				srb.getTrainingProfile().hasNotBeenUploadedYetSMASHRUN = true;
				srb.getTrainingProfile().SaveXml();
				TrainingLogDialog.GetInstance().NeedsUpdate();
				gui.DisplayDialog(new TrainingDialog());
			} else
				removeDialog();
			return;
		}

		if ("editTrainingDescription".equals(command)) {
			gui.DisplayDialog(new AndroidInputDialog(
					"setTrainingDescription", Trans.t(441),
					srb.getTrainingProfile()
							.description, Trans.t(148), false));
			return;
		}

		// Same handling as the title, applied to the description.
		if ("setTrainingDescription".equals(command)) {

			if (p1 != null) {
				srb.getTrainingProfile().description = p1;
				srb.getTrainingProfile().hasNotBeenUploadedYet = true;
				srb.getTrainingProfile().hasNotBeenUploadedYetGPSIES = true;
				srb.getTrainingProfile().hasNotBeenUploadedYetOSM = true;
				srb.getTrainingProfile().hasNotBeenUploadedYetSMASHRUN = true;
				srb.getTrainingProfile().SaveXml();
				TrainingLogDialog.GetInstance().NeedsUpdate();
				gui.DisplayDialog(new TrainingDialog());
			} else
				removeDialog();
			return;
		}

		// Shows the total of the recorded and manual distance divided by 1000. For example, 12000
		// + 500 gives 12.5, which FormatDistance then formats in the user's unit.
		if ("editTrainingDistance".equals(command)) {

			TrainingProfile tp = srb.getTrainingProfile();

			double d = (tp.trainingDistance + tp.manualDistance) / 1000;

			gui.DisplayDialog(new AndroidInputDialog("setTrainingDistance",
					Trans.t(873).replace('|', ' ') + " ("
							+ FormatUtils.DistanceUnit() + ")",
					FormatUtils
							.FormatDistance(d), Trans.t(148),
					false));
			return;
		}

		// Works backwards from the shown total to the manual part. For example, input "13,0" with
		// a conversion factor of 1 gives 13.0, which becomes 13000, and with 12000 recorded the
		// manual distance is 1000. A comma is accepted as the decimal sign. Unparsable input
		// leaves everything unchanged but still returns to the training dialog.
		if ("setTrainingDistance".equals(command)) {

			if (p1 != null) {
				try {
					TrainingProfile tp = srb.getTrainingProfile();
					double distance_in_meter = Double.parseDouble(p1.replace(
							',', '.'));
					distance_in_meter /= FormatUtils
							.DistanceConversionFactor();
					distance_in_meter *= 1000;
					distance_in_meter -= tp.trainingDistance;
					tp.manualDistance = distance_in_meter;
					srb.getTrainingProfile().hasNotBeenUploadedYet = true;
					srb.getTrainingProfile().hasNotBeenUploadedYetGPSIES = true;
					srb.getTrainingProfile().hasNotBeenUploadedYetOSM = true;
					srb.getTrainingProfile().hasNotBeenUploadedYetSMASHRUN = true;
					srb.getTrainingProfile().SaveXml();
					TrainingLogDialog.GetInstance().NeedsUpdate();
				} catch (NumberFormatException e) {
					;
				}
				gui.DisplayDialog(new TrainingDialog());
			} else
				removeDialog();
			return;
		}

		// The parent must be a SelectRouteDialog. p1 is passed on as is, including null.
		if ("setSelectRouteDialogSearchFilter".equals(command)) {

			((SelectRouteDialog) referringDialog.GetParent())
					.setSearchFilter(p1);
			gui.DisplayDialog(referringDialog.GetParent());
			return;
		}

		// A null p1 means the input was dismissed, so the dialog closes without changing the name.
		if ("setUserName".equals(command)) {
			if (p1 != null) {
				srb.getUserProfile().userName = p1;
				gui.DisplayDialog(new UserConfigDialog());
			} else
				removeDialog();
			return;
		}

		// A p1 of exactly five asterisks is ignored, so the stored password stays as it was.
		if ("setPassword".equals(command)) {
			if (p1 != null) {
				if (!"*****".equals(p1))
					srb.getUserProfile().password = p1;
				gui.DisplayDialog(new UserConfigDialog());
			} else
				removeDialog();
			return;
		}

		// The parent must be a UserConfigDialog. Its name and password fields are refreshed before
		// it is shown again, so the new value appears. The following setters in this group work
		// the same way.
		if ("setGpsiesUserName".equals(command)) {
			if (p1 != null) {
				srb.getUserProfile().gpsiesUserName = p1;
				UserConfigDialog d = (UserConfigDialog) referringDialog
						.GetParent();
				d.updateUserNamesAndPasswords();
				gui.DisplayDialog(referringDialog.GetParent());
			} else
				removeDialog();
			return;
		}

		// The same five-asterisk rule as setPassword keeps the stored value.
		if ("setGpsiesPassword".equals(command)) {
			if (p1 != null) {
				if (!"*****".equals(p1))
					srb.getUserProfile().gpsiesPassword = p1;
				UserConfigDialog d = (UserConfigDialog) referringDialog
						.GetParent();
				d.updateUserNamesAndPasswords();
				gui.DisplayDialog(referringDialog.GetParent());
			} else
				removeDialog();
			return;
		}

		if ("setOsmUserName".equals(command)) {
			if (p1 != null) {
				srb.getUserProfile().osmUserName = p1;
				UserConfigDialog d = (UserConfigDialog) referringDialog
						.GetParent();
				d.updateUserNamesAndPasswords();
				gui.DisplayDialog(referringDialog.GetParent());
			} else
				removeDialog();
			return;
		}

		if ("setOsmPassword".equals(command)) {
			if (p1 != null) {
				if (!"*****".equals(p1))
					srb.getUserProfile().osmPassword = p1;
				UserConfigDialog d = (UserConfigDialog) referringDialog
						.GetParent();
				d.updateUserNamesAndPasswords();
				gui.DisplayDialog(referringDialog.GetParent());
			} else
				removeDialog();
			return;
		}
		if ("setCrossingwaysUserName".equals(command)) {
			if (p1 != null) {
				srb.getUserProfile().crossingwaysUserName = p1;
				UserConfigDialog d = (UserConfigDialog) referringDialog
						.GetParent();
				d.updateUserNamesAndPasswords();
				gui.DisplayDialog(referringDialog.GetParent());
			} else
				removeDialog();
			return;
		}

		if ("setCrossingwaysPassword".equals(command)) {
			if (p1 != null) {
				if (!"*****".equals(p1))
					srb.getUserProfile().crossingwaysPassword = p1;
				UserConfigDialog d = (UserConfigDialog) referringDialog
						.GetParent();
				d.updateUserNamesAndPasswords();
				gui.DisplayDialog(referringDialog.GetParent());
			} else
				removeDialog();
			return;
		}

		// p1 renames the screen in the parent ScreenInfoDialog. The parent is shown again even
		// without p1.
		if ("setScreenTitle".equals(command)) {
			if (p1 != null)
				((ScreenInfoDialog) referringDialog.GetParent())
						.SetScreenName(p1);
			gui.DisplayDialog(referringDialog.GetParent());
			return;
		}

		// p1 is a screen ID. An unknown or empty ID changes nothing. The parent screen info dialog
		// is refreshed and shown again in every case.
		if ("resetScreen".equals(command)) {
			if (confirm) {
				if (p1 != null && p1.length() > 0) {
					UserScreenInfo s = UserScreens.getInstance().getByID(p1);
					if (s != null) {
						s.resetButtonsAndLayoutToDefault();
						UserScreens.getInstance().save();
					}
				}
			}
			ScreenInfoDialog d = (ScreenInfoDialog) referringDialog.GetParent();
			d.Refresh();
			gui.DisplayDialog(d);

			return;
		}

		if ("selectRouteDialog".equals(command)) {
			if (!CheckLicence(true)) {
				removeDialog();
				return;
			}
			gui.DisplayDialog(new SelectRouteDialog());
			return;
		}

		if ("createRouteDialog".equals(command)) {
			gui.DisplayDialog(new RoutePlannerDialog());
			return;
		}

		if ("selectWaypointDialog".equals(command)) {
			if (!CheckLicence(true)) {
				removeDialog();
				return;
			}
			gui.DisplayDialog(new WaypointsDialog(true));
			return;
		}

		// The upload dialog only opens when the current training can be uploaded. Otherwise a
		// message is shown.
		if ("trainingUpload".equals(command)) {
			if (RunGPSBase.getInstance().getTrainingProfile().CanUpload())
				gui.DisplayDialog(new UploadDialog(false, null));
			else
				UVGui.GetInstance().ShowMessageBox(Trans.t(424), Trans.t(433));
			return;
		}

		// The licence check runs before the pro prompt here, the reverse of most other gated
		// commands.
		if ("intervalTraining".equals(command)) {

			if (!CheckLicence(false)) {
				removeDialog();
				return;
			}
			if (BuyProVersionDialog.showProVersionDialogIfIsFreeVersion()) {
				removeDialog();
				return;
			}
			gui.DisplayDialog(new IntervalTrainingDialog());
			return;
		}

		// An empty or missing name falls back to a translated default. The name is cleaned, saved
		// with ".iml" appended, and then set as the title without the extension.
		if ("saveIntervals".equals(command)) {
			if (confirm) {
				IntervalTraining it = srb.GetIntervalTraining();
				String fileName = p1;
				if (fileName == null || fileName.length() == 0)
					fileName = Trans.t(219);
				fileName = FormatUtils.CleanName(fileName);
				it.Save(fileName + ".iml");
				it.SetTitle(fileName);
			}
			gui.DisplayDialog(new IntervalTrainingDialog());
			return;
		}

		if ("resetIntervalTraining".equals(command)) {
			if (confirm)
				srb.GetIntervalTraining().Reset();
			gui.DisplayDialog(new IntervalTrainingDialog());
			return;
		}

		// A licence level of exactly 4 closes the dialog. p1 names the training. Only the quick
		// info is loaded here, and the info dialog is built on a TrainingProfileWorkerGuiThread. A
		// failed quick load closes the dialog.
		if ("trainingInfo".equals(command)) {

			if (ThisApplication.licenceLevel == 4) {
				removeDialog();
				return;
			}

			if (p1 == null) {
				removeDialog();
				return;
			}

			TrainingProfile tp = new TrainingProfile();
			if (tp.LoadQuickInfo(p1)) {
				HourGlass.show();
				new TrainingProfileWorkerGuiThread(tp) {

					public void run() {
						UVGui.GetInstance().DisplayDialog(
								new TrainingInfoDialog(tp));
						HourGlass.hide();
					}
				}.start();
			} else
				removeDialog();
			return;
		}

		if ("newTrainingConfirm".equals(command)) {
			UVGui.GetInstance().ShowYesNoMessageBox("newTrainingConfirmed",
					Trans.t(434), Trans.t(435));
			return;
		}

		// NewTraining only starts its worker, so the dialog is removed while the old profile may
		// still be closing.
		if ("newTrainingConfirmed".equals(command)) {
			if (confirm)
				NewTraining();
			removeDialog();
			return;
		}

		// Stores the sport on the training and remembers it as the last sport. A sport marked
		// indoor-only or outdoor-only switches the phone tracking mode, and a sport marked neither
		// leaves the mode unchanged.
		if ("sportSelect".equals(command)) {

			if (p1 != null) {
				srb.getTrainingProfile().sport = p1;
				srb.getUserProfile().SetExtendedParameter("lastSport", p1);
				srb.getTrainingProfile().hasNotBeenUploadedYet = true;
				srb.getTrainingProfile().hasNotBeenUploadedYetGPSIES = true;
				srb.getTrainingProfile().hasNotBeenUploadedYetOSM = true;
				srb.getTrainingProfile().SaveXml();
				Sports sports = srb.getSports();
				if (sports.isIndoorOnly(p1)) {
					TrackingModePhone.getInstance().switchMode(
							TrackingModePhone.Mode.indoorPedometer);
				}
				if (sports.isOutdoorOnly(p1)) {
					TrackingModePhone.getInstance().switchMode(
							TrackingModePhone.Mode.outdoor);
				}
				TrainingLogDialog.GetInstance().NeedsUpdate();
			}
			if (referringDialog.GetParent() != null)
				gui.DisplayDialog(referringDialog.GetParent());
			else
				removeDialog();
			return;
		}

		// The result box uses selectTrainingSport as its action, so closing it reopens the sport
		// list.
		if ("sportRemove".equals(command)) {
			if (p1 != null) {
				srb.getSports().remove(p1);
				srb.getSports().Save();
			}
			UVGui.GetInstance().ShowMessageBox("selectTrainingSport",
					Trans.t(90), Trans.t(92));
			return;
		}

		// The device descriptor travels as the dialog's attached object and must be a
		// BLEDeviceDescriptor. Without one, nothing is removed and the HRM settings reopen.
		if ("removeBLEDevice".equals(command)) {
			if (confirm) {
				BLEDeviceDescriptor bd = (BLEDeviceDescriptor) referringDialog
						.getAttachedObject();
				if (bd != null) {
					RunGPSBase.getInstance().GetHeartRateProvider()
							.removeBLEDevice(bd);
				}
			}
			UVGui.GetInstance().DisplayDialog(new HRMConfigDialog());
			return;
		}

		if ("removeANTDevice".equals(command)) {
			if (confirm) {
				ANTDeviceDescriptor antd = (ANTDeviceDescriptor) referringDialog
						.getAttachedObject();
				if (antd != null) {
					RunGPSBase.getInstance().GetHeartRateProvider()
							.removeANTDevice(antd);
				}
			}
			UVGui.GetInstance().DisplayDialog(new HRMConfigDialog());
			return;
		}

		// A failed licence check also stores a live tracking interval of "0" before closing.
		if ("trackingDialog".equals(command)) {

			if (BuyProVersionDialog.showProVersionDialogIfIsFreeVersion()) {
				removeDialog();
				return;
			}

			if (!CheckLicence(true)) {
				srb.getUserProfile()
						.SetExtendedParameter("liveTrackingInterval", "0");
				removeDialog();
				return;
			}

			gui.DisplayDialog(new LiveTrackingDialog());
			return;
		}

		if ("setLiveTrackingURL".equals(command)) {
			if (p1 != null)
				srb.getConfiguration().setLiveTrackingURL(p1);
			gui.DisplayDialog(referringDialog.GetParent());
			return;
		}

		// Confirm restores Pinger's built-in URL. The parent is shown again either way.
		if ("resetLiveTrackingURL".equals(command)) {
			if (confirm)
				srb.getConfiguration().setLiveTrackingURL(Pinger.PING_URL);
			gui.DisplayDialog(referringDialog.GetParent());
			return;
		}

		// The interval is 0 unless confirmed. It is applied to the pinger right away. It is stored
		// only when the dialog's save option is set and the interval is nonzero. Otherwise the
		// stored setting is removed. For example, confirming an interval of 30 with saving on
		// stores "30", while cancelling applies and clears 0.
		if ("setLiveTrackingInterval".equals(command)) {
			LiveTrackingDialog dialog = (LiveTrackingDialog) referringDialog
					.GetParent();

			// in case parent dialog is null
			if (dialog == null)
				dialog = (LiveTrackingDialog) referringDialog;

			int interval = 0;
			if (confirm)
				interval = dialog.GetSelectedInterval();

			Pinger.getInstance().setInterval(interval);
			if (dialog.GetSaveSetting() && interval != 0)
				srb.getUserProfile().SetExtendedParameter(
						"liveTrackingInterval", String.valueOf(interval));
			else
				srb.getUserProfile().RemoveExtendedParameter(
						"liveTrackingInterval");
			removeDialog();
			return;
		}

		// The displayed name is translated back to the stored sport key. A key that already exists
		// is not added again. New keys are added, sorted and saved before the list reopens.
		if ("newSport".equals(command)) {
			if (p1 != null && p1.length() > 0) {
				String sport = srb.getSports().TranslateBack(p1);
				if (!srb.getSports().contains(sport)) {
					srb.getSports().add(sport);
					srb.getSports().Sort();
					srb.getSports().Save();
				}
			}

			SelectSportDialog dialog = new SelectSportDialog(false);
			dialog.SetParent(new TrainingDialog());
			gui.DisplayDialog(dialog);
			return;
		}

		// p1 is the button ID and p2 the new type. Android Wear display IDs are handled before
		// SetButtonType and never reach the registry. GPS and HRM button IDs open their own
		// dialogs. Other IDs return to a parent ScreenInfoDialog after refreshing it.
		if ("selectIB".equals(command)) {

			if (p1 != null) {
				if (p1.startsWith("androidWearDisplay")) {
					AndroidWearConfigDialog.setDisplay(p1, p2);
					AndroidWearConfigDialog dialog = new AndroidWearConfigDialog();
					gui.DisplayDialog(dialog);
					return;
				}

				if (p2 != null)
					InfoButtonRegistry.GetInstance().SetButtonType(p1, p2, true);

				if (p1.startsWith("infoButtonGPS")) {
					gui.DisplayDialog(new GPSDialog2());
					return;
				}

				if (p1.startsWith("infoButtonHRM")) {
					gui.DisplayDialog(new HRMDialog());
					return;
				}

				if (referringDialog.GetParent() != null) {
					((ScreenInfoDialog) referringDialog.GetParent())
							.Refresh();
					gui.DisplayDialog(referringDialog.GetParent());
					return;
				}
			}
			removeDialog();
			return;
		}

		// The parent must be a SelectDownloadableRouteDialog. Confirm loads the route and closes
		// the dialog.
		if ("loadRouteFromURL".equals(command)) {
			if (confirm) {
				SelectDownloadableRouteDialog dialog = (SelectDownloadableRouteDialog) referringDialog
						.GetParent();
				dialog.LoadRouteFromURL();
				removeDialog();
			} else
				gui.DisplayDialog(referringDialog.GetParent());
			return;
		}

		if ("shareDialog".equals(command)) {
			gui.DisplayDialog(new ShareDialog(null));
			return;
		}

		// The attached object of the calling dialog is passed to the confirmation box, so
		// shareTrainingAsTextDo can find which training to share.
		if ("shareTrainingAsText".equals(command)) {
			UVMessageBox msgBox = new UVMessageBox(2,
					"shareTrainingAsTextDo", Trans.t(896).replace('|',
					' '), Trans.t(899));
			msgBox.SetButtonTexts(Trans.t(148), Trans.t(88));

			msgBox.attachObject(referringDialog.getAttachedObject());

			gui.DisplayDialog(msgBox);
			return;
		}

		// The dialog is removed before sharing. An attached TrainingProfile is shared instead of
		// the current training.
		if ("shareTrainingAsTextDo".equals(command)) {
			removeDialog();

			if (confirm) {
				TrainingProfile tp = RunGPSBase.getInstance()
						.getTrainingProfile();
				Object attachment = referringDialog.getAttachedObject();
				if (attachment != null
						&& attachment instanceof TrainingProfile)
					tp = (TrainingProfile) attachment;

				TrainingSharer sharer = new TrainingSharer();
				sharer.share(tp);
			}
			return;
		}
		if ("sharePositionAsText".equals(command)) {
			removeDialog();

			if (confirm) {
				PositionSharer sharer = new PositionSharer();
				sharer.share();
			}
			return;
		}

		// Uses the same attachment rule as text sharing: an attached training wins over the
		// current one.
		if ("shareTrainingOnFacebook".equals(command)) {

			TrainingProfile tp = RunGPSBase.getInstance().getTrainingProfile();
			Object attachment = referringDialog.getAttachedObject();
			if (attachment != null && attachment instanceof TrainingProfile)
				tp = (TrainingProfile) attachment;

			FacebookUploadDialog dialog = new FacebookUploadDialog(tp);
			gui.DisplayDialog(dialog);
			return;
		}

		if ("openWikipediaArticleInBrowser".equals(command)) {
			if (confirm && p1 != null && p1.length() > 5) {
				HelpHelper.OpenBrowser(p1, false);
			}
			gui.DisplayDialog(referringDialog.GetParent());
			return;
		}

		if ("deleteRoute".equals(command)) {
			if (confirm && p1 != null) {
				Route.Delete(p1);
			}
			gui.DisplayDialog(new SelectRouteDialog());
			return;
		}

		// Builds a route from the current training with the constructor flags true and false, sets
		// it on the navigator, and switches to the navigator screen.
		if ("sameWayBack".equals(command)) {

			if (BuyProVersionDialog.showProVersionDialogIfIsFreeVersion()) {
				removeDialog();
				return;
			}

			if (!CheckLicence(false)) {
				removeDialog();
				return;
			}

			Route newRoute = new Route(srb.getTrainingProfile(), true, false);
			srb.getNavigator().setRoute(newRoute);
			ShowScreen("navigator");
			removeDialog();
			return;
		}

		if ("buyProVersionDialog".equals(command)) {
			BuyProVersionDialog.showProVersionDialogIfIsFreeVersion();
			removeDialog();
			return;
		}

		// Uses the first recorded position as a temporary waypoint to route back to. Without a
		// recorded position, the dialog closes.
		if ("navigateBack".equals(command)) {

			if (BuyProVersionDialog.showProVersionDialogIfIsFreeVersion()) {
				removeDialog();
				return;
			}

			if (!CheckLicence(true)) {
				removeDialog();
				return;
			}

			TrainingProfile tp = srb.getTrainingProfile();
			TrainingEntry p = tp.getFirstRecordedPositionTrainingEntry();
			if (p != null) {
				Waypoint w = new Waypoint();
				w.position = p.position;
				w.type = WaypointType.temp;
				w.name = "Track Start Position";
				gui.DisplayDialog(new RoutingDialog(w, true));

			} else
				removeDialog();
			return;
		}

		if ("resetNavigation".equals(command)) {
			srb.getNavigator().setRoute(null);
			UVGui.GetInstance().ShowMessageBox(Trans.t(172),
					Trans.t(171));
			return;
		}

		// The delete only happens when the parent really is a RatlasMapManagerDialog. A confirmed
		// action moves on to the map layers dialog, and cancel returns to the parent.
		if ("deleteRatlasFile".equals(command)) {

			UVDialog referringDialog2 = referringDialog.GetParent();
			if (confirm) {
				if (referringDialog2 != null
						&& referringDialog2 instanceof RatlasMapManagerDialog) {
					((RatlasMapManagerDialog) referringDialog2)
							.deleteRatlasFile();
				}
				gui.DisplayDialog(new MapLayersDialog());
			} else {
				gui.DisplayDialog(referringDialog2);
			}
			return;
		}

		// The cache is only emptied for a confirmed action with an OnlineMapManagerDialog parent.
		// The parent is shown again either way.
		if ("emptyOnlineMapCache".equals(command)) {
			UVDialog referringDialog2 = referringDialog.GetParent();
			if (confirm && referringDialog2 != null
					&& referringDialog2 instanceof OnlineMapManagerDialog) {
				((OnlineMapManagerDialog) referringDialog2).emptyMapCache();
			}
			gui.DisplayDialog(referringDialog2);
			return;
		}

		if ("hrmConfigDialog".equals(command)) {
			HRMConfigDialog dialog = new HRMConfigDialog();
			gui.DisplayDialog(dialog);
			return;
		}


		if ("heartRateZonesDialog".equals(command)) {
			HeartRateZonesDialog dialog = new HeartRateZonesDialog();
			gui.DisplayDialog(dialog);
			return;
		}

		// Unparsable input and 0 both leave the resting rate unchanged. The zones dialog is always
		// rebuilt so it shows the current values.
		if ("editMinHR".equals(command)) {
			int hr = 0;
			if (p1 != null) {
				try {
					hr = Integer.parseInt(p1);
				} catch (NumberFormatException e) {
					;
				}
				if (hr != 0) {
					srb.getTrainingProfile().getHeartRateZones()
							.setRestingHeartRate(hr, true);
				}
			}
			HeartRateZonesDialog dialog = new HeartRateZonesDialog();
			gui.DisplayDialog(dialog);
			return;
		}

		if ("editMaxHR".equals(command)) {
			int hr = 0;
			if (p1 != null) {
				try {
					hr = Integer.parseInt(p1);
				} catch (NumberFormatException e) {
					;
				}
				if (hr != 0) {
					srb.getTrainingProfile().getHeartRateZones()
							.setMaxHeartRate(hr, true);
				}
			}
			HeartRateZonesDialog dialog = new HeartRateZonesDialog();
			gui.DisplayDialog(dialog);
			return;
		}

		// p1 is the whole zone definition as text. It is applied and saved together.
		if ("editHRZones".equals(command)) {

			if (p1 != null) {
				srb.getTrainingProfile().getHeartRateZones()
						.setHeartRateZonesFromString(p1);
				srb.getTrainingProfile().getHeartRateZones().save();
			}
			HeartRateZonesDialog dialog = new HeartRateZonesDialog();
			gui.DisplayDialog(dialog);
			return;
		}

		// "_none_" in p1 means no device was picked, so the HRM settings are shown instead of a
		// device dialog.
		if ("addNewBLEDevice".equals(command)) {
			if (p1 != null && p2 != null && !"_none_".equals(p1)) {
				BLEDeviceDialog dialog = new BLEDeviceDialog();
				dialog.setNewDevice(p1, p2);
				gui.DisplayDialog(dialog);
				return;
			}
			HRMConfigDialog hrmConfigDialog = new HRMConfigDialog();
			gui.DisplayDialog(hrmConfigDialog);
			return;
		}

		// Unlike BLE, an ANT device needs all three parameters before the device dialog opens.
		if ("addNewANTDevice".equals(command)) {
			if (p1 != null && p2 != null && p3 != null && !"_none_".equals(p1)) {
				ANTDeviceDialog dialog = new ANTDeviceDialog();
				dialog.setNewDevice(p1, p2, p3);
				gui.DisplayDialog(dialog);
				return;
			}
			HRMConfigDialog hrmConfigDialog = new HRMConfigDialog();
			gui.DisplayDialog(hrmConfigDialog);
			return;
		}

		// Only values strictly between 100 and 10000 are applied. For example, "2096" is taken,
		// while "100" or unparsable text leaves the setting unchanged.
		if ("setWheelCircumferenceAndShowHRMConfigDialog".equals(command)) {
			HRMConfigDialog dialog = new HRMConfigDialog();
			if (p1 != null) {
				int wheelCircumference = 0;
				try {
					wheelCircumference = Integer.parseInt(p1);
				} catch (NumberFormatException e) {
					;
				}
				if (wheelCircumference > 100 && wheelCircumference < 10000)
					dialog.setWheelCircumference(wheelCircumference);
			}
			gui.DisplayDialog(dialog);
			return;
		}

		// After deleting and saving, the controller switches to the first remaining screen if the
		// deleted one was showing, and only then drops its panel. This relies on at least one
		// screen remaining.
		if ("deleteScreen".equals(command)) {

			if (confirm) {
				if (p1 != null) {
					UserScreens userScreens = UserScreens
							.getInstance();
					userScreens.deleteScreen(p1);
					userScreens.save();
					if (getCurrentScreen().GetScreenID().equals(p1)) {
						SetScreenPanel(userScreens.getScreens().get(0));
					}
					removeScreenPanel(p1);
				}
			}

			gui.DisplayDialog(new ScreensDialogV2(true));
			return;
		}

		// Any unmatched command, or one whose block did not return, just closes the current
		// dialog.
		removeDialog();
	}

	/**
	 * Closing a dialog needs a new layout and a repaint, or the dialog's area is not redrawn.
	 */
	void removeDialog() {
		gui.RemoveDialog();
		gui.Layout();
		Refresh();
	}

	AppUpdater appUpdater;

	/**
	 * AppUpdater gets this controller as its UpdateListener, which is what starts the periodic
	 * Update calls.
	 */
	public void InitUpdate() {
		appUpdater = new AppUpdater(this);
	}

	/**
	 * Requires InitUpdate to have run, because appUpdater is not null-checked.
	 */
	void ShutdownUpdate() {
		appUpdater.Stop();
	}

	/**
	 * Called periodically by AppUpdater. It repaints only while the GUI has focus, and with a
	 * dialog open only if that dialog asks for main-panel refreshes. It then advances GPS quality
	 * reports, tracking mode, heart rate reconnects, navigation, interval, lap, battery and
	 * nearby-place announcements, the route's virtual trainer, and the wearable outputs, in that
	 * order.
	 */
	@Override
	public void Update() {

		if (gui.isFocussed()) {
			if (gui.IsCurrentlyShowingADialog()) {
				if (gui.getCurrentlyDisplayedDialog() instanceof MainPanelRefreshListener) {
					Refresh();
				}
			} else {
				Refresh();
			}
		}

		GPS gps = srb.getGPS();
		if (gps != null) {
			GPSQuality q = gps.GetQuality();
			TalkingGPSQualityReporter.getInstance().Update(q);
		}

		TrackingModePhone.getInstance().update();

		srb.GetHeartRateProvider().AutoReconnect();
		TalkingNavigator.getInstance().Update();
		TalkingIntervalTrainer.getInstance().Update();
		TalkingInformationEngine.getInstance().AnnounceAutoDetectedLap();

		TalkingInformationEngine.getInstance().AnnounceBatteryWarning();

		TalkingNearestWikipediaArticleReporter.getInstance()
				.findAndAnnounceWikipediaArticle();
		TalkingNearestPlacemarkAnnouncer.getInstance()
				.findAndAnnouncePlacemark();

		Route r = srb.getNavigator().getRoute();
		if (r != null) {
			r.UpdateVirtualTrainer();
		}

		WearableNotification.getInstance().update(false);

		if (wearAppConnector != null)
			wearAppConnector.update();
	}

	/**
	 * True once SetScreenPanel has found a panel, which CreateComponents does near its end.
	 */
	public boolean componentsAreCreated() {
		return currentlyDisplayedPanel != null;
	}

	/**
	 * Builds the UI state in a fixed order: licence level, layouts, control bar, one panel per
	 * screen, and the initial screen. Then it handles the first-run wizard or permissions, the
	 * locked training, and the file migration. Layouts must exist before panels are created, and
	 * the control bar before the panels that receive it.
	 */
	public void CreateComponents() {
		
		LicenceManager lm = new LicenceManager();

		// A level already set to 4 is kept. Otherwise the stored level is read, and any level
		// below 4 is raised to 6 while test days remain, that is, while getDaysLeftForTesting is 0
		// or more.
		if (ThisApplication.licenceLevel != 4) {
			ThisApplication.licenceLevel = lm.GetLicenceLevel();
			if (lm.GetLicenceLevel() < 4
					&& lm.getDaysLeftForTesting() >= 0) {
				ThisApplication.licenceLevel = 6;
			}
		}
		
		CreateScreenLayouts();

		controlBarPanel = new ControlBarPanel();

		for (UserScreenInfo screenInfo : UserScreens.getInstance()
				.getScreens()) {
			createScreenPanel(screenInfo);
		}

		ReferencePosition.setMapDimensionProvider(this);

		// Reopens the last shown screen and falls back to the first screen when the stored ID no
		// longer exists.
		String screenID = srb.getUserProfile().GetExtendedParameter(
				"lastScreenID", "recorder");
		UserScreenInfo screen = UserScreens.getInstance().getByID(screenID);
		if (screen == null) {
			screen = UserScreens.getInstance().getScreens().get(0);
		}
		SetScreenPanel(screen);

		// Tests the manager's stored level, not the possibly raised application level, so the
		// about dialog also opens during testing.
		if (lm.GetLicenceLevel() < 4)
			gui.DisplayDialog(new AboutDialog());

		// Constructed only for what the constructor does; the object is not kept.
		new MainMenu();

		// Check for an existing locked training profile:

		String fileName = TrainingProfile.ReadLockFile();
		
		// A lock file name loads that training into a new profile object, which is not kept here.
		if (fileName != null) {
			new TrainingProfile().Load(fileName);
		}

		// Until the wizard key is set, the wizard runs instead of the permission request and the
		// startup sport dialog.
		if (srb.getUserProfile().GetExtendedParameterAsBool(
				ConfigWizard.WZRD_KEY, false) == false) {
			ConfigWizard.getInstance().NextStep();
		} else {
			// Handler() binds to the calling thread's looper, so CreateComponents must run on a
			// looper thread such as the UI thread. The request goes through getInstance in case
			// the controller was replaced during the 2000 ms wait.
			new Handler().postDelayed(new Runnable() {
			    @Override
			    public void run() {
				RunGPSController.getInstance().requestPermissions();
			    }
			}, 2000);
			if (srb.getConfiguration().getSelectSportOnProgramStartup()
					&& lm.GetLicenceLevel() >= 4) {
					gui.DisplayDialog(new SelectSportDialog(false));
			}
		}

		// force instance creation before first use
		Pinger.getInstance();

		// Runs last, after the panels exist, because it shows message boxes.
		copyFilesForRootDirMigration();
		
		isInited  = true;
	}
	
	public boolean isInited() {
		return isInited;
	}

	/**
	 * Stops a running training synchronously on the calling thread, then shuts everything down on
	 * a worker. The order is: the shutdown flag, backlight, wear app, speech, online services,
	 * talking components, GPS, saving the data, sensor and speech engines, and finally the
	 * activity.
	 */
	public void QuitApplication() {

		TrainingProfile tp = RunGPSBase.getInstance()
				.getTrainingProfile();
		boolean running = tp
				.getLapStopWatch().IsRunning();

		if (running) {
			TrainingProfile trainingProfile = srb.getTrainingProfile();
			trainingProfile.addProtocolEntry(TrainingEntryType.TrainingStop,
					false);
			trainingProfile.Close();
		}

		HourGlass.show();
		new Thread() {
			public void run() {
				setName("shutdownWorker");

				// Set first, so components that check the flag see the shutdown while the later
				// steps run.
				ThisApplication.shutdownRequested = true;

				backlightController.shutdown();

				// Marks the configuration as changed before the last update, so the wear app
				// receives the final state.
				if (wearAppConnector != null) {
					WearAppConnector.setConfigurationChanged();
					wearAppConnector.update();
				}


				HourGlass.setMessage("Shutting down voice output");
				Speaker speakerInstance = Speaker.GetInstance();
				if (speakerInstance != null)
					speakerInstance.Shutdown();

				TalkingInformationEngine.getInstance().Shutdown();

				HourGlass.setMessage("Shutting down online connections");
				srb.getMapImages().GetOSMTilesManager().Shutdown();
				Pinger.getInstance().Shutdown();
				srb.getWaypoints().ShutdownOnlinePlacemarksDownloader();
				MapSourceRegistry.GetInstance().shutdown();
				InfoButtonRegistry.GetInstance().shutdown();

				TalkingNavigator.getInstance().shutdown();
				TalkingGPSQualityReporter.getInstance().shutdown();
				TalkingIntervalTrainer.getInstance().shutdown();

				HourGlass.setMessage("Shutting down GPS");
				srb.getGPS().Disconnect();

				// Saves after the GPS is disconnected and before the sensors stop.
				srb.save();

				HourGlass.setMessage("Shutting down sensor connections");
				HeartRateProvider.GetInstance().Shutdown();
				NativeSpeechEngine.getInstance().shutdown();
				GoogleFitUploader.getInstance().shutdown();
				HourGlass.hide();

				gui.RemoveDialog();
				
				isInited = false;
				// Clears the singleton, so any later getInstance builds and registers a new
				// controller.
				instance = null;

				if (parentActivity != null)
					parentActivity.finish();
				
				if (ThisApplication.isBlackBerryPlatform)
					System.exit(0);

			}
		}.start();
		
	}
	
	/**
	 * Copies files after a change of the root folder, when a copy job is pending. The backlight is
	 * forced on during the copy and its previous mode is restored afterwards. In the message
	 * texts, "$d" is replaced by the root path, "$e" by the error, and the literal two characters
	 * backslash and n by a newline.
	 */
	private void copyFilesForRootDirMigration() {
		
		if (RootPathMigrator.hasCopyAllJob()) {
			BacklightController.BacklightMode savedMode = backlightController.getMode();
			backlightController.switchMode(BacklightController.BacklightMode.on);
			HourGlass.show(Trans.t(867) + " " + Trans.t(274));
			UVGui.GetInstance().ShowMessageBox(Trans.t(867), Trans.t(868).replace("$d", srb.getConfigurationRootPath()).replace("\\n", "\n"));
			new Thread() {
				public void run() {
					String errorText = RootPathMigrator.copyAllFiles();
					HourGlass.hide();
					String text;
					if (errorText == null) {
						text = Trans.t(869).replace("$d", srb.getConfigurationRootPath()).replace("\\n", "\n");
					} else {
						text = Trans.t(870).replace("$d", srb.getConfigurationRootPath()).replace("$e", errorText).replace("\\n", "\n");
					}
					UVGui.GetInstance().ShowMessageBox(Trans.t(867), text);
					backlightController.switchMode(savedMode);
				}
			}.start();
		}
	}

	/**
	 * Synchronized so concurrent callers cannot load texts twice. The texts are reloaded only if
	 * missing or forced, and Hebrew switches the UI to right-to-left. The translated labels are
	 * then pushed into the static widget texts. Sports, waypoint names and heart rate zone names
	 * are reloaded because they depend on the language.
	 */
	public synchronized void LoadLanguage(boolean force) {
		if (!Trans.isLoaded() || force)
			Trans.load(RunGPSBase.numberOfTranslatedTexts);

		if ("HE".equals(RunGPSBase.getInstance().getConfiguration()
				.getTextLanguage())) {
			UVGui.isRightToLeftText = true;
		} else
			UVGui.isRightToLeftText = false;

		UVKeyboard.SetKeyboardButtons(Trans.t(3), Trans.t(4), Trans.t(5), Trans.t(6), Trans.t(7), Trans.t(8), Trans.t(9), Trans.t(436));
		UVIconSelector.SetTransTexts("", "", Trans.t(73));
		UVMessageBox.SetTexts(Trans.t(437), Trans.t(438), Trans.t(148));
		UVDateSelectionDialog.SetTitles(Trans.t(100), Trans.t(101), Trans.t(102));

		RunGPSBase.getInstance().getSports().Load();

		RunGPSBase.getInstance().getWaypoints().loadNames();

		RunGPSBase.getInstance().getTrainingProfile().getHeartRateZones()
				.reloadZoneNames();
	}
	
    /**
     * The built-in skins are registered before the file-system skins, and the configured skin is
     * selected only after both are known.
     */
    public void loadSkins() {
		UVSkins.registerSkin("modern", ModernSkin.class.getName());
		UVSkins.registerSkin("classic", ClassicSkin.class.getName());
		UVSkins.registerSkin("night", NightSkin.class.getName());
		UVSkins.registerFileSystemSkins();
		UVSkins.setSkin(srb.getConfiguration().getSkin());
    }

	/**
	 * A second panel for the same ID replaces the first in the map.
	 */
	public void createScreenPanel(UserScreenInfo s) {
		UserScreenMainPanel screen = new UserScreenMainPanel(
				controlBarPanel, s.getID());
		screensPanelsByID.put(s.getID(), screen);
	}


	/**
	 * Leaves currentlyDisplayedPanel alone, so callers must switch screens first if the removed
	 * one is showing, as deleteScreen does.
	 */
	public void removeScreenPanel(String id) {
		screensPanelsByID.remove(id);
	}

	/**
	 * Stores the ID as the last screen before the panel lookup, so an ID without a panel is still
	 * remembered and a null panel is handed to the GUI.
	 */
	public void SetScreenPanel(UserScreenInfo screenInfo) {

		srb.getUserProfile().SetExtendedParameter("lastScreenID",
				"" + screenInfo.getID());

		currentlyDisplayedPanel = screensPanelsByID.get(screenInfo.getID());

		gui.SetMainPanel(currentlyDisplayedPanel);

	}

	public UserScreenMainPanel GetUserScreen(String id) {
		return screensPanelsByID.get(id);
	}

	public UserScreenMainPanel getCurrentScreen() {
		return currentlyDisplayedPanel;
	}

	/**
	 * An unknown ID is ignored and the current screen stays.
	 */
	public void ShowScreen(String id) {
		UserScreenInfo s = UserScreens.getInstance().getByID(id);
		if (s != null)
			ShowScreen(s);
	}

	/**
	 * Removes any dialog and switches panels at once. The layout pass runs on a worker thread
	 * behind HourGlass.
	 */
	public void ShowScreen(UserScreenInfo screenInfo) {

		gui.RemoveDialog();

		SetScreenPanel(screenInfo);

		HourGlass.show();
		new Thread() {
			public void run() {
				gui.Layout();
				HourGlass.hide();
			}
		}.start();
	}

	/**
	 * Registers every named panel layout in the shared registry, one entry per call. Each layout
	 * carries three variants, marked by the trailing comments, and the variants need not match.
	 * For example, "1x6" has 24 values for vertical, 16 for square and 24 for horizontal.
	 */
	void CreateScreenLayouts() {

		UVPanelLayoutRegistry.Add(new UVPanelLayout("1x1", 1, 1, new short[] { 0, 0, 1, 1 }, // vertical
				1, 1, new short[] { 0, 0, 1, 1 }, // square
				1, 1, new short[] { 0, 0, 1, 1 }) // horizontal
		);

		UVPanelLayoutRegistry.Add(new UVPanelLayout("1x2", 1, 2, new short[] { 0, 0, 1, 1, 0, 1, 1, 1 }, // vertical
				1, 2, new short[] { 0, 0, 1, 1, 0, 1, 1, 1 }, // square
				2, 1, new short[] { 0, 0, 1, 1, 1, 0, 1, 1 }) // horizontal
		);

		UVPanelLayoutRegistry.Add(new UVPanelLayout("2/3+1/3", 1, 3,
				new short[] { 0, 0, 1, 2, 0, 2, 1, 1 }, // vertical
				1, 3, new short[] { 0, 0, 1, 2, 0, 2, 1, 1 }, // square
				1, 3, new short[] { 0, 0, 1, 2, 0, 2, 1, 1 }) // horizontal
		);

		UVPanelLayoutRegistry.Add(new UVPanelLayout("1x6", 1, 6,

				new short[] { 0, 0, 1, 1, 0, 1, 1, 1, 0, 2, 1, 1, 0, 3, 1, 1,
						0, 4, 1, 1, 0, 5, 1, 1 }, // vertical

				1, 4, new short[] { 0, 0, 1, 1, 0, 1, 1, 1, 0, 2, 1, 1, 0, 3, 1,
						1 }, // square

				2, 3, new short[] { 0, 0, 1, 1, 1, 0, 1, 1, 0, 1, 1, 1, 1, 1,
						1, 1, 0, 2, 1, 1, 1, 2, 1, 1 }) // horizontal
		);

		UVPanelLayoutRegistry.Add(new UVPanelLayout("2x2", 2, 2,
				new short[] { 0, 0, 1, 1, 1, 0, 1, 1, 0, 1, 1, 1, 1, 1, 1, 1 }, // vertical
				2, 2,
				new short[] { 0, 0, 1, 1, 1, 0, 1, 1, 0, 1, 1, 1, 1, 1, 1, 1 }, // square
				2, 2,
				new short[] { 0, 0, 1, 1, 1, 0, 1, 1, 0, 1, 1, 1, 1, 1, 1, 1 }) // horizontal
		);

		UVPanelLayoutRegistry.Add(new UVPanelLayout("2x3", 2, 3, new short[] {
				0, 0, 1, 1, 1, 0, 1, 1, 0, 1, 1, 1, 1, 1, 1, 1, 0, 2, 1, 1, 1,
				2, 1, 1 }, // vertical
				2, 2,
				new short[] { 0, 0, 1, 1, 1, 0, 1, 1, 0, 1, 1, 1, 1, 1, 1, 1 }, // square
				3, 2, new short[] { 0, 0, 1, 1, 1, 0, 1, 1, 2, 0, 1, 1, 0, 1,
						1, 1, 1, 1, 1, 1, 2, 1, 1, 1 }) // horizontal
		);

		UVPanelLayoutRegistry.Add(new UVPanelLayout("2x4", 2, 4, new short[] {
				0, 0, 1, 1, 1, 0, 1, 1, 0, 1, 1, 1, 1, 1, 1, 1, 0, 2, 1, 1, 1,
				2, 1, 1, 0, 3, 1, 1, 1, 3, 1, 1 }, // vertical
				2, 3, new short[] { 0, 0, 1, 1, 1, 0, 1, 1, 0, 1, 1, 1, 1, 1, 1,
						1, 0, 2, 1, 1, 1, 2, 1, 1 }, // square
				3, 3, new short[] { 0, 0, 1, 1, 1, 0, 1, 1, 2, 0, 1, 1, 0, 1, 1,
						1, 1, 1, 1, 1, 2, 1, 1, 1, 0, 2, 1, 1, 1, 2, 1, 1, 2, 2,
						1, 1 }) // horizontal
		);

		UVPanelLayoutRegistry.Add(new UVPanelLayout("2x5", 2, 5, new short[] {
				0, 0, 1, 1, 1, 0, 1, 1, 0, 1, 1, 1, 1, 1, 1, 1, 0, 2, 1, 1, 1,
				2, 1, 1, 0, 3, 1, 1, 1, 3, 1, 1, 0, 4, 1, 1, 1, 4, 1, 1 }, // vertical
				3, 3, new short[] { 0, 0, 1, 1, 1, 0, 1, 1, 2, 0, 1, 1, 0, 1, 1,
						1, 1, 1, 1, 1, 2, 1, 1, 1, 0, 2, 1, 1, 1, 2, 1, 1, 2, 2,
						1, 1 }, // square
				3, 4, new short[] { 0, 0, 1, 1, 1, 0, 1, 1, 2, 0, 1, 1, 0, 1, 1,
						1, 1, 1, 1, 1, 2, 1, 1, 1, 0, 2, 1, 1, 1, 2, 1, 1, 2, 2,
						1, 1, 0, 3, 1, 1, 1, 3, 1, 1, 2, 3, 1, 1 }) // horizontal
		);

		UVPanelLayoutRegistry.Add(new UVPanelLayout("2x6", 2, 6, new short[] {
				0, 0, 1, 1, 1, 0, 1, 1, 0, 1, 1, 1, 1, 1, 1, 1, 0, 2, 1, 1, 1,
				2, 1, 1, 0, 3, 1, 1, 1, 3, 1, 1, 0, 4, 1, 1, 1, 4, 1, 1, 0, 5,
				1, 1, 1, 5, 1, 1 }, // vertical
				2, 4, new short[] { 0, 0, 1, 1, 1, 0, 1, 1, 0, 1, 1, 1, 1, 1, 1,
						1, 0, 2, 1, 1, 1, 2, 1, 1, 0, 3, 1, 1, 1, 3, 1, 1 }, // square
				3, 4, new short[] { 0, 0, 1, 1, 1, 0, 1, 1, 2, 0, 1, 1, 0, 1, 1,
						1, 1, 1, 1, 1, 2, 1, 1, 1, 0, 2, 1, 1, 1, 2, 1, 1, 2, 2,
						1, 1, 0, 3, 1, 1, 1, 3, 1, 1, 2, 3, 1, 1 }) // horizontal
		);

		// 2x7
		UVPanelLayoutRegistry.Add(new UVPanelLayout("2x7", 2, 7, new short[] {
				0, 0, 1, 1, 1, 0, 1, 1, 0, 1, 1, 1, 1, 1, 1, 1, 0, 2, 1, 1, 1,
				2, 1, 1, 0, 3, 1, 1, 1, 3, 1, 1, 0, 4, 1, 1, 1, 4, 1, 1, 0, 5,
				1, 1, 1, 5, 1, 1, 0, 6, 1, 1, 1, 6, 1, 1 }, // vertical
				2, 5, new short[] { 0, 0, 1, 1, 1, 0, 1, 1, 0, 1, 1, 1, 1, 1, 1,
						1, 0, 2, 1, 1, 1, 2, 1, 1, 0, 3, 1, 1, 1, 3, 1, 1, 0, 4,
						1, 1, 1, 4, 1, 1 }, // square
				3, 5, new short[] { 0, 0, 1, 1, 1, 0, 1, 1, 2, 0, 1, 1, 0, 1, 1,
						1, 1, 1, 1, 1, 2, 1, 1, 1, 0, 2, 1, 1, 1, 2, 1, 1, 2, 2,
						1, 1, 0, 3, 1, 1, 1, 3, 1, 1, 2, 3, 1, 1, 0, 4, 1, 1, 1,
						4, 1, 1, 2, 4, 1, 1 }) // horizontal
		);

		// 2x8
		UVPanelLayoutRegistry.Add(new UVPanelLayout("2x8", 2, 8, new short[] {
				0, 0, 1, 1, 1, 0, 1, 1, 0, 1, 1, 1, 1, 1, 1, 1, 0, 2, 1, 1, 1,
				2, 1, 1, 0, 3, 1, 1, 1, 3, 1, 1, 0, 4, 1, 1, 1, 4, 1, 1, 0, 5,
				1, 1, 1, 5, 1, 1, 0, 6, 1, 1, 1, 6, 1, 1, 0, 7, 1, 1, 1, 7, 1, 1 }, // vertical
				2, 6, new short[] { 0, 0, 1, 1, 1, 0, 1, 1, 0, 1, 1, 1, 1, 1, 1,
						1, 0, 2, 1, 1, 1, 2, 1, 1, 0, 3, 1, 1, 1, 3, 1, 1, 0, 4,
						1, 1, 1, 4, 1, 1, 0, 5, 1, 1, 1, 5, 1, 1 }, // square
				3, 6, new short[] { 0, 0, 1, 1, 1, 0, 1, 1, 2, 0, 1, 1, 0, 1, 1,
						1, 1, 1, 1, 1, 2, 1, 1, 1, 0, 2, 1, 1, 1, 2, 1, 1, 2, 2,
						1, 1, 0, 3, 1, 1, 1, 3, 1, 1, 2, 3, 1, 1, 0, 4, 1, 1, 1,
						4, 1, 1, 2, 4, 1, 1, 0, 5, 1, 1, 1, 5, 1, 1, 2, 5, 1, 1 }) // horizontal
		);

		UVPanelLayoutRegistry.Add(new UVPanelLayout("1h+2x3", 2, 6,
				new short[] { 0, 0, 2, 3, 0, 3, 1, 1, 1, 3, 1, 1, 0, 4, 1, 1, 1,
						4, 1, 1, 0, 5, 1, 1, 1, 5, 1, 1 }, // vertical
				2, 4, new short[] { 0, 0, 2, 2, 0, 2, 1, 1, 1, 2, 1, 1, 0, 3, 1,
						1, 1, 3, 1, 1 }, // square
				3, 6, new short[] { 0, 0, 2, 6, 2, 0, 1, 1, 2, 1, 1, 1, 2, 2, 1,
						1, 2, 3, 1, 1, 2, 4, 1, 1, 2, 5, 1, 1 }) // horizontal
		);

		UVPanelLayoutRegistry.Add(new UVPanelLayout("1h+2x1", 2, 5,
				new short[] { 0, 0, 2, 4, 0, 4, 1, 1, 1, 4, 1, 1 }, // vertical
				2, 4, new short[] { 0, 0, 2, 3, 0, 3, 1, 1, 1, 3, 1, 1 }, // square
				3, 4, new short[] { 0, 0, 3, 3, 0, 3, 1, 1, 1, 3, 1, 1, 2, 3, 1,
						1 }) // horizontal
		);

		UVPanelLayoutRegistry.Add(new UVPanelLayout("1+1x3+1h", 5, 6,
				new short[] { 0, 0, 3, 3, 3, 0, 2, 1, 3, 1, 2, 1, 3, 2, 2, 1, 0,
						3, 5, 3 }, // vertical
				5, 5, new short[] { 0, 0, 3, 3, 3, 0, 2, 1, 3, 1, 2, 1, 3, 2, 2,
						1, 0, 3, 5, 2 }, // square
				6, 4, new short[] { 0, 0, 3, 3, 0, 3, 2, 1, 2, 3, 2, 1, 4, 3, 2,
						1, 3, 0, 3, 3 }) // horizontal
		);

		UVPanelLayoutRegistry.Add(new UVPanelLayout("1h+2x4", 2, 5,
				new short[] { 0, 0, 2, 1, 0, 1, 1, 1, 1, 1, 1, 1, 0, 2, 1, 1, 1,
						2, 1, 1, 0, 3, 1, 1, 1, 3, 1, 1, 0, 4, 1, 1, 1, 4, 1, 1 }, // vertical
				2, 4, new short[] { 0, 0, 2, 1, 0, 1, 1, 1, 1, 1, 1, 1, 0, 2, 1,
						1, 1, 2, 1, 1, 0, 3, 1, 1, 1, 3, 1, 1 }, // square
				3, 4, new short[] { 0, 0, 3, 1, 0, 1, 1, 1, 1, 1, 1, 1, 2, 1, 1,
						1, 0, 2, 1, 1, 1, 2, 1, 1, 2, 2, 1, 1, 0, 3, 1, 1, 1, 3,
						1, 1, 2, 3, 1, 1 }) // horizontal
		);

		UVPanelLayoutRegistry.Add(new UVPanelLayout("1h+2x5", 2, 6,
				new short[] { 0, 0, 2, 1, 0, 1, 1, 1, 1, 1, 1, 1, 0, 2, 1, 1, 1,
						2, 1, 1, 0, 3, 1, 1, 1, 3, 1, 1, 0, 4, 1, 1, 1, 4, 1, 1,
						0, 5, 1, 1, 1, 5, 1, 1 }, // vertical
				2, 5, new short[] { 0, 0, 2, 1, 0, 1, 1, 1, 1, 1, 1, 1, 0, 2, 1,
						1, 1, 2, 1, 1, 0, 3, 1, 1, 1, 3, 1, 1, 0, 4, 1, 1, 1, 4,
						1, 1 }, // square
				3, 5, new short[] { 0, 0, 3, 1, 0, 1, 1, 1, 1, 1, 1, 1, 2, 1, 1,
						1, 0, 2, 1, 1, 1, 2, 1, 1, 2, 2, 1, 1, 0, 3, 1, 1, 1, 3,
						1, 1, 2, 3, 1, 1, 0, 4, 1, 1, 1, 4, 1, 1, 2, 4, 1, 1 }) // horizontal
		);

		UVPanelLayoutRegistry.Add(new UVPanelLayout("1h+2x6", 2, 7,
				new short[] { 0, 0, 2, 1, 0, 1, 1, 1, 1, 1, 1, 1, 0, 2, 1, 1, 1,
						2, 1, 1, 0, 3, 1, 1, 1, 3, 1, 1, 0, 4, 1, 1, 1, 4, 1, 1,
						0, 5, 1, 1, 1, 5, 1, 1, 0, 6, 1, 1, 1, 6, 1, 1 }, // vertical
				2, 6, new short[] { 0, 0, 2, 1, 0, 1, 1, 1, 1, 1, 1, 1, 0, 2, 1,
						1, 1, 2, 1, 1, 0, 3, 1, 1, 1, 3, 1, 1, 0, 4, 1, 1, 1, 4,
						1, 1, 0, 5, 1, 1, 1, 5, 1, 1 }, // square
				3, 5, new short[] { 0, 0, 3, 1, 0, 1, 1, 1, 1, 1, 1, 1, 2, 1, 1,
						1, 0, 2, 1, 1, 1, 2, 1, 1, 2, 2, 1, 1, 0, 3, 1, 1, 1, 3,
						1, 1, 2, 3, 1, 1, 0, 4, 1, 1, 1, 4, 1, 1, 2, 4, 1, 1 }) // horizontal
		);

		UVPanelLayoutRegistry.Add(new UVPanelLayout("3h+2x3", 2, 6,
				new short[] { 0, 0, 2, 1, 0, 1, 2, 1, 0, 2, 2, 1, 0, 3, 1, 1, 1,
						3, 1, 1, 0, 4, 1, 1, 1, 4, 1, 1, 0, 5, 1, 1, 1, 5, 1, 1 }, // vertical
				2, 4, new short[] { 0, 0, 2, 1, 0, 1, 2, 1, 0, 2, 1, 1, 1, 2, 1,
						1, 0, 3, 1, 1, 1, 3, 1, 1 }, // square
				3, 4, new short[] { 0, 0, 2, 1, 2, 0, 1, 1, 0, 1, 2, 1, 2, 1, 1,
						1, 0, 2, 2, 1, 2, 2, 1, 1, 0, 3, 1, 1, 1, 3, 1, 1, 2, 3,
						1, 1 }) // horizontal
		);

		UVPanelLayoutRegistry.Add(new UVPanelLayout("1h2+2x4", 2, 6,
				new short[] { 0, 0, 2, 2, 0, 2, 1, 1, 1, 2, 1, 1, 0, 3, 1, 1, 1,
						3, 1, 1, 0, 4, 1, 1, 1, 4, 1, 1, 0, 5, 1, 1, 1, 5, 1, 1 }, // vertical
				2, 5, new short[] { 0, 0, 2, 2, 0, 2, 1, 1, 1, 2, 1, 1, 0, 3, 1,
						1, 1, 3, 1, 1, 0, 4, 1, 1, 1, 4, 1, 1 }, // square
				3, 5, new short[] { 0, 0, 3, 2, 0, 2, 1, 1, 1, 2, 1, 1, 2, 2, 1,
						1, 0, 3, 1, 1, 1, 3, 1, 1, 2, 3, 1, 1, 0, 4, 1, 1, 1, 4,
						1, 1, 2, 4, 1, 1 }) // horizontal
		);

		UVPanelLayoutRegistry.Add(new UVPanelLayout("1h2+2x5", 2, 7,
				new short[] { 0, 0, 2, 2, 0, 2, 1, 1, 1, 2, 1, 1, 0, 3, 1, 1, 1,
						3, 1, 1, 0, 4, 1, 1, 1, 4, 1, 1, 0, 5, 1, 1, 1, 5, 1, 1,
						0, 6, 1, 1, 1, 6, 1, 1 }, // vertical
				2, 6, new short[] { 0, 0, 2, 2, 0, 2, 1, 1, 1, 2, 1, 1, 0, 3, 1,
						1, 1, 3, 1, 1, 0, 4, 1, 1, 1, 4, 1, 1, 0, 5, 1, 1, 1, 5,
						1, 1 }, // square
				3, 6, new short[] { 0, 0, 3, 2, 0, 2, 1, 1, 1, 2, 1, 1, 2, 2, 1,
						1, 0, 3, 1, 1, 1, 3, 1, 1, 2, 3, 1, 1, 0, 4, 1, 1, 1, 4,
						1, 1, 2, 4, 1, 1, 0, 5, 1, 1, 1, 5, 1, 1, 2, 5, 1, 1 }) // horizontal
		);

		// 2x2+2x4
		UVPanelLayoutRegistry.Add(new UVPanelLayout(
				"2x2+2x4",
				2,
				8,
				new short[] { 0, 0, 1, 2, 1, 0, 1, 2, 0, 2, 1, 2, 1, 2, 1, 2, 0,
						4, 1, 1, 1, 4, 1, 1, 0, 5, 1, 1, 1, 5, 1, 1, 0, 6, 1, 1,
						1, 6, 1, 1, 0, 7, 1, 1, 1, 7, 1, 1 }, // vertical
				2,
				6,
				new short[] { 0, 0, 1, 2, 1, 0, 1, 2, 0, 2, 1, 2, 1, 2, 1, 2, 0,
						4, 1, 1, 1, 4, 1, 1, 0, 5, 1, 1, 1, 5, 1, 1 }, // square
				3,
				5,
				new short[] { 0, 0, 1, 2, 1, 0, 1, 2, 2, 0, 1, 2, 0, 2, 1, 1, 1,
						2, 1, 1, 2, 2, 1, 1, 0, 3, 1, 1, 1, 3, 1, 1, 2, 3, 1, 1,
						0, 4, 1, 1, 1, 4, 1, 1, 2, 4, 1, 1 }) // horizontal
		);

		UVPanelLayoutRegistry.Add(new UVPanelLayout("1x7+1b+1x3", 2, 7,
				new short[] { 0, 0, 1, 1, 1, 0, 1, 4, 0, 1, 1, 1, 0, 2, 1, 1, 0,
						3, 1, 1, 0, 4, 1, 1, 0, 5, 1, 1, 0, 6, 1, 1, 1, 4, 1, 1,
						1, 5, 1, 1, 1, 6, 1, 1 }, // vertical
				2, 7,
				new short[] { 0, 0, 1, 1, 1, 0, 1, 4, 0, 1, 1, 1, 0, 2, 1, 1, 0,
						3, 1, 1, 0, 4, 1, 1, 0, 5, 1, 1, 0, 6, 1, 1, 1, 4, 1, 1,
						1, 5, 1, 1, 1, 6, 1, 1 }, // square
				3,
				5,
				new short[] { 0, 0, 1, 1, 1, 0, 1, 5, 0, 1, 1, 1, 0, 2, 1, 1, 0,
						3, 1, 1, 0, 4, 1, 1, 2, 0, 1, 1, 2, 1, 1, 1, 2, 2, 1, 1,
						2, 3, 1, 1, 2, 4, 1, 1 }) // horizontal
		);

		UVPanelLayoutRegistry.Add(new UVPanelLayout("2x2b+2x4", 2, 8,
				new short[] { 0, 0, 1, 2, 1, 0, 1, 2, 0, 2, 1, 2, 1, 2, 1, 2, 0,
						4, 1, 1, 1, 4, 1, 1, 0, 5, 1, 1, 1, 5, 1, 1, 0, 6, 1, 1,
						1, 6, 1, 1, 0, 7, 1, 1, 1, 7, 1, 1 }, // vertical
				2,
				6,
				new short[] { 0, 0, 1, 1, 1, 0, 1, 1, 0, 1, 1, 1, 1, 1, 1, 1, 0,
						2, 1, 1, 1, 2, 1, 1, 0, 3, 1, 1, 1, 3, 1, 1, 0, 4, 1, 1,
						1, 4, 1, 1, 0, 5, 1, 1, 1, 5, 1, 1 }, // square
				4,
				6,
				new short[] { 0, 0, 2, 2, 2, 0, 2, 2, 0, 2, 2, 2, 2, 2, 2, 2, 0,
						4, 1, 1, 1, 4, 1, 1, 2, 4, 1, 1, 3, 4, 1, 1, 0, 5, 1, 1,
						1, 5, 1, 1, 2, 5, 1, 1, 3, 5, 1, 1 }) // horizontal
		);

		UVPanelLayoutRegistry.Add(new UVPanelLayout("2x1+2x4", 2, 8,
				new short[] { 0, 0, 1, 4, 1, 0, 1, 4, 0, 4, 1, 1, 1, 4, 1, 1, 0,
						5, 1, 1, 1, 5, 1, 1, 0, 6, 1, 1, 1, 6, 1, 1, 0, 7, 1, 1,
						1, 7, 1, 1 }, // vertical
				2,
				6,
				new short[] { 0, 0, 1, 4, 1, 0, 1, 4, 0, 4, 1, 1, 1, 4, 1, 1, 0,
						5, 1, 1, 1, 5, 1, 1 }, // square
				3,
				5,
				new short[] { 0, 0, 1, 2, 1, 0, 1, 2, 2, 0, 1, 2, 0, 2, 1, 1, 1,
						2, 1, 1, 2, 2, 1, 1, 0, 3, 1, 1, 1, 3, 1, 1, 2, 3, 1, 1,
						0, 4, 1, 1, 1, 4, 1, 1, 2, 4, 1, 1 }) // horizontal
		);

		UVPanelLayoutRegistry.Add(new UVPanelLayout("1hh+2x4", 2, 7,
				new short[] { 0, 0, 2, 3, 0, 3, 1, 1, 1, 3, 1, 1, 0, 4, 1, 1, 1,
						4, 1, 1, 0, 5, 1, 1, 1, 5, 1, 1, 0, 6, 1, 1, 1, 6, 1, 1 }, // vertical
				2, 5, new short[] { 0, 0, 2, 3, 0, 3, 1, 1, 1, 3, 1, 1, 0, 4, 1,
						1, 1, 4, 1, 1 }, // square
				3, 4, new short[] { 0, 0, 2, 3, 2, 0, 1, 1, 2, 1, 1, 1, 2, 2, 1,
						1, 0, 3, 1, 1, 1, 3, 1, 1, 2, 3, 1, 1 }) // horizontal
		);

		UVPanelLayoutRegistry
				.Add(new UVPanelLayout(
						"1hh+2x1",
						2,
						10,
						new short[] { 0, 0, 2, 9, 0, 9, 1, 1, 1, 9, 1, 1 }, // vertical
						2,
						8,
						new short[] { 0, 0, 2, 7, 0, 7, 1, 1, 1, 7, 1, 1 }, // square
						3,
						7,
						new short[] { 0, 0, 3, 6, 0, 6, 1, 1, 1, 6, 1, 1, 2, 6,
								1, 1 }) // horizontal
				);

		UVPanelLayoutRegistry.Add(new UVPanelLayout("1hh+2x2", 2, 10,
				new short[] { 0, 0, 2, 8, 0, 8, 1, 1, 1, 8, 1, 1, 0, 9, 1, 1, 1,
						9, 1, 1 }, // vertical
				2, 8, new short[] { 0, 0, 2, 6, 0, 6, 1, 1, 1, 6, 1, 1, 0, 7, 1,
						1, 1, 7, 1, 1 }, // square
				3, 6, new short[] { 0, 0, 3, 5, 0, 5, 1, 1, 1, 5, 1, 1, 2, 5, 1,
						1 }) // horizontal
		);

		UVPanelLayoutRegistry
				.Add(new UVPanelLayout(
						"1h+2x1+2x2",
						2,
						9,
						new short[] { 0, 0, 2, 2, 0, 2, 1, 5, 1, 2, 1, 5, 0, 7,
								1, 1, 1, 7, 1, 1, 0, 8, 1, 1, 1, 8, 1, 1 }, // vertical
						2,
						8,
						new short[] { 0, 0, 2, 2, 0, 2, 1, 5, 1, 2, 1, 5, 0, 7,
								1, 1, 1, 7, 1, 1 }, // square
						6,
						7,
						new short[] { 0, 0, 6, 2, 0, 2, 3, 4, 3, 2, 3, 4, 0, 6,
								2, 1, 2, 6, 2, 1, 4, 6, 2, 1 }) // horizontal
				);

		// 8wx13h+1x8
		UVPanelLayoutRegistry.Add(new UVPanelLayout("8wx13h+1x8", 8, 14,
				new short[] { 0, 0, 8, 13, 0, 13, 1, 1, 1, 13, 1, 1, 2, 13, 1,
						1, 3, 13, 1, 1, 4, 13, 1, 1, 5, 13, 1, 1, 6, 13, 1, 1,
						7, 13, 1, 1 }, // vertical
				8, 14, new short[] { 0, 0, 8, 13, 0, 13, 1, 1, 1, 13, 1, 1, 2,
						13, 1, 1, 3, 13, 1, 1, 4, 13, 1, 1, 5, 13, 1, 1, 6, 13,
						1, 1, 7, 13, 1, 1 }, // square
				12, 8, new short[] { 0, 0, 10, 8, 10, 0, 1, 1, 10, 1, 1, 1, 10,
						2, 1, 1, 10, 3, 1, 1, 10, 4, 1, 1, 10, 5, 1, 1, 10, 6,
						1, 1, 10, 7, 1, 1 }) // horizontal
		);

	}

	/**
	 * Always targets the info-button map panel, even while the route planner shows its own map.
	 */
	public void SetMapMode(MapMode mode, Waypoint wp) {
		MapPanel mapPanel = GetInfoButtonMapPanel();
		if (mapPanel != null)
			mapPanel.SetMapMode(mode, wp);
	}

	/**
	 * Uses the active panel, so the route planner's map is recalculated while that dialog is open.
	 */
	@Override
	public void RecalculateMapPositions(Position position) {
		MapPanel currentMapPanel = getCurrentActiveMapPanel();
		if (currentMapPanel != null)
			currentMapPanel.RecalculateMapPosition(position);
	}

	/**
	 * Unlike SetMapMode, there is no null check, so a missing map panel throws here and in
	 * GetMapPosition.
	 */
	public void SetMapToPosition(Position position) {
		GetInfoButtonMapPanel().SetMapPosition(position);
	}

	public Position GetMapPosition() {
		return GetInfoButtonMapPanel().GetMapPosition();
	}

	/**
	 * The route planner dialog has its own map, and it takes over while displayed. Otherwise the
	 * info-button map is used.
	 */
	public MapPanel getCurrentActiveMapPanel() {
		UVDialog currentlyDisplayedDialog = UVGui.GetInstance().currentlyDisplayedDialog;

		if (currentlyDisplayedDialog instanceof RoutePlannerDialog)
			return ((RoutePlannerDialog) currentlyDisplayedDialog)
					.getMapPanel();

		return GetInfoButtonMapPanel();
	}

	/**
	 * Returns an empty Position before CreateComponents or when no map panel exists, so callers
	 * never get null.
	 */
	@Override
	public Position GetMapPanelLowerRightCorner() {
		if (controlBarPanel == null)
			return new Position();
		MapPanel mapPanel = getCurrentActiveMapPanel();
		if (mapPanel == null)
			return new Position();
		return mapPanel.GetLowerRightCorner();
	}

	@Override
	public Position GetMapPanelUpperLeftCorner() {
		if (controlBarPanel == null)
			return new Position();
		MapPanel mapPanel = getCurrentActiveMapPanel();
		if (mapPanel == null)
			return new Position();
		return mapPanel.GetUpperLeftCorner();
	}

	/**
	 * Looks up the registry entry of type "map" and casts its display panel. The callers above
	 * rely on this for the main map.
	 */
	MapPanel GetInfoButtonMapPanel() {
		return ((MapPanel) InfoButtonRegistry.GetInstance()
				.GetButtonInfoDataByType("map")
				.GetDisplayPanel());
	}

	/**
	 * Changes the GPS only when the wanted state differs from the current one. Disconnecting or
	 * doing nothing returns true, and connecting returns Connect's result. For example,
	 * ConnectGPS(true) while connected does nothing and returns true.
	 */
	public boolean ConnectGPS(boolean doConnect) {
		GPS gps = RunGPSBase.getInstance().getGPS();
		if (gps.IsConnected() && (!doConnect)) {
			gps.Disconnect();
			return true;
		} else if ((!gps.IsConnected()) && doConnect) {
			return gps.Connect();
		}
		return true;
	}

	/**
	 * Same state logic as ConnectGPS, applied to the heart rate provider.
	 */
	public boolean ConnectHRM(boolean doConnect) {
		HeartRateProvider heartRateProvider = RunGPSBase.getInstance()
				.GetHeartRateProvider();
		if (heartRateProvider.IsConnected() && (!doConnect)) {
			heartRateProvider.Disconnect();
			return true;
		} else if ((!heartRateProvider.IsConnected()) && doConnect) {
			return heartRateProvider.Connect();
		}
		return true;
	}

	/**
	 * Created with the controller, but initBacklightController must supply the PowerManager before
	 * the mode methods can take effect.
	 */
	BacklightController backlightController = new BacklightController();

	public void initBacklightController(PowerManager powerManager) {
		backlightController.init (powerManager);
	}

	public void UpdateMapItems() {

		MapPanel mapPanel = GetInfoButtonMapPanel();
		if (mapPanel != null)
			mapPanel.UpdateMapItems();
			
		InfoButton.UpdateMapItems ();
	}


	/**
	 * Package-private, so outside code goes through createInstance or getInstance. Registering as
	 * the listener here is what routes every dialog exit to DialogExitAction.
	 */
	RunGPSController() {
		srb = RunGPSBase.getInstance();
		gui = UVGui.GetInstance();
		gui.SetDialogExitActionListener(this);
	}

	/**
	 * With planeTicketVersionCheck set, only a licence level of 5 or more passes. Otherwise
	 * remaining test days, meaning getDaysLeftForTesting at 0 or more, or a stored level of 5 or
	 * more also pass. A failure shows the licence message itself, so callers only close their
	 * dialog.
	 */
	boolean CheckLicence(boolean planeTicketVersionCheck) {

		boolean result = false;
		if (planeTicketVersionCheck) {
			if (ThisApplication.licenceLevel >= 5)
				result = true;
		} else {
			LicenceManager lm = new LicenceManager();
			if (lm.getDaysLeftForTesting() >= 0
					|| lm.GetLicenceLevel() >= 5) {
				result = true;
			}
		}

		if (!result) {
			UVGui.GetInstance()
					.ShowMessageBox(Trans.t(613), Trans.t(733));
		}

		return result;
	}


	/**
	 * The backlight mode changes synchronize on the controller, so the switch and the state
	 * cycling below cannot interleave.
	 */
	public synchronized void setBacklightMode(BacklightController.BacklightMode mode) {
		backlightController.switchMode(mode);
	}

	public BacklightController.BacklightMode getBacklightMode() {
		return backlightController.getMode();
	}

	/**
	 * Moves the controller to its next mode and logs the new one under the app name.
	 */
	public synchronized void nextBacklightModeState() {
		backlightController.nextState();
		Log.d(ThisApplication.appName, "BackgroundLightMode: " + backlightController.getMode());
	}

	public synchronized void ActivateBacklightForNSeconds(int n) {
		backlightController.ActivateBacklightForSomeSeconds();
	}
}

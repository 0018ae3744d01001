/*
 * Draws the main screen's control bar, which holds buttons for screen choice, start/stop, sport,
 * lock, backlight, heart rate, GPS and the main menu, plus a progress bar and a hint popup.
 * SetDimension lays the buttons out left to right. Paint pulls state from RunGPSBase,
 * RunGPSController and ThisApplication, and swaps a button picture only when the value cached in a
 * last* field differs. Clicks arrive through UVAction, which lets the lock button act at any time
 * but ignores the others while the app is locked. Key and mouse handlers add hardware-key
 * shortcuts and dismiss the popup.
 */
package de.alsanor.rungps_uv_pro_full.coreuv.gui.panels;

import android.graphics.Canvas;
import android.view.KeyEvent;

import de.alsanor.framework.rungps.coreuv.components.translation.Trans;
import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;
import de.alsanor.framework.rungps.frameworks.application.ThisApplication;
import de.alsanor.framework.rungps.frameworks.gps.GPS;
import de.alsanor.framework.rungps.frameworks.gps.GPSQuality;
import de.alsanor.framework.rungps.frameworks.heart_rate.HeartRateProvider;
import de.alsanor.framework.rungps.frameworks.power.BacklightController;
import de.alsanor.framework.rungps.guiuv.UVGui;
import de.alsanor.framework.rungps.guiuv.UVGuiObject;
import de.alsanor.framework.rungps.guiuv.buttons.UVImageButton;
import de.alsanor.framework.rungps.guiuv.dialogs.UVMessageBox;
import de.alsanor.framework.rungps.guiuv.graphics.UVPictureBox;
import de.alsanor.framework.rungps.guiuv.graphics.UVProgressBar;
import de.alsanor.framework.rungps.guiuv.graphics.UVStdProgressBar;
import de.alsanor.framework.rungps.guiuv.info_popup.UVInfoPopup;
import de.alsanor.framework.rungps.guiuv.listeners.UVActionListener;
import de.alsanor.framework.rungps.guiuv.panels.UVPanel;
import de.alsanor.framework.rungps.guiuv.skins.UVSkin;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.controller.RunGPSController;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.dialogs.GPSDialog2;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.dialogs.HRMDialog;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.dialogs.MainMenu;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.dialogs.ScreensDialogV2;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.dialogs.SelectSportDialog;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.trackingMode.TrackingModePhone;

import java.util.Date;

public class ControlBarPanel extends UVPanel implements UVActionListener,
		MainPanelRefreshListener, UVProgressBar
{
	final int CONTROLBAR_HEIGTH = 32;

	UVImageButton screenSelectButton, sportSelectButton, backgroundLightButton,
			lockButton, startStopButton, heartButton, satButton,
			mainMenuButton;
	UVPictureBox startStopSportBGPictureBox = new UVPictureBox("cbbg", true);

	UVStdProgressBar progressBar = new UVStdProgressBar();

	GPSQuality lastGPSQuality = GPSQuality.undefined;
	int lastHRLevel = 0;
	/**
	 * Milliseconds the hint popup stays visible, compared against the elapsed time in Paint.
	 */
	private final long SHOW_START_POPUP_SHOW_TIMESPAN_TICKS = 20000;

	/**
	 * Static, so the 20000 ms window counts from class load or from the last
	 * ResetStartTrainingPopupCreationTime call, not from panel construction.
	 */
	static Date startTrainingPopupCreationTime = new Date();

	public static void ResetStartTrainingPopupCreationTime()
	{
		startTrainingPopupCreationTime = new Date();
	}

	UVInfoPopup startTrainingPopup = new UVInfoPopup(null, Trans.t(602), "");
	boolean showStartTrainingPopup = true;

	TrackingModePhone.Mode lastMode = TrackingModePhone.Mode.outdoor;
	
	/**
	 * Chooses the normal and pressed pictures for the current backlight mode and caches the mode
	 * in lastBacklightMode, so Paint can notice a change made elsewhere. For example, dimmed swaps
	 * the pair to bp_p and bp_p2, while on keeps the defaults.
	 */
	private void setBacklightButtonPicture()
	{
		String nextPic = "bp_p2";
		String nextPic2 = "bp_p";
		lastBacklightMode = RunGPSController.getInstance().getBacklightMode();
		switch(lastBacklightMode)
		{
		case on:
			break;
		case off:
			nextPic = "bp";
			break;
		case dimmed:
			nextPic = "bp_p";
			nextPic2 = "bp_p2";
			break;
		default:
			nextPic = null;
			nextPic2 = null;
			break;
		}
		backgroundLightButton.SetPicture(nextPic, nextPic2);
	}

	public int getBarHeight()
	{
		return barHeight;
	}

	public ControlBarPanel()
	{
		SetBackgroundColor(UVSkin.color("dialogBG"));

		AddChild(startStopSportBGPictureBox);

		screenSelectButton = new UVImageButton();
		screenSelectButton.SetPicture("scrdl", "scr_p");
		screenSelectButton.SetActionListener(this);
		AddChild(screenSelectButton);

		sportSelectButton = new UVImageButton();
		sportSelectButton.SetActionListener(this);
		AddChild(sportSelectButton);

		lockButton = new UVImageButton();
		lockButton.SetPicture("lockIcon");
		lockButton.SetActionListener(this);
		AddChild(lockButton);

		startStopButton = new UVImageButton();
		startStopButton.SetPicture("startButton");
		startStopButton.SetActionListener(this);
		AddChild(startStopButton);

		heartButton = new UVImageButton();
		heartButton.SetPicture("ht0", "ht_p");
		heartButton.SetActionListener(this);
		AddChild(heartButton);

		satButton = new UVImageButton();
		satButton.SetPicture("signal0", "signal_p");
		satButton.SetActionListener(this);
		AddChild(satButton);

		mainMenuButton = new UVImageButton();
		mainMenuButton.SetPicture("cobt");
		mainMenuButton.SetActionListener(this);
		AddChild(mainMenuButton);

		backgroundLightButton = new UVImageButton();
		// Must come after the button is created, since it sets the button's pictures.
		setBacklightButtonPicture();
		backgroundLightButton.SetActionListener(this);

		AddChild(backgroundLightButton);

		progressBar.SetGradientImage("dbfrt");
		progressBar.SetDrawBackground(false);

		// Users whose odometer already exceeds 500 never get the start hint.
		if (RunGPSBase.getInstance().getUserProfile().odoDistance > 500)
			showStartTrainingPopup = false;
	}

	boolean menuKeyDown = false;

	/**
	 * The button's pressed state is the source of ThisApplication.isLocked, and Paint re-syncs the
	 * button if the flag is changed elsewhere.
	 */
	public void ToggleLock()
	{
		lockButton.Toggle();
		ThisApplication.isLocked = lockButton.IsPressed();
	}

	BacklightController.BacklightMode lastBacklightMode;
	
	public void UVAction(UVGuiObject o)
	{
		// Checked before the lock test so the bar can always be unlocked.
		if (o == lockButton)
			ToggleLock();

		if (!ThisApplication.isLocked)
		{
			if (o == mainMenuButton)
				UVGui.GetInstance().DisplayDialog(new MainMenu());

			if (o == screenSelectButton)
			{
				ScreensDialogV2 d = new ScreensDialogV2(false);
				UVGui.GetInstance().DisplayDialog(d, false);
				// Preselects the entry for the screen currently shown, built from its screen id.
				d.SelectByID("userScreen_" + RunGPSController.getInstance().getCurrentScreen().GetScreenID());
				invalidate();
			}

			if (o == startStopButton)
			{
				// The toggled state is only provisional, because Paint sets it from the stopwatch
				// state on the next repaint.
				startStopButton.Toggle();
				RunGPSController.getInstance().StartStopTraining();
			}

			if (o == backgroundLightButton)
			{
				RunGPSController.getInstance().nextBacklightModeState();
				setBacklightButtonPicture();
			}

			if (o == satButton)
			{
				UVGui.GetInstance().DisplayDialog(new GPSDialog2());
			}

			if (o == sportSelectButton)
			{
				UVGui.GetInstance().DisplayDialog(new SelectSportDialog(false));
			}

			if (o == heartButton)
			{
				UVGui.GetInstance().DisplayDialog(new HRMDialog());
			}
		}
	}

	public void SetProgress(int value)
	{
		// Progress is not drawn while a dialog covers the screen, and the bar requests a repaint
		// only when progress reaches 0 or 100.
		if (UVGui.GetInstance().IsCurrentlyShowingADialog()) return;
		progressBar.SetProgress(value);
		if ((value == 0) || (value == 100))
			invalidate();
	}

	/**
	 * Computed from UVGui.scale when the panel is created, so a later scale change does not affect
	 * it.
	 */
	int barHeight = (int) (UVGui.scale * CONTROLBAR_HEIGTH);

	public void SetDimension(int x0, int y0, int dx, int dy)
	{
		super.SetDimension(x0, y0, dx, dy);
		progressBar.SetDimension(x0, y0, dx, dy);

		startStopSportBGPictureBox.SetDimension(x0, y0, dx, dy);

		// Buttons are placed left to right starting at x0+sep, each advancing x by its width. The
		// 22-high buttons are shifted down by sep relative to the 25-high ones.
		int sep = UVGui.Scale(2);
		double x = x0 + sep;
		double y = y0 + sep;

		screenSelectButton
				.SetDimension(x, y + sep, UVGui.Scale(43), UVGui.Scale(22));
		x += screenSelectButton.getWidth();
		startStopButton.SetDimension(x, y, UVGui.Scale(29),
				UVGui.Scale(25));

		// Horizontal centre of the start/stop button, where the hint popup is anchored.
		int xToContinue = (int)(x + startStopButton.getWidth() / 2.0);
		
		x += startStopButton.getWidth();
		sportSelectButton.SetDimension(x, y + sep, UVGui.Scale(28),
				UVGui.Scale(22));
		x += sportSelectButton.getWidth();
		lockButton.SetDimension(x, y + sep, UVGui.Scale(28), UVGui.Scale(22));
		x += lockButton.getWidth();
		backgroundLightButton.SetDimension(x, y, UVGui.Scale(21),
				UVGui.Scale(25));
		x += backgroundLightButton.getWidth();
		heartButton.SetDimension(x, y + sep, UVGui.Scale(28), UVGui.Scale(22));
		x += heartButton.getWidth();
		satButton.SetDimension(x, y, UVGui.Scale(28),
				UVGui.Scale(25));

		x += satButton.getWidth();
		// The menu button ignores the running x and is pinned so that its right edge meets the
		// bar's right edge.
		x = x0 + dx - UVGui.Scale(34);

		mainMenuButton
				.SetDimension(x, y, UVGui.Scale(34), UVGui.Scale(25));
		
		startTrainingPopup.SetDimension ( xToContinue, (int) y, UVGui.Scale(20),
				(int) y - UVGui.Scale(300),UVGui.Scale(200), UVGui.Scale(140));
	}

	String lastSport;

	@Override
	public void IntervalBasedRefresh()
	{
		// repaint if necessary instead
	}

	@Override
	public void Paint(Canvas canvas)
	{
		// The pressed states of start/stop and lock are re-derived from the model on every paint,
		// which undoes any stale Toggle.
		boolean isRunning = RunGPSBase.getInstance().getTrainingProfile()
				.getLapStopWatch().IsRunning();

		if (isRunning != startStopButton.IsPressed())
			startStopButton.SetPressed(isRunning);

		if (ThisApplication.isLocked != lockButton.IsPressed())
			lockButton.SetPressed(ThisApplication.isLocked);

		synchronized (canvas)
		{
			RunGPSBase rungps = RunGPSBase.getInstance();
			if(lastBacklightMode != RunGPSController.getInstance().getBacklightMode() ) 
			{
				setBacklightButtonPicture();
			}
			String currentsport = rungps.getTrainingProfile().sport;
			// When the sport changes, any sport that is not standard falls back to the picture
			// pair sp_default/spr_default.
			if (currentsport != lastSport)
			{
				lastSport = currentsport;
				if (!rungps.getSports().IsStdSport(currentsport))
					currentsport = "default";
				sportSelectButton.SetPicture("sp_" + currentsport, "spr_"
						+ currentsport);
			}
			GPS gc = rungps.getGPS();
			if (gc != null)
			{
				GPSQuality dstGPSQuality = gc.GetQuality();
				TrackingModePhone.Mode dstMode = TrackingModePhone.getInstance().get();
				if ((lastGPSQuality != dstGPSQuality) || (lastMode != dstMode))
				{
					// Outdoor mode maps GPS quality to a signal picture: undefined 0, none 1, weak
					// 3, and any other quality 4. Indoor mode always shows the indoor picture.
					if  (dstMode == TrackingModePhone.Mode.outdoor)
					{
						int i = 4;
						if (dstGPSQuality == GPSQuality.undefined)
							i = 0;
						if (dstGPSQuality == GPSQuality.none)
							i = 1;
						if (dstGPSQuality == GPSQuality.weak)
							i = 3;
						satButton.SetPicture("signal" + i, "signal_p");
					}
					else
					{
						satButton.SetPicture("indoor", "indoor_p");
					}
					lastGPSQuality = dstGPSQuality;
					lastMode = dstMode;
				}
			}

			HeartRateProvider hrp = rungps.GetHeartRateProvider();
			// Level 0 means no sensor. Level 1 means connected without a valid rate while a rate
			// is expected. Otherwise the level is 10 plus the current zone, so zone 3 gives
			// picture ht13.
			int heartRateLevel = 0;
			if ( hrp.IsConnected() || hrp.HeartRateIsValid() )
			{
				heartRateLevel = 1;
				if ( hrp.HeartRateIsValid()  || ( ! hrp.HasHeartRate() ) )
					heartRateLevel = 10
                    + rungps.getTrainingProfile().getHeartRateZones()
					.getHeartRateZone();
			}

			if (heartRateLevel != lastHRLevel)
			{
				heartButton.SetPicture("ht" + heartRateLevel, "ht_p");
				lastHRLevel = heartRateLevel;
			}
			if (showStartTrainingPopup)
			{
				startTrainingPopup.Paint(canvas);
				// Once the window has passed, the flag is cleared; nothing in this class sets it
				// back, so the hint stays gone until a new panel is made.
				if (((new Date()).getTime()
						- startTrainingPopupCreationTime.getTime()) > SHOW_START_POPUP_SHOW_TIMESPAN_TICKS)
					showStartTrainingPopup = false;
			}
			super.Paint(canvas);
		}
	}

	public boolean OnKeyUp(char ch, int keyCode, boolean longPress)
	{
		// The center key starts or stops training even while locked, like the start/stop button.
		if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER)
		{
			startStopButton.Toggle();
			RunGPSController.getInstance().StartStopTraining();
			return true;
		}
		else if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			// The quit prompt appears only when no training is running and the bar is unlocked;
			// the key is consumed either way.
			if (!RunGPSBase.getInstance().getTrainingProfile()
					.getLapStopWatch().IsRunning()
					&& !ThisApplication.isLocked)
			{
				// Any '|' in the translated text is shown as a space.
				String quitApp = Trans.t(192).replace('|', ' ');
				UVMessageBox mb = new UVMessageBox(
						2,
						"quitApplication",
						quitApp,
						quitApp + "?");
				UVGui.GetInstance().DisplayDialog(mb);
			}
			return true;
		}
		else if (keyCode == 82)
		{
			// The main menu opens only if the matching key-down for code 82 reached this panel, so
			// a release on its own does nothing.
			if (menuKeyDown)
				UVGui.GetInstance().DisplayDialog(new MainMenu());
			menuKeyDown = false;
			return true;
		}
		return super.OnKeyUp(ch, keyCode, longPress);
	}

	public boolean OnKeyDown(char ch, int keyCode, boolean longPress)
	{
		if (keyCode == 82)
		{
			menuKeyDown = true;
		}
		return super.OnKeyDown(ch, keyCode, longPress);

	}

	@Override
	public boolean OnMouseDown(int x, int y)
	{
		// Any touch on the bar dismisses the hint popup for good.
		showStartTrainingPopup = false;
		return super.OnMouseDown(x, y);
	}

}

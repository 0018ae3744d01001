/*
 * init must run first: it reads the stored mode, creates three wake locks and applies the mode.
 * Until then, mode application, shutdown and the short wake-up do nothing. Mode changes go through
 * switchMode, which applies the matching locks and then writes the mode back to the profile.
 */
package de.alsanor.framework.rungps.frameworks.power;

import android.annotation.SuppressLint;
import android.os.PowerManager;

import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;
import de.alsanor.framework.rungps.coreuv.data.user.UserProfile;

// Keeps the screen dimmed or bright via wake locks, according to the persisted backlight mode.

public class BacklightController {
	
	public enum BacklightMode {
		off, dimmed, on
	}
	
	private final String KEY = "backlightMode";
	
	BacklightMode backlightMode = BacklightMode.off;
	PowerManager.WakeLock dimWakeLock, wakeUpWakeLock, brightWakeLock;
	
	boolean isInited = false;
	
	public BacklightController () {
	}
	
	@SuppressLint("InvalidWakeLockTag")
	public void init(PowerManager pm) {
		UserProfile userProfile = RunGPSBase.getInstance().getUserProfile();
		try {
			// An unknown stored value throws, and the ignored exception leaves the mode at its
			// default, off.
			backlightMode = BacklightMode.valueOf(userProfile.GetExtendedParameter(
					KEY, BacklightMode.off.toString()));
		} catch(Exception ignored) {
			
		}

		dimWakeLock = pm.newWakeLock(
				PowerManager.SCREEN_DIM_WAKE_LOCK, "Run.GPS.WakeLock1");
		brightWakeLock = pm.newWakeLock(
				PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "Run.GPS.WakeLock3");
		// Turns the screen on when acquired, and ON_AFTER_RELEASE keeps it on for a while after
		// release.
		wakeUpWakeLock = pm.newWakeLock(
				PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "Run.GPS.WakeLock2");
		// Must be set before configureMode, which returns early while this is false.
		isInited = true;
		configureMode();
	}

	public BacklightMode getMode() {
		return backlightMode;
	}
	
	private void persist() {
		UserProfile userProfile = RunGPSBase.getInstance().getUserProfile();
		userProfile.SetExtendedParameter(KEY, backlightMode.toString());
	}

	public void switchMode(BacklightMode newMode) {
		this.backlightMode = newMode;
		configureMode();
		persist();
	}
	
	/**
	 * Cycles off, then dimmed, then on, then off again, and applies and persists the result
	 * through switchMode.
	 */
	public void nextState() {
		switch(backlightMode) {
		case off:
			backlightMode  = BacklightMode.dimmed;
			break;
		case dimmed:
			backlightMode = BacklightMode.on;
			break;
		case on:
			backlightMode = BacklightMode.off;
			break;
		}
		switchMode(backlightMode);
	}
	

	/**
	 * Each lock is released in its own try block, so a failure on one does not leave the others
	 * held.
	 */
	public void shutdown() {
		if(!isInited)
			return;
		
		try {
			if (dimWakeLock.isHeld())
				dimWakeLock.release();
		} catch (Exception ignored) {}
		
		try {
			if (wakeUpWakeLock.isHeld())
				wakeUpWakeLock.release();
		} catch (Exception ignored) {}

		try {
			if (brightWakeLock.isHeld())
				brightWakeLock.release();
		} catch (Exception ignored) {}		
	}
	
	@SuppressLint("Wakelock")
	private void configureMode() {
		if(!isInited)
			return;
		
		try {
			switch(backlightMode) {
			case off:
				if (dimWakeLock.isHeld())
						dimWakeLock.release();
				if (brightWakeLock.isHeld())
						brightWakeLock.release();
				break;

			case dimmed:
				if (!dimWakeLock.isHeld())
					dimWakeLock.acquire();

				if (brightWakeLock.isHeld())
					brightWakeLock.release();
				break;

			case on:
				if (!dimWakeLock.isHeld())
					dimWakeLock.acquire();

				if (!brightWakeLock.isHeld())
					brightWakeLock.acquire();
				break;
			}
			
		} catch (Exception ex) {
		}
	}

	@SuppressLint("Wakelock")
	public synchronized void ActivateBacklightForSomeSeconds() {
		if(!isInited)
			return;

		if(backlightMode == BacklightMode.on)
			return;
		if(wakeUpWakeLock != null) {
			try {
				wakeUpWakeLock.acquire();
			} catch (Exception ignored) {}
			try {
				wakeUpWakeLock.release();
			} catch (Exception ignored) {}		
		}
	}

}

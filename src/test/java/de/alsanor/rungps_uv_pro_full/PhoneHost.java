package de.alsanor.rungps_uv_pro_full;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.function.BooleanSupplier;

import android.app.AlertDialog;
import android.widget.EditText;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.StandInServer;

import de.alsanor.framework.rungps.coreuv.data.training.TrainingEntry;
import de.alsanor.framework.rungps.coreuv.data.training.TrainingEntryType;
import de.alsanor.framework.rungps.coreuv.data.training.TrainingProfile;
import de.alsanor.framework.rungps.frameworks.application.ThisApplication;
import de.alsanor.framework.rungps.guiuv.UVGui;
import de.alsanor.framework.rungps.guiuv.UVGuiObject;
import de.alsanor.framework.rungps.guiuv.buttons.UVButton;
import de.alsanor.framework.rungps.guiuv.dialogs.UVIconSelector;
import de.alsanor.framework.rungps.guiuv.dialogs.UVScrollablePaneDialog;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.controller.RunGPSController;

/**
 * Robolectric as the phone's host: starts TrainerUV and the TrainerUVService it asks for, runs the main
 * looper, and draws, taps and presses keys on the activity's view as a user would.
 */
class PhoneHost {
	ActivityController<TrainerUV> activity;
	ServiceController<TrainerUVService> service;
	/** The texts drawn by the last call of screen(). */
	final List<String> texts = new ArrayList<>();

	void start() {
		activity = Robolectric.buildActivity(TrainerUV.class).setup();
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		service = Robolectric.buildService(TrainerUVService.class, started).create().startCommand(0, 1);
		run(3);
		screen();
	}

	void run(int seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	/** Lets worker threads go on until the condition holds, at most 20 s, running the main looper. */
	void await(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		run(1);
		screen();
	}

	View view() {
		return ((ViewGroup) activity.get().findViewById(android.R.id.content)).getChildAt(0);
	}

	/** Draws the whole window, keeping the texts drawn, and returns the picture. */
	Bitmap screen() {
		View decor = activity.get().getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		texts.clear();
		decor.draw(new Canvas(bitmap) {
			@Override
			public void drawText(String text, float x, float y, Paint paint) {
				texts.add(text);
				super.drawText(text, x, y, paint);
			}
		});
		return bitmap;
	}

	void save(String name) throws Exception {
		new File("target").mkdirs();
		try (FileOutputStream out = new FileOutputStream("target/" + name)) {
			screen().compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	/** Taps through the setup wizard: English, no online maps, no account. */
	void finishWizard() {
		tap("EN");
		tap("noact");
		tap("cancel");
	}

	/** Taps the menu button of the control bar. */
	void tapMenuButton() throws Exception {
		Field bar = RunGPSController.class.getDeclaredField("controlBarPanel");
		bar.setAccessible(true);
		Object panel = bar.get(RunGPSController.getInstance());
		Field button = panel.getClass().getDeclaredField("mainMenuButton");
		button.setAccessible(true);
		UVGuiObject menu = (UVGuiObject) button.get(panel);
		tapAt(menu.getX() + menu.getWidth() / 2, menu.getY() + menu.getHeight() / 2);
	}

	Object dialog() {
		return UVGui.GetInstance().currentlyDisplayedDialog;
	}

	/** Taps the centre of the visible object with this id in the shown dialog, or on the screen. */
	void tap(String id) {
		if (dialog() instanceof UVIconSelector)
			for (int turns = 0; turns < 10 && !onShownPage((UVIconSelector) dialog(), id); turns++)
				tap("nextPage");
		Object root = dialog() != null ? dialog() : UVGui.GetInstance().mainPanel;
		UVGuiObject o = find(root, id, new IdentityHashMap<>());
		if (o == null) throw new AssertionError("nothing shown with id " + id);
		tap(o);
	}

	/** Whether the icon selector shows the page that holds the icon with the id. */
	static boolean onShownPage(UVIconSelector selector, String id) {
		try {
			List<?> icons = (List<?>) field(selector, "iconButtons");
			Method pages = UVIconSelector.class.getDeclaredMethod("NumberOfPages");
			pages.setAccessible(true);
			for (int i = 0; i < icons.size(); i++)
				if (id.equals(((UVGuiObject) icons.get(i)).getID()))
					return (int) pages.invoke(selector) <= 1
							|| i / (int) field(selector, "buttonsPerPageMinus1") == (int) field(selector, "currentPage");
			return true;
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** The member of the object (or of its base classes) with this name. */
	static Object field(Object o, String name) {
		for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(o);
			} catch (ReflectiveOperationException e) {
				// look in the base class
			}
		}
		throw new AssertionError("no " + name + " in " + o);
	}

	void tapAt(int x, int y) {
		long t = SystemClock.uptimeMillis();
		view().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		view().dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, y, 0));
		run(1);
		screen();
	}

	void key(int code) {
		view().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
		view().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
		run(1);
		screen();
	}

	/** Looks through the object's fields, arrays and collections for a shown object with the id. */
	static UVGuiObject find(Object o, String id, IdentityHashMap<Object, Object> seen) {
		if (o == null || seen.put(o, o) != null) return null;
		if (o instanceof UVGuiObject && id.equals(((UVGuiObject) o).getID()) && ((UVGuiObject) o).getWidth() > 0)
			return (UVGuiObject) o;
		if (o instanceof Collection) {
			for (Object e : ((Collection<?>) o).toArray()) {
				UVGuiObject f = find(e, id, seen);
				if (f != null) return f;
			}
		}
		if (o instanceof Object[]) {
			for (Object e : (Object[]) o) {
				UVGuiObject f = find(e, id, seen);
				if (f != null) return f;
			}
		}
		if (!(o instanceof UVGuiObject)) return null;
		for (Class<?> c = o.getClass(); c != Object.class; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				if (field.getType().isPrimitive() || java.lang.reflect.Modifier.isStatic(field.getModifiers())) continue;
				try {
					field.setAccessible(true);
					UVGuiObject f = find(field.get(o), id, seen);
					if (f != null) return f;
				} catch (ReflectiveOperationException | RuntimeException e) {
					// not a field of the toolkit's
				}
			}
		}
		return null;
	}

	/** The member of the shown dialog (or of its base classes) with this name. */
	UVGuiObject field(String name) {
		return (UVGuiObject) field(dialog(), name);
	}

	/** Taps the object, a row of the shown list after scrolling it into view. */
	void tap(UVGuiObject o) {
		scrollTo(o);
		tapAt(o.getX() + o.getWidth() / 2, o.getY() + o.getHeight() / 2);
	}

	/** Scrolls a row of the shown list onto its page with the list's arrows. */
	void scrollTo(UVGuiObject o) {
		if (!(dialog() instanceof UVScrollablePaneDialog) || !(o instanceof UVButton)) return;
		UVScrollablePaneDialog list = (UVScrollablePaneDialog) dialog();
		int index = list.getButtonIndex((UVButton) o);
		for (int i = 0; i < 40 && index >= 0; i++) {
			int top = (int) field(list, "topButtonIndex");
			if (index < top) tap(field("upButton"));
			else if (index >= top + (int) field(list, "buttonsPerPage")) tap(field("downButton"));
			else return;
		}
	}

	/** Holds a finger on the object for 1.6 s (the info buttons time a long press by the wall clock). */
	void longPress(UVGuiObject o) throws Exception {
		int x = o.getX() + o.getWidth() / 2, y = o.getY() + o.getHeight() / 2;
		long t = SystemClock.uptimeMillis();
		view().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		Thread.sleep(1600);
		view().dispatchTouchEvent(MotionEvent.obtain(t, t + 1600, MotionEvent.ACTION_UP, x, y, 0));
		run(1);
		screen();
	}

	/**
	 * Starts the stand-in server on a free loopback port and points the app's server settings at
	 * it. Call before start(): some URLs are fixed when their classes load.
	 */
	StandInServer online() throws Exception {
		StandInServer server = StandInServer.start();
		ThisApplication.gpsSportBaseUrl = ThisApplication.trackPortalUrl = ThisApplication.sportPortalUrl
				= ThisApplication.trackHubUrl = ThisApplication.geoNamesUrl = ThisApplication.gpsiesUrl
				= ThisApplication.gpsiesServicesUrl = ThisApplication.outdooractiveUrl
				= ThisApplication.openStreetMapUrl = ThisApplication.errorsUrl = ThisApplication.errorLogUrl = server.url();
		return server;
	}

	/** Enters the portal account in the user settings, which stay open. */
	void account(String user, String password) throws Exception {
		tapMenuButton();
		tap("configurationDialog");
		tap("userConfigDialog");
		tap("userNameDialog");
		input(user);
		tap("passwordDialog");
		input(password);
	}

	/** Types the text into the shown Android input dialog and presses its OK button. */
	void input(String text) {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(d).getView()).setText(text);
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		run(1);
		screen();
	}

	/** Taps the object the shown dialog keeps in the field, such as its "button1". */
	void tapField(String name) throws Exception {
		tapField(dialog(), name);
	}

	/**
	 * Gives the GPS a fix as a device would, one second of the looper's clock after the last:
	 * position, altitude in m, speed in m/s, an accuracy of 4 m, stamped with the present time.
	 * Needs ACCESS_FINE_LOCATION granted before the GPS connects. The app times its records by the
	 * wall clock (Ticker), which the looper's clock does not move.
	 */
	void fix(double latitude, double longitude, double altitude, double speed) {
		run(1);
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(latitude);
		l.setLongitude(longitude);
		l.setAltitude(altitude);
		l.setSpeed((float) speed);
		l.setAccuracy(4f);
		l.setTime(new Date().getTime());
		l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
				.simulateLocation(l);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps a button of the control bar by its field name, e.g. "startStopButton" or "lockButton". */
	void tapBar(String button) throws Exception {
		Field bar = RunGPSController.class.getDeclaredField("controlBarPanel");
		bar.setAccessible(true);
		tapField(bar.get(RunGPSController.getInstance()), button);
	}

	/** Taps the object held in the named field of owner or of its superclasses, e.g. a dialog's "button1". */
	void tapField(Object owner, String name) throws Exception {
		tap((UVGuiObject) field(owner, name));
	}

	/** Closes the shown dialogs, quits the app through the main menu, ends activity and service, and starts the app again. */
	PhoneHost restart() throws Exception {
		closeDialogs();
		tapMenuButton();
		tap("quitApplication");
		for (int i = 0; i < 200 && !activity.get().isFinishing(); i++) {
			Thread.sleep(100);
			run(1);
		}
		activity.pause().stop().destroy();
		service.destroy();
		PhoneHost host = new PhoneHost();
		host.start();
		return host;
	}

	/** Presses back until no dialog is shown, at most five times. */
	void closeDialogs() {
		for (int i = 0; i < 5 && dialog() != null; i++)
			key(KeyEvent.KEYCODE_BACK);
	}

	/**
	 * Stores a finished training through the app's own classes, as the recorder leaves one: started
	 * at the given time, a position every 10 s for the minutes given, each 30 m further north at
	 * 10.8 km/h with the given heart rate, a lap halfway, then a stop. TrainingProfile replays the
	 * records and writes training.xml and training.quk. Call after start(); returns the folder.
	 */
	static File storeTraining(Calendar start, int minutes, int heartRate, String name) {
		TrainingProfile writer = new TrainingProfile();
		writer.startDateTicks = start.getTimeInMillis();
		String dir = writer.getTrainingDirFilePath();
		List<TrainingEntry> records = writer.getTrainingProtocol();
		records.add(record(TrainingEntryType.TrainingStart, start.getTimeInMillis(), 0, heartRate));
		for (int i = 0; i <= minutes * 6; i++) {
			records.add(record(TrainingEntryType.Position, start.getTimeInMillis() + i * 10000L, i * 30, heartRate));
			if (i == minutes * 3) records.add(record(TrainingEntryType.Lap, start.getTimeInMillis() + i * 10000L, i * 30, heartRate));
		}
		records.add(record(TrainingEntryType.TrainingStop, start.getTimeInMillis() + minutes * 60000L, minutes * 180, heartRate));
		writer.SaveProtocol(dir + File.separator + TrainingProfile.BINARY_DATA_FILENAME);
		TrainingProfile stored = new TrainingProfile();
		stored.Load(dir);
		stored.setName(name);
		stored.SaveXml();
		return new File(dir);
	}

	private static TrainingEntry record(TrainingEntryType type, long time, double distance, int heartRate) {
		TrainingEntry e = new TrainingEntry(type);
		e.timestamp = time;
		e.distance = distance;
		e.position.latitude = 50 + distance / 111195.0;
		e.position.longitude = 8;
		e.position.altitude = 120;
		e.speed = 10.8;
		e.heartRate = heartRate;
		e.gpsDilution = 10;
		return e;
	}
}

package de.alsanor.rungps_uv_pro_full;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collection;
import java.util.IdentityHashMap;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import de.alsanor.framework.rungps.guiuv.UVGui;
import de.alsanor.framework.rungps.guiuv.UVGuiObject;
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
		Object root = dialog() != null ? dialog() : UVGui.GetInstance().mainPanel;
		UVGuiObject o = find(root, id, new IdentityHashMap<>());
		if (o == null) throw new AssertionError("nothing shown with id " + id);
		tapAt(o.getX() + o.getWidth() / 2, o.getY() + o.getHeight() / 2);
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

	/** Taps the centre of the object held in the named field that class c declares in owner. */
	void tapField(Object owner, Class<?> c, String name) throws ReflectiveOperationException {
		Field field = c.getDeclaredField(name);
		field.setAccessible(true);
		UVGuiObject o = (UVGuiObject) field.get(owner);
		tapAt(o.getX() + o.getWidth() / 2, o.getY() + o.getHeight() / 2);
	}

	/** Pages the shown list dialog down until the row is shown, then taps it. */
	void tapListRow(UVGuiObject row) throws ReflectiveOperationException {
		// Rows out of view wait above the screen.
		for (int i = 0; i < 20 && row.getY() < 0; i++)
			tapField(dialog(), UVScrollablePaneDialog.class, "downButton");
		tapAt(row.getX() + row.getWidth() / 2, row.getY() + row.getHeight() / 2);
	}

	/** Taps the row with this id of the shown list dialog. */
	void tapListRow(String id) throws ReflectiveOperationException {
		UVGuiObject row = find(dialog(), id, new IdentityHashMap<>());
		if (row == null) throw new AssertionError("no row with id " + id);
		tapListRow(row);
	}

	/** Taps the row held in the named field of the shown list dialog. */
	void tapListField(String name) throws ReflectiveOperationException {
		Field field = dialog().getClass().getDeclaredField(name);
		field.setAccessible(true);
		tapListRow((UVGuiObject) field.get(dialog()));
	}
}

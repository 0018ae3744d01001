/*
 * An on-screen keyboard panel that builds one button per character of five static layout strings,
 * lays them out in rows, and forwards typed characters and control actions to a
 * UVKeyboardListener. SetKeyboardButtons must run before construction, because the constructor,
 * the layout code and the key checks all read the static strings. Taps arrive through UVAction.
 * Hardware keys arrive through OnKeyUp, which either passes characters straight through for QWERTY
 * keyboards or runs multi-tap entry for phone keypads. In multi-tap mode a pending character is
 * shown in a centered box and committed either by the next different key or by a one-second
 * background thread, which shares smartphoneChar and the abort flag with the key handler.
 */
package de.alsanor.framework.rungps.guiuv.keyboard;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.Log;
import android.view.KeyEvent;

import de.alsanor.framework.rungps.frameworks.application.ThisApplication;
import de.alsanor.framework.rungps.guiuv.UVGui;
import de.alsanor.framework.rungps.guiuv.UVGuiObject;
import de.alsanor.framework.rungps.guiuv.buttons.UVButton;
import de.alsanor.framework.rungps.guiuv.buttons.UVImageButton;
import de.alsanor.framework.rungps.guiuv.buttons.UVTextButton;
import de.alsanor.framework.rungps.guiuv.listeners.UVActionListener;
import de.alsanor.framework.rungps.guiuv.panels.UVPanel;
import de.alsanor.framework.rungps.guiuv.utils.Rectangle;

import java.util.Date;
import java.util.HashMap;
import java.util.Vector;

public class UVKeyboard extends UVPanel implements UVActionListener, Runnable {
	final int BACKSPACE_SIZE = 3;
	final int SHIFT_SIZE = 2;
	final int OK_SIZE = 3;
	final int SPACE_SIZE = 3;
	final int CANCEL_SIZE = 2;
	String okText;
	UVKeyboardListener keyboardListener;
	boolean shiftMode = false;
	UVButton shiftButton;
	Paint paint = new Paint();

	/**
	 * Layout rows with one key per character: '^' is shift, '<' is backspace, '$' is OK, '~' is
	 * cancel, and every other character types itself.
	 */
	static String line1;
	static String line2;
	static String line3;
	static String line4;
	static String line5;
	/**
	 * Index-aligned key sets: while shift is on, the key showing replacedShiftKeys[i] shows
	 * replacementShiftKeys[i] instead.
	 */
	static String replacedShiftKeys;
	static String replacementShiftKeys;
	/**
	 * Maps digit keycodes 0 to 9 to the characters that repeated presses cycle through; it stays
	 * empty when the mapping string had fewer than ten parts.
	 */
	static HashMap<Integer, String> smartphoneMappings = new HashMap<Integer, String>();
	static boolean hardwareKeyboardTypeIsQWERTY = false;
	Rectangle smartphoneBoxRect = new Rectangle();
	/**
	 * Multi-tap state: the last digit keycode, its press time in ms, how often it repeated, and
	 * the pending character, which is 0 when none is pending.
	 */
	int lastKey = 0;
	long lastKeyPressTicks = 0;
	final long MAX_KEY_PRESS_MS = 1000L;
	int keyIndex = 0;
	char smartphoneChar = 0;
	/**
	 * Set by OnKeyUp before interrupting the timer thread, so run returns without committing.
	 */
	boolean abortSmartphoneBoxThread = false;

	public static void SetHardwareKeyboardType(boolean qwerty) {
		hardwareKeyboardTypeIsQWERTY = qwerty;
	}
	
	public static void SetKeyboardButtons(String line1, String line2, String line3, String line4, String line5,
			String replacedShiftKeys, String replacementShiftKeys, String smartphoneMappings) {
		UVKeyboard.line1 = line1;
		UVKeyboard.line2 = line2;
		UVKeyboard.line3 = line3;
		UVKeyboard.line4 = line4;
		UVKeyboard.line5 = line5;
		UVKeyboard.replacedShiftKeys = replacedShiftKeys;
		UVKeyboard.replacementShiftKeys = replacementShiftKeys;
		
		UVKeyboard.smartphoneMappings.clear();
		String[] lines = split(smartphoneMappings, '|');
		// Parts beyond the tenth are ignored; with fewer than ten, the error is logged and the map
		// is left empty.
		if (lines.length < 10 ) {
			Log.e(ThisApplication.appName, "UVKeyboard: key mappings: " + smartphoneMappings);
			return;
		}
		// Part n becomes the letter cycle for digit key n.
		UVKeyboard.smartphoneMappings.put(new Integer(KeyEvent.KEYCODE_0), lines[0]);
		UVKeyboard.smartphoneMappings.put(new Integer(KeyEvent.KEYCODE_1), lines[1]);
		UVKeyboard.smartphoneMappings.put(new Integer(KeyEvent.KEYCODE_2), lines[2]);
		UVKeyboard.smartphoneMappings.put(new Integer(KeyEvent.KEYCODE_3), lines[3]);
		UVKeyboard.smartphoneMappings.put(new Integer(KeyEvent.KEYCODE_4), lines[4]);
		UVKeyboard.smartphoneMappings.put(new Integer(KeyEvent.KEYCODE_5), lines[5]);
		UVKeyboard.smartphoneMappings.put(new Integer(KeyEvent.KEYCODE_6), lines[6]);
		UVKeyboard.smartphoneMappings.put(new Integer(KeyEvent.KEYCODE_7), lines[7]);
		UVKeyboard.smartphoneMappings.put(new Integer(KeyEvent.KEYCODE_8), lines[8]);
		UVKeyboard.smartphoneMappings.put(new Integer(KeyEvent.KEYCODE_9), lines[9]);
	}

	// splits x at every occurrence of c
	static String[] split(String x, char c) {
		int i;
		Vector<String> v = new Vector<String>();
		// For example, "ab|c|" gives "ab", "c" and a trailing empty string, and input without c
		// gives one element.
		while ((i = x.indexOf(c)) >= 0) {
			v.add(x.substring(0, i));
			x = x.substring(i + 1);
		}
		v.add(x);

		String[] r = (String[]) v.toArray(new String[0]);
		return r;
	}

	public UVKeyboard(String okText) {
		this.okText = okText;
		SetBackgroundColor(Color.rgb(68, 124, 172));

		// Children are added row by row, one per character, and SetDimension relies on this order
		// to find each row's buttons by offset.
		CreateButtons(line1);
		CreateButtons(line2);
		CreateButtons(line3);
		CreateButtons(line4);
		CreateButtons(line5);
		// The thread is created but not started; OnKeyUp's interrupt and join on it return at once
		// until a real timer is started.
		smartphoneBoxThread = new Thread(this);
		paint.setAntiAlias(true);
	}

	int GetLineSize(String line) {
		int s = 0;
		for (int i = 0; i < line.length(); i++)
			s += GetKeySize(line.charAt(i));
		return s;
	}

	/**
	 * Width in key units: shift and cancel take 2, and backspace, OK and space take 3, so "asd<"
	 * is 1+1+1+3 = 6 units.
	 */
	int GetKeySize(char c) {
		if ((c == '^') || (c == '~'))
			return 2;
		else if ((c == '<') || (c == '$'))
			return 3;
		else if (c == ' ')
			return 3;
		else
			return 1;
	}

	void CreateButtons(String line) {
		for (int i = 0; i < line.length(); i++) {
			char k = line.charAt(i);
			String iname = null;
			if (k == '$')
				iname = "OK";
			if (k == '^')
				iname = "SHIFT";
			if (k == '<')
				iname = "BACKSPACE";
			if (k == '~')
				iname = "CANCEL";
			if (iname == null) {
				UVTextButton b = new UVTextButton("" + k, "" + Character.toUpperCase(k));
				b.SetActionListener(this);
				AddChild(b);
			} else {
				UVImageButton b = new UVImageButton();
				// Control keys show the picture "kb_" plus their name and use their symbol as the
				// ID that UVAction dispatches on.
				b.SetPicture("kb_" + iname);
				b.setID("" + k);
				b.SetActionListener(this);
				AddChild(b);
				// The layout must contain '^', since UVAction and ToggleShift use shiftButton.
				if (k == '^')
					shiftButton = b;
			}
		}
	}

	void ReplaceButtonsInShiftMode(boolean shiftMode) {
		// Entering shift maps replaced keys to replacement keys, and leaving maps them back; with
		// "1" and "!", the 1 key shows "!" while shift is on.
		String rk = (shiftMode) ? replacedShiftKeys : replacementShiftKeys;
		String rr = (shiftMode) ? replacementShiftKeys : replacedShiftKeys;
		for (int i = 0; i < children.size(); i++) {
			UVGuiObject go = children.elementAt(i);
			if (go instanceof UVTextButton) {
				UVTextButton tb = (UVTextButton) go;
				String t = tb.GetText();
				if (t.length() == 1) {
					int idx = rk.indexOf(t.charAt(0));
					if (idx >= 0) {
						t = "" + rr.charAt(idx);
						tb.SetText(t);
						// The ID changes with the text, so UVAction types the character that is
						// displayed.
						tb.setID(t);
					}
				}
			}
		}
	}

	@Override
	public void SetDimension(int x, int y, int w, int h) {
		super.SetDimension(x, y, w, h);

		// The unit width fits the widest row and is capped at row height, so keys are never wider
		// than tall: w=800, a widest row of 10 units and h=300 give min(80, 60) = 60 px.
		int keyPixelWidth = w
				/ Math.max(GetLineSize(line1), Math.max(GetLineSize(line2), Math.max(GetLineSize(line3), Math.max(GetLineSize(line4), GetLineSize(line5)))));
		int keyPixelHeight = h / 5;
		if (keyPixelWidth > keyPixelHeight)
			keyPixelWidth = keyPixelHeight;
		int line = 0;
		int offsetInChildren = 0;
		SetButtonPositions(line1, offsetInChildren, keyPixelWidth, keyPixelHeight, line++ * keyPixelHeight);
		offsetInChildren += line1.length();
		SetButtonPositions(line2, offsetInChildren, keyPixelWidth, keyPixelHeight, line++ * keyPixelHeight);
		offsetInChildren += line2.length();
		SetButtonPositions(line3, offsetInChildren, keyPixelWidth, keyPixelHeight, line++ * keyPixelHeight);
		offsetInChildren += line3.length();
		SetButtonPositions(line4, offsetInChildren, keyPixelWidth, keyPixelHeight, line++ * keyPixelHeight);
		offsetInChildren += line4.length();
		SetButtonPositions(line5, offsetInChildren, keyPixelWidth, keyPixelHeight, line++ * keyPixelHeight);
		// The multi-tap preview box is a centered square half the keyboard height.
		int boxSize = h / 2;
		int boxX = (w - boxSize) / 2;
		int boxY = (h - boxSize) / 2;
		smartphoneBoxRect = new Rectangle(x + boxX, y + boxY, boxSize, boxSize);
	}

	void SetButtonPositions(String line, int offsetInChildren, int keyPixelWidth, int keyPixelHeight, int yOffset) {
		int lineSize = GetLineSize(line) * keyPixelWidth;
		// Rows are centered, so a 600 px row in an 800 px panel starts 100 px in.
		int xOffset = (width - lineSize) / 2;
		for (int i = 0; i < line.length(); i++) {
			int keyWidth = keyPixelWidth * GetKeySize(line.charAt(i));
			UVButton b = (UVButton) children.elementAt(offsetInChildren);
			b.SetDimension(x + xOffset, y + yOffset, keyWidth, keyPixelHeight);
			xOffset += keyWidth;
			offsetInChildren++;
		}
	}

	public void SetKeyboardListener(UVKeyboardListener listener) {
		keyboardListener = listener;
	}

	@Override
	public void UVAction(UVGuiObject sender) {
		if (sender.getID().equals("~")) {
			if (keyboardListener != null)
				keyboardListener.Cancel();
		} else if (sender.getID().equals("$")) {
			if (keyboardListener != null)
				keyboardListener.Okay();
		} else if (sender.getID().equals("^")) {
			ToggleShift();
		} else if (sender.getID().equals("<")) {
			if (keyboardListener != null)
				keyboardListener.Backspace();
		} else {
			// Letters are uppercased in shift mode; shift releases after one character, and
			// swapped keys are restored.
			char c = sender.getID().charAt(0);
			if (shiftMode)
				c = Character.toUpperCase(c);
			shiftMode = false;
			shiftButton.SetPressed(shiftMode);
			ReplaceButtonsInShiftMode(shiftMode);
			if (keyboardListener != null)
				keyboardListener.AddCharacter(c);
		}
	}

	void ToggleShift() {
		shiftMode = !shiftMode;
		shiftButton.SetPressed(shiftMode);
		ReplaceButtonsInShiftMode(shiftMode);
	}

	void PaintKeys(Canvas g) {
		for (int i = 0; i < children.size(); i++) {
			children.elementAt(i).Paint(g);
		}
	}

	@Override
	public void Paint(Canvas g) {
		PaintKeys(g);
		if (smartphoneChar != 0) {
			PaintSmartphoneBox(g);
		}
	}

	void PaintSmartphoneBox(Canvas g) {
		if (smartphoneBoxRect.width <= 0)
			return;
		if (smartphoneBoxRect.height <= 0)
			return;
		char c = (smartphoneChar != 0) ? smartphoneChar : ' ';
		int bgColor = (smartphoneChar != 0) ? Color.WHITE : Color.GRAY;
		
		paint.setColor(bgColor);
		paint.setStyle(Paint.Style.FILL);
		g.drawRect(smartphoneBoxRect.x, smartphoneBoxRect.y, smartphoneBoxRect.x + smartphoneBoxRect.width,
				smartphoneBoxRect.y + smartphoneBoxRect.height, paint);

		paint.setColor(Color.BLACK);
		paint.setStyle(Paint.Style.STROKE);
		g.drawRect(smartphoneBoxRect.x, smartphoneBoxRect.y, smartphoneBoxRect.x + smartphoneBoxRect.width,
				smartphoneBoxRect.y + smartphoneBoxRect.height, paint);
		String cs = "" + c;
		// The character is drawn bold at about 44% of the box height, centered horizontally, with
		// its baseline one text height below the top.
		paint.setTextSize(UVGui.ScaleFontAvailHeight(smartphoneBoxRect.height * 0.44f));
		paint.setTypeface(Typeface.DEFAULT_BOLD);
		Rect bnd = new Rect();
		paint.getTextBounds(cs, 0, cs.length(), bnd);
		int w = bnd.width();
		g.drawText(cs, smartphoneBoxRect.x + (smartphoneBoxRect.width - w) / 2, smartphoneBoxRect.y + bnd.height(), paint);
	}

	Thread smartphoneBoxThread;

	// commits the pending multi-tap character after a second unless aborted by a new key press
	@Override
	public void run() {
		try {
			Thread.sleep(1000);
		} catch (InterruptedException e) {
		}
		// A newer key press set the abort flag and joined this thread, so the pending character is
		// left for OnKeyUp.
		if ((smartphoneBoxThread == null) || (abortSmartphoneBoxThread)) {
			abortSmartphoneBoxThread = false;
			return;
		}
		synchronized (this) {
			if (smartphoneChar != 0)
				keyboardListener.AddCharacter(smartphoneChar);
			smartphoneChar = 0;
		}
	}

	@Override
	public boolean OnKeyUp(char c, int k, boolean shiftPressed) {
		if (keyboardListener == null)
			return false;

		// Backspace, star and D-pad center are consumed and return true; every other key returns
		// false, even when a character was typed.
		if ((k == KeyEvent.KEYCODE_BACK) || (c == '\b')) {
			keyboardListener.Backspace();
			return true;
		}
		// The keypad's star key, which has no multi-tap letters, toggles shift.
		if (k == KeyEvent.KEYCODE_STAR) {
			ToggleShift();
			return true;
		}
		if (k == KeyEvent.KEYCODE_DPAD_CENTER) {
			keyboardListener.Okay();
			return true;
		}

		if (hardwareKeyboardTypeIsQWERTY) {
			if (isAcceptableCharacter(c))
				keyboardListener.AddCharacter(c);
		} else { // multi-tap handling for phone keypads
			// Multi-tap runs only for keys that carry no character.
			if (c == 0) {
				long d = (new Date().getTime()) - lastKeyPressTicks;
				lastKeyPressTicks = (new Date().getTime());
				if ((k == KeyEvent.KEYCODE_0) || (k == KeyEvent.KEYCODE_1) || (k == KeyEvent.KEYCODE_2)
						|| (k == KeyEvent.KEYCODE_3) || (k == KeyEvent.KEYCODE_4) || (k == KeyEvent.KEYCODE_5)
						|| (k == KeyEvent.KEYCODE_6) || (k == KeyEvent.KEYCODE_7) || (k == KeyEvent.KEYCODE_8)
						|| (k == KeyEvent.KEYCODE_9)) {
					// Any pending timer is stopped first, so it cannot commit the character this
					// press is about to change.
					if (smartphoneBoxThread != null) {
						abortSmartphoneBoxThread = true;
						smartphoneBoxThread.interrupt();
						try {
							smartphoneBoxThread.join();
						} catch (InterruptedException e) {
						}
						abortSmartphoneBoxThread = false;
					}
					// The same digit within a second advances the cycle; otherwise the pending
					// character is committed and a new cycle starts.
					if ((k == lastKey) && (d < MAX_KEY_PRESS_MS))
						keyIndex++;
					else {
						if (smartphoneChar != 0)
							keyboardListener.AddCharacter(smartphoneChar);
						smartphoneChar = 0;
						keyIndex = 0;
					}
					String lls = smartphoneMappings.get(new Integer(k));
					// The cycle wraps: with "abc2", five quick presses give a, b, c, 2, then a
					// again.
					char cc = lls.charAt(keyIndex % lls.length());
					smartphoneChar = (shiftMode) ? Character.toUpperCase(cc) : cc;
					// Single-character mappings are typed at once with no preview.
					if (lls.length() == 1) {
						keyboardListener.AddCharacter(smartphoneChar);
						smartphoneChar = 0;
					} else {
						// A fresh one-second timer commits the character unless another digit
						// arrives first.
						smartphoneBoxThread = new Thread(this);
						smartphoneBoxThread.start();
					}

					lastKey = k;

				} else {
					// Resets the cycle so the next digit starts fresh, while the pending character
					// is left to its timer.
					lastKey = 0;
					// s holds the keycode's decimal digits, so only keycodes 0 to 9 pass,
					// producing the characters '0' to '9'.
					String s = "" + k;
					if ((s != null) && (s.length() == 1)) {
						c = s.toLowerCase().charAt(0);
						if (isAcceptableCharacter(c)) {
							if (shiftPressed)
								c = Character.toUpperCase(c);
							keyboardListener.AddCharacter(c);
						}
					}
				}
			}
		}
		return false;
	}

	boolean isAcceptableCharacter(char c) {
		// Only characters found on the layout rows or among the shift replacements are accepted,
		// compared in lowercase, and the four control symbols are excluded.
		char lowerChar = Character.toLowerCase(c);
		if (lowerChar == '^')
			return false;
		if (lowerChar == '<')
			return false;
		if (lowerChar == '$')
			return false;
		if (lowerChar == '~')
			return false;
		return ((line1.indexOf(lowerChar) >= 0) || (line2.indexOf(lowerChar) >= 0) || (line3.indexOf(lowerChar) >= 0)
				|| (line4.indexOf(lowerChar) >= 0) || (line5.indexOf(lowerChar) >= 0) || (replacementShiftKeys
				.indexOf(lowerChar) >= 0));
	}
}

/*
 * Holds child widgets and forwards painting, pointer, scale and key events to them in insertion
 * order. Each dispatch copies the child list under its lock and iterates the copy. Key-up codes 13
 * and 11 move a pressed highlight forward or backward among the visible button children, and code
 * 12 clicks the highlighted one. A child counts as hidden when its height is zero, as a layout
 * sets it.
 */
package de.alsanor.framework.rungps.guiuv.panels;

import android.graphics.Canvas;

import de.alsanor.framework.rungps.guiuv.UVGuiObject;
import de.alsanor.framework.rungps.guiuv.buttons.UVButton;

import java.util.Vector;

public class UVPanel extends UVGuiObject {

	protected final Vector<UVGuiObject> children = new Vector<UVGuiObject>();
	/**
	 * Index into children of the highlighted button, or -1 for none.
	 */
	protected int activeButton = -1;
	protected boolean hasButtons = false;

	@Override
	public boolean OnMouseDown(int x, int y) {

		if (!IsWithin(x, y))
			return false;

		UVGuiObject[] objects;
		synchronized (children) {
			objects = children.toArray(new UVGuiObject[0]);
		}
		boolean v = false;
		// Every child sees the press, not just the first to accept it, and the result is true if
		// any child accepted it.
		for (UVGuiObject object : objects) {
			v |= object.OnMouseDown(x, y);
		}
		return v;
	}

	@Override
	public boolean OnMouseUp(int x, int y) {

		UVGuiObject[] objects;
		synchronized (children) {
			objects = children.toArray(new UVGuiObject[0]);
		}
		for (UVGuiObject object : objects) {
			if (object.OnMouseUp(x, y))
				return true;
		}
		return false;
	}

	@Override
	public boolean OnMouseMove(int x, int y) {

		UVGuiObject[] objects;
		synchronized (children) {
			objects = children.toArray(new UVGuiObject[0]);
		}

		for (UVGuiObject object : objects) {
			if (object.OnMouseMove(x, y))
				return true;
		}
		return false;
	}

	@Override
	public boolean OnScale(float factor) {
		UVGuiObject[] objects;
		synchronized (children) {
			objects = children.toArray(new UVGuiObject[0]);
		}

		for (UVGuiObject object : objects) {
			if (object.OnScale(factor))
				return true;
		}
		return false;
	}

	@Override
	public boolean OnDoubleClick() {
		UVGuiObject[] objects;
		synchronized (children) {
			objects = children.toArray(new UVGuiObject[0]);
		}

		for (UVGuiObject object : objects) {
			if (object.OnDoubleClick())
				return true;
		}
		return false;
	}
	
	@Override
	public boolean OnKeyDown(char key, int keyCode, boolean isRepeat) {
		UVGuiObject[] objects;
		synchronized (children) {
			objects = children.toArray(new UVGuiObject[0]);
		}

		for (UVGuiObject object : objects) {
			if (object.OnKeyDown(key, keyCode, isRepeat))
				return true;
		}
		return false;
	}

	@Override
	public boolean OnKeyUp(char key, int keyCode, boolean isRepeat) {

		if(hasButtons) {

			// key code 13: move to the next button
			if(keyCode == 13) {
				if(activeButton != -1)
					((UVButton)children.elementAt(activeButton)).SetPressed(false);
				findNextButton();
				if(activeButton != -1)
					((UVButton)children.elementAt(activeButton)).SetPressed(true);
				return true;
			}
			// key code 11: move to the previous button
			if(keyCode == 11) {
				if(activeButton != -1)
					((UVButton)children.elementAt(activeButton)).SetPressed(false);
				findPreviousButton();
				if(activeButton != -1)
					((UVButton)children.elementAt(activeButton)).SetPressed(true);
				return true;
			}

		}
		
		UVGuiObject[] objects;
		synchronized (children) {
			objects = children.toArray(new UVGuiObject[0]);
		}

		for (UVGuiObject object : objects) {
			if (object.OnKeyUp(key, keyCode, isRepeat))
				return true;
		}
		
		// key code 12: click the active button
		if(keyCode == 12) {
			if(activeButton != -1) {
				((UVButton)children.elementAt(activeButton)).Click();
				return true;
			}
		}
		return false;
	}
	
	void findNextButton() {
		synchronized(children) {
			if(children.size() == 0)
				return;

			// Starting from -1, this lands on the first visible button; running past the end
			// resets to -1, so the next press starts over from the beginning.
			while(++activeButton < children.size()) {
				if(children.elementAt(activeButton) instanceof UVButton 
						&& children.elementAt(activeButton).getHeight() > 0)
					return;
			}
			activeButton = -1;
		}
	}
	
	void findPreviousButton() {
		if(children.size() == 0)
			return;

		// From -1 the index drops to -2 and wraps to the last child, so going back from no
		// selection picks the last visible button. Reaching -1 from index 0 clears the selection.
		do {
			activeButton--;
			if(activeButton == -1)
				return;
			if(activeButton < -1)
				activeButton = children.size() - 1;
		} while(!(children.elementAt(activeButton) instanceof UVButton)
				|| children.elementAt(activeButton).getHeight() <= 0);
		
	}

	public void AddChild(UVGuiObject object) {
		children.add(object);
		// hasButtons stays true once any button has been added, and it gates the 13 and 11
		// navigation keys.
		if(object instanceof UVButton)
			hasButtons = true;
	}
	
	@Override
	public void Paint(Canvas canvas) {
		// A zero-size panel, such as a child hidden by a layout, draws nothing.
		if (width == 0 || height == 0)
			return;
		Clear(canvas);

		UVGuiObject[] objects;
		synchronized (children) {
			objects = children.toArray(new UVGuiObject[0]);
		}

		for (UVGuiObject object : objects) {
			object.Paint(canvas);
		}
	}

}

package de.alsanor.framework.rungps.guiuv.panels;

import static org.junit.Assert.assertEquals;

import de.alsanor.framework.rungps.guiuv.UVGuiObject;
import de.alsanor.framework.rungps.guiuv.buttons.UVImageButton;
import de.alsanor.framework.rungps.guiuv.listeners.UVActionListener;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A layout with one cell (the right half) shows the first button and hides the second at
 * (0,0,0,0). A tap in the top left corner, where the hidden button "is", must click nothing; a tap
 * on the right half clicks the shown one.
 */
@RunWith(RobolectricTestRunner.class)
public class UtilPanelTouchTest {

	@Test
	public void touchReachesOnlyVisibleChild() {
		final List<UVGuiObject> clicked = new ArrayList<UVGuiObject>();
		UVActionListener listener = new UVActionListener() {
			@Override
			public void UVAction(UVGuiObject sender) {
				clicked.add(sender);
			}
		};
		short[] oneCell = new short[] { 1, 0, 1, 1 };
		UVLayoutablePanel panel = new UVLayoutablePanel();
		panel.SetLayout(new UVPanelLayout("utilOneCell", 2, 1, oneCell, 2, 1, oneCell, 2, 1, oneCell));
		UVImageButton shown = new UVImageButton();
		UVImageButton hidden = new UVImageButton();
		shown.SetActionListener(listener);
		hidden.SetActionListener(listener);
		panel.AddChild(shown);
		panel.AddChild(hidden);
		panel.SetDimension(0, 0, 200, 200);
		assertEquals(0, hidden.getWidth());

		panel.OnMouseDown(0, 0);
		panel.OnMouseUp(0, 0);
		panel.OnMouseDown(150, 100);
		panel.OnMouseUp(150, 100);

		assertEquals(1, clicked.size());
		assertEquals(shown, clicked.get(0));
	}
}

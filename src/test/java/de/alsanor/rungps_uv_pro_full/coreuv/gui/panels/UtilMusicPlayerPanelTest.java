package de.alsanor.rungps_uv_pro_full.coreuv.gui.panels;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;
import android.view.KeyEvent;

import de.alsanor.framework.rungps.frameworks.musicControl.MusicPlayerHelper;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The music panel's bottom row holds play, pause, previous and next (4 columns). A tap on a button
 * sends its media key (down, then up) to the player through the AudioManager.
 */
@RunWith(RobolectricTestRunner.class)
public class UtilMusicPlayerPanelTest {

	@Test
	public void buttonsSendMediaKeys() {
		Context context = RuntimeEnvironment.getApplication();
		MusicPlayerHelper.setContext(context);
		AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

		MusicPlayerPanel panel = new MusicPlayerPanel();
		panel.SetDimension(0, 0, 400, 200);
		tap(panel, 50, 150);   // play
		tap(panel, 150, 150);  // pause
		tap(panel, 250, 150);  // previous
		tap(panel, 350, 150);  // next
		tap(panel, 200, 50);   // the song title: no key

		List<KeyEvent> events = shadowOf(audioManager).getDispatchedMediaKeyEvents();
		int[] expected = { KeyEvent.KEYCODE_MEDIA_PLAY, KeyEvent.KEYCODE_MEDIA_PAUSE,
				KeyEvent.KEYCODE_MEDIA_PREVIOUS, KeyEvent.KEYCODE_MEDIA_NEXT };
		assertEquals(2 * expected.length, events.size());
		for (int i = 0; i < expected.length; i++) {
			assertEquals(expected[i], events.get(2 * i).getKeyCode());
			assertEquals(KeyEvent.ACTION_DOWN, events.get(2 * i).getAction());
			assertEquals(expected[i], events.get(2 * i + 1).getKeyCode());
			assertEquals(KeyEvent.ACTION_UP, events.get(2 * i + 1).getAction());
		}
	}

	private static void tap(MusicPlayerPanel panel, int x, int y) {
		panel.OnMouseDown(x, y);
		panel.OnMouseUp(x, y);
	}
}

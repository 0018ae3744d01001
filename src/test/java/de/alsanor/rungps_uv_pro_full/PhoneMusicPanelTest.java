/*
 * Turns the recorder screen's third info slot into the music player through the slot's long-press
 * dialog. It then sends a music metadata broadcast and checks that it is drawn as "artist -
 * track". Last, it checks that the panel's start and next buttons dispatch media keys through the
 * AudioManager. The panel's buttons are fields of the panel, so button() reads them by reflection
 * and the test taps them directly.
 */
package de.alsanor.rungps_uv_pro_full;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.view.KeyEvent;

import java.lang.reflect.Field;
import java.util.IdentityHashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import de.alsanor.framework.rungps.guiuv.UVGui;
import de.alsanor.framework.rungps.guiuv.UVGuiObject;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.buttons.InfoButtonRegistry;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PhoneMusicPanelTest {
	PhoneHost host = new PhoneHost();

	@Test
	public void theMusicPanelShowsTheAnnouncedSongAndItsButtonsSendPlayerKeys() throws Exception {
		host.start();
		host.finishWizard();
		// the recorder's third slot becomes the music player
		host.longPress(PhoneHost.find(UVGui.GetInstance().mainPanel, "infoButtonUsc_recorder_2", new IdentityHashMap<>()));
		host.tap(host.field("infoDisplayButton"));
		host.tap("misc");
		host.tap(PhoneHost.find(host.dialog(), "musicPlayer", new IdentityHashMap<>()));
		host.tap(host.field("button1"));
		assertTrue(host.texts.toString(), host.texts.contains("Music Control"));

		// The broadcast carries artist and track extras. host.run(1) gives the app a turn to
		// receive it, and host.screen() redraws so that host.texts holds the new title.
		Intent song = new Intent("com.android.music.metachanged");
		song.putExtra("artist", "The Band");
		song.putExtra("track", "The Song");
		host.activity.get().sendBroadcast(song);
		host.run(1);
		host.screen();
		assertTrue(host.texts.toString(), host.texts.contains("The Band - The Song"));

		Object panel = InfoButtonRegistry.GetInstance().Get("musicPlayer").GetDisplayPanel();
		host.tap(button(panel, "startButton"));
		host.tap(button(panel, "nextButton"));
		List<KeyEvent> keys = shadowOf((AudioManager) host.activity.get().getSystemService(Context.AUDIO_SERVICE))
				.getDispatchedMediaKeyEvents();
		// The two taps give four events. Only indices 0 and 2 are checked, as PLAY and NEXT, so
		// each tap must add two events, with the checked key first.
		assertEquals(4, keys.size());
		assertEquals(KeyEvent.KEYCODE_MEDIA_PLAY, keys.get(0).getKeyCode());
		assertEquals(KeyEvent.KEYCODE_MEDIA_NEXT, keys.get(2).getKeyCode());
	}

	/**
	 * getDeclaredField searches only the panel's own class, so a field the panel inherits from a
	 * superclass fails with NoSuchFieldException. setAccessible lets the field be read even when
	 * it is private.
	 */
	static UVGuiObject button(Object panel, String name) throws Exception {
		Field f = panel.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return (UVGuiObject) f.get(panel);
	}
}

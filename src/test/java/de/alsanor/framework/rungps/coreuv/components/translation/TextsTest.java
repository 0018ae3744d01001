package de.alsanor.framework.rungps.coreuv.components.translation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.content.Context;

import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;
import de.alsanor.framework.rungps.coreuv.data.configuration.Configuration;
import de.alsanor.framework.rungps.coreuv.data.configuration.ConfigurationRootPath;
import de.alsanor.framework.rungps.coreuv.data.sports.Sports;
import de.alsanor.framework.rungps.coreuv.utils.FormatUtils;
import de.alsanor.framework.rungps.coreuv.utils.ProgramLanguageCodes;
import de.alsanor.rungps_uv_pro_full.ThisApplicationSettings;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The English text table read from raw traineruv_en as RunGPSBase.init reads it: the
 * configuration (text and voice language "EN") comes first, then Trans and VoiceTrans load.
 */
@RunWith(RobolectricTestRunner.class)
public class TextsTest {
	@Before
	public void loadTexts() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		ThisApplicationSettings.init(context);
		ConfigurationRootPath.setContext(context);
		// init() would also start GPS and the other models; only its configuration is needed here.
		Field configuration = RunGPSBase.class.getDeclaredField("configuration");
		configuration.setAccessible(true);
		configuration.set(RunGPSBase.getInstance(), new Configuration());
		Trans.setResources(context.getResources());
		VoiceTrans.setResources(context.getResources());
		Trans.load(RunGPSBase.numberOfTranslatedTexts);
		VoiceTrans.load(RunGPSBase.numberOfTranslatedTexts);
	}

	@Test
	public void textNumberIsFileLine() {
		assertEquals("Distance", Trans.t(22));
		assertEquals("Kilometers", Trans.t(23));
		assertEquals("seconds", VoiceTrans.t(773));
		// the last of the 980 texts read is number 981
		assertEquals("", Trans.t(981));
	}

	@Test
	public void everyDefaultSportHasATranslation() {
		Sports sports = new Sports();
		for (String sport : FormatUtils.split(Sports.DEFAULT_SPORTS, ';')) {
			String name = sports.Translate(sport);
			assertNotEquals(sport, name);
			assertEquals(sport, sports.TranslateBack(name));
		}
		assertEquals("Road cycling", sports.Translate("race-biking"));
	}

	@Test
	public void configuredLanguageHasAName() {
		assertEquals("English", ProgramLanguageCodes.getLanguageName(
				RunGPSBase.getInstance().getConfiguration().getTextLanguage()));
	}
}

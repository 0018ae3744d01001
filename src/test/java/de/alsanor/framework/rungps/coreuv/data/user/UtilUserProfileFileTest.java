package de.alsanor.framework.rungps.coreuv.data.user;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import de.alsanor.framework.rungps.coreuv.data.Models;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * An empty profile file (e.g. left by a crash while saving) is kept as user.xml.bak and removed,
 * so the next save writes a fresh one.
 */
@RunWith(RobolectricTestRunner.class)
public class UtilUserProfileFileTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void emptyProfileIsBackedUpAndRemoved() throws Exception {
		Models.UseRoot(tmp.getRoot());
		File profile = new File(UserProfile.GetDir(), UserProfile.FILE_NAME);
		assertTrue(profile.createNewFile());

		new UserProfile();

		assertFalse(profile.exists());
		File backup = new File(profile.getPath() + ".bak");
		assertTrue(backup.exists());
	}
}

/*
 * Builds an old data root holding a top-level settings file, a nested user file and a track, and a
 * new root that already has its own settings file. It then calls RootPathMigrator.copyBasicFiles
 * and copyAllFiles in that order. The first call must leave a copy-all job pending for the second
 * to finish, and the checks between the two calls show what each call moves.
 */
package de.alsanor.framework.rungps.coreuv.data.configuration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import de.alsanor.framework.rungps.coreuv.utils.FileUtils;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Moving the data root: the basic files are copied at once (nested ones too, existing ones kept),
 * the rest by the later copy-all job, after which the old root is renamed.
 */
@RunWith(RobolectricTestRunner.class)
public class UtilRootPathMigratorTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void basicFilesThenAllFiles() throws Exception {
		File oldDir = tmp.newFolder("old");
		File newDir = tmp.newFolder("new");
		write(new File(oldDir, "configuration.xml"), "old configuration");
		write(new File(oldDir, "users/uv-user/user.xml"), "user");
		write(new File(oldDir, "tracks/t1.gpb"), "track");
		write(new File(newDir, "configuration.xml"), "new configuration");

		RootPathMigrator.copyBasicFiles(oldDir, newDir);

		assertEquals("user", FileUtils.readFile(new File(newDir, "users/uv-user/user.xml").getPath()));
		assertEquals("new configuration", FileUtils.readFile(new File(newDir, "configuration.xml").getPath()));
		assertFalse(new File(newDir, "tracks/t1.gpb").exists());
		assertTrue(RootPathMigrator.hasCopyAllJob());

		// The test reads a null result as success; afterwards the old root exists only under the
		// name "old_OLD" in the same parent folder.
		assertNull(RootPathMigrator.copyAllFiles());

		assertEquals("track", FileUtils.readFile(new File(newDir, "tracks/t1.gpb").getPath()));
		assertEquals("new configuration", FileUtils.readFile(new File(newDir, "configuration.xml").getPath()));
		assertFalse(oldDir.exists());
		assertTrue(new File(oldDir.getParentFile(), "old_OLD").isDirectory());
	}

	private static void write(File f, String text) {
		// Creates the parent folders first, because paths such as users/uv-user/user.xml name
		// directories that do not exist yet.
		f.getParentFile().mkdirs();
		assertTrue(FileUtils.writeToFile(f.getPath(), text));
	}
}

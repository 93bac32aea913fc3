/*
 * Checks that createNewDir leaves an empty folder where a filled tree stood, that delete passes
 * over a path that does not exist, and that delete removes a whole folder.
 */
package com.GarvoTo.bo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CreateDirTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void createNewDirEmptiesAnOldFolderAndDeleteIgnoresMissingPaths() throws Exception {
		File dir = new File(tmp.getRoot(), "TempEARZipDir");
		// The file sits two folders down, so delete must recurse through both of them before the
		// top folder can be removed.
		new File(dir, "TempEARUnZipDir/Orders").mkdirs();
		Files.writeString(new File(dir, "TempEARUnZipDir/Orders/TIBCO.xml").toPath(), "old");

		CreateDir.createNewDir(dir.getPath());
		assertTrue(dir.isDirectory());
		assertEquals(0, dir.list().length);

		CreateDir.delete(new File(tmp.getRoot(), "missing.xml"));
		CreateDir.delete(dir);
		assertFalse(dir.exists());
	}

}

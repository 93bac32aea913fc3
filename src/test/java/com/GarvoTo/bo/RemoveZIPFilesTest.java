/*
 * Builds a three-entry zip and asks main_RemoveZip to drop the entry behind one unpacked path. It
 * then checks that the archive keeps the other two entries with their bytes and that no ".tmp"
 * copy is left beside it.
 */
package com.GarvoTo.bo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class RemoveZIPFilesTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void removesOnlyTheEntryThatTheUnpackedPathStandsFor() throws Exception {
		File sar = tmp.newFile("Shared Archive.zip");
		try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(sar))) {
			// Two entries share the file name Legacy.sharedhttp in different folders. The listed
			// path ends with "/Shared/Legacy.sharedhttp", so matching "/" plus the whole entry
			// name must drop only Shared/Legacy.sharedhttp.
			for (String name : new String[] { "Shared/Legacy.sharedhttp", "Other/Legacy.sharedhttp", "Shared/Kept.sharedjdbc" }) {
				zos.putNextEntry(new ZipEntry(name));
				zos.write(name.getBytes());
			}
		}

		RemoveZIPFiles.main_RemoveZip(sar.getPath(),
				new String[] { tmp.getRoot() + "/TempSarUnZipDir/Shared Archive/Shared/Legacy.sharedhttp" });

		try (ZipFile zip = new ZipFile(sar)) {
			assertEquals(2, zip.size());
			assertTrue(zip.getEntry("Other/Legacy.sharedhttp") != null);
			assertEquals("Shared/Kept.sharedjdbc", new String(zip.getInputStream(zip.getEntry("Shared/Kept.sharedjdbc")).readAllBytes()));
		}
		assertFalse(new File(sar.getPath() + ".tmp").exists());
	}

}

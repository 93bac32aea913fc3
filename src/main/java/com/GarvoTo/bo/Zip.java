package com.GarvoTo.bo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class Zip {

	// Writes zipFile holding each given file at its root under its own name
	public static void ZipMultipleFile(String[] files, String zipFile) throws IOException {
		ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zipFile));
		for (String file : files) {
			File f = new File(file);
			zos.putNextEntry(new ZipEntry(f.getName()));
			Files.copy(f.toPath(), zos);
			zos.closeEntry();
		}
		zos.close();
	}

}

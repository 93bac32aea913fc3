/*
 * Unpacks a zip by reading its entries in stream order and writing each one under outputFolder at
 * the path its name gives.
 */
package com.GarvoTo.bo;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class Unzip {

	// Unpacks every entry of zipFile into outputFolder, keeping its folders
	public static void unZipIt(String zipFile, String outputFolder) throws IOException {
		ZipInputStream zis = new ZipInputStream(new FileInputStream(zipFile));
		ZipEntry ze;
		while ((ze = zis.getNextEntry()) != null) {
			File newFile = new File(outputFolder, ze.getName());
			if (ze.isDirectory()) {
				newFile.mkdirs();
			} else {
				// A file entry may come before, or without, an entry for its folder, so parent
				// folders are made here too.
				newFile.getParentFile().mkdirs();
				Files.copy(zis, newFile.toPath());
			}
		}
		zis.close();
	}

}

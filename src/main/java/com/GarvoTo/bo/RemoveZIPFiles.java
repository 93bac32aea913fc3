package com.GarvoTo.bo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class RemoveZIPFiles {

	/**
	 * Rewrites zipFile in place without the entries that deleteFiles stand for. The listed paths
	 * are unpacked copies, so an entry goes when a listed path ends with "/" and the entry's name.
	 */
	public static void main_RemoveZip(String zipFile, String[] deleteFiles) throws IOException {
		File zip = new File(zipFile);
		File tempZip = new File(zipFile + ".tmp");
		ZipInputStream zis = new ZipInputStream(new FileInputStream(zip));
		ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(tempZip));
		ZipEntry ze;
		while ((ze = zis.getNextEntry()) != null) {
			boolean remove = false;
			for (String deleteFile : deleteFiles) {
				if (deleteFile.replace("\\", "/").endsWith("/" + ze.getName())) {
					remove = true;
				}
			}
			if (remove) {
				System.out.println("Removing from " + zip.getName() + ": " + ze.getName());
			} else {
				zos.putNextEntry(new ZipEntry(ze.getName()));
				zis.transferTo(zos);
				zos.closeEntry();
			}
		}
		zis.close();
		zos.close();
		Rename.ExtensionRename(tempZip.getPath(), zipFile);
	}

}

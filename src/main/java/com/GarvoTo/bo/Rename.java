package com.GarvoTo.bo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

public class Rename {

	/**
	 * Copies oldFile into newFile's folder under its old name, then renames that copy to newFile.
	 * When oldFile already lies in that folder it is copied straight to newFile. Paths must use
	 * "/"; with none in newFile the copy lands in the working directory. A failed copy throws.
	 */
	public static void ExtensionChange(String oldFile, String newFile) throws IOException {
		
		String newFilePath = newFile.substring(0, newFile.lastIndexOf("/") + 1);

		String oldFileName = oldFile.substring(oldFile.lastIndexOf("/") + 1);

		String TempFilePath = newFilePath + oldFileName;
		if (new File(TempFilePath).getAbsoluteFile().equals(new File(oldFile).getAbsoluteFile()))
			TempFilePath = newFile;

		FileChannel sourceChannel = null;
		FileChannel destChannel = null;

		try {
			sourceChannel = new FileInputStream(oldFile).getChannel();
			destChannel = new FileOutputStream(TempFilePath).getChannel();
			destChannel.transferFrom(sourceChannel, 0, sourceChannel.size());
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		} finally {
			try {
				sourceChannel.close();
				destChannel.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		File file1 = new File(TempFilePath);
		File file2 = new File(newFile);
		file1.renameTo(file2);

	}
	
	// utility method to rename extension
	public static void ExtensionRename(String oldFilePath,String newFilePath)
	{
		File file1 = new File(oldFilePath);
		File file2 = new File(newFilePath);
		// The existing target is removed because renameTo can fail when the target already exists.
		if (file2.exists())
			file2.delete();
		file1.renameTo(new File(newFilePath));
	}

}

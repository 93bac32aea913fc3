package com.GarvoTo.bo;

import java.io.File;
import java.io.IOException;

public class CreateDir {

	/**
	 * Removes any folder already at DirPath with all it holds, then creates it afresh. Throws
	 * IOException when the old folder cannot be removed.
	 */
	public static void createNewDir(String DirPath) throws IOException {
		File dir = new File(DirPath);
		delete(dir);
		dir.mkdirs();
	}

	// Removes a file, or a folder with all it holds; a path that is not there is no error
	public static void delete(File file) throws IOException {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		if (file.exists() && !file.delete()) {
			throw new IOException("Unable to delete: " + file);
		}
	}

}

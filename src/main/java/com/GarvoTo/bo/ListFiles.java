package com.GarvoTo.bo;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ListFiles {
	// List all Files in a Folder Listing(Shared Processee : E.g.)
	static ArrayList<String> SharedProcess_list = new ArrayList();

	public static ArrayList<String> listAllFiles_init(String DirPath) {

		// Clear first so paths from a previous listing do not carry over into this one.
		SharedProcess_list.clear();
		listAllFiles(DirPath);
		return SharedProcess_list;

	}

	// Recursive Function to Get all the folder Location of all the Files in a Folder
	public static ArrayList<String> listAllFiles(String DirPath) {

		File tempSARfiles = new File(DirPath);

		// listFiles gives null when the path is not a readable directory, which adds nothing.
		File[] ListOfProcess = tempSARfiles.listFiles();
		if (ListOfProcess == null)
			return SharedProcess_list;

		for (File f : ListOfProcess) {
			if (f.isDirectory()) {
				listAllFiles(f.toString());
			} else
				SharedProcess_list.add(f.toString().replace("\\", "/"));

		}

		return SharedProcess_list;
	}

	// Get File Listing for a particular root Folder
	public static ArrayList<String> getFileListingNoSortByExtension(String aStartingDir, String extension)
			throws IOException, FileNotFoundException {
		File fStartingDir = new File(aStartingDir);

		ArrayList<String> result = new ArrayList<String>();

		File[] filesAndDirs = fStartingDir.listFiles();
		// An unreadable folder or a broken link gives null and adds nothing.
		if (filesAndDirs == null)
			return result;
		List<File> filesDirs = Arrays.asList(filesAndDirs);

		for (File file : filesDirs) {

			// Anything that is not a plain file is walked as a directory.
			if (!file.isFile()) {
				ArrayList<String> deeperList = getFileListingNoSortByExtension(file.getAbsolutePath(), extension);
				// recursive call
				result.addAll(deeperList);
			} else {
				// Substring match on the whole canonical path, so ".xml" also matches a file under
				// a folder named "a.xml.d".
				if (file.getCanonicalPath().contains(extension)) {
					result.add(file.getAbsolutePath());
				}

			}
		}

		return result;
	}

	// Get File Listing for a particular root Folder
	public static ArrayList<String> getFileListingNoSort(String aStartingDir, String extension)
			throws IOException, FileNotFoundException, NullPointerException {
		File fStartingDir = new File(aStartingDir);

		ArrayList<String> result = new ArrayList<String>();

		File[] filesAndDirs = fStartingDir.listFiles();
		List<File> filesDirs = Arrays.asList(filesAndDirs);

		for (File file : filesDirs) {

			if (!file.isFile()) {
				ArrayList<String> deeperList = getFileListingNoSort(file.getAbsolutePath(), extension);
				// recursive call
				result.addAll(deeperList);
			} else {

				// Exact match on the last path segment only, so "Shared.xml" matches
				// "/a/Shared.xml" but not "/a/x.Shared.xml".
				if (file.getCanonicalPath().replace("\\", "/")
						.substring(file.getCanonicalPath().replace("\\", "/").lastIndexOf("/") + 1).equals(extension)) {
					result.add(file.getAbsolutePath());
				}

			}
		}

		return result;
	}

	

}

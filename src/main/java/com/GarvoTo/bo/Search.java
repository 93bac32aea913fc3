/*
 * Scans text files line by line for plain substrings. StringSearch reports whether one file has a
 * line containing a given text. The two WriteLine methods append the matching lines from a list of
 * files to an output file, each run opening with a blank separator. All three print any I/O error
 * and return false.
 */
package com.GarvoTo.bo;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

public class Search {

	/**
	 * Returns true at the first line containing GVName. It returns false when no line matches or
	 * the file cannot be read. An empty GVName matches any file with at least one line, because
	 * contains("") is true.
	 */
	public static Boolean StringSearch(String GVName, String Location) {

		try {
			BufferedReader reader = new BufferedReader(new FileReader(Location));
			String line = null;
			while ((line = reader.readLine()) != null) {
				if (line.contains(GVName)) {
					reader.close();
					return true;
				}
			}
			reader.close();
		} catch (
				IOException e) 
			{
				e.printStackTrace();
				return false;
			}
		
		return false;
	}

	public static boolean StringSearch_WriteLine(String OutputPath, ArrayList<String> Location) {

		FileWriter outList = null;

		try {
			// The true flag opens in append mode, so repeated calls add to the existing report,
			// and the leading separator starts this run on a fresh line.
			outList = new FileWriter(OutputPath,true);
			outList.write(System.getProperty("line.separator"));
		
		
		String GVtype1 = "$_globalVariables";
		String GVtype2 = "%%";
		String GVtype3 = "tibco.clientVar.";
		
		for (String FilePath : Location)
		{
			BufferedReader reader = new BufferedReader(new FileReader(FilePath));
			String line = null;

				while ((line = reader.readLine()) != null) {

					if (line.contains(GVtype1) ||
							line.contains(GVtype2) ||
							line.contains(GVtype3)) {
						// The path and the line are written with nothing between them, so each
						// output line is the file path directly followed by the matching text.
						outList.write(FilePath);
						outList.write(line);
						outList.write(System.getProperty("line.separator"));

					}

				}
		
			reader.close();
			
		}
		
		outList.close();
			
		} catch (
				IOException e) 
			{
				e.printStackTrace();
				// One failing file stops the whole loop, but lines already written for earlier
				// files stay in the output.
				return false;
			}
		
		return true;
	}
	
	public static boolean StringSearch_WriteLine_Sar(String OutputPath, ArrayList<String> Location) {

		FileWriter outList = null;

		try {
			outList = new FileWriter(OutputPath,true);
			outList.write(System.getProperty("line.separator"));
		
		String SarName = "shared";
		
		for (String FilePath : Location)
		{
			BufferedReader reader = new BufferedReader(new FileReader(FilePath));
			String line = null;

				while ((line = reader.readLine()) != null) {

					// Matching is a case-sensitive substring test, so "Shared" would not match.
					// Only the line is written here, without the file path.
					if (line.contains(SarName) ||
							line.contains("bcsc") ||
							line.contains("smartmapperermodel")) {
						outList.write(line);
						outList.write(System.getProperty("line.separator"));

					}

				}
		
			reader.close();
			
		}
		
		outList.close();
			
		} catch (
				IOException e) 
			{
				e.printStackTrace();
				return false;
			}
		
		return true;
	}

}

/*
 * Checks that the EAR path exists and reads EARsPathDetails from conf/ProjectParameter.properties
 * under the working directory. It then writes EAR_Clean.properties in that folder with one key
 * holding EARPath/EARName, and runs the Ant task named ExportXMLFromEAR.
 */
package com.GarvoTo.task;

import com.GarvoTo.ant.AntTask;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Properties;

public class ExportXMLFromEAR {

	public static void ExportXML(String EARPath,String EARName,String OutputXMLPath) throws Exception
	{
		File Ear = new File(EARPath);

		if(!Ear.exists())
		{
			throw new Exception("EAR:  "+EARPath+"does not exist.");
		}
		String ProjAbsPath = new File("").getAbsolutePath().replace("\\", "/");
		Properties props = new Properties();
		try (FileInputStream in = new FileInputStream(ProjAbsPath + "/conf/"+"ProjectParameter.properties")) {
			props.load(in);
		}
		// If the key is missing, getProperty returns null and this line throws a
		// NullPointerException.
		String EARsPathDetails = props.getProperty("EARsPathDetails").replace("\\", "/");
		// Opening the stream truncates the file, so after each call it holds only the one key
		// stored below.
		FileOutputStream fos = new FileOutputStream(EARsPathDetails + "/"+"EAR_Clean.properties");
		Properties tempProps = new Properties();
		tempProps.put("EarNameExportXMLFromEAR", EARPath+ "/"+EARName);
		tempProps.store(fos, "");
		fos.close();
		new AntTask().execAntTask("ExportXMLFromEAR");
	}

}

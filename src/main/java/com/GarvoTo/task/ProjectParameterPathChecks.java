/*
 * Four package-private checks, each for one key of conf/ProjectParameter.properties:
 * EARsPathDetails, ExcludeGVCleanupPath, SharedArchivePath and GVReportPath. Each check loads the
 * file from the working directory and throws an Exception if its key is absent or names a path
 * that does not exist. The checks share no state and can run in any order. Each call reads the
 * file again, and a missing properties file fails with FileNotFoundException.
 */
package com.GarvoTo.task;

import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;

public class ProjectParameterPathChecks {
	
	static void EARsPathDetails() throws Exception
	{
		// The working directory comes from the empty-path File. Backslashes are turned into
		// slashes so the joined path below uses a single separator.
		String ProjAbsPath = new File("").getAbsolutePath().replace("\\", "/");
		Properties  props= new Properties();
		// try-with-resources closes the stream even when load throws.
		try (FileInputStream in = new FileInputStream(ProjAbsPath + "/conf/"+"ProjectParameter.properties")) {
			props.load(in);
		}

		// EARsPathDetails
		if(props.getProperty("EARsPathDetails")==null)
		{
			throw new Exception("EARsPathDetails is not Specified correctly in ProjectParameter.properties file.");
		}
		String ParameterPath = props.getProperty("EARsPathDetails");
		// A relative value resolves against the working directory.
		File parameterFile = new File(ParameterPath);
		// exists() is true for a file or a directory, so either kind passes.
		if(!parameterFile.exists())
		{
			throw new Exception("EARsPathDetails mentioned in ProjectParameter.properties does not exist.");
		}
	}
	
	/**
	 * Same steps as EARsPathDetails, applied to the ExcludeGVCleanupPath key.
	 */
	static void ExcludeGVCleanupPathCheck() throws Exception
	{
		String ProjAbsPath = new File("").getAbsolutePath().replace("\\", "/");
		Properties  props= new Properties();
		try (FileInputStream in = new FileInputStream(ProjAbsPath + "/conf/"+"ProjectParameter.properties")) {
			props.load(in);
		}

		// ExcludeGVCleanupPath
		if(props.getProperty("ExcludeGVCleanupPath")==null)
		{
			throw new Exception("ExcludeGVCleanupPath is not Specified correctly in ProjectParameter.properties file.");
		}
		String ParameterPath = props.getProperty("ExcludeGVCleanupPath");
		File parameterFile = new File(ParameterPath);
		if(!parameterFile.exists())
		{
			throw new Exception("ExcludeGVCleanupPath mentioned in ProjectParameter.properties does not exist.");
		}
	}
	/**
	 * Same steps as EARsPathDetails, applied to the SharedArchivePath key.
	 */
	static void SharedArchivePathCheck() throws Exception
	{
		String ProjAbsPath = new File("").getAbsolutePath().replace("\\", "/");
		Properties  props= new Properties();
		try (FileInputStream in = new FileInputStream(ProjAbsPath + "/conf/"+"ProjectParameter.properties")) {
			props.load(in);
		}

		// SharedArchivePath
		if(props.getProperty("SharedArchivePath")==null)
		{
			throw new Exception("SharedArchivePath is not Specified correctly in ProjectParameter.properties file.");
		}
		String ParameterPath = props.getProperty("SharedArchivePath");
		File parameterFile = new File(ParameterPath);
		if(!parameterFile.exists())
		{
			throw new Exception("SharedArchivePath mentioned in ProjectParameter.properties does not exist.");
		}
	}
	/**
	 * Same steps as EARsPathDetails, applied to the GVReportPath key.
	 */
	static void GVReportPathCheck() throws Exception
	{
		String ProjAbsPath = new File("").getAbsolutePath().replace("\\", "/");
		Properties  props= new Properties();
		try (FileInputStream in = new FileInputStream(ProjAbsPath + "/conf/"+"ProjectParameter.properties")) {
			props.load(in);
		}

		// GVReportPath
		if(props.getProperty("GVReportPath")==null)
		{
			throw new Exception("GVReportPath is not Specified correctly in ProjectParameter.properties file.");
		}
		String ParameterPath = props.getProperty("GVReportPath");
		File parameterFile = new File(ParameterPath);
		if(!parameterFile.exists())
		{
			throw new Exception("GVReportPath mentioned in ProjectParameter.properties does not exist.");
		}
	}
	
}

package com.GarvoTo.ant;

import java.io.File;

import org.apache.tools.ant.DefaultLogger;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.ProjectHelper;

public class AntTask {

	/**
	 * Runs target of conf/build.xml, found from the working directory, logging to the console. A
	 * failing target throws BuildException.
	 */
	public void execAntTask(String target) {
		String ProjAbsPath = new File("").getAbsolutePath().replace("\\", "/");
		File buildFile = new File(ProjAbsPath + "/conf/" + "build.xml");

		DefaultLogger consoleLogger = new DefaultLogger();
		consoleLogger.setOutputPrintStream(System.out);
		consoleLogger.setErrorPrintStream(System.err);
		consoleLogger.setMessageOutputLevel(Project.MSG_INFO);

		Project project = new Project();
		project.setUserProperty("ant.file", buildFile.getAbsolutePath());
		project.addBuildListener(consoleLogger);
		project.init();
		ProjectHelper.configureProject(project, buildFile);
		project.executeTarget(target);
	}

}

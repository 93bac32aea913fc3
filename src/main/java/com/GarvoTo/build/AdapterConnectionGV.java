/*
 * Reads a shared-resource XML file and records, for each top-level element whose resourceType is
 * ADB or FileAdapter, its archive name and password references in the project's
 * AppDeploy.properties. The export folder comes from conf/ProjectParameter.properties under the
 * working directory. AppDeploy.properties is loaded once, updated in memory for each matching
 * element, and rewritten by store after each update. main runs this on a fixed path. Any exception
 * is printed and ends processing of the remaining elements.
 */
package com.GarvoTo.build;

import java.io.File;
import java.io.FileInputStream;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.lang.StringUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class AdapterConnectionGV {
	int count;
	StringBuffer sf = new StringBuffer();

	public static void main(String[] args) {
		AdapterConnectionGV adapterConnection = new AdapterConnectionGV();
		String shareFilePath = "H://CoE/PasswordInventory/Code/Latest/CleanEARWorkspace/CleanUrEAR_ver2.0/Deliverables/CFSelfRegistration/Deployment/ears/Test_Shared.xml";
		adapterConnection.searchConnectionForADB(shareFilePath, "CFSelfRegistration");
		System.out.println(StringUtils.substringBetween(shareFilePath, "TempAarUnZipDir/", "/"));
	}

	public void searchConnectionForADB(String sharedConnectionPath, String ProjectName) {
		System.out.println("Inside searchConnectionForADB sharedConnectionPath::" + sharedConnectionPath);
		// new File("") resolves to the working directory, so conf/ProjectParameter.properties must
		// sit under the folder the program is started from.
		String ProjAbsPath = new File("").getAbsolutePath().replace("\\", "/");

		Properties props = new Properties();

		String ADBGvJMS = "";
		String ADBGvDB = "";
		String FileGvJMS = "";
		String AARName = "";
		try {
			try (FileInputStream in = new FileInputStream(ProjAbsPath + "/" + "conf/" + "ProjectParameter.properties")) {
				props.load(in);
			}

			// Get the output location from ProjectParam property file
			String exportLocation = props.getProperty("ExportFolderLocation").replace("\\", "/");

			// Get the Appdeploy.properties path
			String AppDeployPath = exportLocation + "/" + ProjectName + "/" + "Deployment/" + "AppDeploy.properties";
			// With ExportFolderLocation C:\out and ProjectName P, the path is
			// C:/out/P/Deployment/AppDeploy.properties. A missing ExportFolderLocation key makes
			// getProperty return null, and the replace call then throws into the outer catch.
			System.out.println("Appdeploy.properties file path:" + AppDeployPath);
			// The existing file is loaded first, so its keys survive when store rewrites it.
			Properties conf = new Properties();
			try (FileInputStream in = new FileInputStream(AppDeployPath)) {
				conf.load(in);
			}

			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			// Do not resolve external entities or DTDs
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			dbf.setExpandEntityReferences(false);
			DocumentBuilder db = dbf.newDocumentBuilder();
			Document dom = db.parse(sharedConnectionPath);
			Element docEle = dom.getDocumentElement();
			// Only direct children of the root are visited. Each one needs a resourceType tag, and
			// a matching one also needs ArchName and connPassword (plus password for ADB). If a
			// tag is missing, item(0) is null and the exception ends the loop.
			NodeList nl = docEle.getChildNodes();

			if (nl != null) {
				int length = nl.getLength();
				for (int i = 0; i < length; i++) {
					if (nl.item(i).getNodeType() == Element.ELEMENT_NODE) {
						Element el = (Element) nl.item(i);
						System.out.println(el.getElementsByTagName("resourceType").item(0).getTextContent());
						if (el.getElementsByTagName("resourceType").item(0).getTextContent().equals("ADB")) {
							System.out.println("Inside adb");
							AARName = el.getElementsByTagName("ArchName").item(0).getTextContent();

							// replaceAll strips every percent sign, so "%%DB/Pass%%" becomes
							// "DB/Pass". The ADB entry stores both trimmed values as "jms,db"
							// under the archive name.
							ADBGvJMS = el.getElementsByTagName("connPassword").item(0).getTextContent()
									.replaceAll("%", "");
							ADBGvDB = el.getElementsByTagName("password").item(0).getTextContent().replaceAll("%", "");

							conf.setProperty(AARName, ADBGvJMS.trim() + "," + ADBGvDB.trim());
							conf.setProperty("ADBAdapter", "TRUE");
							// Adapter holds a comma-separated list of archive names. With
							// Adapter=A already present, ArchName B gives A,B. A name seen again,
							// even from an earlier run, is appended again.
							if ((conf.getProperty("Adapter") != null) && (el.getElementsByTagName("ArchName") != null)
									&& (el.getElementsByTagName("ArchName").item(0).getTextContent().length() > 0)) {
								System.out.println("ADB Apdapter already exists..");
								conf.setProperty("Adapter", conf.getProperty("Adapter") + ","
										+ el.getElementsByTagName("ArchName").item(0).getTextContent());
							} else {
								System.out.println("ADB Apdapter not exists..");
								conf.setProperty("Adapter", el.getElementsByTagName("ArchName").item(0).getTextContent());
							}
							// The whole file is rewritten after each match, so it reflects every
							// element handled before any later failure.
							store(conf, AppDeployPath);

						}
						if (el.getElementsByTagName("resourceType").item(0).getTextContent().equals("FileAdapter")) {

							System.out.println("Inside FileAdapter");
							AARName = el.getElementsByTagName("ArchName").item(0).getTextContent();
							FileGvJMS = el.getElementsByTagName("connPassword").item(0).getTextContent()
									.replaceAll("%", "");
							
							// A FileAdapter entry stores only the connPassword reference, with no
							// second value.
							conf.setProperty(AARName, FileGvJMS.trim());
							conf.setProperty("FileAdapter", "TRUE");
							if ((conf.getProperty("Adapter") != null) && (el.getElementsByTagName("ArchName") != null)
									&& (el.getElementsByTagName("ArchName").item(0).getTextContent().length() > 0)) {
								System.out.println("FileAdapter Apdapter already exists..");
								conf.setProperty("Adapter", conf.getProperty("Adapter") + ","
										+ el.getElementsByTagName("ArchName").item(0).getTextContent());
							} else {
								System.out.println("FileAdapter Apdapter not exists..");

								conf.setProperty("Adapter", el.getElementsByTagName("ArchName").item(0).getTextContent());
							}
							
							store(conf, AppDeployPath);
						}
						

					}
				}

			}
		} catch (ConfigurationException e) {
			e.printStackTrace();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Overwrites the file with one key=value per line in unspecified order. Backslashes, and the
	 * separators in keys, are escaped so that load reads the same keys and values back.
	 */
	public void store(Properties props, String propertyFilePath) throws Exception {
		// PrintWriter creates or truncates the file. A path that cannot be opened throws
		// FileNotFoundException to the caller.
		PrintWriter pw = new PrintWriter(propertyFilePath);
		Enumeration e = props.propertyNames();

		while (e.hasMoreElements()) {
			String key = (String) e.nextElement();
			// For example, key x:y with value C:\d is written as x\:y=C:\\d.
			pw.println(key.replace("\\", "\\\\").replace(" ", "\\ ").replace("=", "\\=").replace(":", "\\:") + "="
					+ props.getProperty(key).replace("\\", "\\\\"));
		}
		pw.close();
	}
}

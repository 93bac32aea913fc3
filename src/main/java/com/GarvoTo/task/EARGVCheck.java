/*
 * Cleans global variables (GVs) out of one EAR named ArchiveName in a project's Deployment/ears
 * folder and produces a merged XML for it. The EAR is unpacked, then its nested .par, .sar and
 * .aar archives are unpacked, and their process, service-agent and shared files are collected into
 * one path list. That list drives several steps: building startup, SOAP, REST, HTTP and
 * shared-connection XML fragments, pruning unreferenced shared files from each SAR, and writing a
 * GV listing. The task argument picks which GV tables are rewritten from that listing: the
 * matching config XML, the EAR's TIBCO.xml, or both. The EAR can then be rebuilt over its original
 * path, an XML is exported and merged into ExportedXML/<ear>_merged.xml, and the temp files are
 * removed. Each checked failure prints to stderr and calls System.exit(10).
 */
package com.GarvoTo.task;

import com.GarvoTo.bo.CreateDir;
import com.GarvoTo.bo.ListFiles;
import com.GarvoTo.bo.RemoveZIPFiles;
import com.GarvoTo.bo.Rename;
import com.GarvoTo.bo.Search;
import com.GarvoTo.bo.Unzip;
import com.GarvoTo.bo.Zip;
import com.GarvoTo.build.AdapterConnectionGV;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Properties;
import java.util.Set;

/**
 * Holds only the static entry point below and keeps no state between calls.
 */
public class EARGVCheck {
	/**
	 * The working directory must hold conf/ProjectParameter.properties with the keys
	 * EARsPathDetails, ExcludeGVCleanupPath, SharedArchivePath and SharedXMLPath. A missing key
	 * makes getProperty return null, and the following replace then throws NullPointerException.
	 * ProjectName must be a folder under EARsPathDetails, and ArchiveName is matched as
	 * ArchiveName + ".ear". The steps below depend on each other's files, so their order matters.
	 */
	public static void EARCheck(String ProjectName, String ArchiveName,
			String task) throws Exception {
		System.out.println("#GV Cleanup#");
		// Three task values are recognised by name: "ConfigXML_Only", "EAR_Only" and "All". The
		// later branches test for "All" explicitly, so any other value prints the "both" message
		// but modifies neither file.
		if (task.equals("ConfigXML_Only")) {
			System.out.println("[INFO] Modification of Config XML only ");
			System.out
					.println("[INFO] There will be no modification in EAR(TIBCO.xml) ");
		} else if (task.equals("EAR_Only")) {
			System.out
					.println("[INFO] Modification in EAR i.e(TIBCO.xml) only ");
			System.out
					.println("[INFO] There will be no modification for other Config XML ");
		} else {
			System.out
					.println("[INFO] Both Config XML & EAR (TIBCO.xml) will be modified. ");
			System.out
					.println("[INFO] There will be no modification for other Config XML ");
		}

		// These three checks run before the property file is loaded, so they come ahead of every
		// path lookup below.
		ProjectParameterPathChecks.EARsPathDetails();
		ProjectParameterPathChecks.ExcludeGVCleanupPathCheck();
		ProjectParameterPathChecks.SharedArchivePathCheck();

		// new File("") resolves to the JVM's working directory, so the conf folder is found
		// relative to where the tool was launched. Backslashes are turned into slashes so that
		// every later lastIndexOf("/") also works on Windows paths.
		String ProjAbsPath = new File("").getAbsolutePath().replace("\\", "/");

		Properties props = new Properties();
		// A missing file throws FileNotFoundException out of EARCheck. The try-with-resources
		// block closes the stream either way.
		try (FileInputStream in = new FileInputStream(ProjAbsPath + "/" + "conf/"
				+ "ProjectParameter.properties")) {
			props.load(in);
		}

		System.out.println("[INFO] EAR Folder present");
		String EARsPathDetails_temp = props.getProperty("EARsPathDetails")
				.replace("\\", "/");
		String EARsPathDetails_temp_proj = EARsPathDetails_temp + "/"
				+ ProjectName;

		// The project folder is checked before its ears subfolder, so the error message can tell
		// which level is missing.
		if (!(new File(EARsPathDetails_temp_proj).exists())) {
			System.err.println("ERROR!! Project : " + ProjectName
					+ " does not Exists !!");
			System.err.println("....Process terminating...");
			System.err.println("....STATUS: FAILED");
			System.exit(10);
		}

		// Example: EARsPathDetails "C:/Build" and ProjectName "Orders" give
		// "C:/Build/Orders/Deployment/ears".
		String EARsPathDetails = EARsPathDetails_temp + "/" + ProjectName + "/"
				+ "Deployment" + "/" + "ears"; // EAHs path

		if (!(new File(EARsPathDetails).exists())) {
			System.err.println("ERROR!! " + EARsPathDetails
					+ " does not Exists !!");
			System.err.println("....Process terminating...");
			System.err.println("....STATUS: FAILED");
			System.exit(10);
		}

		// Exactly one match is accepted. Zero matches or several matches both stop the run with
		// status 10.
		ArrayList<String> ListOfEARs = ListFiles.getFileListingNoSort(
				EARsPathDetails, ArchiveName + ".ear");

		if (ListOfEARs.size() == 0) {
			System.err.println("ERROR!!No Ear Present at: " + EARsPathDetails);
			System.err.println("....Process terminating...");
			System.err.println("....STATUS: FAILED");
			System.exit(10);
		} else if (ListOfEARs.size() > 1) {
			System.err
					.println("ERROR!!More than 1 EAR with same name Present inside: "
							+ EARsPathDetails);
			System.err.println("....Process terminating...");
			System.err.println("....STATUS: FAILED");
			System.exit(10);
		} else {
			System.out.println("[INFO] Ears Found: " + ListOfEARs.get(0));
		}

		// The .properties files found in this folder are handed as a list to XMLModify.XMLUpdate.
		// An empty list is allowed and means no GV is excluded.
		String ExcludelistPath = props.getProperty("ExcludeGVCleanupPath")
				.replace("\\", "/");

		ArrayList<String> PropertyListFile = ListFiles
				.getFileListingNoSortByExtension(ExcludelistPath, ".properties");

		if (PropertyListFile.size() == 0) {
			System.out.println("No Exclude List .properties File is present.");
			System.out.println("Processing without Excluding any GVs");
		} else {
			System.out.println("[INFO] Exclude List Found : "
					+ PropertyListFile.size());
			System.out
					.println("[INFO] Script will not check the GVs present in Exclude Lists at -"
							+ ExcludelistPath);

		}

		// This test always holds here, because both other sizes already exited, so the loop body
		// runs exactly once.
		if (ListOfEARs.size() == 1) {
			for (String ears : ListOfEARs) {

				// All work folders nest under this one, for example
				// ears/TempEARZipDir/TempEARUnZipDir/<EarName>/TempParZipDir. Deleting it at the
				// end removes every unpacked copy at once.
				String tempZipDirPath = EARsPathDetails + "/" + "TempEARZipDir";
				System.out
						.println("[INFO] Creating Temprory Directory at:  "
								+ tempZipDirPath);
				System.out
						.println("----------------------------------------------------------------------------");
				System.out.println("");
				CreateDir.createNewDir(tempZipDirPath);

				String tempUnZipDirPath = tempZipDirPath + "/"
						+ "TempEARUnZipDir";
				try {
					CreateDir.createNewDir(tempUnZipDirPath);
				} catch (IOException e) {
					System.err.println("Error Deleting previous Dir.. "
							+ tempUnZipDirPath);
					System.err.println("Close the Folder & try again");
					System.err.println("....Process terminating...");
					System.err.println("....STATUS: FAILED");
					System.exit(10);
				}

				// ProcessPath grows across the whole EAR. The .par process files come first, then
				// every file of each SAR and AAR. It feeds every search and the GV listing.
				// gvNameandvalue collects the new default values for GVs taken from shared
				// connections.
				ArrayList<String> ProcessPath = new ArrayList<String>();
				String tempConnPath = null;
				HashMap<String, String> gvNameandvalue = new HashMap<String, String>();
				// These paths are declared outside the SAR loop so the final cleanup can reach
				// them. They stay empty strings when the EAR contains no .sar.
				String XMLNamesPath_temp = new String();
				String StartupProcessFile = new String();
				String nJAMSOutputFilePath = new String();
				String SOAPSendReceiveActivityFilePath = new String();
				String InvokeRESTActivityFilePath = new String();
				String SendHTTPRequestFilePath = new String();
				String EarNames_Path = ears.replace("\\", "/");
				// lastIndexOf("/") + 1 keeps only the text after the last slash, which relies on
				// the slash normalisation above. A file name without a dot would make the next
				// lastIndexOf return -1 and substring throw.
				String EarNames_Extn = EarNames_Path.substring(
						EarNames_Path.lastIndexOf("/") + 1, EarNames_Path
								.length());
				// ARCS_Shared.ear
				String EarNames = EarNames_Extn.substring(0, EarNames_Extn
						.lastIndexOf("."));
				// ARCS_Shared
				String EARZipName = tempZipDirPath + "/" + EarNames + ".zip";

				System.out.println("Processing .... " + EarNames_Extn);

				String XMLName = EarNames + ".xml"; // ARCS_Shared.xml
				String XMLNamesPath = "";

				// A missing config XML is fatal only when the task updates it. For EAR_Only,
				// XMLNamesPath stays empty and the config update below is skipped.
				ArrayList<String> ListOfXML = new ArrayList<String>();
				// A NullPointerException from the listing is treated as a locked or unreadable
				// folder and ends the run.
				try {
					ListOfXML = ListFiles.getFileListingNoSort(EARsPathDetails,
							XMLName);
				} catch (NullPointerException e) {
					System.err.println("Error!! ");
					System.err.println("Close the Folder- " + tempZipDirPath
							+ " & try again");
					System.err.println("Process terminating...");
					System.err.println("STATUS: FAILED");
					System.exit(10);
				}

				if (ListOfXML.size() == 0) {
					if (task.equals("All") || task.equals("ConfigXML_Only")) {
						System.out.println("");
						System.err.println("[Exception] XMLName corresponding to "
								+ EarNames_Extn + " ..does not Exists !! ");
						System.err.println("Process terminating...");
						System.err.println("STATUS: FAILED");
						System.exit(10);
					}
				} else if (ListOfXML.size() > 1) {
					// Several matching XMLs end the run for every task, EAR_Only included, after
					// each one is printed with its index.
					System.out.println("XMLs found:");
					for (int list = 0; list < ListOfXML.size(); list++) {
						System.out.println("(" + list + ") "
								+ ListOfXML.get(list));
					}

					System.err
							.println("Multiple XMLs corresponding to "
									+ EarNames_Extn + " Exists !! ");
					System.err.println("Process Terminating...");
					System.err.println("STATUS: FAILED");
					System.exit(10);

				} else {
					XMLNamesPath = ListOfXML.get(0);
				}

				System.out.println("[exec] Performing Internal configuration ... ");
				// The EAR gets a .zip name in the temp folder and is unpacked to
				// TempEARUnZipDir/<EarName>. The original EAR path is written again only by the
				// repack near the end.
				Rename.ExtensionChange(EarNames_Path, EARZipName);
				String EARUnZipName = tempUnZipDirPath + "/" + EarNames;
				Unzip.unZipIt(EARZipName, EARUnZipName);

				// The PAR, SAR and AAR work folders sit inside the unpacked EAR root. Because they
				// are directories, the repack filter later skips them.
				String tempParZipDirPath = tempUnZipDirPath + "/" + EarNames
						+ "/" + "TempParZipDir";
				CreateDir.createNewDir(tempParZipDirPath);

				String tempParUnZipDirPath = tempParZipDirPath + "/"
						+ "TempParUnZipDir";
				CreateDir.createNewDir(tempParUnZipDirPath);

				// ***Loop here for all par inside ear
				String ParSearchFolder = tempUnZipDirPath + "/" + EarNames;
				ArrayList<String> ListOfPar = ListFiles
						.getFileListingNoSortByExtension(ParSearchFolder, ".par");
				// Each PAR gets a .zip name and is unpacked under its own name. Only its .process
				// and .serviceagent files are added to ProcessPath.
				for (String Pars : ListOfPar) {

					String ParNames_Path = Pars.replace("\\", "/");

					String ParNames_Extn = ParNames_Path.substring(ParNames_Path
							.lastIndexOf("/") + 1, ParNames_Path.length());
					String ParNames = ParNames_Extn.substring(0, ParNames_Extn
							.lastIndexOf("."));

					String ParZipName = tempParZipDirPath + "/" + ParNames
							+ ".zip";

					Rename.ExtensionChange(ParNames_Path, ParZipName);

					String PARUnZipName = tempParUnZipDirPath + "/" + ParNames;
					Unzip.unZipIt(ParZipName, PARUnZipName);

					ArrayList<String> ListOfProcess = ListFiles
							.getFileListingNoSortByExtension(PARUnZipName, ".process");
					ListOfProcess.addAll(ListFiles.getFileListingNoSortByExtension(
							PARUnZipName, ".serviceagent"));
					for (String Process : ListOfProcess) {
						String ProcessName_Path = Process.replace("\\", "/");
						ProcessPath.add(ProcessName_Path);
					}

				}

				// The startup fragment is written next to the EAR, as ears/<EarName>_StartUp.xml.
				// Any old copy is removed first so FindStartUp starts from an empty file.
				StartupProcessFile = EARsPathDetails + "/" + EarNames
						+ "_StartUp.xml";
				File f = new File(StartupProcessFile);
				if (f.exists()) {
					f.delete();
				}

				// Any exception from FindStartUp prints its stack trace and ends the run with
				// status 10.
				try {
					StartUp.FindStartUp(ProcessPath, StartupProcessFile);
					System.out
							.println("[INFO] StartUp proces XML created sucessfully");
				} catch (Exception e) {
					e.printStackTrace();
					System.err.println("Process Terminating...");
					System.err.println("STATUS: FAILED");
					System.exit(10);
				}

				ArrayList<String> SharedArchiveExtensionKeys = new ArrayList<String>();

				// Only the keys of the SharedArchivePath .properties files are used, each as a
				// file extension (listed with "." + key). Values are ignored. A key repeated
				// across files lists the same files twice, and the exists check below tolerates
				// the double delete.
				String SharedArchiveExtensionCheck = props.getProperty(
						"SharedArchivePath").replace("\\", "/");
				ArrayList<String> ExtensionPropertyFiles = ListFiles
						.getFileListingNoSortByExtension(SharedArchiveExtensionCheck,
								".properties");

				if (ExtensionPropertyFiles.size() != 0) {
					for (String prop : ExtensionPropertyFiles) {
						prop = prop.replace("\\", "/");
						Properties propsExtension = new Properties();
						try (FileInputStream in = new FileInputStream(prop)) {
							propsExtension.load(in);
						}

						Set<Object> keys = propsExtension.keySet();

						for (Object k : keys) {
							String key = (String) k;
							SharedArchiveExtensionKeys.add(key);
						}
					}

				} else {
					System.out
							.println("[Exception] No Shared Archive Property file found");

				}

				// SharedXMLPath keys are split in two. The keys bcsc, smartmapperermodel, adfiles
				// and adb go to sharedXml for connection extraction. Every other key goes to
				// SharedXMLExtensionKeys, and files with those extensions are merged as they are.
				// A key repeated across files is added twice.
				ArrayList<String> SharedXMLExtensionKeys = new ArrayList<String>();

				String SharedXMLExtensionCheck = props.getProperty(
						"SharedXMLPath").replace("\\", "/");
				ArrayList<String> ExtensionXMLPropertyFiles = ListFiles
						.getFileListingNoSortByExtension(SharedXMLExtensionCheck,
								".properties");

				ArrayList<String> sharedXml = new ArrayList<String>();
				if (ExtensionXMLPropertyFiles.size() != 0) {
					for (String prop : ExtensionXMLPropertyFiles) {
						prop = prop.replace("\\", "/");
						Properties propsExtension = new Properties();
						try (FileInputStream in = new FileInputStream(prop)) {
							propsExtension.load(in);
						}

						Set<Object> keys = propsExtension.keySet();

						for (Object k : keys) {
							String key = (String) k;
							if (key.equals("bcsc")
									|| key.equals("smartmapperermodel")
									|| key.equals("adfiles")
									|| key.equals("adb")) {
								sharedXml.add(key);
							} else {
								SharedXMLExtensionKeys.add(key);
							}
						}
					}

				} else {
					System.out
							.println("[Exception] No Shared Archive Property file found for Merge");

				}

				String tempSarZipDirPath = tempUnZipDirPath + "/" + EarNames
						+ "/" + "TempSarZipDir";
				CreateDir.createNewDir(tempSarZipDirPath);

				String tempSarUnZipDirPath = tempSarZipDirPath + "/"
						+ "TempSarUnZipDir";
				CreateDir.createNewDir(tempSarUnZipDirPath);

				// ***Loop here for all sar inside ear
				String SarSearchFolder = tempUnZipDirPath + "/" + EarNames;
				// Everything from here down to the SAR rebuild runs once per SAR. The SOAP, REST
				// and HTTP fragment files are deleted and rebuilt on each pass.
				ArrayList<String> ListOfSar = ListFiles.getFileListingNoSortByExtension(
						SarSearchFolder, ".sar");

				for (String Sars : ListOfSar) {

					String SarNames_Path = Sars.replace("\\", "/");

					String SarNames_Extn = SarNames_Path.substring(SarNames_Path
							.lastIndexOf("/") + 1, SarNames_Path.length());
					String SarNames = SarNames_Extn.substring(0, SarNames_Extn
							.lastIndexOf("."));

					String SarZipName = tempSarZipDirPath + "/" + SarNames
							+ ".zip";

					Rename.ExtensionChange(SarNames_Path, SarZipName);

					String SARUnZipName = tempSarUnZipDirPath + "/" + SarNames;
					Unzip.unZipIt(SarZipName, SARUnZipName);

					ArrayList<String> Temp_SharedFiles = new ArrayList<String>();
					ArrayList<String> Found_SharedFiles = new ArrayList<String>();
					// Every configured extension key lists the matching files of this SAR. For
					// example, key "abc" lists every *.abc file below SARUnZipName.
					for (String SarExtn : SharedArchiveExtensionKeys) {
						Temp_SharedFiles.addAll(ListFiles
								.getFileListingNoSortByExtension(SARUnZipName, "."
										+ SarExtn));
					}

					ArrayList<String> DeleteSharedFileList = new ArrayList<String>();

					// Each candidate is reduced to its bare name and searched for in the listing
					// built from ProcessPath. Example: ".../Connections/DB.abc" becomes "DB". A
					// hit keeps the file in Found_SharedFiles, and a miss queues it for deletion.
					for (String s : Temp_SharedFiles) {
						boolean SarFound = false;
						s = s.replace("\\", "/");
						String SharedArchiveFileName = s.substring(
								s.lastIndexOf("/") + 1, s.lastIndexOf("."));

						// The listing file is rewritten from the same ProcessPath for every
						// candidate. A false return ends the run.
						String OutputPath_PossibleSAList = tempSarUnZipDirPath
								+ "/" + EarNames + "_SharedArchive" + ".txt";
						boolean fileCreation_success = Search
								.StringSearch_WriteLine_Sar(
										OutputPath_PossibleSAList, ProcessPath);

						if (!fileCreation_success) {
							System.err
									.println("Error !! Temprory File Creation for SARs Listing failed.");
							System.err.println("Process Terminating...");
							System.err.println("STATUS: FAILED");
							System.exit(10);
						}

						if (Search.StringSearch(SharedArchiveFileName,
								OutputPath_PossibleSAList)) {
							SarFound = true;

						}

						if (SarFound) {

							Found_SharedFiles.add(s);
						} else {
							System.out.println("Not Found: " + s);
							DeleteSharedFileList.add(s);
						}
					}

					// These deletes touch only the unpacked copy. The same list is passed to
					// RemoveZIPFiles for the SAR's zip copy when the EAR is rebuilt.
					for (String deleteSar : DeleteSharedFileList) {
						File delSharedFile = new File(deleteSar);
						if (delSharedFile.exists()) {
							System.out.println("Deleting: " + deleteSar);
							delSharedFile.delete();

						}
					}

					SOAPSendReceiveActivityFilePath = EARsPathDetails + "/"
							+ EarNames + "_SOAPSendReceiveActivity.xml";

					// Identities are looked up from the root of this unpacked SAR, as in
					// ".../TempSarUnZipDir/Shared Archive". Its absence is only logged.
					String IDSearchPath = SARUnZipName;
					File IDSearch_Path = new File(IDSearchPath);

					if (!(IDSearch_Path.exists())) {
						System.out
								.println("[Exception] Shared Archive does not exists in this EAR ");
					}

					File SoapSend = new File(SOAPSendReceiveActivityFilePath);
					if (SoapSend.exists()) {
						SoapSend.delete();
					}

					// FindSOAP runs only when at least one process is found, so the fragment file
					// exists only then. The Merge_Shared call further down is guarded by the same
					// size test.
					ArrayList<String> ProcessWithSOAP = SOAPSendRecive.SearchSOAP(ProcessPath);
					for (String soap : ProcessWithSOAP) {
						System.out.println("[soap]" + soap);
					}
					if (ProcessWithSOAP.size() == 0) {
						System.out
								.println("[INFO] No Process With SOAPSendReceiveActivity Found");
					} else {
						System.out
								.println("[INFO] Process With SOAPSendReceiveActivity Found");
						SOAPSendRecive.FindSOAP(ProcessWithSOAP,
								SOAPSendReceiveActivityFilePath, IDSearchPath);
					}

					/*
					 * Sendrest
					 */
					InvokeRESTActivityFilePath = EARsPathDetails + "/"
							+ EarNames + "_InvokeActivity.xml";
					File RESTSend = new File(InvokeRESTActivityFilePath);
					if (RESTSend.exists()) {
						RESTSend.delete();
					}

					// Unlike the SOAP and HTTP steps, FindREST is not given IDSearchPath.
					ArrayList<String> ProcessWithInvokeRest = InvokeRESTRequest
							.SearchREST(ProcessPath);
					for (String rest : ProcessWithInvokeRest) {
						System.out.println("[rest]" + rest);
					}
					if (ProcessWithInvokeRest.size() == 0) {
						System.out
								.println("[INFO] No Process With InvokeRESTRequest Found");
					} else {
						System.out
								.println("[INFO] Process With InvokeRESTRequest Found");
						InvokeRESTRequest.FindREST(ProcessWithInvokeRest,
								InvokeRESTActivityFilePath);
					}

					/*
					 * sendhttp
					 */
					SendHTTPRequestFilePath = EARsPathDetails + "/" + EarNames
							+ "_SendHttpActivity.xml";
					File HTTPSend = new File(SendHTTPRequestFilePath);
					if (HTTPSend.exists()) {
						HTTPSend.delete();
					}

					ArrayList<String> ProcessWithInvokeHttp = SendHTTPRequest
							.SearchHTTP(ProcessPath);

					for (String http : ProcessWithInvokeHttp) {
						System.out.println("[http]" + http);
					}
					if (ProcessWithInvokeHttp.size() == 0) {
						System.out
								.println("[INFO] No Process With InvokeHTTPRequest Found");
					} else {
						System.out
								.println("[INFO] Process With InvokeHTTPRequest Found");
						SendHTTPRequest.FindHTTP(ProcessWithInvokeHttp,
								SendHTTPRequestFilePath, IDSearchPath);

					}

					ArrayList<String> Temp_SharedFiles_All = ListFiles
							.listAllFiles_init(SARUnZipName);

					// Every file of the unpacked SAR joins ProcessPath only after the SOAP, REST
					// and HTTP searches have run. On the first SAR those searches see only .par
					// process and serviceagent files. The GV listing below sees all of them.
					ProcessPath.addAll(Temp_SharedFiles_All);

					// ears/<EarName>_Shared.xml receives the merged shared resources of this pass,
					// and later the nJAMS fragment as well.
					XMLNamesPath_temp = EARsPathDetails + "/" + EarNames
							+ "_Shared.xml";
					// Only files that were kept as referenced are merged, grouped key by key.
					// Example: ".../DB.xyz" has F_Extn "xyz" and is added when "xyz" is a
					// SharedXMLPath key. A duplicated key adds the file twice.
					ArrayList<String> Found_SharedFiles_Merge = new ArrayList<String>();

					for (String Extn : SharedXMLExtensionKeys) {
						for (String F_Shared : Found_SharedFiles) {
							String F_Extn = F_Shared.substring(F_Shared
									.lastIndexOf(".") + 1);
							if (F_Extn.equals(Extn)) {
								Found_SharedFiles_Merge.add(F_Shared);
							}
						}
					}

					// for AAR Extracting
					String tempAarZipDirPath = tempUnZipDirPath + "/"
							+ EarNames + "/" + "TempAarZipDir";
					CreateDir.createNewDir(tempAarZipDirPath);

					String tempAarUnZipDirPath = tempAarZipDirPath + "/"
							+ "TempAarUnZipDir";
					CreateDir.createNewDir(tempAarUnZipDirPath);

					// ***Loop here for all aar inside ear
					String AarSearchFolder = tempUnZipDirPath + "/" + EarNames;
					ArrayList<String> ListOfAar = ListFiles
							.getFileListingNoSortByExtension(AarSearchFolder, ".aar");

					for (String Aars : ListOfAar) {

						String AarNames_Path = Aars.replace("\\", "/");
						String AarNames_Extn = AarNames_Path.substring(
								AarNames_Path.lastIndexOf("/") + 1,
								AarNames_Path.length());
						String AarNames = AarNames_Extn.substring(0,
								AarNames_Extn.lastIndexOf("."));

						System.out.println("AARNames is::" + AarNames);

						String AarZipName = tempAarZipDirPath + "/" + AarNames
								+ ".zip";

						Rename.ExtensionChange(AarNames_Path, AarZipName);

						String AARUnZipName = tempAarUnZipDirPath + "/"
								+ AarNames;
						Unzip.unZipIt(AarZipName, AARUnZipName);

						ArrayList<String> Temp_AARFiles = ListFiles
								.listAllFiles_init(AARUnZipName);
						// The text after the last dot is tested with contains, not equals. So
						// "adb" matches any extension that includes those letters, such as
						// "xadbx". Matches join Found_SharedFiles, and every AAR file joins
						// ProcessPath.
						for (String aarFiles : Temp_AARFiles) {
							System.out.println("aarFiles::" + aarFiles);
							String aarFile = aarFiles.substring(aarFiles
									.lastIndexOf(".") + 1);
							if (aarFile.contains("adfiles")
									|| aarFile.contains("adb")) {
								Found_SharedFiles.add(aarFiles);
							}
							System.out.println("aarFiles::" + aarFiles);
						}
						ProcessPath.addAll(Temp_AARFiles);

					}
					// tempConnPath becomes non-null only on a SAR pass. The cleanup relies on that
					// to decide whether to delete it.
					tempConnPath = EARsPathDetails + "/" + "TempSharedConn";
					System.out
							.println("[INFO] Creating Temprory Directory at:  "
									+ tempConnPath);

					CreateDir.createNewDir(tempConnPath);
					String sharedFilePath = null;
					// For the four keys routed to sharedXml, each matching shared file gets its
					// connection GVs extracted into tempConnPath for the merge. gvNameandvalue
					// gathers the new default values of every matched file for
					// XMLModify.XMLUpdate.
					for (String ext : sharedXml) {
						for (String sharedFiles : Found_SharedFiles) {
							String fileExtn = sharedFiles
									.substring(sharedFiles.lastIndexOf(".") + 1);
							if (fileExtn.equals(ext)) {
								System.out.println("sharedFiles::"
										+ sharedFiles);

								// The returned path joins the merge list. putAll lets a later file
								// overwrite an earlier default for the same GV name.
								sharedFilePath = SharedConnections.searchGVToMerge(
										sharedFiles, tempConnPath);
								Found_SharedFiles_Merge.add(sharedFilePath);
								gvNameandvalue.putAll(SharedConnections
										.searchGVFromConnns(sharedFiles));
							}
						}
					}
					// Each fragment is appended only when its search found processes, because its
					// file exists only in that case.
					MergeXML.Merge(Found_SharedFiles_Merge, XMLNamesPath_temp);

					if (ProcessWithSOAP.size() > 0) {
						MergeXML.Merge_Shared(XMLNamesPath_temp,
								SOAPSendReceiveActivityFilePath);
					}
					if (ProcessWithInvokeRest.size() > 0) {
						MergeXML.Merge_Shared(XMLNamesPath_temp,
								InvokeRESTActivityFilePath);
					}
					if (ProcessWithInvokeHttp.size() > 0) {
						MergeXML.Merge_Shared(XMLNamesPath_temp,
								SendHTTPRequestFilePath);
					}
					// The adapter connection step runs only when the EAR root held at least one
					// .aar. It reads the merged _Shared.xml for this project.
					if (ListOfAar.size() > 0) {
						AdapterConnectionGV gvPasswordConnection = new AdapterConnectionGV();
						gvPasswordConnection.searchConnectionForADB(
								XMLNamesPath_temp, ProjectName);

					}

					// The SAR is rebuilt from its own zip copy, minus the pruned entries. It is
					// named back to .sar in the EAR root (ParSearchFolder) so the repack below
					// includes it.
					if (task.equals("All") || task.equals("EAR_Only")) {
						String[] DeleteFiles = DeleteSharedFileList
								.toArray(new String[DeleteSharedFileList.size()]);

						RemoveZIPFiles
								.main_RemoveZip(SarZipName, DeleteFiles);

						String OutputSarName = ParSearchFolder + "/" + SarNames
								+ ".sar";
						Rename.ExtensionRename(SarZipName, OutputSarName);
					}
				}

				// The GV listing is written inside the unpacked EAR root from the full
				// ProcessPath. The repack filter below excludes it by this exact name.
				String OutputPath_PossibleGVList = EARUnZipName + "/"
						+ EarNames + ".txt";
				boolean fileCreation_success = Search.StringSearch_WriteLine(
						OutputPath_PossibleGVList, ProcessPath);

				if (!fileCreation_success) {
					System.err
							.println("Error !! Temprory File Creation for GVs Listing failed.");
					System.err.println("Process Terminating...");
					System.err.println("STATUS: FAILED");
					System.exit(10);
				}

				// XMLNamesPath is empty only when no config XML was found, which survives only for
				// EAR_Only. The config XPath matches the NVPairs name attribute, while the
				// TIBCO.xml XPath below matches a child name element. Both select the same four
				// pair kinds.
				if ((task.equals("All") || task.equals("ConfigXML_Only"))
						&& !XMLNamesPath.isEmpty()) {
					String XPathExpr_ApplicationXML = "//NVPairs[@name=\"Global Variables\"]/NameValuePair | //NVPairs[@name=\"Global Variables\"]/NameValuePairPassword | //NVPairs[@name=\"Global Variables\"]/NameValuePairInteger | //NVPairs[@name=\"Global Variables\"]/NameValuePairBoolean";
					XMLModify.XMLUpdate(XMLNamesPath, OutputPath_PossibleGVList,
							PropertyListFile, XPathExpr_ApplicationXML,
							ArchiveName, gvNameandvalue);
				}

				// TIBCO.xml must sit directly in the unpacked EAR root. Its absence marks the EAR
				// as corrupt and ends the run.
				if (task.equals("All") || task.equals("EAR_Only")) {
					String EAR_XMLName_Path = ParSearchFolder + "/"
							+ "TIBCO.xml";
					File earXML = new File(EAR_XMLName_Path);
					if (!earXML.exists()) {
						System.err.println("Error TIBCO.xml does not exists");
						System.err.println(EarNames + "is corrupt.");
						System.err.println("Process Terminating...");
						System.err.println("STATUS: FAILED");
						System.exit(10);
					} else {
						String XPathExpr_TIBCOXML = "//NameValuePairs[name=\"Global Variables\"]/NameValuePair | //NameValuePairs[name=\"Global Variables\"]/NameValuePairPassword  | //NameValuePairs[name=\"Global Variables\"]/NameValuePairInteger | //NameValuePairs[name=\"Global Variables\"]/NameValuePairBoolean";
						XMLModify.XMLUpdate(EAR_XMLName_Path,
								OutputPath_PossibleGVList, PropertyListFile,
								XPathExpr_TIBCOXML, ArchiveName, gvNameandvalue);
					}
				}

				System.out.println("");
				// Zip and extension Rename of power Ear

				if (task.equals("All") || task.equals("EAR_Only")) {

					File ZipLoc = new File(ParSearchFolder);
					ArrayList<String> ZipFileList = new ArrayList<String>();
					File[] tempZipFiles = ZipLoc.listFiles();
					String OutputZipFile = EARsPathDetails + "/" + EarNames
							+ ".zip";
					// Only regular files directly in the EAR root are repacked. The Temp*ZipDir
					// work folders are directories and are left out. The GV listing written above
					// is excluded by name, so it never ends up inside the EAR.
					for (int j = 0; j < tempZipFiles.length; j++) {
						if (tempZipFiles[j].isFile()
								&& !(tempZipFiles[j].getName().equals(EarNames
										+ ".txt"))) { // PossibleGVList
							ZipFileList.add(tempZipFiles[j].toString());
						}
					}
					String[] FilesToZip = ZipFileList
							.toArray(new String[ZipFileList.size()]);
					// An EAR root with no regular files ends the run rather than writing an empty
					// archive.
					if (ZipFileList.size() == 0) {
						System.err
								.println("Error !! No Files is present to Zip.");
						System.err.println("Process Terminating...");
						System.err.println("STATUS: FAILED");
						System.exit(10);
					} else {
						// The zip is built as ears/<EarName>.zip and then renamed onto the
						// original path, for example .../ears/ARCS_Shared.ear.
						Zip.ZipMultipleFile(FilesToZip, OutputZipFile);
						Rename.ExtensionRename(OutputZipFile, EarNames_Path);
						System.out.println("[INFO] " + EarNames_Extn
								+ " Modified Sucessfully");
						System.out.println("[INFO] Location- " + EarNames_Path);
					}
				}

				System.out
						.println("----------------------------------------------------------------------------");
				System.out.println("[INFO] EAR" + EarNames
						+ "Cleaning Process Completed Sucessfully...");

				// The ears folder is passed as both source and target, and the exported XML is
				// then read from ears/<EarName>.xml.
				System.out.println("[INFO] Exporting XML From EAR");
				ExportXMLFromEAR.ExportXML(EARsPathDetails, EarNames, EARsPathDetails);
				String EarXMLName_Path = EARsPathDetails + "/" + EarNames + ".xml";

				nJAMSOutputFilePath = EARsPathDetails + "/" + EarNames
						+ "_nJAMSShared.xml";
				// Any old nJAMS fragment is removed first. The new one is merged into _Shared.xml
				// only when createSharednJAMS returns true.
				File nJAMSFile = new File(nJAMSOutputFilePath);
				if (nJAMSFile.exists()) {
					nJAMSFile.delete();
				}
				Boolean nJAMSFoundFlag = nJAMS.createSharednJAMS(EarXMLName_Path,
						nJAMSOutputFilePath);

				if (nJAMSFoundFlag) {
					MergeXML.Merge_Shared(XMLNamesPath_temp,
							nJAMSOutputFilePath);
				}

				// The merge order is the exported EAR XML, then the shared XML, then the startup
				// XML. The result goes to <project>/ExportedXML/<EarName>_merged.xml, outside the
				// ears folder, so the cleanup below leaves it in place.
				ArrayList<String> XmlToMerge = new ArrayList<String>();
				XmlToMerge.add(EarXMLName_Path);
				XmlToMerge.add(XMLNamesPath_temp);
				XmlToMerge.add(StartupProcessFile);

				String NewLocToMerge_temp = EARsPathDetails_temp + "/"
						+ ProjectName + "/" + "ExportedXML";

				CreateDir.createNewDir(NewLocToMerge_temp);
				String MergedXMLPath = NewLocToMerge_temp + "/" + EarNames
						+ "_merged.xml";
				MergeXML.Merge_Generic(XmlToMerge, MergedXMLPath);
				System.out.println(MergedXMLPath);

				nJAMS.alternJAMSGV(MergedXMLPath);

				// Cleanup of residual files
				CreateDir.delete(new File(EarXMLName_Path));
				CreateDir.delete(new File(XMLNamesPath_temp));
				CreateDir.delete(new File(tempZipDirPath));
				CreateDir.delete(new File(StartupProcessFile));
				CreateDir.delete(new File(SOAPSendReceiveActivityFilePath));
				CreateDir.delete(new File(InvokeRESTActivityFilePath));
				CreateDir.delete(new File(SendHTTPRequestFilePath));
				if (tempConnPath != null) {
					CreateDir.delete(new File(tempConnPath));
				}
				CreateDir.delete(new File(nJAMSOutputFilePath));

			}
		}

		// These lines are reached only when no check called System.exit.
		System.out.println("Process Completed Sucessfully...");
		System.out.println("STATUS: SUCCESS");
	}
	
	
}

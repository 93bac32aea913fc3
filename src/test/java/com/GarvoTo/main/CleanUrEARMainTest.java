/*
 * Runs the main program end to end and checks the files it leaves. Each test takes a fixture
 * folder, starts the program with a job name, project, EAR base name and mode, and then reads the
 * rewritten EAR, the config XML, the merged export, the CSV report and AppDeploy.properties. The
 * tests expect exit code 0 on success, 10 on missing inputs and 42 on bad arguments.
 */
package com.GarvoTo.main;

import static com.GarvoTo.main.EarFixture.EARS;
import static com.GarvoTo.main.EarFixture.read;
import static com.GarvoTo.main.EarFixture.run;
import static com.GarvoTo.main.EarFixture.unzip;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.Properties;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.GarvoTo.bo.Rename;

/** The jobs of EARGVVCheck, each run as a user runs it: CleanUrEARMain in a child JVM. */
public class CleanUrEARMainTest {

	/**
	 * This folder lasts for the whole class and holds the single All run made before any test.
	 * Tests that change files or need another mode build their own fixture under the per-test
	 * folder, so the shared output stays as that run left it.
	 */
	@ClassRule
	public static TemporaryFolder shared = new TemporaryFolder();

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** One All run that the tests of jobs 1, 5, 6 and 7 look at. */
	static File all;
	static EarFixture.Run allRun;

	@BeforeClass
	public static void runAll() throws Exception {
		all = EarFixture.create(shared.getRoot());
		// The arguments are the job name, the project folder under Deliverables, the EAR name
		// without its extension, and the mode; the modes used here are All, EAR_Only and
		// ConfigXML_Only.
		allRun = run(all, "EARGVVCheck", "Proj", "Orders", "All");
	}

	static String tibcoXml(File dir) throws Exception {
		return unzip(new File(dir, EARS + "/Orders.ear")).get("TIBCO.xml");
	}

	static String merged(File dir) throws Exception {
		return read(dir, "Deliverables/Proj/ExportedXML/Orders_merged.xml");
	}

	@Test
	public void allPrunesUnusedSharedResourcesAndGlobalVariables() throws Exception {
		assertEquals(allRun.out, 0, allRun.exit);
		assertTrue(allRun.out.contains("STATUS: SUCCESS"));

		Map<String, String> ear = unzip(new File(all, EARS + "/Orders.ear"));
		// unzip keeps the nested archive as ISO-8859-1 text, which maps each byte to one char, so
		// getBytes with the same charset gives back the exact archive to unpack again.
		Map<String, String> sar = unzip(ear.get("Shared Archive.sar").getBytes(StandardCharsets.ISO_8859_1));
		// Legacy.sharedhttp is the only shared resource that no process names, so it alone is
		// removed. Auth.id stays under its lower-case folder because the SOAP activity points at
		// /shared/Auth.id.
		assertEquals("[Shared/OrdersDB.sharedjdbc, Shared/Partner.bcsc, shared/Auth.id]", sar.keySet().stream().sorted().toList().toString());
		// Both the descriptor inside the EAR and the config XML beside it must lose Legacy/Host,
		// which only the removed resource uses, and Unused/Flag, which nothing uses. DB/URL stays
		// for OrdersDB, and Deployment stays though nothing refers to it.
		for (String xml : new String[] { ear.get("TIBCO.xml"), read(all, EARS + "/config/Orders.xml") }) {
			assertFalse(xml.contains("Legacy/Host"));
			assertFalse(xml.contains("Unused/Flag"));
			assertTrue(xml.contains("<name>DB/URL</name>"));
			assertTrue(xml.contains("<name>Deployment</name>"));
		}

		// Each reported variable gets one row saying whether it was found in use and what became
		// of it. Deployment, which is kept without being used, is expected to have no row.
		String csv = read(all, "Deliverables/GVReport/Orders.csv");
		assertTrue(csv.startsWith("Global variable,Availability,Status"));
		assertTrue(csv.contains("Legacy/Host,Not Found,Deleted"));
		assertTrue(csv.contains("DB/URL,Found,"));
		assertFalse(csv.contains("Deployment"));

		String merged = merged(all);
		assertTrue(merged.contains("<name>DB/URL</name>"));
		assertFalse(merged.contains("<name>Legacy/Host</name>"));
		assertTrue(merged.contains("<name>OrdersDB</name>"));
		assertFalse(merged.contains("<name>Legacy</name>"));
		for (String connection : new String[] { "Send SOAP", "Invoke REST", "Send HTTP", "Sub SOAP", "Sub REST" }) {
			assertTrue(connection, merged.contains("<name>" + connection + "</name>"));
		}
		// The sub-process holds these values as "&amp;", so the export must keep the ampersand
		// escaped exactly once: neither bare nor as "&amp;amp;".
		assertTrue(merged.contains("<endpointURL>http://%%SOAP/Host%%/svc?a=1&amp;b=2</endpointURL>"));
		assertTrue(merged.contains("<restURI>%%REST/URI%%?a=1&amp;b=2</restURI>"));
		// The processes define only the Timer starter. A starter named Orders is expected as well;
		// Orders is the name the fixture gives both the EAR and its service agent file.
		assertTrue(merged.contains("<starter name=\"Timer\">"));
		assertTrue(merged.contains("<starter name=\"Orders\">"));

		assertFalse(new File(all, EARS + "/Orders.xml").exists());
		assertFalse(new File(all, EARS + "/TempEARZipDir").exists());
		assertFalse(new File(all, EARS + "/TempSharedConn").exists());
	}

	@Test
	public void soapIdentityIsReadFromASharedArchiveOfAnyName() throws Exception {
		File dir = EarFixture.create(tmp.getRoot());
		File earFile = new File(dir, EARS + "/Orders.ear");
		Map<String, String> ear = unzip(earFile);
		// Only the name of the .sar entry changes. Its ISO-8859-1 text is zipped back with the
		// same charset, so the archive bytes are unchanged.
		ear.put("Resources.sar", ear.remove("Shared Archive.sar"));
		Files.write(earFile.toPath(), EarFixture.zip(ear).getBytes(StandardCharsets.ISO_8859_1));
		EarFixture.Run r = run(dir, "EARGVVCheck", "Proj", "Orders", "All");
		assertEquals(r.out, 0, r.exit);
		assertTrue(merged(dir).contains("<username>%%SOAP/User%%</username>"));
	}

	@Test
	public void extensionChangeWithinOneFolderKeepsTheContent() throws Exception {
		Files.writeString(tmp.newFile("Orders.ear").toPath(), "EAR");
		String dir = tmp.getRoot().getPath().replace("\\", "/");
		// The test expects both names to hold the content afterwards, which makes this a copy
		// rather than a move.
		Rename.ExtensionChange(dir + "/Orders.ear", dir + "/Orders.zip");
		assertEquals("EAR", read(tmp.getRoot(), "Orders.zip"));
		assertEquals("EAR", read(tmp.getRoot(), "Orders.ear"));
	}

	@Test
	public void adapterArchivesAreRecordedInAppDeploy() throws Exception {
		Properties appDeploy = new Properties();
		appDeploy.load(new FileInputStream(new File(all, "Deliverables/Proj/Deployment/AppDeploy.properties")));
		// Each adapter archive is expected to get a property named after it. The property lists
		// the password variables its adapter file uses, in the order they appear there.
		assertEquals("ADB/JMS/Password,ADB/DB/Password", appDeploy.getProperty("OrderADB"));
		assertEquals("File/JMS/Password", appDeploy.getProperty("OrderFiles"));
		assertEquals("TRUE", appDeploy.getProperty("ADBAdapter"));
		assertEquals("TRUE", appDeploy.getProperty("FileAdapter"));
		assertTrue(appDeploy.getProperty("Adapter").matches("OrderADB,OrderFiles|OrderFiles,OrderADB"));
		assertTrue(merged(all).contains("<ArchName>OrderADB</ArchName>"));
	}

	@Test
	public void sharedConnectionsAreMergedAndTheirGlobalVariablesGetNewDefaults() throws Exception {
		String merged = merged(all);
		assertTrue(merged.contains("<username>%%BC/User%%</username>"));
		assertTrue(merged.contains("<name>OrderDBConn</name>"));
		assertTrue(merged.contains("<password>%%ADB/DB/Password%%</password>"));
		assertTrue(merged.contains("<connPassword>%%File/JMS/Password%%</connPassword>"));

		for (String xml : new String[] { tibcoXml(all), read(all, EARS + "/config/Orders.xml") }) {
			// Matching the exact text, with nothing between name and value, needs each rewritten
			// pair to stay on one line as the fixture wrote it. Both JMS passwords are expected to
			// be reset to ChangeMe.
			assertTrue(xml.contains("<name>ADB/JMS/Password</name><value>ChangeMe</value>"));
			assertTrue(xml.contains("<name>File/JMS/Password</name><value>ChangeMe</value>"));
			assertFalse(xml.contains("ADB/DB/Password"));
		}
	}

	@Test
	public void nJAMSResourceIsAddedAndItsJNDISettingsAltered() throws Exception {
		String merged = merged(all);
		assertTrue(merged.contains("<name>BWPM</name>"));
		assertTrue(merged.contains("<server>%%nJAMS/DataProvider/JMS/server%%</server>"));
		// (?s) lets .* cross line breaks, and \s* allows indentation between name and value.
		// useJNDI must end up false and the JNDI user empty, though the fixture sets them to true
		// and admin.
		assertTrue(merged.matches("(?s).*<name>nJAMS/DataProvider/JMS/useJNDI</name>\\s*<value>false</value>.*"));
		assertTrue(merged.matches("(?s).*<name>nJAMS/DataProvider/JMS/JNDI/user</name>\\s*<value/>.*"));
	}

	@Test
	public void earOnlyLeavesTheConfigXML() throws Exception {
		File dir = EarFixture.create(tmp.getRoot());
		String config = read(dir, EARS + "/config/Orders.xml");
		EarFixture.Run r = run(dir, "EARGVVCheck", "Proj", "Orders", "EAR_Only");
		assertEquals(r.out, 0, r.exit);
		assertEquals(config, read(dir, EARS + "/config/Orders.xml"));
		assertFalse(tibcoXml(dir).contains("Legacy/Host"));
		assertTrue(merged(dir).contains("<name>OrdersDB</name>"));
	}

	@Test
	public void configXMLOnlyLeavesTheEAR() throws Exception {
		File dir = EarFixture.create(tmp.getRoot());
		Path ear = new File(dir, EARS + "/Orders.ear").toPath();
		byte[] before = Files.readAllBytes(ear);
		EarFixture.Run r = run(dir, "EARGVVCheck", "Proj", "Orders", "ConfigXML_Only");
		assertEquals(r.out, 0, r.exit);
		// The EAR must stay byte for byte unchanged, and the merged export still lists
		// Legacy/Host, which the untouched EAR keeps.
		assertArrayEquals(before, Files.readAllBytes(ear));
		assertFalse(read(dir, EARS + "/config/Orders.xml").contains("Legacy/Host"));
		assertTrue(merged(dir).contains("<name>Legacy/Host</name>"));
	}

	@Test
	public void wrongArgumentsExit42() throws Exception {
		// An empty folder is enough here. With no arguments, one argument too many, or a job name
		// other than EARGVVCheck, the run is expected to stop before it reads any conf or project
		// file.
		File dir = tmp.getRoot();
		EarFixture.Run r = run(dir);
		assertEquals(42, r.exit);
		assertTrue(r.out.contains("ERROR OCCURRED!!! No input arguments are given."));
		r = run(dir, "EARGVVCheck", "Proj", "Orders", "All", "extra");
		assertEquals(42, r.exit);
		assertTrue(r.out.contains("ERROR OCCURRED!!! Please Give Valid Input Arguments"));
		r = run(dir, "Check", "Proj", "Orders", "All");
		assertEquals(42, r.exit);
		assertTrue(r.out.contains("ERROR OCCURRED!!! Please Give Valid Input Arguments"));
	}

	@Test
	public void missingProjectEarOrConfigXMLExit10() throws Exception {
		File dir = EarFixture.create(tmp.getRoot());
		EarFixture.Run r = run(dir, "EARGVVCheck", "Nowhere", "Orders", "All");
		assertEquals(10, r.exit);
		assertTrue(r.out.contains("ERROR!! Project : Nowhere does not Exists !!"));
		r = run(dir, "EARGVVCheck", "Proj", "Missing", "All");
		assertEquals(10, r.exit);
		assertTrue(r.out.contains("ERROR!!No Ear Present at: "));

		// A second Orders.ear in the config subfolder counts as a duplicate, so the EAR search is
		// expected to reach below the ears folder.
		Files.copy(new File(dir, EARS + "/Orders.ear").toPath(), new File(dir, EARS + "/config/Orders.ear").toPath());
		r = run(dir, "EARGVVCheck", "Proj", "Orders", "All");
		assertEquals(10, r.exit);
		assertTrue(r.out.contains("ERROR!!More than 1 EAR with same name Present inside: "));

		new File(dir, EARS + "/config/Orders.ear").delete();
		new File(dir, EARS + "/config/Orders.xml").delete();
		r = run(dir, "EARGVVCheck", "Proj", "Orders", "ConfigXML_Only");
		assertEquals(10, r.exit);
		assertTrue(r.out.contains("[Exception] XMLName corresponding to Orders.ear ..does not Exists !!"));
	}

	@Test
	public void missingSettingStopsWithItsCheckMessage() throws Exception {
		File dir = EarFixture.create(tmp.getRoot());
		Path settings = new File(dir, "conf/ProjectParameter.properties").toPath();
		String text = Files.readString(settings);
		// Replacing the key and its "=" with "#" turns the line into a comment, so the setting
		// goes missing. Each change starts from the original text, so only one setting differs per
		// run.
		Files.writeString(settings, text.replace("SharedArchivePath=", "#"));
		EarFixture.Run r = run(dir, "EARGVVCheck", "Proj", "Orders", "All");
		assertTrue(r.out.contains("SharedArchivePath is not Specified correctly in ProjectParameter.properties file."));
		Files.writeString(settings, text.replace("ExcludeGVCleanupPath=conf/", "ExcludeGVCleanupPath=nowhere/"));
		r = run(dir, "EARGVVCheck", "Proj", "Orders", "All");
		assertTrue(r.out.contains("ExcludeGVCleanupPath mentioned in ProjectParameter.properties does not exist."));
		assertFalse(r.exit == 0);
	}

}

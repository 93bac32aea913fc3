/*
 * Zips here are passed around as ISO-8859-1 strings. That charset maps each byte 0 to 255 to one
 * char and back, so an archive can sit as a value in another entry map and be written out
 * unchanged. zip and unzip convert between that form and entry maps, which lets create nest the
 * process, shared and adapter archives inside the EAR. Tests call create for a fresh folder, then
 * run, then read or unzip to inspect what the program left.
 */
package com.GarvoTo.main;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * Builds a working folder with its own conf/ (the shipped one, AppManage pointed at stubs/) and
 * the EAR Deliverables/Proj/Deployment/ears/Orders.ear with its config XML, and starts
 * CleanUrEARMain there in a child JVM.
 */
class EarFixture {

	/**
	 * This path is relative to the working folder, and create and the tests both resolve it
	 * against that folder.
	 */
	static final String EARS = "Deliverables/Proj/Deployment/ears";

	/**
	 * The main process names its shared resources by path and its global variables between %%
	 * marks. It refers to OrdersDB, Partner and /shared/Auth.id but never to Legacy.sharedhttp,
	 * and it uses the three nJAMS variables only in its description.
	 */
	static final String PROCESS = """
			<?xml version="1.0" encoding="UTF-8"?>
			<pd:ProcessDefinition xmlns:pd="http://xmlns.tibco.com/bw/process/2003">
			<pd:name>Processes/Main.process</pd:name>
			<pd:description>%%nJAMS/DataProvider/JMS/server%% %%nJAMS/DataProvider/JMS/useJNDI%% %%nJAMS/DataProvider/JMS/JNDI/user%%</pd:description>
			<pd:starter name="Timer">
			<pd:type>com.tibco.plugin.timer.TimerEventSource</pd:type>
			<pd:resourceType>ae.activities.timer</pd:resourceType>
			</pd:starter>
			<pd:activity name="Send SOAP">
			<pd:type>com.tibco.plugin.soap.SOAPSendReceiveActivity</pd:type>
			<pd:resourceType>ae.activities.SOAPSendReceiveUI</pd:resourceType>
			<config><endpointURL>http://%%SOAP/Host%%/svc</endpointURL><basicHttpAuthIdentity>/shared/Auth.id</basicHttpAuthIdentity></config>
			</pd:activity>
			<pd:activity name="Invoke REST">
			<pd:type>com.tibco.plugin.json.activities.RestActivity</pd:type>
			<pd:resourceType>ae.activities.RestActivity</pd:resourceType>
			<config><restURI>%%REST/URI%%</restURI></config>
			</pd:activity>
			<pd:activity name="Send HTTP">
			<pd:type>com.tibco.plugin.http.client.HttpRequestActivity</pd:type>
			<pd:resourceType>ae.activities.sendHTTPRequest</pd:resourceType>
			<config><serverhost>%%HTTP/Host%%</serverhost><serverport>80</serverport></config>
			</pd:activity>
			<pd:activity name="Query">
			<pd:type>com.tibco.plugin.jdbc.JDBCQueryActivity</pd:type>
			<pd:resourceType>ae.activities.JDBCQueryActivity</pd:resourceType>
			<config><jdbcSharedConfig>/Shared/OrdersDB.sharedjdbc</jdbcSharedConfig><partner>/Shared/Partner.bcsc</partner></config>
			</pd:activity>
			</pd:ProcessDefinition>
			""";

	/** A second Main.process, in another folder, whose values hold an ampersand. */
	static final String SUB_PROCESS = """
			<?xml version="1.0" encoding="UTF-8"?>
			<pd:ProcessDefinition xmlns:pd="http://xmlns.tibco.com/bw/process/2003">
			<pd:activity name="Sub SOAP">
			<pd:type>com.tibco.plugin.soap.SOAPSendReceiveActivity</pd:type>
			<pd:resourceType>ae.activities.SOAPSendReceiveUI</pd:resourceType>
			<config><endpointURL>http://%%SOAP/Host%%/svc?a=1&amp;b=2</endpointURL></config>
			</pd:activity>
			<pd:activity name="Sub REST">
			<pd:type>com.tibco.plugin.json.activities.RestActivity</pd:type>
			<pd:resourceType>ae.activities.RestActivity</pd:resourceType>
			<config><restURI>%%REST/URI%%?a=1&amp;b=2</restURI></config>
			</pd:activity>
			</pd:ProcessDefinition>
			""";

	/**
	 * The same pairs go into both the EAR descriptor and the config XML, so pruning can be checked
	 * in each. They mix plain, Boolean and Password pair elements, and nothing else in the fixture
	 * names Unused/Flag or Deployment.
	 */
	static final String PAIRS = """
			<NameValuePair><name>DB/URL</name><value>jdbc:orders</value></NameValuePair>
			<NameValuePair><name>Legacy/Host</name><value>old</value></NameValuePair>
			<NameValuePairBoolean><name>Unused/Flag</name><value>true</value></NameValuePairBoolean>
			<NameValuePair><name>Deployment</name><value>Orders</value></NameValuePair>
			<NameValuePairPassword><name>ADB/JMS/Password</name><value>secret</value></NameValuePairPassword>
			<NameValuePairPassword><name>ADB/DB/Password</name><value>#!encrypted</value></NameValuePairPassword>
			<NameValuePairPassword><name>File/JMS/Password</name><value>fsecret</value></NameValuePairPassword>
			<NameValuePair><name>nJAMS/DataProvider/JMS/server</name><value>tcp://njams</value></NameValuePair>
			<NameValuePairBoolean><name>nJAMS/DataProvider/JMS/useJNDI</name><value>true</value></NameValuePairBoolean>
			<NameValuePair><name>nJAMS/DataProvider/JMS/JNDI/user</name><value>admin</value></NameValuePair>
			<NameValuePair><name>SOAP/Host</name><value>soap</value></NameValuePair>
			""";

	/**
	 * The name given here, such as OrdersDB, is what the tests look for in the merged export.
	 */
	static String resource(String name, String type, String config) {
		return "<BWSharedResource><name>" + name + "</name><resourceType>" + type + "</resourceType><config>"
				+ config + "</config></BWSharedResource>";
	}

	/** Creates the working folder under root and returns it. */
	static File create(File root) throws Exception {
		// The test JVM runs in the repository root, so the relative conf/ found there is copied.
		// p.toString() stays relative and resolves under root, and Files.walk gives each folder
		// before its contents, so the folder exists before its files are copied.
		Files.walk(Path.of("conf")).forEach(p -> copy(p, root.toPath().resolve(p.toString())));
		Path settings = root.toPath().resolve("conf/ProjectParameter.properties");
		// Only the prefix "AppManagePath=stubs" is replaced, and the rest of the value is kept.
		// The child JVM runs in root, so it gets the absolute stubs folder instead of one relative
		// to the repository root.
		Files.writeString(settings, Files.readString(settings).replace("AppManagePath=stubs",
				"AppManagePath=" + new File("stubs").getAbsolutePath()));

		File ears = new File(root, EARS);
		new File(ears, "config").mkdirs();
		new File(root, "Deliverables/GVReport").mkdirs();
		// AppDeploy.properties exists, empty, before the run, and the tests read the adapter
		// properties back from it.
		new File(root, "Deliverables/Proj/Deployment/AppDeploy.properties").createNewFile();

		Map<String, String> ear = new LinkedHashMap<>();
		// The pairs sit in NameValuePairs named Global Variables, the shape that the export's
		// XPath selects from.
		ear.put("TIBCO.xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<DeploymentDescriptors xmlns=\"http://www.tibco.com/xmlns/dd\">\n"
				+ "<name>Orders</name>\n<NameValuePairs>\n<name>Global Variables</name>\n" + PAIRS + "</NameValuePairs>\n</DeploymentDescriptors>\n");
		// Map.of has no fixed iteration order, so the entry order inside these inner zips can
		// differ from run to run; that is why the sar check in the tests sorts the names.
		ear.put("Process Archive.par", zip(Map.of("Processes/Main.process", PROCESS, "Processes/Sub/Main.process", SUB_PROCESS,
				"Services/Orders.serviceagent", "<serviceagent/>")));
		ear.put("Shared Archive.sar", zip(Map.of(
				"Shared/OrdersDB.sharedjdbc", resource("OrdersDB", "ae.shared.JDBCSharedResource", "<location>%%DB/URL%%</location>"),
				"Shared/Legacy.sharedhttp", resource("Legacy", "ae.shared.HTTPSharedResource", "<Host>%%Legacy/Host%%</Host>"),
				"Shared/Partner.bcsc", resource("Partner", "bc.shared.Connection", "<username>%%BC/User%%</username><password>%%BC/Password%%</password>"),
				"shared/Auth.id", "<identity><username>%%SOAP/User%%</username><password>pw</password></identity>")));
		ear.put("OrderADB.aar", zip(Map.of("OrderADB.adb",
				"<adapter name=\"OrderDBConn\"><connPassword>%%ADB/JMS/Password%%</connPassword><password>%%ADB/DB/Password%%</password></adapter>")));
		ear.put("OrderFiles.aar", zip(Map.of("Files.adfiles",
				"<adapter name=\"FilesConn\"><connPassword>%%File/JMS/Password%%</connPassword></adapter>")));
		// Writing the ISO-8859-1 bytes turns the text form back into the exact zip bytes.
		Files.write(new File(ears, "Orders.ear").toPath(), zip(ear).getBytes(StandardCharsets.ISO_8859_1));
		Files.writeString(new File(ears, "config/Orders.xml").toPath(),
				"<application name=\"Orders\">\n<NVPairs name=\"Global Variables\">\n" + PAIRS + "</NVPairs>\n</application>\n");
		return root;
	}

	/**
	 * Failures are wrapped as unchecked so this can run inside forEach. Files.copy without options
	 * fails on an existing target, so root must not already hold conf files.
	 */
	private static void copy(Path from, Path to) {
		try {
			if (Files.isDirectory(from)) {
				Files.createDirectories(to);
			} else {
				Files.copy(from, to);
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** A zip of the given entries, as ISO-8859-1 text so that it nests in another entry map. */
	static String zip(Map<String, String> entries) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// Closing the stream at the end of the try writes the zip's central directory, so the
		// bytes are read only after that.
		try (ZipOutputStream zos = new ZipOutputStream(bytes)) {
			for (Map.Entry<String, String> e : entries.entrySet()) {
				zos.putNextEntry(new ZipEntry(e.getKey()));
				zos.write(e.getValue().getBytes(StandardCharsets.ISO_8859_1));
			}
		}
		return bytes.toString(StandardCharsets.ISO_8859_1);
	}

	/** The entries of a zip, as ISO-8859-1 text, by name. */
	static Map<String, String> unzip(byte[] zip) throws Exception {
		Map<String, String> entries = new LinkedHashMap<>();
		try (ZipInputStream zis = new ZipInputStream(new ByteArrayInputStream(zip))) {
			// readAllBytes stops at the end of the current entry, so each name maps to that
			// entry's text alone; a repeated name keeps the last entry.
			for (ZipEntry e; (e = zis.getNextEntry()) != null;) {
				entries.put(e.getName(), new String(zis.readAllBytes(), StandardCharsets.ISO_8859_1));
			}
		}
		return entries;
	}

	static Map<String, String> unzip(File zip) throws Exception {
		return unzip(Files.readAllBytes(zip.toPath()));
	}

	static String read(File dir, String path) throws Exception {
		return Files.readString(new File(dir, path).toPath());
	}

	/** Output and exit code of a run. */
	static class Run {
		int exit;
		String out;
	}

	/** Starts CleanUrEARMain in dir with args, in a child JVM, and waits for it. */
	static Run run(File dir, String... args) throws Exception {
		// The child uses the same java and classpath as the test, so it sees the main classes, the
		// test classes and the libraries both need.
		String java = System.getProperty("java.home") + "/bin/java";
		String[] command = Stream.concat(Stream.of(java, "-cp", System.getProperty("java.class.path"),
				CleanUrEARMain.class.getName()), Stream.of(args)).toArray(String[]::new);
		// Errors go into the same stream as output. Reading that stream to the end before waitFor
		// keeps the child from blocking on a full pipe.
		Process p = new ProcessBuilder(command).directory(dir).redirectErrorStream(true).start();
		Run run = new Run();
		run.out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		run.exit = p.waitFor();
		return run;
	}

}

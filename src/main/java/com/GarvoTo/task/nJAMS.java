/*
 * Produces nJAMS configuration output from global variable XML. createSharednJAMS reads
 * nJAMSListPath from conf/ProjectParameter.properties under the working directory and collects the
 * .properties files there through ListFiles. It counts the global variable names in the EAR XML
 * that appear as keys in those files, appends a BWShared resource whose server, user and password
 * hold %%-wrapped text, and reports whether any name matched. alternJAMSGV rewrites two JMS global
 * variable values in a merged XML file in place. The methods share no fields; each works only
 * through the files it is given.
 */
package com.GarvoTo.task;

import com.GarvoTo.bo.ListFiles;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Properties;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class nJAMS {

	/**
	 * Returns true when at least one selected global variable name equals a key in any list file;
	 * the shared resource is written either way.
	 */
	public static boolean createSharednJAMS(String EarXMLName_Path,
			String outnJAMSFile) throws Exception {

		Boolean nJAMSFlag = false;
		String ProjAbsPath = new File("").getAbsolutePath();
		ProjAbsPath = ProjAbsPath.replace("\\", "/");
		// To get the properties file
		Properties props = new Properties();
		// A missing properties file throws out of the method before anything is written.
		try (FileInputStream in = new FileInputStream(ProjAbsPath + "/conf/"
				+ "ProjectParameter.properties")) {
			props.load(in);
		}
		String nJAMSlistPath = props.getProperty("nJAMSListPath");
		// A missing nJAMSListPath key gives null here, and the replace call throws.
		nJAMSlistPath = nJAMSlistPath.replace("\\", "/");

		ArrayList<String> PropertyListFile = ListFiles.getFileListingNoSortByExtension(
				nJAMSlistPath, ".properties");
		// An empty listing is only reported; no name can then match, so the method returns false
		// and writes a config with empty placeholders.
		if (PropertyListFile.size() == 0) {
			System.out.println("No nJAMS List " + ".properties File"
					+ " is present.");

		} else {
			System.out.println("[INFO] nJAMS List Found : "
					+ PropertyListFile.size());
		}

		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		DocumentBuilder builder = factory.newDocumentBuilder();
		Document document = builder.parse(EarXMLName_Path);

		XPathFactory xPathfactory = XPathFactory.newInstance();
		XPath xpath = xPathfactory.newXPath();
		// Selects plain, password and integer global variables; boolean entries are not considered
		// here.
		XPathExpression expr = xpath
				.compile("//NVPairs[@name=\"Global Variables\"]/NameValuePair | "
						+ "//NVPairs[@name=\"Global Variables\"]/NameValuePairPassword | "
						+ "//NVPairs[@name=\"Global Variables\"]/NameValuePairInteger");

		NodeList nodeList = (NodeList) expr.evaluate(document,
				XPathConstants.NODESET);
		// Append mode keeps existing content, so a second call on the same path adds another
		// BWShared root after the first.
		FileWriter outFile = new FileWriter(outnJAMSFile, true);
		outFile.write("<BWShared xmlns=\"http://www.tibco.com/schemas/SharedSchema\">");
		outFile.write(System.getProperty("line.separator"));
		outFile.write("<BWSharedResource>");
		outFile.write(System.getProperty("line.separator"));
		outFile.write("	<name>BWPM</name>");
		outFile.write(System.getProperty("line.separator"));
		outFile.write("	<resourceType>nJAMS</resourceType>");
		outFile.write(System.getProperty("line.separator"));
		outFile.write("	<config>");
		outFile.write(System.getProperty("line.separator"));

		String server = new String();
		String user = new String();
		String password = new String();
		int nJAMSCount = 0;

		// Each list file is reloaded for every selected node.
		for (int i = 0; i < nodeList.getLength(); i++) {

			String NodeName = ((Element) nodeList.item(i))
					.getElementsByTagName("name").item(0).getTextContent();

			for (int l = 0; l < PropertyListFile.size(); l++) {
				String propFileName = PropertyListFile.get(l);
				propFileName = propFileName.replace("\\", "/");

				Properties propsGv = new Properties();

				try (FileInputStream in = new FileInputStream(propFileName)) {
					propsGv.load(in);
				}

				Set<Object> keys = propsGv.keySet(); // Get all the keys

				for (Object k : keys) {
					String key = (String) k;
					if (NodeName.equals(key)) {

						// Counts every matching node and file pair, so a name listed in two files
						// adds two; only whether the count is above zero is used.
						nJAMSCount++;
						if (NodeName
								.equalsIgnoreCase("nJAMS/DataProvider/JMS/server")) {
							// The captured text is the variable's name, not its value, so a match
							// yields <server>%%nJAMS/DataProvider/JMS/server%%</server>.
							server = ((Element) nodeList.item(i))
									.getElementsByTagName("name").item(0)
									.getTextContent();
						}
						if (NodeName
								.equalsIgnoreCase("nJAMS/DataProvider/JMS/user")) {
							user = ((Element) nodeList.item(i))
									.getElementsByTagName("name").item(0)
									.getTextContent();
						}
						if (NodeName
								.equalsIgnoreCase("nJAMS/DataProvider/JMS/password")) {
							password = ((Element) nodeList.item(i))
									.getElementsByTagName("name").item(0)
									.getTextContent();
						}
					}
				}
			}

		}
		// Check for JMS entry in .properties list

		if (nJAMSCount > 0) {
			nJAMSFlag = true;
			System.out.println("[INFO] nJAMS Found");
		} else {
			nJAMSFlag = false;
			System.out.println("[INFO] nJAMS Not Found");
		}

		// With no matching server, user or password variable the strings stay empty and the
		// element text is just %%%%.
		outFile.write("		<server>" + "%%" + server + "%%" + "</server>");
		outFile.write(System.getProperty("line.separator"));

		outFile.write("		<user>" + "%%" + user + "%%" + "</user>");
		outFile.write(System.getProperty("line.separator"));

		outFile.write("		<password>" + "%%" + password + "%%" + "</password>");
		outFile.write(System.getProperty("line.separator"));

		outFile.write("	</config>");
		outFile.write(System.getProperty("line.separator"));

		outFile.write("</BWSharedResource>");
		outFile.write(System.getProperty("line.separator"));

		outFile.write("</BWShared>");
		outFile.close();

		return nJAMSFlag;

	}

	/**
	 * Sets useJNDI to false and JNDI/user to empty text on nodes whose name matches exactly; every
	 * other variable is written back unchanged.
	 */
	public static void alternJAMSGV(String MergedXMLPath) throws Exception {

		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		DocumentBuilder builder = factory.newDocumentBuilder();
		Document document = builder.parse(MergedXMLPath);

		XPathFactory xPathfactory = XPathFactory.newInstance();
		XPath xpath = xPathfactory.newXPath();
		// The union lets the two names match whether their entry is a NameValuePairBoolean or a
		// NameValuePair.
		XPathExpression expr = xpath
				.compile("//NVPairs[@name=\"Global Variables\"]/NameValuePairBoolean | "
						+ "//NVPairs[@name=\"Global Variables\"]/NameValuePair");

		NodeList nodeList = (NodeList) expr.evaluate(document,
				XPathConstants.NODESET);
		for (int i = 0; i < nodeList.getLength(); i++) {
			String NodeName = ((Element) nodeList.item(i))
					.getElementsByTagName("name").item(0).getTextContent();
			// A matching node without a value child throws a NullPointerException out of the
			// method before the file is rewritten.
			if (NodeName.equals("nJAMS/DataProvider/JMS/useJNDI")) {

				((Element) nodeList.item(i)).getElementsByTagName("value")
						.item(0).setTextContent("false");

			}
			if (NodeName.equals("nJAMS/DataProvider/JMS/JNDI/user")) {

				((Element) nodeList.item(i)).getElementsByTagName("value")
						.item(0).setTextContent("");

			}
		}

		// write the content into xml file

		Transformer t = TransformerFactory.newInstance().newTransformer();
		DOMSource source = new DOMSource(document);
		StreamResult result = new StreamResult(new StringWriter());
		t.transform(source, result);
		// The file is truncated only after the DOM has been fully parsed and serialized, so
		// reading and rewriting the same path works.
		String xmlString = result.getWriter().toString();

		// writing xml data into file

		BufferedWriter out = new BufferedWriter(new FileWriter(MergedXMLPath));
		out.write(xmlString);
		out.close();
	}
}

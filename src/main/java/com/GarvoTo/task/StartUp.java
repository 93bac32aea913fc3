/*
 * Builds a startup XML that lists the starter activities found in a set of process definition
 * files. The XML declaration comes from a Transformer run over an empty DOM. Everything after it
 * is appended as hand-built text through a FileWriter, so the declaration must be written before
 * the writer opens. Every path is checked for existence before any entry is written, then each
 * distinct path is handled in list order. A .serviceagent file gets a fixed web services starter,
 * and any other file is parsed and queried with XPath.
 */
package com.GarvoTo.task;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

import javax.xml.namespace.NamespaceContext;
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

import org.apache.commons.lang.StringEscapeUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/*
 * finds the starters of the given process files and writes them into a startup xml
 */
public class StartUp {

	/**
	 * Writes one process block per starter, taking each distinct file path once. Any missing path
	 * ends the JVM with code 10 after the XML declaration is written but before any process entry.
	 */
	public static void FindStartUp(ArrayList<String> ProcessFilePath,
			String outStartUpXml) {
		try {
			DocumentBuilderFactory docFactory = DocumentBuilderFactory
					.newInstance();
			DocumentBuilder docBuilder = docFactory.newDocumentBuilder();

			// empty document, only the xml declaration gets written
			Document doc = docBuilder.newDocument();

			TransformerFactory transformerFactory = TransformerFactory
					.newInstance();
			Transformer transformer = transformerFactory.newTransformer();
			DOMSource source = new DOMSource(doc);
			StreamResult result = new StreamResult(new File(outStartUpXml));

			// Running the transform creates or replaces the output file, so content from an
			// earlier run never reaches the result.
			transformer.transform(source, result);
			// Append mode makes the text follow the declaration instead of overwriting it; the
			// root start tag is written by hand because the DOM holds no elements.
			FileWriter outStartUp = new FileWriter(outStartUpXml, true);
			outStartUp.write(System.getProperty("line.separator"));
			outStartUp
					.write("<startUpProcesses xmlns=\"http://www.tibco.com/schemas/StartupSchema\">");
			outStartUp.write(System.getProperty("line.separator"));

			// Keyed on the full path, so only a path listed twice gives one entry.
			HashSet<String> uniqueProcesses = new HashSet<>();
			for (String filePath : ProcessFilePath) {
				// Both loops normalize backslashes the same way, so the strings stored in the set
				// match the lookups in the second loop; for example, a\b.process and a/b.process
				// count as one path.
				filePath = filePath.replace("\\", "/");
				File f = new File(filePath);
				if (!f.exists()) {
					System.err.println("File does not exists:  " + filePath);
					System.err.println("Process Terminating...");
					System.err.println("STATUS: FAILED");
					System.exit(10);
				} else {
					uniqueProcesses.add(filePath);
				}

			}

			// Iterating the original list rather than the set keeps the caller's order, with first
			// occurrences kept.
			for (String filePath : ProcessFilePath) {
				filePath = filePath.replace("\\", "/");
				File f = new File(filePath);
				// Removing the path on first sight makes every later copy of it skip.
				if (uniqueProcesses.contains(filePath)) {
					uniqueProcesses.remove(filePath);

				} else {
					continue;
				}

				String processName = f.getName();
				// Takes the text after the last dot, so proc/Main.process gives process; with no
				// dot lastIndexOf is -1, the whole path is taken, and the file falls into the
				// parsed branch.
				String extension = filePath.substring(filePath.lastIndexOf(".") + 1);
				if (!extension.equals("serviceagent")) {

					try {
						DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
						// Namespace awareness lets the pd: steps in the XPath below match elements
						// in the process namespace, which is the only one the context resolves.
						factory.setNamespaceAware(true);
						factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
						factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
						factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
						DocumentBuilder builder = factory.newDocumentBuilder();
						Document document = builder.parse(filePath);

						XPath xpath = XPathFactory.newInstance().newXPath();

						xpath.setNamespaceContext(new NamespaceContext() {

							@Override
							public String getNamespaceURI(String prefix) {
								if (prefix.equals("pd")) {
									return "http://xmlns.tibco.com/bw/process/2003";
								}
								return "";
							}

							public String getPrefix(String namespaceURI) {
								throw new UnsupportedOperationException("Not supported yet.");
							}

							public Iterator<String> getPrefixes(String namespaceURI) {
								throw new UnsupportedOperationException("Not supported yet.");
							}
						});
						// Selects named pd:starter elements that are direct children of a
						// pd:ProcessDefinition anywhere in the file; a file with none writes
						// nothing.
						XPathExpression expr = xpath
								.compile("//pd:ProcessDefinition/pd:starter[@name]");
						NodeList nodeList = (NodeList) expr.evaluate(document,
								XPathConstants.NODESET);
						if (nodeList.getLength() > 0) {
							System.out
									.println("[INFO] Start Up process found in - "
											+ filePath);
						}
						for (int i = 0; i < nodeList.getLength(); i++) {
							
							String attributeName = nodeList.item(i).getAttributes()
									.getNamedItem("name").getNodeValue();
							
							// getElementsByTagName matches the qualified tag name, so this relies
							// on the file spelling the prefix as pd. A starter without pd:type
							// throws here, the inner catch prints it and the loop moves on to the
							// next path, keeping blocks already written for earlier starters of
							// this file.
							String starterType = ((Element) nodeList.item(i))
									.getElementsByTagName("pd:type").item(0)
									.getTextContent();
							
							outStartUp.write("\t<process name=\"" + StringEscapeUtils.escapeXml(processName)
									+ "\">");
							outStartUp.write(System
									.getProperty("line.separator"));
							
							// The matched local name is starter, so each block reads <process
							// name="Main.process"><starter
							// name="..."><type>...</type></starter></process>, with the file name
							// kept whole.
							outStartUp.write("\t\t<"
									+ nodeList.item(i).getLocalName()
									+ " name=\"" + StringEscapeUtils.escapeXml(attributeName) + "\">");
							outStartUp.write(System
									.getProperty("line.separator"));
							outStartUp.write("\t\t\t<type>" + StringEscapeUtils.escapeXml(starterType)
									+ "</type>");
							outStartUp.write(System
									.getProperty("line.separator"));
							outStartUp.write("\t\t</"
									+ nodeList.item(i).getLocalName() + ">");
							outStartUp.write(System
									.getProperty("line.separator"));
							outStartUp.write("\t</process>");
							outStartUp.write(System
									.getProperty("line.separator"));
						}

					} catch (Exception e) {
						e.printStackTrace();
					}

				}

				if (extension.equals("serviceagent")) {

					try {

						outStartUp
								.write("\t<process name=\"" + StringEscapeUtils.escapeXml(processName) + "\">");
						outStartUp.write(System.getProperty("line.separator"));
						// The starter name is the file name without its extension, so
						// Orders.serviceagent gives Orders; the type is fixed text because the
						// file is not parsed.
						outStartUp.write("\t\t<starter name=\""
								+ StringEscapeUtils.escapeXml(processName.substring(0,
										processName.lastIndexOf("."))) + "\">");
						outStartUp.write(System.getProperty("line.separator"));
						outStartUp.write("\t\t\t<type>web services</type>");
						outStartUp.write(System.getProperty("line.separator"));
						outStartUp.write("\t\t</starter>");
						outStartUp.write(System.getProperty("line.separator"));
						outStartUp.write("\t</process>");
						outStartUp.write(System.getProperty("line.separator"));

					} catch (Exception e) {
						e.printStackTrace();
					}

				}

			}

			// Closing the root here completes the document; an exception outside the per-file
			// catches skips both this and the close.
			outStartUp.write("</startUpProcesses>");
			outStartUp.close();

		} catch (Exception e1) {
			e1.printStackTrace();
		}

	}

}

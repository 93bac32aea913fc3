/*
 * Prunes global variable entries from an XML file and records each decision in a CSV report. The
 * report directory comes from GVReportPath in conf/ProjectParameter.properties under the working
 * directory, read after ProjectParameterPathChecks.GVReportPathCheck has run. Each node selected
 * by the caller's XPath is identified by the text of its first name descendant. Names that are
 * keys in any exclude properties file are skipped, and the rest are kept or removed according to
 * Search.StringSearch. Value overrides from keyValue are then applied to matching nodes, and the
 * whole DOM is serialized back over the input file.
 */
package com.GarvoTo.task;

import com.GarvoTo.bo.Search;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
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
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/*
 * removes unused global variables from the xml file, reports them in a csv
 * and replaces the default values of the given global variables
 */
public class XMLModify {

	/**
	 * Rebuilds GVReportPath/ArchiveName.csv and removes each global variable selected by XpathExpr
	 * that is neither excluded nor found in the listing at GVListPath. Applies keyValue overrides and
	 * overwrites XMLNamesPath in place. Any failure in the main block ends the JVM with code 10.
	 */
	public static void XMLUpdate(String XMLNamesPath, String GVListPath,
			ArrayList<String> ExcludeListFile, String XpathExpr,
			String ArchiveName, HashMap<String, String> keyValue) {
		
		try {
			// A failing check ends the JVM before the properties file is read.
			ProjectParameterPathChecks.GVReportPathCheck();
		} catch (Exception e1) {
			System.err.println("ERROR!! "+e1);
			System.err.println("....Process terminating...");
			System.err.println("....STATUS: FAILED");
			System.exit(10);
		}

		// An empty path resolves to the working directory, so conf/ProjectParameter.properties is
		// found relative to where the JVM was started.
		String ProjAbsPath = new File("").getAbsolutePath();
		ProjAbsPath = ProjAbsPath.replace("\\", "/");
		String changeVal = null;
		// To get the properties file
		Properties props = new Properties();
		// Load failures are only printed. props then stays empty, getProperty below returns null,
		// and the replace call throws a NullPointerException out of the method before the report
		// is opened.
		try {
			try (FileInputStream in = new FileInputStream(ProjAbsPath + "/conf/"
					+ "ProjectParameter.properties")) {
				props.load(in);
			}
		} catch (FileNotFoundException e1) {
			System.err.println("ERROR!! "+e1);
			System.err.println("....Process terminating...");
			System.err.println("....STATUS: FAILED");
		} catch (IOException e1) {
			System.err.println("ERROR!! "+e1);
			System.err.println("....Process terminating...");
			System.err.println("....STATUS: FAILED");
		}
		
		
		String GVReportPath = props.getProperty("GVReportPath");
		GVReportPath = GVReportPath.replace("\\", "/");	
		

		try {
			System.out.println("");
			System.out.println("Processing .... " + XMLNamesPath);
			String OutputFilePath = GVReportPath + "/" + ArchiveName + ".csv";
			File f = new File(OutputFilePath);
			// Deleting first makes the append-mode writer start from an empty file; for example,
			// ArchiveName App writes GVReportPath/App.csv.
			if (f.exists()) {
				f.delete();
			}
			FileWriter outCsv = new FileWriter(OutputFilePath, true);

			String heading = "Global variable,Availability,Status";
			outCsv.write(heading);
			outCsv.write(System.getProperty("line.separator"));
			DocumentBuilderFactory factory = DocumentBuilderFactory
					.newInstance();
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document document = builder.parse(XMLNamesPath);

			XPathFactory xPathfactory = XPathFactory.newInstance();
			XPath xpath = xPathfactory.newXPath();
			XPathExpression expr = xpath.compile(XpathExpr);
			NodeList nodeList = (NodeList) expr.evaluate(document,
					XPathConstants.NODESET);

			for (int i = 0; i < nodeList.getLength(); i++) {

				// Takes the first name element in document order among the node's descendants; a
				// node without one throws, which reaches the outer catch and exits.
				String NodeName = ((Element) nodeList.item(i))
						.getElementsByTagName("name").item(0).getTextContent();
				

				// global variables listed in the exclude files are not checked
				Boolean Exclude_flag = false;
				// Every exclude file is reloaded for every node, and a key match in any of them
				// sets the flag. The flag only skips reporting and removal, not the keyValue
				// overrides below.
				for (int l = 0; l < ExcludeListFile.size(); l++) {
					String propFileName = ExcludeListFile.get(l);
					propFileName = propFileName.replace("\\", "/");

					Properties propsGv = new Properties();

					try (FileInputStream in = new FileInputStream(propFileName)) {
						propsGv.load(in);
					}

					Set<Object> keys = propsGv.keySet(); // Get all the keys

					for (Object k : keys) {
						String key = (String) k;
						if (NodeName.equals(key)) { // check with the
													// name of node

							Exclude_flag = true;
							
						}
					}
				}

				if (!Exclude_flag) {

					// A false result writes a row such as MyVar,Not Found,Deleted and detaches the
					// node; a true one writes MyVar,Found, with an empty status column.
					Boolean flag = Search.StringSearch(NodeName, GVListPath);
					String delFlag;
					String status;

					if (flag.equals(false)) {
						delFlag = "Not Found";
						status = "Deleted";
					} else {
						delFlag = "Found";
						status = "";
					}

					System.out.println("[GV]	" + NodeName + ": " + flag);
					
					outCsv.write(NodeName + "," + delFlag + "," + status);
					outCsv.write(System.getProperty("line.separator"));

					Node delNode = nodeList.item(i);

					if (!flag) {
						delNode.getParentNode().removeChild(delNode);
					}
				}
				// Runs for excluded and already removed nodes too. An override on a node detached
				// above changes a node that no longer belongs to the document, so it never reaches
				// the file.
				if(!keyValue.isEmpty())
				{
					Set<String> set = keyValue.keySet();
		            for(String key : set){
		               if (key.equals(NodeName)) {
		            	   String name=((Element) nodeList.item(i)).getElementsByTagName("name").item(0).getTextContent();
		            	   String value=((Element) nodeList.item(i)).getElementsByTagName("value").item(0).getTextContent();
		            	   System.out.println("name"+name);
		            	   System.out.println("value"+value);
		            	   
		            	   // Values starting with #! are never overwritten. The parent check
		            	   // covers a node already detached by the not-found branch, whose parent
		            	   // is then null.
		            	   if(value.startsWith("#!"))
		            	   {
		            		   // encrypted value: remove the node
		            		   if (nodeList.item(i).getParentNode() != null) {
		            			   nodeList.item(i).getParentNode().removeChild(nodeList.item(i));
		            		   }
		            		   
		            	   }
		            	   else
		            	   {
		            		   // Only the node's first value child is replaced; for example, key
		            		   // MyVar mapped to 42 makes that value text 42.
		            		   changeVal = keyValue.get(key);
			            	   ((Element) nodeList.item(i)).getElementsByTagName("value").item(0).setTextContent(changeVal);
			            	   System.out.println("Default value has been changed of the node to"+nodeList.item(i).getTextContent());
		            	   }
		               }
		            }
				}
				

			}

			System.out.println("Processed Successfully- " + XMLNamesPath);
			// write the content into xml file
			Transformer t = TransformerFactory.newInstance().newTransformer();
			// Serializing to a string after parsing has finished lets the same path be truncated
			// and rewritten with the modified DOM.
			DOMSource source = new DOMSource(document);
			StreamResult result = new StreamResult(new StringWriter());
			t.transform(source, result);
			String xmlString = result.getWriter().toString();

			// writing xml data into file
			BufferedWriter out = new BufferedWriter(new FileWriter(XMLNamesPath));
			out.write(xmlString);
			out.close();

			// The report is closed only after the XML file has been rewritten, so both outputs
			// reflect the same run.
			outCsv.close();
			
					
		} catch (Exception e) {
			e.printStackTrace();
			System.exit(10);
		}

	}

}

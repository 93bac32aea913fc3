/*
 * Finds process files that use a SOAP send-receive activity and gathers those activities'
 * connection settings into one XML file of shared-resource entries. SearchSOAP filters a path list
 * with Search.StringSearch. FindSOAP takes a path list, an output path and a base directory for
 * identity files. It resets the output file, opens a root element and checks that every input path
 * exists, then parses each distinct process file with XPath. For each SOAP activity it reads
 * either the HTTP endpoint with identity credentials or the JMS channel settings, appends one
 * entry, and closes the root at the end; any missing input or failed lookup ends the JVM with exit
 * code 10.
 */
package com.GarvoTo.task;

import com.GarvoTo.bo.Search;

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

/**
 * Holds only static methods and no fields, so calls share no state.
 */
public class SOAPSendRecive {

    /**
     * Keeps, in input order, each path for which Search.StringSearch accepts the activity type
     * string, with backslashes turned into forward slashes. Duplicates are kept, and an empty
     * input gives an empty list.
     */
    public static ArrayList<String> SearchSOAP(ArrayList<String> SoapProcessPath) { // Search for
                                                                                    // com.tibco.plugin.soap.SOAPSendReceiveActivity
                                                                                    // in .process file
                                                                                    // returns
                                                                                    // full
                                                                                    // path of .process
                                                                                    // File with the
                                                                                    // above string
        System.out.println("[INFO] Searching for com.tibco.plugin.soap.SOAPSendReceiveActivity in .process File ");
        String SearchString = "com.tibco.plugin.soap.SOAPSendReceiveActivity";
        ArrayList<String> SOAPProcess = new ArrayList<String>();

        for (String soap1 : SoapProcessPath) {
            if (Search.StringSearch(SearchString, soap1))
                SOAPProcess.add(soap1.replace("\\", "/"));
        }
        return SOAPProcess;

    }

    /**
     * A file listed once with slashes and once with backslashes counts as one file.
     * SharedResourceBasePath is put verbatim in front of each identity path read from a config, so
     * it needs its own trailing separator when the identity path has no leading one.
     */
    public static void FindSOAP(ArrayList<String> ProcessFilePath, String outSOAPXml, String SharedResourceBasePath) { // Main
                                                                                                                     // Method
                                                                                                                     // for
                                                                                                                     // extracting
                                                                                                                     // SOAP
                                                                                                                     // Connection
                                                                                                                     // details

        try {
            // Serializing an empty DOM through a default transformer creates or overwrites
            // outSOAPXml, so content from an earlier run is gone before the appending writer opens
            // the file.
            DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder docBuilder = docFactory.newDocumentBuilder();
            Document doc = docBuilder.newDocument();
            TransformerFactory transformerFactory = TransformerFactory.newInstance();
            Transformer transformer = transformerFactory.newTransformer();
            DOMSource source = new DOMSource(doc);
            StreamResult result = new StreamResult(new File(outSOAPXml));
			transformer.transform(source, result);
			
            // Append mode keeps what the transformer just wrote. Every later write goes through
            // this one writer, which stays open until the closing root tag is written.
            FileWriter outSOAP = new FileWriter (outSOAPXml, true); // Opens the XML file in append mode

            outSOAP.write(System.getProperty("line.separator"));
			// The root is opened here and closed only after the second loop, so any exit in
			// between leaves the file without its closing tag.
			outSOAP.write("<BWShared xmlns=\"http://www.tibco.com/schemas/SharedSchema\">");
			outSOAP.write(System.getProperty("line.separator"));

            // Filled in the first pass and drained in the second: a path still in the set has not
            // been processed yet.
            HashSet<String> uniqueProcesses = new HashSet<String>();
            File f;
            // Stopping the program if the process does not exists
            for (String filePath : ProcessFilePath) { // for each file
            	// Normalizing first makes "bw\a.process" and "bw/a.process" the same string, so
            	// both spellings land on one set entry.
            	filePath = filePath.replace("\\", "/");
            	 f = new File(filePath);
                // Every path is checked before any parsing, so one missing file stops the run with
                // exit code 10 before any resource entry is written.
                if(!f.exists()) { 
                    System.err. println("File does not exists:  " + filePath);
                    System.err.println("Process Terminating...");
                    System.err.println("STATUS: FAILED");
                    System.exit(10);
                }
                else {
                	uniqueProcesses.add(filePath);
                }
            }
              
            // Second pass over the same list; paths are removed from the set as they are used,
            // which is what makes the duplicate skip work.
            for(String filePath: ProcessFilePath) {
            	filePath = filePath.replace("\\", "/");
            	// The set holds full paths, so only a later copy of the same path is skipped here.
            	if(uniqueProcesses.contains(filePath)) {
            		uniqueProcesses.remove(filePath);
            	}
            	else {
            		continue;
            	}
            	
            	// Takes the text after the last dot, so "x/Agent.serviceagent" gives
            	// "serviceagent" and the file is skipped. A path with no dot gives lastIndexOf -1,
            	// plus 1 is 0, so the whole path becomes the extension and the file is parsed.
            	String extension = filePath.substring(filePath.lastIndexOf(".")+1);
                if(extension.equals("serviceagent")) {
                	continue;
                }
            
            	try {
            		// Namespace awareness lets the pd: prefix in the XPath expressions resolve.
            		// The two features stop the parser from loading external general and parameter
            		// entities.
            		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            		factory.setNamespaceAware(true);
            		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            		DocumentBuilder builder = factory.newDocumentBuilder();

            		// A file that does not parse throws into the catch below, which ends the run.
            		Document document = builder.parse(filePath);

            		XPath xpath = XPathFactory.newInstance().newXPath();
                
            		// Namespace for 'pd:'
            		xpath.setNamespaceContext(new NamespaceContext() {
            			@Override
                    public String getNamespaceURI(String prefix) {
                        // Only the pd prefix is bound; any other prefix maps to the empty
                        // namespace.
                        if (prefix.equals("pd"))
                            return "http://xmlns.tibco.com/bw/process/2003";
                        return "";
            				}

            			@Override
            				public String getPrefix(String namespaceURI) {
            					// These reverse lookups are not implemented and throw if called;
            					// the expressions here only need prefix-to-URI resolution.
            					throw new UnsupportedOperationException("Not supported yet.");
            				}

            			@Override
            				public Iterator<String> getPrefixes(String namespaceURI) {
            					throw new UnsupportedOperationException("Not supported yet.");
            				}
                });

            		// Matches named activities at any depth of the document, including nested
            		// ones.
            		XPathExpression expr = xpath.compile("//pd:activity[@name]"); // Search for "pd:activity" node (having
            		// attribute: 'name') and its child
            		// nodes
            		NodeList nodeList = (NodeList) expr.evaluate(document, XPathConstants.NODESET);
            		for (int i = 0; i < nodeList.getLength(); i++) {
            			// extracting activity name values
            			String attributeName = nodeList.item(i).getAttributes().getNamedItem("name").getNodeValue();		
            			// The name is quoted in the XPath below with the quote it does not hold.
            			String quote = attributeName.contains("\"") ? "'" : "\"";
            			// Example: for a name written My "Call", quote becomes an apostrophe and
            			// the later predicate reads [@name='My "Call"'].
            			System.out.println("[attributeName]"+attributeName);
            			// getElementsByTagName compares qualified tag names, so these lookups find
            			// only descendants written literally as pd:type and pd:resourceType, and
            			// take the first one in document order. If either is absent, item(0) is
            			// null, getTextContent throws, and the catch ends the run.
            			String activityType = ((Element) nodeList.item(i)).getElementsByTagName("pd:type").item(0).getTextContent();
            			String resourceType = ((Element) nodeList.item(i)).getElementsByTagName("pd:resourceType").item(0).getTextContent();
            			// Reset for each activity so values from one activity never reach the next
            			// entry. An empty string is what gets written when a field is not found.
            			String endpointURL = new String();
            			String basicHttpAuthIdentity = new String();
            			String ID_UserName = new String();
            			String ID_Password = new String();
            			String NamingURL = new String();
            			String NamingPrincipal = new String();
            			String NamingCredential = new String();
            			String JMSUserName = new String();
            			String JMSPassword = new String();
            			Boolean HTTPFlag = false;
            			Boolean JmsFlag = false;
           
            			// The comparison ignores case. Every other activity type goes to the else
            			// branch, is reported there, and writes nothing because both flags stay
            			// false.
            			if (activityType.equalsIgnoreCase("com.tibco.plugin.soap.SOAPSendReceiveActivity")) {
            				System.out.println("[INFO] SOAP Process Found in - "+filePath);
                         
                         
            				// Searching for config node (child node) for further extracting its child nodes (for SOAP) for
            				// activity name:
            				// attributeName
                        
            				XPathExpression expr2 = xpath
            						.compile("//pd:activity[@name=" + quote + attributeName + quote + "]/config");
            				// The path searches the whole document, so every activity with this
            				// name is matched.
            				NodeList nodeList2 = (NodeList) expr2.evaluate(document, XPathConstants.NODESET);
            				// Each matched config that has an endpointURL element marks the
            				// activity as HTTP. When several activities share the name, the later
            				// config's values overwrite the earlier ones.
            				if (nodeList2.getLength() > 0) {
            					for (int j = 0; j < nodeList2.getLength(); j++) {		
            						if (((Element) nodeList2.item(j)).getElementsByTagName("endpointURL").item(0) != null)
            						{
            							System.out.println("[Info] SOAP over HTTP Connection Found");
            							HTTPFlag = true;
            				
            							// An endpointURL element that exists but is empty still
            							// sets the HTTP flag; the empty value is reported below
            							// and still written.
            							endpointURL = ((Element) nodeList2.item(j)).getElementsByTagName("endpointURL").item(0)
						                                    .getTextContent();
// checking if [basicHttpAuthIdentity] tag exists
                                    if (((Element) nodeList2.item(j)).getElementsByTagName("basicHttpAuthIdentity").item(0) == null) {
                                        System.out.println("[INFO] basicHttpAuthIdentity tag Not Found");

                                    } else {
                                        basicHttpAuthIdentity = ((Element) nodeList2.item(j)).getElementsByTagName("basicHttpAuthIdentity").item(0).getTextContent();
                                    }

                                    if (endpointURL.isEmpty()) // Check if endpointURL tag is empty
                                    {
                                        System.out.println("[Exception] endpointURL is 'NULL' for " + attributeName + "SOAP Process");
                                    }
                                    if (basicHttpAuthIdentity.isEmpty()) {
                                        System.out.println("[Exception] basicHttpAuthIdentity is 'NULL' for " + attributeName + "SOAP Process");
                                    } else {
                                        // basicHttpAuthIdentity tag found

                                        String fullIDPath = SharedResourceBasePath + basicHttpAuthIdentity;
                                        // Plain concatenation: base "/shared" plus identity
                                        // "/Identities/Svc.id" gives "/shared/Identities/Svc.id".
                                        File authIDPath = new File(fullIDPath);

                                        // Check if the identity file exists or not
                                        if (!authIDPath.exists()) {
                                            // A missing identity file is reported but does not
                                            // stop the run. Username and password stay empty, and
                                            // the HTTP entry is still written.
                                            System.err.println("ERROR!! " + basicHttpAuthIdentity + " does not Exists !!");
                                        } else {
                                            // This factory is not made namespace-aware, so the
                                            // unprefixed //identity path matches identity elements
                                            // by plain name.
                                            DocumentBuilderFactory factory1 = DocumentBuilderFactory.newInstance();
                                            factory1.setFeature("http://xml.org/sax/features/external-general-entities", false);
                                            factory1.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                                            DocumentBuilder builder1 = factory1.newDocumentBuilder();

                                            Document document1 = builder1.parse(fullIDPath);

                                            XPathFactory xPathfactory1 = XPathFactory.newInstance();
                                            XPath xpath1 = xPathfactory1.newXPath();
                                            XPathExpression expr1 = xpath1.compile("//identity"); // Search for "identity" node and extract its child
                                                                                                  // node details

                                            NodeList nodeList1 = (NodeList) expr1.evaluate(document1, XPathConstants.NODESET);
                                            if (nodeList1.getLength() > 0) {

                                                // When several identity elements exist, the last
                                                // one's username and password win. A missing
                                                // username or password element makes item(0) null
                                                // and ends the run through the catch.
                                                for (int k = 0; k < nodeList1.getLength(); k++) {

                                                    // username and password from identity file
                                                    ID_UserName = ((Element) nodeList1.item(k)).getElementsByTagName("username").item(0).getTextContent();
                                                    ID_Password = ((Element) nodeList1.item(k)).getElementsByTagName("password").item(0).getTextContent();

                                                }
                                            } else {
                                                System.out.println("[INFO] Identity does not exists");
                                            }

                                        }
                                    }
            					}



            				}
            				//for search for JMS 
            				XPathExpression expr3 = xpath.compile("//pd:activity[@name=" + quote + attributeName + quote + "]/config/sharedChannels/jmsChannel");
            				// This lookup runs even when an HTTP endpoint was found, so an
            				// activity can end up with both flags set.
            				NodeList nodeList3 = (NodeList) expr3.evaluate(document, XPathConstants.NODESET);
            				if(nodeList3.getLength()>0) {
            					// The values come from the last matching channel. Each of the five
            					// elements must exist, or getTextContent on null ends the run.
            					for (int k = 0; k < nodeList3.getLength(); k++) {
            						System.out.println("[Info] SOAP over JMS Connection Found");
            		              
            						JmsFlag = true;
            		
            						NamingURL = ((Element) nodeList3.item(k)).getElementsByTagName("NamingURL").item(0)
            								.getTextContent();
            						NamingPrincipal = ((Element) nodeList3.item(k)).getElementsByTagName("NamingPrincipal").item(0)
            								.getTextContent();
            						NamingCredential = ((Element) nodeList3.item(k)).getElementsByTagName("NamingCredential").item(0)
            								.getTextContent();
            						JMSUserName = ((Element) nodeList3.item(k)).getElementsByTagName("JMSUserName").item(0)
            								.getTextContent();
            						JMSPassword = ((Element) nodeList3.item(k)).getElementsByTagName("JMSPassword").item(0)
            								.getTextContent();
            					}
            				}

            			} else {
            				// Printed for every activity whose type is not the SOAP one, not only
            				// for malformed SOAP activities.
            				System.out.println("[Exception] Some of the node from " + attributeName + "SOAP Process was not found");
            			}

            			// Writing data to BWShared XML file
            			if (HTTPFlag && !JmsFlag) {
            				// An entry is written only when exactly one transport was found; if
            				// both flags or neither is set, nothing is written for this activity.
            				// escapeXml turns characters such as & and < into entities, so a URL
            				// a?x=1&y=2 is written as a?x=1&amp;y=2.
            				outSOAP.write("<BWSharedResource>");
            				outSOAP.write(System.getProperty("line.separator"));
            				outSOAP.write("	<name>" + StringEscapeUtils.escapeXml(attributeName) + "</name>"); 
            				outSOAP.write(System.getProperty("line.separator"));
							outSOAP.write("	<resourceType>" + StringEscapeUtils.escapeXml(resourceType) + "</resourceType>");
							outSOAP.write(System.getProperty("line.separator"));
							outSOAP.write("	<endpointURL>" + StringEscapeUtils.escapeXml(endpointURL) + "</endpointURL>");
            				outSOAP.write(System.getProperty("line.separator"));
            				outSOAP.write("	<basicHttpAuthIdentity>" + StringEscapeUtils.escapeXml(basicHttpAuthIdentity) + "</basicHttpAuthIdentity>");
            				outSOAP.write(System.getProperty("line.separator"));
            				outSOAP.write("	<config>");
            				outSOAP.write(System.getProperty("line.separator"));
            				outSOAP.write("		<username>" + StringEscapeUtils.escapeXml(ID_UserName) + "</username>");
            				outSOAP.write(System.getProperty("line.separator"));
            				outSOAP.write("		<password>" + StringEscapeUtils.escapeXml(ID_Password) + "</password>");
            				outSOAP.write(System.getProperty("line.separator"));
            				outSOAP.write("	</config>");
            				outSOAP.write(System.getProperty("line.separator"));
            				outSOAP.write("</BWSharedResource>");
            				outSOAP.write(System.getProperty("line.separator"));
            			} else if (!HTTPFlag && JmsFlag) {
            				// The JMS entry puts the naming and JMS credentials under config, in
            				// place of the endpoint and identity fields.
            				outSOAP.write("<BWSharedResource>");
            				outSOAP.write(System.getProperty("line.separator"));
            				outSOAP.write("	<name>" + StringEscapeUtils.escapeXml(attributeName) + "</name>"); 
            				outSOAP.write(System.getProperty("line.separator"));
							outSOAP.write("	<resourceType>" + StringEscapeUtils.escapeXml(resourceType) + "</resourceType>");
							outSOAP.write(System.getProperty("line.separator"));
							outSOAP.write("	<config>");
            				outSOAP.write(System.getProperty("line.separator"));
            				outSOAP.write("		<NamingURL>" + StringEscapeUtils.escapeXml(NamingURL) + "</NamingURL>");
            				outSOAP.write(System.getProperty("line.separator"));
            				outSOAP.write("		<NamingPrincipal>" + StringEscapeUtils.escapeXml(NamingPrincipal) + "</NamingPrincipal>");
            				outSOAP.write(System.getProperty("line.separator"));
            				outSOAP.write("		<NamingCredential>" + StringEscapeUtils.escapeXml(NamingCredential) + "</NamingCredential>");
            				outSOAP.write(System.getProperty("line.separator"));
            				outSOAP.write("		<JMSUserName>" + StringEscapeUtils.escapeXml(JMSUserName) + "</JMSUserName>");
            				outSOAP.write(System.getProperty("line.separator"));
            				outSOAP.write("		<JMSPassword>" + StringEscapeUtils.escapeXml(JMSPassword) + "</JMSPassword>");
            				outSOAP.write(System.getProperty("line.separator"));
            				outSOAP.write("	</config>");
            				outSOAP.write(System.getProperty("line.separator"));
            				outSOAP.write("</BWSharedResource>");
            				outSOAP.write(System.getProperty("line.separator"));
            			}
            			}

            		} // for

            	} catch (Exception e) {
            		// Any failure while parsing or reading one file stops the whole run with exit
            		// code 10. Files after it are not processed, and the root is never closed.
            		e.printStackTrace();
            		System.err.println("....Process terminating...");
            		System.err.println("....STATUS: FAILED");
            		System.exit(10);
            	}

            } // for
            // Reached only when every file was handled; close flushes the pending writes to the
            // file.
            outSOAP.write("</BWShared>");
            outSOAP.close();

        } catch (Exception e1) {
        	// Covers failures outside the per-file loop, such as creating the output file, writing
        	// the root tags or closing the writer.
        	e1.printStackTrace();
        	System.err.println("....Process terminating...");
            System.err.println("....STATUS: FAILED");
            System.exit(10);
        }

    }

}

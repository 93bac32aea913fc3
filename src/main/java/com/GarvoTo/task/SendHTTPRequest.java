/*
 * Finds HTTP request activities in process files and writes their connection settings into one XML
 * file. SearchHTTP narrows a list of paths to those for which Search.StringSearch matches the HTTP
 * request activity type name. FindHTTP starts the output file fresh and opens a BWShared root. It
 * then visits each distinct existing path once, skipping .serviceagent files. For each named
 * pd:activity of that type it reads server host, port, basic-auth settings and request URI, loads
 * username and password from the identity file when basic auth is required, and appends one
 * BWSharedResource block. Any exception in FindHTTP stops the JVM with status 10.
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

@SuppressWarnings("unused")
public class SendHTTPRequest {

	
	/**
	 * Returns a new list in input order, keeping duplicates; an empty input gives an empty list,
	 * and nothing is caught here, so an exception from the search reaches the caller.
	 */
	public static ArrayList<String> SearchHTTP(ArrayList<String> HTTPProcessPath) {

		System.out.println("[INFO] Searching for com.tibco.plugin.http.client.HttpRequestActivity in .process File ");

		String SearchString = "com.tibco.plugin.http.client.HttpRequestActivity";
		ArrayList<String> HTTPProcess = new ArrayList<String>();
		for (String http : HTTPProcessPath) {

			if (Search.StringSearch(SearchString, http)) {

				// Backslashes become forward slashes, so a Windows path such as a\b.process is
				// returned as a/b.process.
				HTTPProcess.add(http.replace("\\", "/"));

			}
		}
		return HTTPProcess;

	}

	/**
	 * SharedResourceBasePath is joined to each identity path by plain string concatenation, so any
	 * separator between them must already be in one of the two values.
	 */
	public static void FindHTTP(ArrayList<String> ProcessFilePath, String outHTTPXml, String SharedResourceBasePath) {

		try {
			
			// Transforming an empty document to the output file replaces whatever the file held
			// before, so the appends below start from a fresh file.
			DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
			DocumentBuilder docBuilder = docFactory.newDocumentBuilder();
			Document doc = docBuilder.newDocument();
			TransformerFactory transformerFactory = TransformerFactory.newInstance();
			Transformer transformer = transformerFactory.newTransformer();
			DOMSource source = new DOMSource(doc);
			StreamResult result = new StreamResult(new File(outHTTPXml));
			transformer.transform(source, result);

			// Append mode keeps what the transform just wrote at the top of the file.
			FileWriter outHTTP = new FileWriter(outHTTPXml, true);

			outHTTP.write(System.getProperty("line.separator"));

			outHTTP.write("<BWShared xmlns=\"http://www.tibco.com/schemas/SharedSchema\">");

			outHTTP.write(System.getProperty("line.separator"));
                    
                        // Entries are keyed by full path, so a path listed twice is processed once.
                        // Missing files are only reported and never added, so the next loop skips
                        // them.
                        HashSet<String> uniqueProcesses = new HashSet<String>(); 
            for(String filePath : ProcessFilePath){
                            filePath = filePath.replace("\\","/");
                            File f = new File(filePath);
                            if(!f.exists()){
                                    System.err.println("File does not exists:  "+filePath);
                                    System.err.println("Process Terminating...");
                System.err.println("STATUS: FAILED");
                            }
                            else{
                                    uniqueProcesses.add(filePath);
                                    
                            }
                    }    
            
			// Second pass over the original list, in input order, using the set built above to
			// decide which entries are processed.
			for (String filePath : ProcessFilePath) {

				String AttributeName;
				filePath = filePath.replace("\\", "/");
				if (uniqueProcesses.contains(filePath)) {

					// Removing the path makes a later copy of the same path fail the check above.
					uniqueProcesses.remove(filePath);
				

				// The extension is the text after the last dot: "a/b.process" gives "process". A
				// path with no dot yields the whole path, which is not "serviceagent", so that
				// file is parsed.
				String extension = filePath.substring(filePath.lastIndexOf(".") + 1);

				if (!extension.equals("serviceagent")) {
					try {

						// Namespace awareness is needed so that the pd and xsl prefixes in the
						// XPath expressions below resolve through the context set on the XPath.
						DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
						factory.setNamespaceAware(true);
						factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
						factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
						DocumentBuilder builder = factory.newDocumentBuilder();
						Document document = builder.parse(filePath);

						XPath xpath = XPathFactory.newInstance().newXPath();

						// Only pd and xsl are mapped; any other prefix resolves to the empty
						// namespace URI.
						xpath.setNamespaceContext(new NamespaceContext() {
							public String getNamespaceURI(String prefix) {
								String uri;
								if (prefix.equals("pd"))
									uri = "http://xmlns.tibco.com/bw/process/2003";
								else if (prefix.equals("xsl"))
									uri = "http://www.w3.org/1999/XSL/Transform";
								else
									uri = "";
								return uri;
							}

							// The following methods are not supported
							public String getPrefix(String namespaceURI) {
								throw new UnsupportedOperationException("Not supported yet.");
							}

							public Iterator<String> getPrefixes(String namespaceURI) {
								throw new UnsupportedOperationException("Not supported yet.");
							}

						});

						// Selects every pd:activity element that has a name attribute, at any
						// depth in the process document.
						XPathExpression expr1 = xpath.compile("//pd:activity[@name]");
						NodeList nodeList = (NodeList) expr1.evaluate(document, XPathConstants.NODESET);

						for (int i = 0; i < nodeList.getLength(); i++) {

							// AttributeName is reused for each activity and also appears in the
							// log messages below.
							AttributeName = nodeList.item(i).getAttributes().getNamedItem("name").getNodeValue();
							// The name is quoted in the XPath below with the quote it does not hold.
							String quote = AttributeName.contains("\"") ? "'" : "\"";

							// getElementsByTagName matches the literal qualified name pd:type and
							// takes the first descendant. An activity without it throws a
							// NullPointerException, which ends the run through the catch below.
							String activityType = ((Element) nodeList.item(i))
									.getElementsByTagName("pd:type").item(0).getTextContent();

							String resourceType = ((Element) nodeList.item(i))
									.getElementsByTagName("pd:resourceType").item(0).getTextContent();

							// Every field starts empty, so the isEmpty checks below work and
							// absent values are written as empty elements.
							String ID_config = new String();

							String serverHost = new String();
							String serverPort = new String();
							String requireBasicAuth = new String();
							String basicHttpAuthIdentity = new String();
							String ID_UserName = new String();
							String ID_Password = new String();
							String resourceURI = new String();
							Boolean HTTPFlag = false;

							// The type comparison ignores case; activities of other types write
							// nothing.
							if (activityType.equalsIgnoreCase("com.tibco.plugin.http.client.HttpRequestActivity")) {

								System.out.println("[INFO] HTTP Process Found in - " + filePath);

								// The unprefixed config step only matches config elements with no
								// namespace.
								XPathExpression expr2 = xpath
										.compile("//pd:activity[@name=" + quote + AttributeName + quote + "]/config");
								NodeList nodeList2 = (NodeList) expr2.evaluate(document, XPathConstants.NODESET);

								if (nodeList2.getLength() > 0) {

									// With several matching config elements, each one that has a
									// serverhost overwrites the values taken from earlier ones.
									for (int j = 0; j < nodeList2.getLength(); j++) {

										Element configNode = (Element) nodeList2.item(j);

										// A config without serverhost leaves HTTPFlag false, so it
										// neither sets values nor causes a block to be written.
										if (configNode.getElementsByTagName("serverhost").item(0) != null) {

											HTTPFlag = true;

											serverHost = ((Element) nodeList2.item(j))
													.getElementsByTagName("serverhost").item(0).getTextContent();

											if (((Element) nodeList2.item(j)).getElementsByTagName("serverport")
													.item(0) != null) {

												serverPort = ((Element) nodeList2.item(j))
														.getElementsByTagName("serverport").item(0).getTextContent();
											} else {
												serverPort = "";
											}

											// When requireBasicAuth is absent, it and
											// basicHttpAuthIdentity stay empty, so none of the
											// auth branches below runs and the credentials stay
											// empty.
											if (((Element) nodeList2.item(j))
													.getElementsByTagName("requireBasicAuth").item(0) == null) {
												System.out.println("[INFO] basicHttpAuthIdentity tag Not Found");
											} else {

												requireBasicAuth = ((Element) nodeList2.item(j))
														.getElementsByTagName("requireBasicAuth").item(0)
														.getTextContent();

												basicHttpAuthIdentity = ((Element) nodeList2.item(j))
														.getElementsByTagName("basicHttpAuthIdentity").item(0)
														.getTextContent();

											}

											if (serverHost.isEmpty()) {
												System.out.println(
														"[Exception] serverHost is 'NULL' for " + AttributeName + "HTTP Process");
											}

											if (serverPort.isEmpty()) {
												System.out.println(
														"[Exception] serverPort is 'NULL' for " + AttributeName + "HTTP Process");
											}

											// Only the value "true" (any case) together with a
											// non-empty identity leads to loading credentials;
											// "false" only logs, and any other value such as empty
											// does nothing.
											if (requireBasicAuth.equalsIgnoreCase("true") && basicHttpAuthIdentity.isEmpty()) {
												System.out.println(
														"[Exception] basicHttpAuthIdentity is 'NULL' for " + AttributeName + "HTTP Process");
											} else if (requireBasicAuth.equalsIgnoreCase("false")) {
												System.out.println(
														"[Exception] requireBasicAuth is false' for " + AttributeName + "HTTP Process");
											} else if (requireBasicAuth.equalsIgnoreCase("true")
													&& !basicHttpAuthIdentity.isEmpty()) {

												
												// For example, a base of "/shared" and an identity
												// of "/Res/Id.id" give "/shared/Res/Id.id".
												String fullIDPath = SharedResourceBasePath + basicHttpAuthIdentity;
												File authIDPath = new File(fullIDPath);

												if (!authIDPath.exists()) {
													System.err.println("ERROR!! " + basicHttpAuthIdentity + " does not Exists !!");
													
												} else {

													// This factory is not namespace aware, so //identity
													// matches only elements whose tag name is exactly
													// identity.
													DocumentBuilderFactory factory1 = DocumentBuilderFactory.newInstance();
													factory1.setFeature("http://xml.org/sax/features/external-general-entities", false);
													factory1.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

													DocumentBuilder builder1 = factory1.newDocumentBuilder();
													Document document1 = builder1.parse(fullIDPath);

													XPathFactory xPathfactory1 = XPathFactory.newInstance();
													XPath xpath1 = xPathfactory1.newXPath();

													XPathExpression expr1_ID = xpath1
															.compile("//identity");

													NodeList nodeList1 = (NodeList) expr1_ID.evaluate(document1,
															XPathConstants.NODESET);

													if (nodeList1.getLength() > 0) {

														// If several identity elements exist, the last one's
														// username and password are kept.
														for (int k = 0; k < nodeList1.getLength(); k++) {

															ID_UserName = ((Element) nodeList1.item(k))
																	.getElementsByTagName("username").item(0)
																	.getTextContent();

															ID_Password = ((Element) nodeList1.item(k))
																	.getElementsByTagName("password").item(0)
																	.getTextContent();
														}
													} else {
														System.out.println("[INFO] Identity does not exists");
													}
												}
											}
										}
									}
								} else {
									System.out.println(
											"[Exception] Some of the node from " + AttributeName + "SOAP Process was not found");
								}

								// *ResourceURI*

								XPathExpression expr3 = xpath
										.compile("//pd:activity[@name=" + quote + AttributeName
												+ quote + "]/pd:inputBindings/RequestActivityInput/RequestURI/xsl:value-of"
												+ "[@select]");
								NodeList nodeList3 = (NodeList) expr3.evaluate(document, XPathConstants.NODESET);

								if (nodeList3.getLength() > 0) {

									// Only the first matching value-of is used, and it is read
									// from its select attribute.
									resourceURI = nodeList3.item(0).getAttributes().getNamedItem("select").getNodeValue();

									// A reference such as
									// "$_globalVariables/ns:GlobalVariables/HTTP/Host" becomes
									// "%%HTTP/Host%%": the +16 skips the 15 letters of
									// GlobalVariables plus the following slash. Any other select
									// value is written unchanged.
									if (resourceURI.startsWith("$_globalVariables")
											&& resourceURI.contains("GlobalVariables")) {

										resourceURI = "%%"
												+ resourceURI.substring(resourceURI.indexOf("GlobalVariables") + 16)
												+ "%%";

									} // End If Cond

								} // End If Cond

								// One block is written per HTTP activity whose config supplied a
								// serverhost.
								if (HTTPFlag) {

									outHTTP.write("<BWSharedResource>");

									outHTTP.write(System.getProperty("line.separator"));

									// Values are escaped as XML text.
									outHTTP.write("	<name>" + StringEscapeUtils.escapeXml(AttributeName) + "</name>");

									outHTTP.write(System.getProperty("line.separator"));

									outHTTP.write("	<resourceType>" + StringEscapeUtils.escapeXml(resourceType) + "</resourceType>");

									outHTTP.write(System.getProperty("line.separator"));

									outHTTP.write("	<serverHost>" + StringEscapeUtils.escapeXml(serverHost) + "</serverHost>");

									outHTTP.write(System.getProperty("line.separator"));

									outHTTP.write("	<serverPort>" + StringEscapeUtils.escapeXml(serverPort) + "</serverPort>");

									outHTTP.write(System.getProperty("line.separator"));

									outHTTP.write("	<requestURI>" + StringEscapeUtils.escapeXml(resourceURI) + "</requestURI>");

									outHTTP.write(System.getProperty("line.separator"));

									outHTTP.write("	<basicHttpAuthIdentity>" + StringEscapeUtils.escapeXml(basicHttpAuthIdentity)
											+ "</basicHttpAuthIdentity>");

									outHTTP.write(System.getProperty("line.separator"));

									outHTTP.write("	<config>");

									outHTTP.write(System.getProperty("line.separator"));

									// Username and password stay empty unless an identity file was
									// found and parsed.
									outHTTP.write("		<usernameHttp>" + StringEscapeUtils.escapeXml(ID_UserName) + "</usernameHttp>");

									outHTTP.write(System.getProperty("line.separator"));

									outHTTP.write("		<passwordHttp>" + StringEscapeUtils.escapeXml(ID_Password) + "</passwordHttp>");

									outHTTP.write(System.getProperty("line.separator"));

									outHTTP.write("	</config>");

									outHTTP.write(System.getProperty("line.separator"));

									outHTTP.write("</BWSharedResource>");

									outHTTP.write(System.getProperty("line.separator"));

                                                    }

							}
						}
						}

						catch (Exception e) {

							// One failing file stops the whole run, so later files are not
							// processed.
							e.printStackTrace();
							System.err.println("....Process terminating...");
							System.err.println("....STATUS: FAILED");
							System.exit(10);
						}
					}
				}
			}
			// The root is closed even when no block was written, leaving an empty BWShared
			// element.
			outHTTP.write("</BWShared>");
			outHTTP.close();

		} catch (Exception e) {
			// Failures outside the per-file loop also end the JVM with status 10.
			e.printStackTrace();
			System.err.println("....Process terminating...");
			System.err.println("....STATUS: FAILED");
			System.exit(10);
		}

	}

}

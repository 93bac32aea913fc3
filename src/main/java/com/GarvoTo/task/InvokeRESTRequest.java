/*
 * Finds TIBCO process files that contain REST activities and writes their connection settings to
 * an XML file. SearchREST keeps the paths whose files Search.StringSearch matches against the
 * RestActivity class name. FindREST parses each distinct existing process file with a
 * namespace-aware DOM and XPath and picks pd:activity elements of the RestActivity type. For each
 * one it reads restURI, authChoiceUI and, for basic authentication, the username and password from
 * the activity's config. It appends one BWSharedResource per activity inside a BWShared root. Any
 * parse or lookup failure makes the JVM exit with status 10.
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

public class InvokeRESTRequest
{

	/**
	 * @see This SearchREST method is used to search for the process file which contains REST activity using the process file path which is stored in a ArrayList and returns a ArrayList to the REST Process path
	 * @param RESTProcessPath
	 * @return RESTProcess
	 */
	public static ArrayList<String> SearchREST(ArrayList<String> RESTProcessPath)
	{
		System.out.println("[INFO] Searching for com.tibco.plugin.json.activities.RestActivity in .process File ");
		String SearchString = "com.tibco.plugin.json.activities.RestActivity";
		ArrayList<String> RESTProcess = new ArrayList<String>();
		// Input order and duplicates are kept, and each kept path is stored with backslashes
		// turned into forward slashes.
		for(String REST1:RESTProcessPath)
		{
			if(Search.StringSearch(SearchString, REST1))
			{
				RESTProcess.add(REST1.replace("\\", "/"));
			}
		}
		return RESTProcess;

	}

	/**
	 * @see This FindREST method is used to find the activity in the process file by parsing the .process document using Xpath and stores the activity which is required
	 * @param ProcessFilePath
	 * @param outRESTXml
	 */
	public static void FindREST(ArrayList<String> ProcessFilePath, String outRESTXml)
	{
		try
		{
			DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
			DocumentBuilder docBuilder = docFactory.newDocumentBuilder();
			// An empty document is written first so the output starts with the XML declaration
			Document doc = docBuilder.newDocument();

			TransformerFactory transformerFactory = TransformerFactory.newInstance();
			Transformer transformer = transformerFactory.newTransformer();
			DOMSource source = new DOMSource(doc);
			StreamResult result = new StreamResult(new File(outRESTXml));
			// The transform truncates any earlier content of outRESTXml, so the appends below
			// start from a fresh file.
			transformer.transform(source, result);

			// The writer opens in append mode, so everything written through it follows the XML
			// declaration already in the file.
			@SuppressWarnings("resource")
			FileWriter outREST = new FileWriter(outRESTXml,true);
			outREST.write(System.getProperty("line.separator"));
			outREST.write("<BWShared xmlns=\"http://www.tibco.com/schemas/SharedSchema\">");
			outREST.write(System.getProperty("line.separator"));


			// The set holds full paths, so a path listed twice is processed once.
			HashSet<String> uniqueProcesses = new HashSet<>();

			// Check all the files in the beginning and collect file names
			for(String filePath : ProcessFilePath)
			{
				// Separators are normalised before the path goes into the set, so the same file
				// given with either separator becomes one key.
				filePath = filePath.replace("\\", "/");
				File f = new File(filePath);
				if(!f.exists())
				{
					System.err.println("File does not exists:  "+ filePath);
					System.err.println("Process Terminating...");
					System.err.println("STATUS: FAILED");
					// A missing file is reported and left out of the set; the loop carries on with
					// the remaining paths.
					continue;
				}
				uniqueProcesses.add(filePath); 
			}

			// The second pass goes through the paths in input order and handles only those that
			// passed the existence check.
			for(String filePath : ProcessFilePath)
			{
				filePath = filePath.replace("\\", "/");
				// Each path is removed once handled, so later copies of it are skipped.
				if(!uniqueProcesses.contains(filePath))
				{
					continue;
				}
				else
				{
					uniqueProcesses.remove(filePath);
				}

				// The text after the last dot is the extension: "a/b.serviceagent" gives
				// "serviceagent". A path with no dot gives lastIndexOf -1 and substring(0), the
				// whole path, so it is not skipped.
				String extension = filePath.substring(filePath.lastIndexOf(".") + 1);
				if(extension.equals("serviceagent"))
				{
					// serviceAgent wouldn't have jdbc connections/shared resources
					continue;
				}

				try 
				{
					DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
					// Namespace awareness lets the pd prefix in the XPath below match the process
					// namespace.
					factory.setNamespaceAware(true); // never forget this!
					// With both entity features off, the parser does not load external entities
					// while reading the process file.
					factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
					factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
					DocumentBuilder builder = factory.newDocumentBuilder();
					Document document = builder.parse(filePath);
					XPath xpath = XPathFactory.newInstance().newXPath();

					// Only the pd prefix is mapped; any other prefix resolves to the empty string.
					xpath.setNamespaceContext(new NamespaceContext()
					{
						@Override
						public String getNamespaceURI(String prefix)
						{
							if(prefix.equals("pd"))
							{
								return "http://xmlns.tibco.com/bw/process/2003";
							}
							else
								return "";
						}
						@Override
						public String getPrefix(String namespaceURI)
						{
							throw new UnsupportedOperationException("Not supported yet.");
						}
						@SuppressWarnings("rawtypes")
						@Override
						public Iterator getPrefixes(String namespaceURI)
						{
							throw new UnsupportedOperationException("Not supported yet.");
						}
					});
					// Matches every pd:activity with a name attribute at any depth in the
					// document.
					XPathExpression expr = xpath.compile("//pd:activity[@name]");
					NodeList nodeList = (NodeList) expr.evaluate(document, XPathConstants.NODESET);
					for (int i = 0; i < nodeList.getLength(); i++)
					{
						String attributeName =  nodeList.item(i).getAttributes().getNamedItem ("name").getNodeValue();
						// The name is quoted in the XPath below with the quote it does not hold.
						String quote = attributeName.contains("\"") ? "'" : "\"";
						// getElementsByTagName matches the qualified name, so these lookups depend
						// on the file using the literal pd prefix. If pd:type or pd:resourceType
						// is missing, item(0) is null and the call throws, which ends the JVM
						// through the catch below.
						String activityType = ((Element)(nodeList.item(i))).getElementsByTagName("pd:type").item(0).getTextContent();
						String resourceType = ((Element)(nodeList.item(i))).getElementsByTagName("pd:resourceType").item(0).getTextContent();
						String restURI = new String();
						String basicRESTAuthIdentity = new String();
						String ID_UserName  = new String();
						String ID_Password = new String();
						// This is set only when a config holding a restURI is found, and only then
						// is an entry written for the activity.
						Boolean RESTFlag = false;
						if(activityType.equalsIgnoreCase("com.tibco.plugin.json.activities.RestActivity"))
						{
							System.out.println("[INFO] REST Process Found in - "+filePath);
							// The activity is looked up again by name from the document root. If
							// two activities share a name, the config blocks of both match, and
							// the last one with a restURI decides the values. For a name like a"b
							// the quote is ', which gives //pd:activity[@name='a"b']/config.
							XPathExpression expr2 = xpath.compile("//pd:activity[@name="+quote+attributeName+quote+"]/config");
							NodeList nodeList2 = (NodeList) expr2.evaluate(document, XPathConstants.NODESET);
							if(nodeList2.getLength() > 0)
							{
								for(int j=0; j<nodeList2.getLength(); j++)
								{
									// The search covers all descendants of config, not only its
									// direct children.
									if((((Element)(nodeList2.item(j))).getElementsByTagName("restURI").item(0))!=null)
									{
										{
											System.out.println("[Info] Invoke REST Connection Found");
											RESTFlag = true;
											restURI  = ((Element)(nodeList2.item(j))).getElementsByTagName("restURI").item(0).getTextContent();
											// If authChoiceUI is absent, basicRESTAuthIdentity
											// stays empty and is reported by the empty check
											// below.
											if((((Element)(nodeList2.item(j))).getElementsByTagName("authChoiceUI").item(0))==null)
											{
												System.out.println("[INFO] authChoiceUI tag Not Found");
											}
											else
											{
												basicRESTAuthIdentity = ((Element)(nodeList2.item(j))).getElementsByTagName("authChoiceUI").item(0).getTextContent();
											}
											if(restURI.isEmpty())
												System.out.println("[Exception] restURI is 'NULL' for " +attributeName+ "Invoke REST Process");
											if(basicRESTAuthIdentity.isEmpty())
												System.out.println("[Exception] authChoiceUI is 'NULL' for " +attributeName+ "Invoke REST Process");
											else
											{
												if(basicRESTAuthIdentity.equalsIgnoreCase("Basic Authentication"))
												{
													// Username and password are read only for "Basic
													// Authentication", ignoring case. Any other choice
													// leaves them empty, and empty usernameRest and
													// passwordRest elements are written. A basic-auth
													// config without a username or password element
													// throws here.
													ID_UserName =((Element)(nodeList2.item(j))).getElementsByTagName("username").item(0).getTextContent();
													ID_Password =((Element)(nodeList2.item(j))).getElementsByTagName("password").item(0).getTextContent();
												}
												else if (basicRESTAuthIdentity.equalsIgnoreCase("No Authentication"))
												{
													System.out.println("[Exception] authChoiceUI is 'No Authentication' for " +attributeName+ "Invoke REST Process");
												}
												else
												{
													System.out.println("[Exception] authChoiceUI is '"+basicRESTAuthIdentity+"' for " +attributeName+ "Invoke REST Process");
												}
											}
										}
									}
								}
							}

							else{
								// This branch runs when the activity has no config child at all.
								System.out.println("[Exception] Some of the node from "+ attributeName + "Invoke Rest Process was not found");
							}
							// The values written come from the last config that held a restURI.
							if(RESTFlag == true)
							{
								outREST.write("<BWSharedResource>");
								outREST.write(System.getProperty("line.separator"));
								// Each value is XML-escaped, so a name such as a&b is written as
								// a&amp;b and does not break the output.
								outREST.write("	<name>"+StringEscapeUtils.escapeXml(attributeName)+"</name>");
								outREST.write(System.getProperty("line.separator"));
								outREST.write("	<resourceType>"+StringEscapeUtils.escapeXml(resourceType)+"</resourceType>");
								outREST.write(System.getProperty("line.separator"));
								outREST.write("	<restURI>"+StringEscapeUtils.escapeXml(restURI)+"</restURI>");
								outREST.write(System.getProperty("line.separator"));
								outREST.write("	<basicRESTAuthIdentity>"+StringEscapeUtils.escapeXml(basicRESTAuthIdentity)+"</basicRESTAuthIdentity>");
								outREST.write(System.getProperty("line.separator"));
								outREST.write("	<config>");
								outREST.write(System.getProperty("line.separator"));
								outREST.write("		<usernameRest>"+StringEscapeUtils.escapeXml(ID_UserName)+"</usernameRest>");
								outREST.write(System.getProperty("line.separator"));
								outREST.write("		<passwordRest>"+StringEscapeUtils.escapeXml(ID_Password)+"</passwordRest>");
								outREST.write(System.getProperty("line.separator"));
								outREST.write("	</config>");
								outREST.write(System.getProperty("line.separator"));
								outREST.write("</BWSharedResource>");
								outREST.write(System.getProperty("line.separator"));

							}
						}
					}
				}

				catch(Exception e)
				{
					e.printStackTrace();
					System.err.println("....Process terminating...");
					System.err.println("....STATUS: FAILED");
					// A failure in any one file ends the whole JVM before the closing </BWShared>
					// is written.
					System.exit(10);
				} // catch end
			} // for loop end

			// The root is closed only after every path has been handled.
			outREST.write("</BWShared>");
			outREST.close();
		}
		catch(Exception e1)
		{
			// Failures outside the per-file loop, such as an unwritable output file, also end
			// the JVM with status 10.
			e1.printStackTrace();
			System.err.println("....Process terminating...");
			System.err.println("....STATUS: FAILED");
			System.exit(10);
		}
	} //method end

} //class end

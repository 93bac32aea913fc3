/*
 * Builds combined XML files from several inputs. Merge and Merge_Generic serialise each input file
 * without its XML declaration and join the results in list order. The matching
 * Merge_XML_DECLARATION method then rewrites the output path as a declaration plus a root element
 * around that joined text: BWShared for Merge, ApplBWShared for Merge_Generic. Merge_Shared
 * instead copies the children of one file's BWShared element into another file's BWShared element
 * and rewrites that file. Caught errors end the JVM with status 10.
 */
package com.GarvoTo.task;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class MergeXML
{
	public static void Merge(ArrayList<String> XMLNamesPath, String XMLNamesPath_output)
	{
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		try{
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			BufferedWriter out = new BufferedWriter(new FileWriter(XMLNamesPath_output));
			StringBuffer text_to_Append = new StringBuffer();
			// Files are joined in list order. An empty list gives a root element that holds only
			// line separators.
			for(int i=0;i<XMLNamesPath.size();i++)
			{   
				DocumentBuilder builder = factory.newDocumentBuilder();
				// Each file is parsed with external entities turned off, and any parse error ends
				// the JVM through the catch below.
				Document document = builder.parse(XMLNamesPath.get(i));
				//get the transfomer factory
				Transformer t = TransformerFactory.newInstance().newTransformer();

				//this removes the xml declaration (<?xml version='1.0'?>)
				t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");

				//build xml as String
				DOMSource source = new DOMSource(document);
				StreamResult result = new StreamResult(new StringWriter());
				t.transform(source, result);
				String xmlString = result.getWriter().toString();  
				out.write(xmlString);	
				// Each fragment is followed by a line separator, and this buffer is what ends up
				// inside the root element.
				text_to_Append.append(xmlString);
				text_to_Append.append(System.getProperty("line.separator"));
			}
			out.close();
			Merge_XML_DECLARATION(XMLNamesPath_output, text_to_Append.toString());
		}
		catch(Exception e)
		{
			e.printStackTrace();
			System.exit(10);
		}
	}

	/**
	 * Rewrites XMLNamesPath_temp from scratch as the XML declaration followed by text_to_Append
	 * inside a BWShared root in the SharedSchema namespace. The text is written unchanged, so the
	 * output is well-formed only if the text is well-formed element content.
	 */
	public static void Merge_XML_DECLARATION(String XMLNamesPath_temp, String text_to_Append)
	{
		try{
			DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
			DocumentBuilder docBuilder = docFactory.newDocumentBuilder();
			// An empty document is written first so the output starts with the XML declaration
			Document doc = docBuilder.newDocument();

			TransformerFactory transformerFactory = TransformerFactory.newInstance();
			Transformer transformer = transformerFactory.newTransformer();
			DOMSource source = new DOMSource(doc);
			StreamResult result = new StreamResult(new File(XMLNamesPath_temp));
			// The transform truncates the file, so anything Merge wrote to the same path earlier
			// is replaced.
			transformer.transform(source, result);

			// The writer opens in append mode so the declaration stays in front of the root
			// element.
			FileWriter outCmp = new FileWriter(XMLNamesPath_temp,true);
			outCmp.write(System.getProperty("line.separator"));
			outCmp.write("<BWShared xmlns=\"http://www.tibco.com/schemas/SharedSchema\">");
			outCmp.write(System.getProperty("line.separator"));
			outCmp.write(text_to_Append);
			outCmp.write(System.getProperty("line.separator"));
			outCmp.write("</BWShared>");
			outCmp.close();
		}
		catch(Exception e)
		{
			e.printStackTrace();
			System.exit(10);
		}
	}
	/**
	 * Follows the same steps as Merge, but the wrapping is done by Merge_XML_DECLARATION_Generic.
	 */
	public static void Merge_Generic(ArrayList<String> XMLNamesPath, String XMLNamesPath_output)
	{
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		try{
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			BufferedWriter out = new BufferedWriter(new FileWriter(XMLNamesPath_output));
			StringBuffer text_to_Append = new StringBuffer();
			for(int i=0;i<XMLNamesPath.size();i++)
			{   
				DocumentBuilder builder = factory.newDocumentBuilder();
				Document document = builder.parse(XMLNamesPath.get(i));
				//get the transfomer factory
				Transformer t = TransformerFactory.newInstance().newTransformer();

				//this removes the xml declaration (<?xml version='1.0'?>)
				t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");

				//build xml as String
				DOMSource source = new DOMSource(document);
				StreamResult result = new StreamResult(new StringWriter());
				t.transform(source, result);
				String xmlString = result.getWriter().toString();  
				out.write(xmlString);	
				text_to_Append.append(xmlString);
				text_to_Append.append(System.getProperty("line.separator"));
			}
			out.close();
			Merge_XML_DECLARATION_Generic(XMLNamesPath_output, text_to_Append.toString());
		}
		catch(Exception e)
		{
			e.printStackTrace();
			System.exit(10);
		}
	}
	/**
	 * Uses the same layout as Merge_XML_DECLARATION, but the root is ApplBWShared in the
	 * MergedSchema namespace.
	 */
	public static void Merge_XML_DECLARATION_Generic(String XMLNamesPath_temp, String text_to_Append)
	{
		try{
			DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
			DocumentBuilder docBuilder = docFactory.newDocumentBuilder();
			// An empty document is written first so the output starts with the XML declaration
			Document doc = docBuilder.newDocument();

			TransformerFactory transformerFactory = TransformerFactory.newInstance();
			Transformer transformer = transformerFactory.newTransformer();
			DOMSource source = new DOMSource(doc);
			StreamResult result = new StreamResult(new File(XMLNamesPath_temp));
			transformer.transform(source, result);

			FileWriter outCmp = new FileWriter(XMLNamesPath_temp,true);
			outCmp.write(System.getProperty("line.separator"));
			outCmp.write("<ApplBWShared xmlns=\"http://www.tibco.com/schemas/Import/MergedSchema.xsd\">");
			outCmp.write(System.getProperty("line.separator"));
			outCmp.write(text_to_Append);
			outCmp.write(System.getProperty("line.separator"));
			outCmp.write("</ApplBWShared>");
			outCmp.close();
		}
		catch(Exception e)
		{
			e.printStackTrace();
			System.exit(10);
		}
	}

	/**
	 * Copies all children of the first BWShared element in ResourceXML into the first BWShared element
	 * in SharedXML. SharedXML is then rewritten in place with indentation. Errors exit with status
	 * 10.
	 */
	public static void Merge_Shared(String SharedXML, String ResourceXML)
	{
		//get the factory

		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();

		try
		{
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			DocumentBuilder db = dbf.newDocumentBuilder();
			Document doc = db.parse(new File(SharedXML)); //first file
			Document doc2 = db.parse(new File(ResourceXML));

			// Only item(0) is used, so the first BWShared in document order receives the nodes. If
			// SharedXML has no BWShared, appendChild on null throws a NullPointerException, which
			// the catches below do not handle.
			NodeList ndListFirstFile = doc.getElementsByTagName("BWShared"); //get a node list from first file
			// If ResourceXML has no BWShared element, this throws a NullPointerException, which none
			// of the catches below handle.
			NodeList nodes1 = doc2.getElementsByTagName("BWShared").item(0).getChildNodes();
			
			// importNode copies nodes without removing them from doc2, so the length of nodes1
			// stays fixed while the loop runs. Whitespace text nodes are copied as well.
			for (int i = 0; i < nodes1.getLength(); i++)
			{
			    // A node from another Document cannot be appended directly, so a deep import
			    // copies it and its whole subtree into doc first.
			    Node n = doc.importNode(nodes1.item(i),true);
			    ndListFirstFile.item(0).appendChild(n);
			}

			TransformerFactory tFactory = TransformerFactory.newInstance();
			Transformer transformer = tFactory.newTransformer();
			transformer.setOutputProperty(OutputKeys.INDENT, "yes"); 
			DOMSource source = new DOMSource(doc);
			// The result is serialised to a string before SharedXML is opened for writing, so a
			// transform failure leaves the original file as it was.
			StreamResult result = new StreamResult(new StringWriter());
			transformer.transform(source, result);
			
			Writer output = new BufferedWriter(new FileWriter(new File(SharedXML)));
			String xmlOutput = result.getWriter().toString(); //xml output
			 output.write(xmlOutput);
			 output.close();
		}
		catch(ParserConfigurationException e)
		{
			e.printStackTrace();
				System.err.println("....Process terminating...");
				System.err.println("....STATUS: FAILED");
				System.exit(10);
		}
		catch (SAXException e) 
		{
			e.printStackTrace();
			System.err.println("....Process terminating...");
			System.err.println("....STATUS: FAILED");
			System.exit(10);
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
			System.err.println("....Process terminating...");
			System.err.println("....STATUS: FAILED");
			System.exit(10);
		}
		catch (TransformerException e) 
		{
			e.printStackTrace();
			System.err.println("....Process terminating...");
			System.err.println("....STATUS: FAILED");
			System.exit(10);
		}
	}
}

/*
 * Builds shared-resource XML fragments and GV value maps from connection resource files, driven by
 * property files under conf in the working directory. searchGVToMerge picks the connection name
 * and type by file extension. It takes the XPaths listed for that extension in
 * GvsToMerge.properties and appends a BWSharedResource block holding the serialized matches to a
 * per-connection file; nodeToString does that serialization and strips AEService: and ADB:
 * prefixes. searchGVFromConnns evaluates each key of GVsToBeModified.properties as an XPath and
 * maps the GV names found to that key's value. The static methods share no state.
 */
package com.GarvoTo.task;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathFactory;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Static helpers for connection resource files; each call parses its file and reads its property
 * file anew.
 */
public class SharedConnections {

    ArrayList<String> listOfGVs = new ArrayList<>();

    /**
     * Appends one BWSharedResource block for the connection in filePath to "<connName>_Shared.xml"
     * under tempConnPath and returns that file's absolute path. If an error occurs, it returns null.
     */
    public static String searchGVToMerge(String filePath, String tempConnPath) {
        // shareFilePath stays null until the output file name is known, and is reset to null on
        // any failure.
        String shareFilePath = null;
        FileWriter outCmp = null;

        try {

            ArrayList<String> gVFromProp = new ArrayList<>();

            // The conf directory is found relative to the current working directory, not to
            // filePath.
            String projAbsPath = new File("").getAbsolutePath();
            projAbsPath = projAbsPath.replace("\\", "/");
            // The extension selects both the property key and the parsing branch: "x/y/Conn.adb"
            // gives "adb".
            String fileExt = filePath.substring(filePath.lastIndexOf(".") + 1);
            String resourceType = null;
            String connName = null;
            String attrName = null;

            // Reading the Property file to merge the GV.
            Properties props = new Properties();

            // A missing property file is only logged, so props stays empty, attrName stays null
            // and no GV paths are copied.
            try {

                try (FileInputStream in = new FileInputStream(projAbsPath + "/conf/" + "/MergeSpecificGV/" + "GvsToMerge.properties")) {
                    props.load(in);
                }
                System.out.println("[INFO] Loading the property file for merging the GV");

            } catch (IOException ex) {

                System.out.println("[Exception] Not able to load the property file ");
            }

            Set<Object> keys = props.keySet();

            // Only the key equal to the extension is used. Its comma-separated entries are not
            // trimmed: "/a/@name,/a/b" makes attrName "/a/@name" and copies "/a/b". If several
            // entries qualify as name paths, the last one wins.
            for (Object k : keys) {
                String key = (String) k;
                System.out.println("KEY" + key);
                if (key.equals(fileExt)) {

                    String value = props.getProperty(key);

                    List<String> gvList = new ArrayList<String>(Arrays.asList(value.split(",")));

                    for (String gvName : gvList) {

                        if (gvName.contains("@name") || gvName.contains("instanceId")) {
                            attrName = gvName;
                        } else {
                            gVFromProp.add(gvName);
                        }

                    }

                }
            }

            String aarName = null;
            File xmlFile = new File(filePath);
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            // Namespace-unaware parsing, so element names keep their prefixes as literal text.
            dbFactory.setNamespaceAware(false);
            dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
            Document doc = dBuilder.parse(xmlFile);
            XPath xPath = XPathFactory.newInstance().newXPath();
            // Elements come in document order; the loop stops at the first element for which a
            // connection name is found.
            NodeList nList = doc.getElementsByTagName("*");

            for (int temp = 0; temp < nList.getLength(); temp++) {
                Node nNode = nList.item(temp);

                if (nNode.getNodeType() == Node.ELEMENT_NODE) {
                    Element eElement = (Element) nNode;

                    // For bcsc files the first name and resourceType below the current element are
                    // taken; since both text values are non-null, the loop ends at the root
                    // element. A missing tag throws and the method returns null.
                    if (fileExt.equals("bcsc")) {

                        connName = eElement.getElementsByTagName("name").item(0).getTextContent();
                        resourceType = eElement.getElementsByTagName("resourceType").item(0).getTextContent();

                        if (connName != null & resourceType != null) {
                            break;
                        }

                    }

                    if (fileExt.equals("smartmapperermodel")) {

                        // A STRING evaluation gives an empty string rather than null when nothing
                        // matches, so this branch stops at the first element. A null attrName
                        // makes compile throw, and the method returns null.
                        connName = (String) xPath.compile(attrName).evaluate(doc, XPathConstants.STRING);
                        resourceType = "SmartMapper";

                        if (connName != null) {
                            break;
                        }
                    }

                    if (fileExt.equals("adfiles")) {

                        connName = (String) xPath.compile(attrName).evaluate(doc, XPathConstants.STRING);
                        resourceType = "FileAdapter";
                        // aarName is the path segment after "TempAarUnZipDir/":
                        // ".../TempAarUnZipDir/MyApp/res/x.adfiles" gives "MyApp". Without that
                        // marker it is null and ArchName is omitted.
                        aarName = StringUtils.substringBetween(filePath, "TempAarUnZipDir/", "/");

                        if (connName != null) {
                            break;
                        }
                    }

                    if (fileExt.equals("adb")) {

                        connName = (String) xPath.compile(attrName).evaluate(doc, XPathConstants.STRING);
                        System.out.println("[connName]" + connName);
                        resourceType = "ADB";
                        aarName = StringUtils.substringBetween(filePath, "TempAarUnZipDir/", "/");

                        if (connName != null) {
                            break;
                        }
                    }

                }

            }
            // For example, tempConnPath "/tmp/c" and connName "Db1" give "/tmp/c/Db1_Shared.xml".
            File sharedPath = new File(tempConnPath + "/" + connName + "_Shared" + ".xml");
            shareFilePath = sharedPath.getAbsolutePath();

            // Append mode means repeated calls for the same connection add further blocks to one
            // file, with no root element around them.
            outCmp = new FileWriter(shareFilePath, true);

            outCmp.write(System.getProperty("line.separator"));
            outCmp.write("<BWSharedResource>");
            outCmp.write(System.getProperty("line.separator"));

            if (aarName != null) {

                outCmp.write("	<ArchName>");
                outCmp.write(StringEscapeUtils.escapeXml(aarName));
                outCmp.write("</ArchName>");
                outCmp.write(System.getProperty("line.separator"));

            }

            outCmp.write("	<name>");
            outCmp.write(StringEscapeUtils.escapeXml(connName));
            outCmp.write("</name>");
            outCmp.write(System.getProperty("line.separator"));

            // The line separator after resourceType is written even when the type is absent.
            if (resourceType != null) {

                outCmp.write("	<resourceType>");
                outCmp.write(StringEscapeUtils.escapeXml(resourceType));
                outCmp.write("</resourceType>");

            }
            outCmp.write(System.getProperty("line.separator"));
            outCmp.write("	<config>");
            outCmp.write(System.getProperty("line.separator"));

            // Each XPath contributes only its first matching node, in the order listed in the
            // property value.
            for (String gvPath : gVFromProp) {

                Node allGvs = (Node) xPath.evaluate(gvPath, doc, XPathConstants.NODE);
                System.out.println("[INFO] Merged GV" + nodeToString(allGvs));
                String xmlToAdd = nodeToString(allGvs);
                outCmp.write("		" + xmlToAdd);
                outCmp.write(System.getProperty("line.separator"));
            }

            outCmp.write("	</config>");
            outCmp.write(System.getProperty("line.separator"));
            outCmp.write("</BWSharedResource>");
            outCmp.close();

        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("[Exception] Occured during the shared connection finding the GV from the conf file " + e.getMessage());
            // Null tells the caller the merge failed; anything already appended stays in the file.
            shareFilePath = null;
            try {
                if (outCmp != null) {
                    outCmp.close();
                }
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }

        return shareFilePath;
    }

    /**
     * Serializes a node without an XML declaration or indentation.
     */
    private static String nodeToString(Node node) throws Exception {
        StringWriter buf = new StringWriter();
        Transformer xform = TransformerFactory.newInstance().newTransformer();

        xform.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
        xform.setOutputProperty(OutputKeys.INDENT, "no");
        xform.transform(new DOMSource(node), new StreamResult(buf));

        String nodeVal = buf.toString();

        // replaceAll removes every occurrence, in tag names and in text alike: "<ADB:x>1</ADB:x>"
        // becomes "<x>1</x>".
        if (nodeVal.contains("AEService:")) {
            nodeVal = nodeVal.replaceAll("AEService:", "");
        }

        if (nodeVal.contains("ADB:")) {
            nodeVal = nodeVal.replaceAll("ADB:", "");
        }

        return nodeVal;
    }

    /*
     * This function find the GV from the connection and save the name of the GV
     * and value in the hash map. It will be used when we need to modified the GV
     * value.
     */
    public static HashMap<String, String> searchGVFromConnns(String filePath) throws Exception {

        // The map is created first inside the try, so an exception later returns the entries
        // gathered so far instead of propagating.
        HashMap<String, String> gvNameAndvalue = null;

        try {

            gvNameAndvalue = new HashMap<>();

            String projAbsPath = new File("").getAbsolutePath();
            projAbsPath = projAbsPath.replace("\\", "/");

            File xmlFile = new File(filePath);
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
            Document doc = dBuilder.parse(xmlFile);

            XPath xPath = XPathFactory.newInstance().newXPath();
            dbFactory.setNamespaceAware(false);

            Properties props = new Properties();

            // A missing property file leaves props empty, and the method returns an empty map.
            try {

                try (FileInputStream in = new FileInputStream(projAbsPath + "/conf/" + "/ChangeGVValue/" + "GVsToBeModified.properties")) {
                    props.load(in);
                }

            } catch (IOException ex) {

                ex.printStackTrace();
                System.out.println("Exception occured during the HashMap reading" + ex.getMessage());
            }
            // End TRY

            Set<Object> keys = props.keySet();

            for (Object k : keys) {
                String key = (String) k;
                System.out.println("KEY" + key);
                // The XPath is the text after the first dot of the key: "adb.//x/y" gives "//x/y",
                // and a key with no dot is used whole. Every key is applied to every file,
                // whatever its extension.
                String keyPath = key.substring(key.indexOf(".") + 1);
                String value = props.getProperty(key);

                XPathExpression expr = xPath.compile(keyPath);
                NodeList nodes = (NodeList) expr.evaluate(doc, XPathConstants.NODESET);

                for (int n = 0; n < nodes.getLength(); n++) {

                    // All percent signs are removed and the result is trimmed: " %%DB/Url%% "
                    // becomes "DB/Url".
                    String replacePer = nodes.item(n).getTextContent();

                    String nodevalue = replacePer.replace("%", "");
                    nodevalue = nodevalue.trim();
                    // A GV name found again overwrites its earlier value; keys are iterated in no
                    // fixed order, so which value wins is not fixed.
                    gvNameAndvalue.put(nodevalue, value);

                    System.out.println("HashMap Value for changing the GV values" + gvNameAndvalue);

                }

            }

        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("Exception occured during the HashMap generation" + e.getMessage());
        }
        return gvNameAndvalue;

    }
    // searchGVFromConnns Method Ends

}

/*
 * Stand-in for TIBCO's AppManage, the administration tool of a real install, which cannot be had
 * here. It does only the export that conf/build.xml asks for:
 *   AppManage -export -ear <EAR> -out <XML>
 * It reads TIBCO.xml from the EAR and writes an application root holding
 * <NVPairs name="Global Variables"> with each global variable pair of TIBCO.xml, names and values
 * as they are. Run through the launcher AppManage beside it.
 */
import java.io.File;
import java.util.zip.ZipFile;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class AppManage {

	public static void main(String[] args) throws Exception {
		String ear = null;
		String out = null;
		for (int i = 1; i + 1 < args.length; i++) {
			if (args[i].equals("-ear")) {
				ear = args[i + 1];
			} else if (args[i].equals("-out")) {
				out = args[i + 1];
			}
		}
		if (args.length == 0 || !args[0].equals("-export") || ear == null || out == null) {
			System.err.println("Usage: AppManage -export -ear <EAR> -out <XML>");
			System.exit(1);
		}

		DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
		Document dd;
		try (ZipFile zip = new ZipFile(ear)) {
			dd = builder.parse(zip.getInputStream(zip.getEntry("TIBCO.xml")));
		}
		NodeList pairs = (NodeList) XPathFactory.newInstance().newXPath().evaluate(
				"//NameValuePairs[name='Global Variables']/*[self::NameValuePair or self::NameValuePairPassword"
						+ " or self::NameValuePairInteger or self::NameValuePairBoolean]",
				dd, XPathConstants.NODESET);

		Document app = builder.newDocument();
		Element root = app.createElement("application");
		String earName = new File(ear).getName();
		root.setAttribute("name", earName.substring(0, earName.lastIndexOf('.')));
		Element nvPairs = app.createElement("NVPairs");
		nvPairs.setAttribute("name", "Global Variables");
		for (int i = 0; i < pairs.getLength(); i++) {
			Element pair = app.createElement(pairs.item(i).getNodeName());
			for (Node child = pairs.item(i).getFirstChild(); child != null; child = child.getNextSibling()) {
				if (child.getNodeName().equals("name") || child.getNodeName().equals("value")) {
					pair.appendChild(app.importNode(child, true));
				}
			}
			nvPairs.appendChild(pair);
		}
		root.appendChild(nvPairs);
		app.appendChild(root);

		Transformer t = TransformerFactory.newInstance().newTransformer();
		t.setOutputProperty(OutputKeys.INDENT, "yes");
		t.transform(new DOMSource(app), new StreamResult(new File(out)));
		System.out.println("Exported " + ear + " to " + out);
	}

}

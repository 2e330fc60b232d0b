package com.hp.webapp.tablerock;

import com.hp.webapp.tablerock.devkit.DebugOutput;
import com.hp.webapp.tablerock.devkit.Device;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.file.Files;
import java.util.Iterator;
import java.util.List;

import javax.servlet.ServletContext;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

/**
 * Helpers shared by the Toolbox's pages, dispatchees and monitors.
 */
public class ToolboxUtilities {

	/**
	 * The context path of the Toolbox webapp, e.g. "/Toolbox".
	 */
	public static String getContextRoot(ServletContext context) {
		return context.getContextPath();
	}

	/**
	 * The version suffix of the context path: "/Toolbox" + version is the
	 * context path.
	 */
	public static String getToolboxVersion(ServletContext context) {
		return context.getContextPath().substring("/Toolbox".length());
	}

	/**
	 * Whether the Toolbox Manager answered (context attribute "ToolboxManager").
	 */
	public static boolean getIsToolboxManagerConnected(ServletContext context) {
		return Boolean.TRUE.equals(context.getAttribute("ToolboxManager"));
	}

	/**
	 * Whether the device is reached over the network (its "Connection").
	 */
	public static boolean isNetworked(Device device) {
		return ((String) device.getElement("Connection")).startsWith("Network");
	}

	/**
	 * The IP address of this host.
	 */
	public static String getLocalAddress() {
		try {
			return InetAddress.getLocalHost().getHostAddress();
		} catch (UnknownHostException e) {
			DebugOutput.println("ToolboxUtilities: no local address: " + e, 1);
			return "127.0.0.1";
		}
	}

	/**
	 * POSTs the body to the URL (GET when there is none).
	 * @return true when the answer is 200
	 */
	public static boolean postDataToURL(String url, String body) {
		return new TablerockHttpConnection(url).sendRequestToServer(body);
	}

	/**
	 * The bytes of the file; null when it cannot be read.
	 */
	public static byte[] readFileToBytes(String path) {
		try {
			return Files.readAllBytes(new File(path).toPath());
		} catch (IOException e) {
			DebugOutput.println("ToolboxUtilities: cannot read " + path + ": " + e, 1);
			return null;
		}
	}

	/**
	 * The alert as XML: under the root element, one element per field, named
	 * as in the status client's ALERT SHOW message; fields without a value are
	 * left out.
	 */
	public static String generateXMLFromAlertInfo(AlertInfo alertInfo, String rootName) {
		String[][] fields = {
			{ "ID", String.valueOf(alertInfo.getId()) },
			{ "Status", String.valueOf(alertInfo.getStatus()) },
			{ "Severity", alertInfo.getSeverity() },
			{ "SeverityText", alertInfo.getSeverityText() },
			{ "NotifyBy", alertInfo.getNotifyBy() },
			{ "PrinterName", alertInfo.getFriendlyName() },
			{ "DriverName", alertInfo.getDevModel() },
			{ "PortName", alertInfo.getDevAddress() },
			{ "LongDescription", alertInfo.getLongDescription() },
			{ "ExtraLongDescription", alertInfo.getExtraLongDesc() },
			{ "ShortDescription", alertInfo.getShortDescription() },
			{ "OrderSuppliesURL", alertInfo.getOrderSuppliesURL() },
			{ "OrderSuppliesURLText", alertInfo.getOrderSuppliesURLText() },
			{ "DeviceStatusURL", alertInfo.getDeviceStatusURL() },
			{ "DeviceStatusURLText", alertInfo.getDeviceStatusURLText() },
			{ "SuppliesStatusURL", alertInfo.getSuppliesStatusURL() },
			{ "SuppliesStatusURLText", alertInfo.getSuppliesStatusURLText() },
			{ "AlertURL", alertInfo.getAlertURL() },
			{ "AlertURLText", alertInfo.getAlertURLText() },
			{ "HelpURL", alertInfo.getHelpURL() },
			{ "HelpURLText", alertInfo.getHelpURLText() },
			{ "Caption", alertInfo.getCaption() } };
		try {
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			Element root = doc.createElement(rootName);
			doc.appendChild(root);
			for (int i = 0; i < fields.length; i++) {
				if (fields[i][1] != null) {
					Element field = doc.createElement(fields[i][0]);
					field.appendChild(doc.createTextNode(fields[i][1]));
					root.appendChild(field);
				}
			}
			StringWriter xml = new StringWriter();
			TransformerFactory.newInstance().newTransformer().transform(new DOMSource(doc), new StreamResult(xml));
			return xml.toString();
		} catch (Exception e) {
			DebugOutput.println("ToolboxUtilities: cannot make the alert XML: " + e, 1);
			return null;
		}
	}

	/**
	 * The alerts as XML: under the root element, one "AlertInfo" element per
	 * alert, as generateXMLFromAlertInfo(AlertInfo, "AlertInfo") gives it.
	 */
	public static String generateXMLFromAlertInfo(List alerts, String rootName) {
		try {
			DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
			Document doc = builder.newDocument();
			Element root = doc.createElement(rootName);
			doc.appendChild(root);
			for (Iterator i = alerts.iterator(); i.hasNext();) {
				String alert = generateXMLFromAlertInfo((AlertInfo) i.next(), "AlertInfo");
				root.appendChild(doc.importNode(builder.parse(new InputSource(new StringReader(alert))).getDocumentElement(), true));
			}
			StringWriter xml = new StringWriter();
			TransformerFactory.newInstance().newTransformer().transform(new DOMSource(doc), new StreamResult(xml));
			return xml.toString();
		} catch (Exception e) {
			DebugOutput.println("ToolboxUtilities: cannot make the alerts XML: " + e, 1);
			return null;
		}
	}

	/**
	 * Writes the XML text to the file.
	 */
	public static void saveXMLTreeToAFile(String xml, String path) {
		try {
			Files.write(new File(path).toPath(), xml.getBytes("UTF-8"));
		} catch (IOException e) {
			DebugOutput.println("ToolboxUtilities: cannot write " + path + ": " + e, 1);
		}
	}
}

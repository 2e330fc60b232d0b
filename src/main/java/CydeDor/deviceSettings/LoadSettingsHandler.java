package CydeDor.deviceSettings;

import com.hp.webapp.tablerock.devkit.DebugOutput;
import com.hp.webapp.tablerock.devkit.Device;
import com.hp.webapp.tablerock.devkit.HttpRequest;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.util.HashMap;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.dom.DOMSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Restores a device settings file to a device: each &lt;Settings&gt; element's
 * values are posted as one form to the page it names.
 */
public class LoadSettingsHandler {

	public LoadSettingsHandler(Device device) {
	}

	/**
	 * @param fileBody the settings file
	 * @param defaultsDir the folder of DeviceSettings.xsd, the schema of settings files
	 * @throws DeviceSettingsException when the schema does not take the file
	 * @throws IOException when the device does not take a post
	 */
	public void sendCommands(String fileBody, String defaultsDir, Device device) throws DeviceSettingsException, IOException {
		Schema schema;
		Document settings;
		try {
			schema = SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI).newSchema(new File(defaultsDir, "DeviceSettings.xsd"));
		} catch (SAXException e) {
			throw new IOException(e.toString());
		}
		try {
			settings = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(fileBody)));
			schema.newValidator().validate(new DOMSource(settings));
		} catch (SAXException e) {
			throw new DeviceSettingsException(e.getMessage());
		} catch (ParserConfigurationException e) {
			throw new IOException(e.toString());
		}
		NodeList trees = settings.getElementsByTagName("Settings");
		for (int i = 0; i < trees.getLength(); i++) {
			Element tree = (Element) trees.item(i);
			HashMap fields = new HashMap();
			NodeList values = tree.getElementsByTagName("Setting");
			for (int j = 0; j < values.getLength(); j++) {
				fields.put(((Element) values.item(j)).getAttribute("name"), values.item(j).getTextContent());
			}
			HttpRequest request = new HttpRequest(device, fields);
			if (!request.SendRequest(request.createRequest(tree.getAttribute("page")))) {
				throw new IOException(request.getLastError());
			}
			DebugOutput.println("LoadSettingsHandler: " + fields.size() + " settings sent to " + tree.getAttribute("page") + " of " + device.getElement("address"), 3);
		}
	}
}

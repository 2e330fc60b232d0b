package CydeDor.deviceSettings;

import com.hp.webapp.tablerock.devkit.DebugOutput;
import com.hp.webapp.tablerock.devkit.Device;
import com.hp.webapp.tablerock.devkit.LogFile;
import com.hp.webapp.tablerock.devkit.Preferences;

import java.io.File;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Reads the settings tree definition of a device's model: the file xmlTreeURL
 * of its product folder, one &lt;tree&gt; element per device page whose
 * settings are saved.
 */
public class SaveSettingsHandler {

	private String m_xmlTreeURL;
	private Device m_device;
	private Vector m_deviceSettings = new Vector();

	public SaveSettingsHandler(String xmlTreeURL, Device device) {
		m_xmlTreeURL = xmlTreeURL;
		m_device = device;
	}

	public void ProcessSaveRequest() {
		File definition = new File(Preferences.getValue("HomePath") + m_device.getElement("baseProductURI") + "/" + m_xmlTreeURL);
		m_deviceSettings.clear();
		try {
			NodeList trees = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(definition)
					.getDocumentElement().getElementsByTagName("tree");
			for (int i = 0; i < trees.getLength(); i++) {
				m_deviceSettings.add(new DeviceSettingsTree((Element) trees.item(i)));
			}
		} catch (Exception e) {
			DebugOutput.println("SaveSettingsHandler: cannot read " + definition + ": " + e, 1);
			LogFile.msg("SaveSettingsHandler: cannot read " + definition + ": " + e);
		}
	}

	/**
	 * The trees of the definition (DeviceSettingsTree), in file order.
	 */
	public Vector getDeviceSettingsContainer() {
		return m_deviceSettings;
	}
}

package com.hp.webapp.tablerock.devkit;

import java.io.File;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The model list: the model (its folder under products/) of a print queue's
 * driver name or of a printer's device ID, from the webapp's model list file
 * (modellist.xml). A device ID given as "MFG:...;MDL:<model>;..." is looked up
 * by its MDL field.
 */
public class ModelFinder {

	private static final String UnknownModel = "ignore";

	private HashMap m_drivers = new HashMap();
	private HashMap m_deviceIDs = new HashMap();

	public ModelFinder(String fileName) {
		File file = new File(PersistenceManager.GetAppPath() + fileName);
		try {
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file);
			NodeList models = doc.getDocumentElement().getElementsByTagName("model");
			for (int i = 0; i < models.getLength(); i++) {
				Element model = (Element) models.item(i);
				String name = model.getAttribute("name");
				put(m_drivers, model.getElementsByTagName("driver"), name);
				put(m_deviceIDs, model.getElementsByTagName("deviceID"), name);
			}
		} catch (Exception e) {
			DebugOutput.println("ModelFinder: cannot read the model list " + file + ": " + e, 1);
			LogFile.msg("ModelFinder: cannot read the model list " + file + ": " + e);
		}
	}

	private void put(HashMap map, NodeList keys, String modelName) {
		for (int i = 0; i < keys.getLength(); i++) {
			map.put(keys.item(i).getTextContent().trim().toLowerCase(), modelName);
		}
	}

	/**
	 * The model of the driver name or device ID; "ignore" when it is not in the list.
	 */
	public String getModelName(String driverNameOrDeviceId) {
		if (driverNameOrDeviceId == null) {
			return UnknownModel;
		}
		String key = driverNameOrDeviceId.trim().toLowerCase();
		String modelName = (String) m_drivers.get(key);
		if (modelName == null) {
			int mdl = key.indexOf("mdl:");
			if (mdl != -1) {
				int end = key.indexOf(';', mdl);
				key = key.substring(mdl + "mdl:".length(), (end == -1) ? key.length() : end).trim();
			}
			modelName = (String) m_deviceIDs.get(key);
		}
		return (modelName == null) ? UnknownModel : modelName;
	}
}

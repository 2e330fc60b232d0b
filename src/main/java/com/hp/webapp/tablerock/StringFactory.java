package com.hp.webapp.tablerock;

import com.hp.webapp.tablerock.devkit.DebugOutput;
import com.hp.webapp.tablerock.devkit.Device;
import com.hp.webapp.tablerock.devkit.ModelFinder;
import com.hp.webapp.tablerock.devkit.Preferences;

import java.io.File;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The localized texts of the Toolbox: a string bundle ("GlobalStrings" or a
 * product's) in a locale, with a device's own bundle looked up first once it
 * is set, and GlobalStrings last. A key found in none comes back as itself.
 */
public class StringFactory {

	private Locale m_locale;
	private ResourceBundle m_baseBundle;
	private ResourceBundle m_deviceBundle;
	private ResourceBundle m_globalBundle;

	public StringFactory(String baseName, Locale locale) {
		m_locale = (locale == null) ? Locale.getDefault() : locale;
		m_baseBundle = getBundle(baseName);
		m_globalBundle = getBundle("GlobalStrings");
	}

	public String getString(String key) {
		if (key == null) {
			return null;
		}
		ResourceBundle[] bundles = { m_deviceBundle, m_baseBundle, m_globalBundle };
		for (int i = 0; i < bundles.length; i++) {
			if (bundles[i] != null && bundles[i].containsKey(key)) {
				return bundles[i].getString(key);
			}
		}
		return key;
	}

	public String getLanguage() {
		return m_locale.getLanguage();
	}

	public String getCountry() {
		return m_locale.getCountry();
	}

	/**
	 * Looks up the device's own bundle (its "localizationBaseName") first.
	 */
	public void setStringFactoryDevice(Device device) {
		m_deviceBundle = null;
		if (device != null) {
			m_deviceBundle = getBundle((String) device.getElement("localizationBaseName"));
		}
	}

	/**
	 * Looks up the bundle of a model first: the "localizationBaseName" of the
	 * product folder that modellist.xml gives the model (a device's "Model").
	 */
	public void setStringFactoryDeviceModel(String model) {
		m_deviceBundle = null;
		File definition = new File(Preferences.getValue("HomePath") + "products/"
				+ new ModelFinder("modellist.xml").getModelName(model) + "/model.xml");
		try {
			NodeList elements = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(definition)
					.getElementsByTagName("element");
			for (int i = 0; i < elements.getLength(); i++) {
				if (((Element) elements.item(i)).getAttribute("name").equals("localizationBaseName")) {
					m_deviceBundle = getBundle(elements.item(i).getTextContent().trim());
				}
			}
		} catch (Exception e) {
			DebugOutput.println("StringFactory: no definition of the model " + model + ": " + e, 3);
		}
	}

	private ResourceBundle getBundle(String baseName) {
		if (baseName == null) {
			return null;
		}
		try {
			return ResourceBundle.getBundle(baseName, m_locale);
		} catch (MissingResourceException e) {
			DebugOutput.println("StringFactory: no string bundle " + baseName + ": " + e.getMessage(), 1);
			return null;
		}
	}
}

package com.hp.webapp.tablerock;

import com.hp.webapp.tablerock.devkit.DebugOutput;
import com.hp.webapp.tablerock.devkit.Device;
import com.hp.webapp.tablerock.devkit.Preferences;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * A model's UI configuration (the device element "UIConfigurationAttribute"),
 * read from an XML file of its product folder: configuration values
 * (&lt;value name="..."&gt;text&lt;/value&gt;) and named links
 * (&lt;nav name="..." type="..." category="..." .../&gt;, whose attributes are
 * the UIConfigNavEntry fields without "m_").
 */
public class UIConfig {

	private HashMap m_values = new HashMap();
	private LinkedHashMap m_navEntries = new LinkedHashMap();

	public UIConfig(Device device, String fileName) throws Exception {
		File file = new File(Preferences.getValue("HomePath") + device.getElement("baseProductURI") + "/" + fileName);
		Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file).getDocumentElement();
		NodeList values = root.getElementsByTagName("value");
		for (int i = 0; i < values.getLength(); i++) {
			Element value = (Element) values.item(i);
			m_values.put(value.getAttribute("name"), value.getTextContent().trim());
		}
		NodeList navs = root.getElementsByTagName("nav");
		for (int i = 0; i < navs.getLength(); i++) {
			Element nav = (Element) navs.item(i);
			UIConfigNavEntry entry = new UIConfigNavEntry();
			entry.m_name = attribute(nav, "name");
			entry.m_type = attribute(nav, "type");
			entry.m_category = attribute(nav, "category");
			entry.m_position = attribute(nav, "position");
			entry.m_menu = attribute(nav, "menu");
			entry.m_content = attribute(nav, "content");
			entry.m_servlet = attribute(nav, "servlet");
			entry.m_baseJSP = attribute(nav, "baseJSP");
			entry.m_displayMode = attribute(nav, "displayMode");
			entry.m_action = attribute(nav, "action");
			entry.m_servletContext = attribute(nav, "servletContext");
			entry.m_prune = attribute(nav, "prune");
			m_navEntries.put(entry.m_name, entry);
		}
		DebugOutput.println("UIConfig: read " + file, 5);
	}

	private static String attribute(Element element, String name) {
		return element.hasAttribute(name) ? element.getAttribute(name) : null;
	}

	public UIConfigNavEntry getNavigationEntry(String name) {
		return (UIConfigNavEntry) m_navEntries.get(name);
	}

	public String getConfigurationValue(String name) {
		return (String) m_values.get(name);
	}

	/**
	 * The value as a boolean ("true"); dflt when there is no such value.
	 */
	public boolean getConfigurationValue(String name, boolean dflt) {
		String value = getConfigurationValue(name);
		return (value == null) ? dflt : value.equalsIgnoreCase("true");
	}

	public Iterator getNavEntryIterator() {
		return m_navEntries.values().iterator();
	}

	/**
	 * The link of the named navigation entry to the device's page (UILink).
	 */
	public String getNavEntryLink(String name, Device device) {
		return UILink.getUILink(name, device);
	}
}

package com.hp.webapp.tablerock.devkit.parser;

import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads a map file of a product: the elements of a page and the printer
 * objects (names of the object definition file, "name#BIT" for one bit of a
 * collection) that give them, into page element -> object name:
 * 
 * <pre>
 * &lt;map&gt;
 *   &lt;element name="Description" object="SystemDescription"/&gt;
 * &lt;/map&gt;
 * </pre>
 */
public class DeviceMapHandler extends DefaultHandler {

	private Map m_map;

	public DeviceMapHandler(Map map) {
		m_map = map;
	}

	public void startElement(String uri, String localName, String qName, Attributes attrs) {
		if (qName.equals("element"))
			m_map.put(attrs.getValue("name"), attrs.getValue("object"));
	}
}

/*
 * A SAX handler that turns each object element into a PrinterObject, or a CollectionObject for
 * syntax COLLECTION, stored by name in the caller's map. While a collection object is open, m_bits
 * is that object's own bit map, so each nested bit element adds name -> index to it. endElement
 * clears it, so a bit outside a collection is ignored.
 */
package com.hp.webapp.tablerock.devkit.parser;

import com.hp.webapp.tablerock.devkit.pml.CollectionObject;
import com.hp.webapp.tablerock.devkit.pml.PrinterObject;

import java.util.HashMap;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads an object definition file into element name -> PrinterObject:
 * 
 * <pre>
 * &lt;objects&gt;
 *   &lt;object name="SystemDescription" snmp="1.3.6.1.2.1.1.1.0" pml="" access="read-only" syntax="STRING"/&gt;
 *   &lt;object name="Status" snmp="..." pml="..." access="read-only" syntax="COLLECTION" trappable="true"&gt;
 *     &lt;bit index="0" name="PRINTER_PAUSED"/&gt;
 *   &lt;/object&gt;
 * &lt;/objects&gt;
 * </pre>
 * 
 * syntax is OBJECT_IDENTIFIER, ENUMERATION, SIGNED_INTEGER, REAL, STRING,
 * BINARY or COLLECTION (the PML data types).
 */
public class DeviceObjectsHandler extends DefaultHandler {

	/**
	 * These are parallel arrays: the name at index i maps to the constant at index i. Both must
	 * keep the same order and length.
	 */
	private static final String[] SYNTAX_NAMES = { "OBJECT_IDENTIFIER", "ENUMERATION", "SIGNED_INTEGER", "REAL",
			"STRING", "BINARY", "COLLECTION" };
	private static final int[] SYNTAXES = { PrinterObject.OBJECT_IDENTIFIER, PrinterObject.ENUMERATION,
			PrinterObject.SIGNED_INTEGER, PrinterObject.REAL, PrinterObject.STRING, PrinterObject.BINARY,
			PrinterObject.COLLECTION };

	private Map m_objects;
	/**
	 * This is set only between the start and end tags of a COLLECTION object.
	 */
	private Map m_bits = null;

	public DeviceObjectsHandler(Map objects) {
		m_objects = objects;
	}

	public void startElement(String uri, String localName, String qName, Attributes attrs) throws SAXException {
		if (qName.equals("object")) {
			String name = attrs.getValue("name");
			String syntaxName = attrs.getValue("syntax");
			// This stays -1 when syntax is missing or not in SYNTAX_NAMES, for example "INTEGER".
			int syntax = -1;
			for (int i = 0; i < SYNTAX_NAMES.length; i++) {
				if (SYNTAX_NAMES[i].equals(syntaxName))
					syntax = SYNTAXES[i];
			}
			// Either case aborts the parse, and objects read before this one stay in the map.
			if (name == null || syntax == -1)
				throw new SAXException("object " + name + ": no name or unknown syntax " + syntaxName);
			String snmp = attrs.getValue("snmp");
			String pml = attrs.getValue("pml");
			String access = attrs.getValue("access");
			boolean trappable = "true".equals(attrs.getValue("trappable"));
			if (syntax == PrinterObject.COLLECTION) {
				// The same map is handed to the CollectionObject and filled by the later bit
				// elements, so its bits arrive after construction.
				m_bits = new HashMap();
				m_objects.put(name, new CollectionObject(snmp, pml, access, trappable, m_bits));
			} else {
				m_objects.put(name, new PrinterObject(snmp, pml, access, syntax, trappable));
			}
		} else if (qName.equals("bit") && m_bits != null) {
			// A missing or non-numeric index throws NumberFormatException out of the parse. A
			// repeated bit name keeps its last index.
			m_bits.put(attrs.getValue("name"), Integer.valueOf(attrs.getValue("index")));
		}
	}

	public void endElement(String uri, String localName, String qName) {
		// Clearing here makes the m_bits != null check skip any bit after the closing tag.
		if (qName.equals("object"))
			m_bits = null;
	}
}

package com.hp.webapp.tablerock.devkit;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.TreeMap;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * The elements of an XML file, read-only. Each XML element that has no child
 * elements is an element, its value the element's text (trimmed), its name the
 * tags from below the root element down to it, joined with dots: in
 * &lt;Info&gt;&lt;Fax&gt;&lt;Number&gt;1&lt;/Number&gt;&lt;/Fax&gt;&lt;/Info&gt;,
 * "Fax.Number" is "1".
 */
public class XMLAttribute extends Attribute {

	/**
	 * @param xmlFile the file; a relative path is in the webapp (HomePath)
	 */
	public XMLAttribute(String xmlFile) {
		File file = new File(xmlFile);
		if (!file.isAbsolute()) {
			file = new File(Preferences.getValue("HomePath"), xmlFile);
		}
		try {
			InputStream in = new FileInputStream(file);
			try {
				m_Tree = readElements(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			DebugOutput.println("XMLAttribute: cannot read " + file + ": " + e, 1);
			setLastError("res_err_file_not_found");
		}
	}

	protected XMLAttribute() {
	}

	protected XMLAttribute(XMLAttribute other) {
		super(other);
	}

	/**
	 * The elements of an XML document, by their dotted names.
	 */
	protected static TreeMap readElements(InputStream in) throws Exception {
		TreeMap tree = new TreeMap();
		addElements(DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement(), "", tree);
		return tree;
	}

	private static void addElements(Element parent, String prefix, TreeMap tree) {
		for (Node child = parent.getFirstChild(); child != null; child = child.getNextSibling()) {
			if (child.getNodeType() == Node.ELEMENT_NODE) {
				String name = prefix + child.getNodeName();
				int size = tree.size();
				addElements((Element) child, name + ".", tree);
				if (tree.size() == size) {
					tree.put(name, child.getTextContent().trim());
				}
			}
		}
	}

	public Attribute duplicate() {
		return new XMLAttribute(this);
	}
}

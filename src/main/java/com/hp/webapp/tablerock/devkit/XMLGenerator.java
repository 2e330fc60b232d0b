/*
 * Wraps one DOM document whose root element is named at construction. The append methods create
 * nodes in that document, attach them under a given parent and return the new element, so callers
 * can nest further. getXMLFile serializes the whole tree.
 */
package com.hp.webapp.tablerock.devkit;

import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Builds an XML document node by node and gives its text.
 */
public class XMLGenerator {

	private Document m_document;

	public XMLGenerator(String rootName) {
		try {
			m_document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		} catch (ParserConfigurationException e) {
			// Turns the checked parser error into an unchecked one, so callers need no throws
			// clause.
			throw new IllegalStateException(e.toString());
		}
		m_document.appendChild(m_document.createElement(rootName));
	}

	public Node getRoot() {
		return m_document.getDocumentElement();
	}

	/**
	 * The parent must belong to this generator's document; DOM rejects a node that belongs to
	 * another document.
	 */
	public Node appendElementNode(Node parent, String name) {
		// appendChild returns the appended node, here the new element.
		return parent.appendChild(m_document.createElement(name));
	}

	/**
	 * Appends an element with one attribute.
	 */
	public Node appendElementNode(Node parent, String name, String attributeName, String attributeValue) {
		Element element = m_document.createElement(name);
		element.setAttribute(attributeName, attributeValue);
		return parent.appendChild(element);
	}

	/**
	 * Appends an element with the text (none for null).
	 */
	public Node appendTextNode(Node parent, String name, String text) {
		Node element = appendElementNode(parent, name);
		if (text != null) {
			element.appendChild(m_document.createTextNode(text));
		}
		return element;
	}

	/**
	 * The document as XML text.
	 */
	public String getXMLFile() {
		StringWriter text = new StringWriter();
		try {
			TransformerFactory.newInstance().newTransformer().transform(new DOMSource(m_document), new StreamResult(text));
		} catch (TransformerException e) {
			// On a transform error the failure is only logged, and whatever text was written so
			// far, possibly none, is returned.
			LogFile.msg("XMLGenerator: " + e);
		}
		return text.toString();
	}
}

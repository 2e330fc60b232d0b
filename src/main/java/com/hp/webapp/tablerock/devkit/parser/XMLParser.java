package com.hp.webapp.tablerock.devkit.parser;

import java.io.File;
import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Runs a SAX handler over an XML file.
 */
public class XMLParser {

	private String m_lastError = null;

	/**
	 * @return true when the document was parsed, false when its content is
	 *         not well-formed or the handler refused it (see getLastError)
	 * @throws XMLParserException when the file cannot be read
	 */
	public boolean parseDocument(DefaultHandler handler, String path) throws XMLParserException {
		m_lastError = null;
		try {
			SAXParserFactory.newInstance().newSAXParser().parse(new File(path), handler);
			return true;
		} catch (SAXException e) {
			m_lastError = path + ": " + e.getMessage();
			return false;
		} catch (IOException e) {
			m_lastError = path + ": " + e;
			throw new XMLParserException(m_lastError);
		} catch (ParserConfigurationException e) {
			m_lastError = e.toString();
			throw new XMLParserException(m_lastError);
		}
	}

	public String getLastError() {
		return m_lastError;
	}
}

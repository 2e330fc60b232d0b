package CydeDor.fax.faxPhoneBook.phoneBookDefinitionParser;

import CydeDor.fax.faxPhoneBook.supportedPhoneBooks.PhonebookParser;

import com.hp.webapp.tablerock.devkit.DebugOutput;

import java.util.ArrayList;
import java.util.HashMap;

import javax.servlet.ServletContext;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads phoneBookDefinition.xml, the kinds of phone book files that can be
 * imported:
 * <pre>
 * &lt;phoneBooks&gt;
 *   &lt;phoneBook name="OutlookCSV" family="CSV"&gt;
 *     &lt;function code="name"&gt;First Name&lt;/function&gt; ...
 *     &lt;function code="faxNumber"&gt;Business Fax&lt;/function&gt;
 *   &lt;/phoneBook&gt; ...
 * </pre>
 * A phone book's family names its parser, supportedPhoneBooks.&lt;family&gt;PhonebookParser.
 * It fills, by phone book name, the parsers, the function codes (code to an
 * ArrayList of field names) and the families.
 */
public class PhoneBookDefinitionHandler extends DefaultHandler {

	private HashMap m_nameToParser;
	private HashMap m_functCodeMap;
	private HashMap m_familyMap;

	private HashMap m_functionCodes;
	private String m_functionCode;
	private StringBuffer m_text = new StringBuffer();

	public PhoneBookDefinitionHandler(HashMap nameToParser, HashMap functCodeMap, HashMap familyMap, ServletContext context) {
		m_nameToParser = nameToParser;
		m_functCodeMap = functCodeMap;
		m_familyMap = familyMap;
	}

	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		if (qName.equals("phoneBook")) {
			String name = attributes.getValue("name");
			String family = attributes.getValue("family");
			try {
				PhonebookParser parser = (PhonebookParser) Class.forName(
						"CydeDor.fax.faxPhoneBook.supportedPhoneBooks." + family + "PhonebookParser").newInstance();
				m_functionCodes = new HashMap();
				parser.setFunctionCodes(m_functionCodes);
				m_nameToParser.put(name, parser);
				m_functCodeMap.put(name, m_functionCodes);
				m_familyMap.put(name, family);
			} catch (Exception e) {
				throw new SAXException("no parser for the phone book " + name + " (" + family + "): " + e);
			}
			DebugOutput.println("PhoneBookDefinitionHandler: phone book " + name + " (" + family + ")", 4);
		} else if (qName.equals("function")) {
			m_functionCode = attributes.getValue("code");
			m_text.setLength(0);
		}
	}

	public void characters(char[] ch, int start, int length) {
		m_text.append(ch, start, length);
	}

	public void endElement(String uri, String localName, String qName) {
		if (qName.equals("function")) {
			ArrayList fields = (ArrayList) m_functionCodes.get(m_functionCode);
			if (fields == null) {
				fields = new ArrayList();
				m_functionCodes.put(m_functionCode, fields);
			}
			fields.add(m_text.toString().trim());
		}
	}
}

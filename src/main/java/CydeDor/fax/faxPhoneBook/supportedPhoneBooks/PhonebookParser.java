package CydeDor.fax.faxPhoneBook.supportedPhoneBooks;

import CydeDor.fax.faxPhoneBook.FaxPhoneBookEntry;

import com.hp.webapp.tablerock.StringFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.TreeSet;

/**
 * Reads the entries of a phone book file of another program. A parser serves
 * one family of files (its subclass); the kind of phone book gives it its
 * function codes (see phoneBookDefinition.xml): the file's fields that hold
 * the "name" (joined with spaces when there are several) and the "faxNumber".
 * The entries are numbered from 1 in the file's order and have no type.
 */
public abstract class PhonebookParser {

	protected StringFactory m_sf;
	protected HashMap m_functionCodes;
	protected TreeSet m_phoneBookEntries = new TreeSet();

	public void setStringFactory(StringFactory sf) {
		m_sf = sf;
	}

	/**
	 * @param functionCodes function code to the names of its fields (ArrayList)
	 */
	public void setFunctionCodes(HashMap functionCodes) {
		m_functionCodes = functionCodes;
	}

	/**
	 * Reads the file's entries.
	 *
	 * @throws Exception with the res_ key of the error when the file is not
	 *                   of this kind
	 */
	public abstract void ParsePhonebookFile(byte[] phoneBookFile) throws Exception;

	public TreeSet getPhoneBookEntries() {
		return m_phoneBookEntries;
	}

	/**
	 * The names of the fields of a function code.
	 */
	protected ArrayList getFields(String functionCode) {
		return (ArrayList) m_functionCodes.get(functionCode);
	}

	/**
	 * Adds an entry from its fields' values: field name to value.
	 */
	protected void addEntry(HashMap values) {
		m_phoneBookEntries.add(new FaxPhoneBookEntry(new Integer(m_phoneBookEntries.size() + 1),
				join(values, getFields("name")), join(values, getFields("faxNumber")), null, null));
	}

	private static String join(HashMap values, ArrayList fields) {
		StringBuffer text = new StringBuffer();
		for (Iterator it = fields.iterator(); it.hasNext();) {
			String value = (String) values.get(it.next());
			if (value != null && value.trim().length() > 0)
				text.append(text.length() > 0 ? " " : "").append(value.trim());
		}
		return text.toString();
	}
}

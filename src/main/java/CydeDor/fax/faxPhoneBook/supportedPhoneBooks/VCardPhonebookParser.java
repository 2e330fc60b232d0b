package CydeDor.fax.faxPhoneBook.supportedPhoneBooks;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.StringTokenizer;

/**
 * vCard files (.vcf), one or more cards from BEGIN:VCARD to END:VCARD. A
 * field is a property name, with the parameters its line must have after a
 * ';': "TEL;FAX" is a TEL line with a FAX parameter (TEL;WORK;FAX: or
 * TEL;TYPE=WORK,FAX:).
 */
public class VCardPhonebookParser extends PhonebookParser {

	public void ParsePhonebookFile(byte[] phoneBookFile) throws Exception {
		ArrayList fields = new ArrayList(getFields("name"));
		fields.addAll(getFields("faxNumber"));
		HashMap values = null;
		StringTokenizer lines = new StringTokenizer(new String(phoneBookFile), "\r\n");
		while (lines.hasMoreTokens()) {
			String line = lines.nextToken();
			int colon = line.indexOf(':');
			if (colon < 0)
				continue;
			String property = line.substring(0, colon).toUpperCase();
			String value = line.substring(colon + 1);
			if (property.equals("BEGIN") && value.equalsIgnoreCase("VCARD"))
				values = new HashMap();
			else if (property.equals("END") && values != null) {
				addEntry(values);
				values = null;
			} else if (values != null) {
				for (Iterator it = fields.iterator(); it.hasNext();) {
					String field = (String) it.next();
					if (matches(property, field) && !values.containsKey(field))
						values.put(field, value);
				}
			}
		}
		if (m_phoneBookEntries.isEmpty())
			throw new Exception("res_err_phbk_import_file");
	}

	/**
	 * Whether a property line's name and parameters (e.g. TEL;TYPE=WORK,FAX)
	 * are those of a field (e.g. TEL;FAX).
	 */
	private static boolean matches(String property, String field) {
		StringTokenizer wanted = new StringTokenizer(field.toUpperCase(), ";");
		StringTokenizer have = new StringTokenizer(property, ";");
		if (!have.nextToken().equals(wanted.nextToken()))
			return false;
		ArrayList parameters = new ArrayList();
		while (have.hasMoreTokens()) {
			StringTokenizer parameter = new StringTokenizer(have.nextToken(), "=,");
			while (parameter.hasMoreTokens())
				parameters.add(parameter.nextToken());
		}
		while (wanted.hasMoreTokens())
			if (!parameters.contains(wanted.nextToken()))
				return false;
		return true;
	}
}

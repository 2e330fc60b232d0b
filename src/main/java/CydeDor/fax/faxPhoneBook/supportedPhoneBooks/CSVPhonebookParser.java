package CydeDor.fax.faxPhoneBook.supportedPhoneBooks;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Comma-separated files whose first record names the fields, such as the
 * address books exported by Microsoft Outlook and Outlook Express. A field may
 * be quoted ("..."), with "" for a quote inside.
 */
public class CSVPhonebookParser extends PhonebookParser {

	public void ParsePhonebookFile(byte[] phoneBookFile) throws Exception {
		ArrayList records = readRecords(new String(phoneBookFile));
		if (records.isEmpty())
			throw new Exception("res_err_phbk_import_file");
		ArrayList header = (ArrayList) records.get(0);
		ArrayList functionFields = new ArrayList(getFields("name"));
		functionFields.addAll(getFields("faxNumber"));
		for (Iterator it = functionFields.iterator(); it.hasNext();)
			if (!header.contains(it.next()))
				throw new Exception("res_err_phbk_import_file");
		for (int r = 1; r < records.size(); r++) {
			ArrayList record = (ArrayList) records.get(r);
			HashMap values = new HashMap();
			for (int f = 0; f < record.size() && f < header.size(); f++)
				values.put(header.get(f), record.get(f));
			addEntry(values);
		}
	}

	/**
	 * The records of the text, each an ArrayList of its fields; empty lines
	 * are left out.
	 */
	private static ArrayList readRecords(String text) {
		ArrayList records = new ArrayList();
		ArrayList record = new ArrayList();
		StringBuffer field = new StringBuffer();
		boolean quoted = false;
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (quoted) {
				if (c == '"' && i + 1 < text.length() && text.charAt(i + 1) == '"') {
					field.append(c);
					i++;
				} else if (c == '"')
					quoted = false;
				else
					field.append(c);
			} else if (c == '"')
				quoted = true;
			else if (c == ',') {
				record.add(field.toString());
				field.setLength(0);
			} else if (c == '\n') {
				record.add(field.toString());
				field.setLength(0);
				if (record.size() > 1 || ((String) record.get(0)).length() > 0)
					records.add(record);
				record = new ArrayList();
			} else if (c != '\r')
				field.append(c);
		}
		record.add(field.toString());
		if (record.size() > 1 || ((String) record.get(0)).length() > 0)
			records.add(record);
		return records;
	}
}

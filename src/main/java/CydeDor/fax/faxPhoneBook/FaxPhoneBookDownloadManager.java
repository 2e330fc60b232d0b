package CydeDor.fax.faxPhoneBook;

import com.hp.webapp.tablerock.devkit.DebugOutput;
import com.hp.webapp.tablerock.devkit.Device;
import com.hp.webapp.tablerock.devkit.DynXMLAttribute;

import java.util.HashMap;
import java.util.Iterator;
import java.util.TreeSet;

/**
 * Writes to the fax phone book of the device: a form post to its phone book
 * page (see FaxPhoneBookUploadManager) sets the fields of the entry numbers it
 * names; empty fields free an entry number. Each method returns the error, or
 * null on success.
 */
public class FaxPhoneBookDownloadManager {

	private Device m_device;

	public FaxPhoneBookDownloadManager(Device device) {
		m_device = device;
	}

	public String addPhoneBookEntry(FaxPhoneBookEntry entry) {
		return addMultiplePhoneBookEntries(new FaxPhoneBookEntry[] { entry }, new Integer(1));
	}

	/**
	 * Writes the first count entries; an entry without a type (an imported
	 * one) is an individual.
	 */
	public String addMultiplePhoneBookEntries(FaxPhoneBookEntry[] entries, Integer count) {
		HashMap fields = new HashMap();
		for (int i = 0; i < count.intValue(); i++) {
			FaxPhoneBookEntry entry = entries[i];
			putEntry(fields, entry.getEntryID(), entry.getContactName(), entry.getFaxNumber() == null ? "" : entry.getFaxNumber(),
					entry.getEntryType() == null ? "0" : entry.getEntryType().toString(),
					entry.getGroupString() == null ? "" : entry.getGroupString());
		}
		return post(fields);
	}

	public String replacePhoneBookEntry(FaxPhoneBookEntry entry) {
		return addPhoneBookEntry(entry);
	}

	public String deletePhoneBookEntry(Integer entry) {
		return deleteMultiplePhoneBookEntries(new Integer[] { entry });
	}

	public String deleteMultiplePhoneBookEntries(Integer[] entries) {
		HashMap fields = new HashMap();
		for (int i = 0; i < entries.length; i++)
			putEntry(fields, entries[i], "", "", "", "");
		return post(fields);
	}

	/**
	 * Deletes the entries the device's phone book has now.
	 */
	public String deleteAllPhoneBookEntries() {
		TreeSet phoneBook = new FaxPhoneBookUploadManager(m_device).getPhoneBookContainer();
		if (phoneBook == null)
			return "res_err_dev_read";
		Integer[] entries = new Integer[phoneBook.size()];
		int i = 0;
		for (Iterator it = phoneBook.iterator(); it.hasNext(); i++)
			entries[i] = ((FaxPhoneBookEntry) it.next()).getEntryID();
		return deleteMultiplePhoneBookEntries(entries);
	}

	private static void putEntry(HashMap fields, Integer entryID, String name, String number, String type, String group) {
		String entry = "Entry" + entryID + ".";
		fields.put(entry + "Name", name);
		fields.put(entry + "Number", number);
		fields.put(entry + "Type", type);
		fields.put(entry + "Group", group);
	}

	private String post(HashMap fields) {
		fields.put("synthPageName", FaxPhoneBookUploadManager.PHONE_BOOK_PAGE);
		DynXMLAttribute page = new DynXMLAttribute(m_device);
		if (!page.setMultipleElements(fields)) {
			DebugOutput.println("FaxPhoneBookDownloadManager: cannot write the phone book of " + m_device.getElement("address") + ": " + page.getLastError(), 1);
			return page.getLastError();
		}
		return null;
	}
}

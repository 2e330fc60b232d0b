package CydeDor.fax.faxPhoneBook;

import com.hp.webapp.tablerock.devkit.DebugOutput;
import com.hp.webapp.tablerock.devkit.Device;
import com.hp.webapp.tablerock.devkit.DynXMLAttribute;

import java.util.Iterator;
import java.util.TreeSet;

/**
 * Reads the fax phone book from the device: its page /hp/device/fax_phonebook.xml
 * has one element per entry number, Entry1, Entry2, ..., each with Name, Number,
 * Type (0 individual, 1 group) and Group (the group string); an entry number
 * whose Name is empty is free.
 */
public class FaxPhoneBookUploadManager {

	static final String PHONE_BOOK_PAGE = "/hp/device/fax_phonebook.xml";

	private Device m_device;

	public FaxPhoneBookUploadManager(Device device) {
		m_device = device;
	}

	/**
	 * The entries of the device's phone book (FaxPhoneBookEntry), or null when
	 * the device cannot be read.
	 */
	public TreeSet getPhoneBookContainer() {
		DynXMLAttribute page = new DynXMLAttribute(m_device);
		if (!page.update("Complete", PHONE_BOOK_PAGE)) {
			DebugOutput.println("FaxPhoneBookUploadManager: cannot read the phone book of " + m_device.getElement("address") + ": " + page.getLastError(), 1);
			return null;
		}
		TreeSet phoneBook = new TreeSet();
		for (int i = 1; page.getElement("Entry" + i + ".Name") != null; i++) {
			String entry = "Entry" + i + ".";
			String name = (String) page.getElement(entry + "Name");
			if (name.length() > 0)
				phoneBook.add(new FaxPhoneBookEntry(new Integer(i), name, (String) page.getElement(entry + "Number"),
						new Integer((String) page.getElement(entry + "Type")), (String) page.getElement(entry + "Group")));
		}
		DebugOutput.println("FaxPhoneBookUploadManager: " + phoneBook.size() + " entries read from " + m_device.getElement("address"), 3);
		return phoneBook;
	}

	/**
	 * The device's phone book as text, one line per entry: entry number, name,
	 * fax number and the members of a group, separated by tabs; null when the
	 * device cannot be read.
	 */
	public String getPhoneBookList() {
		TreeSet phoneBook = getPhoneBookContainer();
		if (phoneBook == null)
			return null;
		StringBuffer list = new StringBuffer();
		for (Iterator it = phoneBook.iterator(); it.hasNext();) {
			FaxPhoneBookEntry entry = (FaxPhoneBookEntry) it.next();
			list.append(entry.getEntryID()).append('\t').append(entry.getContactName()).append('\t').append(entry.getFaxNumber())
					.append('\t').append(new FaxPhoneBookGroup(entry.getGroupString()).getGroupEntriesString()).append('\n');
		}
		return list.toString();
	}
}

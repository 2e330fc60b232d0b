package CydeDor.fax.faxPhoneBook;

import java.util.Iterator;
import java.util.TreeSet;

/**
 * The members of a group entry of the fax phone book. Its group string, as
 * the device keeps it, has one digit per entry number from 1 to 120: '1' for
 * a member, '0' for an entry that is not.
 */
public class FaxPhoneBookGroup {

	private static final int MAX_ENTRIES = 120;

	private TreeSet m_entries = new TreeSet();

	public FaxPhoneBookGroup() {
	}

	public FaxPhoneBookGroup(Integer[] entries) {
		for (int i = 0; i < entries.length; i++)
			m_entries.add(entries[i]);
	}

	/**
	 * @param groupString a group string read from the device
	 */
	public FaxPhoneBookGroup(String groupString) {
		for (int i = 0; i < groupString.length(); i++)
			if (groupString.charAt(i) == '1')
				m_entries.add(new Integer(i + 1));
	}

	public void addEntryToGroup(int entry) {
		m_entries.add(new Integer(entry));
	}

	public void removeEntryFromGroup(int entry) {
		m_entries.remove(new Integer(entry));
	}

	public void removeAllEntriesFromGroup() {
		m_entries.clear();
	}

	/**
	 * The group string sent to the device.
	 */
	public String toString() {
		StringBuffer groupString = new StringBuffer();
		for (int i = 1; i <= MAX_ENTRIES; i++)
			groupString.append(m_entries.contains(new Integer(i)) ? '1' : '0');
		return groupString.toString();
	}

	/**
	 * The members' entry numbers for display, e.g. "1, 5, 25".
	 */
	public String getGroupEntriesString() {
		StringBuffer entries = new StringBuffer();
		for (Iterator it = m_entries.iterator(); it.hasNext();) {
			entries.append(it.next());
			if (it.hasNext())
				entries.append(", ");
		}
		return entries.toString();
	}
}

package CydeDor.fax.faxPhoneBook;

import com.hp.webapp.tablerock.devkit.Device;

import java.util.TreeSet;

/**
 * The device element "FaxPhoneBookManager": the fax phone book as last read
 * from the device (null until the first read).
 */
public class FaxPhoneBookManager {

	private TreeSet m_phoneBook = null;

	public FaxPhoneBookManager(Device device) {
	}

	public synchronized void setPhoneBookTreeSet(TreeSet phoneBook) {
		m_phoneBook = phoneBook;
	}

	public synchronized TreeSet getPhoneBookTreeSet() {
		return m_phoneBook;
	}
}

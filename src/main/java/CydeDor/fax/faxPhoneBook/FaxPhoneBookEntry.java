package CydeDor.fax.faxPhoneBook;

/**
 * One entry of a device's fax phone book: an individual (type 0: a name and a
 * fax number), a group (type 1: a name and the group string of its members,
 * see FaxPhoneBookGroup) or an entry read from an imported phone book file
 * (type null). Entries sort by their entry number.
 */
public class FaxPhoneBookEntry implements Comparable {

	private Integer m_entryID;
	private String m_contactName;
	private String m_faxNumber;
	private Integer m_entryType;
	private String m_groupString;

	public FaxPhoneBookEntry(Integer entryID, String contactName, String faxNumber, Integer entryType, String groupString) {
		m_entryID = entryID;
		m_contactName = contactName;
		m_faxNumber = faxNumber;
		m_entryType = entryType;
		m_groupString = groupString;
	}

	public Integer getEntryID() {
		return m_entryID;
	}

	public String getContactName() {
		return m_contactName;
	}

	public String getFaxNumber() {
		return m_faxNumber;
	}

	public Integer getEntryType() {
		return m_entryType;
	}

	public String getGroupString() {
		return m_groupString;
	}

	public int compareTo(Object other) {
		return m_entryID.compareTo(((FaxPhoneBookEntry) other).m_entryID);
	}
}

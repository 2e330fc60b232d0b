package CydeDor.scanto;

/**
 * One scan-to destination of a client PC on a device, as it is kept
 * (PersistenceManager "ScanToInfoMapObject", by display name).
 */
public class ScanToEntryInfo implements java.io.Serializable {

	private String m_entryName;
	private String m_destination;
	private String m_displayName;
	private String m_hostName;
	private int m_scanToType;

	public ScanToEntryInfo(String entryName, String destination, String displayName, String hostName,
			int scanToType) {
		m_entryName = entryName;
		m_destination = destination;
		m_displayName = displayName;
		m_hostName = hostName;
		m_scanToType = scanToType;
	}

	public String getEntryName() {
		return m_entryName;
	}

	public String getDestination() {
		return m_destination;
	}

	public String getDisplayName() {
		return m_displayName;
	}

	/**
	 * The host prefix of a networked PC's entry, "" or null for a local one.
	 */
	public String getHostName() {
		return m_hostName;
	}

	/**
	 * The name on the device's front panel: "host:display name", or the
	 * display name of a local entry.
	 */
	public String getPrefixedDisplayName() {
		return (null == m_hostName || 0 == m_hostName.length()) ? m_displayName : m_hostName + ":" + m_displayName;
	}

	public int getScanToType() {
		return m_scanToType;
	}
}

package CydeDor.notifications;

/**
 * A scan-to notification of a device: on its front panel a user chose a
 * destination (the PC, HostID, and the destination's name as the device
 * shows it) or started a scan (with or without originals in the automatic
 * document feeder).
 */
public class ScanToNotificationInfo extends NotificationInfo
{
	private String m_hostID = null;
	private String m_displayName = null;
	private boolean m_isADFLoaded = false;

	public ScanToNotificationInfo()
	{
	}

	public String getHostID()
	{
		return m_hostID;
	}

	public void setHostID(String hostID)
	{
		m_hostID = hostID;
	}

	public String getDisplayName()
	{
		return m_displayName;
	}

	public void setDisplayName(String displayName)
	{
		m_displayName = displayName;
	}

	public boolean getIsADFLoaded()
	{
		return m_isADFLoaded;
	}

	public void setIsADFLoaded(boolean isADFLoaded)
	{
		m_isADFLoaded = isADFLoaded;
	}
}

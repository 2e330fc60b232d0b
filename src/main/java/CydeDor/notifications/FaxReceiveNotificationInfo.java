package CydeDor.notifications;

/**
 * A fax notification of a device: its fax log changed (a fax sent or
 * received), a fax printed, a fax uploaded to a PC, or the PC that the
 * device's faxes are received to changed (null when they stay on the device).
 */
public class FaxReceiveNotificationInfo extends NotificationInfo
{
	private String m_masterHostID = null;
	private String m_numPages = null;
	private String m_faxLogID = null;
	private String m_faxFrom = null;
	private String m_faxTime = null;

	public FaxReceiveNotificationInfo()
	{
	}

	public String getMasterHostID()
	{
		return m_masterHostID;
	}

	public void setMasterHostID(String masterHostID)
	{
		m_masterHostID = masterHostID;
	}

	public String getNumPages()
	{
		return m_numPages;
	}

	public void setNumPages(String numPages)
	{
		m_numPages = numPages;
	}

	public void setFaxLogID(String faxLogID)
	{
		m_faxLogID = faxLogID;
	}

	public String getFaxFrom()
	{
		return m_faxFrom;
	}

	public void setFaxFrom(String faxFrom)
	{
		m_faxFrom = faxFrom;
	}

	/**
	 * yyyyMMddHHmmss
	 */
	public String getFaxTime()
	{
		return m_faxTime;
	}

	public void setFaxTime(String faxTime)
	{
		m_faxTime = faxTime;
	}
}

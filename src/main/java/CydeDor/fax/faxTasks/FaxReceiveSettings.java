package CydeDor.fax.faxTasks;

/**
 * The fax receive settings of one device for one client PC: where the
 * device's received faxes go (the device, this PC or a forward number), as
 * the device has them, and which fax pop-ups the PC shows. Kept under
 * "FaxReceiveSettingsDevData" in the device's map of the client element
 * FaxReceiveSettingsAttrib; the fax tasks page shows it
 * (request attribute "faxReceiveSettingsResponse").
 */
public class FaxReceiveSettings
{
	private boolean m_initialized = false;
	private boolean m_receiveToPC = false;
	private String m_masterHostID = null;
	private boolean m_faxForward = false;
	private String m_faxForwardNumber = null;
	private boolean m_displayMsgWhenFaxPrinted = false;
	private boolean m_displayMsgWhenFaxReceived = false;
	private boolean m_displayMsgWhenFaxActivity = false;

	public FaxReceiveSettings()
	{
	}

	/**
	 * Whether the settings have been read from the device.
	 */
	public boolean isInitialized()
	{
		return m_initialized;
	}

	public void setObjectInitialized()
	{
		m_initialized = true;
	}

	public boolean getReceiveToPC()
	{
		return m_receiveToPC;
	}

	public void setReceiveToPC(boolean receiveToPC)
	{
		m_receiveToPC = receiveToPC;
	}

	/**
	 * The PC that the device's faxes are received to.
	 */
	public String getMasterHostID()
	{
		return m_masterHostID;
	}

	public void setMasterHostID(String masterHostID)
	{
		m_masterHostID = masterHostID;
	}

	public boolean getFaxForward()
	{
		return m_faxForward;
	}

	public String getFaxForwardNumber()
	{
		return m_faxForwardNumber;
	}

	public void setFaxForward(boolean faxForward, String number)
	{
		m_faxForward = faxForward;
		m_faxForwardNumber = number;
	}

	public boolean getDisplayMsgWhenFaxPrinted()
	{
		return m_displayMsgWhenFaxPrinted;
	}

	public void setDisplayMsgWhenFaxPrinted(boolean display)
	{
		m_displayMsgWhenFaxPrinted = display;
	}

	public boolean getDisplayMsgWhenFaxReceived()
	{
		return m_displayMsgWhenFaxReceived;
	}

	public void setDisplayMsgWhenFaxReceived(boolean display)
	{
		m_displayMsgWhenFaxReceived = display;
	}

	public boolean getDisplayMsgWhenFaxActivity()
	{
		return m_displayMsgWhenFaxActivity;
	}

	public void setDisplayMsgWhenFaxActivity(boolean display)
	{
		m_displayMsgWhenFaxActivity = display;
	}
}

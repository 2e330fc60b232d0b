package CydeDor.fax.faxLogMgr;

/**
 * One fax of a device's fax log, sent or received, as this Toolbox keeps it
 * (persisted in the device's local fax log "localFaxLogRef").
 * DeviceFaxLogID is the fax's 1-based place in the device's log ("0" while
 * the device has not logged it, "" for a fax only sent from the PC so far);
 * SWFaxLogID the ID the PC's fax program gave a fax it sent ("0": none).
 */
public class FaxLogEntry implements java.io.Serializable
{
	private String m_deviceFaxLogID = "0";
	private String m_swFaxLogID = "0";
	private String m_deviceAddress;
	private boolean m_sentFaxFlag;
	private String m_timeDate;
	private String m_faxNumber;
	private String m_resultCode;
	private Integer m_numberOfPages = new Integer(0);
	private String m_fileReference;
	private String m_urlReference;
	private boolean m_faxReadFlag;

	public String getDeviceFaxLogID()
	{
		return m_deviceFaxLogID;
	}

	public void setDeviceFaxLogID(String id)
	{
		m_deviceFaxLogID = id;
	}

	public String getSWFaxLogID()
	{
		return m_swFaxLogID;
	}

	public void setSWFaxLogID(String id)
	{
		m_swFaxLogID = id;
	}

	public String getDeviceAddress()
	{
		return m_deviceAddress;
	}

	public void setDeviceAddress(String address)
	{
		m_deviceAddress = address;
	}

	public boolean getSentFaxFlag()
	{
		return m_sentFaxFlag;
	}

	public void setSentFaxFlag(boolean sent)
	{
		m_sentFaxFlag = sent;
	}

	/**
	 * yyyyMMddHHmmss
	 */
	public String getTimeDate()
	{
		return m_timeDate;
	}

	public void setTimeDate(String timeDate)
	{
		m_timeDate = timeDate;
	}

	public String getFaxNumber()
	{
		return m_faxNumber;
	}

	public void setFaxNumber(String number)
	{
		m_faxNumber = number;
	}

	/**
	 * The device's result of the fax job, e.g. OK, Busy, NoAnswer.
	 */
	public String getResultCode()
	{
		return m_resultCode;
	}

	public void setResultCode(String code)
	{
		m_resultCode = code;
	}

	public Integer getNumberOfPages()
	{
		return m_numberOfPages;
	}

	public void setNumberOfPages(Integer pages)
	{
		m_numberOfPages = pages;
	}

	/**
	 * The folder of the fax's pages on this computer.
	 */
	public String getFileReference()
	{
		return m_fileReference;
	}

	public void setFileReference(String file)
	{
		m_fileReference = file;
	}

	/**
	 * The fax's image, relative to the context root.
	 */
	public String getURLReference()
	{
		return m_urlReference;
	}

	public void setURLReference(String url)
	{
		m_urlReference = url;
	}

	public boolean getFaxReadFlag()
	{
		return m_faxReadFlag;
	}

	public void setFaxReadFlag(boolean read)
	{
		m_faxReadFlag = read;
	}
}

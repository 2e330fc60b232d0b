package CydeDor.fax.faxUploadMgr;

/**
 * A received fax the device keeps for the PC: its handle and the pages it
 * still holds.
 */
public class FaxJobIdentifier
{
	protected Integer m_fileHandleID;
	protected Integer m_firstPageInMemory;
	protected Integer m_lastPageInMemory;

	public FaxJobIdentifier(Integer fileHandleID, Integer firstPageInMemory, Integer lastPageInMemory)
	{
		m_fileHandleID = fileHandleID;
		m_firstPageInMemory = firstPageInMemory;
		m_lastPageInMemory = lastPageInMemory;
	}

	public Integer getFileHandleID()
	{
		return m_fileHandleID;
	}

	public Integer getFirstPageInMemory()
	{
		return m_firstPageInMemory;
	}

	public Integer getLastPageInMemory()
	{
		return m_lastPageInMemory;
	}
}

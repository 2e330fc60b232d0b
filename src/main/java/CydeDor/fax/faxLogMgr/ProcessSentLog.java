package CydeDor.fax.faxLogMgr;

/**
 * The faxes sent through the device, or from this computer.
 */
public class ProcessSentLog extends SortedFaxLog
{
	public ProcessSentLog(FaxLogProcessor processor, String sortField, String sortOrder)
	{
		super(processor, sortField, sortOrder);
	}

	protected boolean isInLog(FaxLogEntry entry)
	{
		return entry.getSentFaxFlag();
	}
}

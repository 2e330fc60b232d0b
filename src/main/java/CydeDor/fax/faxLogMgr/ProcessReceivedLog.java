/*
 * Selects every fax log entry whose sent flag is false and sorts it through SortedFaxLog.
 */
package CydeDor.fax.faxLogMgr;

/**
 * The faxes the device has received.
 */
public class ProcessReceivedLog extends SortedFaxLog
{
	public ProcessReceivedLog(FaxLogProcessor processor, String sortField, String sortOrder)
	{
		super(processor, sortField, sortOrder);
	}

	protected boolean isInLog(FaxLogEntry entry)
	{
		return !entry.getSentFaxFlag();
	}
}

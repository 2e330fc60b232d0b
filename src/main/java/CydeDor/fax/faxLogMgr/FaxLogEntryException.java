package CydeDor.fax.faxLogMgr;

/**
 * A fax log entry that is not in the log.
 */
public class FaxLogEntryException extends Exception
{
	public FaxLogEntryException(String message)
	{
		super(message);
	}
}

package CydeDor.fax.faxLogMgr;

/**
 * The limits of a device's stored fax images (persisted as "faxLogScrubber"):
 * the days an image is kept and the megabytes all of them may take; 0 is no
 * limit.
 */
public class ScrubberLimits implements java.io.Serializable
{
	public Integer m_numDays;
	public Integer m_numBytes;

	public ScrubberLimits(Integer numDays, Integer numBytes)
	{
		m_numDays = numDays;
		m_numBytes = numBytes;
	}
}

/*
 * Stand-in replacement for the outside library "ipworks" (no registry serves it).
 * Written from the calls that com.hp.webapp.tablerock.StatusClientMonitor makes,
 * not from the real product: only the members the Toolbox uses are here.
 */

package ipworks;

/**
 * A failure the daemon met on its own threads or while sending: accept, read or
 * write errors.
 */
public class IpdaemonErrorEvent
{
	public int errorCode;
	public String description;

	public IpdaemonErrorEvent(int errorCode, String description)
	{
		this.errorCode = errorCode;
		this.description = description;
	}
}

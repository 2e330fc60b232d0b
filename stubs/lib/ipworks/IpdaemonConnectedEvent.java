/*
 * Stand-in replacement for the outside library "ipworks" (no registry serves it).
 * Written from the calls that com.hp.webapp.tablerock.StatusClientMonitor makes,
 * not from the real product: only the members the Toolbox uses are here.
 */

package ipworks;

/**
 * A connection was accepted. statusCode 0 means it is usable; the connection id
 * is valid from now on until the disconnected event has been fired.
 */
public class IpdaemonConnectedEvent
{
	public int connectionId;
	public int statusCode;
	public String description;

	public IpdaemonConnectedEvent(int connectionId, int statusCode, String description)
	{
		this.connectionId = connectionId;
		this.statusCode = statusCode;
		this.description = description;
	}
}

/*
 * Stand-in replacement for the outside library "ipworks" (no registry serves it).
 * Written from the calls that com.hp.webapp.tablerock.StatusClientMonitor makes,
 * not from the real product: only the members the Toolbox uses are here.
 */

package ipworks;

/**
 * A connection was closed, by the peer or by Ipdaemon.disconnect. Fired once per
 * connection; getRemoteHost and getLocalAddress still answer for the id during
 * this event.
 */
public class IpdaemonDisconnectedEvent
{
	public int connectionId;

	public IpdaemonDisconnectedEvent(int connectionId)
	{
		this.connectionId = connectionId;
	}
}

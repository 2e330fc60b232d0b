/*
 * Stand-in replacement for the outside library "ipworks" (no registry serves it).
 * Written from the calls that com.hp.webapp.tablerock.StatusClientMonitor makes,
 * not from the real product: only the members the Toolbox uses are here.
 */

package ipworks;

/**
 * The connection can take data: fired once, right after connected.
 */
public class IpdaemonReadyToSendEvent
{
	public int connectionId;

	public IpdaemonReadyToSendEvent(int connectionId)
	{
		this.connectionId = connectionId;
	}
}

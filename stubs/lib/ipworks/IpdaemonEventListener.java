/*
 * Stand-in replacement for the outside library "ipworks" (no registry serves it).
 * Written from the calls that com.hp.webapp.tablerock.StatusClientMonitor makes,
 * not from the real product: only the members the Toolbox uses are here.
 */

package ipworks;

/**
 * Receives the events of an Ipdaemon. The events are fired on the daemon's own
 * threads: connectionRequest, connected and readyToSend on the accepting thread,
 * dataIn and disconnected on the reading thread of the connection.
 */
public interface IpdaemonEventListener
{
	public void connected(IpdaemonConnectedEvent e);

	public void connectionRequest(IpdaemonConnectionRequestEvent e);

	public void dataIn(IpdaemonDataInEvent e);

	public void disconnected(IpdaemonDisconnectedEvent e);

	public void error(IpdaemonErrorEvent e);

	public void readyToSend(IpdaemonReadyToSendEvent e);
}

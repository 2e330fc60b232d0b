/*
 * Stand-in replacement for the outside library "ipworks" (no registry serves it).
 * Written from the calls that com.hp.webapp.tablerock.StatusClientMonitor makes,
 * not from the real product: only the members the Toolbox uses are here.
 */

package ipworks;

/**
 * Data arrived on a connection. With EOL true, text holds one message: the bytes
 * before the connection's EOL bytes, without them. With EOL false, text holds
 * bytes that came without an EOL: a full in-buffer, or what was left when the
 * peer closed the connection.
 */
public class IpdaemonDataInEvent
{
	public int connectionId;
	public byte[] text;
	public boolean EOL;

	public IpdaemonDataInEvent(int connectionId, byte[] text, boolean EOL)
	{
		this.connectionId = connectionId;
		this.text = text;
		this.EOL = EOL;
	}
}

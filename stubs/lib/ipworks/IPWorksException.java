/*
 * Stand-in replacement for the outside library "ipworks" (no registry serves it).
 * Written from the calls that com.hp.webapp.tablerock.StatusClientMonitor makes,
 * not from the real product: only the members the Toolbox uses are here.
 */

package ipworks;

/**
 * Thrown by the Ipdaemon members when a call cannot be done: an unknown or
 * closed connection, a bad value, or a socket error.
 */
public class IPWorksException extends Exception
{
	public IPWorksException(String message)
	{
		super(message);
	}

	public IPWorksException(String message, Throwable cause)
	{
		super(message, cause);
	}
}

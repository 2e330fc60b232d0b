/*
 * Stand-in replacement for the outside library "ipworks" (no registry serves it).
 * Written from the calls that com.hp.webapp.tablerock.StatusClientMonitor makes,
 * not from the real product: only the members the Toolbox uses are here.
 */

package ipworks;

/**
 * A client asks to connect. The listener sets accept to false to refuse it;
 * the default is true.
 */
public class IpdaemonConnectionRequestEvent
{
	public boolean accept = true;

	public IpdaemonConnectionRequestEvent()
	{
	}
}

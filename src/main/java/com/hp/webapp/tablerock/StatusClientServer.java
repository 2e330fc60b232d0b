package com.hp.webapp.tablerock;

import com.hp.webapp.tablerock.devkit.DebugOutput;
import com.hp.webapp.tablerock.devkit.Preferences;

import ipworks.IPWorksException;
import ipworks.Ipdaemon;

/**
 * The TCP server that the status clients (the PCs' tray programs) connect to,
 * on the port of the "StatusClientPort" setting. Its StatusClientMonitor
 * handles the connections.
 */
public class StatusClientServer extends Ipdaemon {

	public StatusClientServer() {
	}

	/**
	 * Starts listening on the port of the settings.
	 */
	public void startListening() throws IPWorksException {
		setLocalPort(Integer.parseInt(Preferences.getValue("StatusClientPort").trim()));
		setListening(true);
		DebugOutput.println("StatusClientServer: listening on port " + getLocalPort(), 3);
	}
}

package com.hp.webapp.tablerock.devkit;

import java.util.HashMap;

/**
 * The latest enumeration of each client PC's print queues, as the status
 * client or the Toolbox Manager sent it, and the Client of each PC.
 */
public class EnumerationData {

	private static HashMap m_enumerations = new HashMap();
	private static HashMap m_clients = new HashMap();

	/**
	 * Keeps the PC's enumeration (null: the PC has no devices).
	 * @return the PC's Client, or null when it has none yet
	 */
	public static synchronized Object addEnumeration(String clientAddress, String data)
			throws EnumerationException {
		m_enumerations.put(clientAddress, data);
		return m_clients.get(clientAddress);
	}

	public static synchronized String getEnumeration(String clientAddress) {
		return (String) m_enumerations.get(clientAddress);
	}

	public static synchronized void addClient(String clientAddress, Client client) {
		m_clients.put(clientAddress, client);
	}
}

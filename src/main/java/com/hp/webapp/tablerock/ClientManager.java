package com.hp.webapp.tablerock;

import com.hp.webapp.tablerock.devkit.Client;
import com.hp.webapp.tablerock.devkit.ContextWrapper;
import com.hp.webapp.tablerock.devkit.DeviceEnumerator;
import com.hp.webapp.tablerock.devkit.EnumerationData;

import java.util.Map;

/**
 * The Clients of the client PCs (context attributes "ClientMgrObject" and
 * "theManager"): one per PC address, kept in the context map
 * "deviceManagerContainer".
 */
public class ClientManager implements Manager {

	private ContextWrapper m_contextWrapper;

	public ClientManager(ContextWrapper contextWrapper) {
		m_contextWrapper = contextWrapper;
	}

	public DeviceEnumerator getDeviceManager(String clientAddress) {
		Map clients = (Map) m_contextWrapper.getContext().getAttribute("deviceManagerContainer");
		synchronized (clients) {
			Client client = (Client) clients.get(clientAddress);
			if (client == null) {
				client = new Client(clientAddress, m_contextWrapper);
				clients.put(clientAddress, client);
				EnumerationData.addClient(clientAddress, client);
			}
			return client;
		}
	}

	public DeviceEnumerator getClient(String clientAddress) {
		return getDeviceManager(clientAddress);
	}
}

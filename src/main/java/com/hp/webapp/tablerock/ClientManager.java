/*
 * Hands out one Client per client PC address, creating it on first use and registering it both in
 * the context map and with EnumerationData. The controller request handler uses that lookup to put
 * the chosen PC's Client into the session, and passes every other request on to resource handling.
 */
package com.hp.webapp.tablerock;

import com.hp.webapp.tablerock.devkit.Client;
import com.hp.webapp.tablerock.devkit.ContextWrapper;
import com.hp.webapp.tablerock.devkit.DeviceEnumerator;
import com.hp.webapp.tablerock.devkit.EnumerationData;
import com.hp.webapp.tablerock.devkit.EnumerationException;
import com.hp.webapp.tablerock.dispatch.ComboDispatchee;

import java.io.IOException;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The Clients of the client PCs (context attributes "ClientMgrObject" and
 * "theManager"): one per PC address, kept in the context map
 * "deviceManagerContainer".
 */
public class ClientManager extends ComboDispatchee implements Manager {

	private ContextWrapper m_contextWrapper;

	public ClientManager(ContextWrapper contextWrapper) {
		m_contextWrapper = contextWrapper;
	}

	/**
	 * The lookup and creation run under the shared map's lock, so concurrent first requests for
	 * the same address make only one Client. The map must already be set in the context, because
	 * synchronizing on null throws NullPointerException.
	 */
	public DeviceEnumerator getDeviceManager(String clientAddress) {
		Map clients = (Map) m_contextWrapper.getContext().getAttribute("deviceManagerContainer");
		synchronized (clients) {
			Client client = (Client) clients.get(clientAddress);
			if (client == null) {
				client = new Client(clientAddress, m_contextWrapper);
				clients.put(clientAddress, client);
				// Registration happens only when the Client is created, so each address reaches
				// EnumerationData once.
				EnumerationData.addClient(clientAddress, client);
			}
			return client;
		}
	}

	public DeviceEnumerator getClient(String clientAddress) {
		return getDeviceManager(clientAddress);
	}

	/**
	 * The controller's "clientMgr": clientMgr=getClient&amp;clientAddress=&lt;PC&gt;
	 * makes that PC's Client the session's DeviceManager and shows ToolBox.jsp.
	 */
	public void doRequest(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException, EnumerationException {
		if ("getClient".equals(request.getParameter("clientMgr"))) {
			request.getSession().setAttribute("DeviceManager", getClient(request.getParameter("clientAddress")));
			m_forwardPath.append("/ToolBox.jsp");
		} else {
			// Any other clientMgr value, including none, falls through to handleResourceURI(true).
			handleResourceURI(true);
		}
	}
}

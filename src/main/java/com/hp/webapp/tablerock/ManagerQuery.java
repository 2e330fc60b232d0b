package com.hp.webapp.tablerock;

import com.hp.webapp.tablerock.devkit.DebugOutput;

import javax.servlet.ServletContext;

/**
 * Asks the Toolbox Manager whether it is there, and keeps the answer in the
 * context attribute "ToolboxManager" (FALSE until it answers 200).
 */
public class ManagerQuery extends TablerockHttpConnection {

	private ServletContext m_context;

	public ManagerQuery(String host, boolean useThreading) {
		super(host, useThreading);
	}

	public void sendRequestToToolboxManager(ServletContext context) {
		m_context = context;
		context.setAttribute("ToolboxManager", Boolean.FALSE);
		if (sendRequestToServer()) {
			setManagerPresent();
		}
	}

	/**
	 * Under Jetty the server's port opens only after the webapps have
	 * started: while nothing answers there, ask again.
	 */
	public void run() {
		boolean answered = connect();
		for (int tries = 0; !answered && (m_responseCode == 0) && (tries < 60); tries++) {
			try {
				sleep(1000);
			} catch (InterruptedException e) {
				return;
			}
			answered = connect();
		}
		if (answered) {
			setManagerPresent();
		}
	}

	private void setManagerPresent() {
		DebugOutput.println("ManagerQuery: the Toolbox Manager answered at " + m_location, 3);
		m_context.setAttribute("ToolboxManager", Boolean.TRUE);
		// the registration tried while the webapp started found the port closed
		ToolboxRegistryCommunicatorServlet registry = (ToolboxRegistryCommunicatorServlet) m_context
				.getAttribute("ToolboxRegistryCommunicatorObject");
		if (registry != null) {
			registry.registerWithToolboxManager();
		}
	}
}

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

	public void run() {
		if (connect()) {
			setManagerPresent();
		}
	}

	private void setManagerPresent() {
		DebugOutput.println("ManagerQuery: the Toolbox Manager answered at " + m_location, 3);
		m_context.setAttribute("ToolboxManager", Boolean.TRUE);
	}
}

package com.hp.webapp.tablerock.devkit;

import javax.servlet.ServletContext;

/**
 * Hands the servlet context to the objects that the Toolbox builds.
 */
public class ContextWrapper {

	private ServletContext m_context;

	public ContextWrapper(ServletContext context) {
		m_context = context;
	}

	public ServletContext getContext() {
		return m_context;
	}
}

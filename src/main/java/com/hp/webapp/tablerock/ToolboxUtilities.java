package com.hp.webapp.tablerock;

import javax.servlet.ServletContext;

/**
 * Helpers shared by the Toolbox's pages, dispatchees and monitors.
 */
public class ToolboxUtilities {

	/**
	 * The context path of the Toolbox webapp, e.g. "/Toolbox".
	 */
	public static String getContextRoot(ServletContext context) {
		return context.getContextPath();
	}

	/**
	 * The version suffix of the context path: "/Toolbox" + version is the
	 * context path.
	 */
	public static String getToolboxVersion(ServletContext context) {
		return context.getContextPath().substring("/Toolbox".length());
	}
}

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
}

/*
 * Sets up the shared state of one servlet context. It loads the settings from the webapp's real
 * folder, then stores the document path, two synchronized maps, one ClientManager and a
 * StatusClientServer as context attributes. It then starts the server listening. The
 * "devContainer" attribute marks that this setup has already run.
 */
package com.hp.webapp.tablerock.devkit;

import com.hp.webapp.tablerock.ClientManager;
import com.hp.webapp.tablerock.NativeAppLauncher;
import com.hp.webapp.tablerock.StatusClientMonitor;
import com.hp.webapp.tablerock.StatusClientServer;

import ipworks.IPWorksException;

import java.util.Collections;
import java.util.HashMap;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;

/**
 * Starts the Toolbox's globals once per webapp: the settings, and the
 * context attributes that the servlets, pages and tags read.
 */
public class Initializer {

	public Initializer(ServletConfig config, ServletContext context, String name) {
		// Locking the context makes the check and the setup one step, so two servlets that start
		// at once cannot both run it.
		synchronized (context) {
			if (context.getAttribute("devContainer") != null) {
				return;
			}
			String homePath = context.getRealPath("/");
			// This must come first: the HomePath read on the next lines, and every later reader of
			// the settings, depend on it.
			Preferences.load(homePath);
			DebugOutput.println("Initializer: Toolbox home " + Preferences.getValue("HomePath"), 3);
			context.setAttribute("DocumentPath", Preferences.getValue("HomePath"));
			context.setAttribute("ToolboxManager", Boolean.FALSE);
			context.setAttribute("deviceManagerContainer", Collections.synchronizedMap(new HashMap()));
			context.setAttribute("devContainer", Collections.synchronizedMap(new HashMap()));
			ClientManager clientManager = new ClientManager(new ContextWrapper(context));
			context.setAttribute("ClientMgrObject", clientManager);
			// The same ClientManager is published under two attribute names.
			context.setAttribute("theManager", clientManager);
			StatusClientServer statusClientServer = new StatusClientServer();
			context.setAttribute("StatClientServer", statusClientServer);
			new StatusClientMonitor(statusClientServer, context);
			new NativeAppLauncher(context);
			try {
				// A failure to listen is only logged, not thrown. The attributes above stay set,
				// so the webapp still starts.
				statusClientServer.startListening();
			} catch (IPWorksException e) {
				DebugOutput.println("Initializer: the status client server cannot listen: " + e.getMessage(), 1);
				LogFile.msg("Initializer: the status client server cannot listen: " + e.getMessage());
			}
		}
	}
}

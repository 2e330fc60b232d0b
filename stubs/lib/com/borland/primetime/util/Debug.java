/*
 * Stand-in replacement for JBuilder's com.borland.primetime.util.Debug (no registry serves it),
 * with only the members that com.hp.webapp.tablerock.ProcessEmailAlertRequest calls: trace
 * categories and trace messages. Not the Borland code.
 *
 * addTraceCategory(category) turns tracing on for that category; trace(category, message) prints
 * the message to System.out when its category was added, and does nothing otherwise.
 */
package com.borland.primetime.util;

import java.util.HashSet;
import java.util.Set;

public class Debug {

	private static final Set m_categories = new HashSet();

	private Debug() {
	}

	public static void addTraceCategory(String category) {
		synchronized (m_categories) {
			m_categories.add(category);
		}
	}

	public static void trace(String category, String message) {
		boolean on;
		synchronized (m_categories) {
			on = m_categories.contains(category);
		}
		if (on) {
			System.out.println("[" + category + "] " + message);
		}
	}
}

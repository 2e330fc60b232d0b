package com.hp.webapp.tablerock.devkit;

/**
 * Trace output of the Toolbox. Level 1 is for errors, 5 for verbose trace; a
 * message is printed when its level is at or below the "DebugLevel" preference.
 */
public class DebugOutput {

	private static final int DEFAULT_LEVEL = 3;

	public static void println(String msg, int level) {
		if (level <= getLevel()) {
			System.out.println("[Toolbox " + level + "] " + msg);
		}
	}

	public static void printStackTrace(Throwable t, int level) {
		if (t != null && level <= getLevel()) {
			t.printStackTrace(System.out);
		}
	}

	private static int getLevel() {
		String level = Preferences.getValue("DebugLevel");
		try {
			return level == null ? DEFAULT_LEVEL : Integer.parseInt(level.trim());
		} catch (NumberFormatException e) {
			return DEFAULT_LEVEL;
		}
	}
}

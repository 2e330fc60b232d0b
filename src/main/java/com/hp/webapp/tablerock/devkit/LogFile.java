package com.hp.webapp.tablerock.devkit;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Date;

/**
 * The persistent error log: each message is appended, with its time, to
 * "toolbox.log" in the data folder of the PersistenceManager.
 */
public class LogFile {

	public static synchronized void msg(String text) {
		String line = new Date() + " " + text;
		System.err.println("[Toolbox log] " + text);
		try {
			File folder = PersistenceManager.getDataFolder();
			folder.mkdirs();
			PrintWriter out = new PrintWriter(new FileWriter(new File(folder, "toolbox.log"), true));
			out.println(line);
			out.close();
		} catch (IOException e) {
			DebugOutput.println("LogFile: cannot write the log: " + e, 1);
		}
	}
}

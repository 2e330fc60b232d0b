package com.hp.webapp.tablerock.devkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * The Toolbox's settings: "HomePath" (the webapp folder, with a trailing
 * separator) and the values of its settings file, defaults/preferences.txt.
 * A system property "toolbox.<key>" overrides the file's value.
 */
public class Preferences {

	private static Properties m_values = new Properties();

	/**
	 * Loads the settings file of the webapp at homePath.
	 */
	public static synchronized void load(String homePath) {
		if (!homePath.endsWith(File.separator) && !homePath.endsWith("/")) {
			homePath = homePath + File.separator;
		}
		Properties values = new Properties();
		try {
			InputStream in = new FileInputStream(homePath + "defaults/preferences.txt");
			values.load(in);
			in.close();
		} catch (IOException e) {
			DebugOutput.println("Preferences: cannot read the settings file: " + e, 1);
		}
		values.setProperty("HomePath", homePath);
		m_values = values;
	}

	public static String getValue(String key) {
		String value = System.getProperty("toolbox." + key);
		if (value == null) {
			value = m_values.getProperty(key);
		}
		return value;
	}

	/**
	 * Sets key=value in the INI file, adding the key when it is not there.
	 * @return 0 on success, -1 when the file cannot be written
	 */
	public static synchronized int writeINIFileString(String key, String value, String iniPath) {
		List lines = new ArrayList();
		File file = new File(iniPath);
		boolean found = false;
		try {
			if (file.exists()) {
				BufferedReader in = new BufferedReader(new FileReader(file));
				for (String line; (line = in.readLine()) != null;) {
					int eq = line.indexOf('=');
					if (!found && !line.startsWith(";") && eq > 0
							&& line.substring(0, eq).trim().equalsIgnoreCase(key)) {
						line = key + "=" + (value == null ? "" : value);
						found = true;
					}
					lines.add(line);
				}
				in.close();
			}
			if (!found) {
				lines.add(key + "=" + (value == null ? "" : value));
			}
			PrintWriter out = new PrintWriter(new FileWriter(file));
			for (int i = 0; i < lines.size(); i++) {
				out.println(lines.get(i));
			}
			out.close();
			return 0;
		} catch (IOException e) {
			LogFile.msg("Preferences: cannot write " + iniPath + ": " + e);
			return -1;
		}
	}
}

/*
 * Reads a properties file once, in the constructor, into the inherited element map. A read error
 * sets res_err_file_not_found.
 */
package com.hp.webapp.tablerock.devkit;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The key=value lines of a properties file, read-only.
 */
public class PropAttribute extends Attribute {

	public PropAttribute(String file) {
		Properties values = new Properties();
		try {
			InputStream in = new FileInputStream(file);
			try {
				values.load(in);
			} finally {
				in.close();
			}
			// Values are copied only after a full load, so a failed read adds no partial values.
			m_Tree.putAll(values);
		} catch (IOException e) {
			DebugOutput.println("PropAttribute: cannot read " + file + ": " + e, 1);
			setLastError("res_err_file_not_found");
		}
	}

	/**
	 * duplicate builds its copy through this, without reading the file again.
	 */
	private PropAttribute(PropAttribute other) {
		super(other);
	}

	public Attribute duplicate() {
		return new PropAttribute(this);
	}
}

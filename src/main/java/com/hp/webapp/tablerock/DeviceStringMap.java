package com.hp.webapp.tablerock;

import com.hp.webapp.tablerock.devkit.Device;
import com.hp.webapp.tablerock.devkit.Preferences;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;

/**
 * A model's map of device codes (event codes, enumeration values) to texts or
 * res_ keys (device element "DeviceStringMap"), read from a properties file
 * of its product folder.
 */
public class DeviceStringMap {

	private Properties m_map = new Properties();

	public DeviceStringMap(Device device, String fileName) throws Exception {
		InputStream in = new FileInputStream(Preferences.getValue("HomePath") + device.getElement("baseProductURI") + "/" + fileName);
		m_map.load(in);
		in.close();
	}

	/**
	 * The text of a code; "No map value found for <code>" when there is none.
	 */
	public String getString(String code) {
		String value = m_map.getProperty(code);
		if (value == null) {
			return "No map value found for " + code;
		}
		return value;
	}
}

package com.hp.webapp.tablerock.devkit.proxy;

import com.hp.webapp.tablerock.devkit.Device;

/**
 * Facts about a device's connection.
 */
public class DeviceUtilities {

	/**
	 * Whether the device is reached through an external print server (an EX
	 * box): its "Connection" is "NetworkEX".
	 */
	public static boolean isExBox(Device device) {
		return "NetworkEX".equals(device.getElement("Connection"));
	}
}

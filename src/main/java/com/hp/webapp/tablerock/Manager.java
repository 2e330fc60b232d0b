package com.hp.webapp.tablerock;

import com.hp.webapp.tablerock.devkit.DeviceEnumerator;

/**
 * Makes the Client of a client PC (context attribute "theManager").
 */
public interface Manager {

	/**
	 * The PC's Client, made when the PC has none yet.
	 */
	public DeviceEnumerator getDeviceManager(String clientAddress);
}

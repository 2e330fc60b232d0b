package com.hp.webapp.tablerock.devkit;

import java.util.Iterator;

/**
 * The printers that one PC uses.
 */
public interface DeviceEnumerator {

	/**
	 * The addresses of the devices (of the model filter, or all for null).
	 */
	public Iterator Enumerate(String modelFilter) throws EnumerationException;

	public Device getDevice(String address) throws EnumerationException;

	/**
	 * The names of the PC's print queues on the device.
	 */
	public Iterator getFriendlyNames(String address) throws EnumerationException;
}

package com.hp.webapp.tablerock.devkit;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * A device as one client PC uses it: the Device, and the names of the PC's
 * print queues on it (its friendly names).
 */
public class ClientDevice {

	private Device m_device;
	private ArrayList m_friendlyNames = new ArrayList();

	public ClientDevice(Device dev, String clientName, String portType) {
		m_device = dev;
	}

	public void addFriendlyName(String name) {
		m_friendlyNames.add(name);
	}

	/**
	 * The model of the device (its folder under products/), which
	 * ClientEnumerator compares with the model of another queue on the same port.
	 */
	public String getDevice() {
		return ((String) m_device.getElement("baseProductURI")).substring("products/".length());
	}

	public Device getDeviceObject() {
		return m_device;
	}

	public Iterator getFriendlyNames() {
		return m_friendlyNames.iterator();
	}
}

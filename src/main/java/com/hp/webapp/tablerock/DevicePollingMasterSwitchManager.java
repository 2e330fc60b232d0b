package com.hp.webapp.tablerock;

import com.hp.webapp.tablerock.devkit.Attribute;
import com.hp.webapp.tablerock.devkit.Client;
import com.hp.webapp.tablerock.devkit.DebugOutput;
import com.hp.webapp.tablerock.devkit.ElementChangeEvent;
import com.hp.webapp.tablerock.devkit.ElementChangeListener;

import java.util.HashMap;
import java.util.Map;

/**
 * The device polling master switch of a client PC (client element
 * "DevicePollingMasterSwitchObject"). elementChange(device address, Boolean)
 * turns the polling of that device on or off: the element of the device
 * address becomes {"turnOnOffDevicePolling": Boolean, "SourceClassName": this
 * class's name}, and the listeners of the address are told, with the
 * settings before (polling on when never switched) and after.
 */
public class DevicePollingMasterSwitchManager extends Attribute implements ElementChangeListener {

	private String m_clientName;

	public DevicePollingMasterSwitchManager(Client client) {
		m_clientName = (String) client.getElement("ClientName");
	}

	public void elementChange(ElementChangeEvent event) {
		String devAddress = event.getElemName();
		Map oldSettings = (Map) getElement(devAddress);
		if (oldSettings == null) {
			oldSettings = settings(Boolean.TRUE);
		}
		Map newSettings = settings((Boolean) event.getNewValue());
		setElement(devAddress, newSettings);
		DebugOutput.println("DevicePollingMasterSwitchManager: polling of " + devAddress + " for " + m_clientName + ": "
				+ event.getNewValue(), 3);
		fireElementChangeEvent(devAddress, oldSettings, newSettings);
	}

	private Map settings(Boolean polling) {
		Map settings = new HashMap();
		settings.put("turnOnOffDevicePolling", polling);
		settings.put("SourceClassName", DevicePollingMasterSwitchManager.class.getName());
		return settings;
	}

	public Attribute duplicate() {
		return this;
	}
}

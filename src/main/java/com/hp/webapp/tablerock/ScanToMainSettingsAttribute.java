package com.hp.webapp.tablerock;

import com.hp.webapp.tablerock.devkit.Attribute;
import com.hp.webapp.tablerock.devkit.Client;
import com.hp.webapp.tablerock.devkit.DebugOutput;
import com.hp.webapp.tablerock.devkit.ElementChangeEvent;
import com.hp.webapp.tablerock.devkit.ElementChangeListener;
import com.hp.webapp.tablerock.devkit.PersistenceManager;

import java.util.HashMap;
import java.util.Map;

/**
 * The scan-to main settings of a client PC (client element
 * "ScanToMainSettingsAttrib"): per device address, a Map with
 * "TurnOnScanToDests", whether this PC's destinations are on the device's
 * front panel. The values are kept in PersistenceManager
 * "scanToMainSettingsPMKey" (of the PC: device address -> Boolean). A change
 * comes as elementChange(device address, Boolean) and is told to the
 * listeners of the device address with the old and the new Map.
 */
public class ScanToMainSettingsAttribute extends Attribute implements ElementChangeListener {

	private String m_clientAddress;

	public ScanToMainSettingsAttribute(Client client) {
		m_clientAddress = (String) client.getElement("ClientName");
	}

	private ScanToMainSettingsAttribute(ScanToMainSettingsAttribute other) {
		super(other);
		m_clientAddress = other.m_clientAddress;
	}

	/**
	 * The settings of the device: a Map whose "TurnOnScanToDests" is null
	 * until the device's setting is made.
	 */
	public Object getElement(String deviceAddress) {
		Map settings = new HashMap();
		settings.put("TurnOnScanToDests", getSettings(m_clientAddress).get(deviceAddress));
		return settings;
	}

	/**
	 * Makes the setting of a device for a PC: on for a device of the PC's
	 * own (direct) port, off for a networked one.
	 */
	public static Boolean initializeDeviceScanToMainSetting(String deviceAddress, String clientAddress, boolean networked) {
		Boolean turnOn = Boolean.valueOf(!networked);
		setSetting(clientAddress, deviceAddress, turnOn);
		return turnOn;
	}

	private static synchronized void setSetting(String clientAddress, String deviceAddress, Object turnOn) {
		Map settings = getSettings(clientAddress);
		settings.put(deviceAddress, turnOn);
		PersistenceManager.SaveObject("scanToMainSettingsPMKey", settings, clientAddress);
	}

	private static synchronized Map getSettings(String clientAddress) {
		Map settings = (Map) PersistenceManager.GetObject("scanToMainSettingsPMKey", clientAddress);
		if (null == settings) {
			settings = new HashMap();
			PersistenceManager.SaveObject("scanToMainSettingsPMKey", settings, clientAddress);
		}
		return settings;
	}

	public void elementChange(ElementChangeEvent event) {
		String deviceAddress = event.getElemName();
		Object oldSettings = getElement(deviceAddress);
		setSetting(m_clientAddress, deviceAddress, event.getNewValue());
		DebugOutput.println("ScanToMainSettingsAttribute: " + m_clientAddress + " " + deviceAddress + " TurnOnScanToDests=" + event.getNewValue(), 3);
		fireElementChangeEvent(deviceAddress, oldSettings, getElement(deviceAddress));
	}

	public Attribute duplicate() {
		return new ScanToMainSettingsAttribute(this);
	}
}

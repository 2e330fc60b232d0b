package com.hp.webapp.tablerock;

import CydeDor.fax.faxUploadMgr.IncomingFaxFactory;

import java.util.Map;

/**
 * What ClientNotifications keeps of one device of its client PC: the
 * device's notifications handler and fax upload, and the PC's fax receive
 * settings of the device (the map of FaxReceiveSettingsAttrib: which fax
 * pop-ups the PC shows).
 */
public class ClientNotificationsDevice {

	private String m_deviceAddress;
	private DeviceNotificationsHandler m_deviceNotificationsHandler = null;
	private IncomingFaxFactory m_faxJobUploadMgr = null;
	private Map m_faxReceiveSettings = null;

	public ClientNotificationsDevice(String deviceAddress, String clientAddress) {
		m_deviceAddress = deviceAddress;
	}

	public String getDeviceAddress() {
		return m_deviceAddress;
	}

	public DeviceNotificationsHandler getDeviceNotificationsHandler() {
		return m_deviceNotificationsHandler;
	}

	public void setDeviceNotificationsHandler(DeviceNotificationsHandler deviceNotificationsHandler) {
		m_deviceNotificationsHandler = deviceNotificationsHandler;
	}

	public IncomingFaxFactory getFaxJobUploadMgr() {
		return m_faxJobUploadMgr;
	}

	public void setFaxJobUploadMgr(IncomingFaxFactory faxJobUploadMgr) {
		m_faxJobUploadMgr = faxJobUploadMgr;
	}

	public Map getFaxReceiveSettings() {
		return m_faxReceiveSettings;
	}

	public void setFaxReceiveSettings(Map faxReceiveSettings) {
		m_faxReceiveSettings = faxReceiveSettings;
	}
}

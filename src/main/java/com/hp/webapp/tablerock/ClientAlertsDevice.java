package com.hp.webapp.tablerock;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * One device as the alerts of one client PC see it (ClientAlerts): the
 * device's alerts handlers, the PC's alert settings for it, whether the PC
 * prints (or scans) on it and with which print queues, and the alerts shown to
 * the PC, by alert type.
 */
public class ClientAlertsDevice {

	private DeviceAlertsHandler m_alertsHandler;
	private DeviceNotificationsHandler m_notificationsHandler = null;
	private String m_devAddress;
	private String m_clientAddress;
	private Map m_alertsSettings = null;
	private boolean m_supportsScanAlerts = false;
	private boolean m_printing = false;
	private boolean m_scanning = false;
	private Set m_printingFriendlyNames = new HashSet();
	// alert type -> Set of AlertInfo shown
	private Map m_alerts = new HashMap();

	public ClientAlertsDevice(DeviceAlertsHandler alertsHandler, String devAddress, String clientAddress) {
		m_alertsHandler = alertsHandler;
		m_devAddress = devAddress;
		m_clientAddress = clientAddress;
	}

	public DeviceAlertsHandler getDeviceAlertsHandler() {
		return m_alertsHandler;
	}

	public DeviceNotificationsHandler getDeviceNotificationsHandler() {
		return m_notificationsHandler;
	}

	public void setDeviceNotificationsHandler(DeviceNotificationsHandler notificationsHandler) {
		m_notificationsHandler = notificationsHandler;
	}

	public String getDeviceAddress() {
		return m_devAddress;
	}

	public synchronized Map getAlertsSettings() {
		return m_alertsSettings;
	}

	public synchronized void setAlertsSettings(Map alertsSettings) {
		m_alertsSettings = alertsSettings;
	}

	public void setSupportsScanAlerts(boolean supportsScanAlerts) {
		m_supportsScanAlerts = supportsScanAlerts;
	}

	public boolean getSupportsScanToAlerts() {
		return m_supportsScanAlerts;
	}

	public synchronized boolean isPrinting() {
		return m_printing;
	}

	public synchronized void setPrinting(boolean printing) {
		m_printing = printing;
	}

	public synchronized boolean isScanning() {
		return m_scanning;
	}

	public synchronized void setScanning(boolean scanning) {
		m_scanning = scanning;
	}

	public synchronized void addPrintingFriendlyName(String friendlyName) {
		m_printingFriendlyNames.add(friendlyName);
	}

	public synchronized Set getPrintingFriendlyNames() {
		return new HashSet(m_printingFriendlyNames);
	}

	public synchronized void removeAllPrintingFriendlyNames() {
		m_printingFriendlyNames.clear();
	}

	/**
	 * Whether the alert is shown, in any type.
	 */
	public synchronized boolean shownAlert(AlertInfo info) {
		for (Iterator i = m_alerts.values().iterator(); i.hasNext();) {
			if (((Set) i.next()).contains(info)) {
				return true;
			}
		}
		return false;
	}

	public synchronized boolean shownAlert(String type, AlertInfo info) {
		Set alerts = (Set) m_alerts.get(type);
		return (alerts != null) && alerts.contains(info);
	}

	public synchronized void addAlert(String type, AlertInfo info) {
		alertsOf(type).add(info);
	}

	/**
	 * Adds a copy of the alerts: the handler's set changes with its next poll.
	 */
	public synchronized void addAlerts(String type, Set alerts) {
		alertsOf(type).addAll(new HashSet(alerts));
	}

	public synchronized void removeAlert(String type, AlertInfo info) {
		alertsOf(type).remove(info);
	}

	public synchronized void removeAllAlerts(String type) {
		m_alerts.remove(type);
	}

	/**
	 * A copy of the alerts of the type shown; empty when there are none.
	 */
	public synchronized Set getAlerts(String type) {
		return new HashSet(alertsOf(type));
	}

	/**
	 * A copy of the alerts shown, of all types.
	 */
	public synchronized Set getAlerts() {
		Set all = new HashSet();
		for (Iterator i = m_alerts.values().iterator(); i.hasNext();) {
			all.addAll((Set) i.next());
		}
		return all;
	}

	private Set alertsOf(String type) {
		Set alerts = (Set) m_alerts.get(type);
		if (alerts == null) {
			alerts = new HashSet();
			m_alerts.put(type, alerts);
		}
		return alerts;
	}
}

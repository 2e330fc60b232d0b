package com.hp.webapp.tablerock;

import com.hp.webapp.tablerock.devkit.Client;
import com.hp.webapp.tablerock.devkit.ContextWrapper;
import com.hp.webapp.tablerock.devkit.DebugOutput;
import com.hp.webapp.tablerock.devkit.Device;
import com.hp.webapp.tablerock.devkit.ElementChangeEvent;
import com.hp.webapp.tablerock.devkit.ElementChangeHandler;
import com.hp.webapp.tablerock.devkit.ElementChangeListener;
import com.hp.webapp.tablerock.devkit.ElementChangeListenerException;
import com.hp.webapp.tablerock.devkit.EnumerationException;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.servlet.ServletContext;

/**
 * This class listens for events regarding the alerts settings of the devices and notifies the user over
 * the systray icon depending on whether there is at least one device with alerts on or all devices with
 * alerts off.
 */
public class SCSystrayIconAlertsOnOff implements ElementChangeListener, IAlertsConstants, IHWEPConstants {

	String clientAddress;
	Client theClient;
	String scAlertsOnOff;
	AlertsSettingsAttribute alertsSettingsAttribute;
	StatusClientMonitor statusClientMonitor;
	ServletContext servletContext;
	ToolboxRegistryCommunicatorServlet registryCommunicator;

	/**
	 * Constructor
	 * @param theClient: The client whose devices' alerts settings are watched.
	 * @param contextWrapper: Wrapper around servlet context.
	 */
	public SCSystrayIconAlertsOnOff(Client theClient, ContextWrapper contextWrapper) throws ElementChangeListenerException {

		servletContext = contextWrapper.getContext();
		this.theClient = theClient;
		clientAddress = (String) this.theClient.getElement("ClientName");
		scAlertsOnOff = "ON";

		// Get the AlertsSettingsAttribute from the client
		alertsSettingsAttribute = (AlertsSettingsAttribute)theClient.getElement("AlertsSettingsAttrib");
		statusClientMonitor = (StatusClientMonitor)servletContext.getAttribute("StatClientMonitor");
		Set clientChangeContext = new HashSet();
		clientChangeContext.add(clientAddress);
		try {
			((ElementChangeHandler) statusClientMonitor).addElementChangeListener(this, clientChangeContext);
		} catch (Exception exc) {
			DebugOutput.println("Exception: " + exc.getMessage(), 1);
		}
	}

	public void initSystrayIconAlertsOnOff() {

		Iterator iter = null;
		Device device = null;
		String deviceId = null, alertsOnOff = null;
		Map alertsSettingsMap;
		boolean isAnyDeviceOn = false;
		String strMessage = null;
		try {
			// Collect the device ids of the client so that we are notified of changes to their alerts settings
			Set clientChangeContext = new HashSet();
			iter = theClient.Enumerate(null);
			while(iter.hasNext()) {
				deviceId = (String)iter.next();
				clientChangeContext.add(deviceId);
				alertsSettingsMap = (Map)alertsSettingsAttribute.getElement(deviceId);
				if (((String) alertsSettingsMap.get("alertsOnOff")).equalsIgnoreCase("On")) {
					isAnyDeviceOn = true;
				}
			}
			alertsSettingsAttribute.addElementChangeListener(this, clientChangeContext);
		} catch (Exception exc) {
			DebugOutput.println("Exception: " + exc.getMessage(), 1);
		}
		
		// Now notify the status client about whether alerts has been set on or off for at least one of the devices.		
		scAlertsOnOff = (isAnyDeviceOn) ? "On" : "Off";
		// Check if connected to the Toolbox Manager
		if (ToolboxUtilities.getIsToolboxManagerConnected(servletContext)) {
			registryCommunicator = (ToolboxRegistryCommunicatorServlet)servletContext.getAttribute("ToolboxRegistryCommunicatorObject");	
			registryCommunicator.sendAlertsOnOffToManager(scAlertsOnOff, clientAddress);
		} else {
			strMessage = "ALERTS_ON_OFF " + (scAlertsOnOff.toUpperCase()) + "\r\n";
			statusClientMonitor.sendDataToClient(clientAddress, strMessage);
		}
	}

	/**
	 * elementChange: Handles the changes to the AlertSettingsAttribute, changes of the client's
	 * device enumeration and requests to switch alerts on/off for all devices.
	 * Finds out if any of the devices have alerts on/off and notifies the systray icon.
	 */
	public void elementChange(ElementChangeEvent event) {

		String className = null;
		Class classNameForAlertSettings =
				(alertsSettingsAttributeClass == null)
				? (alertsSettingsAttributeClass = classForName("com.hp.webapp.tablerock.AlertsSettingsAttribute"))
				: alertsSettingsAttributeClass;
		String strChangeElemName = event.getElemName();
		Object newValue = event.getNewValue();
		if (newValue instanceof Map) {
			className = (String)((Map)newValue).get("SourceClassName");
		}
		if ((null != className) && (className.equalsIgnoreCase(classNameForAlertSettings.getName()))) {
			checkAndNotifySystrayIcon();
		} else if (strChangeElemName.equalsIgnoreCase(clientAddress) &&
				((String)event.getNewValue()).equalsIgnoreCase("ENUMERATION_CHANGED")) {
			initSystrayIconAlertsOnOff();
		} else if (strChangeElemName.equalsIgnoreCase("SetToolboxAlertsOnOff")) {
			// Request to switch the alerts on or off for all devices
			if (((String)newValue).equalsIgnoreCase("On")) {
				scAlertsOnOff = "On";
				allDevicesAlertsOnOff(true);
			} else if (((String)newValue).equalsIgnoreCase("Off")) {
				scAlertsOnOff = "Off";
				allDevicesAlertsOnOff(false);
			}
		}
	}

	/**
	 * checkAndNotifySystrayIcon: Called when there is a change in the alerts_on_off setting
	 * for a particular device. It checks whether any of the devices have alerts on.
	 * If at least one device does, then it notifies the systray icon to show alerts on.
	 * If otherwise, i.e., alerts off for all the devices, then it notifies the systray icon
	 * to show alerts off.
	 */
	private void checkAndNotifySystrayIcon() {
		Iterator iter = null;
		Device device = null;
		String deviceId = null, alertsOnOff = null;
		Map alertsSettingsMap;
		boolean isAnyDeviceOn = false;
		String strMessage = null;
		try {
			iter = theClient.Enumerate(null);
			while(iter.hasNext()) {
				deviceId = (String)iter.next();
				alertsSettingsMap = (Map)alertsSettingsAttribute.getElement(deviceId);
				if (((String) alertsSettingsMap.get("alertsOnOff")).equalsIgnoreCase("On")) {
					isAnyDeviceOn = true;
					break;
				}
			}
		} catch (Exception exc) {
			DebugOutput.println("Exception: " + exc.getMessage(), 1);
		}
		if ((scAlertsOnOff.equalsIgnoreCase("Off")) && isAnyDeviceOn) {
			scAlertsOnOff = "On";
		} else if ((scAlertsOnOff.equalsIgnoreCase("On")) && !isAnyDeviceOn) {
			scAlertsOnOff = "Off";
		}
		if (ToolboxUtilities.getIsToolboxManagerConnected(servletContext)) {
			registryCommunicator.sendAlertsOnOffToManager(scAlertsOnOff, clientAddress);
		} else {
			strMessage = "ALERTS_ON_OFF " + (scAlertsOnOff.toUpperCase()) + "\r\n";
			statusClientMonitor.sendDataToClient(clientAddress, strMessage);
		}		
	}

	/**
	 * Sets the alertsOnOff setting of all the devices to the given status
	 * and notifies the subscribers of the AlertsSettingsAttribute.
	 * 
	 * @param allDeviceStatus: alerts on/off boolean status of the devices
	 */
	private void allDevicesAlertsOnOff(boolean allDeviceStatus) {
		Iterator iter = null;
		Device device = null;
		String deviceId = null;
		Map alertsSettingsMap;
		final String NONE_ALERT_PARAM = null, CHANGE_NOTIFICATION_MSG = null;
		try {
			iter = theClient.Enumerate(null);
		} catch(EnumerationException exc) {
			DebugOutput.println("Exception: " + exc.getMessage(), 1);
		} catch(Exception e) {
			DebugOutput.println("Exception: " + e.getMessage(), 1);
		}
		
		String onOffStatus = (allDeviceStatus) ? "On" : "Off";
		while(iter != null && iter.hasNext()) {
			deviceId = (String)iter.next();
			alertsSettingsMap = (Map)alertsSettingsAttribute.getElement(deviceId);
			if (null != alertsSettingsMap) {
				alertsSettingsMap = new HashMap(alertsSettingsMap);
				alertsSettingsMap.put("alertsOnOff", onOffStatus);
				alertsSettingsMap.put("SourceClassName", (this.getClass()).getName());
				// Update all the other views using the elementChanged event of the provider subscribers.
				ElementChangeEvent aEvent = new ElementChangeEvent(this, deviceId, NONE_ALERT_PARAM, alertsSettingsMap);	
				alertsSettingsAttribute.elementChange(aEvent);
			}
		}	
	}

	/**
	 * classForName: Loads the named class, turning a missing class into a NoClassDefFoundError.
	 */
	static Class classForName(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
	static Class alertsSettingsAttributeClass;
}

package com.hp.webapp.tablerock.devkit;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.ServletContext;

/**
 * One client PC: the devices its print queues use, from the PC's latest
 * enumeration (EnumerationData), and the client elements, the objects that
 * serve the PC (alert settings, alerts, notifications, ...).
 * <p>
 * The client elements are made when the Client is, in the order of the list
 * below (an element may read one made before it), each with the constructor
 * it has of (Client, ContextWrapper), (ContextWrapper, Client), (Client) or
 * (ContextWrapper). An element whose class is not in the build, or has none
 * of these constructors, is left out.
 */
public class Client implements DeviceEnumerator {

	private static final String[][] ClientElements = {
		{ "DevicePollingMasterSwitchObject", "com.hp.webapp.tablerock.DevicePollingMasterSwitchManager" },
		{ "AlertsSettingsAttrib", "com.hp.webapp.tablerock.AlertsSettingsAttribute" },
		{ "ScanToMainSettingsAttrib", "com.hp.webapp.tablerock.ScanToMainSettingsAttribute" },
		{ "FaxReceiveSettingsAttrib", "CydeDor.fax.faxTasks.FaxReceiveSettingsAttribute" },
		{ "ClientAlerts", "com.hp.webapp.tablerock.ClientAlerts" },
		{ "SystrayIconAlertsOnOff", "com.hp.webapp.tablerock.SCSystrayIconAlertsOnOff" },
		{ "ClientNotifications", "com.hp.webapp.tablerock.ClientNotifications" },
		{ "FaxLogSwitch", "CydeDor.fax.faxLogMgr.FaxLogSwitch" },
		{ "RegisterDevices", "com.hp.webapp.tablerock.RegisterDevices" } };

	private String m_clientName;
	private ContextWrapper m_contextWrapper;
	private HashMap m_elements = new HashMap();
	private Map m_manifest = new HashMap();

	// the devices of the enumeration last made: address -> ClientDevice
	private Map m_clientDevices = new HashMap();
	private String m_enumeration;
	private String m_enumerationFilter;
	private boolean m_enumerated = false;

	public Client(String clientName, ContextWrapper contextWrapper) {
		m_clientName = clientName;
		m_contextWrapper = contextWrapper;
		readManifest();
		m_elements.put("ClientName", clientName);
		for (int i = 0; i < ClientElements.length; i++) {
			Object element = makeElement(ClientElements[i][0], ClientElements[i][1]);
			if (element != null) {
				m_elements.put(ClientElements[i][0], element);
			}
		}
		DebugOutput.println("Client: created for " + clientName + " with the elements " + m_elements.keySet(), 3);
	}

	private void readManifest() {
		String homePath = Preferences.getValue("HomePath");
		new Manifest("manifest.txt", homePath, homePath);
		try {
			Hashtable section = Manifest.getSection("version");
			for (int i = 0; (section != null) && (i < section.size()); i++) {
				Manifest.ManifestElement element = (Manifest.ManifestElement) section.get(new Integer(i));
				m_manifest.put(element.m_sKey, element.m_sValue);
			}
		} catch (Exception e) {
			DebugOutput.println("Client: cannot read the manifest: " + e, 1);
		}
	}

	private Object makeElement(String name, String className) {
		Class elementClass;
		try {
			elementClass = Class.forName(className);
		} catch (ClassNotFoundException e) {
			DebugOutput.println("Client: " + name + " left out, " + className + " is not in the build", 5);
			return null;
		}
		Constructor[] constructors = elementClass.getConstructors();
		for (int i = 0; i < constructors.length; i++) {
			Class[] types = constructors[i].getParameterTypes();
			Object[] args = new Object[types.length];
			for (int j = 0; j < types.length; j++) {
				if (types[j] == Client.class) {
					args[j] = this;
				} else if (types[j] == ContextWrapper.class) {
					args[j] = m_contextWrapper;
				} else {
					args = null;
					break;
				}
			}
			if ((args == null) || (args.length == 0)) {
				continue;
			}
			try {
				return constructors[i].newInstance(args);
			} catch (InvocationTargetException e) {
				DebugOutput.println("Client " + m_clientName + ": cannot make " + name + ": " + e.getCause(), 1);
				LogFile.msg("Client " + m_clientName + ": cannot make " + name + ": " + e.getCause());
				return null;
			} catch (Exception e) {
				DebugOutput.println("Client " + m_clientName + ": cannot make " + name + ": " + e, 1);
				LogFile.msg("Client " + m_clientName + ": cannot make " + name + ": " + e);
				return null;
			}
		}
		DebugOutput.println("Client: " + name + " left out, " + className + " has no client constructor", 5);
		return null;
	}

	/**
	 * The client element of the name; "scSupportsStatusAlerts" is whether the
	 * PC's status client shows status alerts (FALSE until it has said so).
	 */
	public Object getElement(String name) {
		if (name.equals("scSupportsStatusAlerts")) {
			Object supports = PersistenceManager.GetObject(m_clientName + "-SupportsStatusAlerts", null);
			return (supports == null) ? Boolean.FALSE : supports;
		}
		return m_elements.get(name);
	}

	public Iterator Enumerate(String modelFilter) throws EnumerationException {
		return new ArrayList(getClientDevices(modelFilter).keySet()).iterator();
	}

	public Device getDevice(String address) throws EnumerationException {
		ClientDevice clientDevice = (ClientDevice) getClientDevices(m_enumerationFilter).get(address);
		return (clientDevice == null) ? null : clientDevice.getDeviceObject();
	}

	public Iterator getFriendlyNames(String address) throws EnumerationException {
		ClientDevice clientDevice = (ClientDevice) getClientDevices(m_enumerationFilter).get(address);
		return (clientDevice == null) ? Collections.EMPTY_LIST.iterator() : clientDevice.getFriendlyNames();
	}

	/**
	 * The devices of the PC's latest enumeration: it is gone through again
	 * only when it, or the model filter, has changed.
	 */
	private synchronized Map getClientDevices(String modelFilter) throws EnumerationException {
		String enumeration = EnumerationData.getEnumeration(m_clientName);
		if (!m_enumerated || !same(enumeration, m_enumeration) || !same(modelFilter, m_enumerationFilter)) {
			ServletContext context = m_contextWrapper.getContext();
			ClientEnumerator enumerator = new ClientEnumerator(m_clientName, m_manifest,
					(String) context.getAttribute("DocumentPath"), (Map) context.getAttribute("devContainer"));
			m_clientDevices = enumerator.Enumerate(modelFilter);
			m_enumeration = enumeration;
			m_enumerationFilter = modelFilter;
			m_enumerated = true;
			DebugOutput.println("Client " + m_clientName + ": devices " + m_clientDevices.keySet(), 3);
		}
		return m_clientDevices;
	}

	private static boolean same(String a, String b) {
		return (a == null) ? (b == null) : a.equals(b);
	}
}

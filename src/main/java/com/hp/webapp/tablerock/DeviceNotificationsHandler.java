package com.hp.webapp.tablerock;

import CydeDor.notifications.FaxReceiveNotificationInfo;
import CydeDor.notifications.ScanToNotificationInfo;

import com.hp.webapp.tablerock.devkit.Attribute;
import com.hp.webapp.tablerock.devkit.DebugOutput;
import com.hp.webapp.tablerock.devkit.Device;
import com.hp.webapp.tablerock.devkit.DynXMLAttribute;
import com.hp.webapp.tablerock.devkit.ElementChangeEvent;
import com.hp.webapp.tablerock.devkit.ElementChangeListener;
import com.hp.webapp.tablerock.devkit.ElementChangeListenerException;
import com.hp.webapp.tablerock.devkit.LogFile;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * The notifications of a device (device element "DeviceNotificationsHandler",
 * its text the device's notifications page, e.g. /hp/device/notifications.xml).
 * While it has listeners it reads that page every "defaultPollRate"
 * milliseconds and tells them what changed on it, each time with a
 * NotificationInfo of the device as the new value:
 * <ul>
 * <li>"FaxLogChangeIndicator" (a fax sent or received) and "FaxPrinted" when
 * the page's counter of that name changes: a FaxReceiveNotificationInfo of
 * the page's LastFax (FaxLogID, FaxFrom, NumPages, FaxTime);</li>
 * <li>"FaxMasterHostIDChanged" when the page's FaxMasterHostID changes: a
 * FaxReceiveNotificationInfo with the new PC, null when it is empty;</li>
 * <li>"ScanToDeviceDisplay", "ScanToNotSetup" and "StartScan" when the page's
 * counter of that name changes: a ScanToNotificationInfo of the page's ScanTo
 * (HostID, DisplayName, ADFLoaded).</li>
 * </ul>
 * The first read only sets where the changes count from; a read that fails
 * tells nothing.
 */
public class DeviceNotificationsHandler extends Attribute implements ElementChangeListener {

	private DynXMLAttribute m_poll = null;

	public DeviceNotificationsHandler(Device device, String notificationsPage) {
		m_device = device;
		m_updateTarget = notificationsPage;
	}

	public Map addElementChangeListener(ElementChangeListener listener, Set elemNames)
			throws ElementChangeListenerException {
		Map current = super.addElementChangeListener(listener, elemNames);
		startPolling();
		return current;
	}

	public void removeElementChangeListener(ElementChangeListener listener, Set elemNames) {
		super.removeElementChangeListener(listener, elemNames);
		stopPollingWithoutListeners();
	}

	public void removeElementChangeListener(ElementChangeListener listener) {
		super.removeElementChangeListener(listener);
		stopPollingWithoutListeners();
	}

	private synchronized void startPolling() {
		if (m_poll == null) {
			m_poll = new DynXMLAttribute(m_device);
			Set allAlerts = new HashSet();
			allAlerts.add("allAlerts");
			try {
				m_poll.addElementChangeListener(this, allAlerts);
			} catch (ElementChangeListenerException e) {
				LogFile.msg("DeviceNotificationsHandler: " + e.toString());
			}
			m_poll.setElement(":::PollRequest", m_updateTarget);
			m_poll.setElement(":::PollRate", Integer.valueOf((String) m_device.getElement("defaultPollRate")));
			m_poll.setElement(":::PollMap", m_poll);
			m_poll.setElement(":::PollingState", ":::StartPolling");
			DebugOutput.println("DeviceNotificationsHandler: watching " + m_updateTarget + " of " + m_device.getElement("address"), 3);
		}
	}

	private synchronized void stopPollingWithoutListeners() {
		if ((m_poll != null) && !m_handler.hasListeners()) {
			// the poll stops with its last listener
			m_poll.removeElementChangeListener(this);
			m_poll = null;
		}
	}

	/**
	 * A new read of the notifications page (the poll's "allAlerts"): the last
	 * read and this one.
	 */
	public void elementChange(ElementChangeEvent event) {
		Attribute last = (Attribute) event.getOldValue();
		Attribute poll = (Attribute) event.getNewValue();
		if (last == null) {
			return;
		}
		if (changed(last, poll, "FaxMasterHostID")) {
			String hostID = (String) poll.getElement("FaxMasterHostID");
			FaxReceiveNotificationInfo info = faxInfo(poll, null, null);
			info.setMasterHostID((hostID.length() == 0) ? null : hostID);
			fireElementChangeEvent("FaxMasterHostIDChanged", null, info);
		}
		if (changed(last, poll, "FaxLogChangeIndicator")) {
			fireElementChangeEvent("FaxLogChangeIndicator", null, faxInfo(poll, "res_FaxActivity", "res_FaxSentOrReceived"));
		}
		if (changed(last, poll, "FaxPrinted")) {
			fireElementChangeEvent("FaxPrinted", null, faxInfo(poll, "res_FaxPrinted", "res_FaxHasBeenPrinted"));
		}
		String[] scanTo = { "ScanToDeviceDisplay", "ScanToNotSetup", "StartScan" };
		for (int i = 0; i < scanTo.length; i++) {
			if (changed(last, poll, scanTo[i])) {
				ScanToNotificationInfo info = new ScanToNotificationInfo();
				info.setDevAddress((String) m_device.getElement("address"));
				info.setHostID((String) poll.getElement("ScanTo.HostID"));
				info.setDisplayName((String) poll.getElement("ScanTo.DisplayName"));
				info.setIsADFLoaded("1".equals(poll.getElement("ScanTo.ADFLoaded")));
				fireElementChangeEvent(scanTo[i], null, info);
			}
		}
	}

	private static boolean changed(Attribute last, Attribute poll, String name) {
		Object before = last.getElement(name);
		Object now = poll.getElement(name);
		return (before != null) && (now != null) && !before.equals(now);
	}

	private FaxReceiveNotificationInfo faxInfo(Attribute poll, String sdKey, String ldKey) {
		FaxReceiveNotificationInfo info = new FaxReceiveNotificationInfo();
		info.setDevAddress((String) m_device.getElement("address"));
		info.setSDKey(sdKey);
		info.setLDKey(ldKey);
		info.setFaxLogID((String) poll.getElement("LastFax.FaxLogID"));
		info.setFaxFrom((String) poll.getElement("LastFax.FaxFrom"));
		info.setNumPages((String) poll.getElement("LastFax.NumPages"));
		info.setFaxTime((String) poll.getElement("LastFax.FaxTime"));
		return info;
	}

	public Attribute duplicate() {
		return null;
	}

	public String toString() {
		return "DeviceNotificationsHandler";
	}
}

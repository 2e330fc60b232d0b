package com.hp.webapp.tablerock.devkit;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * The elements of an XML page of a device's embedded web server, read over
 * HTTP (HttpRequest, Proxy), named as in XMLAttribute.
 * <ul>
 * <li>update("Complete", page) reads the page in place of the elements;
 * update("NoUpdate", page) reads nothing (for pages that can only be
 * posted).</li>
 * <li>setMultipleElements posts its map, but "synthPageName", as a form to the
 * page "synthPageName" names; the posted fields are elements then.</li>
 * <li>Polling: with ":::PollingState" set to ":::StartPolling", the page
 * ":::PollRequest" is read every ":::PollRate" milliseconds (an Integer) into
 * a new DynXMLAttribute; when its elements differ from the last one's (and on
 * the first read), the listeners of "allAlerts" of the attribute
 * ":::PollMap" are told, with the last and the new one. Polling stops when
 * ":::PollingState" is set to anything else, or when this attribute's last
 * listener is removed.</li>
 * </ul>
 * Errors are the res_ keys of ErrorCodesFromProxy.
 */
public class DynXMLAttribute extends XMLAttribute implements Runnable {

	private Thread m_pollThread;

	/**
	 * An attribute without elements until it is updated.
	 */
	public DynXMLAttribute(Device device) {
		m_device = device;
	}

	/**
	 * An attribute read from the device's page target, its m_updateTarget.
	 */
	public DynXMLAttribute(Device device, String target) {
		m_device = device;
		m_updateTarget = target;
		update("Complete", target);
	}

	private DynXMLAttribute(DynXMLAttribute other) {
		super(other);
	}

	public boolean update(String mode, String target) {
		if (mode.equals("NoUpdate")) {
			return true;
		}
		TreeMap tree = new TreeMap();
		HttpRequest request = new HttpRequest(target, m_device);
		boolean read = request.doGet();
		if (read) {
			try {
				tree = readElements(request.getResponseStream());
				setLastError(null);
				DebugOutput.println("DynXMLAttribute: read " + target + " of " + m_device.getElement("address") + ": " + tree.size() + " elements", 3);
			} catch (Exception e) {
				LogFile.msg("DynXMLAttribute: " + target + " of " + m_device.getElement("address") + " is not XML: " + e);
				setLastError("res_err_dev_read");
				read = false;
			}
		} else {
			DebugOutput.println("DynXMLAttribute: cannot read " + target + " of " + m_device.getElement("address") + ": " + request.getLastError(), 1);
			setLastError(request.getLastError());
		}
		synchronized (this) {
			m_Tree = tree;
		}
		return read;
	}

	public boolean setMultipleElements(Map elements) {
		HashMap fields = new HashMap(elements);
		String page = (String) fields.remove("synthPageName");
		HttpRequest request = new HttpRequest(m_device, fields);
		if (!request.SendRequest(request.createRequest(page))) {
			DebugOutput.println("DynXMLAttribute: cannot post to " + page + " of " + m_device.getElement("address") + ": " + request.getLastError(), 1);
			setLastError(request.getLastError());
			return false;
		}
		setLastError(null);
		Iterator it = fields.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry field = (Map.Entry) it.next();
			setContainerElement((String) field.getKey(), field.getValue());
		}
		return true;
	}

	protected void setInternalElement(String name, Object value) {
		super.setInternalElement(name, value);
		if (name.equals(":::PollingState")) {
			synchronized (this) {
				if (!":::StartPolling".equals(value)) {
					m_pollThread = null;
				} else if (m_pollThread == null) {
					m_pollThread = new Thread(this, "DynXMLAttribute poll " + m_device.getElement("address"));
					m_pollThread.setDaemon(true);
					m_pollThread.start();
				}
			}
		}
	}

	public void removeElementChangeListener(ElementChangeListener listener) {
		super.removeElementChangeListener(listener);
		stopPollingWithoutListeners();
	}

	public void removeElementChangeListener(ElementChangeListener listener, Set elemNames) {
		super.removeElementChangeListener(listener, elemNames);
		stopPollingWithoutListeners();
	}

	private synchronized void stopPollingWithoutListeners() {
		if (m_handler == null || !m_handler.hasListeners()) {
			m_pollThread = null;
		}
	}

	private synchronized boolean isPolling() {
		return m_pollThread == Thread.currentThread();
	}

	/**
	 * The polling, on its own thread.
	 */
	public void run() {
		DynXMLAttribute last = null;
		while (isPolling()) {
			DynXMLAttribute poll = new DynXMLAttribute(m_device);
			poll.update("Complete", (String) getInternalElement(":::PollRequest"));
			if ((last == null || !poll.m_Tree.equals(last.m_Tree)) && isPolling()) {
				((Attribute) getInternalElement(":::PollMap")).fireElementChangeEvent("allAlerts", last, poll);
				last = poll;
			}
			try {
				Thread.sleep(((Integer) getInternalElement(":::PollRate")).intValue());
			} catch (InterruptedException e) {
				return;
			}
		}
		DebugOutput.println("DynXMLAttribute: polling of " + m_device.getElement("address") + " stopped", 3);
	}

	public Attribute duplicate() {
		return new DynXMLAttribute(this);
	}
}

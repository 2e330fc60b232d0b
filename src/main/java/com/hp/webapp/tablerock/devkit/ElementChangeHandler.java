package com.hp.webapp.tablerock.devkit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Keeps the listeners of named elements: each listener with the set of element
 * names it listens to. A change of an element is told only to the listeners
 * whose set holds that name.
 */
public class ElementChangeHandler {

	private HashMap m_listeners = new HashMap();

	public ElementChangeHandler() {
	}

	/**
	 * Adds the names to the listener's set.
	 * @return the current values of the names; the handler keeps none, so null
	 */
	public Map addElementChangeListener(ElementChangeListener listener, Set elemNames)
			throws ElementChangeListenerException {
		synchronized (m_listeners) {
			Set names = (Set) m_listeners.get(listener);
			if (names == null) {
				names = new HashSet();
				m_listeners.put(listener, names);
			}
			names.addAll(elemNames);
		}
		return null;
	}

	public void removeElementChangeListener(ElementChangeListener listener, Set elemNames) {
		synchronized (m_listeners) {
			Set names = (Set) m_listeners.get(listener);
			if (names != null) {
				names.removeAll(elemNames);
				if (names.isEmpty()) {
					m_listeners.remove(listener);
				}
			}
		}
	}

	public void removeElementChangeListener(ElementChangeListener listener) {
		synchronized (m_listeners) {
			m_listeners.remove(listener);
		}
	}

	/**
	 * Tells the listeners of the element name about its change.
	 */
	public void fireElementChangeEvent(String elemName, Object oldValue, Object newValue) {
		List toTell = new ArrayList();
		synchronized (m_listeners) {
			Iterator it = m_listeners.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry entry = (Map.Entry) it.next();
				if (((Set) entry.getValue()).contains(elemName)) {
					toTell.add(entry.getKey());
				}
			}
		}
		ElementChangeEvent event = new ElementChangeEvent(this, elemName, oldValue, newValue);
		for (int i = 0; i < toTell.size(); i++) {
			((ElementChangeListener) toTell.get(i)).elementChange(event);
		}
	}

	/**
	 * The live map of listener to its set of element names.
	 */
	public HashMap getListeners() {
		return m_listeners;
	}

	public boolean hasListeners() {
		synchronized (m_listeners) {
			return !m_listeners.isEmpty();
		}
	}

	/**
	 * Whether a listener listens to the element name.
	 */
	public boolean isElement(String elemName) {
		synchronized (m_listeners) {
			Iterator it = m_listeners.values().iterator();
			while (it.hasNext()) {
				if (((Set) it.next()).contains(elemName)) {
					return true;
				}
			}
			return false;
		}
	}
}

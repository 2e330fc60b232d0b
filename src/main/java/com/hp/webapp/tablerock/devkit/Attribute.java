package com.hp.webapp.tablerock.devkit;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * A container of named elements. Names are dotted paths ("Fax.FaxNumber");
 * names that start with ":::" are the attribute's own controls, not data.
 * Listeners of element names are kept by an ElementChangeHandler made on
 * first use.
 */
public abstract class Attribute {

	protected Device m_device;
	protected TreeMap m_Tree = new TreeMap();
	protected ElementChangeHandler m_handler;
	protected String m_lastError;
	public String m_updateTarget;
	protected HashMap m_internal = new HashMap();

	public Attribute() {
	}

	/**
	 * Copy constructor: the elements are copied, the listeners are not.
	 */
	public Attribute(Attribute other) {
		m_device = other.m_device;
		synchronized (other) {
			m_Tree = (TreeMap) other.m_Tree.clone();
		}
		m_lastError = other.m_lastError;
		m_updateTarget = other.m_updateTarget;
	}

	public Object getElement(String name) {
		if (name == null) {
			return null;
		}
		if (name.startsWith(":::")) {
			return getInternalElement(name);
		}
		return getContainerElement(name);
	}

	public void setElement(String name, Object value) {
		if (name.startsWith(":::")) {
			setInternalElement(name, value);
		} else {
			setContainerElement(name, value);
		}
	}

	public Object getInternalElement(String name) {
		return m_internal.get(name);
	}

	protected void setInternalElement(String name, Object value) {
		m_internal.put(name, value);
	}

	protected synchronized Object getContainerElement(String name) {
		return m_Tree.get(name);
	}

	protected synchronized void setContainerElement(String name, Object value) {
		m_Tree.put(name, value);
	}

	/**
	 * Elements whose names start with the prefix, sorted; all of them for null.
	 */
	public Iterator getNameIterator(String prefix) {
		TreeMap tree;
		synchronized (this) {
			tree = (TreeMap) m_Tree.clone();
		}
		return new NameIterator(prefix, tree.keySet());
	}

	/**
	 * The element of a table at the given index: "name.index".
	 */
	public Object getDynElement(String name, String index) {
		return getElement(name + "." + index);
	}

	/**
	 * The element that follows the named one, as {name, value}; null at the end.
	 */
	public synchronized Object[] getNextElement(String name) {
		Object next = m_Tree.higherKey(name);
		if (next == null) {
			return null;
		}
		return new Object[] { next, m_Tree.get(next) };
	}

	/**
	 * Writes elements to where they come from; an attribute that keeps them
	 * only in memory stores them.
	 */
	public boolean setMultipleElements(Map elements) {
		Iterator it = elements.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry entry = (Map.Entry) it.next();
			setElement((String) entry.getKey(), entry.getValue());
		}
		return true;
	}

	/**
	 * Reads the elements again from the target; nothing to do for an attribute
	 * kept in memory.
	 */
	public boolean update(String mode, String target) {
		return load();
	}

	protected boolean load() {
		return true;
	}

	public String getLastError() {
		return m_lastError;
	}

	protected void setLastError(String error) {
		m_lastError = error;
	}

	public Map addElementChangeListener(ElementChangeListener listener, Set elemNames)
			throws ElementChangeListenerException {
		synchronized (this) {
			if (m_handler == null) {
				m_handler = new ElementChangeHandler();
			}
		}
		m_handler.addElementChangeListener(listener, elemNames);
		return null;
	}

	public void removeElementChangeListener(ElementChangeListener listener, Set elemNames) {
		if (m_handler != null) {
			m_handler.removeElementChangeListener(listener, elemNames);
		}
	}

	public void removeElementChangeListener(ElementChangeListener listener) {
		if (m_handler != null) {
			m_handler.removeElementChangeListener(listener);
		}
	}

	protected void fireElementChangeEvent(String name, Object oldValue, Object newValue) {
		if (m_handler != null) {
			m_handler.fireElementChangeEvent(name, oldValue, newValue);
		}
	}

	/**
	 * A snapshot copy of this attribute.
	 */
	public abstract Attribute duplicate();
}

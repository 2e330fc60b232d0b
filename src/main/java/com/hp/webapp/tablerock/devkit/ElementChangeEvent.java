/*
 * Holds one element change, its fields set only in the constructor. ElementChangeHandler builds it
 * with itself as the source and hands the same event to each matching listener.
 */
package com.hp.webapp.tablerock.devkit;

import java.util.EventObject;

/**
 * The change of one named element: its old and its new value.
 */
public class ElementChangeEvent extends EventObject {

	private String m_elemName;
	/**
	 * This is null when there was no earlier value, as on the first read of DynXMLAttribute's
	 * polling.
	 */
	private Object m_oldValue;
	private Object m_newValue;

	public ElementChangeEvent(Object source, String elemName, Object oldValue, Object newValue) {
		super(source);
		m_elemName = elemName;
		m_oldValue = oldValue;
		m_newValue = newValue;
	}

	public String getElemName() {
		return m_elemName;
	}

	public Object getOldValue() {
		return m_oldValue;
	}

	public Object getNewValue() {
		return m_newValue;
	}

	public String toString() {
		return "ElementChangeEvent[" + m_elemName + ": " + m_oldValue + " -> " + m_newValue + "]";
	}
}

package com.hp.webapp.tablerock;

import com.hp.webapp.tablerock.devkit.Attribute;

/**
 * A menu of a position on an Advanced page, with its dotted index ("1.2").
 */
public class MenuAttribute extends Attribute {

	private String m_index;

	public MenuAttribute(String index) {
		m_index = index;
	}

	public String getIndex() {
		return m_index;
	}

	/**
	 * The last part of the index: its number among its siblings.
	 */
	public String getSubIndex() {
		return m_index.substring(m_index.lastIndexOf('.') + 1);
	}

	public Attribute duplicate() {
		return this;
	}
}

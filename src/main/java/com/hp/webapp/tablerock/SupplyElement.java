package com.hp.webapp.tablerock;

import com.hp.webapp.tablerock.devkit.Attribute;

import java.util.Iterator;

/**
 * One supply of the instant support report: the values "Supply&lt;n&gt;_&lt;field&gt;"
 * of the printer's report page.
 */
public class SupplyElement {

	private Attribute m_info;
	private int m_number;

	public SupplyElement(Attribute info, int number) {
		m_info = info;
		m_number = number;
	}

	/**
	 * Whether the printer reports this supply.
	 */
	public boolean exists() {
		return m_info.getNameIterator(getPrefix()).hasNext();
	}

	/**
	 * Writes &lt;Supply&gt; with the supply's number and its fields.
	 */
	public void writeContent(StringBuffer xmlOut) {
		xmlOut.append("<Supply><Supply_Number>").append(m_number).append("</Supply_Number>");
		Iterator names = m_info.getNameIterator(getPrefix());
		while (names.hasNext()) {
			String name = (String) names.next();
			String tag = name.substring(getPrefix().length());
			xmlOut.append("<" + tag + ">" + m_info.getElement(name) + "</" + tag + ">");
		}
		xmlOut.append("</Supply>");
	}

	private String getPrefix() {
		return "Supply" + m_number + "_";
	}
}

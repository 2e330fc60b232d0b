package com.hp.webapp.tablerock;

/**
 * A row of a printer's alert table (Printer MIB prtAlertTable, read as PML
 * objects): its group (cover 6, input 8, marker 10, marker supplies 11, media
 * path 13, channel 14, ...), group index, location and alert code, as text.
 * In an AlertTable entry the index, location and code may hold '*' wildcards,
 * and the entry names the alert event and its links.
 */
public class PMLAlertInfo extends AlertInfo {

	private String m_group = null;
	private String m_groupIndex = null;
	private String m_location = null;
	private String m_alertCode = null;
	private String m_eventName = null;
	private Object m_links = null;

	public PMLAlertInfo() {
	}

	public String getGroup() {
		return m_group;
	}

	public void setGroup(String group) {
		m_group = group;
	}

	public String getGroupIndex() {
		return m_groupIndex;
	}

	public void setGroupIndex(String groupIndex) {
		m_groupIndex = groupIndex;
	}

	public String getLocation() {
		return m_location;
	}

	public void setLocation(String location) {
		m_location = location;
	}

	public String getAlertCode() {
		return m_alertCode;
	}

	public void setAlertCode(String alertCode) {
		m_alertCode = alertCode;
	}

	public String getEventName() {
		return m_eventName;
	}

	public void setEventName(String eventName) {
		m_eventName = eventName;
	}

	public Object getLinks() {
		return m_links;
	}

	public void setLinks(Object links) {
		m_links = links;
	}
}

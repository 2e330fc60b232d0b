package com.hp.webapp.tablerock;

/**
 * One entry of a printer's event log: its event code, the page count when it
 * happened and its description.
 */
public class DeviceEvent {

	private String m_eventCode;
	private String m_pageCount;
	private String m_eventDescr;

	public void setEvent(String eventCode, String pageCount, String eventDescr) {
		m_eventCode = eventCode;
		m_pageCount = pageCount;
		m_eventDescr = eventDescr;
	}

	public String getEventCode() {
		return m_eventCode;
	}

	public String getpageCount() {
		return m_pageCount;
	}

	public String geteventDescr() {
		return m_eventDescr;
	}
}

package com.hp.webapp.tablerock;

/**
 * One alert of a device (or a notification) as it is shown to a client PC:
 * by the status client (ALERT SHOW / ALERT RETRACT) or the Toolbox Manager.
 * Status 0 means the alert is cleared. The texts default to "", the links
 * (URL and text) to none.
 */
public class AlertInfo {

	private int m_id = 0;
	private int m_status = 0;
	private String m_severity = "";
	private String m_severityText = "";
	private String m_notifyBy = "";
	private String m_friendlyName = "";
	private String m_devModel = "";
	private String m_devAddress = "";
	private String m_longDescription = "";
	private String m_extraLongDesc = null;
	private String m_shortDescription = "";
	private String m_orderSuppliesURL = null;
	private String m_orderSuppliesURLText = null;
	private String m_deviceStatusURL = null;
	private String m_deviceStatusURLText = null;
	private String m_suppliesStatusURL = null;
	private String m_suppliesStatusURLText = null;
	private String m_alertURL = null;
	private String m_alertURLText = null;
	private String m_helpURL = null;
	private String m_helpURLText = null;
	private String m_caption = "";

	public AlertInfo() {
	}

	public int getId() {
		return m_id;
	}

	public void setId(int id) {
		m_id = id;
	}

	public int getStatus() {
		return m_status;
	}

	public void setStatus(int status) {
		m_status = status;
	}

	public String getSeverity() {
		return m_severity;
	}

	public void setSeverity(String severity) {
		m_severity = severity;
	}

	public String getSeverityText() {
		return m_severityText;
	}

	public String getNotifyBy() {
		return m_notifyBy;
	}

	public void setNotifyBy(String notifyBy) {
		m_notifyBy = notifyBy;
	}

	public String getFriendlyName() {
		return m_friendlyName;
	}

	public void setFriendlyName(String friendlyName) {
		m_friendlyName = friendlyName;
	}

	public String getDevModel() {
		return m_devModel;
	}

	public void setDevModel(String devModel) {
		m_devModel = devModel;
	}

	public String getDevAddress() {
		return m_devAddress;
	}

	public void setDevAddress(String devAddress) {
		m_devAddress = devAddress;
	}

	public String getLongDescription() {
		return m_longDescription;
	}

	public void setLongDescription(String longDescription) {
		m_longDescription = longDescription;
	}

	public String getExtraLongDesc() {
		return m_extraLongDesc;
	}

	public String getShortDescription() {
		return m_shortDescription;
	}

	public void setShortDescription(String shortDescription) {
		m_shortDescription = shortDescription;
	}

	public String getOrderSuppliesURL() {
		return m_orderSuppliesURL;
	}

	public String getOrderSuppliesURLText() {
		return m_orderSuppliesURLText;
	}

	public String getDeviceStatusURL() {
		return m_deviceStatusURL;
	}

	public String getDeviceStatusURLText() {
		return m_deviceStatusURLText;
	}

	public String getSuppliesStatusURL() {
		return m_suppliesStatusURL;
	}

	public String getSuppliesStatusURLText() {
		return m_suppliesStatusURLText;
	}

	public String getAlertURL() {
		return m_alertURL;
	}

	public String getAlertURLText() {
		return m_alertURLText;
	}

	public String getHelpURL() {
		return m_helpURL;
	}

	public void setHelpURL(String helpURL) {
		m_helpURL = helpURL;
	}

	public String getHelpURLText() {
		return m_helpURLText;
	}

	public void setHelpURLText(String helpURLText) {
		m_helpURLText = helpURLText;
	}

	public String getCaption() {
		return m_caption;
	}
}

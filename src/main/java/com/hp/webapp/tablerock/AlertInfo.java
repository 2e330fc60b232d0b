/*
 * Carries one alert's data as plain mutable fields: its id and status, its severity, the device it
 * concerns, its short and long texts with the resource keys they come from, five optional links
 * each paired with its own text, and control panel text. Every getter returns its field as set,
 * and no setter checks its argument. isAlertKnown is the only method that derives a result, and it
 * looks at the two keys alone.
 */
package com.hp.webapp.tablerock;

/**
 * One alert of a device (or a notification) as it is shown to a client PC:
 * by the status client (ALERT SHOW / ALERT RETRACT) or the Toolbox Manager.
 * Status 1 means the alert is on (a new alert is), 0 that it is cleared. The
 * texts default to "", the links (URL and text) to none. An alert is known
 * when it has the keys (res_LD_, res_SD_) of its texts. Equality is identity:
 * the handlers change the alerts they keep in sets.
 */
public class AlertInfo implements Cloneable {

	/**
	 * The id is 0 until setId is called; nothing in this class hands out ids.
	 */
	private int m_id = 0;
	private int m_status = 1;
	/**
	 * The text fields start as "" rather than null, so a reader can concatenate or compare them
	 * without a null check, unless a caller later passes null to a setter, which is stored as
	 * given.
	 */
	private String m_severity = "";
	private String m_severityText = "";
	private String m_notifyBy = "";
	private String m_friendlyName = "";
	private String m_devModel = "";
	private String m_devAddress = "";
	private String m_longDescription = "";
	/**
	 * The extra long description starts as null, unlike the texts above, as do the link fields
	 * below.
	 */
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
	private String m_name = null;
	private String m_description = null;
	private String m_alertGrpName = null;
	/**
	 * These keys start null; once both are set, the alert counts as known.
	 */
	private String m_SDKey = null;
	private String m_LDKey = null;
	private String[] m_friendlyNames = null;
	private String m_cpLanguage = null;
	private String m_cpDescription = null;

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

	/**
	 * No range check is made: any int is stored, not just 1 or 0.
	 */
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

	public void setSeverityText(String severityText) {
		m_severityText = severityText;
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

	public void setExtraLongDesc(String extraLongDesc) {
		m_extraLongDesc = extraLongDesc;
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

	public void setOrderSuppliesURL(String orderSuppliesURL) {
		m_orderSuppliesURL = orderSuppliesURL;
	}

	public String getOrderSuppliesURLText() {
		return m_orderSuppliesURLText;
	}

	public void setOrderSuppliesURLText(String orderSuppliesURLText) {
		m_orderSuppliesURLText = orderSuppliesURLText;
	}

	public String getDeviceStatusURL() {
		return m_deviceStatusURL;
	}

	public void setDeviceStatusURL(String deviceStatusURL) {
		m_deviceStatusURL = deviceStatusURL;
	}

	public String getDeviceStatusURLText() {
		return m_deviceStatusURLText;
	}

	public void setDeviceStatusURLText(String deviceStatusURLText) {
		m_deviceStatusURLText = deviceStatusURLText;
	}

	public String getSuppliesStatusURL() {
		return m_suppliesStatusURL;
	}

	public void setSuppliesStatusURL(String suppliesStatusURL) {
		m_suppliesStatusURL = suppliesStatusURL;
	}

	public String getSuppliesStatusURLText() {
		return m_suppliesStatusURLText;
	}

	public void setSuppliesStatusURLText(String suppliesStatusURLText) {
		m_suppliesStatusURLText = suppliesStatusURLText;
	}

	public String getAlertURL() {
		return m_alertURL;
	}

	public void setAlertURL(String alertURL) {
		m_alertURL = alertURL;
	}

	public String getAlertURLText() {
		return m_alertURLText;
	}

	public void setAlertURLText(String alertURLText) {
		m_alertURLText = alertURLText;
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

	public void setCaption(String caption) {
		m_caption = caption;
	}

	public String getName() {
		return m_name;
	}

	public void setName(String name) {
		m_name = name;
	}

	public String getDescription() {
		return m_description;
	}

	public void setDescription(String description) {
		m_description = description;
	}

	public void setAlertGrpName(String alertGrpName) {
		m_alertGrpName = alertGrpName;
	}

	public String getSDKey() {
		return m_SDKey;
	}

	public void setSDKey(String SDKey) {
		m_SDKey = SDKey;
	}

	public String getLDKey() {
		return m_LDKey;
	}

	public void setLDKey(String LDKey) {
		m_LDKey = LDKey;
	}

	/**
	 * The array is stored as passed, not copied, so later changes the caller makes to it show
	 * through this alert and through any clone of it.
	 */
	public void setFriendlyNames(String[] friendlyNames) {
		m_friendlyNames = friendlyNames;
	}

	/**
	 * Only the keys are checked, not the texts: SDKey "res_SD_x" with LDKey null gives false,
	 * while both keys set with empty descriptions gives true.
	 */
	public boolean isAlertKnown() {
		return (m_LDKey != null) && (m_SDKey != null);
	}

	/**
	 * The language of the control panel text; null when there is none.
	 */
	public String getCPLanguage() {
		return m_cpLanguage;
	}

	public String getCPDescription() {
		return m_cpDescription;
	}

	/**
	 * Object.clone is made public here; since the class implements Cloneable the exception does
	 * not arise from it. The copy is shallow, sharing strings and the friendly names array, and
	 * because equality is identity a clone never equals its source.
	 */
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
}

<%@ page pageEncoding="UTF-8" import="java.util.Map,com.hp.webapp.tablerock.StringFactory,com.hp.webapp.tablerock.devkit.Attribute,com.hp.webapp.tablerock.devkit.Client" %><%--
	The Alerts tab's "Set up Status Alerts" (content of the device page): this computer's status alerts settings of the
	device (AlertsSettingsAttribute), posted to the alPrefs controller (ProcessAlertsPrefsRequest), which shows this page
	again. An alert type the device does not support (Not_Supported) is left out.
--%><%!
	static final String[][] CHECKBOXES = { { "errorAlerts", "res_Error_Alerts" }, { "supplyAlerts", "res_Supply_Alerts" },
		{ "warningAlerts", "res_Warning_Alerts" }, { "scanToErrorAlerts", "res_Scan_Error_Alerts" },
		{ "alertsNotifyPopUp", "res_Alerts_PopUp" }, { "alertsNotifySysTrayIcon", "res_Alerts_Taskbar_Icon" } };
%><%
	StringFactory sf = (StringFactory) session.getAttribute("GlobalStrings");
	String device = request.getParameter("contentDevice");
	Map settings = (Map) ((Attribute) ((Client) session.getAttribute("DeviceManager")).getElement("AlertsSettingsAttrib")).getElement(device);
	boolean on = "On".equalsIgnoreCase((String) settings.get("alertsOnOff"));
%>
<div class="hpPageTitle"><%= sf.getString("res_Setup_Status_Alerts") %></div>
<p class="hpPageText"><%= sf.getString("res_alerts_prefs_text") %></p>
<form name="alertsPrefs" method="post" action="<%= session.getAttribute("baseServerURI") %>/controller/alPrefs/<%= device %>/DeviceContent.jsp?alPrefs=display&amp;device=<%= device %>&amp;cat=<%= request.getParameter("cat") %>&amp;pos=<%= request.getParameter("pos") %>">
<p><%= sf.getString("res_Status_Alerts_Colon") %>
<input type="radio" name="alertsOnOff" id="alertsOn" value="On"<%= on ? " checked" : "" %>><label for="alertsOn"><%= sf.getString("res_On") %></label>
<input type="radio" name="alertsOnOff" id="alertsOff" value="Off"<%= on ? "" : " checked" %>><label for="alertsOff"><%= sf.getString("res_Off") %></label></p>
<table border="0" cellspacing="1" cellpadding="3">
<% for (int i = 0; i < CHECKBOXES.length; i++) {
	String value = (String) settings.get(CHECKBOXES[i][0]);
	if (!"Not_Supported".equals(value)) { %>
<tr><td><input type="checkbox" name="<%= CHECKBOXES[i][0] %>" id="<%= CHECKBOXES[i][0] %>" value="Yes"<%= "Yes".equals(value) ? " checked" : "" %>></td><td><label for="<%= CHECKBOXES[i][0] %>"><%= sf.getString(CHECKBOXES[i][1]) %></label></td></tr>
<% } } %>
</table>
<input type="submit" name="Apply" value="<%= sf.getString("res_Apply") %>">
</form>

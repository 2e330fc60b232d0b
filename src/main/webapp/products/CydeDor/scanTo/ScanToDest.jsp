<%@ page pageEncoding="UTF-8" import="java.util.Map,CydeDor.scanto.ScanToDestProcessData,com.hp.webapp.tablerock.StringFactory,com.hp.webapp.tablerock.ScanToMainSettingsAttribute,com.hp.webapp.tablerock.devkit.Client,com.hp.webapp.tablerock.devkit.PersistenceManager" %><%@ taglib uri="/WEB-INF/toolbox.tld" prefix="tb" %><%--
	The scan-to destinations of this computer on the device: the list, add, edit and delete, and whether they are on
	the device's Scan To list. The forms post to the scanTo controller (ProcessScanToDest), which shows this page again.
--%><%!
	static String attr(Object value) {
		return String.valueOf(value == null ? "" : value).replaceAll("&", "&amp;").replaceAll("\"", "&quot;").replaceAll("<", "&lt;");
	}
%><%
	StringFactory sf = (StringFactory) session.getAttribute("GlobalStrings");
	String device = request.getParameter("device");
	String action = session.getAttribute("baseServerURI") + "/controller/scanTo/" + device + "/ScanToDest.jsp?device=" + device
			+ "&cat=" + request.getParameter("cat") + "&pos=" + request.getParameter("pos");
	pageContext.setAttribute("actionLinkBase", action);
	Map settings = (Map) ((ScanToMainSettingsAttribute) ((Client) session.getAttribute("DeviceManager")).getElement("ScanToMainSettingsAttrib")).getElement(device);
	boolean on = Boolean.TRUE.equals(settings.get("TurnOnScanToDests"));
	ScanToDestProcessData data = (ScanToDestProcessData) PersistenceManager.GetObject("ScanToDestProcessDataKey", device, request.getRemoteAddr());
	int error = (data == null || request.getParameter("requestType") == null) ? 0 : data.getErrorCode();
	String requestType = String.valueOf(request.getParameter("requestType"));
	boolean editing = (requestType.equals("2") || requestType.equals("6")) && error == 0;
	boolean adding = requestType.equals("5") || error == 10;
%>
<div class="hpPageTitle"><%= sf.getString("res_pos_scanto_dest_title") %></div>
<% if (error == 10) { %><p class="hpPageText"><%= sf.getString("res_scanto_err_duplicate") %></p><% } %>
<% if (error == 12) { %><p class="hpPageText"><%= sf.getString("res_scanto_err_no_entry") %></p><% } %>
<form name="scanToMonitor" method="post" action="<%= attr(action) %>">
<input type="hidden" name="requestType" value="7">
<p class="hpPageText"><%= sf.getString("res_scanto_monitor") %>:
<input type="radio" name="monitorDeviceScanTo" value="true"<%= on ? " checked" : "" %>><%= sf.getString("res_On") %>
<input type="radio" name="monitorDeviceScanTo" value="false"<%= on ? "" : " checked" %>><%= sf.getString("res_Off") %>
<input type="submit" value="<%= attr(sf.getString("res_Apply")) %>"></p>
</form>
<form name="scanToList" method="post" action="<%= attr(action) %>">
<input type="hidden" name="requestType" value="1">
<input type="hidden" name="entriesToDelete" value="">
<table border="0" cellspacing="1" cellpadding="3">
<tr><th></th><th>#</th><th><%= sf.getString(adding ? "res_Entry" : "res_scanto_type") %></th><th><%= sf.getString("res_scanto_destination") %></th><th><%= sf.getString("res_scanto_display_as") %></th><th></th></tr>
<% if (!on) { %><tb:scanToMonitorDeviceOff/><% } else if (editing) { %><tb:scanToEditEntry/><% } else if (adding) { %><tb:scanToAddEntry/><% } else { %><tb:scanToDestList/><% } %>
</table>
<% if (on && !editing) { %><input type="submit" value="<%= attr(sf.getString("res_Delete")) %>"><% } %>
</form>
<script type="text/javascript">
// The checked destinations, for the delete.
function onClickDeleteCheckbox() {
	var boxes = document.getElementsByName("selectEntry"), names = [];
	for (var i = 0; i < boxes.length; i++) {
		if (boxes[i].checked) {
			names.push(boxes[i].value);
		}
	}
	document.scanToList.entriesToDelete.value = names.join("^");
}
</script>
<% if (on && editing) {
	String old = data.getLastPrefixedDisplayAs(), name = data.getLastDisplayAs();
	String host = (name != null && old.endsWith(":" + name)) ? old.substring(0, old.length() - name.length() - 1) : "";
%>
<div class="hpPageTitle"><%= sf.getString("res_EditThisEntry") %></div>
<form name="scanToEdit" method="post" action="<%= attr(action) %>">
<input type="hidden" name="requestType" value="3">
<input type="hidden" name="oldDisplayAs" value="<%= attr(old) %>">
<input type="hidden" name="lastScanToType" value="<%= data.getLastScanToType() %>">
<table border="0" cellspacing="1" cellpadding="3">
<tr><td><%= sf.getString("res_Entry") %></td><td><input type="text" name="entryName" value="<%= attr(data.getLastEntryName()) %>"></td></tr>
<tr><td><%= sf.getString("res_scanto_destination") %></td><td><input type="text" name="destTarget" size="40" value="<%= attr(requestType.equals("6") ? data.getArchiveFolderPath() : data.getLastDestTarget()) %>">
<input type="button" value="<%= attr(sf.getString("res_Browse")) %>" onClick="this.form.requestType.value='6'; this.form.displayAs.value=this.form.oldDisplayAs.value; this.form.submit()"></td></tr>
<tr><td><%= sf.getString("res_scanto_display_as") %></td><td><input type="text" name="displayAs" value="<%= attr(name) %>"></td></tr>
<tr><td><%= sf.getString("res_scanto_host_prefix") %></td><td><input type="text" name="nwHostName5" maxlength="5" value="<%= attr(host) %>"></td></tr>
</table>
<input type="submit" value="<%= attr(sf.getString("res_Save")) %>">
</form>
<% } else if (on) {
	String type = adding ? String.valueOf(data.getLastScanToType()) : String.valueOf(request.getParameter("scanToType"));
%>
<div class="hpPageTitle"><%= sf.getString("res_AddScanToDestination") %></div>
<form name="scanToAdd" method="post" action="<%= attr(action) %>">
<input type="hidden" name="requestType" value="0">
<input type="hidden" name="editEntryLink" value="<%= attr(action) %>">
<table border="0" cellspacing="1" cellpadding="3">
<tr><td><%= sf.getString("res_scanto_type") %></td><td><select name="scanToType">
<option value="0"><%= sf.getString("res_Email") %></option>
<option value="1"<%= type.equals("1") ? " selected" : "" %>><%= sf.getString("res_Folder") %></option></select></td></tr>
<tr><td><%= sf.getString("res_Entry") %></td><td><input type="text" name="entryName" value="<%= adding ? attr(data.getLastEntryName()) : "" %>"></td></tr>
<tr><td><%= sf.getString("res_scanto_destination") %></td><td><input type="text" name="destTarget" size="40" value="<%= adding ? attr(requestType.equals("5") ? data.getArchiveFolderPath() : data.getLastDestTarget()) : "" %>">
<input type="button" value="<%= attr(sf.getString("res_Browse")) %>" onClick="this.form.requestType.value='5'; this.form.submit()"></td></tr>
<tr><td><%= sf.getString("res_scanto_display_as") %></td><td><input type="text" name="displayAs" value="<%= adding ? attr(data.getLastDisplayAs()) : "" %>"></td></tr>
<tr><td><%= sf.getString("res_scanto_host_prefix") %></td><td><input type="text" name="nwHostName5" maxlength="5" value="<%= adding ? attr(data.getLastHostName()) : "" %>"></td></tr>
</table>
<input type="submit" value="<%= attr(sf.getString("res_Add")) %>">
</form>
<% } %>

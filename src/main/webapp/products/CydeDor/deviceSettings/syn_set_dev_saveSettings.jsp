<%@ page contentType="text/html; charset=UTF-8" import="com.hp.webapp.tablerock.StringFactory" %><%
	// Advanced content: save the device's settings to a file on this computer (the server's Save dialog), or
	// restore a settings file to the device (ProcessDeviceSettingsRequest, moniker deviceSettings).
	StringFactory sf = (StringFactory) session.getAttribute("GlobalStrings");
	String address = (request.getParameter("advDevice") != null) ? request.getParameter("advDevice") : request.getParameter("device");
	String query = "&advDevice=" + address + "&cat=" + request.getParameter("cat")
			+ "&pos=" + request.getParameter("pos") + "&menu=" + request.getParameter("menu");
%><form method="POST" action="servlet.controller?deviceSettings=save<%= query %>">
<p><font class="if"><%= sf.getString("res_device_settings_save_text") %></font></p>
<p><input type="submit" value="<%= sf.getString("res_device_settings_save") %>"></p>
</form>
<form method="POST" enctype="multipart/form-data" action="servlet.controller?deviceSettings=restore<%= query %>">
<p><font class="if"><%= sf.getString("res_device_settings_restore_text") %></font></p>
<p><input type="file" name="settingsFile" accept=".tbx"> <input type="submit" value="<%= sf.getString("res_device_settings_restore") %>"></p>
</form>

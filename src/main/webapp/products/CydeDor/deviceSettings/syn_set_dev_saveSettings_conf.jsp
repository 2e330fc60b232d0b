<%@ page contentType="text/html; charset=UTF-8" import="com.hp.webapp.tablerock.StringFactory" %><%
	// Advanced content after a save or a restore of the device's settings (session "deviceSettings").
	StringFactory sf = (StringFactory) session.getAttribute("GlobalStrings");
	boolean saved = "saveSettings".equals(session.getAttribute("deviceSettings"));
%><p><font class="if"><%= sf.getString(saved ? "res_device_settings_saved" : "res_device_settings_restored") %></font></p>

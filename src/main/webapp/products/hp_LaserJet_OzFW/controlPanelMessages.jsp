<%@ page contentType="text/html; charset=UTF-8" import="com.hp.webapp.tablerock.StringFactory" %><%@ taglib uri="/WEB-INF/toolbox.tld" prefix="tb" %><%
	// The messages of the printer's control panel now, from its alert table (content of the Alerts tab).
	StringFactory sf = (StringFactory) session.getAttribute("GlobalStrings");
%><div class="hpPageTitle"><%= sf.getString("res_Control_Panel_Messages") %></div>
<div id="controlPanelMessages"><tb:controlPanelMessages/></div>

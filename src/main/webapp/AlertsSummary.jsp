<%@ page contentType="text/html; charset=UTF-8" import="com.hp.webapp.tablerock.StringFactory" %><%@ taglib uri="/WEB-INF/toolbox.tld" prefix="tb" %><%
	// The alerts of this PC's printers now, and the printers with their status alerts on or off
	// (/controller/alSummary/AlertsSummary.jsp?alSummary=display).
	StringFactory sf = (StringFactory) session.getAttribute("GlobalStrings");
%><html>
<head><title><%= sf.getString("res_Alerts_Summary") %> - <%= sf.getString("res_hp_Toolbox") %></title>
<link rel="stylesheet" href="<%= request.getContextPath() %>/jsfiles/styles.css" type="text/css"></head>
<body>
<div class="hpPageTitle"><%= sf.getString("res_Alerts_Summary") %></div>
<table width="100%" border="0" id="alertsSummary">
<tb:alertsSummary/>
</table>
</body>
</html>

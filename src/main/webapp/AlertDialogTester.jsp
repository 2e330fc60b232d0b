<%@ page contentType="text/html; charset=UTF-8" import="com.hp.webapp.tablerock.StringFactory" %><%@ taglib uri="/WEB-INF/toolbox.tld" prefix="tb" %><%
	// Sends a model's sample alerts to the status client of the PC of this browser
	// (/controller/alDialogTester/AlertDialogTester.jsp).
	StringFactory sf = (StringFactory) session.getAttribute("GlobalStrings");
	String[] locales = { "en_US", "de_DE", "fr_FR", "es_ES", "it_IT", "ja_JP" };
	String[] models = { "hp LaserJet 1300", "hp LaserJet 1150", "hp LaserJet bfi", "hp LaserJet 9055", "hp LaserJet 9065",
		"hp color LaserJet 4650", "hp Color LaserJet 3500", "hp Color LaserJet 3700" };
	String[] categories = { "PrinterAlertsErrors", "PrinterAlertsDiffConnectionStr", "PrinterAlertsWarnings", "PrinterAlertsSupplies",
		"PrinterAlertsSupport", "EmailAddressAlertsSupport" };
%><html>
<head><title><%= sf.getString("res_Alert_Dialog_Tester") %> - <%= sf.getString("res_hp_Toolbox") %></title>
<link rel="stylesheet" href="<%= request.getContextPath() %>/jsfiles/styles.css" type="text/css"></head>
<body>
<div class="hpPageTitle"><%= sf.getString("res_Alert_Dialog_Tester") %></div>
<form method="get" action="AlertDialogTester.jsp">
<p><%= sf.getString("res_Locale") %> <select name="selLocale"><% for (int i = 0; i < locales.length; i++) { %><option><%= locales[i] %></option><% } %></select></p>
<p><%= sf.getString("res_Device_Model") %> <select name="deviceModel"><% for (int i = 0; i < models.length; i++) { %><option><%= models[i] %></option><% } %></select></p>
<p><%= sf.getString("res_Alert_Category") %> <select name="AlertCategory"><% for (int i = 0; i < categories.length; i++) { %><option><%= categories[i] %></option><% } %></select></p>
<p><input type="submit" value="<%= sf.getString("res_Send") %>"></p>
</form>
<% if (request.getParameter("deviceModel") != null && request.getParameter("selLocale") != null) { %><tb:alertDialogTester/><% } %>
</body>
</html>

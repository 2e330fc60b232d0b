<%@ page contentType="text/html; charset=UTF-8" import="com.hp.webapp.tablerock.StringFactory, CydeDor.fax.faxLogMgr.FaxLogEntry" %><%--
	One fax of the fax log (ProcessFaxLog, logAction=view; request attribute faxLogEntryResponse), now read: who sent it
	or where it went, when, its pages and the link to its image on this computer. --%><%
	StringFactory sf = (StringFactory) session.getAttribute("GlobalStrings");
	FaxLogEntry fax = (FaxLogEntry) request.getAttribute("faxLogEntryResponse");
	String t = fax.getTimeDate();
%><html>
<head><title><%= sf.getString("res_fax_viewer_title") %></title></head>
<body>
<h2><%= sf.getString(fax.getSentFaxFlag() ? "res_fax_viewer_sent" : "res_fax_viewer_received") %></h2>
<table border="0" cellpadding="3">
<tr><td><%= sf.getString("res_fax_log_faxNumber") %></td><td><%= fax.getFaxNumber() %></td></tr>
<tr><td><%= sf.getString("res_fax_log_timeDate") %></td><td><%= t.substring(0, 4) + "-" + t.substring(4, 6) + "-" + t.substring(6, 8) + " " + t.substring(8, 10) + ":" + t.substring(10, 12) %></td></tr>
<tr><td><%= sf.getString("res_fax_log_pages") %></td><td><%= fax.getNumberOfPages() %></td></tr>
<tr><td><%= sf.getString("res_fax_log_result") %></td><td><%= sf.getString("res_fax_result_" + fax.getResultCode()) %></td></tr>
</table>
<% if (fax.getURLReference() != null) { %><p><a href="<%= request.getContextPath() + "/" + fax.getURLReference() %>"><%= sf.getString("res_fax_viewer_open") %></a></p>
<% } %></body>
</html>

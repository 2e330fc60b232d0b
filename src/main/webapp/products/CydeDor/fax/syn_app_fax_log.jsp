<%@ page pageEncoding="UTF-8" import="java.util.Iterator, java.util.Set, com.hp.webapp.tablerock.StringFactory, CydeDor.fax.faxLogMgr.FaxLogEntry, CydeDor.fax.faxLogMgr.ScrubberLimits" %><%--
	The received or sent fax log (ProcessFaxLog, parameter logType): its faxes (request attribute faxLogResponse) in
	the order of a column, each opened in the viewer or forwarded; refresh, automatic refresh (FaxLogChanged) and the
	limits of the stored fax images (faxLogScrubberResponse). --%><%
	StringFactory logStrings = (StringFactory) session.getAttribute("GlobalStrings");
	Set faxes = (Set) request.getAttribute("faxLogResponse");
	ScrubberLimits limits = (ScrubberLimits) request.getAttribute("faxLogScrubberResponse");
	String logDevice = request.getParameter("device");
	String logType = "sent".equals(request.getParameter("logType")) ? "sent" : "received";
	String sortColumn = request.getParameter("sortColumn");
	String sortOrder = request.getParameter("sortOrder");
	String faxLogURL = request.getAttribute("baseServerURI") + "/controller/faxLog/" + logDevice + "/";
	String logsURL = faxLogURL + "DeviceContent.jsp?device=" + logDevice + "&cat=" + request.getParameter("cat")
		+ "&pos=" + request.getParameter("pos");
	String logURL = logsURL + "&logType=" + logType;
	boolean polling = "1".equals(request.getAttribute("FaxLogChanged"));
	String[] columns = { "timeDate", "faxNumber", "pages", "result" };
%><div class="hpPageTitle"><%= logStrings.getString("sent".equals(logType) ? "res_fax_log_sent" : "res_fax_log_received") %></div>
<p class="hpPageText"><a href="<%= logsURL %>&logType=received"><%= logStrings.getString("res_fax_log_received") %></a> |
<a href="<%= logsURL %>&logType=sent"><%= logStrings.getString("res_fax_log_sent") %></a> |
<a href="<%= logURL %>&logAction=refresh"><%= logStrings.getString("res_fax_log_refresh") %></a></p>
<p class="hpPageText"><%= logStrings.getString(polling ? "res_fax_log_auto_on" : "res_fax_log_auto_off") %>
<a href="<%= logURL %>&logPolling=<%= polling ? "0" : "1" %>"><%= logStrings.getString(polling ? "res_fax_log_turn_off" : "res_fax_log_turn_on") %></a></p>
<table class="hpFaxLog" border="1" cellspacing="0" cellpadding="3"><tr>
<% for (int c = 0; c < columns.length; c++) {
	String order = (columns[c].equals(sortColumn) && "ascending".equals(sortOrder)) ? "descending" : "ascending";
%><th><a href="<%= logURL %>&sortColumn=<%= columns[c] %>&sortOrder=<%= order %>"><%= logStrings.getString("res_fax_log_" + columns[c]) %></a></th>
<% } %><th></th></tr>
<% Iterator it = (faxes == null) ? null : faxes.iterator();
while (it != null && it.hasNext()) {
	FaxLogEntry fax = (FaxLogEntry) it.next();
	String t = fax.getTimeDate();
	String when = t.substring(0, 4) + "-" + t.substring(4, 6) + "-" + t.substring(6, 8) + " " + t.substring(8, 10) + ":" + t.substring(10, 12);
%><tr<%= fax.getFaxReadFlag() ? "" : " style=\"font-weight: bold\"" %>><td><%= when %></td><td><%= fax.getFaxNumber() %></td>
<td><%= fax.getNumberOfPages() %></td><td><%= logStrings.getString("res_fax_result_" + fax.getResultCode()) %></td><td>
<% if (fax.getURLReference() != null) { %><a href="<%= faxLogURL %>?logAction=view&viewer=/products/CydeDor/fax/syn_app_fax_viewer.jsp&device=<%= logDevice %>&faxLogID=<%= fax.getDeviceFaxLogID() %>&swFaxLogID=<%= fax.getSWFaxLogID() %>"><%= logStrings.getString("res_View") %></a>
<% if (fax.getDeviceFaxLogID().length() > 0) { %><a href="<%= logURL %>&logAction=forward&faxLogID=<%= fax.getDeviceFaxLogID() %>"><%= logStrings.getString("res_fax_log_forward") %></a><% } } %></td></tr>
<% } %></table>
<% if (limits == null) { %><p class="hpPageText"><a href="<%= logURL %>&logAction=getScrubberLimits"><%= logStrings.getString("res_fax_log_limits") %></a></p>
<% } else { %><form method="get" action="<%= faxLogURL %>DeviceContent.jsp">
<input type="hidden" name="device" value="<%= logDevice %>"><input type="hidden" name="cat" value="<%= request.getParameter("cat") %>">
<input type="hidden" name="pos" value="<%= request.getParameter("pos") %>"><input type="hidden" name="logType" value="<%= logType %>">
<p class="hpPageText"><%= logStrings.getString("res_fax_log_limits_text") %></p>
<p><%= logStrings.getString("res_fax_log_max_days") %> <input type="text" name="Max_Data_Days" size="4" value="<%= limits.m_numDays %>">
<%= logStrings.getString("res_fax_log_max_mb") %> <input type="text" name="Max_Data_MB" size="4" value="<%= limits.m_numBytes %>">
<input type="submit" value="<%= logStrings.getString("res_Apply") %>"></p>
</form>
<% } %>

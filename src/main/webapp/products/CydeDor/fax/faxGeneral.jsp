<%@ page pageEncoding="UTF-8" import="com.hp.webapp.tablerock.StringFactory, com.hp.webapp.tablerock.devkit.Attribute" %><%--
	The fax settings (ProcessFaxGeneralRequest): the fax header and the rings before the device answers, as the printer
	has them (request attribute deviceResponse) or as they were just sent to it. --%><%
	StringFactory faxStrings = (StringFactory) session.getAttribute("GlobalStrings");
	Attribute faxValues = (Attribute) request.getAttribute("deviceResponse");
	String faxDevice = request.getParameter("device");
	String[] faxFields = { "Name", "FaxCompanyName", "FaxNumber", "PhoneNumber", "RingsToAnswer" };
%><div class="hpPageTitle"><%= faxStrings.getString("res_pos_fax_settings_title") %></div>
<% if (request.getMethod().equals("POST")) { %><p class="hpPageText"><%= faxStrings.getString("res_fax_settings_sent") %></p><% } %>
<form method="post" action="<%= request.getAttribute("baseServerURI") %>/controller/faxGeneral/<%= faxDevice %>/servlet.controller?faxGeneral=DeviceContent.jsp&synthesizer=DeviceContent.jsp&advDevice=<%= faxDevice %>&devRequest=/hp/device/set_config.html&cat=<%= request.getParameter("cat") %>&pos=<%= request.getParameter("pos") %>">
<table>
<% for (int i = 0; i < faxFields.length; i++) {
	String value = (faxValues != null) ? (String) faxValues.getElement(faxFields[i]) : request.getParameter(faxFields[i]); %>
<tr><td><%= faxStrings.getString("res_fax_" + faxFields[i]) %></td><td><input type="text" name="<%= faxFields[i] %>" value="<%= (value == null) ? "" : value %>"></td></tr>
<% } %>
</table>
<input type="submit" value="<%= faxStrings.getString("res_Apply") %>">
</form>

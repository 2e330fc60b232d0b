<%@ page pageEncoding="UTF-8" import="java.util.Map, com.hp.webapp.tablerock.StringFactory, com.hp.webapp.tablerock.devkit.Attribute" %><%--
	The fax setup wizard (ProcessFaxSetupRequest), step 1: the fax header, from the printer (request attribute
	deviceResponse) or from the wizard's values so far (session faxSetupWizardContainer); the printer's rings to answer
	go on to step 2. --%><%
	StringFactory faxStrings = (StringFactory) session.getAttribute("GlobalStrings");
	Attribute faxValues = (Attribute) request.getAttribute("deviceResponse");
	Map wizardValues = (Map) session.getAttribute("faxSetupWizardContainer");
	String faxDevice = request.getParameter("device");
	String setupURL = request.getAttribute("baseServerURI") + "/controller/faxSetup/" + faxDevice
		+ "/servlet.controller?faxSetup=DeviceContent.jsp&synthesizer=DeviceContent.jsp&advDevice=" + faxDevice
		+ "&devRequest=/hp/device/set_config.html&cat=" + request.getParameter("cat") + "&pos=" + request.getParameter("pos") + "&altContent=fax/faxSetup/";
	String[] faxFields = { "Name", "FaxCompanyName", "FaxNumber", "PhoneNumber", "RingsToAnswer" };
	String[] values = new String[faxFields.length];
	for (int i = 0; i < faxFields.length; i++) {
		values[i] = (String) ((faxValues != null) ? faxValues.getElement(faxFields[i]) : (wizardValues == null) ? null : wizardValues.get(faxFields[i]));
		values[i] = (values[i] == null) ? "" : values[i];
	}
%><div class="hpPageTitle"><%= faxStrings.getString("res_pos_fax_setup_title") %></div>
<p class="hpPageText"><%= faxStrings.getString("res_fax_setup_header") %></p>
<form method="post" action="<%= setupURL %>faxSetupRings.jsp">
<input type="hidden" name="seenUI" value="1">
<input type="hidden" name="thisURL" value="<%= setupURL %>faxSetup.jsp">
<table>
<% for (int i = 0; i < 4; i++) { %>
<tr><td><%= faxStrings.getString("res_fax_" + faxFields[i]) %></td><td><input type="text" name="<%= faxFields[i] %>" value="<%= values[i] %>"></td></tr>
<% } %>
</table>
<input type="hidden" name="RingsToAnswer" value="<%= values[4] %>">
<input type="submit" value="<%= faxStrings.getString("res_Next") %>">
<button type="submit" name="canceled" value="true" formaction="<%= setupURL %>faxSetupDone.jsp"><%= faxStrings.getString("res_Cancel") %></button>
</form>

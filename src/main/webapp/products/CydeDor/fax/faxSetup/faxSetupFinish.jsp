<%@ page pageEncoding="UTF-8" import="java.util.Map, java.util.Stack, com.hp.webapp.tablerock.StringFactory" %><%--
	The fax setup wizard, step 3: the wizard's values (session faxSetupWizardContainer); Finish sends them to the
	printer and writes the fax header file. --%><%
	StringFactory faxStrings = (StringFactory) session.getAttribute("GlobalStrings");
	Map wizardValues = (Map) session.getAttribute("faxSetupWizardContainer");
	Stack backStack = (Stack) session.getAttribute("backURLStack");
	String faxDevice = request.getParameter("device");
	String setupURL = request.getAttribute("baseServerURI") + "/controller/faxSetup/" + faxDevice
		+ "/servlet.controller?faxSetup=DeviceContent.jsp&synthesizer=DeviceContent.jsp&advDevice=" + faxDevice
		+ "&devRequest=/hp/device/set_config.html&cat=" + request.getParameter("cat") + "&pos=" + request.getParameter("pos") + "&altContent=fax/faxSetup/";
	String[] faxFields = { "Name", "FaxCompanyName", "FaxNumber", "PhoneNumber", "RingsToAnswer" };
%><div class="hpPageTitle"><%= faxStrings.getString("res_pos_fax_setup_title") %></div>
<p class="hpPageText"><%= faxStrings.getString("res_fax_setup_finish") %></p>
<table>
<% for (int i = 0; i < faxFields.length; i++) { %>
<tr><td><%= faxStrings.getString("res_fax_" + faxFields[i]) %></td><td><%= (wizardValues.get(faxFields[i]) == null) ? "" : wizardValues.get(faxFields[i]) %></td></tr>
<% } %>
</table>
<form method="post" action="<%= setupURL %>faxSetupDone.jsp">
<% if (!backStack.isEmpty()) { %><button type="submit" name="goBack" value="true" formaction="<%= backStack.peek() %>"><%= faxStrings.getString("res_Back") %></button><% } %>
<button type="submit" name="finished" value="true"><%= faxStrings.getString("res_Finish") %></button>
<button type="submit" name="canceled" value="true"><%= faxStrings.getString("res_Cancel") %></button>
</form>

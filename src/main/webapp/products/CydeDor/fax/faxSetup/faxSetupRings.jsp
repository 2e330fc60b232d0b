<%@ page pageEncoding="UTF-8" import="java.util.Map, java.util.Stack, com.hp.webapp.tablerock.StringFactory" %><%--
	The fax setup wizard, step 2: the rings before the device answers (session faxSetupWizardContainer). Back goes to
	the step on the top of the session's backURLStack. --%><%
	StringFactory faxStrings = (StringFactory) session.getAttribute("GlobalStrings");
	Map wizardValues = (Map) session.getAttribute("faxSetupWizardContainer");
	Stack backStack = (Stack) session.getAttribute("backURLStack");
	String faxDevice = request.getParameter("device");
	String setupURL = request.getAttribute("baseServerURI") + "/controller/faxSetup/" + faxDevice
		+ "/servlet.controller?faxSetup=DeviceContent.jsp&synthesizer=DeviceContent.jsp&advDevice=" + faxDevice
		+ "&devRequest=/hp/device/set_config.html&cat=" + request.getParameter("cat") + "&pos=" + request.getParameter("pos") + "&altContent=fax/faxSetup/";
	Object rings = wizardValues.get("RingsToAnswer");
%><div class="hpPageTitle"><%= faxStrings.getString("res_pos_fax_setup_title") %></div>
<p class="hpPageText"><%= faxStrings.getString("res_fax_setup_rings") %></p>
<form method="post" action="<%= setupURL %>faxSetupFinish.jsp">
<input type="hidden" name="seenRP" value="1">
<input type="hidden" name="thisURL" value="<%= setupURL %>faxSetupRings.jsp">
<p><%= faxStrings.getString("res_fax_RingsToAnswer") %> <input type="text" name="RingsToAnswer" value="<%= (rings == null) ? "" : rings %>"></p>
<% if (!backStack.isEmpty()) { %><button type="submit" name="goBack" value="true" formaction="<%= backStack.peek() %>"><%= faxStrings.getString("res_Back") %></button><% } %>
<input type="submit" value="<%= faxStrings.getString("res_Next") %>">
<button type="submit" name="canceled" value="true" formaction="<%= setupURL %>faxSetupDone.jsp"><%= faxStrings.getString("res_Cancel") %></button>
</form>

<%@ page contentType="text/html; charset=UTF-8" import="com.hp.webapp.tablerock.StringFactory" %><%@ taglib uri="/WEB-INF/toolbox.tld" prefix="tb" %><%
	// The SNMPv3 credentials of a device that answers only SNMPv3 (DeviceAttributeContextManager), posted to
	// ProcessSNMPv3Settings; it sends the browser back here with an error flag, or on to the page first asked for.
	StringFactory sf = (StringFactory) session.getAttribute("GlobalStrings");
	String device = request.getParameter("osDev");
%><tb:header title1='<%= sf.getString("res_hp_Toolbox") %>' title2='<%= sf.getString("res_SNMPv3_title") %>'/>
<tb:titleBar title='<%= sf.getString("res_SNMPv3_title") %>'/>
<div class="contentarea_ltr">
<p><font class="if"><%= sf.getString("res_SNMPv3_text") %></font></p>
<% if (request.getParameter("SNMPv3SettingsError") != null) { %><p class="error" id="settingsError"><%= sf.getString("res_err_v1") %></p><% } %>
<% if (request.getParameter("SNMPv3AuthenticationError") != null) { %><p class="error" id="authenticationError"><%= sf.getString("res_SNMPv3_AuthenticationError") %></p><% } %>
<form method="post" action="<%= request.getContextPath() %>/controller/SNMPv3Settings/<%= device %>/servlet.controller?SNMPv3Settings=SNMPv3Authentication.jsp">
<input type="hidden" name="osDev" value="<%= device %>">
<table>
<tr><td><label for="Username"><font class="if"><%= sf.getString("res_SNMPv3_Username") %></font></label></td><td><input type="text" id="Username" name="Username"></td></tr>
<tr><td><label for="AuthenticationPassword"><font class="if"><%= sf.getString("res_SNMPv3_AuthenticationPassword") %></font></label></td><td><input type="password" id="AuthenticationPassword" name="AuthenticationPassword"></td></tr>
<tr><td><label for="PrivacyPassword"><font class="if"><%= sf.getString("res_SNMPv3_PrivacyPassword") %></font></label></td><td><input type="password" id="PrivacyPassword" name="PrivacyPassword"></td></tr>
</table>
<input type="submit" value="<%= sf.getString("res_OK") %>">
</form>
</div>
<tb:footer/>

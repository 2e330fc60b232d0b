<%@ page contentType="text/html; charset=UTF-8" import="com.hp.webapp.tablerock.StringFactory,com.hp.webapp.tablerock.devkit.Attribute" %><%@ taglib uri="/WEB-INF/toolbox.tld" prefix="tb" %><%
	// Advanced content: the printer's date and time (DateTimeValue YYYYMMDDhhmmss of "deviceResponse"), set from
	// this computer's clock or by hand through ProcessDateTimeSetupRequest.
	StringFactory sf = (StringFactory) session.getAttribute("GlobalStrings");
	String value = (String) ((Attribute) request.getAttribute("deviceResponse")).getElement("DateTimeValue");
	String address = request.getParameter("advDevice");
%><form method="post" action="servlet.controller?dateTimeSetup=Advanced.jsp&synthesizer=Advanced.jsp&advDevice=<%= address %>&cat=<%= request.getParameter("cat") %>&pos=<%= request.getParameter("pos") %>&menu=0&devRequest=<%= request.getParameter("devRequest") %>&urlType=GET_POST">
<input type="hidden" name="HourType" value="1">
<input type="hidden" name="AMPM" value="0">
<p><input type="radio" name="DateandTime" id="computerTime" value="0" checked><label for="computerTime"><font class="if"><%= sf.getString("res_adv_date_time_computer") %></font></label></p>
<p><input type="radio" name="DateandTime" id="manualTime" value="1"><label for="manualTime"><font class="if"><%= sf.getString("res_adv_date_time_manual") %></font></label></p>
<tb:dateTimeSetup dynDateYear='<%= value.substring(0, 4) %>' dynDateMonth='<%= value.substring(4, 6) %>' dynDateDay='<%= value.substring(6, 8) %>'/>
<p><font class="if"><%= sf.getString("res_Hour") %></font> <select name="Hour" id="Hour">
<% for (int h = 0; h < 24; h++) { String hour = (h < 10 ? "0" : "") + h; %><option value="<%= hour %>"<%= hour.equals(value.substring(8, 10)) ? " selected" : "" %>><%= hour %></option>
<% } %></select>
<font class="if"><%= sf.getString("res_Minute") %></font> <select name="Minute" id="Minute">
<% for (int m = 0; m < 60; m++) { String minute = (m < 10 ? "0" : "") + m; %><option value="<%= minute %>"<%= minute.equals(value.substring(10, 12)) ? " selected" : "" %>><%= minute %></option>
<% } %></select></p>
<input type="submit" value="<%= sf.getString("res_Apply") %>">
</form>

<%@ page pageEncoding="UTF-8" import="com.hp.webapp.tablerock.StringFactory" %><%--
	The end of the fax setup wizard: its values sent to the printer (finished=true), or the wizard canceled. --%><%
	StringFactory faxStrings = (StringFactory) session.getAttribute("GlobalStrings");
%><div class="hpPageTitle"><%= faxStrings.getString("res_pos_fax_setup_title") %></div>
<p class="hpPageText"><%= faxStrings.getString("true".equals(request.getParameter("canceled")) ? "res_fax_setup_canceled" : "res_fax_setup_done") %></p>

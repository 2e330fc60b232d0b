<%@ page pageEncoding="UTF-8" import="com.hp.webapp.tablerock.StringFactory" %><%-- The model's other links, under the left navigation of its pages. --%><%
	StringFactory otherLinksStrings = (StringFactory) session.getAttribute("GlobalStrings");
%><table class="hpOtherLinks" border="0" cellspacing="0" cellpadding="0" width="100%">
<tr><td><font class="clf"><b><%= otherLinksStrings.getString("res_Other_Links") %></b></font></td></tr>
<tr><td><font class="olf"><a href="Javascript:launchNew('http://www.acme.example');" title="<%= otherLinksStrings.getString("res_hp_web_site") %>"><%= otherLinksStrings.getString("res_hp_web_site") %></a></font></td></tr>
</table>

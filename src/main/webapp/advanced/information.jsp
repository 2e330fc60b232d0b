<%@ page contentType="text/html; charset=UTF-8" import="java.util.Iterator,com.hp.webapp.tablerock.StringFactory,com.hp.webapp.tablerock.devkit.Attribute" %><%
	// Advanced content: the values of the printer's page read for the selected button ("deviceResponse", if it has
	// one), and a demo page to print on the printer (ProcessPrintStreamRequest).
	StringFactory sf = (StringFactory) session.getAttribute("GlobalStrings");
	Attribute devicePage = (Attribute) request.getAttribute("deviceResponse");
	String address = (request.getParameter("advDevice") != null) ? request.getParameter("advDevice") : request.getParameter("device");
%><table class="hpTable" id="deviceValues">
<%
	if (devicePage != null) {
		for (Iterator names = devicePage.getNameIterator(null); names.hasNext();) {
			String name = (String) names.next();
%><tr><td><font class="if"><%= name %></font></td><td><font class="if"><%= devicePage.getElement(name) %></font></td></tr>
<%
		}
	}
%></table>
<p><font class="if"><a id="printDemoPage" href="servlet.controller?printStream=Advanced.jsp&printStreamFile=/defaults/demopage.txt&printStreamDevice=<%= address %>&advDevice=<%= address %>&cat=<%= request.getParameter("cat") %>&pos=<%= request.getParameter("pos") %>&menu=0"><%= sf.getString("res_Print_Demo_Page") %></a></font></p>

<%@ page contentType="text/html; charset=UTF-8" %><%-- Advanced content: the network settings of the printer. --%><%
	String group = "Network.";
%><%@ include file="/WEB-INF/advanced/settings.jspf" %>

<%@ page contentType="text/html; charset=UTF-8" %><%-- Advanced menu content: the print quality settings of the printer. --%><%
	String group = "PrintQuality.";
%><%@ include file="/WEB-INF/advanced/settings.jspf" %>

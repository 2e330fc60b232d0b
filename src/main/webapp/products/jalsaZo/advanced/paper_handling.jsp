<%@ page contentType="text/html; charset=UTF-8" %><%-- Advanced menu content: the paper handling settings of the printer. --%><%
	String group = "PaperHandling.";
%><%@ include file="/WEB-INF/advanced/settings.jspf" %>

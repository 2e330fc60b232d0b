<%-- Toolbox Manager stand-in: /ToolboxManager/deviceRegistry. Status=exists is the Toolbox asking
     whether the manager is there (answered 200); xmlParserType=devInfoType|alertSettingsType|
     alertInfoType posts carry a PC's device list, its devices' alert settings and its current
     alerts as XML. Keeps and prints each request. --%><%@ page contentType="text/plain; charset=UTF-8" session="false" %><%@ include file="/WEB-INF/keep.jspf" %><%
	String body = readBody(request);
	if ((request.getParameter("Status") == null) && (request.getParameter("xmlParserType") == null)) {
		response.sendError(400, "Status or xmlParserType expected");
		return;
	}
	keep(application, "deviceRegistry " + query(request), body);
	out.print("exists".equals(request.getParameter("Status")) ? "exists" : "OK");
%>

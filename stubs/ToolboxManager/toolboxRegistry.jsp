<%-- Toolbox Manager stand-in: /ToolboxManager/toolboxRegistry, where a Toolbox registers
     (reqType=registerToolbox, its ToolboxURL, ToolboxVersion, ToolboxAppPath and its model list as
     the body) and sends alert data, launch requests and the systray alerts on/off setting of a PC.
     Keeps and prints each request; a registration also becomes the Toolbox that post.jsp posts to. --%><%@ page contentType="text/plain; charset=UTF-8" session="false" %><%@ include file="/WEB-INF/keep.jspf" %><%
	String body = readBody(request);
	String reqType = request.getParameter("reqType");
	if ("registerToolbox".equals(reqType)) {
		synchronized (application) {
			java.util.Map toolboxes = (java.util.Map) application.getAttribute("toolboxes");
			if (toolboxes == null) {
				toolboxes = new java.util.LinkedHashMap();
				application.setAttribute("toolboxes", toolboxes);
			}
			toolboxes.put(request.getParameter("ToolboxURL"), new String[] {
				request.getParameter("ToolboxVersion"), request.getParameter("ToolboxAppPath") });
			application.setAttribute("ToolboxURL", request.getParameter("ToolboxURL"));
		}
	}
	keep(application, "toolboxRegistry " + query(request), body);
	out.print("OK " + reqType);
%>

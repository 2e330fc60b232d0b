<%-- Toolbox Manager stand-in: /ToolboxManager/AboutToolbox.jsp, the About page the Toolbox's pages
     link to while the manager is there (params about, device, textMap): the Toolboxes registered
     with it, their versions, URLs and folders. --%><%@ page contentType="text/html; charset=UTF-8" session="false" %><html>
<head><title>About the Toolbox Manager</title></head>
<body>
<h1>Toolbox Manager</h1>
<p>Toolboxes registered:</p>
<table border="1"><tr><th>Toolbox</th><th>version</th><th>folder</th></tr><%
	java.util.Map toolboxes = (java.util.Map) application.getAttribute("toolboxes");
	if (toolboxes != null) {
		synchronized (application) {
			java.util.Iterator i = toolboxes.entrySet().iterator();
			while (i.hasNext()) {
				java.util.Map.Entry toolbox = (java.util.Map.Entry) i.next();
				String[] values = (String[]) toolbox.getValue();
%><tr><td><%= toolbox.getKey() %></td><td><%= values[0] %></td><td><%= values[1] %></td></tr><%
			}
		}
	}
%></table>
<% if (request.getParameter("device") != null) { %><p>Printer: <%= request.getParameter("device") %></p><% } %>
<p><a href="javascript:history.back()">Back</a></p>
</body>
</html>

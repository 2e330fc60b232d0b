<%-- Toolbox Manager stand-in: everything the Toolboxes sent it, oldest first (see WEB-INF/keep.jspf). --%><%@ page contentType="text/plain; charset=UTF-8" session="false" %><%
	java.util.List received = (java.util.List) application.getAttribute("received");
	if (received != null) {
		synchronized (received) {
			for (int i = 0; i < received.size(); i++) {
				out.println(received.get(i));
			}
		}
	}
%>
